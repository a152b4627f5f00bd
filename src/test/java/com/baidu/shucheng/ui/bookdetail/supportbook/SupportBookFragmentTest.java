/*
 * Hosts SupportBookFragment in a bare FragmentActivity and drives its ticket-giving and recharge
 * paths against the book service. open first fetches book 1001's support info with a NetRequest
 * and waits for the answer. It then gives the fragment the book id, a requester and the ticket
 * part of that answer before adding it, so the fragment's view is built from data that is already
 * there. The tests tap a tier and the submit button, then check the toast, the stored support rows
 * or the started recharge screen. close tears the host down unless the test already destroyed it,
 * then logs out.
 */
package com.baidu.shucheng.ui.bookdetail.supportbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.baidu.netprotocol.SupportBookBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import bookservice.BookServiceRule;

/** The older one-in-all support screen (nothing hosts it in the app: the test does). */
@RunWith(RobolectricTestRunner.class)
public class SupportBookFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<FragmentActivity> host;

    @After
    public void close() {
        // ticketsGivenAfterLeavingAreStillConfirmed destroys the host itself, so the second
        // destroy is skipped.
        if (!host.get().isDestroyed()) {
            host.pause().stop().destroy();
        }
        AccountManager.setLoggedIn(false);
    }

    /** A new reader (no coins, 5 monthly tickets) opens the screen for book 1001 with its ticket info. */
    private SupportBookFragment open(String phone) {
        SignIn.bySmsCode(service, phone, true);
        // The callbacks hand the answer back through an AtomicReference, which the await below
        // polls.
        AtomicReference<ApiResponse> info = new AtomicReference<>();
        new NetRequest().request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getSupportInfoUrl("1001"), ApiResponse.class,
                null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse data, NetRequest.ResponseInfo responseInfo) {
                        info.set(data);
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                        // On error, a response holding only the error code is stored, so the wait
                        // below still ends.
                        info.set(new ApiResponse("{\"code\":" + errorCode + "}"));
                    }
                }, true);
        BookServiceRule.await(() -> info.get() != null);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        SupportBookFragment fragment = SupportBookFragment.newInstance();
        fragment.setBookId("1001");
        fragment.setRequester(new NetRequest());
        // Only the ticket section of the support info reaches the fragment.
        fragment.setTicketBean(SupportBookBean.getIns(info.get().getData()).getTicket());
        // commitNow adds the fragment at once, so its view exists when open returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static String text(SupportBookFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void readerGivesAllMonthlyTickets() {
        SupportBookFragment fragment = open("13600000401");
        // A new reader's coin balance shows as 0.
        assertEquals("0", text(fragment, R.id.batch_buy_balance));
        // Tier 6's title carries all 5 tickets the reader holds.
        assertEquals("5月票", ((TextView) fragment.getView().findViewById(R.id.support_tier6)
                .findViewById(R.id.support_tier_title)).getText().toString());

        ClickThrottle.reset();
        fragment.getView().findViewById(R.id.support_tier6).performClick();
        // Choosing tier 6 switches the submit button to the vote-tickets action.
        assertEquals(host.get().getString(R.string.support_vote_tickets), text(fragment, R.id.support_submit));
        fragment.getView().findViewById(R.id.support_submit).performClick();
        BookServiceRule.await(host.get()::isFinishing);

        assertEquals(host.get().getString(R.string.support_tickets_given, 5), ShadowToast.getTextOfLatestToast());
        String me = service.service().store().find("users", "phone", "13600000401").get("id").getAsString();
        // Sums the amount of every support row this user has, giving 5, the number of tickets
        // given.
        assertEquals(5, service.service().store().where("support", "userId", me).stream()
                .mapToInt(row -> row.get("amount").getAsInt()).sum());
    }

    /** The reader gives the tickets and leaves before the answer comes: the app stays up and says they were given. */
    @Test
    public void ticketsGivenAfterLeavingAreStillConfirmed() {
        SupportBookFragment fragment = open("13600000403");
        ClickThrottle.reset();
        fragment.getView().findViewById(R.id.support_tier6).performClick();
        fragment.getView().findViewById(R.id.support_submit).performClick();
        // The host is destroyed right after submitting, before the answer comes; the toast below
        // must still appear.
        host.pause().stop().destroy();

        String given = host.get().getString(R.string.support_tickets_given, 5);
        BookServiceRule.await(() -> given.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tooFewCoinsOpensRecharge() {
        SupportBookFragment fragment = open("13600000402");
        // With 0 coins the submit button reads buy_recharge from the start, and clicking it starts
        // CommWebViewActivity on the recharge page.
        assertEquals(host.get().getString(R.string.buy_recharge), text(fragment, R.id.support_submit));

        ClickThrottle.reset();
        fragment.getView().findViewById(R.id.support_submit).performClick();

        Intent recharge = Shadows.shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CommWebViewActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getStringExtra("url"), recharge.getStringExtra("url").startsWith(service.url("/web/recharge")));
    }
}
