/*
 * Adapts an SJCamResponseListener into the TimeOutResponseListener type that ResponseQueue stores,
 * forwarding success and error calls; a null listener yields a wrapper whose calls do nothing.
 */
package com.selvitia.camera.amba;

import com.selvitia.camera.core.TimeOutResponseListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;

public class AmbResponseConver {
    public static TimeOutResponseListener conver(final SJCamResponseListener listener){
        return new TimeOutResponseListener() {
            @Override
            public void onResponseSuccess(Object o) {
                if(listener != null){
                    listener.onResponseSuccess(o);
                }
            }

            @Override
            public void onResponseError() {
                if(listener != null){
                    listener.onResponseError();
                }
            }
        };
    }
}
