package com.melritix.player.iflytek.msc;

import com.google.gson.Gson;

import java.util.List;

/**
 * The voices the iFlytek speech service reports (its "tts" parameter, JSON).
 */
public class IFlyInfoBean {
    private static String lastInfo;
    private ResultEntity result;

    /**
     * Whether the text differs from the one seen by the previous call; the text is remembered.
     */
    public static synchronized boolean isInfoChange(String info) {
        boolean changed = lastInfo == null ? info != null : !lastInfo.equals(info);
        lastInfo = info;
        return changed;
    }

    /**
     * Null when the text is empty or no valid JSON.
     */
    public static IFlyInfoBean getIns(String json) {
        try {
            return new Gson().fromJson(json, IFlyInfoBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private List<TtsEntity> tts;

        public List<TtsEntity> getTts() {
            return tts;
        }

        public static class TtsEntity {
            private String name;
            private String nickname;
            private String selected;

            public String getName() {
                return name;
            }

            public String getNickname() {
                return nickname;
            }

            public String getSelected() {
                return selected;
            }
        }
    }
}
