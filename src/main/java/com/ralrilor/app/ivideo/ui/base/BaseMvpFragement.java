package com.ralrilor.app.ivideo.ui.base;

import android.os.Bundle;

import app.holder.Holder;
import app.holder.Marker;
import app.holder.WeakHolder;

import e.c.i.b_2;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Fragment bound to a presenter that holds the view weakly and tracks its subscriptions and calls.
 */
public abstract class BaseMvpFragement<V extends Marker, T extends Holder<V>> extends BaseBusinessFragment implements Marker {

    public T presenter;

    @Override
    public void e0() {
        super.e0();
        // On teardown the view reference is cleared and unfinished subscriptions and calls are
        // cancelled so results no longer reach this fragment.
        if (presenter != null) {
            // 解绑view并取消未完成的订阅和请求
            WeakHolder holder = (WeakHolder) presenter;
            WeakReference viewReference = holder.viewReference;
            if (viewReference != null) {
                viewReference.clear();
                for (Iterator iterator = holder.disposables.iterator(); iterator.hasNext();) {
                    b_2 disposable = (b_2) iterator.next();
                    if (!disposable.h()) {
                        disposable.g();
                    }
                }
                for (Iterator iterator = holder.calls.iterator(); iterator.hasNext();) {
                    i.b_2 call = (i.b_2) iterator.next();
                    if (!call.l()) {
                        call.cancel();
                    }
                }
            }
        }
    }

    @Override
    public void b(Bundle savedInstanceState) {
        // The presenter is created and bound before super, so it exists when event bus
        // registration and later setup run.
        presenter = createPresenter();
        ((WeakHolder) presenter).setTarget(this);
        super.b(savedInstanceState);
    }

    public abstract T createPresenter();
}
