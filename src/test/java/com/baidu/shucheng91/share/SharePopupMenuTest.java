package com.baidu.shucheng91.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class SharePopupMenuTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Kept so closeScreen can end the activity; it stays null if openMenu never ran.
     */
    private ActivityController<BaseActivity> controller;

    @After
    public void closeScreen() {
        // Resets the test-side WeChat install flag so later tests start with the app absent.
        WXAPIFactory.setWXAppInstalled(false);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds a BaseActivity and shows the menu for a ShareInfo whose theme ids are the given
     * targets. The number of targets decides the layout: two show single items with the grid
     * hidden, and three show the grid. The throttle is reset last so that the test's first tap
     * counts.
     */
    private SharePopupMenu openMenu(Integer... targets) {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        ShareInfo info = new ShareInfo();
        info.setTitle("Old Book");
        // The copied link is built on this URL, as the assertions on the clipboard show.
        info.setImageUrl("http://127.0.0.1/book/4711");
        info.setThemeIds(new ArrayList<>(Arrays.asList(targets)));
        SharePopupMenu menu = new SharePopupMenu(controller.get(), false, false, info);
        menu.show();
        // Runs the work that show() posted to the main looper.
        ShadowLooper.idleMainLooper();
        ClickThrottle.reset();
        return menu;
    }

    @Test
    public void aWechatShareIsRewardedAndTheLinkIsCopied() {
        // Theme ids 1 and 6 appear as separate items, and the grid is hidden.
        SharePopupMenu menu = openMenu(1, 6);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.share_menu_item1).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.share_menu_grid).getVisibility());

        // WeChat, then WeChat's reply that the share went out: the reward message comes from the server.
        WXAPIFactory.setWXAppInstalled(true); // the test's own call: WeChat is installed
        menu.findViewById(R.id.share_menu_item1).performClick();
        // Builds WXEntryActivity from the reply intent that the test's WXAPIFactory makes,
        // standing in for WeChat's answer after the share.
        Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.answer(controller.get(), 0, null)).setup();
        // The reward message comes from the server asynchronously, so the test polls until a
        // MessageDialog is the latest dialog.
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("Thanks for sharing",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // its dismiss listener frees MessageDialog's one slot
        ShadowLooper.idleMainLooper();

        // Copy link: the link carries the source the WeChat share added.
        ClickThrottle.reset();
        menu.findViewById(R.id.share_menu_item2).performClick();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The WeChat share added source=weixin to the URL that copy-link uses.
        assertEquals("http://127.0.0.1/book/4711?source=weixin",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(controller.get().getString(R.string.share_copy_link_success), ShadowToast.getTextOfLatestToast());
        menu.dismiss();
    }

    @Test
    public void aSecondWechatShareLeavesTheLinkAsItWas() {
        SharePopupMenu menu = openMenu(1, 6);
        WXAPIFactory.setWXAppInstalled(true); // the test's own call: WeChat is installed
        menu.findViewById(R.id.share_menu_item1).performClick();
        // The throttle is reset between the two WeChat taps so the second one is not refused.
        ClickThrottle.reset();
        menu.findViewById(R.id.share_menu_item1).performClick();

        ClickThrottle.reset();
        menu.findViewById(R.id.share_menu_item2).performClick();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // Even after two shares, the copied link carries a single source parameter.
        assertEquals("http://127.0.0.1/book/4711?source=weixin",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu.dismiss();
    }

    @Test
    public void qqWithoutTheAppIsRefusedAndTheMenuStays() {
        // Three targets are shown in the grid, not as single items.
        SharePopupMenu menu = openMenu(1, 2, 4);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.share_menu_grid).getVisibility());

        ClickThrottle.reset();
        // the grid's third target: QQ
        android.support.v7.widget.RecyclerView grid = menu.findViewById(R.id.share_menu_grid);
        grid.measure(0, 0);
        // Lays the grid out so that its view holders exist.
        grid.layout(0, 0, 1080, 600);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Position 2 is the third target, QQ, which is absent from the device.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.share_item_container).performClick();

        assertEquals(controller.get().getString(R.string.share_app_not_installed), ShadowToast.getTextOfLatestToast());
        // A refused target leaves the menu open, and only cancel closes it.
        assertTrue(menu.isShowing());
        ClickThrottle.reset();
        menu.findViewById(R.id.share_menu_cancel).performClick();
        assertTrue(!menu.isShowing());
    }
}
