package com.ixbetec.creatorpkg.model.http;

/**
 * 自己的Http响应回调
 */

public interface HttpCallback<T> {

    /**
     * Called with null when the shared handling has already dealt with the response.
     */
    void onSuccess(T result);

    /**
     * Receives the throwable's toString on transport failure.
     */
    void onFailure(String error);
}
