/*
 * Holds one read-aloud session's end values as strings and reports them as a single event through
 * StatHelper. There is one instance per process, restored from its JSON in the prefs on first use.
 * Gson writes every instance field, the statistic flag included, so a report armed before the
 * process died is still sent by a later statistic(). Setters only change memory; nothing reaches
 * the prefs until serialize() or statistic() runs.
 */
package com.baidu.shucheng91.bookread.text;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng.reader.tts.TtsPluginDownloader;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.StatHelper;
import com.google.gson.Gson;
import com.melritix.player.baidu.OfflineSynthesizer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The statistic of one read-aloud session's end: how it was read (type, voice, offline package),
 * whether its text loaded, how and why it ended. statistic() reports it once per session (after
 * setStatistic(true)); serialize() keeps the current values in the prefs, so they survive the
 * process.
 */
public class TtsExitStatisticManager {

    private static final String PREFS = "tts_exit_statistic";
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static TtsExitStatisticManager instance;

    private String readaloud_type;
    private String readaloud_timbre;
    private String offline_timbre_download;
    private String load_state;
    private String exit_state;
    private String reason;
    private String play_position;
    private boolean statistic;

    public static synchronized TtsExitStatisticManager getInstance() {
        if (instance == null) {
            // Restored only on the first call in each process; later changes live in this
            // instance.
            instance = restore();
        }
        return instance;
    }

    /** "1" when the offline voice package is installed, else "0". */
    public static String getOfflinePackageInfo() {
        // Checks for the offline model in the TTS plugin directory, returning a string to suit the
        // String fields.
        return OfflineSynthesizer.isModelInstalled(ApplicationInit.baseContext, TtsPluginDownloader.getTtsDirectory())
                ? "1" : "0";
    }

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static TtsExitStatisticManager restore() {
        String json = prefs().getString("state", null);
        TtsExitStatisticManager saved = json == null ? null : new Gson().fromJson(json, TtsExitStatisticManager.class);
        // When nothing is saved, or the JSON parses to null, this gives a fresh instance with all
        // fields null and the flag false.
        return saved == null ? new TtsExitStatisticManager() : saved;
    }

    public synchronized void serialize() {
        // apply() writes asynchronously, so the prefs can lag behind this call.
        prefs().edit().putString("state", new Gson().toJson(this)).apply();
    }

    /** Reports the session's end once; later calls report nothing until setStatistic(true). */
    public synchronized void statistic() {
        if (!statistic) {
            return;
        }
        // LinkedHashMap hands the keys to logTtsExit in this order; unset fields go in as null
        // values.
        Map<String, String> values = new LinkedHashMap<>();
        values.put("readaloud_type", readaloud_type);
        values.put("readaloud_timbre", readaloud_timbre);
        values.put("offline_timbre_download", offline_timbre_download);
        values.put("load_state", load_state);
        values.put("exit_state", exit_state);
        values.put("reason", reason);
        values.put("play_position", play_position);
        StatHelper.logTtsExit(ApplicationInit.baseContext, values);
        // Clearing the flag and saving it together keeps a restart from reporting the same session
        // again.
        statistic = false;
        serialize();
    }

    public void setStatistic(boolean statistic) {
        // Not saved here; a later serialize() or statistic() persists it.
        this.statistic = statistic;
    }

    public String getReadaloud_type() {
        return readaloud_type;
    }

    public void setReadaloud_type(String readaloud_type) {
        this.readaloud_type = readaloud_type;
    }

    public String getReadaloud_timbre() {
        return readaloud_timbre;
    }

    public void setReadaloud_timbre(String readaloud_timbre) {
        this.readaloud_timbre = readaloud_timbre;
    }

    public void setOffline_timbre_download(String offline_timbre_download) {
        this.offline_timbre_download = offline_timbre_download;
    }

    public String getLoad_state() {
        return load_state;
    }

    public void setLoad_state(String load_state) {
        this.load_state = load_state;
    }

    public void setExit_state(String exit_state) {
        this.exit_state = exit_state;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setPlay_position(String play_position) {
        this.play_position = play_position;
    }
}
