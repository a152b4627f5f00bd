package com.baidu.shucheng.ui.message;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.baidu.netprotocol.MessageDetail;
import com.baidu.shucheng91.util.OpenedScreens;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Test set-up shared by the message room tests. */
final class MessageRooms {

    private MessageRooms() {
    }

    /** The room's screen as the message center opens it (MessageDetailActivity.start from a page). */
    static FragmentActivity open(OpenedScreens screens, int room, String title, int templateType) {
        android.app.Activity host = screens.track(Robolectric.buildActivity(android.app.Activity.class).setup()).get();
        MessageDetailActivity.start(host, room, title, templateType);
        return screens.track(Robolectric.buildActivity(MessageDetailActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup()).get();
    }

    /** The texts of the messages the list shows. */
    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageDetail) {
                texts.add(((MessageDetail) item).getContent());
            }
        }
        return texts;
    }
}
