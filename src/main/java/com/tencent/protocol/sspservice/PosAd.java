package com.tencent.protocol.sspservice;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import okio.ByteString;

import java.io.IOException;

/**
 * The message of the ads answered for one position in the ad request protocol. No field of it is read or set here, so each one
 * is kept as it came (unknown fields): a decoded PosAd encodes to the same bytes.
 */
public final class PosAd extends Message<PosAd, PosAd.Builder> {

    public static final ProtoAdapter<PosAd> ADAPTER = new PosAdAdapter();

    public PosAd() {
        this(ByteString.EMPTY);
    }

    public PosAd(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof PosAd && unknownFields().equals(((PosAd) other).unknownFields());
    }

    @Override
    public int hashCode() {
        return unknownFields().hashCode();
    }

    public static final class Builder extends Message.Builder<PosAd, Builder> {
        @Override
        public PosAd build() {
            return new PosAd(buildUnknownFields());
        }
    }

    private static final class PosAdAdapter extends ProtoAdapter<PosAd> {
        PosAdAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, PosAd.class);
        }

        @Override
        public int encodedSize(PosAd value) {
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PosAd value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PosAd decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                FieldEncoding encoding = reader.peekFieldEncoding();
                builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public PosAd redact(PosAd value) {
            return new PosAd();
        }
    }
}
