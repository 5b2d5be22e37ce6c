/*
 * Result of getFundAccount and getMyAccount. beans and score are ints, while fundSum stays a
 * string.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;

public class UserAccountBean implements Serializable {

    public String account;
    public int beans;
    public String fundSum;
    public String fundSumUrl;
    public long id;
    public String name;
    public int score;
    public String scoreUrl;
}
