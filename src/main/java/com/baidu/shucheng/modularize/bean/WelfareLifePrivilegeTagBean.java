/*
 * Pairs a privilege title with a list of privilege strings; the list can be replaced through its
 * setter and is null until filled.
 */
package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * The privileges of the welfare page.
 */
public class WelfareLifePrivilegeTagBean {

    private String privilege_title;
    private List<String> privilege;

    public String getPrivilege_title() {
        return privilege_title;
    }

    public List<String> getPrivilege() {
        return privilege;
    }

    public void setPrivilege(List<String> privilege) {
        this.privilege = privilege;
    }
}
