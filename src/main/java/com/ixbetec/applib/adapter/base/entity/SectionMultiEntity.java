/*
 * Models one row of a sectioned list: a header row carrying a title string, or a content row
 * carrying a payload of type T.
 */
package com.ixbetec.applib.adapter.base.entity;

import java.io.Serializable;

public abstract class SectionMultiEntity<T> implements Serializable {

    public boolean isHeader;

    public T t;

    public String header;

    public SectionMultiEntity(boolean isHeader,String header){
        this.isHeader=isHeader;
        this.header=header;
        this.t=null;
    }

    public SectionMultiEntity(T t){
        this.isHeader=false;
        this.header=null;
        this.t=t;
    }



}
