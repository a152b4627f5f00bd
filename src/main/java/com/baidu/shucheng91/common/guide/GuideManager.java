package com.baidu.shucheng91.common.guide;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.shucheng.util.ReadStateStore;
import com.baidu.shucheng91.R;

/** One-time tips shown the first time a screen offers something new. */
public class GuideManager {

    /** The tips, each with its text. */
    public enum GuideType {
        shelf_move(R.string.guide_shelf_move),
        shelf_sort(R.string.guide_shelf_sort),
        shelf_local_import(R.string.guide_shelf_local_import),
        reader_menu(R.string.guide_reader_menu),
        text_viewer(R.string.guide_text_viewer);

        final int textId;

        GuideType(int textId) {
            this.textId = textId;
        }
    }

    public static boolean isGuideShown(GuideType type) {
        return ReadStateStore.get("guide_" + type.name(), false);
    }

    /** True once the reader menu's own guide was shown (the menu shows it while this is false). */
    public static boolean shouldShowGuide() {
        return isGuideShown(GuideType.reader_menu);
    }

    /** The reader menu showed its guide. */
    public static void setGuideShown() {
        ReadStateStore.put("guide_" + GuideType.reader_menu.name(), true);
    }

    public static void showGuide(Activity activity, GuideType type) {
        show(activity, type);
    }

    /** Shows the tip once; later calls do nothing. */
    public static void show(Activity activity, GuideType type) {
        if (activity == null || activity.isFinishing() || isGuideShown(type)) {
            return;
        }
        ReadStateStore.put("guide_" + type.name(), true);
        Toast.makeText(activity, type.textId, Toast.LENGTH_LONG).show();
    }

    /** Told that a tip was shown (once per type). */
    public interface GuideCallback {
        void onGuideShown(GuideType type);
    }

    /** Shows the tip once (see show) and then tells the callback; later calls do nothing. */
    public static void showGuideIfNeeded(Activity activity, GuideType type, GuideCallback callback) {
        if (activity == null || activity.isFinishing() || isGuideShown(type)) {
            return;
        }
        show(activity, type);
        if (callback != null) {
            callback.onGuideShown(type);
        }
    }
}
