/*
 * Round-trips ad request and response messages through their ADAPTER encode and decode. It checks
 * equality, the toString layout, boxed and enum fields, and that a position ad's raw bytes come
 * back unchanged. It also checks that a request cut one byte short fails with EOFException.
 */
package com.tencent.protocol.sspservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import okio.Buffer;
import okio.ByteString;

import org.junit.Test;

public class SspMessagesTest {

    @Test
    public void anAdRequestAndAnswerSurviveTheWire() throws IOException {
        SspRequest.SspRequestBuilder builder = new SspRequest.SspRequestBuilder()
                .setRequestId("r-1")
                .setApp(new App())
                .setDevice(new Device.DeviceBuilder().setModel("Pixel").setDevicetype(DeviceType.PHONE).build());
        // The positions go into the builder's own list rather than through a setter, and build
        // carries them into the message.
        builder.position.addAll(Arrays.asList(new Position(7L, 2, 0), new Position(8L, 1, 1)));
        SspRequest request = builder.build();
        SspRequest read = SspRequest.ADAPTER.decode(SspRequest.ADAPTER.encode(request));
        // The message is compared with its decoded copy, so any field lost on the wire fails this
        // check.
        assertEquals(request, read);
        assertTrue(read.toString().startsWith("SspRequest{request_id=r-1, app=App{}, device="));
        // pos_id is a boxed Long, so the expected value is boxed too for assertEquals to match.
        assertEquals(Long.valueOf(8L), read.position.get(1).pos_id);
        // Enum constants are single instances, so decoding must give back the very same PHONE.
        assertSame(DeviceType.PHONE, read.device.devicetype);

        // Fields of a position's ads that this side does not model are kept as they came.
        byte[] posAd = new Buffer().writeByte(0x08).writeByte(0x2a).writeByte(0x12).writeByte(0x01).writeByte('x').readByteArray();
        SspResponse.SspResponseBuilder answer = new SspResponse.SspResponseBuilder().setCode(0).setRequestId("r-1");
        answer.pos_ad.add(PosAd.ADAPTER.decode(posAd));
        SspResponse response = SspResponse.ADAPTER.decode(SspResponse.ADAPTER.encode(answer.build()));
        // After the whole response has been encoded and decoded, the first position ad must still
        // encode to exactly the bytes it was read from.
        assertEquals(ByteString.of(posAd), ByteString.of(PosAd.ADAPTER.encode(response.pos_ad.get(0))));
        // fromValue gives null for a number that no DeviceType constant has.
        assertNull(DeviceType.fromValue(9));
    }

    @Test(expected = java.io.EOFException.class)
    public void aCutOffRequestIsRefused() throws IOException {
        byte[] bytes = SspRequest.ADAPTER.encode(new SspRequest.SspRequestBuilder().setRequestId("r-2").build());
        // The request id is its only field, so dropping the last byte cuts that field short and
        // decoding runs past the end.
        SspRequest.ADAPTER.decode(Arrays.copyOf(bytes, bytes.length - 1));
    }
}
