/*
 * Holds the shopping cart page returned by HttpApi.getCart as a list of CartPro entries. Each
 * entry's equality and hash depend only on its id.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;
import java.util.List;

public class CartBean implements Serializable {
    public List<CartPro> list;

    public class CartPro implements Serializable {
        public long itemId;
        public long id;
        public String title;
        public String price;
        public String activityPrice;
        public List<String> imgsList;
        public String url;

        public int num;

        public boolean select;

        /**
         * Two entries are equal when id matches, whatever their itemId, num or select flag. Any
         * other type falls back to Object identity, which is false for an object of another class.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            } else if (obj instanceof CartPro) {
                return this.id == ((CartPro) obj).id;
            } else {
                return super.equals(obj);
            }
        }

        /**
         * Hashes the decimal text of id, so entries that are equal share a hash; for example, id
         * 42 hashes as "42".hashCode().
         */
        @Override
        public int hashCode() {
            return String.valueOf(this.id).hashCode();
        }
    }
}
