package com.baidu.shucheng91.zone.style.view;

/** How the last change reached a form's data: set, appended, shoved, removed, or none. */
public enum RefreshMode {
    NONE, SET, APPEND, SHOVE, REMOVE
}
