package com.selvitia.camera.medialib.medialist;

import com.selvitia.camera.model.MediaModel;

import java.util.List;

/**
 * MVP contract of the camera media list.
 */
public interface MediaContract {

    interface View {

        boolean isActive();

        void showLoading();

        void showMediaList(List<MediaModel> list);

        /**
         * The camera answered with no media of the asked type.
         */
        void showEmpty();

        /**
         * The camera gave no listing.
         */
        void showErrorTips();

        /**
         * Loading has ended, whatever its result.
         */
        void showComplete();

        void setPresenter(Presenter presenter);

        void showMediaDelete(MediaModel model, String url, int position, boolean success);

        void showMediaDownload(String url, int current, String localUrl, boolean success);
    }

    interface Presenter {

        /**
         * @param type ordinal of {@link com.selvitia.camera.core.SJCamera.MediaType}, 1 is VIDEO
         */
        void getMediaList(int type);
    }
}
