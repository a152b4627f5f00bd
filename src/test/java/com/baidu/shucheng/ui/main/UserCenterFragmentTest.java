/*
 * Tests the me tab, UserCenterFragment, as the last page of the main screen's home pager. Each
 * test signs a reader in through the rule's book service or stays a guest. It then opens the tab
 * with openMeTab, taps entries with tap and checks the intents they started. Screens the test
 * builds are recorded in opened and destroyed after every test, and in one test midway, before the
 * reader is signed out. Message data is seeded straight into the signed-in user's MessageDao, so
 * the unread badge and the message center show known conversations.
 */
package com.baidu.shucheng.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.UserMessageBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.BindPhoneActivity;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.cloud.CloudActivity;
import com.baidu.shucheng.ui.home.HomeActivity;
import com.baidu.shucheng.ui.home.HomeActivityTest;
import com.baidu.shucheng.ui.message.MessageActivity;
import com.baidu.shucheng.ui.message.MessageDetailActivity;
import com.baidu.shucheng.ui.message.MessageTypeHelper;
import com.baidu.shucheng.ui.message.db.MessageDao;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.favorite.FavoritesActivity;
import com.baidu.shucheng91.favorite.MyFavoriteFragment;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.setting.Setting;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Screens started from the tab are inserted at index 0, so they are destroyed before the main
     * screen that opened them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeAndSignOut() {
        closeOpened();
        AccountManager.setLoggedIn(false);
    }

    /** Closes the screens opened so far: what they still load (a reminder's image) shows nothing any more. */
    private void closeOpened() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // The list is cleared so that a later call, such as the one in the @After method, does not
        // destroy the same screens twice.
        opened.clear();
    }

    /** u1 signs in and keeps two conversations: the announcements (2 unread) and Night Owl (3 unread). */
    private void signInWithConversations() {
        SignIn.bySmsCode(service, "13800000001");
        // The message store is opened for the signed-in user's ID, so SignIn must run first.
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication(),
                AccountManager.getInstance().getUserInfo().getUserID());
        // The condition 1=1 matches every row, so rows left by earlier tests cannot change the
        // counts asserted later.
        dao.delete("1=1", null);
        dao.insert(conversation(1, "Announcements", 0, 2, "2026-12-01 10:00:00"));
        // The unread counts 2 and 3 are what the badge adds up: 2 + 3 = 5.
        dao.insert(conversation(102, "Night Owl", MessageTypeHelper.TEMPLATE_CHAT, 3, "2026-12-02 10:00:00"));
    }

    private static UserMessageBean.UserMessage conversation(int otherUserId, String name, int templateType, int bubble,
                                                            String time) {
        UserMessageBean.UserMessage m = new UserMessageBean.UserMessage();
        // template_type is written into the bean's JSON tree and the bean is rebuilt from that
        // tree, the same way a server reply would be read; the setters below then fill the other
        // fields.
        com.google.gson.JsonObject json = new com.google.gson.Gson().toJsonTree(m).getAsJsonObject();
        json.addProperty("template_type", templateType);
        m = new com.google.gson.Gson().fromJson(json, UserMessageBean.UserMessage.class);
        m.setOther_user_id(otherUserId);
        m.setOther_user_name(name);
        m.setContent("Hello");
        m.setBubble(bubble);
        m.setCreate_time(time);
        return m;
    }

    @Test
    public void meTabShowsTheUnreadCountAndOpensTheMessageCenter() {
        signInWithConversations();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        HomeFragment home = controller.get().getHomeFragment();
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) home.getViewPager().getAdapter();
        // The me tab is taken to be the last page; the assertion checks this before the test
        // relies on it.
        int me = adapter.getCount() - 1;
        assertTrue(adapter.getItem(me) instanceof UserCenterFragment);
        home.getViewPager().setCurrentItem(me, false);
        UserCenterFragment ucenter = (UserCenterFragment) adapter.getItem(me);
        // Both the view and the home fragment's own user-center state must be ready before the
        // badge is read.
        BookServiceRule.await(() -> ucenter.getView() != null && home.isUserCenterShowing());

        TextView badge = ucenter.getView().findViewById(R.id.ucenter_unread);
        // The badge shows once the unread counts have been loaded, so the test waits for it before
        // reading its text.
        BookServiceRule.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("5", badge.getText().toString());

        ucenter.getView().findViewById(R.id.ucenter_messages).performClick();
        Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void meTabsCloudEntryOpensTheFavouritesAndCloudPagesForASignedInReader() {
        AccountManager.setLoggedIn(false);
        // As a guest, the cloud entry starts the login screen instead of the cloud page.
        assertEquals(LoginActivity.class.getName(), tapCloud().getComponent().getClassName());

        SignIn.bySmsCode(service, "13800000001");
        // A second main screen is opened after sign-in; both stay in opened until teardown.
        Intent next = tapCloud();
        assertEquals(CloudActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CloudActivity> cloud = Robolectric.buildActivity(CloudActivity.class, next).setup();
        opened.add(0, cloud);
        // The cloud page's first fragment must be the favourites list.
        assertTrue(cloud.get().getSupportFragmentManager().getFragments().get(0) instanceof MyFavoriteFragment);
    }

    /** Opens the app on the me tab and taps its cloud entry: the screen the tab starts. */
    private Intent tapCloud() {
        UserCenterFragment ucenter = openMeTab();
        ClickThrottle.reset();
        ucenter.getView().findViewById(R.id.ucenter_cloud).performClick();
        return Shadows.shadowOf(ucenter.getActivity()).getNextStartedActivity();
    }

    /** Opens the app and turns to its me tab, as a tap on the tab does. */
    private UserCenterFragment openMeTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        HomeFragment home = controller.get().getHomeFragment();
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) home.getViewPager().getAdapter();
        home.getViewPager().setCurrentItem(adapter.getCount() - 1, false);
        UserCenterFragment ucenter = (UserCenterFragment) adapter.getItem(adapter.getCount() - 1);
        BookServiceRule.await(() -> ucenter.getView() != null && home.isUserCenterShowing());
        return ucenter;
    }

    @Test
    public void headerShowsTheSignedInReaderWhoseAvatarOpensHisHomePageAndAGuestsOpensTheLogin() {
        AccountManager.setLoggedIn(false);
        UserCenterFragment guest = openMeTab();
        ClickThrottle.reset();
        guest.getView().findViewById(R.id.ucenter_avatar).performClick();
        // A guest's avatar click must start the login screen.
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(guest.getActivity()).getNextStartedActivity().getComponent().getClassName());

        SignIn.bySmsCode(service, "13900022002", true);
        // The expected name is read from the account after sign-in and compared with the header
        // once it has loaded.
        String name = AccountManager.getInstance().getUserInfo().getNickName();
        UserCenterFragment reader = openMeTab();
        TextView shownName = reader.getView().findViewById(R.id.ucenter_name);
        BookServiceRule.await(() -> name.equals(shownName.getText().toString()));
        ClickThrottle.reset();
        reader.getView().findViewById(R.id.ucenter_avatar).performClick();
        assertEquals(HomeActivity.class.getName(),
                Shadows.shadowOf(reader.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipCardAndTheVipReminderOnceInTenDaysOpenTheMembershipPage() {
        SignIn.bySmsCode(service, "13900022001", true);
        AtomicBoolean configLoaded = new AtomicBoolean();
        // The observer sets the flag when the home configuration notifies; reset() is called only
        // after the observer is added, so the reload that follows cannot be missed.
        HomeConfig.addObserver((observable, data) -> configLoaded.set(true));
        HomeConfig.reset();
        BookServiceRule.await(configLoaded::get);

        UserCenterFragment ucenter = openMeTab();
        TextView status = ucenter.getView().findViewById(R.id.ucenter_vip_status);
        BookServiceRule.await(() -> "Not a VIP".equals(status.getText().toString()));
        assertEquals("Join", ((TextView) ucenter.getView().findViewById(R.id.ucenter_vip_url_desc)).getText().toString());
        ClickThrottle.reset();
        ucenter.getView().findViewById(R.id.ucenter_vip_card).performClick();
        assertMembershipPage(Shadows.shadowOf(ucenter.getActivity()).getNextStartedActivity());

        // the teenage reminder of a signed-in reader, and the VIP reminder fetched when the tab was made (its fetch ended)
        assertTrue(shownDialogWith(R.id.dialog_yes) != null);
        // Reads the tab's private vipRemind field through reflection and waits until the reminder
        // fetch has filled it.
        BookServiceRule.await(() -> fetchedVipReminder(ucenter) != null);
        ((HomeFragment) ucenter.getParentFragment()).getViewPager().setCurrentItem(0, false);
        ((HomeFragment) ucenter.getParentFragment()).getViewPager().setCurrentItem(
                ((HomeFragment) ucenter.getParentFragment()).getViewPager().getAdapter().getCount() - 1, false);
        BookServiceRule.await(() -> shownDialogWith(R.id.vip_remind_image) != null);
        Dialog reminder = shownDialogWith(R.id.vip_remind_image);
        // The reminder's show time must have been saved within the last 60000 ms, one minute,
        // because the ten-day rule is counted from it.
        assertTrue(System.currentTimeMillis() - Utils.getVipRemindTime() < 60000L);
        reminder.findViewById(R.id.vip_remind_image).performClick();
        // Tapping the image must close the dialog before it opens the membership page.
        assertTrue(!reminder.isShowing());
        assertMembershipPage(Shadows.shadowOf(ucenter.getActivity()).getNextStartedActivity());

        // within ten days a new me tab asks for no reminder (the first app closed: a reminder still loading there is not shown)
        closeOpened();
        // Clearing the list of shown dialogs means shownDialogWith can find only dialogs opened
        // from here on.
        ShadowDialog.reset();
        UserCenterFragment again = openMeTab();
        TextView againStatus = again.getView().findViewById(R.id.ucenter_vip_status);
        BookServiceRule.await(() -> "Not a VIP".equals(againStatus.getText().toString()));
        HomeFragment home = (HomeFragment) again.getParentFragment();
        home.getViewPager().setCurrentItem(0, false);
        home.getViewPager().setCurrentItem(home.getViewPager().getAdapter().getCount() - 1, false);
        // The saved reminder time is less than ten days old, so the new tab shows no reminder
        // dialog.
        assertNull(shownDialogWith(R.id.vip_remind_image));
    }

    @Test
    public void signedInReadersOtherEntriesEachOpenTheScreenTheirCodeNames() {
        SignIn.bySmsCode(service, "13900022091", true);
        UserCenterFragment ucenter = openMeTab();
        assertEquals(Setting.class.getName(), tap(ucenter, R.id.ucenter_setting).getComponent().getClassName());
        assertEquals(FavoritesActivity.class.getName(),
                tap(ucenter, R.id.ucenter_favorites).getComponent().getClassName());
        assertEquals(BindPhoneActivity.class.getName(),
                tap(ucenter, R.id.ucenter_bind_phone).getComponent().getClassName());
        // pages and paths are matched by index: each entry must open the web page whose URL holds
        // the path at the same position.
        int[] pages = {R.id.ucenter_card, R.id.ucenter_recharge, R.id.ucenter_member};
        String[] paths = {"/web/card", "/web/recharge", "/web/member"};
        for (int i = 0; i < pages.length; i++) {
            Intent next = tap(ucenter, pages[i]);
            assertEquals("com.baidu.shucheng.ui.common.CommWebViewActivity", next.getComponent().getClassName());
            // The URL is used as the failure message, so a wrong page shows its full address.
            assertTrue(next.getStringExtra("url"), next.getStringExtra("url").contains(paths[i]));
        }
    }

    @Test
    public void myCommentsListsTheReadersOwnComments() {
        RecyclerView list = openAsReaderOne(R.id.ucenter_comments, HomeActivity.class).findViewById(R.id.user_home_list);
        // containsAll allows other comments in the list as long as both of the reader's own
        // comments are shown.
        BookServiceRule.await(() -> HomeActivityTest.shownComments(list).containsAll(
                java.util.Arrays.asList("The ferry chapter is my favourite.", "Lonely in a good way.")));
    }

    /** u1 signs in, taps the me tab's entry and gets the screen of that type it starts. */
    private <T extends android.app.Activity> T openAsReaderOne(int entryId, Class<T> type) {
        SignIn.bySmsCode(service, "13800000001");
        Intent next = tap(openMeTab(), entryId);
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        // Put first so it is destroyed before the main screen that started it.
        opened.add(0, screen);
        return screen.get();
    }

    /** Taps one entry of the me tab and returns the screen it started. */
    private static Intent tap(UserCenterFragment ucenter, int entryId) {
        ClickThrottle.reset();
        ucenter.getView().findViewById(entryId).performClick();
        Intent next = Shadows.shadowOf(ucenter.getActivity()).getNextStartedActivity();
        // The message names the entry's id, so a tap that started nothing points to the failing
        // entry.
        assertTrue("entry " + entryId + " started no screen", next != null);
        return next;
    }

    private static void assertMembershipPage(Intent next) {
        assertEquals("com.baidu.shucheng.ui.common.CommWebViewActivity", next.getComponent().getClassName());
        // The membership page is a web page whose URL holds /web/member.
        assertTrue(next.getStringExtra("url").contains("/web/member"));
    }

    /** The reminder the tab fetched when it was made: null until the fetch's answer has come. */
    private static Object fetchedVipReminder(UserCenterFragment ucenter) {
        try {
            // vipRemind is private, so it is read through reflection; a missing field or failed
            // access becomes an AssertionError that fails the test.
            Field reminder = UserCenterFragment.class.getDeclaredField("vipRemind");
            reminder.setAccessible(true);
            return reminder.get(ucenter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Dialog shownDialogWith(int viewId) {
        // The shadow's list can include dialogs that were later dismissed, so only dialogs still
        // showing are searched.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void centerListsTheReadersConversationsFromTheServiceKeepsThemAndOpensOne() {
        MessageActivity center = openAsReaderOne(R.id.ucenter_messages, MessageActivity.class);
        ListView list = center.findViewById(R.id.message_list);
        // Four rooms are expected: the two seeded ones plus Notifications and Welfare, which come
        // from the rule's service.
        BookServiceRule.await(() -> list.getAdapter().getCount() == 4);
        List<String> rooms = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            rooms.add(((UserMessageBean.UserMessage) list.getAdapter().getItem(i)).getOther_user_name());
        }
        // newest first: a chat that an earlier test wrote in comes sooner
        java.util.Collections.sort(rooms);
        assertEquals("[Announcements, Night Owl, Notifications, Welfare]", rooms.toString());
        // The seeded and fetched conversations together are kept in u1's store, four in all.
        assertEquals(4, new MessageDao(RuntimeEnvironment.getApplication(), "u1").queryConversations().size());

        int chat = 0;
        // The chat's position depends on that order, so it is searched for by name.
        while (!"Night Owl".equals(((UserMessageBean.UserMessage) list.getAdapter().getItem(chat)).getOther_user_name())) {
            chat++;
        }
        // A row view is built from the adapter, so the click reaches the list's item handler as a
        // real tap would.
        list.performItemClick(list.getAdapter().getView(chat, null, list), chat, chat);
        Intent next = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        // The other user's id, 102 for Night Owl, is passed in the conversation_type extra.
        assertEquals(102, next.getIntExtra("conversation_type", -1));
        assertEquals(MessageTypeHelper.TEMPLATE_CHAT, next.getIntExtra("conversation_template_type", 0));
    }
}
