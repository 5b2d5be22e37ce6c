/*
 * Result of HttpApi.getCustomerService, with address, avatar, nickname and QR code all kept as
 * strings.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;

public class CsServiceBean implements Serializable {
    public String customerServiceAddress;
    public String customerServiceAvatar;
    public String customerServiceNick;
    public String qrCode;
}
