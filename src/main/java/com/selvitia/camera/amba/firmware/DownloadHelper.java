/*
 * Runs DownloadRequest tasks one at a time on a single background thread. Each accepted request is
 * kept so that release() can release them all before stopping the executor.
 */
package com.selvitia.camera.amba.firmware;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private List<DownloadRequest> mRequests;
    private final ExecutorService mThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Only non-null requests whose check() passes are accepted; the list is created on the first
     * accepted request.
     */
    public void enqueue(DownloadRequest request){
        if(request == null || !request.check()){
            Log.i(TAG,"添加下载任务失败");
            return;
        }

        if(mRequests == null){
            mRequests = new ArrayList<DownloadRequest>();
        }

        try{
            // After release(), submit throws RejectedExecutionException, which is caught here, so
            // the request is neither run nor tracked.
            mThreadExecutor.submit(request);
            mRequests.add(request);
        }catch (Exception e){

        }
    }

    public void release(){
        if(mRequests != null && mRequests.size() > 0){
            for(DownloadRequest request : mRequests){
                request.release();
            }
        }

        // shutdownNow interrupts the running request and drops queued ones; the helper accepts no
        // work afterwards.
        mThreadExecutor.shutdownNow();
    }

    public interface OnDownloadListener{
        void onDownloadProgress(String localPath, int progress);
        void onDownliadDone(String localPath);
        void onDownloadError(String localPath);
    }
}
