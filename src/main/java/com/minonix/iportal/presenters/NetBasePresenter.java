/*
 * Gives presenters weak references to their screen and its context, so a presenter held by
 * background work does not keep a closed screen in memory. getView and getContext return nothing
 * until attachView has been called. detachView drops only the view and leaves the context
 * reference in place.
 */
package com.minonix.iportal.presenters;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Base of the presenters: holds the view (the screen) and its context weakly between
 * {@link #attachView} and {@link #detachView}.
 */
public class NetBasePresenter<V> {

    protected WeakReference<V> mView;
    protected WeakReference<Context> mContext;

    /** The screen passes itself as both the view and the context. */
    @SuppressWarnings("unchecked")
    public void attachView(Object view, Context context) {
        // The cast is unchecked, so a view of the wrong type fails only where a caller uses
        // getView's result as V.
        mView = new WeakReference<V>((V) view);
        mContext = new WeakReference<Context>(context);
    }

    public void detachView() {
        if (mView != null) {
            mView.clear();
            mView = null;
        }
    }

    public V getView() {
        // Null before attach, after detach, or once the screen has been garbage-collected.
        return mView == null ? null : mView.get();
    }

    /** The context given to attachView (null before). */
    public Context getContext() {
        return mContext == null ? null : mContext.get();
    }
}
