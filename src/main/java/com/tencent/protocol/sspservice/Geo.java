package com.tencent.protocol.sspservice;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import okio.ByteString;

import java.io.IOException;

/**
 * The message of the device's location in the ad request protocol. No field of it is read or set here, so each one
 * is kept as it came (unknown fields): a decoded Geo encodes to the same bytes.
 */
public final class Geo extends Message<Geo, Geo.Builder> {

    public static final ProtoAdapter<Geo> ADAPTER = new GeoAdapter();

    public Geo() {
        this(ByteString.EMPTY);
    }

    public Geo(ByteString unknownFields) {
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
        return other == this || other instanceof Geo && unknownFields().equals(((Geo) other).unknownFields());
    }

    @Override
    public int hashCode() {
        return unknownFields().hashCode();
    }

    public static final class Builder extends Message.Builder<Geo, Builder> {
        @Override
        public Geo build() {
            return new Geo(buildUnknownFields());
        }
    }

    private static final class GeoAdapter extends ProtoAdapter<Geo> {
        GeoAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Geo.class);
        }

        @Override
        public int encodedSize(Geo value) {
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Geo value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Geo decode(ProtoReader reader) throws IOException {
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
        public Geo redact(Geo value) {
            return new Geo();
        }
    }
}
