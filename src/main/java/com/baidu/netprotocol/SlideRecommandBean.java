package com.baidu.netprotocol;

/**
 * Slide recommendations handed to AccountDataChangeListener.onRecommendChange; callers only name
 * the entry type.
 */
public class SlideRecommandBean {

    public static class RecommandEntry {
    }
}
