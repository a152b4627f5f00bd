package com.baidu.shucheng.modularize.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.modularize.PageFragment;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.zone.personal.GiftAssetsDialog;

import java.io.File;
import java.util.Collections;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiveBookViewTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * The store page "receive" (one free-book card), laid out; its first book's receive button once
     * it says the text (the page's cached copy comes first, then the service's answer).
     */
    private static TextView firstReceiveButton(FragmentActivity activity, String text) {
        PageFragment page = PageFragment.newInstance("receive");
        page.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final RecyclerView list = (RecyclerView) page.getView();
        BookServiceRule.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            View button = list.findViewById(R.id.main_module_book_receive_btn);
            return button != null && text.equals(((TextView) button).getText().toString());
        });
        View first = list.findViewById(R.id.main_receive_book_item1);
        assertEquals("Salt and Iron", ((TextView) first.findViewById(R.id.main_module_book_title)).getText().toString());
        return first.findViewById(R.id.main_module_book_receive_btn);
    }

    @Test
    public void aSignedInReaderReceivesAFreeBookAndSeesItInTheGiftDialog() {
        SignIn.bySmsCode(service, "13900017017", true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView button = firstReceiveButton(activity, "Get it free");

        button.performClick();
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() instanceof GiftAssetsDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Received", button.getText().toString());
        assertFalse(button.isEnabled());

        // the gift window's button puts the book on the shelf
        TextView add = dialog.findViewById(R.id.gift_single_button);
        assertEquals("Add to shelf", add.getText().toString());
        add.performClick();
        assertFalse(add.isEnabled());
        try {
            BookServiceRule.await(() -> BookshelfManager.getInstance().getBookIds().containsKey("1002"));
            assertEquals("Salt and Iron", new File(BookshelfManager.getInstance().getBookIds().get("1002")).getName()
                    .replaceFirst("\\.[^.]*$", ""));
        } finally {
            String path = BookshelfManager.getInstance().getBookIds().get("1002");
            BookShelfDao.removeBooks(Collections.singletonList("1002"), Collections.emptyList());
            if (path != null) {
                new File(path).delete();
            }
        }

        // the page knows the book is taken when it is shown again
        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertFalse(firstReceiveButton(again, "Received").isEnabled());
    }

    @Test
    public void withoutSigningInTheBookIsNotGiven() {
        AccountManager.setLoggedIn(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView button = firstReceiveButton(activity, "Get it free");
        button.performClick();
        BookServiceRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sign in to receive the book", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
    }
}
