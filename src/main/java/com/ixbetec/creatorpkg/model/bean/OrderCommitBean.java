/*
 * Result of initOrder and initOrderFromCart. It holds a totalPrice string plus one OrderProList
 * row per product, with its prices, image, url and quantity.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;
import java.util.List;

public class OrderCommitBean implements Serializable {
    public String totalPrice;
    public List<OrderProList> list;

    public class OrderProList implements Serializable {
        public String title;
        public String price;
        public String img;
        public String activityPrice;
        public String url;
        public int num;
    }
}
