/*
 * Maps the app's integer permission codes to Android permission names, chosen by API level, and
 * runs the request flow for activities and fragments. Each request method resolves the name and
 * returns true at once when the permission is granted or is write-external-storage under scoped
 * storage. Otherwise it shows a non-cancelable rationale dialog or launches the system prompt, and
 * returns false. In that case the outcome arrives later through the caller's
 * ActivityResultLauncher, which is also passed to the dialog's listener. Dialog titles and
 * messages pass through AppUtils.translate.
 */
package core.schoox.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public abstract class PermissionHelper {

    /**
     * Checks the mapped name directly, without the scoped-storage shortcut. So for write storage
     * on such devices this can return false while requestPermission returns true.
     */
    public static boolean hasPermission(Context context, int permissionType) {
        return ContextCompat.checkSelfPermission(context, getPermissionName(permissionType)) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API 33, codes 6 and 7 map to the media read permissions and 10 to notifications. Below
     * it, 6 maps to write storage, 7 to read storage from API 30 and to write storage before that,
     * 9 to read storage, and 10 to nothing. Unknown codes give an empty string. For example, code
     * 9 is write storage on API 33 but read storage on API 29.
     */
    private static String getPermissionName(int permissionType) {
        String result = "";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            switch (permissionType) {
                case 1:
                case 4:
                case 9:
                    result = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
                case 2:
                case 5:
                case 8:
                    result = Manifest.permission.CAMERA;
                    break;
                case 3:
                    result = Manifest.permission.ACCESS_FINE_LOCATION;
                    break;
                case 6:
                    result = Manifest.permission.READ_MEDIA_VIDEO;
                    break;
                case 7:
                    result = Manifest.permission.READ_MEDIA_IMAGES;
                    break;
                case 10:
                    result = Manifest.permission.POST_NOTIFICATIONS;
                    break;
            }
        } else {
            switch (permissionType) {
                case 1:
                case 4:
                case 6:
                    result = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
                case 2:
                case 5:
                case 8:
                    result = Manifest.permission.CAMERA;
                    break;
                case 3:
                    result = Manifest.permission.ACCESS_FINE_LOCATION;
                    break;
                case 7:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)  {
                        result = Manifest.permission.READ_EXTERNAL_STORAGE;
                    } else {
                        result = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }
                    break;
                case 9:
                    result = Manifest.permission.READ_EXTERNAL_STORAGE;
                    break;
            }
        }

        return result;
    }

    /**
     * Dialog message per code: each code from 1 to 10 has one, and any other code gets an empty
     * string.
     */
    private static String getPermissionRationale(int permissionType) {
        String result = "";
        switch (permissionType) {
            case 1:
                result = AppUtils.translate("Provide access to external storage to download this item");
                break;
            case 2:
                result = AppUtils.translate("Camera access will be requested to continue. Please grant access to proceed");
                break;
            case 5:
                result = AppUtils.translate("Provide access to Camera to take a new video");
                break;
            case 8:
                result = AppUtils.translate("Provide access to Camera to take a new photo");
                break;
            case 3:
                result = AppUtils.translate("Course location restriction");
                break;
            case 4:
            case 6:
            case 9:
                result = AppUtils.translate("Provide access to external storage to upload this item");
                break;
            case 7:
                result = AppUtils.translate("Provide access to select images");
                break;
            case 10:
                result = AppUtils.translate("Turn on notifications? You’ll get updates on your training and other important activity");
                break;
        }

        return result;
    }

    /**
     * Dialog title: only code 3 has one, so every other rationale dialog shows an empty title.
     */
    private static String getLocationRationale(int permissionType) {
        String result = "";
        switch (permissionType) {
            case 3:
                result = AppUtils.translate("Schoox needs enable access to your location");
                break;
        }

        return result;
    }

    /**
     * True means granted or not needed; false means a dialog or the system prompt is now showing
     * and the answer comes later.
     */
    public static boolean requestPermission(SchooxActivity activity, ActivityResultLauncher<String> requestPermissionLauncher, int permissionType) {
        String permission = getPermissionName(permissionType);

        // Under scoped storage, write-storage access counts as not needed, so codes mapped to it
        // succeed without any prompt.
        if (AppUtils.hasScopedStorage() && Objects.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return true;
        AppUtils.logDebug("permission NOT granted");

        // shouldShowRequestPermissionRationale is true after the user has denied once without
        // asking not to be asked again, so an explanation comes before the next prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            DialogFragment dialog = new AlertDialogFragment.Builder().setTitle(getLocationRationale(permissionType)).setMessage(getPermissionRationale(permissionType)).setPositiveButton(AppUtils.translate("OK")).setNegativeButton(AppUtils.translate("Cancel")).setListener(new AlertDialogFragment.PermissionResultListener(permission, permissionType, requestPermissionLauncher)).setPermissionMode(true).build();
            // The code as a string serves as the fragment tag. The dialog cannot be dismissed by
            // back press or outside tap, so the user must pick a button.
            dialog.show(activity.getSupportFragmentManager(), String.valueOf(permissionType));
            dialog.setCancelable(false);
        } else {
            requestPermissionLauncher.launch(permission);
        }

        return false;
    }

    /**
     * Same flow as requestPermission, using the fragment's host activity. requireActivity throws
     * IllegalStateException when the fragment is not attached.
     */
    public static boolean requestPermissionForFragment(BaseFragment baseFragment, ActivityResultLauncher<String> requestPermissionLauncher, int permissionType) {
        String permission = getPermissionName(permissionType);

        if (AppUtils.hasScopedStorage() && Objects.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(baseFragment.requireActivity(), permission) == PackageManager.PERMISSION_GRANTED) return true;
        AppUtils.logDebug("permission NOT granted");

        if (ActivityCompat.shouldShowRequestPermissionRationale(baseFragment.requireActivity(), permission)) {
            DialogFragment dialog = new AlertDialogFragment.Builder().setTitle(getLocationRationale(permissionType)).setMessage(getPermissionRationale(permissionType)).setPositiveButton(AppUtils.translate("OK")).setNegativeButton(AppUtils.translate("Cancel")).setListener(new AlertDialogFragment.PermissionResultListener(permission, permissionType, requestPermissionLauncher)).setPermissionMode(true).build();
            dialog.show(baseFragment.requireActivity().getSupportFragmentManager(), String.valueOf(permissionType));
            dialog.setCancelable(false);
        } else {
            requestPermissionLauncher.launch(permission);
        }

        return false;
    }
}
