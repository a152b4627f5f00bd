/*
 * Overrides only the non-WebView path. It takes the main activity from ActivityStack and calls
 * backToHome on it, does nothing when there is none, and returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.common.ActivityStack;

// 返回首页
public class HomePageNdAction extends ActionType {

    @Override
    protected int execute(NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        super.execute(action, handler, fromNewBookShop);
        MainActivity act = ActivityStack.getInstance().getMainActivity();
        if (act != null) {
            act.backToHome();
        }
        return 0;
    }
}
