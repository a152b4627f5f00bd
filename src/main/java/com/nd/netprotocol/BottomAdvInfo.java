/*
 * Holds one bottom-of-page advert entry, filled field by field by NdBottomAdvData's parser and
 * keeping a reference to that parent response. isValid decides whether the entry applies now.
 * Guide entries (Type 1) are valid at any time; others are valid only while the current time lies
 * within BeginTime and EndTime inclusive. statParam is fixed at locationid=1000 and exposed
 * through getStatParam.
 */
package com.nd.netprotocol;

import com.baidu.netprotocol.Args;

/**
 * 页底广告 对应类.
 */
@SuppressWarnings("PMD.TooManyFields")
public class BottomAdvInfo extends Args {

    private static final long serialVersionUID = 1L;

    // 广告图片Url
    public String ImgSrc;

    // 广告开始时间
    public long BeginTime;

    // 广告结束时间
    public long EndTime;

    // 广告时长（秒）
    public int Duration;

    // 该广告点击后的跳转地址
    public String Href;

    // ID
    public int ID;

    // 正文内容
    public String Content;

    // 立即前往按钮的文字
    public String GoText;

    // 取消按钮的文字
    public String CancelText;

    // 是否需要登录：1为需要，0与其它为无需
    public int NeedLogin;

    // 广告背景图片路径
    public String BackGroundHref;

    // Type为1的广告景数据为新手引导
    public int Type;

    // 立即前往按钮的提示
    public String GoTooltip;

    // 取消按钮的提示
    public String CancelTooltip;

    // 广告父类
    final NdBottomAdvData owner;

    // 网络统计信息的参数.
    private String statParam = "locationid=1000";

    /**
     * Stores the parsing response as owner; the field is final, so an entry stays tied to the one
     * response it was created for.
     */
    public BottomAdvInfo(NdBottomAdvData father) {
        owner = father;
    }

    /**
     * 需要登录.
     * @return true 需要
     */
    public boolean needLogin() {
        return 1 == NeedLogin;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder("AdvInfo [");
        buffer.append("imgSrc=").append(ImgSrc)
                .append(", beginTime=").append(BeginTime)
                .append(", endTime=").append(EndTime)
                .append(", duration=").append(Duration)
                .append(", href=").append(Href).append(", id=").append(ID)
                .append(", content=").append(Content).append(", goText=")
                .append(GoText).append(", cancelText=").append(CancelText)
                .append(", needLogin=").append(NeedLogin)
                .append(", backGroundHref=").append(BackGroundHref)
                .append(", type=").append(Type).append(", goTooltip=")
                .append(GoTooltip).append(", cancelTooptip=")
                .append(CancelTooltip).append(", statParam")
                .append(statParam).append("]");
        return buffer.toString();
    }

    /**
     * 是否有效.
     * @return 是否有效
     */
    public boolean isValid() {
        if (isGuideType()) {
            return true;
        }
        // Times are epoch milliseconds from NdBottomAdvData.getTime, which gives 0 for missing or
        // unparsable text, so a missing EndTime makes a non-guide entry invalid. Example: with
        // BeginTime 1000 and EndTime 5000, now = 3000 is valid and now = 5001 is not.
        long now = System.currentTimeMillis();
        return now <= EndTime && now >= BeginTime;
    }

    /**
     * 是否是引导条
     */
    public boolean isGuideType(){
        // Type 1 is the only value treated as a guide.
        if (Type == 1) {
            return true;
        }
        return false;
    }

    public String getStatParam() {
        return statParam;
    }

}
