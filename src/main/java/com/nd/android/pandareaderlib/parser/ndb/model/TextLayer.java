package com.nd.android.pandareaderlib.parser.ndb.model;

/** A layer a page's link opens: text over the page. */
public class TextLayer extends BaseLayer {
}
