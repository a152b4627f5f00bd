/*
 * Opens FavoritesActivity with "show_view" set to 1 and returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import com.baidu.shucheng91.favorite.FavoritesActivity;
import android.webkit.WebView;


/**
 * 阅读器书签
 * 
 */
public class BookMarkNdAction extends ActionType {

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
		Intent intent = new Intent(getContext(), FavoritesActivity.class);
		// HistoryNdAction sends 0 for this same extra.
		intent.putExtra("show_view", 1);
		getContext().startActivity(intent);
		return 0;
    }
}
