/*
 * Runs Retrofit calls asynchronously and passes every answer through one shared check before the
 * caller's HttpCallback sees it. enqueue and enqueueNoData hand each response to handleResponse or
 * handleResponseNoData. Those dismiss the LoadingDialog, open the login screen on code 101 or
 * toast a server message, and return true when the answer must not count as success. Transport
 * failures skip those checks, so the failure path dismisses the dialog and shows a network toast
 * itself. One lazily created instance is shared through getInstance.
 */
package com.ixbetec.creatorpkg.model.http;

import android.content.Context;
import android.content.Intent;

import com.ixbetec.creatorpkg.util.AppUtils;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.ui.login.LoginInActivity;
import com.ixbetec.creatorpkg.widget.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求的助手
 */

public class RequestHelper {

    /**
     * Created on the first getInstance call. getInstance is synchronized, so concurrent first
     * calls still share one object.
     */
    private static RequestHelper instance;

    /**
     * @return 用于Http的请求头信息
     */
    public static String getUserAgent() {
        // OKHttpFactory hands this same string to HeaderInterceptor for every request.
        return AppUtils.getUserAgent();
    }

    public synchronized static RequestHelper getInstance() {
        if (instance == null)
            instance = new RequestHelper();

        return instance;
    }

    private RequestHelper() {
    }

    /**
     * @param context  用于处理系统错误信息的Toast
     * @param call     请求的api
     * @param callback 请求的结果回调
     * @param <T>      callBack的参数类型
     */
    public <T> void enqueueNoData(Context context, Call<HttpResponse> call, HttpCallback<T> callback) {
        // An answer the shared handling has dealt with goes to onFailure, so onSuccess means success.
        call.enqueue(new Callback<HttpResponse>() {
            @Override
            public void onResponse(Call<HttpResponse> call, Response<HttpResponse> response) {
                // No check looks at data here, so any 2xx answer with a body, a code other than
                // 101 and no message reaches onSuccess(null).
                if (handleResponseNoData(context, response)) {
                    callback.onFailure(response.toString());
                    return;
                }
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(Call<HttpResponse> call, Throwable t) {
                // handleNoData never runs on this path, so the dialog must be dismissed here. The
                // callback hears the throwable's text before the toast appears.
                callback.onFailure(t.toString());
                LoadingDialog.dismiss();
                ToastUtils.showToast("网络不佳，请稍后再试", false);
            }
        });
    }

    /**
     * @param context  用于处理系统错误信息的Toast
     * @param call     请求的api
     * @param callback 请求的结果回调
     * @param <T>      callBack的参数类型
     */
    public <T> void enqueue(Context context, Call<HttpResponse<T>> call, HttpCallback<T> callback) {
        call.enqueue(new Callback<HttpResponse<T>>() {
            @Override
            public void onResponse(Call<HttpResponse<T>> call, Response<HttpResponse<T>> response) {
                // When shared handling returns true the callback gets onFailure instead.
                if (handleResponse(context, response)) {
                    callback.onFailure(response.toString());
                    return;
                }

                // The body is non-null here because handleResponse returned true for a null body.
                // Data may still be null when isSuccess held, so onSuccess can receive null.
                HttpResponse<T> base = response.body();
                callback.onSuccess(base.getData());
            }

            @Override
            public void onFailure(Call<HttpResponse<T>> call, Throwable t) {
                // As in enqueueNoData, the dialog is closed here because handleResponse is skipped
                // on transport failure.
                callback.onFailure(t.toString());
                LoadingDialog.dismiss();
                ToastUtils.showToast("网络不佳，请稍后再试", false);
            }
        });
    }

    /**
     * 提供了一些异常的处理
     */
    public <T> boolean handleResponse(Context context, Response<HttpResponse<T>> response) {
        // Dismissed before any check, so the dialog closes on every outcome, including a null
        // response or an HTTP error.
        LoadingDialog.dismiss();
        //全局处理
        if (response == null)
            return true;
        else if (!response.isSuccessful())
            return true;
        else if (response.body() == null)
            return true;
        else if (response.body()
                         .getCode() == 101) {
            // Code 101 inside a 2xx body opens LoginInActivity from the given context and still
            // reports not-success, so the caller's onFailure runs as well.
            Intent intent = new Intent();
            intent.setClass(context, LoginInActivity.class);
            context.startActivity(intent);
            return true;
        } else if (!StringUtils.isEmptyOrZero(response.body()
                                                      .getMsg())) {
            // A message counts unless StringUtils.isEmptyOrZero accepts it. For example, a body
            // with msg "out of stock" is toasted and reported as failure even when its data is
            // filled.
            ToastUtils.showToast(response.body()
                                         .getMsg(), false);

            return true;
        } else if (response.body()
                           .getData() == null && response.body()
                                                         .isSuccess())
            return false;
        else if (response.body()
                         .getData() != null) {
            // Non-null data passes even when isSuccess is false. Only null data with isSuccess
            // false reaches the final true.
            return false;
        } else
            return true;
    }

    /**
     * 提供了一些异常的处理,无数据
     */
    public boolean handleResponseNoData(Context context, Response<HttpResponse> response) {
        // Same checks as handleResponse except the tail: once no message is shown, both remaining
        // branches return false, so data and isSuccess no longer matter.
        LoadingDialog.dismiss();

        //全局处理
        if (response == null)
            return true;
        else if (!response.isSuccessful())
            return true;
        else if (response.body() == null)
            return true;
        else if (response.body()
                         .getCode() == 101) {
            Intent intent = new Intent();
            intent.setClass(context, LoginInActivity.class);
            context.startActivity(intent);
            return true;
        } else if (!StringUtils.isEmptyOrZero(response.body()
                                                      .getMsg())) {
            ToastUtils.showToast(response.body()
                                         .getMsg(), false);

            return true;
        } else if (response.body()
                           .getData() == null && response.body()
                                                         .isSuccess())
            return false;
        else
            return false;
    }

}
