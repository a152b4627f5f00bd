/*
 * Shows a purchase confirmation dialog whose message comes from the launching intent, then passes
 * the purchase outcome to another activity on the stack. onCreate reads the payment entity, target
 * directory and description, fixes the screen orientation and opens dialog 4000. That dialog's
 * buttons and dismissal go to listeners built around this activity. A result for request 6010, or
 * a RESULT_OK for 7040, reaches deliverResult, which calls onActivityResult on the activity
 * matched by ResultCallback with request code 4101 and then finishes this one.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import com.baidu.shucheng91.BaseActivity.ActivityType;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.browser.helper.BrowserHelper;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.zone.BaseStyleActivity;
import com.baidu.shucheng91.zone.StyleActivity;
import com.nd.android.pandareaderlib.util.LogUtil;

import java.lang.reflect.Method;

public class PurchaseHintActivity extends BaseActivity {

	PaymentEntity paymentEntity;
	LoginManager loginManager;
	String destineRelativeDirectory;

	private String description;
	BrowserHelper browserHelper;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purchase_hint_activity);

		ProgressBar pb = (ProgressBar) findViewById(R.id.loading_progress);
		if (pb != null) {
			pb.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_big_draw));
		}

		destineRelativeDirectory = getIntent().getStringExtra("code_destine_relative_directory");

		paymentEntity = getIntent().getParcelableExtra("code_payment_entity");
		// Precondition: the intent carries "code_payment_entity", since setFlowType is called on
		// it directly.
		paymentEntity.setFlowType(0);
		description = getIntent().getStringExtra("code_des");
		String from = getIntent().getStringExtra("code_from");
		// Only a caller sending "code_from" equal to "TextViewerActivity" gets the stored
		// orientation setting: 1 gives landscape, while 0 or any other value gives portrait, and
		// all three branches set keepProperties. Every other caller gets portrait and
		// keepProperties stays unchanged.
		if (from != null && from.equals("TextViewerActivity")) {
			switch (AppSettings.getScreenOrientation()) {
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				keepProperties = true;
				break;
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				keepProperties = true;
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				keepProperties = true;
				break;
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		browserHelper = BrowserHelper.getInstance(this);
		showDialog(4000);

	};

	@Override
	protected void enterAnimation() {
		overridePendingTransition(R.anim.fade_in_with_zoom, R.anim.fade_out_with_zoom);
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.purchase_hint;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// If no activity on the stack matches PauseActivityFilter for this one, the whole stack is
		// cleared on pause.
		BaseActivity activity = ActivityStack.getInstance().findActivity(new PauseActivityFilter(this));
		if (activity == null) {
			ActivityStack.getInstance().clear();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 4000 builds a dialog; any other id returns null.
		super.onCreateDialog(id);
		CustomDialog dialog = null;
		switch (id) {

		case 4000:

			AlertDialogBuilder.Builder dialogBuilder = new AlertDialogBuilder.Builder(this);

			dialogBuilder.setTitle(R.string.common_dialog_hint_title).setMessage(description)
					.setPositiveButton(R.string.hint_probe_buy, positiveListener)
					.setNegativeButton(R.string.common_cancel, negativeListener);

			dialogBuilder.setOnDismissListener(new DismissListener(this));
			dialog = dialogBuilder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 6010:

			deliverResult(resultCode);
			break;
		case 7040:

			/* 静默登录在此处处理 */
			if (resultCode == Activity.RESULT_CANCELED) {
				loginManager.postLogin();
			} else if (resultCode == Activity.RESULT_OK) {
				hideWaiting();
				deliverResult(Activity.RESULT_CANCELED);
			}

			break;
		}
	}

	/**
	 * Marks the activity at stack index 2 for refresh and reload when it is a BaseStyleActivity.
	 * If it is also a StyleActivity, the one at index 3 gets the same flags. Example: a
	 * StyleActivity at 2 and a BaseStyleActivity at 3 both get setRefreshFlags(true, true).
	 */
	final void resetStyleActivities() {
		BaseActivity activity1 = ActivityStack.getInstance().getActivity(2);
		if (activity1 != null && activity1 instanceof BaseStyleActivity) {
			((BaseStyleActivity) activity1).setRefreshFlags(true, true);
			if (activity1 instanceof StyleActivity) {
				activity1 = ActivityStack.getInstance().getActivity(3);
				if (activity1 != null && activity1 instanceof BaseStyleActivity) {
					((BaseStyleActivity) activity1).setRefreshFlags(true, true);
				}
			}
		}
	}

	/**
	 * buy result
	 * 
	 * @param resultCode
	 *            购买返回码
	 */
	private void deliverResult(int resultCode) {
		BaseActivity activity = ActivityStack.getInstance().findActivity(new ResultCallback(this));
		if (activity != null) {
			try {
				// onActivityResult is protected on Activity, so it is looked up there and made
				// accessible, and the call still runs the target's own override. Any exception is
				// only logged, and finishBySuper still runs, so this screen closes even when
				// delivery fails.
				Method m = Activity.class.getDeclaredMethod("onActivityResult", new Class[] { int.class, int.class,
						Intent.class });
				if (m != null) {
					m.setAccessible(true);
					m.invoke(activity, new Object[] { 4101, resultCode,
							new Intent() });
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		finishBySuper();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};

	private DialogInterface.OnClickListener positiveListener = new PositiveClickListener(this);

	private DialogInterface.OnClickListener negativeListener = new NegativeClickListener(this);
}
