/*
 * Fragment that owns a presenter from createPresenter. onCreate creates the presenter and binds
 * this fragment as its target before super.onCreate. onDestroy clears the presenter's view
 * reference, disposes its Rx subscriptions and cancels its Retrofit calls. The presenter must be a
 * WeakHolder, or the casts in both methods throw.
 */
package com.ralrilor.app.ivideo.ui.base;

import android.os.Bundle;

import app.holder.Holder;
import app.holder.Marker;
import app.holder.WeakHolder;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public abstract class BaseMvpFragement<V extends Marker, T extends Holder<V>> extends BaseBusinessFragment implements Marker {

    public T presenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // 解绑view并取消未完成的订阅和请求
            WeakHolder holder = (WeakHolder) presenter;
            WeakReference viewReference = holder.ref;
            // Cleanup runs only while the reference exists. The casts require listeners to hold
            // Disposable objects and items to hold retrofit2.Call objects.
            if (viewReference != null) {
                viewReference.clear();
                for (Iterator iterator = holder.listeners.iterator(); iterator.hasNext();) {
                    Disposable disposable = (Disposable) iterator.next();
                    if (!disposable.isDisposed()) {
                        disposable.dispose();
                    }
                }
                for (Iterator iterator = holder.items.iterator(); iterator.hasNext();) {
                    retrofit2.Call call = (retrofit2.Call) iterator.next();
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate, so it already exists during restoreState
        // and EventBus registration.
        presenter = createPresenter();
        ((WeakHolder) presenter).setTarget(this);
        super.onCreate(savedInstanceState);
    }

    public abstract T createPresenter();
}
