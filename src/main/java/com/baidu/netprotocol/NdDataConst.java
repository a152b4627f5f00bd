package com.baidu.netprotocol;

public class NdDataConst {
    /**
     * 右侧标签类型标志位
     */
    public static class ShowRightLabel {
        /**
         * These are bit flags meant to be OR-ed into one state value.
         */
        public static final int NONE = 0x00;
        public static final int RIGHT_LABEL = 0x02;
        public static final int SEARCH_FILTER_LABEL = 0x04;
        public static final int COUNT_DOWN_LABEL = 0x08;

        /**
         * True only when every bit of labelType is set in state. For state 0x0A, RIGHT_LABEL and
         * COUNT_DOWN_LABEL match but SEARCH_FILTER_LABEL does not. NONE is 0, so it always
         * matches.
         */
        public static boolean is(int state, int labelType) {
            return (state & labelType) == labelType;
        }
    }

    /**
     * 表单样式的常量
     */
    public enum FormStyle {
        /**
         * The values are the wire codes. They are sparse, so gaps such as 9, 10 and 19 have no
         * constant.
         */
        NONE(-1), TOP_IMG(2), TOP_TXT(3), WIN_MIX(4), WIN_MESSAGE(5), WIDGET_PAGE(6), OPT_WIDGET_BUTTON(7), DETAIL_WEB(8), DETAIL_HASTEN(11), SIGN_IN(12),
        LINEAR_SCROLLING(13), WIN_EDIT(14), INIT_PUSH(15), COMMENT_APPROVE(16), PYH_CONTENT(17), RANK_LIST(18), ACTIVITY(20), READ_PROGRESS(100);

        public final int value;

        private FormStyle(int value) {
            this.value = value;
        }

        public static FormStyle toFormStyle(String code) {
            // A string is parsed with -1 as the fallback, and -1 maps to NONE.
            return toFormStyle(BaseNdData.parseInt(code, -1));
        }

        /**
         * Any code without a case, including -1, becomes NONE. A new constant needs its own case
         * here as well.
         */
        public static FormStyle toFormStyle(int code) {
            FormStyle style = NONE;
            switch (code) {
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

        public static HotKeyType toHotKeyType(int value) {
            // Any value other than 0 or 1 falls back to DEFAULT.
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
}
