package com.baidu.shucheng91.bookread.ndb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.shucheng91.bookread.ndb.comic.loader.PageLayerListener;
import com.baidu.shucheng91.zone.ndbzone.CartoonOnlineActivity;
import com.baidu.shucheng91.zone.ndbzone.MagazineOnlineActivity;
import com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity;

/**
 * Loads an online NDB book for the dispatcher: hands it, with the dispatcher's extras, to the online
 * screen of its type (201 a book, 202 a comic, 203 a magazine)
 * at the chapter given, then closes the dispatcher. A book of another type is not loaded.
 */
class MagazineLoadListener extends PageLayerListener {
    private static final Class<?>[] SCREENS = {
            NdbType1OnlineActivity.class, CartoonOnlineActivity.class, MagazineOnlineActivity.class};

    MagazineLoadListener(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    public void load(int chapter, int percentage, int max) {
        int type = ndbInfo == null ? 0 : ndbInfo.getType() - 200;
        if (type < 1 || type > SCREENS.length) {
            activity.finish();
            return;
        }
        Intent intent = new Intent(activity.getIntent()).setClass(context, SCREENS[type - 1]);
        intent.putExtra("absolutePath", ndbInfo.getFilePath());
        intent.putExtra("key_primeval_url", primevalUrl);
        intent.putExtra("ndaction_chapter_index", String.valueOf(chapter));
        if (name != null) {
            intent.putExtra("magazineName", name);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
