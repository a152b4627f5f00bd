/*
 * Builds comment-list responses byte by byte with NetWriter and checks that NdCommentData reads
 * the page info and each comment's fields, and that a failed header leaves only the result and the
 * server's message.
 */
package com.nd.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bookservice.NetWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdCommentDataTest {

    @Test
    public void readsPageInfoAndComments() {
        NetWriter w = new NetWriter(3001);
        // The outer record holds four page-info strings; the asserts read the first as recordNum
        // and the fourth as pageNum. The trailing 2 matches the two comment records that follow.
        w.writeInt(1).recordBegin().writeStrings("12", "2", "1", "6").writeInt(2);
        // Each comment record starts with its field count. This one has only 6 strings, so the two
        // trailing image fields are absent and vipImgSrc stays null.
        w.recordBegin().writeInt(6).writeStrings("u1", "Reader One", "/a.png", "Lovely", "2026-11-02", "5").recordEnd();
        w.recordBegin().writeInt(8).writeStrings("u2", "Night Owl", "/b.png", "Slow", "2026-11-03", "0", "/vip.png", "/hero.png").recordEnd();
        // Closes the outer record, which NetWriter prefixes with its byte length.
        w.recordEnd();

        NdCommentData data = new NdCommentData(w.toByteArray());

        assertEquals(10000, data.resultState);
        assertEquals(12, data.recordNum);
        assertEquals(6, data.pageNum);
        NdCommentData.CommentData second = (NdCommentData.CommentData) data.getCommentData().get(1);
        assertEquals("Night Owl", second.nickName);
        assertEquals("/hero.png", second.heroImgSrc);
        assertNull(((NdCommentData.CommentData) data.getCommentData().get(0)).vipImgSrc);
    }

    @Test
    public void failedHeadKeepsTheServersMessage() {
        // Only the header is written: result 10011 and a message, with no body. The comment list
        // is therefore expected to be null.
        NdCommentData data = new NdCommentData(new NetWriter(3001, 10011, "book removed").toByteArray());

        assertEquals(10011, data.resultState);
        assertEquals("book removed", data.errMsg);
        assertNull(data.getCommentData());
    }
}
