/*
 * Pulls the personal-data answer for a session id through DataPullover and checks what
 * NdPersonalData reads from it. For a session the test registers, that is the nickname, level,
 * coins and first extension entry; for an empty session id, it is the server's refusal. The store
 * is set up before each pull because the answer is computed from the rows it holds.
 */
package com.nd.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bookservice.BookServiceRule;

import com.baidu.shucheng91.common.data.DataPullover;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdPersonalDataTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Both tests go through this helper, so they differ only in the sessionid placed in the query.
     */
    private NdPersonalData pull(String sessionId) {
        return new DataPullover().pull(DataPullover.ActionType.QT, 2004,
                service.url("/zone/personal?sessionid=" + sessionId), NdPersonalData.class);
    }

    @Test
    public void readsTheSignedInUsersData() {
        JsonObject session = new JsonObject();
        session.addProperty("session", "personal-test");
        session.addProperty("userId", "u1");
        // Store.add keeps the row in memory only and gives it the next numeric id, since the row
        // carries none.
        service.service().store().add("sessions", session);
        // where hands back the table's own row objects, so adding coins here changes the stored
        // user row itself; hence the expected userPandaCoin of 120.
        service.service().store().where("users", "id", "u1").get(0).addProperty("coins", 120);

        NdPersonalData data = pull("personal-test");

        assertEquals(10000, data.resultState);
        assertEquals("Reader One", data.nickName);
        assertEquals(2, data.userLevel);
        assertEquals(120f, data.userPandaCoin, 0f);
        NdPersonalData.Entry entry = (NdPersonalData.Entry) data.extendEntryList.get(0);
        assertEquals(NdPersonalData.Entry.Templet.temp1, entry.templet);
        assertEquals("comments", entry.code);
        assertEquals("My comments", entry.title);
    }

    @Test
    public void unknownSessionGivesTheServersMessage() {
        // With an empty session id the test expects result 10001, the server's message, and no
        // nickname filled in.
        NdPersonalData data = pull("");

        assertEquals(10001, data.resultState);
        assertEquals("not signed in", data.errMsg);
        assertNull(data.nickName);
    }
}
