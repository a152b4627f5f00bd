package com.nd.android.pandareaderlib.parser.ndb.book;

import com.nd.android.pandareaderlib.parser.ndb.model.MagazineInfo;

/** The shelf record (model.MagazineInfo) under the name the comic and book screens use. */
public class BookRecord extends MagazineInfo {
}
