/*
 * Adapter for the search suggestion list, which can place a favorites block ahead of the plain
 * suggestions. When topItems is non-empty, position 0 is the block built by a lazily created
 * SearchFavoriteView, and position 1 is a title row if there are any suggestions; the suggestions
 * follow. Without favorites, every position maps straight to items. setTopItems installs new
 * favorite matches, clears the suggestions and pushes mode, keyword and items into the existing
 * helper. The helper in turn calls notifyDataSetChanged here to get its block rebuilt.
 */
package com.baidu.shucheng91.zone.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng91.bookshelf.BookShelfImageView;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;
import com.third.compat.cmread.CMReadCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultAdapter2 extends BaseAdapter {
	
	/**
	 * Plain suggestion rows, shown after the two leading rows when favorites are present.
	 */
	private ArrayList<SearchKeyword> items;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Favorite matches passed to SearchFavoriteView; a non-empty list adds the leading block.
	 */
	private ArrayList<SearchKeyword> topItems;
	private String keyword;
	private HashMap<String, FavoriteBook> favorites;
	/**
	 * Created on the first bind of position 0 and kept across refreshes so its cached list
	 * survives. resetFavoriteView drops it, so the next bind builds a new helper from the current
	 * favorites, topItems and keyword.
	 */
	private SearchFavoriteView viewHelper;

	public SearchResultAdapter2(Activity activity) {
		// created but never kept
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag instanceof FavoriteBook) {
					FavoriteBook favoriteBook = (FavoriteBook) tag;
					Context context = v.getContext();
					String bookId = favoriteBook.bookId;
					String site = favoriteBook.siteId;
					
					if(CMReadCompat.isCMLSite(site)){
						bookId = CMReadCompat.getRealBookId(bookId);
					}
					BaseBookDetailActivity.openBookDetail(context,bookId , site,favoriteBook.bookType);
				}
			}
		};
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		Resources res = activity.getResources();
		res.getDrawable(R.drawable.search_suggestion_shelf);
		res.getDrawable(R.drawable.search_suggestion_history);
	}

	private int topCount() {
		return topItems != null ? topItems.size() : 0;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setItems(ArrayList<SearchKeyword> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// With 3 favorites and 10 suggestions there are 12 rows (block, title, then 10). With 3
		// favorites and no suggestions there is 1, the block alone. Without favorites the count is
		// just the number of suggestions.
		int top = topCount();
		int count = items != null ? items.size() : 0;
		int total = count;
		if(top > 0){
			total ++;
			if(count > 0){
				total ++;
			}
		}
		return total;
	}
	/**
	 * 0 正常显示
	 * 1 收藏区域
	 * 2 收藏标题
	 */
	@Override
	public int getItemViewType(int position) {
		// Matches getCount: with favorites, position 0 is the block (1) and position 1 the title
		// (2); every other position is a suggestion (0).
		int top = topCount();
		if(top > 0 && position == 0){
			//favorite area
			return 1;
		}
		if(top > 0 && position == 1){
			//favorite title
			return 2;
		}
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// The base count of one plus two gives three types, so a recycled suggestion row is never
		// handed to the block or the title.
		return super.getViewTypeCount() + 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		LinearLayout holder = null;
		TextView viewText = null;
		if (type == 0) {
			// normal
			if (convertView == null) {
				holder = (LinearLayout) inflater.inflate(R.layout.item_search_suggestion, parent, false);
				viewText = (TextView) holder.findViewById(R.id.search_suggestion_text);
			} else {
				holder = (LinearLayout) convertView;
				viewText = (TextView) holder.findViewById(R.id.search_suggestion_text);
			}
		} else if (type == 1) {
			//favorite view area
			if(viewHelper == null){
				viewHelper = new SearchFavoriteView(activity, favorites, topItems, keyword, this);
			}
			return viewHelper.buildView(activity, parent);
		} else if (type == 2) {
			//favorite view title
			if(convertView == null || convertView.getId() != R.id.search_footer){
				return inflater.inflate(R.layout.item_search_footer,parent, false);
			}
			return convertView;
		}
		// Skips the block and title rows; for example, with favorites present, position 2 maps to
		// items index 0.
		SearchKeyword pageFragment = getItem(position - (topCount() > 0 ? 2 : 0));
		if (pageFragment == null) {
			return null;
		}
		// Types 1 and 2 get a file-type icon, then fall through into the shared branch, where
		// their name is highlighted with the keyword. Types 3 and 4 show the plain name. All four
		// keep their SearchKeyword as the holder tag, while type 0 clears it.
		switch (pageFragment.type) {
			case 1:
			case 2:
				if (viewText != null) {
					setTypeIcon(pageFragment.fileType, viewText);
				}
			case 3:
			case 4:
				if (pageFragment.type == 1 || pageFragment.type == 2) {
					if (!TextUtils.isEmpty(keyword)) {
						viewText.setText(Utils.highlightKeyword(keyword, pageFragment.name));
					} else {
						viewText.setText(pageFragment.name);
					}
					viewText.setTextColor(activity.getResources().getColor(R.color.file_browser_tip_text));
				} else if (pageFragment.type == 3 || pageFragment.type == 4) {
					viewText.setText(pageFragment.name);
					viewText.setTextColor(activity.getResources().getColor(R.color.file_browser_tip_text));
				}
				holder.setTag(pageFragment);
				break;

			case 0:
				holder.setTag(null);
				break;

			default:
				break;
		}
		return holder;
	}
	
	@Override
	public SearchKeyword getItem(int position) {
		if(items == null){
			return null;
		}
		if(position < getCount()){
			return items.get(position);
		}
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void appendItems(ArrayList<SearchKeyword> items) {
		// The first non-null list is kept by reference, and later appends are added to that same
		// list.
		if (this.items == null) {
			this.items = items;
		} else if (items != null) {
			this.items.addAll(items);
		}
	}

	/**
	 * Clears the suggestions, so only favorites show until new items are set. The helper gets this
	 * adapter's current keyword, so setKeyword must come first. New favorites take effect only
	 * after resetFavoriteView, since the helper keeps the map it was built with.
	 */
	public void setTopItems(ArrayList<SearchKeyword> topItems,int mode){
		this.topItems = topItems;
		this.setItems(null);
		if(this.viewHelper != null ){
			this.viewHelper.setMode(mode);
			this.viewHelper.setKeyword(keyword);
			this.viewHelper.clearView();
			this.viewHelper.setItems(topItems);
		}
	}

	public void resetFavoriteView() {
		viewHelper = null;
	}

	public void setFavorites(HashMap<String, FavoriteBook> favorites) {
		this.favorites = favorites;
	}

	private void setTypeIcon(int bookType, TextView viewText) {
		// The default icon covers any other file type, such as 0 or 4.
		Drawable icon = activity.getResources().getDrawable(R.drawable.search_type_default);
		switch (bookType) {
			case 1:
				icon = activity.getResources().getDrawable(R.drawable.search_type_text);
				break;
			case 2:
				icon = activity.getResources().getDrawable(R.drawable.search_type_comic);
				break;
			case 3:
				icon = activity.getResources().getDrawable(R.drawable.search_type_audio);
				break;
			case 99:
				icon = activity.getResources().getDrawable(R.drawable.search_type_other);
				break;
			default:
				break;
		}
		viewText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}
}
