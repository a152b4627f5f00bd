package com.baidu.shucheng91.bookread.ndb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.shucheng91.bookread.ndb.entity.MagazineInfo;
import com.baidu.shucheng91.zone.ndbzone.CartoonOnlineActivity;
import com.baidu.shucheng91.zone.ndbzone.MagazineOnlineActivity;
import com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity;

/**
 * Opens the online NDB screen for the book a bundle's "magazine" names, by its type: 1 a book
 * (NdbType1OnlineActivity), 2 a comic (CartoonOnlineActivity), 3 a magazine (MagazineOnlineActivity).
 * The bundle goes to the screen as its extras.
 */
public class BookOpener {
    private static final Class<?>[] SCREENS = {
            NdbType1OnlineActivity.class, CartoonOnlineActivity.class, MagazineOnlineActivity.class};

    private final Context context;
    private final Bundle bundle;

    public BookOpener(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    /** Starts the screen; false when there is no screen to start from or the bundle names no book of a known type. */
    public boolean start() {
        Object magazine = bundle == null ? null : bundle.getSerializable("magazine");
        int type = magazine instanceof MagazineInfo ? ((MagazineInfo) magazine).getType() : 0;
        if (context == null || type < 1 || type > SCREENS.length) {
            return false;
        }
        Intent intent = new Intent(context, SCREENS[type - 1]);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
