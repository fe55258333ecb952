/*
 * Wraps runtime permission requests. requestPermissions either asks the system directly or first
 * shows RationaleDialogFragment. The activity forwards the system's answer to
 * onRequestPermissionsResult, which splits it into granted and denied lists for the callbacks.
 * notifyAlreadyHasPermissions reuses that path to report permissions already held.
 * somePermissionPermanentlyDenied detects permissions the system will no longer prompt for.
 */
package com.dalrevex.sdk.common.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests and the sorting of their results into granted and denied.
 */
public class Permissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(List<String> perms);

        void onPermissionsDenied(List<String> perms);
    }

    /**
     * Asks the system for the permissions. With a rationale that the system says should be shown,
     * the rationale dialog comes first and asks on confirm.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        // Without a rationale, the system is asked directly even when it suggests explaining
        // first.
        if (!TextUtils.isEmpty(rationale)) {
            for (String perm : perms) {
                // One permission needing a rationale is enough to show the dialog for the whole
                // set.
                if (activity.shouldShowRequestPermissionRationale(perm)) {
                    RationaleDialogFragment.newInstance(rationale, requestCode, perms)
                            .showAllowingStateLoss(activity.getFragmentManager(), "RationaleDialogFragment");
                    return;
                }
            }
        }
        // The system's answer arrives later in the activity's onRequestPermissionsResult, carrying
        // this request code.
        activity.requestPermissions(perms, requestCode);
    }

    /**
     * Hands the granted ones to onPermissionsGranted and the denied ones to onPermissionsDenied;
     * an empty group is not reported.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallbacks callbacks) {
        // Without callbacks there is no one to report to, so the results are not sorted.
        if (callbacks == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Results pair by index, permissions[i] with grantResults[i]. Example: [CAMERA,
        // RECORD_AUDIO] with [0, -1] reports [CAMERA] as granted, and then [RECORD_AUDIO] as
        // denied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(denied);
        }
    }

    public static void notifyAlreadyHasPermissions(PermissionCallbacks callbacks, int requestCode, String... perms) {
        int[] grantResults = new int[perms.length];
        // All PERMISSION_GRANTED (0).
        onRequestPermissionsResult(requestCode, perms, grantResults, callbacks);
    }

    /**
     * True when a permission is denied and the system will not ask for it again ("don't ask again").
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            // Not granted and no rationale expected is read as "don't ask again". The system also
            // expects no rationale before a permission is first requested, so this check means
            // that only after a denial.
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }
}
