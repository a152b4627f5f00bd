/*
 * Opens FavoritesActivity on view 0 and passes "favorites_amount", taken from the action's
 * "history_amount" parameter. The WebView path ignores the view and goes straight to the other
 * path.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import com.baidu.shucheng91.favorite.FavoritesActivity;
import android.webkit.WebView;

import com.baidu.shucheng91.util.ParseUtils;

/**
 * 阅读器收藏
 * 
 */
public class GetHistoryNdAction extends ActionType {

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        return execute(action, handler, false);
    }

    @Override
    protected int execute(NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        super.execute(action, handler, fromNewBookShop);
        String string = action.getParam("history_amount");
        // A numeric parameter is parsed and anything else gives 0; for example, "5" gives 5 and
        // "abc" gives 0.
        int favoritesAmount = ParseUtils.isNumeric(string) ? Integer.parseInt(string) : 0;
		Intent intent = new Intent(getContext(), FavoritesActivity.class);
		intent.putExtra("show_view", 0);
		intent.putExtra("favorites_amount", favoritesAmount);
		getContext().startActivity(intent);
		return 0;
    }
}
