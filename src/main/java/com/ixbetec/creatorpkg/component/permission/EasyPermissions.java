/*
 * Checks and requests Android runtime permissions and sorts the results. requestPermissions asks
 * the system directly, or first shows a non-cancellable rationale dialog whose OK button makes the
 * same request. The host then passes the system's results to onRequestPermissionsResult, which
 * splits them into granted and denied lists, reports them to receivers that implement
 * PermissionCallbacks and, when nothing was denied, runs their @PermissionRequest methods for that
 * code.
 */
package com.ixbetec.creatorpkg.component.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限的申请与结果分发
 */
public class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * True only if every listed permission is granted; an empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * 需要说明时先弹出rationale，确定后再申请
     */
    public static void requestPermissions(final Activity host, String rationale, final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // One permission needing an explanation is enough to show the dialog for the whole
            // set.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(host, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(host)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(host, perms, requestCode);
                    }
                }).show();
    }

    /**
     * 分出授予与拒绝的权限回调给receivers，全部授予时再调用其@PermissionRequest(requestCode)的方法
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read at the same index, so it must be at least as long as permissions:
        // [CAMERA, STORAGE] with [GRANTED, DENIED] gives granted [CAMERA] and denied [STORAGE].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(permissions[i]);
            else
                denied.add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty())
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty())
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            // Checked for every receiver, not only callback ones; empty results, as when the
            // request is cancelled, run nothing.
            if (!granted.isEmpty() && denied.isEmpty())
                runAnnotatedMethod(receiver, requestCode);
        }
    }

    private static void runAnnotatedMethod(Object receiver, int requestCode) {
        // getDeclaredMethods covers the receiver's own class, not its superclasses; every matching
        // method runs, private ones included, and each must take no arguments or invoke throws and
        // the error is printed.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            PermissionRequest ann = method.getAnnotation(PermissionRequest.class);
            if (ann != null && ann.value() == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
