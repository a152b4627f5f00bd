package com.tencent.protocol.sspservice;

import com.squareup.wire.ProtoAdapter;

import okio.ByteString;

/** The message of the ads answered for one position in the ad request protocol; its fields are kept as they came (KeptFieldsMessage). */
public final class PosAd extends KeptFieldsMessage<PosAd> {

    public static final ProtoAdapter<PosAd> ADAPTER = new Adapter<>(PosAd.class, PosAd::new);

    public PosAd() {
        this(ByteString.EMPTY);
    }

    public PosAd(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
