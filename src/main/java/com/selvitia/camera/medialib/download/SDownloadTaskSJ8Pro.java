/*
 * Downloads one file from the camera over a TCP connection to apIP on port 8787 and writes it to
 * local storage. startReceive records the expected size, the listener and the path, then
 * streamThread starts a background thread that checks free space, opens the socket through
 * socketCreate and calls receiveData. receiveData copies bytes into path plus ".tmp" until
 * contentLength bytes arrive or isReceiveStart is cleared. It keeps the file only if its length
 * equals contentLength. stopReceive, called from another thread, closes the shared socket to end
 * the transfer, and listener callbacks report start, progress and finish.
 */
package com.selvitia.camera.medialib.download;

import com.selvitia.camera.amba.AmbProtocol;

import com.selvitia.camera.utils.Console;
import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.utils.SJCamTools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SDownloadTaskSJ8Pro {
    /**
     * Set by startReceive and cleared by stopReceive; the receive loop checks it before each read,
     * so clearing it stops the transfer after the current block.
     */
    public boolean isReceiveStart = false;

    private boolean _isCancel;
    private SDownloadTaskListener _listener;
    /**
     * Expected byte count, used as the loop bound, the free-space test and the final length check
     * that decides whether the temp file is kept.
     */
    private long contentLength = 0;
    private String _localPath;
    /**
     * Passed as the task id to each onProgress call.
     */
    private int _taskId;

    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_ENOSPC = 2;

    /**
     * Shared between the download thread and stopReceive: set by socketCreate, then closed and set
     * to null by whichever of receiveData's finally block or stopReceive runs first.
     */
    private Socket client = null;

    public static final String TAG = "ThumbnailsReceive>>>>>>";
    public static String apIP = AmbProtocol.AMB_IP;

    /**
     * Returns true at once; the transfer runs on the thread started by streamThread. localPath is
     * also the base of the local file name.
     */
    public boolean startReceive(String localPath, long size, SDownloadTaskListener listener) {

        isReceiveStart = true;

        this.contentLength = size;

        _listener = listener;

        _localPath = localPath;

        streamThread(localPath);

        return true;
    }

    /**
     * With an open socket, closing it makes a blocked read fail or trips the closed check in the
     * loop, so receiveData reports the outcome. With no socket yet, ERROR_UNKNOWN is reported here
     * directly.
     */
    public boolean stopReceive() {
        isReceiveStart = false;
        try {
            if (client != null) {
                client.close();
                client = null;
            } else {
                if (_listener != null) {
                    _listener.onFinishDownload(_localPath, ERROR_UNKNOWN);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (_listener != null) {
                _listener.onFinishDownload(_localPath, ERROR_UNKNOWN);
            }
        }

        return true;
    }

    public boolean socketCreate() {
        try {

            // If the connection fails, client stays null and receiveData takes its else branch,
            // reporting ERROR_UNKNOWN.
            client = new Socket(apIP, 8787);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String receiveData(String path) {
        String savePath = null;
        DataInputStream dis = null;
        FileOutputStream fos = null;

        int code = 0;
        try {
            if (client != null) {
                dis = new DataInputStream(client.getInputStream());
                // A read blocking longer than 20 seconds throws, which lands in the outer catch
                // and reports ERROR_UNKNOWN.
                client.setSoTimeout(20000);

                int blockSize = 1024 * 5;

                byte[] buffer = new byte[blockSize];

                String fileName = path + ".tmp";
                File fileCreate = new File(fileName);
                fileCreate.createNewFile();
                fos = new FileOutputStream(fileCreate);

                long nRecv = 0;

                if(_listener != null){
                    _listener.onProgress(_taskId, 0, 0, contentLength, false);
                }

                while (isReceiveStart && (nRecv < contentLength)) {
                    try {
                        int read = 0;

                        // A read can return fewer than blockSize bytes, so only read bytes are
                        // written and counted.
                        read = dis.read(buffer, 0, blockSize);

                        fos.write(buffer, 0, read);

                        fos.flush();

                        nRecv += read;

                        // Example: 2560 of 10240 bytes gives 0.25 * 100 = 25.
                        int progress = Math.round(nRecv * 1.0f / contentLength * 100);

                        Console.log("下载进度：" + progress);

                        if (null != _listener) {
                            _listener.onProgress(_taskId, progress, nRecv, contentLength, false);
                        }

                    } catch (ArrayIndexOutOfBoundsException exp) {
                        if (_listener == null) {
                            break;
                        }
                        _listener.onFinishDownload(path, ERROR_UNKNOWN);
                        _listener.onErrorDownload();
                        code = ERROR_UNKNOWN;
                        break;
                    }

                    // the connection was closed while receiving
                    if (client == null || (client != null
                            && client.isClosed() && _listener != null)) {
                        _listener.onFinishDownload(path, ERROR_UNKNOWN);
                        _listener.onErrorDownload();
                        code = ERROR_UNKNOWN;
                        break;
                    }
                }
            } else {
                if (_listener != null) {
                    code = ERROR_UNKNOWN;
                    _listener.onFinishDownload(path, ERROR_UNKNOWN);
                }
            }

        } catch (Exception e) {
            code = ERROR_UNKNOWN;
            e.printStackTrace();

            _listener.onFinishDownload(path, code);
            _listener.onErrorDownload();
        } finally {

            try {
                if (null != dis) {
                    dis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (client != null) {
                    try {
                        client.close();
                        client = null;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String fileNames = path + ".tmp";

            File fileTemp = new File(fileNames);

            // Example: contentLength 10240 with an 8192-byte temp file deletes it, reports a null
            // path, and sets code to ERROR_UNKNOWN if no error was recorded earlier.
            if (fileTemp.length() != contentLength) {
                savePath = null;
                fileTemp.delete();
                if (code == 0) {
                    code = ERROR_UNKNOWN;
                }
            } else {
                // Only a complete file is moved to the name SJCamTools.replaceMOV returns for
                // _localPath.
                savePath = SJCamTools.replaceMOV(_localPath);

                File savedFile = new File(savePath);

                fileTemp.renameTo(savedFile);

            }

            if (_listener != null) {
                _listener.onFinishDownload(savePath, code);
            }
        }
        // The result reaches callers only through onFinishDownload; this method itself returns
        // null.
        return null;
    }

    // Socket接收数据，保存文件
    public boolean streamThread(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long freeSize = FileUtils.getFreeSize(FileUtils.getMediaPath());
                // If the file needs as much as or more than FileUtils.getFreeSize reports for the
                // media path, ERROR_ENOSPC is reported and no socket is opened.
                if (contentLength >= freeSize) {
                    if (_listener != null) {

                        _listener.onFinishDownload(_localPath, ERROR_ENOSPC);

                    }
                } else {
                    socketCreate();
                    if (_listener != null) {
                        _listener.onStartDownload();
                    }
                    receiveData(path);
                }
            }
        }).start();

        return true;
    }

}
