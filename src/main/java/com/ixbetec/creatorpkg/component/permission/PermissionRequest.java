/*
 * Runtime retention is what lets EasyPermissions find this annotation through
 * Method.getAnnotation.
 */
package com.ixbetec.creatorpkg.component.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记权限全部授予后要调用的方法，value为请求码
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionRequest {
    int value();
}
