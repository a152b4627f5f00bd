package com.nd.netprotocol.netreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import bookservice.NetWriter;

import org.junit.Test;

public class ProtocolParserTest {

    @Test
    public void decodesFrameListByActionId() {
        NetWriter w = new NetWriter(1002);
        w.writeInt(1).recordBegin().writeStrings("1002", "app").writeInt(60);
        w.writeInt(1).recordBegin().writeString("store").writeInt(2);
        w.recordBegin().writeString("Hot").writeInt(7).writeString("ndaction:hot").recordEnd();
        w.recordBegin().writeString("New").writeInt(8).writeString("ndaction:new").writeString("extra").recordEnd();
        w.recordEnd().recordEnd();

        ProtocolData.Response_1002 data =
                (ProtocolData.Response_1002) ProtocolParser.parseProtocal(new NetReader(w.toByteArray()));

        assertEquals(60, data.NextUpdateTimeSpan);
        assertEquals("store", data.FrameList.get(0).FrameName);
        assertEquals("New", data.FrameList.get(0).FrameTabList.get(1).Title);
        assertEquals(8, data.FrameList.get(0).FrameTabList.get(1).TabID);
    }

    @Test
    public void failedHeadCheckGivesErrorData() {
        byte[] bytes = new NetWriter(2001, 500, "busy").toByteArray();

        ProtocolData.BaseProtocalData data = ProtocolParser.parseProtocal(new NetReader(bytes));

        assertFalse(data.result);
        assertEquals("busy", data.errorMsg);
        assertEquals("2001", data.ActionID);
    }
}
