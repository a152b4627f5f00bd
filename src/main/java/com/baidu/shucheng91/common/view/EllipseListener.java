package com.baidu.shucheng91.common.view;

/**
 * Told when a {@link SmartTextView} has more lines than its limit and gets cut.
 */
public interface EllipseListener {

    void onEllipse(SmartTextView view);
}
