package com.baidu.shucheng91.bookread.ndb;

import android.content.Context;
import android.os.Bundle;

/** BookOpener under the name the listen handler uses. */
public class NdbReaderOpener extends BookOpener {

    public NdbReaderOpener(Context context, Bundle bundle) {
        super(context, bundle);
    }

    public boolean open() {
        return start();
    }
}
