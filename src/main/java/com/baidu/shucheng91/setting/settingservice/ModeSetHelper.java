package com.baidu.shucheng91.setting.settingservice;

import android.os.Binder;

/**
 * What ModeSetService hands to the screens bound to it.
 */
public class ModeSetHelper extends Binder {
}
