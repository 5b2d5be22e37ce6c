/*
 * Result of payOrder. The nested Pay holds app id, nonce, signature, package, prepay id, sign type
 * and timestamp, all as strings.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;

public class PayBean implements Serializable {

    public Pay pay;

    public class Pay implements Serializable {
        public String appId;
        public String nonceStr;
        public String paySign;
        public String pkg;
        public String prepayid;
        public String signType;
        public String timeStamp;
    }
}
