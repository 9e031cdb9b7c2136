package com.selvitia.camera.amba;

import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.callback.SJCamResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands sent one at a time. excute() sends the first one; a step's callback sends the next
 * through nextTask(), ends the chain through doneTask(response), or stops it by calling neither.
 * A step with a null command is local: it sends nothing and its callback gets the response
 * passed to doneTask (or, when reached through nextTask, the last reply received).
 */
public class RequestQueue {
    private final AmbProtocol mProtocol;
    private final List<Step> mSteps = new ArrayList<>();
    private int mIndex = -1;
    private SJCamResponse mLastResponse;

    public RequestQueue(AmbProtocol protocol) {
        mProtocol = protocol;
    }

    public RequestQueue addNext(AmbCommand command, Callback callback) {
        callback.mQueue = this;
        mSteps.add(new Step(command, callback));
        return this;
    }

    public void excute() {
        mIndex = -1;
        runStep(0, null);
    }

    /**
     * Only the callback of the current step moves the chain on, so a late or repeated call from
     * an earlier step does nothing.
     */
    private boolean isCurrent(Callback callback) {
        return mIndex >= 0 && mIndex < mSteps.size() && mSteps.get(mIndex).callback == callback;
    }

    private void nextTask(Callback callback) {
        if (isCurrent(callback)) {
            runStep(mIndex + 1, mLastResponse);
        }
    }

    private void doneTask(Callback callback, SJCamResponse response) {
        if (!isCurrent(callback)) {
            return;
        }
        for (int i = mIndex + 1; i < mSteps.size(); i++) {
            if (mSteps.get(i).command == null) {
                runStep(i, response);
                return;
            }
        }
        // No local final step: the chain just ends.
        mIndex = mSteps.size();
    }

    private void runStep(int index, SJCamResponse response) {
        mIndex = index;
        if (index >= mSteps.size()) {
            return;
        }
        final Step step = mSteps.get(index);
        if (step.command == null) {
            step.callback.onResponseSuccess(response);
            return;
        }
        mProtocol.sendCommand(step.command, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse r) {
                mLastResponse = r;
                step.callback.onResponseSuccess(r);
            }

            @Override
            public void onResponseError() {
                step.callback.onResponseError();
            }
        });
    }

    private static class Step {
        final AmbCommand command;
        final Callback callback;

        Step(AmbCommand command, Callback callback) {
            this.command = command;
            this.callback = callback;
        }
    }

    public static abstract class Callback {
        private RequestQueue mQueue;

        public abstract void onResponseSuccess(SJCamResponse response);

        /**
         * The step got no reply in time; the chain stops unless this calls nextTask.
         */
        public void onResponseError() {
        }

        /**
         * Sends the next step.
         */
        protected void nextTask() {
            if (mQueue != null) {
                mQueue.nextTask(this);
            }
        }

        /**
         * Skips to the local final step (null command) and hands it the response.
         */
        protected void doneTask(SJCamResponse response) {
            if (mQueue != null) {
                mQueue.doneTask(this, response);
            }
        }
    }
}
