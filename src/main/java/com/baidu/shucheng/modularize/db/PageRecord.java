package com.baidu.shucheng.modularize.db;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/** One cached card of a module page: the card's id and key and its JSON. */
@Entity(primaryKeys = {"pageId", "cardId"})
public class PageRecord {

    @NonNull
    public String pageId;
    @NonNull
    public String cardId;
    public String cardKey;
    public String cardContent;

    public PageRecord(String pageId, String cardId, String cardKey, String cardContent) {
        this.pageId = pageId;
        this.cardId = cardId;
        this.cardKey = cardKey;
        this.cardContent = cardContent;
    }
}
