/*
 * Drives the remedy reward dialog against the test book service: a reader screen asks for the
 * offer on book 1002, the test waits for the dialog, checks the book name and taps collect.
 * Listener callbacks are appended to one list in the order they fire, so each test can compare the
 * whole sequence as one string. A signed-in reader ends with the book on the shelf and a toast,
 * while a guest gets a fail callback and is sent to the login screen.
 */
package com.baidu.shucheng91.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class RemedyRewardWindowTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Filled by the listener in call order, and empty at the start of each test because JUnit
     * builds a new instance for every test method.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Each callback records only its own name, so an expected string such as "[received, success]"
     * shows both which callbacks ran and in what order.
     */
    private final RemedyRewardWindow.RemedyListener listener = new RemedyRewardWindow.RemedyListener() {
        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public void onFail() {
            heard.add("fail");
        }

        @Override
        public void onFinished() {
            heard.add("finished");
        }

        @Override
        public void onReceived() {
            heard.add("received");
        }

        @Override
        public void onSuccess() {
            heard.add("success");
        }
    };

    /** The reader's screen asks for the book's remedy reward and shows the offer; collect is tapped. */
    private BaseActivity offerAndCollect() {
        BaseActivity reader = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Clears earlier dialogs so that the latest dialog read below is the one this call opens.
        ShadowDialog.reset();
        RemedyRewardWindow.create(reader, "1002", listener, true);
        // The wait checks for the collect button and not just for a dialog, so the book name can
        // be read once the button has appeared.
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.remedy_collect) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Salt and Iron", ((TextView) dialog.findViewById(R.id.search_book_name)).getText().toString());
        dialog.findViewById(R.id.remedy_collect).performClick();
        // Collecting ends in either success or fail, and waiting on both lets the signed-in case
        // and the guest case share this helper.
        BookServiceRule.await(() -> heard.contains("success") || heard.contains("fail"));
        return reader;
    }

    @Test
    public void signedInReaderTakesTheOfferedBook() {
        SignIn.bySmsCode(service, "13900000080", true);

        offerAndCollect();

        assertEquals("[received, success]", heard.toString());
        assertEquals("The book is on your shelf", ShadowToast.getTextOfLatestToast());
        assertTrue(BookShelfDao.isInShelf("1002"));
    }

    @Test
    public void guestIsSentToSignIn() {
        // With no signed-in account, the same tap must end in fail and a jump to the login screen.
        AccountManager.setLoggedIn(false);
        BaseActivity reader = offerAndCollect();

        assertEquals("[received, fail]", heard.toString());
        // getNextStartedActivity reads the intent that the reader screen launched.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
