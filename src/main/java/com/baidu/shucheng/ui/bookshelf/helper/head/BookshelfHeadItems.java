/*
 * Fills the inherited items list with the cards for the bookshelf header. Without data it adds a
 * placeholder, a default today-task card and a sign-in card. With data it adds the free banner,
 * the task, then the boy and girl free lists, each only when present, and always ends with the
 * sign-in card.
 */
package com.baidu.shucheng.ui.bookshelf.helper.head;

import com.baidu.netprotocol.BookshelfHeadBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookshelf.helper.head.item.EmptyItem;
import com.baidu.shucheng.ui.bookshelf.helper.head.item.SignInItem;
import com.baidu.shucheng.ui.bookshelf.helper.head.item.TodayFreeBannerItem;
import com.baidu.shucheng.ui.bookshelf.helper.head.item.TodayFreeItem;
import com.baidu.shucheng.ui.bookshelf.helper.head.item.TodayTaskItem;
import com.baidu.shucheng.ui.common.cards.BaseItemProvider;
import com.baidu.shucheng91.ApplicationInit;

public class BookshelfHeadItems extends BaseItemProvider<BookshelfHeadBean> {

    private void addTodayTask(BookshelfHeadBean data) {
        if (data.getTodayTask() != null) {
            items.add(new TodayTaskItem(data.getTodayTask()));
        }
    }

    private void addDefaultItems() {
        addEmptyItem();
        addTodayTaskDefault();
        addSignInItem();
    }

    private void addTodayTaskDefault() {
        BookshelfHeadBean.TodayTaskBean bean = new BookshelfHeadBean.TodayTaskBean();
        // Title and subtitle come from string resources; the page id below is what
        // TodayTaskViewHolder reports for clicks and exposure.
        bean.setMainTitle(ApplicationInit.baseContext.getString(2131625570));
        bean.setSubTitle(ApplicationInit.baseContext.getString(2131625571));
        bean.setUrl("pandareader://action/welfare_nohead");
        bean.setPageId("shelf_today_task");
        items.add(new TodayTaskItem(bean));
    }

    private void addEmptyItem() {
        items.add(new EmptyItem(null));
    }

    /**
     * A signed-in user whose drawStatus is not 1 gets sign-in appended at the end. Everyone else
     * gets it inserted at index 1, or at index 0 when no item is present yet.
     */
    private void addSignInItem() {
        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isSignIn()
            && AccountManager.getInstance().getUserInfo().getDrawStatus() != 1) {
            items.add(new SignInItem(null));
        } else {
            // On the default path items is [Empty, Task], so size 2 gives index 1 and the result
            // is [Empty, SignIn, Task]. Data with only a banner gives min(1, 1) = 1, so the card
            // is placed after the banner.
            items.add(Math.min(1, items.size()), new SignInItem(null));
        }
    }

    @Override
    public void buildItems(BookshelfHeadBean data) {
        // A null bean means there is no header data, so fixed placeholder cards are used instead
        // of server content.
        if (data == null) {
            addDefaultItems();
        } else {
            addTodayFreeBanner(data.getTodayFree());
            addTodayTask(data);
            addTodayFreeItem(data.getTodayFreeBoy());
            addTodayFreeItem(data.getTodayFreeGirl());
            addSignInItem();
        }
    }

    private void addTodayFreeItem(BookshelfHeadBean.TodayFreeBean data) {
        if (data != null) {
            items.add(new TodayFreeItem(data));
        }
    }

    private void addTodayFreeBanner(BookshelfHeadBean.TodayFreeBean data) {
        if (data != null) {
            items.add(new TodayFreeBannerItem(data));
        }
    }

}
