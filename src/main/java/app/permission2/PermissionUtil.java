/*
 * Checks whether a process holds a permission and whether its app op allows it, returning
 * PERMISSION_GRANTED, PERMISSION_DENIED, or -2 when the permission is granted but its app op is
 * not allowed. checkPermission applies this to the calling app's own pid, uid and package name.
 */
package app.permission2;

import android.content.Context;

import androidx.core.app.AppOpsManagerCompat;

public final class PermissionUtil {
    public static int checkPermissionForUid(Context context, String permission, int pid, int uid, final String packageName) {
        if (context.checkPermission(permission,pid,uid) == android.content.pm.PackageManager.PERMISSION_DENIED) {
            return android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        final String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no app op counts as granted once the plain check has passed.
        if (op == null) {
            return android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        String callerPackage = packageName;
        // Without a package name, the first package registered for the uid is used; a uid with no
        // packages counts as denied.
        if (callerPackage == null) {
            String callersPackages[] = context.getPackageManager().getPackagesForUid(uid);
            if (callersPackages == null || callersPackages.length <= 0) {
                return android.content.pm.PackageManager.PERMISSION_DENIED;
            }
            callerPackage = callersPackages[0];
        }
        if (AppOpsManagerCompat.noteProxyOpNoThrow(context, op, callerPackage) != 0) {
            // 权限对应的 AppOp 未被允许
            return -2;
        }
        // Reached only when the app op mode is 0, the allowed mode.
        return android.content.pm.PackageManager.PERMISSION_GRANTED;
    }


    public static int checkPermission(Context context, String permission) {
        return checkPermissionForUid(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName());
    }
}
