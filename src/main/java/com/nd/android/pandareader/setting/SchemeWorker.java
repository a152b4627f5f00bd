package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.util.scheme.SchemeStorage;

import java.io.File;

/** Off the main thread: removes a saved scheme's folder, then has the screen read the schemes again. */
class SchemeWorker implements Runnable {

    private final SettingTheme theme;
    private final String name;

    SchemeWorker(SettingTheme theme, String name) {
        this.theme = theme;
        this.name = name;
    }

    @Override
    public void run() {
        File dir = new File(SchemeStorage.folder(), name);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
        SettingManager.getInstance().setReloadFlag(1);
        theme.updateHandler.sendEmptyMessage(0);
    }
}
