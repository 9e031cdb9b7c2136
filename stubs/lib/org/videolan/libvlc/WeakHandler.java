/*
 * Stand-in for org.videolan.libvlc.WeakHandler, which the libvlc artifact no longer contains.
 * A Handler, on the creating thread's looper (the main looper when that thread has none), that
 * holds its owner only weakly: getOwner() returns null once the owner has been collected.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        mOwner = new WeakReference<>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
