/*
 * Builds a full-screen import menu over the activity and sends each entry tap to its screen or
 * action. The content view is inflated once and reused, but show creates a new CommonPopupWindow
 * each time, darkens the status bar and animates the top panel in; a guide appears when that
 * animation ends. A touch on the content view or the back key plays the hide animation. Its
 * listener blocks repeat hides while it runs and dismisses the popup shortly after it ends. Each
 * tap that passes the click-interval check closes the popup first, and dismiss drops both the
 * popup and the cached view.
 */
package com.baidu.shucheng.ui.bookshelf.importmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.pandareader.engine.util.ScreenUtils;
import cn.computron.stat.Analytics;

import com.baidu.miniserver.MiniServer;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookshelf.ShelfStat;
import com.baidu.shucheng.ui.cloud.baidu.BaiduCloudActivity;
import com.baidu.shucheng.ui.cloud.CloudActivity;
import com.baidu.shucheng.ui.common.CommonPopupWindow;
import com.baidu.shucheng.ui.filebrowser.FileBrowserActivity;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.guide.GuideManager;
import com.baidu.shucheng91.favorite.FavoritesActivity;
import com.baidu.shucheng91.util.ImmersiveHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng.ui.account.AccountManager;

public class ImportMenu implements View.OnClickListener {
	private View contentView;
	private CommonPopupWindow popupWindow;

	private Animation showAnim;
	private Animation hideAnim;

