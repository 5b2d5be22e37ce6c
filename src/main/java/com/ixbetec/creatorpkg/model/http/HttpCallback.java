package com.ixbetec.creatorpkg.model.http;

/**
 * 自己的Http响应回调
 */

public interface HttpCallback<T> {

    /**
     * Called only with an answer that the shared handling let through.
     */
    void onSuccess(T result);

    /**
     * Receives the throwable's toString on transport failure, or the response's toString when the
     * shared handling has already dealt with it.
     */
    void onFailure(String error);
}
