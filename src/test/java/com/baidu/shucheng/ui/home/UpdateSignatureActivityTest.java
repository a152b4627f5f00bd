/*
 * Tests the bio editor, which is launched with the current bio. A non-empty new bio is saved to
 * the service's accounts store and the page finishes with a toast, while an empty bio brings a
 * failure toast and the page stays open. Each test signs in first and is signed out after.
 */
package com.baidu.shucheng.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateSignatureActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @After
    public void signOut() {
        AccountManager.setLoggedIn(false);
    }

    /** The profile screen's bio row opens the page with the current bio. */
    private UpdateSignatureActivity open(String bio) {
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateSignatureActivity.launch(profile, bio);
        Intent intent = Shadows.shadowOf(profile).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateSignatureActivity.class, intent).setup().get();
    }

    @Test
    public void aNewBioIsSavedAndThePageCloses() {
        SignIn.bySmsCode(service, "13800000002");
        UpdateSignatureActivity page = open("Old words");
        EditText input = page.findViewById(R.id.signature_input);
        // The counter shows length over the limit: "Old words" has 9 characters against 20.
        assertEquals("9/20", ((TextView) page.findViewById(R.id.signature_count)).getText().toString());
        input.setText("Reads at night");
        ClickThrottle.reset();
        page.findViewById(R.id.signature_save).performClick();
        // Saving goes through the service, so the test waits for the page to finish rather than
        // checking right after the click.
        BookServiceRule.await(page::isFinishing);
        assertEquals(page.getString(R.string.signature_saved), ShadowToast.getTextOfLatestToast());
        // Reads the stored account of u2, the user the sign-in above belongs to, to confirm the
        // new bio reached the service.
        assertEquals("Reads at night", service.service().store().find("accounts", "userId", "u2").get("bio").getAsString());
    }

    @Test
    public void anEmptyBioIsRefusedAndThePageStays() {
        SignIn.bySmsCode(service, "13800000002");
        UpdateSignatureActivity page = open("");
        ClickThrottle.reset();
        page.findViewById(R.id.signature_save).performClick();
        // The refusal arrives as a toast, which is awaited since it may come after the click
        // returns.
        BookServiceRule.await(() -> page.getString(R.string.signature_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertTrue(page.findViewById(R.id.signature_input).isShown());
    }
}
