package com.nd.android.pandareaderlib.parser.ndb.model;

/** A link on a magazine page: type 1 opens layer layerIndex over the page, type 2 goes to targetPage. */
public class LayerLink {
    public int linkType;
    public int targetPage;
    public int layerIndex;
}
