/*
 * Receives one file from the camera over TCP and writes its bytes to a given path. startReceive
 * sets isReceiveStart and starts a thread that connects to apIP on port 8787. That thread then
 * copies 1024-byte chunks into the file until the flag drops, the socket closes or an error
 * occurs. stopReceive clears the flag and closes the socket, which ends a read that is blocked.
 * The client field is shared between the caller and the receive thread, and the optional callback
 * is called on each path that ends the receive early or finds no socket.
 */
package com.selvitia.camera.medialib;

import com.selvitia.camera.amba.AmbProtocol;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class ThumbnailsReceive {
    public static final String TAG = "ThumbnailsReceive>>>>>>";
    /**
     * Static and public, and read at each connect, so a change applies to every later connection.
     */
    public static String apIP = AmbProtocol.AMB_IP;  // 设备地址
    private Socket client = null;
    public boolean isReceiveStart = false;
    private ReceiveCallBack mCallBack;

    /**
     * Returns true before any connection exists, because connecting happens on the new thread.
     */
    public boolean startReceive(String path, ReceiveCallBack callBack) {
        isReceiveStart = true;
        this.mCallBack = callBack;
        streamThread(path);
        return true;
    }

    /**
     * Closing the socket makes a read blocked in receiveData throw, which ends the loop. If no
     * socket exists yet, the callback is called at once.
     */
    public boolean stopReceive() {
        isReceiveStart = false;
        try {
            if (client != null) {
                client.close();
                client = null;
            } else {
                if (mCallBack != null) {
                    mCallBack.onReceiveCallBack();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (mCallBack != null) {
                mCallBack.onReceiveCallBack();
            }
        }
        return true;
    }

    /**
     * 去服务端连接socket
     */
    public boolean socketCreate() {
        try {
            // On failure client stays null, so receiveData reports through the callback and
            // returns.
            client = new Socket(apIP, 8787);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 1、通过socket 去截取服务端返回的byte流
     * <p>
     * 2、截取的数据写入 path 指定的文件
     */
    public String receiveData(String path) {
        DataInputStream input = null;
        try {
            if (client == null) {
                if (mCallBack != null) {
                    mCallBack.onReceiveCallBack();
                }
                return null;
            }
            input = new DataInputStream(client.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            if (mCallBack != null) {
                mCallBack.onReceiveCallBack();
            }
            try {
                if (client != null) {
                    client.close();
                    client = null;
                }
                return null;
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        try {
            // After 20 s without data, read throws SocketTimeoutException. That lands in the outer
            // IOException catch, which calls the callback and closes the streams.
            client.setSoTimeout(20000);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (client != null) {
                    client.close();
                    client = null;
                }
                return null;
            } catch (IOException exc) {
                exc.printStackTrace();
                return null;
            }
        }

        byte[] buffer = new byte[1024];
        int length = 0;

        // The result is only logged. The FileOutputStream below truncates an existing file in any
        // case.
        File f = new File(path);
        try {
            Log.e("createNewFile ", "" + f.createNewFile());
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                input.close();  // closes the socket too
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (mCallBack != null) {
                mCallBack.onReceiveCallBack();
            }
            return null;
        }
        try {
            // isReceiveStart is checked only between reads, so clearing it alone does not wake a
            // blocked read.
            while (this.isReceiveStart) {
                try {
                    length = input.read(buffer, 0, 1024);
                    try {
                        // A write that fails with ArrayIndexOutOfBoundsException ends the receive
                        // through the callback. The finally block still closes the streams and the
                        // socket.
                        fos.write(buffer, 0, length);
                        fos.flush();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        if (mCallBack != null) {
                            mCallBack.onReceiveCallBack();
                        }
                        return null;
                    }


                } catch (SocketException ex) {
                    if (mCallBack != null) {
                        mCallBack.onReceiveCallBack();
                    }
                    return null;
                }
                // With no callback set, a closed socket is not caught here. The next read's
                // SocketException ends the loop instead.
                if (client == null || (client.isClosed() && mCallBack != null)) {
                    if (mCallBack != null) {
                        mCallBack.onReceiveCallBack();
                    }
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mCallBack != null) {
                mCallBack.onReceiveCallBack();
            }
        } finally {
            //关闭输入输出流连接、关闭socket对象连接
            try {
                // Runs on every exit from the loop, including the returns inside it.
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (client != null) {
                    try {
                        client.close();
                        client = null;
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each call starts a new thread. socketCreate and receiveData run in that order on it, so
     * receiveData sees the client just created, or null if connecting failed.
     */
    public boolean streamThread(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                socketCreate();
                receiveData(path);
            }

        }).start();
        return true;
    }

    interface ReceiveCallBack {
        void onReceiveCallBack();
    }
}
