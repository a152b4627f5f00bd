package com.tencent.protocol.sspservice;

import com.squareup.wire.ProtoAdapter;

import okio.ByteString;

/** The message of the device's location in the ad request protocol; its fields are kept as they came (KeptFieldsMessage). */
public final class Geo extends KeptFieldsMessage<Geo> {

    public static final ProtoAdapter<Geo> ADAPTER = new Adapter<>(Geo.class, Geo::new);

    public Geo() {
        this(ByteString.EMPTY);
    }

    public Geo(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
