package com.baidu.shucheng91.zone.ndaction;

/**
 * Told the keyword of a searchbook action.
 */
public interface KeywordListener {

    void onKeyword(String keyword);
}
