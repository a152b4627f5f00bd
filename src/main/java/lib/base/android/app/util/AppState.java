package lib.base.android.app.util;

/**
 * What the app is showing now, as its screens set it (the magazine and comic viewers set 3).
 */
public class AppState {
    private static final AppState INSTANCE = new AppState();

    private int mode;

    public static AppState getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