	private Activity activity;
	private TextView recentView;
	/**
	 * True while a touch or back press may start the hide animation; false from the hide
	 * animation's start until just after its end.
	 */
	private boolean hideEnabled = true;
	private Animation.AnimationListener showListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs each time the show animation completes.
			GuideManager.show(activity, GuideManager.GuideType.shelf_local_import);
		}
	};

	private Animation.AnimationListener hideListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			hideEnabled = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Dismissal is posted 10 ms after the animation ends rather than done inside the
			// callback; the flag is reset first so the next show can hide again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hideEnabled = true;
					if (popupWindow != null && popupWindow.isShowing()) {
						dismissPopup();
					}
				}
			}, 10);
		}
	};

	public ImportMenu(Activity activity) {
		this.activity = activity;
		initAnimations();
	}

	/**
	 * Dismisses and forgets the popup, so isShowing and show treat the menu as closed.
	 */
	private void clearPopup() {
		if (popupWindow != null) {
			dismissPopup();
			popupWindow = null;
		}
	}

	private View createContentView() {
		View contentView = View.inflate(activity, R.layout.import_menu, null);

		contentView.findViewById(R.id.import_menu_style).setOnClickListener(this);
		contentView.findViewById(R.id.import_menu_local).setOnClickListener(this);
		contentView.findViewById(R.id.import_menu_wifi).setOnClickListener(this);
		contentView.findViewById(R.id.import_menu_cloud).setOnClickListener(this);
		contentView.findViewById(R.id.import_menu_baidu).setOnClickListener(this);

		recentView = (TextView) contentView.findViewById(R.id.import_menu_recent_text);
		recentView.setOnClickListener(this);

		View tvRecent = contentView.findViewById(R.id.import_menu_recent_label);
		tvRecent.setOnClickListener(this);

		View layoutRecent = contentView.findViewById(R.id.import_menu_recent_layout);
		layoutRecent.setOnClickListener(this);

		if (activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) activity;
			// top panel of the menu
			baseActivity.updateTopView(contentView.findViewById(R.id.import_menu_top));
		}

		return contentView;
	}

	private void dismissPopup() {
		popupWindow.dismiss();
	}

	private void initAnimations() {
		showAnim = AnimationUtils.loadAnimation(activity, R.anim.import_menu_show);
		showAnim.setDuration(200);
		showAnim.setAnimationListener(showListener);

		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.import_menu_hide);
		hideAnim.setDuration(200);
		// fillAfter holds the panel at its hidden end position during the 10 ms before the delayed
		// dismissal.
		hideAnim.setFillAfter(true);
		hideAnim.setAnimationListener(hideListener);

		ScreenUtils.init(activity);
	}

	@Override
	public void onClick(View view) {
		// Returns early when Utils.checkClickInterval(300) rejects the tap, before the popup is
		// touched.
		if (!Utils.checkClickInterval(300)) {
			return;
		}
		// The popup closes before any navigation, so the chosen screen opens over the shelf, not
		// over the menu.
		clearPopup();
		switch (view.getId()) {
		case R.id.import_menu_local:// go to local
			Analytics.onEvent(view.getContext(), "shelf_localfile_click");
			ShelfStat.onImportMenuClick("local");
			Intent intent = new Intent(this.activity, FileBrowserActivity.class);
			this.activity.startActivity(intent);
			break;
		case R.id.import_menu_style:
			ShelfStat.onImportMenuClick("style");
			ViewModePopup sideModeDialog = new ViewModePopup(activity);
			sideModeDialog.show();
			break;
		case R.id.import_menu_cloud:
			ShelfStat.onImportMenuClick("cloud");
			// The cloud screen opens only for a logged-in user. Otherwise the login screen starts,
			// and only when the activity is a BaseActivity.
			AccountManager.getInstance().checkLogin(activity, new AccountManager.LoginCallback() {
				@Override
				public void onLoggedIn() {
					CloudActivity.start(activity);
				}

				@Override
				public void onNotLoggedIn(boolean onActivity) {
					if (activity instanceof BaseActivity) {
						LoginActivity.start(activity);
					}
				}
			});
			break;
		// Three views share the recent-books action, so the whole row responds.
		case R.id.import_menu_recent_text:
		case R.id.import_menu_recent_label:
		case R.id.import_menu_recent_layout:
			ShelfStat.onImportMenuClick("recent");
			FavoritesActivity.start(view.getContext());
			break;

		case R.id.import_menu_wifi:
			Analytics.onEvent(view.getContext(), "shelf_wifiTransportBook_click");
			ShelfStat.onImportMenuClick("wifi");
			Bundle bundle = new Bundle();
			bundle.putString("title_name", "导入书籍");
			// Starts MiniServer with a bundle that carries the screen title.
			MiniServer.getInstance().start(activity, bundle, -1);
			break;

		case R.id.import_menu_baidu:
			ShelfStat.onImportMenuClick("baidu");
			BaiduCloudActivity.start(view.getContext());
			break;
		}
	}

	public View getContentView() {
		return this.contentView;
	}

	public boolean isShowing() {
		if (null == popupWindow) {
			return false;
		}
		return popupWindow.isShowing();
	}

	public void show() {
		// Returns at once while the popup is visible, so repeated calls neither stack popups nor
		// log the show event again.
		if (null != popupWindow && popupWindow.isShowing()) {
			return;
		}

		ShelfStat.onImportMenuShow();
		if (this.contentView == null) {
			this.contentView = createContentView();
		}
		if (this.contentView != null) {
			// The reused content view may still be attached to the previous popup's window, so it
			// is detached from its ViewGroup or WindowManager parent before going into a new
			// popup.
			if (this.contentView.getParent() != null) {
				if (this.contentView.getParent() instanceof ViewGroup) {
					((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
				} else {
					if (this.contentView.getParent() instanceof WindowManager) {
						((WindowManager) this.contentView.getParent()).removeView(this.contentView);
					}
				}
			}

			// In full-screen mode the popup sits at y=0; otherwise it is shifted down by the
			// status-bar height, through the variable named left.
			final int statusBarHeight = Utils.getStatusBarHeight(activity);
			int left = 0;
			if (Utils.isFullScreen()) {
				left = 0;
			} else {
				left = statusBarHeight;
			}
			popupWindow = new CommonPopupWindow(this.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setOutsideTouchable(true);
			// Disabling clipping lets the window extend past the screen bounds.
			popupWindow.setClippingEnabled(false);
			popupWindow.showAtLocation(this.activity.getWindow().getDecorView(), Gravity.TOP, 0, left);
			ImmersiveHelper.setStatusBarDark(activity, true);
			final View topView = this.contentView.findViewById(R.id.import_menu_top);
			topView.setBackgroundColor(Color.WHITE);
			topView.startAnimation(this.showAnim);
			// Reset here in case an earlier hide animation left it false.
			hideEnabled = true;
			// The recent-books text is refreshed on every show.
			recentView.setText(RecentBookHelper.getRecentText());

			// Fires for touches that reach the content view itself; returning false leaves the
			// event unconsumed.
			contentView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (hideEnabled) {
						topView.startAnimation(hideAnim);
					}
					return false;
				}
			});
			contentView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (hideEnabled) {
							topView.startAnimation(hideAnim);
						}
					}
					return false;
				}
			});

			// Restores the status bar on every dismissal path, including clearPopup and the
			// delayed hide.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					ImmersiveHelper.restoreStatusBar(activity);
				}
			});
			return;
		}
	}

	/**
	 * Dropping contentView makes the next show inflate a fresh menu and look up recentView again.
	 */
	public void dismiss() {
		if (this.contentView != null) {
			this.contentView = null;
		}
		hideEnabled = true;
		clearPopup();
	}
}
