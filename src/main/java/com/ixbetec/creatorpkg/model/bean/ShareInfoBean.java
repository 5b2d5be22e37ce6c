/*
 * Result of getMyInvite, with a code, url and image as strings.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;

public class ShareInfoBean implements Serializable {
    public String code;
    public String url;
    public String img;
}
