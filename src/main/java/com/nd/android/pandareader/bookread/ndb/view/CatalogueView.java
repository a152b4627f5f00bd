/*
 * A frame view that forwards a click on a catalogue list item to its handler as message 4, with
 * the clicked position as the message object. Its show method only makes it visible.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.nd.android.pandareader.R;

public class CatalogueView extends FrameLayout implements AdapterView.OnItemClickListener
{
	// 便签颜色
	private static final int CATALOGUE_COLOR[] = { R.drawable.green, R.drawable.red, 
													R.drawable.blue, R.drawable.green_blue, 
													R.drawable.orange,R.drawable.yellow, R.drawable.purple};
	
	private Handler handler;
	
	public final void show() {
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * obtainMessage(what, obj) boxes the position into msg.obj and leaves the arg fields unset.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// 消息4：目录项点击，附带点击位置
		this.handler.sendMessage(this.handler.obtainMessage(4, position));
	}

	protected CatalogueView(Handler handler) {
		super(null);
		this.handler = handler;
	}
}
