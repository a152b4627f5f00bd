/*
 * Drives ProtocolParser.parseProtocal with responses that NetWriter encodes. The action id in the
 * header selects the response type, and nested records come back as lists. An unknown id or a
 * non-success result turns into error data that keeps the action id as text. NetWriter writes each
 * int as four big-endian bytes and puts a length in front of each string and record, so every
 * layout here must follow the parser's field order exactly.
 */
package com.nd.netprotocol.netreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import bookservice.NetWriter;

import org.junit.Test;

public class ProtocolParserTest {

    @Test
    public void decodesFrameListByActionId() {
        NetWriter w = new NetWriter(1002);
        // Inside the outer record, the two strings come first and then 60, which is read as
        // NextUpdateTimeSpan.
        w.writeInt(1).recordBegin().writeStrings("1002", "app").writeInt(60);
        // One frame record named store, followed by 2, which matches the two tab records written
        // inside it.
        w.writeInt(1).recordBegin().writeString("store").writeInt(2);
        w.recordBegin().writeString("Hot").writeInt(7).writeString("ndaction:hot").recordEnd();
        // This second tab carries an extra trailing string, yet its Title and TabID still come out
        // as New and 8.
        w.recordBegin().writeString("New").writeInt(8).writeString("ndaction:new").writeString("extra").recordEnd();
        // Closes the frame record first, then the outer one.
        w.recordEnd().recordEnd();

        ProtocolData.Response_1002 data =
                (ProtocolData.Response_1002) ProtocolParser.parseProtocal(new NetReader(w.toByteArray()));

        assertEquals(60, data.NextUpdateTimeSpan);
        assertEquals("store", data.FrameList.get(0).FrameName);
        assertEquals("New", data.FrameList.get(0).FrameTabList.get(1).Title);
        assertEquals(8, data.FrameList.get(0).FrameTabList.get(1).TabID);
    }

    @Test
    public void decodesPortalFormsWithTheirStyleItems() {
        NetWriter w = new NetWriter(2001);
        w.writeInt(1).recordBegin().writeStrings("2001", "app").writeInt(600).writeString("Store").writeInt(2)
                .writeString("store").writeInt(1);
        // 5000000000 is beyond int range, so writeInt64 splits it into a high int of 1 and a low
        // int of 705032704 (1*4294967296 + 705032704). RecordCount must combine both to get the
        // value back.
        w.recordBegin().writeInt(1).writeStrings("Banner", "").writeInt(0).writeStrings("", "", "")
                .writeInt64(5000000000L).writeInt(1).writeInt(1);
        w.writeInt(1).recordBegin().writeStrings("Lantern", "/c.png", "ndaction:readbook(bookid=1001)").writeInt(3)
                .writeInt(0).writeString("b1").recordEnd();
        // The last string of the form record, banner, is what the test expects as FormName.
        w.writeInt(0).writeInt(60).writeStrings("", "banner").recordEnd();
        // The one string written after the form record is expected as FocusFormName.
        w.writeString("banner").recordEnd();

        ProtocolData.Response_2000 data =
                (ProtocolData.Response_2000) ProtocolParser.parseProtocal(new NetReader(w.toByteArray()));

        ProtocolData.PortalForm form = data.FormList.get(0);
        assertEquals(5000000000L, form.RecordCount);
        assertEquals("banner", form.FormName);
        assertEquals("Lantern", ((ProtocolData.PortalItem_Style1) form.DataItemList.get(0)).Title);
        assertEquals("banner", data.FocusFormName);
    }

    @Test
    public void unknownActionIdGivesErrorData() {
        // Action 4242 gets only a header; the test expects result false and the id kept as the
        // text 4242.
        ProtocolData.BaseProtocalData data = ProtocolParser.parseProtocal(new NetReader(new NetWriter(4242).toByteArray()));

        assertFalse(data.result);
        assertEquals("4242", data.ActionID);
    }

    @Test
    public void failedHeadCheckGivesErrorData() {
        // The header carries result 500 instead of NetWriter.RESULT_OK, with the message busy. The
        // parser must report the failure, the message and the action id.
        byte[] bytes = new NetWriter(2001, 500, "busy").toByteArray();

        ProtocolData.BaseProtocalData data = ProtocolParser.parseProtocal(new NetReader(bytes));

        assertFalse(data.result);
        assertEquals("busy", data.errorMsg);
        assertEquals("2001", data.ActionID);
    }
}
