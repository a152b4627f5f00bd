/*
 * Models one form of a styled page: header fields such as caption, alignment, update interval and
 * count-down, plus a list of data items whose class follows the form's style. Each StyleFormN
 * subclass returns a fixed FormStyle whose value equals N, and most also tell getMotionUrl which
 * single link field a tap should follow. cloneFieldsTo copies the header into another form and can
 * share the item list with it. getStyleForm reads an item by position without throwing, and equals
 * compares the toString dumps.
 */
package com.baidu.netprotocol;

import com.baidu.netprotocol.NdDataConst.AlignType;
import com.baidu.netprotocol.NdDataConst.AnimateType;
import com.baidu.netprotocol.NdDataConst.CheckFlag;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.netprotocol.NdDataConst.HeroAreaType;
import com.baidu.netprotocol.NdDataConst.MockType;
import com.baidu.netprotocol.NdDataConst.RewardImgType;
import com.baidu.netprotocol.NdDataConst.RightModel;
import com.baidu.pandareader.engine.bean.HistoryData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * All fields are public and set directly by the code that fills or clones a form.
 */
public class FormEntity extends Args implements Serializable {
    private static final long serialVersionUID = 1426347038396209203L;

    /**
     * Item for style 3 (TOP_TXT), a left and a right text each with an icon and a link; a tap
     * follows leftHref.
     */
    public static final class StyleForm3 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String leftIcon;
        public String left;
        public String leftHref;
        public String rightIcon;
        public String right;
        public String rightHref;
        public String introduce;
        public int sortIndex;
        public boolean hasSort;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.TOP_TXT;
        }

        @Override
        public String getMotionUrl() {
            return leftHref;
        }

        /**
         * Leaves out introduce, sortIndex and hasSort, so these fields play no part in
         * FormEntity.equals.
         */
        @Override
        public String toString() {
            return "leftIcon: " + leftIcon + ", left: " + left + ", leftHref: " + leftHref + ", rightIcon: " + rightIcon + ", right: " + right + ", rightHref: "
                    + rightHref + "\n";
        }
    }

    /**
     * Item for style 18 (RANK_LIST); a tap follows href, while rightHref is a separate link.
     */
    public static final class StyleForm18 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String img;
        public String title;
        public String subTitle;
        public String introduce;
        public String rightInfo;
        public String rightHref;
        public String href;
        public boolean hasSort;
        public int showType;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.RANK_LIST;
        }

        @Override
        public String getMotionUrl() {
            return href;
        }

        @Override
        public String toString() {
            return "img: " + img + "title: " + title + ", subTitle: " + subTitle + ", introduce: " + introduce + ", rightInfo: " + rightInfo + ", rightHref: "
                    + rightHref + ", href: " + href + ", sortIndex: " + hasSort + ", showType: " + showType + "\n";
        }
    }

    /**
     * Item for style 13 (LINEAR_SCROLLING), the same left and right pair as style 3 plus animation
     * settings; a tap follows leftHref.
     */
    public static final class StyleForm13 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String leftIcon;
        public String left;
        public String leftHref;
        public String rightIcon;
        public String right;
        public String rightHref;
        public boolean hasSort;

        public int animateTimer;
        public int animateOneScreenTimer;
        /**
         * toAnimateType gives NONE for any code it does not know.
         */
        public AnimateType animateType;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.LINEAR_SCROLLING;
        }

        @Override
        public String getMotionUrl() {
            return leftHref;
        }

        @Override
        public String toString() {
            return "leftIcon: " + leftIcon + ", left: " + left + ", leftHref: " + leftHref + ", rightIcon: " + rightIcon + ", right: " + right + ", rightHref: "
                    + rightHref + ", sortIndex: " + hasSort + ", animateTimer: " + animateTimer + ", animateOneScreenTimer: " + animateOneScreenTimer
                    + ", animateType: " + animateType + "\n";
        }
    }

    /**
     * Item for style 4 (WIN_MIX), the item with the most fields; a tap follows href.
     */
    public static final class StyleForm4 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String img;
        public String title;
        public String subTitle;
        public String introduce;
        public String updateInfo;
        public String backGroundHref;
        public String href;

        public boolean isShowSearchStyle;
        public int sort;
        public int imgType;
        public String statInfo;

        public String rightImgText;
        public String subTitleIcon;

        public String star;
        public String upCount;
        public String msgCount;
        public RightModel rightModel;
        public String rightImg;
        public String rightIcon;
        public String rightInfo;
        public String rightAction;
        public String chapterID;
        public String rewardCoin;

        public int showType;
        public boolean isExact;
        public boolean isRecommend;

        public ArrayList<ButtonData> buttonList;  // 按钮数据

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.WIN_MIX;
        }

        @Override
        public String getMotionUrl() {
            return href;
        }

        /**
         * Prints only six fields, so two style 4 items that differ only in href or buttonList give
         * the same text and make their forms compare equal.
         */
        @Override
        public String toString() {
            return "img: " + img + ", title: " + title + ", subTitleIcon" + subTitleIcon + ", subTitle: " + subTitle + ", introduce: " + introduce + ", updateInfo: "
                    + updateInfo + "\n";
        }
    }

    /**
     * Item for style 5 (WIN_MESSAGE); it does not override getMotionUrl, so that method returns
     * null.
     */
    public static final class StyleForm5 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String title;
        public String subTitle;
        public String introduce;
        public String innerHtml;
        public int maxRows;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.WIN_MESSAGE;
        }

        @Override
        public String toString() {
            return "title: " + title + ", subTitle: " + subTitle + ", introduce" + introduce + ", innerHtml: " + innerHtml + ", maxRows: " + maxRows + "\n";
        }
    }

    /**
     * Item for style 7 (OPT_WIDGET_BUTTON); a tap follows href.
     */
    public static final class StyleForm7 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public MockType mockType;
        public String resID;
        public String caption;
        public String img;
        public String href;
        public CheckFlag checkFlag;
        public String textColor;
        public int showType;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.OPT_WIDGET_BUTTON;
        }

        @Override
        public String getMotionUrl() {
            return href;
        }

        @Override
        public String toString() {
            // Reads mockType.value, so mockType must be set before the item is printed; resID,
            // checkFlag, textColor and showType are left out.
            return "mockType: " + mockType.value + ", caption: " + caption + ", img" + img + ", href: " + href + "\n";
        }
    }

    /**
     * Item for style 20 (ACTIVITY); a tap follows actionUrl.
     */
    public static final class StyleForm20 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public int activityID;
        public String imgZipUrl;
        public String actionUrl;
        public int posLeft;
        public int posTop;
        public int animateInterval;
        public int animateTimer;
        public int repeatInterval;
        public long beginTime;
        public long endTime;
        public long duration;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.ACTIVITY;
        }

        @Override
        public String getMotionUrl() {
            return actionUrl;
        }

        /**
         * Copies the eleven fields declared in this class one by one into a new object. The copy's
         * id from StyleForm stays at its default, and any field added here must also be added to
         * this method.
         */
        public StyleForm20 copy() {
            StyleForm20 styleForm20 = new StyleForm20();
            styleForm20.activityID = activityID;
            styleForm20.imgZipUrl = imgZipUrl;
            styleForm20.actionUrl = actionUrl;
            styleForm20.posLeft = posLeft;
            styleForm20.posTop = posTop;
            styleForm20.animateInterval = animateInterval;
            styleForm20.animateTimer = animateTimer;
            styleForm20.repeatInterval = repeatInterval;
            styleForm20.beginTime = beginTime;
            styleForm20.endTime = endTime;
            styleForm20.duration = duration;
            return styleForm20;

        }

        @Override
        public String toString() {
            return "activityID: " + activityID + ", imgZipUrl: " + imgZipUrl + ", actionUrl: " + actionUrl + ", posLeft: " + posLeft + ", posTop: " + posTop
                    + ", animateInterval: " + animateInterval + ", animateTimer: " + animateTimer + ", repeatInterval: " + repeatInterval + ", beginTime: "
                    + beginTime + ", endTime: " + endTime + ", duration: " + duration + "\n";
        }
    }

    /**
     * Item for style 100 (READ_PROGRESS); getMotionUrl returns bookPath, which is a path rather
     * than a link.
     */
    public static final class StyleForm100 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String coverImgPath;
        public String bookPath;
        public String bookName;
        public int percent;
        public String readTime;
        public String updateTime;
        public String title;

        public HistoryData historyData;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.READ_PROGRESS;
        }

        @Override
        public String getMotionUrl() {
            return bookPath;
        }

        @Override
        public String toString() {
            // Leaves out title and historyData, so these do not affect equality.
            return "coverImgPath: " + coverImgPath + ", bookPath: " + bookPath + ", bookName: " + bookName + ", percent: " + percent + ", readTime: " + readTime
                    + ", updateTime: " + updateTime + "\n";
        }

    }

    /**
     * A data item of a form; its class follows the form's style.
     */
    public abstract static class StyleForm extends Args {
        private static final long serialVersionUID = 1L;
        /**
         * Of the items here, only StyleForm11.toString prints id, so id affects FormEntity.equals
         * only for style 11 items.
         */
        public String id;

        /**
         * Each subclass returns one constant whose value matches the number in its class name; for
         * example, StyleForm18 returns RANK_LIST, whose value is 18.
         */
        public abstract FormStyle getFormStyle();

        /** The link a tap on the item follows; null when it has none. */
        public String getMotionUrl() {
            // Styles 5, 6, 8 and 11 do not override this method, so for them it stays null.
            return null;
        }
    }

    /**
     * Item for style 1 (WIN_AD); a tap follows href.
     */
    public static final class StyleForm1 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String title;
        public String img;
        public String href;
        public long timer;
        public boolean canNotChange;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.WIN_AD;
        }

        @Override
        public String getMotionUrl() {
            return href;
        }

        @Override
        public String toString() {
            return "title: " + title + ", img: " + img + ", href: " + href + ", timer: " + timer + ", canNotChange: " + canNotChange + "\n";
        }
    }

    /**
     * Item for style 2 (TOP_IMG); a tap follows href.
     */
    public static final class StyleForm2 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String title;
        public String img;
        public String href;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.TOP_IMG;
        }

        @Override
        public String getMotionUrl() {
            return href;
        }

        @Override
        public String toString() {
            return "title: " + title + ", img: " + img + ", href: " + href + "\n";
        }
    }

    /**
     * Item for style 6 (WIDGET_PAGE), three buttons. centerButtonAction is only a field, and
     * getMotionUrl is not overridden, so it returns null.
     */
    public static final class StyleForm6 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String upButton;
        public String centerButton;
        public String centerButtonAction;
        public String downButton;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.WIDGET_PAGE;
        }

        @Override
        public String toString() {
            return "upButton: " + upButton + ", centerButton: " + centerButton + ", centerButtonAction: " + centerButtonAction + ", downButton: " + downButton + "\n";
        }
    }

    /**
     * Item for style 8 (DETAIL_WEB); it has no getMotionUrl override, so a tap gets null.
     */
    public static final class StyleForm8 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String resId;
        public String resType;
        public String oldPandaResType;
        public String img;
        public String title;
        public String priceIcon;
        public String star;
        public boolean hasCollect;
        public int flowerNum;
        public int eggNum;
        public String collectAction;
        public String shareBookUrl;
        public String bookOtherInfo;
        public boolean hasFlower;
        public boolean hasEgg;
        public String titleMessage;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.DETAIL_WEB;
        }

        @Override
        public String toString() {
            return "resId: " + resId + ", resType: " + resType + ", oldPandaResType: " + oldPandaResType + ", img: " + img + ", title: " + title + ", priceIcon: " + priceIcon + ", star: " + star + ", hasCollect: " + hasCollect + ", flowerNum: " + flowerNum + ", eggNum: " + eggNum + ", collectAction: " + collectAction + ", shareBookUrl: " + shareBookUrl + ", bookOtherInfo: " + bookOtherInfo + ", hasFlower: " + hasFlower + ", hasEgg: " + hasEgg + ", titleMessage: " + titleMessage + "\n";
        }
    }

    /**
     * Item for style 9 (COMMENT); a tap follows href, while bookHref, userNameHref and replyHref
     * are kept as separate links.
     */
    public static final class StyleForm9 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String img;
        public String bookHref;
        public String userName;
        public String userNameHref;
        public String subTitle;
        public String commentTitle;
        public String content;
        public String statInfo;
        public int score;
        public int upCount;
        public int msgCount;
        public int rewardCoin;
        public boolean isClub;
        public boolean isUp;
        public String href;
        public String replyHref;
        public int maxRows;
        public boolean isCommentDetail;
        public boolean hasUpVote;
        public String commentId;
        /**
         * Holds items of this same class, so an item can carry child items; toString does not
         * print them.
         */
        public ArrayList<StyleForm9> childList;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.COMMENT;
        }

        @Override
        public String getMotionUrl() {
            return href;
        }

        @Override
        public String toString() {
            return "img: " + img + ", bookHref: " + bookHref + ", userName: " + userName + ", userNameHref: " + userNameHref + ", subTitle: " + subTitle + ", commentTitle: " + commentTitle + ", content: " + content + ", statInfo: " + statInfo + ", score: " + score + ", upCount: " + upCount + ", msgCount: " + msgCount + ", rewardCoin: " + rewardCoin + ", isClub: " + isClub + ", isUp: " + isUp + ", href: " + href + ", replyHref: " + replyHref + ", maxRows: " + maxRows + ", isCommentDetail: " + isCommentDetail + ", hasUpVote: " + hasUpVote + ", commentId: " + commentId + "\n";
        }
    }

    /**
     * Item for style 10 (DETAIL_HERO); a tap follows userNameHref.
     */
    public static final class StyleForm10 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String img;
        public String heroStarImg;
        public String heroLevelImg;
        public int heroStar;
        public String userAccount;
        public String statInfo;
        public String rightInfo;
        public HeroAreaType heroAreaType;
        public String userNameHref;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.DETAIL_HERO;
        }

        @Override
        public String getMotionUrl() {
            return userNameHref;
        }

        @Override
        public String toString() {
            return "img: " + img + ", heroStarImg: " + heroStarImg + ", heroLevelImg: " + heroLevelImg + ", heroStar: " + heroStar + ", userAccount: " + userAccount + ", statInfo: " + statInfo + ", rightInfo: " + rightInfo + ", heroAreaType: " + heroAreaType + ", userNameHref: " + userNameHref + "\n";
        }
    }

    /**
     * Item for style 11 (DETAIL_HASTEN); its data sits in childList, but toString prints only id.
     */
    public static final class StyleForm11 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public ArrayList<HastenInfo> childList;

        /** 催更信息 */
        public static final class HastenInfo extends Args {
            private static final long serialVersionUID = 1L;
            public String length;
            public String message;
            public int ticket;

            @Override
            public String toString() {
                return "length: " + length + ", message: " + message + ", ticket: " + ticket + "\n";
            }
        }

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.DETAIL_HASTEN;
        }

        @Override
        public String toString() {
            return "id: " + id + "\n";
        }
    }

    /**
     * Item for style 12 (SIGN_IN); a tap follows userRewardActionUrl rather than giftDetailHref.
     */
    public static final class StyleForm12 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String userRewardMessageInfo;
        public String userRewardButtonCaption;
        public String userRewardActionUrl;
        public String giftDetailHref;
        public ArrayList<SignItem> signItems;

        /** 签到项 */
        public static final class SignItem extends Args {
            private static final long serialVersionUID = 1L;
            public String caption;
            public RewardImgType rewardImgType;
            public String getCoinCount;

            @Override
            public String toString() {
                return "caption: " + caption + ", rewardImgType: " + rewardImgType + ", getCoinCount: " + getCoinCount + "\n";
            }
        }

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.SIGN_IN;
        }

        @Override
        public String getMotionUrl() {
            return userRewardActionUrl;
        }

        @Override
        public String toString() {
            return "userRewardMessageInfo: " + userRewardMessageInfo + ", userRewardButtonCaption: " + userRewardButtonCaption + ", userRewardActionUrl: " + userRewardActionUrl + ", giftDetailHref: " + giftDetailHref + "\n";
        }
    }

    /**
     * Item for style 14 (WIN_EDIT), with length bounds given by minLength and maxLength; a tap
     * follows href.
     */
    public static final class StyleForm14 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String title;
        public String content;
        public String href;
        public int maxLength;
        public int minLength;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.WIN_EDIT;
        }

        @Override
        public String getMotionUrl() {
            return href;
        }

        @Override
        public String toString() {
            return "title: " + title + ", content: " + content + ", href: " + href + ", maxLength: " + maxLength + ", minLength: " + minLength + "\n";
        }
    }

    /**
     * Item for style 15 (INIT_PUSH); a tap follows href, while adminRecommendUrl is a separate
     * link.
     */
    public static final class StyleForm15 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String title;
        public String subTitle;
        public String img;
        public String href;
        public String author;
        public String resID;
        public String resType;
        public String introduction;
        public int tagCount;
        public int defaultSelCount;
        public String adminRecommendUrl;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.INIT_PUSH;
        }

        @Override
        public String getMotionUrl() {
            return href;
        }

        @Override
        public String toString() {
            return "title: " + title + ", subTitle: " + subTitle + ", img: " + img + ", href: " + href + ", author: " + author + ", resID: " + resID + ", resType: " + resType + ", introduction: " + introduction + ", tagCount: " + tagCount + ", defaultSelCount: " + defaultSelCount + ", adminRecommendUrl: " + adminRecommendUrl + "\n";
        }
    }

    /**
     * Item for style 16 (COMMENT_APPROVE); a tap follows href, and the count and user list sit
     * beside it.
     */
    public static final class StyleForm16 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String href;
        public int recordCount;
        public ArrayList<ApproveUser> userItems;

        /** 点赞的用户 */
        public static final class ApproveUser extends Args {
            private static final long serialVersionUID = 1L;
            public String title;
            public String href;
            public boolean isPrivate;

            @Override
            public String toString() {
                return "title: " + title + ", href: " + href + ", isPrivate: " + isPrivate + "\n";
            }
        }

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.COMMENT_APPROVE;
        }

        @Override
        public String getMotionUrl() {
            return href;
        }

        @Override
        public String toString() {
            return "href: " + href + ", recordCount: " + recordCount + "\n";
        }
    }

    /**
     * Item for style 17 (PYH_CONTENT); a tap follows href.
     */
    public static final class StyleForm17 extends StyleForm {
        private static final long serialVersionUID = 1L;
        public String title;
        public String subTitle;
        public String extendTitle;
        public String content;
        public String introduction;
        public String menuTitle;
        public String href;
        public String img;
        public boolean hasUpVote;
        public String chapterID;

        @Override
        public final FormStyle getFormStyle() {
            return FormStyle.PYH_CONTENT;
        }

        @Override
        public String getMotionUrl() {
            return href;
        }

        @Override
        public String toString() {
            // Leaves out hasUpVote and chapterID, so these do not affect equality.
            return "title: " + title + ", subTitle: " + subTitle + ", extendTitle: " + extendTitle + ", content: " + content + ", introduction: " + introduction + ", menuTitle: " + menuTitle + ", href: " + href + ", img: " + img + "\n";
        }
    }

    /**
     * toString prints its value, or -1 when it is null.
     */
    public FormStyle style;
    public String caption;               // 表单标题
    public String subCaption;            // 表单副标题
    public int groupIndex;               // 表单组号
    public String tabButtonCaption;      // 查看更多文字
    public String tabButtonAction;       // 查看更多动作
    public String tabButtonHref;         // 查看更多链接
    public String listButtonAction;      // 右侧按钮动作
    public int recordCount;              // 记录数量

    public int rowCol;                   // 列数或者行数
    /**
     * Starts at CENTER, the same fallback AlignType.toAlignType uses for a code it does not know.
     */
    public AlignType alignType = AlignType.CENTER; // 对齐方式
    public int formNextUpdateTimeSpan;   // 表单下次更新时间的时间间隔
    public String formNextUpdateInterfaceUrl;     // 表单下次更新的接口定制链接
    public String formName; // 表单名字(模块名字)
    public int index;   // 模块index
    /**
     * Items in display order; getStyleForm reads this list by position.
     */
    public ArrayList<StyleForm> dataItemList;  // 样式子项目列表

    public String newTabButtonCaption;
    public String newTabButtonAction;

    public String tabCountDownCaption;           // 活动倒计时标题
    public long tabCountDown;                   // 活动倒计时长

    /**
     * Copies the header fields into formEntity, and a null target does nothing. The index field is
     * not copied. With withDataList set, the target gets this same list object, so changes to one
     * form's items show in the other; without it, the target keeps its own list.
     */
    public void cloneFieldsTo(FormEntity formEntity, boolean withDataList) {
        if (formEntity == null)
            return;

        formEntity.style = style;
        formEntity.caption = caption;
        formEntity.subCaption = subCaption;
        formEntity.groupIndex = groupIndex;
        formEntity.tabButtonCaption = tabButtonCaption;
        formEntity.tabButtonAction = tabButtonAction;
        formEntity.tabButtonHref = tabButtonHref;
        formEntity.listButtonAction = listButtonAction;
        formEntity.recordCount = recordCount;
        formEntity.rowCol = rowCol;
        formEntity.alignType = alignType;
        formEntity.formNextUpdateTimeSpan = formNextUpdateTimeSpan;
        formEntity.formNextUpdateInterfaceUrl = formNextUpdateInterfaceUrl;
        formEntity.formName = formName;
        formEntity.newTabButtonCaption = newTabButtonCaption;
        formEntity.newTabButtonAction = newTabButtonAction;
        formEntity.tabCountDownCaption = tabCountDownCaption;
        formEntity.tabCountDown = tabCountDown;

        if (withDataList)
            formEntity.dataItemList = dataItemList;
    }

    public StyleForm getStyleForm(int index) {
        // Returns null instead of throwing when the list is missing or the index is out of range;
        // with three items, index 3 or -1 gives null.
        if (dataItemList == null || dataItemList.isEmpty() || index < 0 || index >= dataItemList.size())
            return null;
        else
            return dataItemList.get(index);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o == this)
            return true;

        // Equality rests on the dump text, so fields that toString omits, such as tabButtonHref,
        // index and many item fields, are ignored, and forms whose items print alike compare
        // equal.
        if ((o instanceof FormEntity) && toString().equals(o.toString()))
            return true;

        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // A null style prints -1, which is also the value of FormStyle.NONE, so a null style and
        // NONE print alike.
        sb.append("style: ").append(style != null ? style.value : -1).append(", ");
        sb.append("caption: ").append(caption).append(", ");
        sb.append("subCaption: ").append(subCaption).append(", ");
        sb.append("groupIndex: ").append(groupIndex).append(", ");
        sb.append("tabButtonCaption: ").append(tabButtonCaption).append(", ");
        sb.append("tabButtonAction: ").append(tabButtonAction).append(", ");
        sb.append("listButtonAction: ").append(listButtonAction).append(", ");
        sb.append("recordCount: ").append(recordCount).append(", ");
        sb.append("rowCol: ").append(rowCol).append(", ");
        // For AlignType the ordinal equals value, because LEFT, CENTER and RIGHT are declared in
        // that order with the values 0, 1 and 2.
        sb.append("alignType: ").append(alignType.ordinal()).append(", ");
        sb.append("formNextUpdateTimeSpan: ").append(formNextUpdateTimeSpan).append(", ");
        sb.append("formNextUpdateInterfaceUrl: ").append(formNextUpdateInterfaceUrl).append(", ");
        sb.append("formName: ").append(formName).append(", ");
        sb.append("newTabButtonCaption: ").append(newTabButtonCaption).append(", ");
        sb.append("newTabButtonAction: ").append(newTabButtonAction).append(", ");
        sb.append("tabCountDownCaption: ").append(tabCountDownCaption).append(", ");
        sb.append("tabCountDown: ").append(tabCountDown).append("\n");

        // Each item is indented four spaces, with an indented dash line only between items; a null
        // item prints nothing but still gets its separator.
        if (dataItemList != null) {
            int length = dataItemList.size();
            StyleForm styleForm;
            for (int i = 0; i < length; i++) {
                styleForm = dataItemList.get(i);
                if (styleForm != null) {
                    sb.append("    ").append(styleForm.toString());
                }

                if (i < length - 1) {
                    sb.append("    ").append("--------\n");
                }
            }
        }

        return sb.toString();
    }

    /**
     * One button in a style 4 item's buttonList; it declares Serializable itself rather than
     * extending Args.
     */
    public static final class ButtonData implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean isMark;
        public String title;
        public String actionHref;
    }
}
