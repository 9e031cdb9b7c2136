package com.selvitia.camera.medialib.medialist;

import android.os.Handler;
import android.os.Looper;

import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.model.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the camera's media list for a MediaContract.View. The camera answers on its own thread;
 * every view call is made on the main thread.
 */
public class MediaPresenter implements MediaContract.Presenter {

    private final SJCamera mCamera;
    private final MediaContract.View mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MediaPresenter(SJCamera camera, MediaContract.View view) {
        this.mCamera = camera;
        this.mView = view;
        // The view keeps the presenter; callers may drop the constructed instance.
        mView.setPresenter(this);
    }

    @Override
    public void getMediaList(int type) {
        mMainHandler.post(mView::showLoading);
        if (mCamera == null) {
            mMainHandler.post(() -> {
                mView.showErrorTips();
                mView.showComplete();
            });
            return;
        }
        SJCamera.MediaType mediaType = SJCamera.MediaType.values()[type];
        mCamera.getMediaList(mediaType, new SJCamResponseListener<List<MediaModel>>() {
            @Override
            public void onResponseSuccess(List<MediaModel> response) {
                // The camera may reuse and clear its list right after this call returns, so it is
                // copied here, before the post.
                final List<MediaModel> list = response == null
                        ? new ArrayList<>() : new ArrayList<>(response);
                mMainHandler.post(() -> {
                    if (list.isEmpty()) {
                        mView.showEmpty();
                    } else {
                        mView.showMediaList(list);
                    }
                    mView.showComplete();
                });
            }

            @Override
            public void onResponseError() {
                mMainHandler.post(() -> {
                    mView.showErrorTips();
                    mView.showComplete();
                });
            }
        });
    }
}
