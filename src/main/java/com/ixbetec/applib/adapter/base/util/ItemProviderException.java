/*
 * Item-provider error that, as a NullPointerException subtype, is also caught by
 * NullPointerException handlers.
 */
package com.ixbetec.applib.adapter.base.util;

public class ItemProviderException extends NullPointerException {
    public ItemProviderException(String detailMessage) {
        super(detailMessage);
    }
}
