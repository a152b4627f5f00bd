/*
 * Checks PurchaseHintActivity opened over Reader, an activity that reports an online NDB reader
 * type, against the book service of BookServiceRule. reader() and prompt() build both screens
 * through Robolectric and keep their controllers in screens, which closeScreens tears down newest
 * first. The prompt shows an AlertDialogBuilder, reached through dialog(). Its positive button
 * leads to the purchase dialog, or to the login screen for a guest. Its negative button ends the
 * prompt. The Reader records the result code it receives for request 4101.
 */
package com.baidu.shucheng91.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The old-format purchase prompt that the online NDB readers open at a book's last free page. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHintActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /** An online NDB reader as the prompt sees it: it waits for the answer of request 4101. */
    public static class Reader extends BaseActivity {
        /**
         * Result codes received for request 4101, in order of arrival; other request codes are not
         * recorded.
         */
        final List<Integer> results = new ArrayList<>();

        @Override
        public ActivityType getActivityType() {
            return ActivityType.ndbtype1_online;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 4101) {
                results.add(resultCode);
            }
        }
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void forgetEarlierTaps() {
        ClickThrottle.reset();
    }

    @After
    public void closeScreens() {
        // Newest first, so a prompt is destroyed before the reader beneath it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    private Reader reader() {
        // setup() runs create, start and resume, so the reader is the resumed screen when the
        // prompt opens over it.
        ActivityController<Reader> controller = Robolectric.buildActivity(Reader.class).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Opens the prompt for book 1001 (The Lantern Road) as the reader does. */
    private PurchaseHintActivity prompt(Reader reader) {
        SimplePaymentEntity entity = new SimplePaymentEntity();
        entity.setId("1001");
        entity.setName("The Lantern Road");
        // code_des is the text the prompt shows, which the first test looks for.
        // code_payment_entity carries the book as a SimplePaymentEntity.
        Intent intent = new Intent(reader, PurchaseHintActivity.class)
                .putExtra("code_des", "The rest of this book is for sale.")
                .putExtra("code_payment_entity", entity);
        ActivityController<PurchaseHintActivity> controller = Robolectric.buildActivity(PurchaseHintActivity.class, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree for a TextView whose text equals the given text
        // exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static AlertDialogBuilder dialog() {
        // The latest dialog shown anywhere in the test; the cast expects it to be the prompt's
        // AlertDialogBuilder.
        return (AlertDialogBuilder) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aSignedInUserBuysTheBookAndTheReaderIsToldItIsBought() {
        SignIn.bySmsCode(service, "13800000231", true);
        JsonObject wallet = BaseBuyPaymentTest.credit(service, "13800000231", 5);
        Reader reader = reader();
        PurchaseHintActivity hint = prompt(reader);
        AlertDialogBuilder hintDialog = dialog();
        assertTrue(shows(hintDialog.getWindow().getDecorView(), "The rest of this book is for sale."));

        // For a signed-in user the positive button leads to the purchase dialog held by
        // loginManager.payment.
        hintDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BaseBuyPaymentTest.await(() -> hint.loginManager.payment.dialog != null && hint.loginManager.payment.dialog.isShowing());
        // Reset just before the click, so the earlier button press cannot throttle it.
        ClickThrottle.reset();
        hint.loginManager.payment.dialog.getContentView().findViewById(R.id.buy_button).performClick();

        // The prompt finishes and the reader gets RESULT_OK once. The 5 credited coins less the 2
        // charged leave 3.
        BaseBuyPaymentTest.await(() -> !reader.results.isEmpty() && hint.isFinishing());
        assertEquals(List.of(Activity.RESULT_OK), reader.results);
        // The whole book's one priced chapter costs 2 coins.
        assertEquals(3, wallet.get("coins").getAsInt());
    }

    @Test
    public void aGuestIsSentToSignInAndCancelTellsTheReaderNothingWasBought() {
        AccountManager.setLoggedIn(false);
        Reader reader = reader();
        PurchaseHintActivity hint = prompt(reader);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A guest gets LoginActivity started for a result, and the reader has received no result
        // yet.
        Intent login = shadowOf(hint).getNextStartedActivityForResult().intent;
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity", login.getComponent().getClassName());
        assertTrue(reader.results.isEmpty());

        // A second prompt, cancelled.
        PurchaseHintActivity again = prompt(reader);
        // dialog() now returns the second prompt's dialog, because it is the latest one shown.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of(Activity.RESULT_CANCELED), reader.results);
        assertTrue(again.isFinishing());
    }
}
