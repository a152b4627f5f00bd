/*
 * Sets the process-wide static contexts when the application is created, so helpers elsewhere
 * reach a Context without being passed one. onCreate also records the screen size and version name
 * and registers a tracker that flips the foreground state as the started-activity count crosses
 * zero. The SDK flag starts false each process and is set by initSDK or initGuangSuSDK. The note
 * and selection fields are plain static slots that screens set and read.
 */
package com.baidu.shucheng91;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.baidu.shucheng.ad.AdSdk;
import com.nd.android.pandareader.favorite.model.SelectionRange;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the process-wide contexts, the foreground state and the reader's note and
 * selection state.
 */
public class ApplicationInit extends Application {

    /**
     * These three hold the application context from onCreate and are null before it runs, which
     * ReadStateStore and SystemUtils check for.
     */
    public static Context baseContext;
    public static Context appContext;
    public static Context context;
    public static Application application;
    /**
     * These three hold this same object.
     */
    public static ApplicationInit app;
    public static ApplicationInit instance;

    public static boolean shelfCreated;
    public static boolean skipShelfGuide;

    /**
     * Width and height in pixels joined by "*", e.g. "1080*1920" for a portrait screen of that
     * size.
     */
    public static String resolution = "";
    public static String clientVersion = "";
    /**
     * Nothing in this class sets it.
     */
    public static String defaultSessionId = "";

    /** 1: the app came to the foreground; 2: it went to the background. */
    private static int state;
    /**
     * Activities between onActivityStarted and onActivityStopped; only the lifecycle callbacks
     * change it.
     */
    private static int startedActivities;
    private static boolean sdkInitialized;

    /**
     * A raw list; its element type is not fixed here.
     */
    private static ArrayList noteList;
    private static SelectionRange curNoteBean;
    private static SelectionRange currentNote;
    private static SelectionRange selection;
    private static SelectionRange selectionRange;
    private static SelectionRange currentSelection;
    /**
     * getSelections returns this list itself, so callers change the shared list directly.
     */
    private static List<SelectionRange> selections = new ArrayList<>();

    /**
     * ARGB values: highlights at alpha 0x66, notes fully opaque, selections at 0x55. The getters
     * return these arrays themselves, so a caller's write changes them for everyone.
     */
    private static final int[] HIGHLIGHT_COLORS = {0x66ffd54f, 0x6681c784, 0x6664b5f6, 0x66f06292};
    private static final int[] NOTE_COLORS = {0xffff9800, 0xff4caf50, 0xff2196f3, 0xffe91e63};
    private static final int[] SELECTION_COLORS = {0x5533b5e5, 0x55ffc107, 0x558bc34a, 0x55ff5722};

    @Override
    public void onCreate() {
        super.onCreate();
        // A start of the application has started no SDK yet: initSDK runs once consent is known.
        sdkInitialized = false;
        app = this;
        instance = this;
        application = this;
        appContext = getApplicationContext();
        baseContext = appContext;
        context = appContext;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        resolution = metrics.widthPixels + "*" + metrics.heightPixels;
        try {
            // getPackageInfo can throw, and versionName can be null, so both cases fall back to an
            // empty string.
            clientVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            clientVersion = "";
        }
        if (clientVersion == null) {
            clientVersion = "";
        }
        // Until the first activity starts, state stays 0.
        registerActivityLifecycleCallbacks(new StateTracker());
    }

    public static int getState() {
        return state;
    }

    /** Starts the SDKs that may run only after the user agreed to the privacy terms (the ad SDKs). */
    public static void initSDK() {
        // AdSdk.init runs before the flag is set, so if it throws, isSdkInitialized stays false.
        AdSdk.init(appContext);
        sdkInitialized = true;
    }

    /** Whether this start of the application has started the SDKs (the user agreed to the privacy terms). */
    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static void initGuangSuSDK() {
        // Sets the flag without starting AdSdk.
        sdkInitialized = true;
    }

    public static ArrayList getNoteList() {
        return noteList;
    }

    public static void setNoteList(ArrayList list) {
        noteList = list;
    }

    public static SelectionRange getCurNoteBean() {
        return curNoteBean;
    }

    public static void setCurNoteBean(SelectionRange bean) {
        curNoteBean = bean;
    }

    public static SelectionRange getCurrentNote() {
        return currentNote;
    }

    public static void setCurrentNote(SelectionRange note) {
        currentNote = note;
    }

    public static SelectionRange getSelection() {
        return selection;
    }

    public static void setSelection(SelectionRange range) {
        selection = range;
    }

    public static List<SelectionRange> getSelections() {
        return selections;
    }

    public static SelectionRange getSelectionRange() {
        return selectionRange;
    }

    public static void setSelectionRange(SelectionRange range) {
        selectionRange = range;
    }

    public static SelectionRange getCurrentSelection() {
        return currentSelection;
    }

    public static void setCurrentSelection(SelectionRange range) {
        currentSelection = range;
    }

    public static int[] getHighlightColors() {
        return HIGHLIGHT_COLORS;
    }

    public static int[] getNoteColors() {
        return NOTE_COLORS;
    }

    public static int[] getSelectionColors() {
        return SELECTION_COLORS;
    }

    /** Counts started activities: the first start brings the app to the foreground, the last stop sends it back. */
    private static class StateTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // The count is compared before it is raised, so only the step from 0 to 1 marks the
            // foreground; when screen A opens screen B, B starts before A stops, the count goes 1,
            // 2, 1, and state stays 1.
            if (startedActivities++ == 0) {
                state = 1;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The count is lowered before it is compared, so only the step from 1 to 0 marks the
            // background.
            if (--startedActivities == 0) {
                state = 2;
            }
        }

        /**
         * The remaining callbacks do nothing; the interface requires them.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
