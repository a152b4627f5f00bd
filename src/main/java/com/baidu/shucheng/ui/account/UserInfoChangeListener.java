package com.baidu.shucheng.ui.account;

/**
 * Adapter of AccountDataChangeListener: a caller overrides only the changes it shows.
 */
public abstract class UserInfoChangeListener implements AccountDataChangeListener {
}
