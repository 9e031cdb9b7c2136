/*
 * Each getFirmware call replaces the request held in mCall, cancelling the previous one, and
 * release cancels it too and clears the view. Answers come back on OkHttp's threads and are posted
 * to the main-thread handler, where the view is checked again before use. A success is shown only
 * while its own call is not cancelled, so an answer that outlives a newer request or release is
 * dropped.
 */
package com.selvitia.camera.network.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.selvitia.camera.amba.firmware.FirmwareModelNew;
import com.selvitia.camera.network.IObjectPresenterView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asks the firmware server for the newest firmware of a model: GET {server}/firmware?model=...,
 * answered with the JSON of a FirmwareModelNew. The request runs on OkHttp's threads; the view
 * gets objectSuccess(model, 0) or objectError(message) on the main thread.
 * The server's base address is the system property "firmware.server", by default
 * http://127.0.0.1:8090 (this machine).
 */
public class GetFirmwarePresenter {
    private static final String KEY_SERVER = "firmware.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8090";

    /**
     * Not final because release sets it to null; every posted runnable checks it at delivery time.
     */
    private IObjectPresenterView<FirmwareModelNew> mView;
    private final OkHttpClient mClient;
    private final Handler mHandler;
    private final Gson mGson;
    /**
     * The newest request; the callbacks use the Call they are given, not this field.
     */
    private Call mCall;

    public GetFirmwarePresenter(IObjectPresenterView<FirmwareModelNew> view) {
        mView = view;
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        mHandler = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    /**
     * A request still pending is cancelled first, so only the newest one answers.
     */
    public void getFirmware(String model) {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        // The property is read on every call, so a change applies to the next request;
        // HttpUrl.parse gives null for text that is not an http or https URL.
        HttpUrl base = HttpUrl.parse(System.getProperty(KEY_SERVER, DEFAULT_SERVER));
        if (base == null || model == null) {
            postError("bad firmware request: " + System.getProperty(KEY_SERVER, DEFAULT_SERVER) + " " + model);
            return;
        }
        // The model is query-encoded, so with a base of {base} and model "X 1" the request goes to
        // {base}/firmware?model=X%201.
        HttpUrl url = base.newBuilder()
                .addPathSegment("firmware")
                .addQueryParameter("model", model)
                .build();
        final Call call = mClient.newCall(new Request.Builder().url(url).get().build());
        mCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A cancel from getFirmware or release arrives here as an IOException and is not
                // reported.
                if (!c.isCanceled()) {
                    postError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                // Try-with-resources closes the body on every path, the early returns included.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        postError("firmware server answered " + response.code());
                        return;
                    }
                    FirmwareModelNew model = mGson.fromJson(body.string(), FirmwareModelNew.class);
                    // Gson gives null for an empty body.
                    if (model == null) {
                        postError("firmware server answered nothing");
                        return;
                    }
                    postSuccess(c, model);
                } catch (Exception e) {
                    postError(e.getMessage());
                }
            }
        });
    }

    /**
     * Drops the view and cancels the pending request and any answer not yet delivered.
     */
    public void release() {
        mView = null;
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        // Removes every pending post of this handler, success or error alike.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void postSuccess(final Call call, final FirmwareModelNew model) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the post runs, so a call cancelled after its
                // answer arrived is still dropped.
                if (mView != null && !call.isCanceled()) {
                    mView.objectSuccess(model, 0);
                }
            }
        });
    }

    private void postError(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.objectError(msg);
                }
            }
        });
    }
}
