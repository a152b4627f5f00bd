/*
 * Keeps string sets per id in a static map that is emptied whenever AccountManager's login bean is
 * no longer the same object as the one last seen, so the cached sets follow the current login.
 */
package com.baidu.shucheng91.payment;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.account.AccountManager;

import java.util.HashMap;
import java.util.Set;

public class UserLoginCache {
    private static UserLoginBean cachedUser = AccountManager.getLoginBean();
    private static HashMap<String, Set<String>> userSetCache = new HashMap<>(0);

    public static Set<String> getSetFor(String id) {
        clearIfUserChanged();
        return userSetCache.get(id);
    }

    public static boolean containsKey(String id) {
        clearIfUserChanged();
        try {
            if (userSetCache.get(id) != null) {
                return true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With clear false, the user check is skipped, so an entry stored under an old login is wiped
     * on the next read.
     */
    public static void putSet(String id, Set<String> ids, boolean clear) {
        if (clear) {
            clearIfUserChanged();
        }
        userSetCache.put(id, ids);
    }

    public static void clear() {
        userSetCache.clear();
    }

    private static void clearIfUserChanged() {
        UserLoginBean loginBean = AccountManager.getLoginBean();
        // This is a reference comparison; an equal but new bean object also clears the map.
        if (cachedUser != loginBean) {
            cachedUser = loginBean;
            userSetCache.clear();
        }
    }
}
