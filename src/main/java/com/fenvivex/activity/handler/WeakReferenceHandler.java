/*
 * Handler that holds its owner only through a weak reference, so queued messages do not keep the
 * owner alive, and that silently drops work once the owner has been collected. When the owner is a
 * WeakRegistry.Owner, the handler registers itself with a release callback. Releasing the owner
 * then removes all of this handler's pending callbacks and messages.
 */
package com.fenvivex.activity.handler;

import android.os.Handler;
import android.os.Message;

import com.fenvivex.WeakRegistry;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {
    private WeakReference<T> mRequestor;

    public WeakReferenceHandler(T requestor) {
        mRequestor = new WeakReference<>(requestor);
        if (requestor != null && requestor instanceof WeakRegistry.Owner) {
            WeakRegistry.register((WeakRegistry.Owner) requestor, this, new WeakRegistry.ReleaseCallback<WeakRegistry.Owner>() {
                @Override
                public void releaseMethod(WeakRegistry.Owner owner, Object objectToRelease) {
                    WeakReferenceHandler<?> handler = (WeakReferenceHandler<?>) objectToRelease;
                    handler.removeCallbacksAndMessages(null);
                }
            });
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        T requestor = mRequestor.get();
        if (requestor != null) {
            handleMessage(requestor, msg);
        }
    }

    @Override
    public final void dispatchMessage(Message msg) {
        // super.dispatchMessage runs the message's own callback or routes it to handleMessage. The
        // extra per-owner hook runs afterwards, and only while the owner is still reachable.
        super.dispatchMessage(msg);
        T requestor = mRequestor.get();
        if (requestor != null) {
            dispatchMessage(requestor, msg);
        }
    }

    protected void dispatchMessage(T requestor, Message msg) {
    }

    protected abstract void handleMessage(T requestor, Message msg);
}
