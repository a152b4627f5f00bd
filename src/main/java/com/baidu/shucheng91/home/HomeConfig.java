/*
 * Getters read keys through value, intValue, boolValue and stringValue, and each of them calls
 * config() first. config() fills the shared JsonObject from the saved preferences text, or else
 * starts load(). load runs one background request at a time. On success it replaces the held
 * object, saves its text and notifies observers. Because loading runs in the background, the read
 * that triggers it still returns null and every getter gives its default.
 */
package com.baidu.shucheng91.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.netprotocol.CommonResponse;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.UrlBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import lib.core.base.net.api.ApiClient;

import java.util.Observable;
import java.util.Observer;

/**
 * The app's home configuration as the book service sends it (switches and numbers the screens
 * read). The last one read is kept across starts; the first read of a value starts loading it
 * from the service when none is held, and observers hear when it has arrived. Until then each
 * value has its default.
 */
public class HomeConfig {

    /**
     * The whole configuration is stored as one JSON string under this key in its own preferences
     * file.
     */
    private static final String PREFS = "home_config";
    private static final String KEY_CONFIG = "config";

    /**
     * java.util.Observable delivers nothing unless its changed flag is set, and setChanged is
     * protected. This subclass therefore sets the flag on every notify, so each arrival reaches
     * the observers.
     */
    private static final Observable observable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    };
    /**
     * Null means nothing is held. It is read and replaced under the class lock.
     */
    private static JsonObject config;
    /**
     * Stays true from the start of a load until its background task ends, so repeated reads start
     * no second request.
     */
    private static boolean loading;

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The configuration held now; loads it (once at a time) when none is held. */
    private static synchronized JsonObject config() {
        if (config == null) {
            String saved = prefs().getString(KEY_CONFIG, null);
            if (saved != null) {
                // Saved text that is not a JSON object makes this throw to the caller.
                config = new JsonParser().parse(saved).getAsJsonObject();
            } else {
                // Config is still null here, so this read falls back to defaults.
                load();
            }
        }
        return config;
    }

    private static synchronized void load() {
        if (loading) {
            return;
        }
        loading = true;
        // Only the scheduling runs under the lock; the request itself runs on a background thread.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject loaded = null;
                try {
                    CommonResponse<Object> response = ApiClient.request(UrlBuilder.getHomeConfigUrl(), null);
                    // Only code 0 with data present counts as an answer.
                    if (response != null && response.getCode() == 0 && response.getData() != null) {
                        loaded = new JsonParser().parse(response.getData()).getAsJsonObject();
                    }
                } catch (RuntimeException e) {
                    loaded = null;
                }
                // Uses the same lock as config(), so a reader sees either the old object or the
                // new one.
                synchronized (HomeConfig.class) {
                    // Cleared on failure too, so a later read or refresh can try again.
                    loading = false;
                    if (loaded != null) {
                        config = loaded;
                    }
                }
                // Saving and notifying happen outside the lock, after success only. Observable
                // calls each observer on this background thread.
                if (loaded != null) {
                    prefs().edit().putString(KEY_CONFIG, loaded.toString()).apply();
                    observable.notifyObservers(null);
                }
            }
        });
    }

    /** Drops the configuration held (e.g. after a login); it is read again from the service. */
    public static void reset() {
        // Memory and the stored copy are cleared together, so config() cannot bring back the saved
        // text.
        synchronized (HomeConfig.class) {
            config = null;
            prefs().edit().remove(KEY_CONFIG).apply();
        }
        // If a load is already running, this call starts nothing, and that load's answer becomes
        // the held configuration.
        load();
    }

    /** Reads the configuration from the service again (the held one stays until the answer). */
    public static void refresh() {
        // Starts nothing while a load is underway.
        load();
    }

    public static void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    public static void deleteObserver(Observer observer) {
        observable.deleteObserver(observer);
    }

    /** The entry under the key, or null. */
    static JsonElement value(String key) {
        JsonObject c = config();
        // The element comes back as stored, and it may be a JSON null.
        return c != null && c.has(key) ? c.get(key) : null;
    }

    private static int intValue(String key, int otherwise) {
        JsonObject c = config();
        // For example, {"remind_days": 7} gives 7 and a missing key gives the default. A JSON null
        // or a non-number value throws instead.
        return c != null && c.has(key) ? c.get(key).getAsInt() : otherwise;
    }

    private static boolean boolValue(String key, boolean otherwise) {
        JsonObject c = config();
        // A string value is parsed as text, so "true" counts as true and "1" counts as false.
        return c != null && c.has(key) ? c.get(key).getAsBoolean() : otherwise;
    }

    /** Days between two teenage-mode reminders; 0 (the default) shows none. */
    public static int getRemindDays() {
        return intValue("remind_days", 0);
    }

    /** Whether binding a phone tries the carrier's one-key login first. */
    public static boolean isOneKeyLoginEnabled() {
        return boolValue("one_key_login", false);
    }

    private static String stringValue(String key) {
        JsonObject c = config();
        // Unlike intValue and boolValue, a JSON null gives null here. A number comes back as its
        // text, for example 5 as "5".
        return c != null && c.has(key) && !c.get(key).isJsonNull() ? c.get(key).getAsString() : null;
    }

    /**
     * Every switch reads as off when its key is missing or no configuration has arrived.
     */
    public static boolean isCloudProgressEnabled() {
        return boolValue("cloud_progress", false);
    }

    public static boolean isChapterAdEnabled() {
        return boolValue("chapter_ad", false);
    }

    public static boolean isSwitchAdEnabled() {
        return boolValue("switch_ad", false);
    }

    public static boolean isAdCloseEnabled() {
        return boolValue("ad_close", false);
    }

    public static boolean isBookRecommendOn() {
        return boolValue("book_recommend", false);
    }

    public static boolean isTxtRecommendOn() {
        return boolValue("txt_recommend", false);
    }

    public static boolean isDownloadMenuEnabled() {
        return boolValue("download_menu", false);
    }

    public static boolean isShowBlockAd() {
        return boolValue("show_block_ad", false);
    }

    public static boolean isChargeEnabled() {
        return boolValue("charge", false);
    }

    public static boolean isMissionCenterEnabled() {
        return boolValue("mission_center", false);
    }

    public static boolean isTaskEnabled() {
        return boolValue("task", false);
    }

    public static boolean canAutoUpload() {
        return boolValue("auto_upload", false);
    }

    public static boolean isRewardEnabled() {
        return boolValue("reward", false);
    }

    public static boolean isOrientationSwitchAllowed() {
        return boolValue("orientation_switch", false);
    }

    public static boolean isShortcutEnabled() {
        return boolValue("shortcut", false);
    }

    public static boolean isDownloadEnabled() {
        return boolValue("download", false);
    }

    public static boolean isVoiceEnabled() {
        return boolValue("voice", false);
    }

    public static boolean isReadRewardOpen() {
        return boolValue("read_reward", false);
    }

    public static boolean isFreeDownloadHidden() {
        return boolValue("free_download_hidden", false);
    }

    public static boolean isNetworkBookEnabled() {
        return boolValue("network_book", false);
    }

    /**
     * Every count and mode reads as 0 until its key is present.
     */
    public static int getChapterAdCount() {
        return intValue("chapter_ad_count", 0);
    }

    public static int getSwitchAdCount() {
        return intValue("switch_ad_count", 0);
    }

    public static int getOnlineReadMode() {
        return intValue("online_read_mode", 0);
    }

    public static int getTxtReadMode() {
        return intValue("txt_read_mode", 0);
    }

    public static int getBookRecommendCount() {
        return intValue("book_recommend_count", 0);
    }

    public static int getTxtRecommendCount() {
        return intValue("txt_recommend_count", 0);
    }

    public static int getBookWaitSeconds() {
        return intValue("book_wait_seconds", 0);
    }

    public static int getDefaultWaitSeconds() {
        return intValue("default_wait_seconds", 0);
    }

    /**
     * Every text reads as null when its key is missing or null.
     */
    public static String getBlockAdText() {
        return stringValue("block_ad_text");
    }

    public static String getSubtitle() {
        return stringValue("subtitle");
    }

    public static String getUserHint() {
        return stringValue("user_hint");
    }

    public static String getGameUrl() {
        return stringValue("game_url");
    }

    public static String getGameIcon() {
        return stringValue("game_icon");
    }

    public static String getGameText() {
        return stringValue("game_text");
    }

    public static String getAccountDesc() {
        return stringValue("account_desc");
    }

    public static String getTaskDesc() {
        return stringValue("task_desc");
    }

    /** = isChapterAdEnabled: ads between an online book's chapters are switched on. */
    public static boolean isOnlineAdOn() {
        // Shares the chapter_ad key, so one switch turns ads off for online and local books alike.
        return isChapterAdEnabled();
    }

    /** = getChapterAdCount. */
    public static int getOnlineAdCount() {
        return getChapterAdCount();
    }

    /** Ads in local .txt books follow the same chapter-ad switch. */
    public static boolean isTxtAdOn() {
        return isChapterAdEnabled();
    }

    /**
     * Reads the same chapter_ad_count as online books.
     */
    public static int getTxtAdCount() {
        return getChapterAdCount();
    }
}
