/*
 * Holds an int errCode plus code and from strings.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;

public class WxRespBean implements Serializable {
    public int errCode;
    public String code;
    public String from;
}
