/*
 * Lets the user choose which channels appear as tabs, then saves and uploads that choice. Channels
 * are built from cached form data. Each channel's selected state comes from the "PYH_TAB"
 * preferences, where 1 means selected and any other value unselected, and its position comes from
 * ChannelPrefs. A pinned first tab is held aside in firstTabId rather than listed. The selection
 * string taken at first load is kept in originalSelection. On back, saveOrderAndClose writes
 * positions and states, and submitChanges uploads only when the selection string has changed.
 */
package com.nd.android.pandareader.zone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;
import com.baidu.shucheng91.common.ActivityStack;
import com.nd.android.pandareader.zone.channel.ChannelHelper;
import com.nd.android.pandareader.zone.channel.ChannelItem;
import com.nd.android.pandareader.zone.channel.FormCache;
import com.nd.android.pandareader.zone.channel.ChannelPrefs;
import com.nd.android.pandareader.zone.ndaction.SectionUploader;
import lib.core.base.net.url.UrlConfig;
import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdStyleFormData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PyhChannelActivity extends BaseActivity {
	private TextView titleView;
	private TextView backView;
	private TextView editView;
	private ListView channelList;
	private ChannelAdapter adapter;
	ArrayList channels = new ArrayList();
	ChannelHelper channelHelper;
	/**
	 * Snapshot taken only on the first load; reloads from onActivityResult keep it, so
	 * submitChanges still compares against the state on entry.
	 */
	private String originalSelection;
	private String sectionUrl = UrlConfig.getUrl("pandapyhnewsectionurl");
	/**
	 * Set when a pinned tab is found and never cleared on reload; it is prepended to the uploaded
	 * id list.
	 */
	private String firstTabId;
	private Map positionMap;

	/**
	 * Returns the ids of the selected channels in list order, joined by commas with no trailing
	 * comma, e.g. "a,b". Returns "" when none are selected. With store true it also stores 1 for
	 * each selected id and 2 for each unselected id.
	 */
	private String persistSelection(boolean store) {
		String s = "";
		if (channels != null && channels.size() > 0) {
			SharedPreferences.Editor editor = getSharedPreferences("PYH_TAB", Context.MODE_PRIVATE).edit();
			for (int i = 0; i < channels.size(); i++) {
				ChannelItem channelitem = (ChannelItem) channels.get(i);
				String channelId = channelitem.getId();
				// Unselected ids get an explicit 2, so a later load reads them apart from
				// never-stored ids, which read 0.
				if (channelitem != null && channelitem.isSelected())
				{
					s += channelId + ",";
					if (store) {
						editor.putInt(new StringBuilder().append("PYH_TAB")
								.append(channelId).toString(), 1);
					}
				}else if (store) {
					editor.putInt(new StringBuilder().append("PYH_TAB")
							.append(channelId).toString(), 2);
				}
			}
			editor.commit();
		}
		// Drops the trailing separator, so "a,b," becomes "a,b".
		if (s.endsWith(",")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	private void submitChanges() {
		String selection = persistSelection(true);
		// Uploads only on a changed selection string. For example, original "a,b", now "a,c" and
		// firstTabId "t" uploads "t,a,c".
		if (selection != null && originalSelection != null
				&& !selection.equals(originalSelection)) {
			String s = selection;
			if (!TextUtils.isEmpty(firstTabId)) {
				s = firstTabId + "," + selection;
			}
			SectionUploader.upload(this, sectionUrl, s, new ChannelSaveCallback(this));
			ActivityStack.getInstance();
			// Reloads the activity at stack index 1 only if it is a PyhActivity.
			BaseActivity obj = ActivityStack.getActivity(1);
			if (obj != null && (obj instanceof PyhActivity)) {

				((PyhActivity) obj).reload();
			}
		}
	}
	
	/**
	 * Enables the edit button only when at least one channel is selected; an empty list disables
	 * it.
	 */
	final void updateEditButton() {
		boolean flag = false;
		if (editView != null) {
			if (channels != null && channels.size() > 0) {
				for (int i = 0; i < channels.size(); i++) {
					if (((ChannelItem) channels.get(i)).isSelected()) {
						flag = true;
						break;
					}
				}

			}
			editView.setEnabled(flag);
		}
	}
	


	/**
	 * Appends to channels, so callers reloading must clear it first. A false flag marks the first
	 * load, which records originalSelection.
	 */
	private void loadChannels(boolean flag) {
		positionMap = ChannelPrefs.loadPositions(this);
		NdStyleFormData ndstyleformdata = FormCache.load(this);
		if (ndstyleformdata != null) {
			Object obj = ndstyleformdata.formList.iterator();
			while (((Iterator) (obj)).hasNext()) {
				FormEntity formentity = (FormEntity) ((Iterator) (obj)).next();
				if (formentity.dataItemList == null) {
					continue;
				}
				int j = formentity.dataItemList.size();
				boolean firstOfForm = true;
				int i = 0;
				while (i < j) {
					FormEntity.StyleForm styleform = formentity.dataItemList
							.get(i);
					if (styleform instanceof FormEntity.StyleForm7) {
						FormEntity.StyleForm7 styleform7 = (FormEntity.StyleForm7) styleform;
						ChannelItem channelitem = new ChannelItem();
						channelitem.setId(styleform7.resID);
						channelitem.setHref(styleform7.href);
						// The index counts every item in the form's list, including items that are
						// not StyleForm7.
						channelitem.setIndex(i);
						channelitem.setImage(styleform7.img);
						String resID = styleform7.resID;
						SharedPreferences sharedPreferences =  getSharedPreferences(
								"PYH_TAB", Context.MODE_PRIVATE);
						// A default of 0 means the id was never stored and is treated as
						// unselected.
						int selected_Int = sharedPreferences.getInt("PYH_TAB" + resID,
								0);
						boolean channelselected=false;
						if (selected_Int == 1) {
							channelselected=true;
						}
						channelitem.setSelected(channelselected);
						ChannelPrefs.setCaption(channelitem, styleform7.caption);
						int k;
						// The first entry of a form's data list always gets position 0; later ones
						// get a position from ChannelPrefs by id and selected state.
						if (i == 0) {
							k = 0;
						} else {
							k = ChannelPrefs.getPosition(positionMap, styleform7.resID,
									channelitem.isSelected());
						}
						channelitem.setPosition(k);
						// A pinned first tab of a form is kept out of the editable list
						if ((sharedPreferences.getBoolean("PYH_TAB_FIRST" + resID,
								false) && firstOfForm)) {
							firstTabId = styleform7.resID;
						} else {
							channels.add(channelitem);
						}
						// Cleared after the first StyleForm7 item, so only that item of each form
						// can be pinned.
						firstOfForm = false;
					}
					i++;
				}
			}
		}
		// Sorts by ChannelItem's own ordering before the adapter is built, so the list shows
		// sorted order.
		Collections.sort(channels);
		if (channels != null) {
			adapter = new ChannelAdapter(this, channels);
			channelList.setAdapter(adapter);
			if (!flag) {
				// Taken after sorting, so the snapshot's id order matches the order
				// persistSelection produces later.
				originalSelection = persistSelection(false);
			}
		}
		updateEditButton();
	}

	/**
	 * Stores 1-based positions only for selected items; a third item that is selected gets 3. Then
	 * it uploads any change, releases the helper and finishes.
	 */
	final void saveOrderAndClose() {
		if (channels != null && channels.size() > 0) {
			HashMap hashmap = new HashMap();
			for (int i = 0; i < channels.size(); i++) {
				ChannelItem channelitem = (ChannelItem) channels.get(i);
				if (channelitem != null && channelitem.isSelected()) {
					hashmap.put(channelitem.getId(), i + 1);
				}
			}
			ChannelPrefs.savePositions(this, hashmap);
		}
		submitChanges();
		if (channelHelper != null) {
			channelHelper.release();
		}
		finish();
	}

	/**
	 * Returns selected items in list order and writes 1 or 2 for each, like
	 * persistSelection(true). It returns null, not an empty list, when there are no channels.
	 */
	static ArrayList collectSelectedChannels(PyhChannelActivity activity) {
		if (activity.channels != null && activity.channels.size() > 0) {
			SharedPreferences.Editor editor = activity.getSharedPreferences("PYH_TAB", Context.MODE_PRIVATE).edit();
			ArrayList arraylist = new ArrayList();
			for (int i = 0; i < activity.channels.size(); i++) {
				ChannelItem channelitem = (ChannelItem) activity.channels.get(i);
				if (channelitem != null) {
					if (channelitem.isSelected()) {
						arraylist.add(channelitem);
						editor.putInt("PYH_TAB" + channelitem.getId(), 1);
					} else {
						editor.putInt("PYH_TAB" + channelitem.getId(), 2);
					}
				}
			}
			editor.commit();
			return arraylist;
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 with RESULT_OK (-1) triggers a full reload. The list is emptied and the
		// adapter notified first, because loadChannels appends.
		if (requestCode == 1 && resultCode == -1) {
			if (channels != null) {
				channels.clear();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (positionMap != null) {
				positionMap.clear();
			}
			loadChannels(true);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.layout_pyh_channel);
		channelHelper = new ChannelHelper();
		titleView = (TextView) findViewById(R.id.name_label);
		titleView.setText(getString(R.string.pyh_tab_title));
		backView = (TextView) findViewById(R.id.common_back);
		backView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backView.setOnClickListener(new BackClickListener(this));
		editView = (TextView) findViewById(R.id.right_view);
		editView.setVisibility(View.VISIBLE);
		editView.setText(R.string.text_edit);
		editView.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
		editView.setOnClickListener(new EditClickListener(this));
		channelList = (ListView) findViewById(R.id.channelList);
		channelList.setFastScrollEnabled(true);
		channelList.setSelector(getResources().getDrawable(R.color.transparent));
		channelList
				.setDivider(getResources().getDrawable(R.color.transparent));
		channelList.setDividerHeight(0);
		channelList.setFadingEdgeLength(0);
		channelList.setCacheColorHint(0);
		channelList.setFooterDividersEnabled(true);
		loadChannels(false);
	}

	@Override
	protected void onDestroy() {
		if (channelHelper != null) {
			channelHelper.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back saves and finishes here, and the super call below still receives the key.
			saveOrderAndClose();
		}

		return super.onKeyDown(keyCode, event);
	}
}
