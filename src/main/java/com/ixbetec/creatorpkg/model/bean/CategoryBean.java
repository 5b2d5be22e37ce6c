/*
 * Holds a list of CatList entries, each with an id, image, name and url.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;
import java.util.List;

public class CategoryBean implements Serializable {
    public List<CatList> categoryList;

    public class CatList implements Serializable {
        public long id;
        public String img;
        public String name;
        public String url;
    }
}
