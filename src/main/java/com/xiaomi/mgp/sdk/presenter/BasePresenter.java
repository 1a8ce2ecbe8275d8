/*
 * Base for presenters: holds the view given at construction for subclasses.
 */
package com.xiaomi.mgp.sdk.presenter;

public abstract class BasePresenter<V> {
    protected V mView;

    public BasePresenter(V view) {
        this.mView = view;
    }
}
