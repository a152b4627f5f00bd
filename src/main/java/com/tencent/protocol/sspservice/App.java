package com.tencent.protocol.sspservice;

import com.squareup.wire.ProtoAdapter;

import okio.ByteString;

/** The message of the requesting app in the ad request protocol; its fields are kept as they came (KeptFieldsMessage). */
public final class App extends KeptFieldsMessage<App> {

    public static final ProtoAdapter<App> ADAPTER = new Adapter<>(App.class, App::new);

    public App() {
        this(ByteString.EMPTY);
    }

    public App(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
