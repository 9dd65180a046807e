/*
 * Base RxJava subscriber that ignores results and completion, leaving those to subclasses, and
 * turns any error into a short toast.
 */
package com.calritia.pudding.base;

import android.content.Context;
import android.widget.Toast;

import com.calritia.pudding.api.ApiException;

import rx.Subscriber;

public class BaseSubscriber<T> extends Subscriber<T> {
    private Context mContext;

    public BaseSubscriber() {
    }

    public BaseSubscriber(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {

        // ApiException shows its own message, anything else a fixed network-error text; exceptions
        // from the toast itself are swallowed so onError never throws.
        try {
            if (e instanceof ApiException) {
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e1) {
        }
    }

    @Override
    public void onNext(T t) {
    }
}
