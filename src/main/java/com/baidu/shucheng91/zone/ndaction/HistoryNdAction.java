/*
 * Opens FavoritesActivity with "show_view" 0 and returns 0. Unlike GetHistoryNdAction, it sends no
 * "favorites_amount" extra.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import com.baidu.shucheng91.favorite.FavoritesActivity;
import android.webkit.WebView;


/**
 * 阅读器历史记录
 * 
 */
public class HistoryNdAction extends ActionType {

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
		Intent intent = new Intent(getContext(), FavoritesActivity.class);
		intent.putExtra("show_view", 0);
		getContext().startActivity(intent);
		return 0;
    }
}
