/*
 * Shows the book-note list in edit mode. onCreate sets a layout with a top bar and a content
 * frame, then gets a PageController for BookNoteEditFragment from ControllerFactory and places its
 * view in that frame. Resume, pause, stop, destroy and finish are passed on to the controller
 * whenever it exists.
 */
package com.baidu.shucheng91.favorite;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.controller.ControllerFactory;
import com.baidu.shucheng91.controller.PageController;

public class BookNoteEditListActivity extends BaseActivity {
	private PageController contentFragment;
	private FrameLayout contentLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this call stays ahead
		// of setContentView, or Android throws at runtime.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_note_edit_list);
		prepareState();
		// initViews reads views from the layout just set and assigns contentLayout, which
		// attachFragment needs, so these calls must keep this order.
		initViews();
		attachFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The controller stays null if the factory returns null, so each forwarded lifecycle call
		// checks it first.
		if (contentFragment != null) {
			contentFragment.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (contentFragment != null) {
			contentFragment.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (contentFragment != null) {
			contentFragment.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contentFragment != null) {
			contentFragment.onDestroy();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (contentFragment != null) {
			contentFragment.onFinish();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void prepareState() {

	}

	private void initViews() {
		TextView topBarTitle = (TextView) super.findViewById(R.id.top_bar_title);
		topBarTitle.setText(R.string.book_note_edit_title);
		TextView topBarIconRight = (TextView) super.findViewById(R.id.top_bar_icon_right);
		topBarIconRight.setBackgroundResource(R.drawable.theme_back_icon);
		topBarIconRight.setText("");
		topBarIconRight.setOnClickListener(new NoteBackClickListener(this));
		contentLayout = (FrameLayout)super.findViewById(R.id.content_layout);
	}

	private void attachFragment() {
		if (contentFragment == null) {
			Bundle bundle = new Bundle();
			// The intent's "booknoteids" extra is passed on as "ids", and is null when the extra
			// is absent; editMode is always true here.
			bundle.putString("ids", this.getIntent().getStringExtra("booknoteids"));
			bundle.putBoolean("editMode", true);
			contentFragment = ControllerFactory.create(BookNoteEditFragment.class, this, bundle);

			// With no view or no frame, the controller stays assigned but is never added or given
			// onDisplay, though lifecycle calls still reach it.
			if (contentFragment == null || contentFragment.getView() == null || contentLayout == null) {
				return;
			}

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			contentLayout.addView(contentFragment.getView(), lp);
			contentFragment.onDisplay();
		} else {
			// An existing controller is reused: the same arguments go through updateArguments and
			// refresh, then onDisplay, and no second view is added.
			Bundle bundle = new Bundle();
			bundle.putString("ids", this.getIntent().getStringExtra("booknoteids"));
			bundle.putBoolean("editMode", true);
			contentFragment.updateArguments(bundle);
			contentFragment.refresh();
			contentFragment.onDisplay();
		}

	}

}
