package com.baidu.shucheng91.zone.style.view;

/** Where appended items go: before the first (FRIST) or after the last (END). */
public enum LoadState {
    FRIST, END
}
