package com.nd.android.pandareaderlib.parser.ndb.model;

/** A layer a page's link opens: a picture with text over the page. */
public class ComposeLayer extends BaseLayer {
}
