package com.baidu.shucheng91.setting.settingservice;

/**
 * Told by the base screens' mode handling when the power mode is set.
 */
public interface ModeSetListener {
}
