/*
 * Lets the user reorder a channel list by dragging and saves the new order on exit. onCreate reads
 * the ChannelItem list from the "edit_list" extra and fills a static MatrixCursor with one row per
 * item. It also records each item's id with its 1-based position in idPositions, which is passed
 * to EditListAdapter. saveAndExit writes idPositions through ChannelPrefs.saveOrder, sets
 * RESULT_OK and finishes.
 */
package com.nd.android.pandareader.zone;

import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.zone.channel.ChannelItem;
import com.nd.android.pandareader.zone.channel.ChannelPrefs;
import com.nd.android.pandareader.zone.dragview.DragSortListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PyhEditActivity extends BaseActivity
{
	/**
	 * Static, so it is shared across instances; each onCreate that receives a list replaces it.
	 */
	private static MatrixCursor		cursor;
	private EditListAdapter			adapter;
	private TextView				titleView;
	private TextView				backButton;
	private TextView				doneButton;
	private DragSortListView		listView;

	private ArrayList editList;


	/** 修改后的顺序 */
	HashMap			idPositions	= new HashMap();

	/**
	 * Without a list the map is empty and the empty order is still saved.
	 */
	final void saveAndExit()
	{
		if (idPositions != null)
		{
			ChannelPrefs.saveOrder(this, idPositions);
		}

		setResult(RESULT_OK);

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_pyh_edit);

		titleView = (TextView)findViewById(R.id.name_label);
		titleView.setText(getString(R.string.pyh_edit_title));

		backButton = (TextView)findViewById(R.id.common_back);
		// The top-left back button is hidden, so the screen is left through the done button or the
		// back key.
		backButton.setVisibility(View.GONE);

		doneButton = (TextView)findViewById(R.id.right_view);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setText(R.string.note_edit_completed);
		doneButton.setBackgroundResource(R.drawable.btn_topbar_edge_blue_selector);
		doneButton.setOnClickListener(new DoneClickListener(this));

		listView = (DragSortListView)findViewById(R.id.draglistview);
		listView.setRemoveViewListener(new RemoveViewListener(this));
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));

		/** 将分割线设置为透明不可见 */
		Drawable transDraw = getResources().getDrawable(R.color.transparent);
		listView.setDivider(transDraw);
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setDragEnabled(true);
		listView.setFloatAlpha(0.99f);
		listView.setDragScrollStart(0.33f);

		Serializable allChannel = getIntent().getSerializableExtra("edit_list");

		// A missing extra, or one that is not an ArrayList, leaves editList null; then no adapter
		// or cursor is set up.
		if ((allChannel != null) && (allChannel instanceof ArrayList))
		{

			editList = (ArrayList)allChannel;
		}

		if (editList != null)
		{
			String[] from = { "image", "name", "source", "count", "idOnly" };
			int[] to = { R.id.iconEdit, R.id.titleEdit, R.id.sourceEdit, R.id.countEdit, R.id.idOnly };

			adapter = new EditListAdapter(this, idPositions, this, from, to);

			/** 初始化一个listview */
			listView.setAdapter(adapter);

			// The _id column is 0-based (A, B, C get 0, 1, 2) while idPositions uses 1-based
			// positions.
			cursor = new MatrixCursor(new String[] { "_id", "image", "name", "source", "count", "idOnly" });
			int count = editList.size();

			for (int i = 0; i < count; i++)
			{
				ChannelItem item = (ChannelItem)editList.get(i);

				if (idPositions != null)
				{
					idPositions.put(item.getId(), i + 1);
				}

				cursor.newRow().add(i).add(item.getImage()).add(item.getName()).add(item.getSource()).add(item.getCount()).add(item.getId());
			}

			adapter.setCursor(cursor);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key saves and finishes first, then still passes the event to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			saveAndExit();
		}
		return super.onKeyDown(keyCode, event);
	}
}
