package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A today-coupon welfare page: the coupon (money in hundredths, its type and name), whether the
 * user has received it and until when it can be used, the link that uses it and the action that
 * receives it (do_api).
 */
public class BookShelfTodayCouponBean {

    private int money;
    private String coupon_type;
    private String coupon_name;
    private boolean is_receive;
    private String use_end_time;
    private String href;
    private String do_api;

    public static BookShelfTodayCouponBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, BookShelfTodayCouponBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public int getMoney() {
        return money;
    }

    public String getCoupon_type() {
        return coupon_type;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public boolean isIs_receive() {
        return is_receive;
    }

    public void setIs_receive(boolean is_receive) {
        this.is_receive = is_receive;
    }

    public String getUse_end_time() {
        return use_end_time;
    }

    public void setUse_end_time(String use_end_time) {
        this.use_end_time = use_end_time;
    }

    public String getHref() {
        return href;
    }

    public String getDo_api() {
        return do_api;
    }
}
