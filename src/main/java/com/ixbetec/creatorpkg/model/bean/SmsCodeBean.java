/*
 * Declares no fields, so mapping a response body onto it keeps nothing.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;

public class SmsCodeBean implements Serializable {
}
