package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * The state of a cash order: pay_state 0 waiting, 1 paid, other failed; verify 1 when the
 * purchase is confirmed separately (verify_state 1 when it is), with the bought chapter.
 */
public class PurchasePollingStateBean {

    private int pay_state;
    private int sign_state;
    private String status;
    private int verify;
    private int verify_state;
    private String book_id;
    private String chapter_id;
    private String chapter_url;
    private JsonElement metadata_toast;

    public static PurchasePollingStateBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PurchasePollingStateBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** An auto-renew signing: 1 once it is decided, status "2" when it went through. */
    public int getSignState() {
        return sign_state;
    }

    public String getStatus() {
        return status;
    }

    public int getPayState() {
        return pay_state;
    }

    public int getVerify() {
        return verify;
    }

    public int getVerifyState() {
        return verify_state;
    }

    public String getBookId() {
        return book_id;
    }

    public String getChapterId() {
        return chapter_id;
    }

    public String getChapterUrl() {
        return chapter_url;
    }

    /** The message to show while a signed-in purchase is being confirmed, or null. */
    public JsonElement getMetadataToast() {
        return metadata_toast;
    }
}
