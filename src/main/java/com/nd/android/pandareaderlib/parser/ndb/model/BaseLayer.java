package com.nd.android.pandareaderlib.parser.ndb.model;

import com.nd.android.pandareaderlib.parser.ndb.layer.LayerData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** One layer of a magazine page: its content (read from the page's file by load). */
public abstract class BaseLayer extends LayerData {
    private byte[] data;

    /** The layer's content, or null before it is loaded. */
    public byte[] getData() {
        return data;
    }

    protected void setData(byte[] data) {
        this.data = data;
    }

    /** Reads the layer's content from the page's file. */
    public void load(String filePath) throws IOException {
        setData(Files.readAllBytes(Paths.get(filePath)));
    }
}
