package com.baidu.shucheng91.bookread.ndb;

import com.nd.android.pandareaderlib.parser.ndb.NdbParser;

/** The screen of an NDB magazine file: as ComicActivity, for magazines. */
public class MagazineActivity extends ComicActivity {

    @Override
    public ActivityType getActivityType() {
        return ActivityType.magazine;
    }

    @Override
    protected int getBookType() {
        return NdbParser.TYPE_MAGAZINE;
    }
}
