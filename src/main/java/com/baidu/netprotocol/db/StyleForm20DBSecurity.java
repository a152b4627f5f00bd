/*
 * Wraps StyleForm20DB in a process-wide singleton whose database stays open while any caller holds
 * it. openDB opens it only on the first of several nested calls, and closeDB closes it only when
 * the count returns to zero. Each openDB is meant to be matched by one closeDB.
 */
package com.baidu.netprotocol.db;

import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm20;
import com.baidu.shucheng91.ApplicationInit;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class StyleForm20DBSecurity {
    private final AtomicInteger mController = new AtomicInteger();
    private final StyleForm20DB mStyleActivityDB = new StyleForm20DB(ApplicationInit.appContext);

    /**
     * The holder class loads on the first call, so INSTANCE is created lazily and only once.
     */
    public static StyleForm20DBSecurity obtain() {
        return StyleForm20DBSecurityHolder.INSTANCE;
    }

    StyleForm20DBSecurity() {
    }

    public synchronized void openDB() {
        int value = mController.incrementAndGet();
        if (value == 1) {
            mStyleActivityDB.openOrCreateDatabase();
        }
    }

    //插入数据
    public boolean insertRecord(StyleForm20 form) {
        return mStyleActivityDB.insertRecord(form);
    }

    //获取首个处在活动期且间隔时间符合，或数据库没有记录的活动
    public StyleForm20 peekFirstAliveActivity(ArrayList<StyleForm> formList) {
        return mStyleActivityDB.peekFirstAliveActivity(formList);
    }

    public synchronized void closeDB() {
        // For example, two openDB calls raise the count to 2, so the database closes only on the
        // second closeDB.
        int value = mController.decrementAndGet();
        if (value == 0) {
            mStyleActivityDB.close();
        }
    }

    private static final class StyleForm20DBSecurityHolder {
        static final StyleForm20DBSecurity INSTANCE;

        static {
            INSTANCE = new StyleForm20DBSecurity();
        }

        private StyleForm20DBSecurityHolder() {
        }
    }
}
