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

	/**
	 * setItems must be called before the list asks for a count, unless showEmpty is set; a null
	 * list is only handled in the showEmpty case.
	 */
	private ArrayList<FileEntry> items = null;

	private boolean highlightEnabled;
	private String keyword;
	Context context;
	private boolean showEmpty;
	/**
	 * Loaded on the first markDownloaded call and reloaded only through loadCachedPaths.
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
		// With no items and showEmpty set, the list shows one placeholder row.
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
		// Type 1 is the placeholder row. With two view types the list never hands a placeholder
		// back as a file row's convertView.
		if ((items == null || items.size() == 0) && showEmpty) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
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
			// The placeholder is inflated fresh on every call and not reused.
			View emptyLayout = View.inflate(context, 2131427574, null);
			emptyLayout.findViewById(2131297201).setVisibility(View.VISIBLE);
			TextView tipView = (TextView) emptyLayout
					.findViewById(R.id.text);
			tipView.setText(2131625114);
			return emptyLayout;
		}

		ViewHolder holder;
		// A view without a holder tag is rebuilt, and the new holder is stored as its tag for
		// reuse.
		if (convertView == null || convertView.getTag() == null) {

			convertView = View.inflate(context, 2131427577, null);

			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(2131298833);
			holder.typeView = (TextView) convertView.findViewById(2131299941);
			holder.sizeView = (TextView) convertView.findViewById(2131297063);
			holder.categoryView = (TextView) convertView.findViewById(2131300101);
			holder.actionView = (TextView) convertView.findViewById(2131298819);
			holder.iconView = (ImageView) convertView.findViewById(2131297255);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FileEntry item = items.get(position);
		try {
			String fileName = item.getName();

			if (highlightEnabled && !TextUtils.isEmpty(keyword)) {
				// Pattern.quote makes regex characters in the keyword match literally. (?i)
				// ignores case, and $1 keeps the original casing. E.g. keyword "abc" on
				// "MyABC.txt" wraps "ABC" in the colour tag.
				String text = fileName.replaceAll("((?i)" + Pattern.quote(keyword) + ")",
						"<font color=\"#E0715B\">$1</font>");
				holder.nameView.setText(Html.fromHtml(text));
			} else {
				holder.nameView.setText(fileName);
			}

			holder.iconView.setImageDrawable(item.getIcon());
			holder.typeView.setText(item.getMimeType());


			if (!TextUtils.isEmpty(item.getSizeText())) {
				bindViewHolder(item, holder);
			} else {
				// The size is not known yet, so a loading text is shown. The path tag records
				// which entry this possibly recycled view was last bound to while the background
				// load runs.
				holder.sizeView.setText(2131625832);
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

	/**
	 * An entry matches a shelf book when the file names are equal and both files exist with the
	 * same byte length. The first match sets checked and stops; no match leaves checked as it was.
	 */
	public void markDownloaded(FileEntry entry) {
		if (cachedPaths == null) {
			loadCachedPaths();
		}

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
		if (item.isFile()) {
			if (item.isInStorage()) {
				holder.actionView.setBackgroundDrawable(context.getResources().getDrawable(
						2131231220));
				holder.actionView.setText(2131624695);
				holder.actionView.setTextColor(context.getResources().getColor(2131099904));
				holder.actionView.setTextSize(11.0f);
				holder.actionView.setGravity(Gravity.CENTER);
				holder.actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.actionView.setOnClickListener(null);
				holder.actionView.setClickable(false);
			} else if (item.isChecked()) {
				holder.actionView.setBackgroundDrawable(null);
				holder.actionView.setText(2131624039);
				holder.actionView.setTextSize(14.0f);
				holder.actionView.setGravity(Gravity.RIGHT);
				holder.actionView.setTextColor(context.getResources().getColor(2131099888));
				holder.actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.actionView.setOnClickListener(null);
				holder.actionView.setClickable(false);
			} else {
				holder.actionView.setBackgroundDrawable(null);
				holder.actionView.setText(null);

				holder.actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231676, 0);
				// The selected state mirrors the starred flag.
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
			holder.actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131232674, 0);
		}
	}

}
