/*
 * Holds the list of area entries that HttpApi.getAreaCodeList returns for a given parentId query.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;
import java.util.List;

public class AddressBean implements Serializable {
    public List<AddrItemBean> list;

    public class AddrItemBean implements Serializable {
        public long id;
        public long parentId;
        public String name;

        public boolean select;
    }
}
