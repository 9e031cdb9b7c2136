package com.selvitia.camera.network;

/**
 * View side of a presenter that loads one object. Both calls arrive on the main thread.
 */
public interface IObjectPresenterView<T> {
    void objectSuccess(T object, int flag);

    void objectError(String errorMsg);
}
