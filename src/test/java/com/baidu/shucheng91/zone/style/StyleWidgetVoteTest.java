/*
 * Signs in a reader, opens the style screen on a votes page, finds one book's vote caption inside
 * the vote widget, and taps its button. The button must be disabled at once. The test then waits
 * for the caption to show the new count and checks that the icon is selected. It also checks that
 * exactly one active vote for the book is in the service store. Teardown destroys the activity and
 * logs the reader out, since login state is kept through the static AccountManager.
 */
package com.baidu.shucheng91.zone.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.StyleActivity;
import com.baidu.shucheng91.zone.style.view.StyleLayout;
import com.baidu.shucheng91.zone.style.view.form.MockTabRprcoFormView;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A style widget's vote button: the readuserdo vote is answered to the widget's listener. */
@RunWith(RobolectricTestRunner.class)
public class StyleWidgetVoteTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<StyleActivity> controller;

    @After
    public void tearDown() {
        // controller stays null if a test fails before building the activity, so it is checked
        // before teardown.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AccountManager.setLoggedIn(false);
    }

    @Test
    public void aVoteShowsTheBooksNewVoteCountInTheWidget() {
        SignIn.bySmsCode(service, "13900003301", true);
        Intent intent = new Intent().putExtra("url", "/api/style/page?act=12&id=votes");
        controller = Robolectric.buildActivity(StyleActivity.class, intent).setup();
        StyleLayout layout = controller.get().getStyleLayout();
        BookServiceRule.await(() -> layout.getNdStyleFormData() != null);
        ShadowLooper.idleMainLooper();

        TextView caption = findText(layout, "The Tea House Ledger");
        assertNotNull(caption);
        // findText only accepts a caption two levels below the vote form view, so its parent is
        // taken as the button and that button's first child as the icon.
        View button = (View) caption.getParent();
        View icon = ((ViewGroup) button).getChildAt(0);
        // The throttle is reset right before each tested tap in these tests, so an earlier click
        // does not affect whether this one is handled.
        ClickThrottle.reset();
        button.performClick();
        // The button is disabled by the click itself, before the service answers.
        assertTrue(!button.isEnabled());

        // Once the vote is answered, the caption shows the count 1; contentEquals is used because
        // getText returns a CharSequence.
        BookServiceRule.await(() -> "1".contentEquals(caption.getText()));
        assertTrue(icon.isSelected());
        // The store filter keeps vote records for book 1004 whose on flag is true; a size of
        // exactly one shows that a single active vote was stored.
        assertEquals(1, service.service().store().filter("votes", r -> "1004".equals(r.get("bookId").getAsString())
                && r.get("on").getAsBoolean()).size());
    }

    /**
     * Depth-first search for a TextView with the exact text whose parent's parent is the vote
     * widget view, so a caption with the same text elsewhere on the page is not matched.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getParent() != null && view.getParent().getParent() instanceof MockTabRprcoFormView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
