package com.baidu.netprotocol;

import java.util.List;

/**
 * The book service's sign-in calendar: one entry per day, with its reward.
 */
public class SignInfoBean {

    private List<DayInfo> days;

    public List<DayInfo> getDays() {
        return days;
    }

    /** One day: its label, its reward text, the reward's type (1 coupon, 2 prize) and whether it is signed. */
    public static class DayInfo {
        private String day;
        private String title;
        private int type;
        private boolean sign;

        public String getDay() {
            return day;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public boolean isSign() {
            return sign;
        }
    }
}
