/*
 * Supplies rows for a list of FileEntry items, each drawn as an IconifiedTextView_list coloured
 * from a ReadTheme. setItems must be called before the list asks for a count. setSelectedIndex, or
 * its alias setSelectedPosition, picks the one row drawn in the theme's selected text colour and
 * tagged "selected".
 */
package com.baidu.shucheng91.browser.iconifiedText;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.util.ArrayList;

public class ChapterListAdapter extends BaseAdapter {
	private ArrayList<FileEntry> items = null;
	private Context context;
	/**
	 * -1 matches no position, so no row is highlighted until a selection is set.
	 */
	private int selectedIndex = -1;
	private ReadTheme theme;

	
	public ChapterListAdapter(Context context, ReadTheme theme) {
		Utils.dipToPx(60.0f);
		this.context = context;
		this.theme = theme;
	}
	
	public void setItems(ArrayList<FileEntry> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SdCardPath")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileEntry fileEntry = items.get(position);
		IconifiedTextView_list textView;
		// A view tagged "selected" is not reused; a new row view is built for it instead, so only
		// untagged views are recycled.
		if (convertView == null || convertView.getTag() != null && ((String) convertView.getTag()).equals("selected")) {
			textView = new IconifiedTextView_list(context, (ChapterInfo) null);
		} else {
			textView = (IconifiedTextView_list) convertView;
		}
		
		textView.setBackgroundColor(theme.getBackgroundColor());
		
		if (position == selectedIndex) {
			textView.setTag(new String("selected"));
			textView.setColor(theme.getSelectedTextColor());
		} else {
			textView.setTag(null);
			textView.setColor(theme.getTextColor());
		}
		
		String text = fileEntry.getName();
		// For a name containing "/sdcard/" with at least 21 characters, the first 21 characters
		// are replaced by the file_current_path string and the rest is kept.
		if(text.contains("/sdcard/") && text.length() >= 21) {
			text = context.getString(R.string.file_current_path) + text.substring(21);
		}
		textView.setText(text);
		// The number shown is the entry's stored position plus one, so position 0 reads "1.".
		textView.setChapterIndex(fileEntry.getPosition() + 1);
		return textView;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setSelectedPosition(int selectedIndex) {
		setSelectedIndex(selectedIndex);
	}
	
	public ArrayList<FileEntry> getItems() {
		return items;
	}
}
