package com.nd.android.pandareaderlib.parser.ndb.model;

/** A layer a page's link opens: a picture over the page. */
public class ImageLayer extends BaseLayer {
}
