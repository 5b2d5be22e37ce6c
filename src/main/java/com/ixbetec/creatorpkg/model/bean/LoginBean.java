/*
 * Result of both login calls. userId is boxed and may be null, and token carries the returned
 * token string.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {
    public boolean isAreaCode;
    public boolean isPhone;
    public boolean isInvite;
    public Long userId;
    public String nick;
    public String token;
}
