// Stand-in for androidx.core's ActivityCompat: hands on to the platform Activity API.
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

    /** Asks for the permissions; the answer comes back through Activity.onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
    }
}
