package com.baidu.pandareader.engine.bean;

import java.io.Serializable;

/**
 * A book's reading-history record. Started by the protocol part (FormEntity.StyleForm100 holds
 * one); the reader and shelf parts add the members they call.
 */
public class HistoryData implements Serializable {
    private static final long serialVersionUID = 1L;
}
