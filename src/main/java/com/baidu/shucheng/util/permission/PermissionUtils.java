/*
 * Checks Android runtime permissions and requests the ungranted ones, for a set of names filtered
 * to those the app's manifest declares, and reports the outcome to a PermissionCallback. An
 * instance comes from forPermissions or create, takes a callback through setCallback, and is
 * started with requestPermissions. That call splits granted from ungranted permissions; ungranted
 * ones either go through handleRationale, which can end the request with onDenied, or go to the
 * system dialog. Without an activity, the static PermissionActivity holds the instance in
 * pendingUtils, asks the system, and on the result calls recheckPermissions, which reclassifies
 * and then calls reportResults. Per-permission first-request flags live in the "permissions_pref"
 * SharedPreferences and are shared by all instances.
 */
package com.baidu.shucheng.util.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ListUtils;
import com.baidu.shucheng91.util.StatHelper;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public final class PermissionUtils {

    /**
     * Read once at class initialization from the package's requested permissions. The constructor
     * drops any name that is not in this list.
     */
    private static final List<String> declaredPermissions = loadDeclaredPermissions();

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Starts true and becomes false once this instance has shown the system dialog. After that,
     * handleRationale reports still-rationale permissions as denied instead of letting the request
     * ask again.
     */
    private boolean requestable = true;

    /**
     * Rebuilt by each requestPermissions call. classifyPermissions appends to grantedPermissions
     * without clearing it, so the list can hold both the permissions granted up front and those
     * granted in the system dialog.
     */
    private List<String> grantedPermissions;
    private List<String> ungrantedPermissions;
    /**
     * Keeps the caller's order and drops duplicates, so forPermissions(A, A) asks for A once.
     */
    private LinkedHashSet<String> requestedPermissions = new LinkedHashSet<>();

    /**
     * Filled by classifyPermissions. Denied holds ungranted permissions for which
     * shouldShowRequestPermissionRationale is false; that is also true before a permission was
     * ever requested, which is why handleRationale checks isFirstRequest first.
     */
    private List<String> rationalePermissions = new ArrayList<>();
    private List<String> deniedPermissions = new ArrayList<>();

    private PermissionCallback callback;

    /**
     * Returns false when activity is null or a request was just issued. Returns true below Android
     * O and when canRequestPackageInstalls() is true.
     */
    public static boolean requestInstallPermission(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                String[] permissions = new String[1];
                permissions[0] = Manifest.permission.REQUEST_INSTALL_PACKAGES;
                ActivityCompat.requestPermissions(activity, permissions, 1);
                return false;
            }
        }
        return true;
    }

    public static List<String> loadDeclaredPermissions() {
        String packageName = ApplicationInit.baseContext.getPackageName();
        return getRequestedPermissions(packageName);
    }

    /**
     * Keeps only declared permissions. If every name is dropped, requestPermissions finds nothing
     * ungranted and calls onGranted with an empty list.
     */
    private PermissionUtils(String... permissions) {
        for (String permission : permissions) {
            if (declaredPermissions.contains(permission)) {
                requestedPermissions.add(permission);
            }
        }
    }

    /**
     * Re-checks each permission that was ungranted when requestPermissions began. Newly granted
     * ones are appended to grantedPermissions, and the rest go to rationale or denied. Only the
     * two failure lists are cleared beforehand.
     */
    private void classifyPermissions(Activity activity) {
        resetLists();
        for (String permission : ungrantedPermissions) {
            if (isGranted(permission)) {
                grantedPermissions.add(permission);
            } else {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    rationalePermissions.add(permission);
                } else {
                    deniedPermissions.add(permission);
                }
            }
        }
    }

    /**
     * Returns true once it has ended the request with onDenied, and then the caller must not ask
     * the system. Nothing is decided without a callback, or while any ungranted permission is
     * still on its first request. Denied permissions take priority and are reported with
     * remember=true. Rationale permissions end the request with remember=false only after this
     * instance has already asked once.
     */
    private boolean handleRationale(Activity activity) {
        if (callback == null) {
            return false;
        }
        if (isFirstRequest()) {
            return false;
        }
        classifyPermissions(activity);
        if (!deniedPermissions.isEmpty()) {
            callback.onDenied(deniedPermissions, true);
        } else if (!rationalePermissions.isEmpty() && !requestable) {
            callback.onDenied(rationalePermissions, false);
        } else {
            return false;
        }
        return true;
    }

    public static void resetEmpowerState() {
        EmpowerState.reset();
    }

    private void reportResults() {
        try {
            // Tells MobadsPermissionSettings about each granted storage-write, fine-location or
            // phone-state permission. An exception here is only logged, so the callback below
            // still runs.
            if (grantedPermissions != null) {
                if (grantedPermissions.size() > 0) {
                    for (int i = 0, n = grantedPermissions.size(); i < n; i++) {
                        String permission = grantedPermissions.get(i);
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            MobadsPermissionSettings.setPermissionStorage(true);
                        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            MobadsPermissionSettings.setPermissionLocation(true);
                        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                            MobadsPermissionSettings.setPermissionReadDeviceID(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        if (callback == null) {
            return;
        }

        // Denied permissions end the request here with remember=false, unlike handleRationale,
        // which passes true.
        if (!deniedPermissions.isEmpty()) {
            callback.onDenied(deniedPermissions, false);
        } else {
            if (!grantedPermissions.isEmpty()) {
                sendEmpowerStat(grantedPermissions, "authorized");
            }
            // Example: READ and WRITE are requested, both ungranted, and the user allows only
            // READ. Then granted=[READ] and rationale=[WRITE], and 1 != 2, so [WRITE] is logged as
            // unauthorized and onDenied([WRITE], false) follows. When nothing was ungranted, or
            // all requested permissions ended up granted, onGranted receives the granted list.
            if (!ungrantedPermissions.isEmpty() && grantedPermissions.size() != requestedPermissions.size()) {
                List<String> fails = new ArrayList<>();
                fails.addAll(deniedPermissions);
                fails.addAll(rationalePermissions);
                sendEmpowerStat(fails, "unauthorized");
                callback.onDenied(rationalePermissions, false);
            } else {
                callback.onGranted(grantedPermissions);
            }
        }
    }

    /**
     * Returns an empty list when the package name is not found.
     */
    private static List<String> getRequestedPermissions(String packageName) {
        PackageManager pm = ApplicationInit.baseContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            return Arrays.asList(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Below Android M, permissions are granted at install time, so every name counts as granted.
     */
    private static boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int state = ContextCompat.checkSelfPermission(ApplicationInit.baseContext, permission);
        return state == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing when no permission is ungranted. Otherwise it logs the window with popup_type
     * "1", asks with request code 1 and marks the instance as having asked. The system sends its
     * result to the given activity's onRequestPermissionsResult.
     */
    private void requestPermissionsFromSystem(Activity activity) {
        if (ungrantedPermissions == null) {
            return;
        }
        int size = ungrantedPermissions.size();
        if (size <= 0) {
            return;
        }
        sendEmpowerWindowShow(ungrantedPermissions, "1");
        String[] permissions = ungrantedPermissions.toArray(new String[size]);
        activity.requestPermissions(permissions, 1);
        requestable = false;
    }

    private void resetLists() {
        rationalePermissions.clear();
        deniedPermissions.clear();
    }

    public static PermissionUtils forPermissions(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /** Same as forPermissions. */
    public static PermissionUtils create(String... permissions) {
        return forPermissions(permissions);
    }

    /**
     * Passing no activity sends any ungranted request through PermissionActivity.
     */
    public void requestPermissions() {
        requestPermissions(null);
    }

    /**
     * Below M, every requested permission is reported as granted without a system dialog. On M and
     * above, permissions already granted are reported at once, and only the ungranted ones lead to
     * a rationale check or a system request.
     */
    public void requestPermissions(Activity activity) {
        grantedPermissions = new ArrayList<>();
        ungrantedPermissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grantedPermissions.addAll(requestedPermissions);
            reportResults();
            return;
        }

        for (String permission : requestedPermissions) {
            if (isGranted(permission)) {
                grantedPermissions.add(permission);
            } else {
                ungrantedPermissions.add(permission);
            }
        }

        if (ungrantedPermissions.isEmpty()) {
            reportResults();
            return;
        }

        // PermissionActivity runs handleRationale itself, because the "rationale" extra is set to
        // true.
        if (activity == null) {
            startPermissionActivity(true);
            return;
        }

        if (handleRationale(activity)) {
            return;
        }

        // handleRationale may have filled the rationale list while still letting the request go
        // on. Those entries are cleared before asking the system.
        resetLists();
        requestPermissionsFromSystem(activity);
    }

    /**
     * Returns true for no arguments, and for any names below M. Unlike the instances, it does not
     * filter by the manifest.
     */
    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds two entries, title then description: the shape PermissionDialog.buildDialogView reads
     * without the minor lines.
     */
    public static List<String> getRationaleMessages() {
        List<String> messages = new ArrayList<>();
        messages.add(ApplicationInit.baseContext.getString(R.string.read_storage_explanation, 1));
        messages.add(ApplicationInit.baseContext.getString(R.string.read_storage_explanation_desc));
        return messages;
    }

    /**
     * True while any ungranted permission has never been asked for: each defaults to true until
     * recheckPermissions stores false for it. The flags are shared by all instances through
     * "permissions_pref".
     */
    private boolean isFirstRequest() {
        SharedPreferences sharedPreferences = ApplicationInit.baseContext.getSharedPreferences("permissions_pref", Activity.MODE_PRIVATE);
        for (String permission : ungrantedPermissions) {
            // Keys are "isFirstRequest" followed by the permission name.
            if (sharedPreferences.getBoolean("isFirstRequest" + permission, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists denied permissions first, then rationale ones, from the latest classification. The
     * result is empty before any classification has run, or after resetLists.
     */
    public List<String> getPendingPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.addAll(deniedPermissions);
        permissions.addAll(rationalePermissions);
        return permissions;
    }

    public PermissionUtils setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Puts the permission list, rendered by ListUtils.history, under "permission" and passes
     * action along with "empowerWindow" to StatHelper.logEvent.
     */
    public static void sendEmpowerStat(List<String> permission, String action) {
        Map<String, Object> mapValues = new HashMap<>();
        mapValues.put("permission", ListUtils.history(permission));
        StatHelper.logEvent(ApplicationInit.baseContext, action, "empowerWindow", null, mapValues);
    }

    /**
     * The flag becomes the "rationale" extra; true makes PermissionActivity run handleRationale
     * before asking the system. Starting replaces any instance already pending in
     * PermissionActivity.
     */
    public void startPermissionActivity(boolean setFirstRequest) {
        resetLists();
        PermissionActivity.start(ApplicationInit.baseContext, this, setFirstRequest);
    }

    /**
     * Clears the asked permissions' first-request flags before reporting, so later requests for
     * them can take the rationale path.
     */
    public void recheckPermissions(Activity activity) {
        setFirstRequest(false);
        classifyPermissions(activity);
        reportResults();
    }

    /**
     * remember is true only when handleRationale finds permissions for which the system no longer
     * shows a rationale.
     */
    public interface PermissionCallback {
        void onGranted(List<String> grantedPermissions);

        void onDenied(List<String> deniedPermissions, boolean remember);
    }

    public static class PermissionActivity extends Activity {

        /**
         * Hands the instance to the started activity, since it cannot travel in the Intent. start
         * sets it, and each path that finishes the activity clears it.
         */
        private static PermissionUtils pendingUtils;

        public static void start(Context context, PermissionUtils utils, boolean checkRationale) {
            if (context == null) {
                return;
            }
            pendingUtils = utils;
            Intent starter = new Intent(context, PermissionActivity.class);
            // A non-Activity context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            starter.putExtra("rationale", checkRationale);
            context.startActivity(starter);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // A touch that reaches this activity closes it and drops the pending instance without
            // calling the callback.
            finish();
            pendingUtils = null;
            return true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // FLAG_NOT_TOUCHABLE keeps this window from taking touches of its own while the system
            // dialog is up.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            if (pendingUtils == null) {
                // super.onCreate must run even when the activity finishes at once, because Android
                // throws if an activity skips the super call.
                super.onCreate(savedInstanceState);
                Log.e("PermissionUtils", "request permissions failed");
                finish();
                pendingUtils = null;
                return;
            }
            super.onCreate(savedInstanceState);

            // A missing extra defaults to running the rationale check.
            boolean checkRationale = getIntent().getBooleanExtra("rationale", true);
            if (checkRationale && pendingUtils.handleRationale(this)) {
                finish();
                pendingUtils = null;
                return;
            }

            pendingUtils.requestPermissionsFromSystem(this);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Runs after the system dialog: recheckPermissions stores the flags, reclassifies and
            // reports, and then the instance is released.
            pendingUtils.recheckPermissions(this);
            finish();
            pendingUtils = null;
        }
    }

    public static void sendEmpowerWindowShow(List<String> permission, String platType) {
        Map<String, Object> mapValues = new HashMap<>();
        mapValues.put("permission", ListUtils.history(permission));
        // popup_type is "1" from requestPermissionsFromSystem and "2" from PermissionDialog.
        mapValues.put("popup_type", platType);
        StatHelper.logEvent(ApplicationInit.baseContext, "empowerWindow", null, mapValues);
    }

    private void setFirstRequest(boolean isFirstRequest) {
        // Writes one key for each permission that was ungranted when the request began. apply()
        // saves the changes asynchronously.
        SharedPreferences.Editor editor = ApplicationInit.baseContext.getSharedPreferences("permissions_pref", Activity.MODE_PRIVATE).edit();
        for (String permission : ungrantedPermissions) {
            editor.putBoolean("isFirstRequest" + permission, isFirstRequest);
        }
        editor.apply();
    }

}
