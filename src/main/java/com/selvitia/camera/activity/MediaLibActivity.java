/*
 * Lists the camera's media files in a two-column grid, lets the user select items and deletes them
 * on the camera. onStart switches the camera into playback mode; initData creates a MediaPresenter
 * and asks mPresenter, assigned only in setPresenter, for page 1, whose items arrive in
 * showMediaList. Tapping an item opens the player with its file name, while the select action
 * toggles it into choosedItems and lights the delete icon. Deletion runs on an io thread one file
 * at a time, then updates the list on the main thread. Going back or a camera disconnect
 * unregisters the disconnect listener.
 */
package com.selvitia.camera.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selvitia.camera.R;
import com.selvitia.camera.player.BShitPlayerActivity;
import com.selvitia.camera.adapter.CameraMediaLibAdapter;
import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.callback.OnCameraDisconnectListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.medialib.medialist.MediaContract;
import com.selvitia.camera.medialib.medialist.MediaPresenter;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.ListUtils;
import com.selvitia.camera.utils.LoadingUtils;
import com.selvitia.camera.utils.ToastUtils;
import com.selvitia.camera.widget.CustomGridLayoutManager;
import com.selvitia.camera.widget.IActionClickCallBack;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MediaLibActivity extends BaseActivity
                              implements MediaContract.View,
                              IActionClickCallBack, OnCameraDisconnectListener {


    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_delete)
    ImageView imageDeleteView;
    @BindView(R.id.progress)
    ProgressBar progressBar;

    /**
     * Assigned in onCreate only after super.onCreate has already run the initView and initData
     * hooks.
     */
    SJCamera mCamera;

    private MediaContract.Presenter mPresenter;
    private CameraMediaLibAdapter mMediaAdapter;

    /**
     * Handle to the running deletion, disposed in onDestroy so its result does not reach a
     * destroyed activity.
     */
    private Disposable deletion;
    /**
     * Items marked for deletion; the delete action hands this list to the background job and
     * replaces it with a new, empty one.
     */
    private List<MediaModel> choosedItems = new ArrayList<>();
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<MediaModel> mDatas = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_lib;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window flag and orientation are set before super.onCreate, which inflates the layout and
        // runs the setup hooks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        super.onCreate(savedInstanceState);
        // finish only schedules the close, so onCreate carries on; mCamera may then be null, hence
        // the check below.
        if (!SJCamManager.hasCamera()) {
            finish();
        }

        mCamera = SJCamManager.getCamera();

        if (mCamera != null) {
            mCamera.addCameraDisconnectListener(this);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Built over mDatas, which stays empty until showMediaList fills it.
        mMediaAdapter = new CameraMediaLibAdapter(this, mDatas);
        mMediaAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new CustomGridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mMediaAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Entering the screen switches the camera into playback mode; no response listener is
        // passed.
        mCamera.changeCameraMode(SJCamera.CamMode.PLAYBACK, null);
    }

    @SuppressLint("CheckResult")
    @OnClick({R.id.iv_back,R.id.iv_delete})
    public void click(View view) {
        switch (view.getId()) {
          case R.id.iv_back:
              onBackPressed();
              break;
          case  R.id.iv_delete:

              // Nothing selected: the tap is ignored and no loading indicator appears.
              if (ListUtils.isEmpty(choosedItems)) {
                  return;
              }

              LoadingUtils.showLoading(this);

              // The loop runs on an io thread and waits for the camera's answer to each delete. The
              // UI step removes only the items the camera deleted; the others stay selected and
              // the user is told.
              List<MediaModel> selection = choosedItems;
              deletion = Observable.just(selection).subscribeOn(Schedulers.io())
                      .map(list -> {

                              List<MediaModel> deleted = new ArrayList<>();
                              for (MediaModel model : list) {

                                // The latch blocks the io thread until either camera callback
                                // fires, so deletes go one request at a time; await has no
                                // timeout, so the loop waits as long as the camera takes to
                                // answer.
                                CountDownLatch answered = new CountDownLatch(1);
                                // Each item is addressed as the fixed folder plus its name, so
                                // only files in that folder are targeted.
                                mCamera.deleteMediaFile("/SD0/DCIM/100MEDIA/" + model.getName(), new SJCamResponseListener<SJCamResponse>() {
                                    @Override
                                    public void onResponseSuccess(SJCamResponse response) {
                                        // A response that arrives but reports failure still
                                        // releases the latch, with the item left out of deleted.
                                        if (response.isSuccess()) {
                                            if (mCamera instanceof AmbaCamera) {
                                                ((AmbaCamera)mCamera).remove(model);
                                            }
                                            // deleted is written in the callback and read after
                                            // await; the countDown and await pair makes this add
                                            // visible to the io thread.
                                            deleted.add(model);
                                        }
                                        answered.countDown();
                                    }

                                    @Override
                                    public void onResponseError() {
                                        answered.countDown();
                                    }
                                });
                                answered.await();

                                  }

                              // Example: select A, B and C and the camera refuses B: deleted is
                              // [A, C], which leave mDatas and the selection, so B stays selected,
                              // the delete icon lights again and a failure toast shows.
                              return deleted;
                          }).observeOn(AndroidSchedulers.mainThread())
                          .subscribe(deleted -> {
                              LoadingUtils.stopLoading();
                              mDatas.removeAll(deleted);
                              if (mMediaAdapter != null) {
                                  mMediaAdapter.notifyDataSetChanged();
                              }
                              // selection is the old choosedItems list; what remains after
                              // removing the deleted items is what failed.
                              selection.removeAll(deleted);
                              if (!selection.isEmpty()) {
                                  // Failed items are merged into the current choosedItems, which
                                  // may already hold picks made while the deletion ran.
                                  choosedItems.addAll(selection);
                                  imageDeleteView.setSelected(true);
                                  ToastUtils.show(this, R.string.delete_fail);
                              }
                          });

              // The deletion holds the old list; a new one starts the next selection.
              choosedItems = new ArrayList<>();
              // The new list is empty, so this turns the delete icon off until the result arrives.
              imageDeleteView.setSelected(choosedItems.size() > 0);

              break;
      }
    }


    @Override
    public void initData() {
        // Runs from BaseActivity.onCreate before mCamera is assigned, so the camera is fetched
        // from SJCamManager directly; mPresenter must already be set through setPresenter or this
        // call throws NullPointerException.
        new MediaPresenter(SJCamManager.getCamera(), this);
       mPresenter.getMediaList(1);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMediaList(List<MediaModel> list) {
        progressBar.setVisibility(View.GONE);
        // Refilled in place because the adapter holds this same list.
        mDatas.clear();
        mDatas.addAll(list);
        mMediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        // No items: only the spinner is hidden, and earlier contents of mDatas stay shown.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showErrorTips() {
        ToastUtils.show(this,getString(R.string.no_media));
    }

    @Override
    public void showComplete() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(MediaContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showMediaDelete(MediaModel model, String url, int position, boolean success) {

    }

    @Override
    public void showMediaDownload(String url, int current, String localUrl, boolean success) {

    }

    @Override
    public void onActionClick(int type, int position, Object... object) {
        switch (type) {
            // Type 0 opens the item in the player. The bounds check drops positions that no longer
            // exist, for example after a deletion shrank mDatas.
            case 0: {
                if (!ListUtils.isEmpty(mDatas) && position < mDatas.size()) {
                    MediaModel model = mDatas.get(position);
                    Intent intent = new Intent(this, BShitPlayerActivity.class);
                    // The extra EXTRA_PATH carries only the file name, not a full
                    // path.
                    intent.putExtra(BShitPlayerActivity.EXTRA_PATH,model.getName());
                    startActivity(intent);
                }
            }
             break;
            case 1:  //select
            {
                if (!ListUtils.isEmpty(mDatas) && position < mDatas.size()) {
                    MediaModel model = mDatas.get(position);

                    if (model != null) {
                        // The model's selected flag and its membership in choosedItems are kept in
                        // step; the adapter is not notified here.
                        model.setSelected(!model.isSelected());
                        if (model.isSelected()) {
                            choosedItems.add(model);
                        } else {
                            choosedItems.remove(model);
                        }
                    }
                    imageDeleteView.setSelected(choosedItems.size() > 0);
                }

            }
             break;
        }
    }


    @Override
    public void onBackPressed() {

        if (mCamera != null) {
            // Before leaving, the mode that getCameraMode reports is passed back to
            // changeCameraMode.
            mCamera.changeCameraMode(mCamera.getCameraMode(),null);
            mCamera.removeCameraDisconnectListener(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onCameraDisconnectListener() {
        // A disconnect closes the screen through the superclass back handling, which skips this
        // class's camera mode change.
        if (mCamera != null) {
           mCamera.removeCameraDisconnectListener(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the main-thread step from touching views of a destroyed activity.
        if (deletion != null && !deletion.isDisposed()) {
            deletion.dispose();
        }
        if (mCamera != null) {
            // Also removed here to cover destruction that does not pass through onBackPressed or a
            // disconnect.
            mCamera.removeCameraDisconnectListener(this);
        }
    }
}
