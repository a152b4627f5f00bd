/*
 * Static helpers for player settings. They cover the play mode, stored as bookPlayMode in the
 * private setting preferences, and a check for an installed package. resetAll removes the play
 * mode, then resets each engine class's saved speed and clears the saved player configuration.
 */
package com.melritix.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melritix.player.baidu.OfflineSynthesizer;
import com.melritix.player.baidu.OnlineSynthesizer;
import com.melritix.player.iflytek.msc.PlayerConfig;
import com.melritix.player.speech.IFlyTekSpeechPlayer;

public class PlayerSettings {

    /**
     * Returns defaultMode when no mode is stored, which includes after resetAll has removed it.
     */
    public static int getPlayMode(Context context, int defaultMode) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getInt("bookPlayMode", defaultMode);
    }

    public static void setPlayMode(Context context, int mode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("bookPlayMode", mode);
        editor.apply();
    }

    /**
     * A NameNotFoundException is printed and turns into false; any package that is found gives
     * true.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    private static void clearSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove("bookPlayMode");
        editor.apply();
    }

    /**
     * Runs each engine class's resetSpeed in turn and then PlayerConfig.clearPlayer. The play-mode
     * removal uses apply, so it may reach disk after this returns.
     */
    public static void resetAll(Context context) {
        clearSettings(context);
        BaseTtsPlayer.resetSpeed(context);
        OnlineSynthesizer.resetSpeed(context);
        OfflineSynthesizer.resetSpeed(context);
        IFlyTekSpeechPlayer.resetSpeed(context);
        PlayerConfig.clearPlayer(context);
    }
}
