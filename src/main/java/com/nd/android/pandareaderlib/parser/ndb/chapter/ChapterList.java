package com.nd.android.pandareaderlib.parser.ndb.chapter;

import java.util.ArrayList;

/** An NDB book's chapters in order. */
public class ChapterList extends ArrayList<ChapterItem> {
}
