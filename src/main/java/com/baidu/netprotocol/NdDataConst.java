/*
 * Holds the protocol's wire codes as enums and bit flags, each with converters from the raw int or
 * text value. Most enums implement Coded and convert through byCode, a linear search that returns
 * a per-enum fallback for any code it does not know. FormStyle and HotKeyType map codes with
 * explicit switches instead. ShowRightLabel and ShowFormName treat an int as a bit set tested with
 * is.
 */
package com.baidu.netprotocol;

import com.nd.netprotocol.BaseNdData;

public class NdDataConst {
    /**
     * 右侧标签类型标志位
     */
    public static class ShowRightLabel {
        /**
         * Each flag is a single bit and flags can be combined; 0x06 holds RIGHT_LABEL and
         * SEARCH_FILTER_LABEL but not COUNT_DOWN_LABEL.
         */
        public static final int NONE = 0x00;
        public static final int RIGHT_LABEL = 0x02;
        public static final int SEARCH_FILTER_LABEL = 0x04;
        public static final int COUNT_DOWN_LABEL = 0x08;

        public static boolean is(int state, int labelType) {
            // True when every bit of labelType is set in state; with NONE, a zero mask, it is true
            // for any state.
            return (state & labelType) == labelType;
        }
    }

    /**
     * 表单样式的常量
     */
    public enum FormStyle {
        /**
         * The values are the wire codes. They are sparse, so gaps such as 19 have no constant.
         */
        NONE(-1), WIN_AD(1), TOP_IMG(2), TOP_TXT(3), WIN_MIX(4), WIN_MESSAGE(5), WIDGET_PAGE(6), OPT_WIDGET_BUTTON(7), DETAIL_WEB(8), COMMENT(9), DETAIL_HERO(10), DETAIL_HASTEN(11), SIGN_IN(12),
        LINEAR_SCROLLING(13), WIN_EDIT(14), INIT_PUSH(15), COMMENT_APPROVE(16), PYH_CONTENT(17), RANK_LIST(18), ACTIVITY(20), READ_PROGRESS(100);

        public final int value;

        private FormStyle(int value) {
            this.value = value;
        }

        /**
         * Text that is not a number parses to -1 and gives NONE, while "18" gives RANK_LIST.
         */
        public static FormStyle toFormStyle(String code) {
            return toFormStyle(BaseNdData.parseInt(code, -1));
        }

        /**
         * Each known code has its own case. A constant added to the enum also needs a case here,
         * or its code maps to NONE, as 19 and every other gap do.
         */
        public static FormStyle toFormStyle(int code) {
            FormStyle style = NONE;
            switch (code) {
                case 1:
                    style = WIN_AD;
                    break;
                case 2:
                    style = TOP_IMG;
                    break;
                case 3:
                    style = TOP_TXT;
                    break;
                case 4:
                    style = WIN_MIX;
                    break;
                case 5:
                    style = WIN_MESSAGE;
                    break;
                case 6:
                    style = WIDGET_PAGE;
                    break;
                case 7:
                    style = OPT_WIDGET_BUTTON;
                    break;
                case 8:
                    style = DETAIL_WEB;
                    break;
                case 9:
                    style = COMMENT;
                    break;
                case 10:
                    style = DETAIL_HERO;
                    break;
                case 11:
                    style = DETAIL_HASTEN;
                    break;
                case 12:
                    style = SIGN_IN;
                    break;
                case 13:
                    style = LINEAR_SCROLLING;
                    break;
                case 14:
                    style = WIN_EDIT;
                    break;
                case 15:
                    style = INIT_PUSH;
                    break;
                case 16:
                    style = COMMENT_APPROVE;
                    break;
                case 17:
                    style = PYH_CONTENT;
                    break;
                case 18:
                    style = RANK_LIST;
                    break;
                case 20:
                    style = ACTIVITY;
                    break;
                case 100:
                    style = READ_PROGRESS;
                    break;
                default:
                    break;
            }
            return style;
        }
    }

    /**
     * 热词请求类型
     */
    public enum HotKeyType {
        DEFAULT(0), MORE_SEARCH(1);

        public final int value;

        private HotKeyType(int formCode) {
            this.value = formCode;
        }

        /**
         * Any code other than 0 and 1 gives DEFAULT.
         */
        public static HotKeyType toHotKeyType(int value) {
            HotKeyType hotKeyType = HotKeyType.DEFAULT;
            switch (value) {
                case 0:
                    hotKeyType = HotKeyType.DEFAULT;
                    break;
                case 1:
                    hotKeyType = HotKeyType.MORE_SEARCH;
                    break;
                default:
                    break;
            }
            return hotKeyType;
        }
    }

    /**
     * Finds the constant of an enum whose wire code is given as text; null, text that is no
     * number, or an unknown code gives the fallback.
     */
    static <E extends Enum<E> & Coded> E byCode(Class<E> type, String code, E fallback) {
        // Text that cannot be parsed becomes Integer.MIN_VALUE, a code that no Coded constant here
        // uses, so it reaches the fallback.
        return byCode(type, BaseNdData.parseInt(code, Integer.MIN_VALUE), fallback);
    }

    static <E extends Enum<E> & Coded> E byCode(Class<E> type, int code, E fallback) {
        // Scans the constants in declaration order and returns the first match; for AlignType,
        // code 2 returns RIGHT after two misses.
        for (E e : type.getEnumConstants()) {
            if (e.code() == code) {
                return e;
            }
        }
        return fallback;
    }

    /**
     * Gives byCode each enum's wire code, and every implementer here returns its value field.
     */
    interface Coded {
        int code();
    }

