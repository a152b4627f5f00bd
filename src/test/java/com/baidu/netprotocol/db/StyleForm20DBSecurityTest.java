/*
 * Checks the local record of closed activities kept by StyleForm20DBSecurity.
 * peekFirstAliveActivity returns the form from the list when now lies within its begin and end
 * times and it has no closing record; insertRecord adds that record. Each test opens the database
 * from obtain() and closes it in a finally block.
 */
package com.baidu.netprotocol.db;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StyleForm20DBSecurityTest {

    /**
     * Sets only the fields the peek reads; times are epoch milliseconds.
     */
    private static StyleForm20 activity(int id, long begin, long end, long duration) {
        StyleForm20 form = new StyleForm20();
        form.activityID = id;
        form.beginTime = begin;
        form.endTime = end;
        form.duration = duration;
        return form;
    }

    /**
     * Wraps one form in the ArrayList type that peekFirstAliveActivity takes.
     */
    private static ArrayList<StyleForm> list(StyleForm form) {
        ArrayList<StyleForm> forms = new ArrayList<>();
        forms.add(form);
        return forms;
    }

    @Test
    public void activityIsOfferedUntilClosed() {
        long now = System.currentTimeMillis();
        StyleForm20 form = activity(7, now - 1000, now + 3600000, 0);
        StyleForm20DBSecurity db = StyleForm20DBSecurity.obtain();
        db.openDB();
        try {
            assertSame(form, db.peekFirstAliveActivity(list(form)));
            db.insertRecord(form);
            // closed, and a duration of 0 never offers it again in the same window
            assertNull(db.peekFirstAliveActivity(list(form)));
            // The same id 7 with a later begin and end is offered again, so a closing record does
            // not block the id in a new window.
            StyleForm20 renewed = activity(7, now - 500, now + 7200000, 0);
            assertSame(renewed, db.peekFirstAliveActivity(list(renewed)));
        } finally {
            db.closeDB();
        }
    }

    @Test
    public void endedActivityIsNotOffered() {
        long now = System.currentTimeMillis();
        StyleForm20DBSecurity db = StyleForm20DBSecurity.obtain();
        db.openDB();
        try {
            // The window ended an hour before now, so nothing is offered even though no record
            // exists.
            assertNull(db.peekFirstAliveActivity(list(activity(8, now - 7200000, now - 3600000, 0))));
        } finally {
            db.closeDB();
        }
    }
}
