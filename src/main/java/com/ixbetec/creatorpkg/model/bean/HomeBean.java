/*
 * Result of HttpApi.getHomePage, which gathers every block of the home screen into one object:
 * banners, a mid banner, categories, entries, products, news and paged product groups. ItemList is
 * the shared product shape, used both in itemList and inside each PageItem. Each ItemList carries
 * its SKU prices through ItemSkuDTOS. Score is kept as a string, and sign is a plain boolean that
 * defaults to false when absent.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;
import java.util.List;

public class HomeBean implements Serializable {
    public List<BannerList> bannerList;
    public List<CategoryList> categoryList;
    public List<EntryList> entryList;
    public List<ItemList> itemList;
    public List<NewEntry> newEntry;
    public MidBanner midBanner;
    public List<NewsList> newsList;
    public List<PageItem> pageItem;
    public String score;
    public boolean sign;
    public String categoryTitle;

    public class CategoryList implements Serializable {
        public String img;
        public String url;
        public long id;
        public String name;
    }

    public class EntryList implements Serializable {
        public String img;
        public String url;
        public String name;
    }

    public class ItemList implements Serializable {
        public long id;
        public String title;
        public List<String> imgList;
        public String url;
        public String firstImg;
        public String appUrl;

        /**
         * Detail images are kept apart from imgList and firstImg, so a screen must pick the list
         * it needs.
         */
        public List<String> detailImgList;

        /**
         * Each entry holds one SKU's price, activity price and income.
         */
        public List<ItemSkuDTOS> itemSkuDTOS;
    }

    public class NewsList implements Serializable {
        public String icon;
        public String avatar;
        public String info;
        public long time;
        public long userId;
        public String url;

        /**
         * Two news entries count as equal when time matches, whatever their text, user or links.
         * Null gives false, and other types fall back to Object identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            } else if (obj instanceof NewsList) {
                return this.time == ((NewsList) obj).time;
            } else {
                return super.equals(obj);
            }
        }
    }

    public class BannerList implements Serializable {
        public String img;
        public String url;
    }

    public class PageItem implements Serializable {
        public String img;
        public String appUrl;
        /**
         * Reuses ItemList, so products nested in a page group have the same fields as the
         * top-level itemList.
         */
        public List<ItemList> list;
    }

    public class NewEntry implements Serializable {
        public String img;
        public String appUrl;
        public String name;
    }

    public class MidBanner implements Serializable {
        public String img;
        public String url;
    }

    public class ItemSkuDTOS implements Serializable {
        /**
         * Prices and income stay strings, so any arithmetic must parse them first.
         */
        public String price;
        public String activityPrice;
        public String income;
    }
}
