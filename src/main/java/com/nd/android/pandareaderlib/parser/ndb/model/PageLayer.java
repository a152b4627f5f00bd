package com.nd.android.pandareaderlib.parser.ndb.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A magazine page as the page loader keeps it: the file holds the page's picture. The page's type
 * (0 a plain page, 3 a picture page ...) comes from the magazine's description. Its links and the
 * layers they open are listed in getLinks/getLayers (the service's pages carry none).
 */
public class PageLayer extends BaseLayer {
    private final int type;
    private String filePath;
    private final List<LayerLink> links = new ArrayList<>();
    private final List<BaseLayer> layers = new ArrayList<>();

    public PageLayer(int type) {
        this.type = type;
    }

    /** Reads the page's file; an IOException when it is not there or cannot be read. */
    public void open(String filePath) throws IOException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new IOException("no page at " + filePath);
        }
        load(filePath);
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getType() {
        return type;
    }

    public List<LayerLink> getLinks() {
        return links;
    }

    public List<BaseLayer> getLayers() {
        return layers;
    }
}
