/*
 * Result of HttpApi.getAppConfig; check is a boxed Boolean, so it can be null.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;

public class AppInitBean implements Serializable {

    public Boolean check;
}
