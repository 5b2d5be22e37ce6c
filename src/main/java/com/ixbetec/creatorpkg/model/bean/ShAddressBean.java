/*
 * Result of getAddressList, with one AddrItem per saved address. Each item carries id, userId,
 * areaCodeId, name, phone, detail and comment.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;
import java.util.List;

public class ShAddressBean implements Serializable {
    public List<AddrItem> list;

    public class AddrItem implements Serializable {
        public long areaCodeId;
        public String comment;
        public String detail;
        public long id;
        public String name;
        public String phone;
        public long userId;
    }
}
