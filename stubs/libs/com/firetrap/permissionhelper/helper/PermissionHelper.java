// Stand-in for com.firetrap:permissionhelper's PermissionHelper: runtime permission requests through ActivityCompat.
package com.firetrap.permissionhelper.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.firetrap.permissionhelper.action.OnDenyAction;
import com.firetrap.permissionhelper.action.OnGrantAction;

public class PermissionHelper {
    public static PermissionFactory with(Activity activity) {
        return new PermissionFactory(activity);
    }

    public static class PermissionFactory {
        private final Activity activity;

        PermissionFactory(Activity activity) {
            this.activity = activity;
        }

        public PermissionBuilder build(String... permissions) {
            return new PermissionBuilder(activity, permissions);
        }
    }

    public static class PermissionBuilder {
        private final Activity activity;
        private final String[] permissions;
        private OnGrantAction grantAction;
        private OnDenyAction denyAction;
        private int requestCode;

        PermissionBuilder(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public PermissionBuilder onPermissionsGranted(OnGrantAction action) {
            grantAction = action;
            return this;
        }

        public PermissionBuilder onPermissionsDenied(OnDenyAction action) {
            denyAction = action;
            return this;
        }

        public PermissionBuilder request(int requestCode) {
            this.requestCode = requestCode;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    return this;
                }
            }
            grantAction.call(requestCode);
            return this;
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) return;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (denyAction != null) {
                        denyAction.call(requestCode, ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]));
                    }
                    return;
                }
            }
            if (grantResults.length > 0) grantAction.call(requestCode);
        }
    }
}
