/*
 * Result of register, carrying only the token string from the response.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;

public class RegisterBean implements Serializable {
    public String token;
}
