package com.nd.android.pandareaderlib.parser.ndb.layer;

/**
 * One layer of an NDB magazine page, as the page layers hand it to a layer view.
 */
public class LayerData {
}
