/*
 * Turns the JSON answer of an audio chapter purchase into nested objects with Gson. getIns parses
 * the text, and a caller reaches the paid chapter ids through getData, getPaySuccess and getBatch,
 * and the state code through getResultState. Gson fills each private field whose name equals a
 * JSON key, so any level of that chain is null when its key is missing.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The answer of an audio chapter purchase: its state (code) and the chapters paid for.
 */
public class AudioBuyChapterBean {

    private ResultStateBean result_state;
    private DataBean data;

    /**
     * Null input, empty text and JSON that Gson cannot parse all give null, so callers must check
     * the result before reading the state or the chapters.
     */
    public static AudioBuyChapterBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, AudioBuyChapterBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public ResultStateBean getResultState() {
        return result_state;
    }

    public DataBean getData() {
        return data;
    }

    public static class ResultStateBean {
        private String code;

        public String getCode() {
            return code;
        }
    }

    public static class DataBean {
        private PaySuccessBean pay_success;

        public PaySuccessBean getPaySuccess() {
            return pay_success;
        }

        public static class PaySuccessBean {
            private List<BatchBean> batch;

            public List<BatchBean> getBatch() {
                return batch;
            }
        }
    }

    /** A chapter paid for. */
    public static class BatchBean {
        private String chapterid;

        public String getChapterid() {
            return chapterid;
        }
    }
}
