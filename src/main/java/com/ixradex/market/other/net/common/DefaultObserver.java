/*
 * Base RxJava observer that turns a request's lifecycle into UI callbacks: subscription triggers
 * onStart, each emitted item goes to onSuccess, and either an error or completion ends in
 * onFinish. Errors are mapped by exception type to a user-facing text and shown as a toast before
 * onFinish runs.
 */
package com.ixradex.market.other.net.common;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.ixradex.market.other.net.exception.NoDataExceptionException;
import com.ixradex.market.other.net.exception.ServerResponseException;
import com.velviro.idea.utils.ToastUtils;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 请求结果的观察者：成功时 onSuccess；失败时统一提示错误；
 * onStart 在请求开始时、onFinish 在成功或失败结束后调用（都在主线程）
 */
public abstract class DefaultObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        onStart();
    }

    @Override
    public void onNext(T response) {
        onSuccess(response);
    }

    /**
     * 统一的错误提示；子类重写时先调用 super
     */
    @Override
    public void onError(Throwable e) {
        ToastUtils.showToast(getErrorMessage(e));
        // onFinish is reached here as well as in onComplete, because an Observable that errors
        // never completes.
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    /**
     * 请求成功
     */
    public abstract void onSuccess(T response);

    /**
     * 请求开始
     */
    public void onStart() {
    }

    /**
     * 请求结束（成功或失败之后）
     */
    public void onFinish() {
    }

    /**
     * Branches are tried in order and the first match wins; for a ServerResponseException with
     * code 5 and an empty server message the text becomes 请求失败（5）.
     */
    private static String getErrorMessage(Throwable e) {
        if (e instanceof ServerResponseException) {
            // 异常的 message 是错误码，服务器的说明在 cause 里
            String message = e.getCause() == null ? null : e.getCause().getMessage();
            return TextUtils.isEmpty(message) ? "请求失败（" + e.getMessage() + "）" : message;
        } else if (e instanceof NoDataExceptionException) {
            return e.getMessage();
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "网络连接失败，请检查网络";
        } else if (e instanceof InterruptedIOException) {
            return "连接超时，请稍后重试";
        } else if (e instanceof HttpException) {
            // The HTTP status is shown directly, so a 500 reply gives 服务器错误（500）.
            return "服务器错误（" + ((HttpException) e).code() + "）";
        } else if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        // Any other throwable gets this generic text.
        return "请求失败";
    }
}
