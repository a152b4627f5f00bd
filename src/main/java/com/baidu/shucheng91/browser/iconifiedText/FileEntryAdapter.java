/*
 * Backs a file-browser list with FileEntry rows, plus one placeholder row when the list is empty
 * and showEmpty is set. Each bind fills the name, icon and type at once, colouring keyword matches
 * in the name when highlighting is on. If the entry has no size text yet, the row shows a loading
 * string and a LoadInfoTask is queued in the background; otherwise bindViewHolder fills the size,
 * date and action area. markDownloaded compares entries with the bookshelf's book paths, cached
 * after the first query, and marks matches as checked, which bindViewHolder shows as already
 * added.
 */
package com.baidu.shucheng91.browser.iconifiedText;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.util.ThreadUtils;
import android.text.Html;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文件列表适配器<br>
 * 注意：开详情的查询操作放子线程去做，有ANR可能性
 */
public class FileEntryAdapter extends BaseAdapter {

	private ArrayList<FileEntry> items = null;

	private boolean highlightEnabled;
	private String keyword;
	Context context;
	private boolean showEmpty;
	/**
	 * Bookshelf book paths, loaded on first use by markDownloaded and replaced on each call to
	 * loadCachedPaths.
	 */
	private List<String> cachedPaths;

	public FileEntryAdapter(Context context) {
		this.context = context;
	}

	public void setHighlightEnabled(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
	}

	class ViewHolder {
		TextView nameView;
		TextView typeView;
		TextView sizeView;
		TextView categoryView;
		TextView actionView;
		ImageView iconView;

		private ViewHolder() {
		}
	}

	@Override
	public int getCount() {
		// Only when showEmpty is set does an empty or null list report a single placeholder row;
		// otherwise items must be non-null.
		if ((items == null || items.size() == 0) && showEmpty) {
			return 1;
		} else {
			return items.size();
		}

	}

	@Override
	public Object getItem(int position) {
		if ((items == null || items.size() == 0) && showEmpty) {
			return null;
		} else {
			return items.get(position);
		}

	}

	@Override
	public int getItemViewType(int position) {
		if ((items == null || items.size() == 0) && showEmpty) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep placeholder views and file rows in separate recycling pools, so
		// ListView does not pass a placeholder back as convertView for a file row.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SdCardPath")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			// The placeholder is inflated anew on each call and carries no ViewHolder tag.
			View emptyLayout = View.inflate(context, R.layout.file_list_empty, null);
			emptyLayout.findViewById(R.id.file_empty_icon).setVisibility(View.VISIBLE);
			TextView tipView = (TextView) emptyLayout
					.findViewById(R.id.text);
			tipView.setText(R.string.nullforsearch);
			return emptyLayout;
		}

		ViewHolder holder;
		// A convertView without a ViewHolder tag gets a fresh layout and holder.
		if (convertView == null || convertView.getTag() == null) {

			convertView = View.inflate(context, R.layout.file_list_item, null);

			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
			holder.typeView = (TextView) convertView.findViewById(R.id.file_type);
			holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
			holder.categoryView = (TextView) convertView.findViewById(R.id.file_date);
			holder.actionView = (TextView) convertView.findViewById(R.id.file_action);
			holder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FileEntry item = items.get(position);
		try {
			String fileName = item.getName();

			if (highlightEnabled && !TextUtils.isEmpty(keyword)) {
				// Pattern.quote makes the keyword literal and (?i) ignores case. Every match is
				// wrapped in a coloured font tag, so "Novel.txt" with keyword "nov" becomes "<font
				// ...>Nov</font>el.txt" before Html.fromHtml renders it.
				String text = fileName.replaceAll("((?i)" + Pattern.quote(keyword) + ")",
						"<font color=\"#E0715B\">$1</font>");
				holder.nameView.setText(Html.fromHtml(text));
			} else {
				holder.nameView.setText(fileName);
			}

			holder.iconView.setImageDrawable(item.getIcon());
			holder.typeView.setText(item.getMimeType());


			// Empty size text means loadInfo has not produced it yet. The size view is tagged with
			// this entry's path before the task is queued, so a recycled row always carries the
			// path of the entry it was last bound to.
			if (!TextUtils.isEmpty(item.getSizeText())) {
				bindViewHolder(item, holder);
			} else {
				holder.sizeView.setText(R.string.file_size_loading);
				holder.sizeView.setTag(item.getPath());
				ThreadUtils.runInBackground(new LoadInfoTask(this, holder, item));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void setItems(ArrayList<FileEntry> items) {
		this.items = items;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setShowEmpty(boolean showEmpty) {
		this.showEmpty = showEmpty;
	}

	public void markDownloaded(FileEntry entry) {
		if (cachedPaths == null) {
			loadCachedPaths();
		}

		// Only stored paths whose text after the last '/' equals the entry's name are checked
		// further, and both files must exist as regular files of the same byte length. The first
		// match sets checked and returns; if nothing matches, checked is left unchanged.
		for (String p : cachedPaths) {
			String name = p.substring(p.lastIndexOf('/') + 1);
			if (!TextUtils.equals(entry.getName(), name)) {
				continue;
			}
			File download = new File(p);
			File storage = new File(entry.getPath());
			if (download.exists() && storage.exists() && storage.isFile() && download.isFile()) {
				if (download.length() == storage.length()) {
					entry.setChecked(true);
					return;
				}
			}
		}
	}

	public void loadCachedPaths() {
		cachedPaths = BookShelfDao.getBookPaths();
	}


	/**绑定需要后续获取的数据
	 */
	final void bindViewHolder(FileEntry item, ViewHolder holder) {
		holder.sizeView.setText(item.getSizeText());
		holder.categoryView.setText(item.getCategory());
		// Files under the storage root show a read label that cannot be clicked. Checked files
		// show an added text. Other files show a check drawable whose selected state follows
		// starred. Directories show a folder arrow with no click handler.
		if (item.isFile()) {
			if (item.isInStorage()) {
				holder.actionView.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.file_read_label_bg));
				holder.actionView.setText(R.string.file_label_read);
				holder.actionView.setTextColor(context.getResources().getColor(R.color.file_browser_accent));
				holder.actionView.setTextSize(11.0f);
				holder.actionView.setGravity(Gravity.CENTER);
				holder.actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.actionView.setOnClickListener(null);
				holder.actionView.setClickable(false);
			} else if (item.isChecked()) {
				holder.actionView.setBackgroundDrawable(null);
				holder.actionView.setText(R.string.file_added);
				holder.actionView.setTextSize(14.0f);
				holder.actionView.setGravity(Gravity.RIGHT);
				holder.actionView.setTextColor(context.getResources().getColor(R.color.file_added_text));
				holder.actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.actionView.setOnClickListener(null);
				holder.actionView.setClickable(false);
			} else {
				holder.actionView.setBackgroundDrawable(null);
				holder.actionView.setText(null);

				holder.actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.file_select_check, 0);
				if (item.isStarred()) {
					holder.actionView.setSelected(true);
				} else {
					holder.actionView.setSelected(false);
				}
			}
		} else {
			holder.actionView.setBackgroundDrawable(null);
			holder.actionView.setText(null);
			holder.actionView.setOnClickListener(null);
			holder.actionView.setClickable(false);
			holder.actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.file_folder_arrow, 0);
		}
	}

}
