/*
 * Checks the channel picker end to end against the test book service. A style page is pulled and
 * saved through FormCache, and the zone style config is loaded and awaited, before the activity is
 * built, so both are in place when it starts. Two of its four rows are then tapped. Back must
 * finish the activity, store each chosen channel's list position through ChannelPrefs and write
 * the PYH_TAB entries. In time the service store must also hold the chosen ids joined by commas.
 */
package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import bookservice.BookServiceRule;

import com.baidu.netprotocol.NdStyleFormData;
import com.baidu.netprotocol.NdZoneConfigData;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.zone.channel.ChannelItem;
import com.nd.android.pandareader.zone.channel.ChannelPrefs;
import com.nd.android.pandareader.zone.channel.FormCache;
import com.nd.android.pandareader.zone.style.StyleConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PyhChannelActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<PyhChannelActivity> controller;

    /**
     * The controller is only set once a test has built the activity, so it may be null here;
     * pause, stop and destroy end that activity's lifecycle before the next test.
     */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void chosenChannelsAreSavedInOrderAndSentToTheClub() {
        Context context = RuntimeEnvironment.getApplication();
        NdStyleFormData page = new DataPullover().pull(DataPullover.ActionType.ACT, 1,
                service.url("/api/pyh/page"), NdStyleFormData.class);
        assertNotNull(page);
        FormCache.save(context, page);
        // A one-element array lets the anonymous callback set a flag that the test reads
        // afterwards.
        final boolean[] configLoaded = {false};
        // Both onPulled and onError set the flag, so the wait below ends whether the config
        // request succeeds or fails.
        StyleConfig.loadConfig(new DataPullover(), new PullCallback<NdZoneConfigData>() {
            @Override
            public void onPulled(int id, NdZoneConfigData data, NetRequest.ResponseInfo info) {
                configLoaded[0] = true;
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                configLoaded[0] = true;
            }
        });
        BookServiceRule.await(() -> configLoaded[0]);

        controller = Robolectric.buildActivity(PyhChannelActivity.class).setup();
        PyhChannelActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.channelList);
        assertEquals(4, list.getAdapter().getCount());
        // nothing chosen yet: the order editor cannot open
        assertFalse(activity.findViewById(R.id.right_view).isEnabled());

        // Row index 3 is tapped before row 1, yet the positions asserted below are 2 and 4: the
        // tapped indexes 1 and 3 plus one, whatever the tap order.
        list.getAdapter().getView(3, null, list).performClick();
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(activity.findViewById(R.id.right_view).isEnabled());
        assertEquals("All books", ((ChannelItem) list.getAdapter().getItem(3)).getTitle());

        // The back key goes straight to onKeyDown, so the activity's own back handling decides to
        // save and finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        Map positions = ChannelPrefs.loadPositions(activity);
        assertEquals(2, positions.get("pyh2"));
        assertEquals(4, positions.get("pyh4"));
        // Keys in the PYH_TAB preferences are the prefix followed by a channel id; pyh2 is
        // expected at 1 and pyh3 at 2.
        assertEquals(1, activity.getSharedPreferences("PYH_TAB", 0).getInt("PYH_TABpyh2", 0));
        assertEquals(2, activity.getSharedPreferences("PYH_TAB", 0).getInt("PYH_TABpyh3", 0));
        // The service write is not asserted at once; the test waits until the store has a
        // pyh_sections entry whose sections value is "pyh2,pyh4".
        BookServiceRule.await(() -> service.service().store().find("pyh_sections", "sections", "pyh2,pyh4") != null);
    }
}
