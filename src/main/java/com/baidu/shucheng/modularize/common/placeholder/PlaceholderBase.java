package com.baidu.shucheng.modularize.common.placeholder;

/** A placeholder of a module page, made from its configuration (null for the defaults). */
public abstract class PlaceholderBase implements ModuleHelper {

    protected final PlaceholderConfig config;

    public PlaceholderBase(PlaceholderConfig config) {
        this.config = config;
    }

    /** How a placeholder looks; none of its settings is read yet, so null and an empty one are alike. */
    public static class PlaceholderConfig {
    }
}
