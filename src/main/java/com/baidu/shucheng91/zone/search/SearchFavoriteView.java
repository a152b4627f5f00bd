/*
 * Builds the favorites block shown at the top of the search results: a vertical list of shelf
 * books matching the keyword, laid out in one of two ways chosen by the search mode read from the
 * hosting SearchActivity. buildView caches the built list in listView and returns it on later
 * calls. clearView, the "more" button or a finished delete set that cache back to null, and the
 * owning adapter's notifyDataSetChanged then leads to a fresh build. Mode 1 shows only the first
 * match plus a "more" header with the total. Pressing "more" switches to mode 2, which lists every
 * match and plays a slide-in animation once. Row clicks open the book through ReaderLauncher, and
 * the delete button removes it through BookshelfManager and then from the shared lists.
 */
package com.baidu.shucheng91.zone.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.bookdetail.FullShowListView;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.listen.ChapterMenu;
import com.baidu.shucheng91.bookshelf.BookShelfImageView;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.SearchActivity;
import com.baidu.shucheng91.zone.SearchHomeFragment;
import com.nd.android.pandareader.R;

import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFavoriteView  {

	/**
	 * Cached list returned by buildView; null means the next buildView call rebuilds it from
	 * items, mode and keyword.
	 */
	private FullShowListView listView;

	private final Activity activity;

	/**
	 * 1 shows the first match with a "more" header and 2 shows every match; for any other value
	 * buildView builds nothing and returns null.
	 */
	private int mode = 0;

	/**
	 * Vertical padding above and below the list, converted from 10dp to pixels once in the
	 * constructor.
	 */
	private int padding;

	private String keyword;
	
	private BaseAdapter adapter;

	private List<SearchKeyword> items;

	/**
	 * Favorite records keyed by the same book path as SearchKeyword.path; only items with an entry
	 * here get a badge, and in mode 2 only they get their row filled in.
	 */
	private final HashMap<String, FavoriteBook> favorites;
	private LayoutAnimationController listAnimation;
	/**
	 * Set by the "more" button so that the next mode 2 list plays listAnimation; buildView clears
	 * it after attaching, so later rebuilds show without the animation.
	 */
	private boolean pendingAnimation = false;
	/**
	 * A non-null activity must be a SearchActivity, because the cast reads its current search
	 * mode; with a null activity the mode stays 0 until setMode is called.
	 */
	public SearchFavoriteView(Activity activity, HashMap<String, FavoriteBook> favorites, 
			List<SearchKeyword> favoriteItems, String keyword,BaseAdapter adapter) {
		this.activity = activity;
		this.favorites = favorites;
		this.items = favoriteItems;
		this.keyword = keyword;
		this.adapter = adapter;
		this.padding = Utils.dipToPx(10);
		if(activity != null){
			mode = ((SearchActivity)activity).getSearchMode();
		}
		initAnimation();
	}
	private void initAnimation() {
		// Each row fades in over 50 ms while sliding down over 100 ms from one own height above to
		// its place; the 0.5 delay staggers the rows by half of the animation's duration.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(100);
		set.addAnimation(animation);

		listAnimation = new LayoutAnimationController(set, 0.5f);
	}
	/**
	 * Returns the cached list if there is one; otherwise builds one for the current mode, or
	 * returns null when items is null or empty or the mode is neither 1 nor 2.
	 */
	public View buildView(Context context, ViewGroup parent) {
		if (listView != null) {
			return listView;
		}
		if (mode == 2) {
			// mode 2: every matching item
			List<SearchKeyword> items = this.items;
			if (items == null || items.isEmpty()) {
				return null;
			}
			listView = new FullShowListView(context);
			if(pendingAnimation){
				listView.setLayoutAnimation(listAnimation);
				pendingAnimation = false;
			}
			listView.setPadding(0, padding, 0, padding);
			listView.setOrientation(LinearLayout.VERTICAL);
			listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// Cover size is read once per build and captured by the row adapter below.
			int coverWidth = context.getResources().getDimensionPixelSize(R.dimen.search_shelf_cover_width);
			int coverHeight = context.getResources().getDimensionPixelSize(R.dimen.search_shelf_cover_height);
			listView.setOnItemClickListener(itemClickListener);
			listView.setAdapter(new ListDataAdapter<SearchKeyword>(context, this.items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder holder;
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.item_search_shelf_book, parent, false);
						holder = new ViewHolder();
						holder.cover = (BookShelfImageView) convertView.findViewById(R.id.search_row_cover);
						holder.title = (TextView) convertView.findViewById(R.id.search_row_name);
						holder.deleteButton = (ImageView) convertView.findViewById(R.id.search_shelf_delete);
						holder.badgeText = (TextView) convertView.findViewById(R.id.search_shelf_badge_text);
						holder.badgeIcon = (ImageView) convertView.findViewById(R.id.search_shelf_badge_icon);
						// The delete listener is set only once per inflated row, while the tag it
						// reads is refreshed on every bind below.
						holder.deleteButton.setOnClickListener(clickListener);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder)convertView.getTag();
					}
					// A row whose path has no FavoriteBook keeps what the recycled view showed
					// before, or its blank layout when newly inflated.
					if (favorites != null) {
						SearchKeyword item = getItem(position);
						String path = item.path;
						FavoriteBook favoriteBook = favorites.get(path);
						if(favoriteBook != null) {
							// itemClickListener reads the row's path from R.id.tag to open the
							// book.
							convertView.setTag(R.id.tag, path);
							// deleteItem casts this tag back to SearchKeyword.
							holder.deleteButton.setTag(getItem(position));
							String coverPath = favoriteBook.path;
							holder.coverPath = coverPath;
							ImageView cover = holder.cover;
							// The cover is loaded from the favorite's own path, and an invalid
							// bitmap leaves the previous image in place.
							Bitmap bm = CoverImageLoader.getInstance().getCoverBitmap(coverPath,"", coverWidth, coverHeight, false, false);
							if(!DrawableUtils.isInvalidBitmap(bm)){
								cover.setImageBitmap(bm);
							}
							if (!TextUtils.isEmpty(favoriteBook.bookId)) {
							}
							if(!TextUtils.isEmpty(keyword)) {
								SpannableString ss = Utils.highlightKeyword(keyword, getItem(position).name);
								holder.title.setText(ss);
							} else {
								holder.title.setText(getItem(position).name);
							}
							holder.title.setTextColor(context.getResources().getColor(R.color.file_browser_tip_text));
							// Same badge rule as addFirstItemView: 3 shows the icon, 2 shows the
							// text badge, and anything else hides both. Both views are set every
							// time, so recycled rows don't keep an old badge.
							int badgeType = favoriteBook.bookType;
							if (badgeType == 3) {
								holder.badgeIcon.setVisibility(View.VISIBLE);
								holder.badgeText.setVisibility(View.GONE);
							} else if (badgeType == 2) {
								holder.badgeText.setVisibility(View.VISIBLE);
								holder.badgeIcon.setVisibility(View.GONE);
							} else {
								holder.badgeIcon.setVisibility(View.GONE);
								holder.badgeText.setVisibility(View.GONE);
							}
							holder.coverPath = coverPath;
						}
					}
					return convertView;
				}
			});
		} else if (mode == 1) {
			// mode 1: first item only, plus a header with the total count
			List<SearchKeyword> items = this.items;
			if (items == null || items.isEmpty()) {
				return null;
			}
			listView = new FullShowListView(context);
			listView.setPadding(0, padding, 0, padding);
			listView.setOrientation(LinearLayout.VERTICAL);
			listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			
			LayoutInflater inflater = LayoutInflater.from(context);
			// The first row is inflated straight into listView with attachToRoot true, so mode 1
			// uses no adapter, and clicks go through clickListener on the content view.
			addFirstItemView(inflater);
			// The "more" header appears only with two or more matches; for example, 5 matches show
			// one row and a count text formatted with "5".
			if (items != null && items.size() > 1) {
				View headerView = inflater.inflate(R.layout.item_search_shelf_more, listView, true);
				View moreButton = headerView.findViewById(R.id.search_shelf_more);
				moreButton.setOnClickListener(clickListener);
				TextView countTextView = (TextView) headerView.findViewById(R.id.search_shelf_count);
				countTextView.setText(context.getString(R.string.search_shelf_count, String.valueOf(items.size())));
			}
		}
		return listView;
	}

	/**
	 * items must be non-empty, since items.get(0) is read. Because inflate is called with
	 * attachToRoot true, the returned view is listView itself and not the row.
	 */
	private View addFirstItemView(LayoutInflater inflater) {
		int coverWidth = activity.getResources().getDimensionPixelSize(R.dimen.search_shelf_cover_width);
		int coverHeight = activity.getResources().getDimensionPixelSize(R.dimen.search_shelf_cover_height);
		
		View itemView = inflater.inflate(R.layout.item_search_shelf_book, listView, true);
		TextView title = (TextView) itemView.findViewById(R.id.search_row_name);
		SearchKeyword item = items.get(0);
		BookShelfImageView cover = (BookShelfImageView)itemView.findViewById(R.id.search_row_cover);
		// Here the cover is loaded from the item's own path, not from the FavoriteBook's path as
		// in mode 2.
		cover.setImageBitmap(CoverImageLoader.getInstance().getCoverBitmap(item.path, "", coverWidth, coverHeight, false, false));
		if (!TextUtils.isEmpty(keyword)) {
			title.setText(Utils.highlightKeyword(keyword, item.name));
		} else {
			title.setText(item.name);
		}

		if (favorites != null) {
			FavoriteBook favoriteBook = favorites.get(item.path);
			if (favoriteBook != null) {
				TextView badgeText = (TextView) itemView.findViewById(R.id.search_shelf_badge_text);
				ImageView badgeIcon = (ImageView) itemView.findViewById(R.id.search_shelf_badge_icon);
				int badgeType = favoriteBook.bookType;
				if (badgeType == 3) {
					badgeIcon.setVisibility(View.VISIBLE);
					badgeText.setVisibility(View.GONE);
				} else if (badgeType == 2) {
					badgeText.setVisibility(View.VISIBLE);
					badgeIcon.setVisibility(View.GONE);
				} else {
					badgeIcon.setVisibility(View.GONE);
					badgeText.setVisibility(View.GONE);
				}
			}
		}
		View clickableView = itemView.findViewById(R.id.search_shelf_content);
		// Uses the same R.id.tag convention as the mode 2 rows: clickListener opens the book whose
		// path is stored here.
		clickableView.setTag(R.id.tag, item.path);
		clickableView.setOnClickListener(clickListener);
		View deleteBtn = itemView.findViewById(R.id.search_shelf_delete);
		deleteBtn.setOnClickListener(clickListener);
		// deleteItem reads the SearchKeyword from this plain tag.
		deleteBtn.setTag(item);
		return itemView;
	}

	/**
	 * Shared by the delete buttons, the mode 1 content view and the "more" button, and dispatched
	 * by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Drops repeat clicks on the same view, keyed by its hash code, that arrive within 500
			// ms.
			if(!Utils.checkClickInterval(v.hashCode(), 500)){
				return ;
			}
			int vid = v.getId();
			switch(vid){
			// delete button
			case R.id.search_shelf_delete:
				try {
					// Exceptions thrown while deleting, such as a failed tag cast, are logged and
					// not thrown out of the click handler.
					deleteItem(v);
				} catch (Exception e) {
					Logger.logException(e);
				}

				break;
			// item content, tagged with the book path
			case R.id.search_shelf_content:
				Object tag = v.getTag(R.id.tag);
				if (tag instanceof String) {
					ReaderLauncher.openBook(activity, tag.toString());
				}
				break;
			// "more" button: switch to the full list
			case R.id.search_shelf_more:
				// The mode is changed both here and in SearchActivity, so a helper recreated by
				// the adapter reads mode 2 in its constructor. The cache is then dropped and the
				// adapter notified, so the next bind builds the full, animated list.
				mode = 2;
				if (activity != null) {
					((SearchActivity)activity).setSearchMode(2);
				}
				listView = null;
				pendingAnimation = true;
				if(adapter != null) adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Used only by the mode 2 list; it opens the book whose path the row adapter stored under
	 * R.id.tag and ignores views that never got one.
	 */
	FullShowListView.OnItemClickListener itemClickListener = new FullShowListView.OnItemClickListener() {
		
		@Override
		public void onItemClick(View view, int position, long id) {
			if (!Utils.checkClickInterval(view.hashCode(), 500)) {
				return;
			}
			Object tag = view.getTag(R.id.tag);
			if (tag != null) {
				ReaderLauncher.openBook(activity, tag.toString());
			}
		}
	};
	
	/**
	 * The tag must be a SearchKeyword and favorites must be non-null. Deletion is refused
	 * with a toast while ChapterMenu reports a running task for the book id.
	 */
	private void deleteItem(View view){
		Object tag = view.getTag();
		if(tag != null){
			final SearchKeyword item = (SearchKeyword)tag;
			FavoriteBook favoriteBook = favorites.get(item.path);
			if(favoriteBook != null){
				if(ChapterMenu.hasRunningTask(favoriteBook.bookId)){
					ToastUtil.showToast(R.string.search_shelf_busy);
					return;
				}
			}
			// Views and data are changed only in onDeleted; if the user cancels, nothing changes.
			BookshelfManager.deleteBook(activity, new File(item.path),new BookshelfManager.DeleteCallback() {
				@Override
				public void onDeleted() {
					
					// The button is taken to sit two levels below the container the row is removed
					// from.
					ViewGroup tempParent = (ViewGroup)view.getParent();
					ViewGroup itemView = (ViewGroup)tempParent.getParent();
					itemView.removeView(tempParent);
					
					// Removes the path from the shelf set kept by SearchHomeFragment, drops the
					// cached list and the item, and has the adapter rebuild the block; if it was
					// the last item, buildView then returns null.
					SearchHomeFragment.loadShelfBooks().remove(item.path);
					clearView();
					items.remove(item);
					if(adapter != null) adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onCancel() {
					
				}
			});
		}
	}

	/**
	 * Makes the next buildView build a new list from the current items, mode and keyword.
	 */
	public void clearView(){
		listView = null;
	}

	/**
	 * Like setKeyword and setMode, this affects the display only once the cached list is cleared,
	 * since buildView returns a cached list unchanged.
	 */
	public void setItems(ArrayList<SearchKeyword> items) {
		this.items = items;
	}
	
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}
	
	/**
	 * A row of the mode 2 list.
	 */
	public static class ViewHolder {
		public String coverPath;
		public BookShelfImageView cover;
		public TextView title;
		public ImageView deleteButton;
		public TextView badgeText;
		public ImageView badgeIcon;
	}
}