    /** 表单对齐方式 */
    public enum AlignType implements Coded {
        LEFT(0), CENTER(1), RIGHT(2);

        public final int value;

        AlignType(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static AlignType toAlignType(String code) {
            // "2" gives RIGHT, while "7" or text that is not a number gives CENTER.
            return byCode(AlignType.class, code, CENTER);
        }
    }

    /** 滚动动画方向 */
    public enum AnimateType implements Coded {
        NONE(0), TO_LEFT(1), TO_RIGHT(2);

        public final int value;

        AnimateType(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static AnimateType toAnimateType(String code) {
            return byCode(AnimateType.class, code, NONE);
        }
    }

    /** 按钮选中标志 */
    public enum CheckFlag implements Coded {
        UNCHECK(0), CHECK(1);

        public final int value;

        CheckFlag(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static CheckFlag toCheckFlag(String code) {
            return byCode(CheckFlag.class, code, UNCHECK);
        }
    }

    /** 书城框架类型 */
    public enum ClientFrameType implements Coded {
        /**
         * Has only one constant, so toClientFrameType returns CLIENT for every code.
         */
        CLIENT(0);

        public final int value;

        ClientFrameType(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static ClientFrameType toClientFrameType(int code) {
            return byCode(ClientFrameType.class, code, CLIENT);
        }
    }

    /** 搜索筛选项的显示方式 */
    public enum DisplayModel implements Coded {
        LIST(0), TILE(1);

        public final int value;

        DisplayModel(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static DisplayModel toDisplayModel(int code) {
            return byCode(DisplayModel.class, code, LIST);
        }
    }

    /** 搜索筛选项的选择方式 */
    public enum SelectModel implements Coded {
        RADIO(0), MULTIPLE(1);

        public final int value;

        SelectModel(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static SelectModel toSelectModel(int code) {
            return byCode(SelectModel.class, code, RADIO);
        }
    }

    /**
     * 筛选项显示在哪些表单: a bit per form number. Text such as "1,3" sets bits 1 and 3; a part that
     * is no number in 0..30 sets nothing.
     */
    public static class ShowFormName {
        /**
         * Splits on commas and sets one bit per valid part. "1,3" gives 2 | 8 = 10, and "0,31"
         * gives 1, because 31 is outside the range and would set the sign bit. Null input gives 0.
         */
        public static int toShowFormName(String names) {
            int state = 0;
            if (names != null) {
                for (String name : names.split(",")) {
                    int bit = BaseNdData.parseInt(name, -1);
                    if (bit >= 0 && bit <= 30) {
                        state |= 1 << bit;
                    }
                }
            }
            return state;
        }

        /** True when every bit of formName is set in state. */
        public static boolean is(int state, int formName) {
            // formName is a mask, not a bit number. With state 10, is(state, 1 << 3) is true but
            // is(state, 3) is false, because 3 needs bits 0 and 1.
            return (state & formName) == formName;
        }
    }

    /** 用户操作(readuserdo_type)类型 */
    public enum FrameUserDoType implements Coded {
        /**
         * The codes run from 0 to 23 without gaps, and toFrameUserDoType maps any other code to
         * NONE.
         */
        NONE(0), FAVORITE(1), FLOWER(2), EGG(3), COMMEND(4), COMMENT(5), REWARD(6), TICKET(7), HASTEN(8), CHAPTER(9),
        BATCH(10), REVERT_COMMENT(11), REVERT_REVERT(12), REWARD_COMMENT(13), FEEDBACK(14), SGIN_IN(15), AUTO_PAY(16),
        SEND_GIFT(17), PYH(18), SEARCH_FILTER(19), PYH_COMMEND(20), PYH_COMMENT(21), PYH_REWARD(22), SHARE(23);

        public final int value;

        FrameUserDoType(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static FrameUserDoType toFrameUserDoType(String code) {
            return byCode(FrameUserDoType.class, code, NONE);
        }
    }

    /** 英雄榜区域类型 */
    public enum HeroAreaType implements Coded {
        NONE(0), BOOK(1), SITE(2);

        public final int value;

        HeroAreaType(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static HeroAreaType toHeroAreaType(String code) {
            return byCode(HeroAreaType.class, code, NONE);
        }
    }

    /** 模拟控件(标签页)类型 */
    public enum MockType implements Coded {
        /**
         * The codes run from 0 to 9, and any other code maps to NONE.
         */
        NONE(0), TAB_HOME(1), TAB_ASSORT(2), TAB_COOPERATE(3), DETAIL_RPRCO(4), DETAIL_FLOWER_EGG(5),
        DETAIL_COMMENT_REWARD(6), PYH_BAR(7), ZERO_SCREEN_RECTANGLE(8), ZERO_SCREEN_SQUARE(9);

        public final int value;

        MockType(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static MockType toMockType(String code) {
            return byCode(MockType.class, code, NONE);
        }
    }

    /** 签到奖励图标状态 */
    public enum RewardImgType implements Coded {
        /**
         * Any unknown code maps to INIT.
         */
        INIT(0), SIGNED(1), UNSIGN(2);

        public final int value;

        RewardImgType(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static RewardImgType toRewardImgType(String code) {
            return byCode(RewardImgType.class, code, INIT);
        }
    }

    /** 右侧区域模式 */
    public enum RightModel implements Coded {
        NONE(0), PYH(1);

        public final int value;

        RightModel(int value) {
            this.value = value;
        }

        public int code() {
            return value;
        }

        public static RightModel toRightModel(String code) {
            return byCode(RightModel.class, code, NONE);
        }
    }
}
