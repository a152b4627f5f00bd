package com.tencent.protocol.sspservice;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import okio.ByteString;

import java.io.IOException;
import java.util.function.Function;

/**
 * A message of the ad request protocol of which no field is read or set here (App, Geo, PosAd): each field is kept
 * as it came (unknown fields), so a decoded message encodes to the same bytes.
 */
public abstract class KeptFieldsMessage<M extends KeptFieldsMessage<M>> extends Message<M, KeptFieldsMessage.Builder<M>> {

    protected KeptFieldsMessage(ProtoAdapter<M> adapter, ByteString unknownFields) {
        super(adapter, unknownFields);
    }

    @Override
    public Builder<M> newBuilder() {
        Builder<M> builder = new Builder<>(((Adapter<M>) adapter()).create);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other != null && other.getClass() == getClass()
                && unknownFields().equals(((KeptFieldsMessage<?>) other).unknownFields());
    }

    @Override
    public int hashCode() {
        return unknownFields().hashCode();
    }

    public static final class Builder<M extends KeptFieldsMessage<M>> extends Message.Builder<M, Builder<M>> {
        private final Function<ByteString, M> create;

        Builder(Function<ByteString, M> create) {
            this.create = create;
        }

        @Override
        public M build() {
            return create.apply(buildUnknownFields());
        }
    }

    /** The adapter of such a message: create makes one from its kept fields. */
    static final class Adapter<M extends KeptFieldsMessage<M>> extends ProtoAdapter<M> {
        final Function<ByteString, M> create;

        Adapter(Class<M> type, Function<ByteString, M> create) {
            super(FieldEncoding.LENGTH_DELIMITED, type);
            this.create = create;
        }

        @Override
        public int encodedSize(M value) {
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, M value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public M decode(ProtoReader reader) throws IOException {
            Builder<M> builder = new Builder<>(create);
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                FieldEncoding encoding = reader.peekFieldEncoding();
                builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
            }
            reader.endMessage(token);
            return builder.build();
        }

        /** The message's name with no modelled field (Wire's Message.toString asks its adapter). */
        @Override
        public String toString(M value) {
            return value.getClass().getSimpleName() + "{}";
        }

        @Override
        public M redact(M value) {
            return create.apply(ByteString.EMPTY);
        }
    }
}
