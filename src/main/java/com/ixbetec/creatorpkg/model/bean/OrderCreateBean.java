/*
 * Result of createOrder and createOrderFromCart, holding ids and a quantity.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;

public class OrderCreateBean implements Serializable {
    public long id;
    public long itemId;
    public long itemSkuId;
    public int num;
}
