package permission;

import android.app.Activity;
import android.widget.Toast;

/**
 * Tells the user that a permission the screen asked for was refused.
 */
public final class PermissionHelper {
    public static void onPermissionDenied(Activity activity, String permission) {
        Toast.makeText(activity, "未获得权限：" + permission.substring(permission.lastIndexOf('.') + 1), Toast.LENGTH_SHORT).show();
    }
}
