/*
 * Shows a dialog that explains why permissions are needed, then logs the showing and the user's
 * button choice through PermissionUtils' stat helpers. buildDialogView inflates the permission
 * layout and fills its text views from the description list. showPermissionDialog sets up both
 * buttons, shows the dialog and returns it.
 */
package com.baidu.shucheng.util.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;

import java.util.List;

public class PermissionDialog {
    /**
     * Returns null, with nothing logged, when activity is null. The positive button only logs
     * "authorized" and resets EmpowerState; it does not request any permission itself. The
     * negative button logs "unauthorized" and then calls onCancelListener, which may be null.
     */
    public static AlertDialogBuilder showPermissionDialog(List<String> permission, Activity activity, List<String> permissionDesp, DialogInterface.OnClickListener onCancelListener) {
        if (activity == null) {
            return null;
        }

        PermissionUtils.sendEmpowerWindowShow(permission, "2");

        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        View view = buildDialogView(activity, permissionDesp);
        builder.setContentView(view);
        builder.setPositiveButton(R.string.permission_dialog_positive, (dialog, which) -> {
            PermissionUtils.sendEmpowerStat(permission, "authorized");
            PermissionUtils.resetEmpowerState();
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            PermissionUtils.sendEmpowerStat(permission, "unauthorized");
            if (onCancelListener != null) {
                onCancelListener.onClick(dialog, which);
            }
        });
        // Back presses and outside taps cannot dismiss the dialog, so the user leaves through one
        // of the two buttons.
        builder.setCancelable(false);
        AlertDialogBuilder dialogBuilder = builder.create();
        dialogBuilder.show();
        return dialogBuilder;
    }

    private static View buildDialogView(Activity activity, List<String> permissionDesp) {
        View view = View.inflate(activity, R.layout.permission_dialog, null);
        // An empty list keeps the layout's own texts. Otherwise index 0 is the title and index 1
        // the description, and a list longer than two also shows the two minor lines from indices
        // 2 and 3. For example, the two entries from getRationaleMessages fill only the title and
        // description.
        if (permissionDesp.isEmpty()) {
            return view;
        }
        TextView title = view.findViewById(R.id.rationale_title);
        title.setText(permissionDesp.get(0));

        TextView description = view.findViewById(R.id.rationale_description);
        description.setText(permissionDesp.get(1));

        if (permissionDesp.size() > 2) {
            TextView minor0 = view.findViewById(R.id.rationale_description_minor_0);
            minor0.setVisibility(View.VISIBLE);
            minor0.setText(permissionDesp.get(2));

            TextView minor1 = view.findViewById(R.id.rationale_description_minor_1);
            minor1.setVisibility(View.VISIBLE);
            minor1.setText(permissionDesp.get(3));
        }
        return view;
    }
}
