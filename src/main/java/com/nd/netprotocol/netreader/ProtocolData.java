/*
 * Holds plain data classes for parsed protocol responses: BaseProtocalData carries the header
 * outcome that every Response_ class inherits, the Response_ classes group lists of frames, forms
 * and info entries, and PortalForm collects portal items drawn from seventeen item styles. Every
 * class here is a non-static inner class, so making one needs the ProtocolData singleton from
 * getInstance as its enclosing object. No class has logic; all fields are public and mutable, so
 * whoever fills them keeps them consistent.
 */
package com.nd.netprotocol.netreader;

import java.util.ArrayList;

/**
 * The data objects that ProtocolParser builds from a server response. They are inner classes, so
 * each is made through the singleton: {@code ProtocolData.getInstance().new Response_1001()}. Every
 * field stays null or 0 until the parser assigns it.
 */
public class ProtocolData {
    /**
     * What every response carries; result is false and errorMsg set when the header check failed.
     */
    public class BaseProtocalData {
        /**
         * Boolean fields start false, so this is also false before anything assigns it.
         */
        public boolean result;
        public String errorMsg;
        /**
         * ActionID and ApplicationID are strings, while NetReader.getActionId returns an int, so
         * filling ActionID from that reader needs a conversion.
         */
        public String ActionID;
        public String ApplicationID;
        public int NextUpdateTimeSpan;
    }

    /**
     * One entry of Response_1014's BookPushInfoList: a book id string with an int status.
     */
    public class BookPushInfo {
        public String BookID;
        public int Status;
    }

    public class ClientFrame {
        public String FrameName;
        public ArrayList<ClientFrameTab> FrameTabList;
    }

    public class ClientFrameTab {
        public String Title;
        public int TabID;
        public String Href;
    }

    /**
     * Has the same three fields as ClientFrameTab but is a separate type, so a list of one cannot
     * be assigned to a list of the other; ServerFrame uses this one.
     */
    public class FrameTab {
        public String Title;
        public int TabID;
        public String Href;
    }

    /**
     * BeginTime and EndTime are plain strings, so comparing or parsing them is left to whoever
     * reads the entry.
     */
    public class PandaAdvInfo {
        public String ImgSrc;
        public String BeginTime;
        public String EndTime;
        public int Duration;
        public String Href;
    }

    /**
     * Every field is a string, including IsFull, LastUpdateTime and ChapterNum, so numeric or
     * boolean use needs conversion by the caller.
     */
    public class PandaChapterInfo {
        public String BookID;
        public String LastChapterID;
        public String LastChapterName;
        public String BookName;
        public String Href;
        public String IsFull;
        public String LastUpdateTime;
        public String ChapterNum;
    }

    public class PandaMulityWMLInfo {
        public String Name;
        public String Value;
        public String Discount;
        public String Href;
    }

    /**
     * DataItemList is a raw ArrayList, so its elements carry no element type and each read needs a
     * cast, while DataItemList_Tmp is typed to PortalItem_StyleALL.
     */
    public class PortalForm {
        public int Style;
        public String Caption;
        public String SubCaption;
        public int GroupIndex;
        public String TabButtonCaption;
        public String TabButtonAction;
        public String ListButtonAction;
        /**
         * A long here, while PortalItem_Style16.RecordCount is an int.
         */
        public long RecordCount;
        public int RowCol;
        public int Align;
        public ArrayList DataItemList;
        public ArrayList<PortalItem_StyleALL> DataItemList_Tmp;
        /**
         * A per-form time span and interface URL, kept apart from the response-level
         * NextUpdateTimeSpan in BaseProtocalData.
         */
        public int FormNextUpdateTimeSpan;
        public String FormNextUpdateInterfaceUrl;
        public String FormName;
    }

    /**
     * Each of the seventeen style classes declares its own ID string and none shares a base class,
     * so code that needs an item's ID must go through its specific style type.
     */
    public class PortalItem_Style1 {
        public String Title;
        public String Img;
        public String Href;
        public int Timer;
        public int CanNotChange;
        public String ID;
    }

    public class PortalItem_Style10 {
        public String Img;
        public String HeroStarImg;
        public String HeroLevelImg;
        public int HeroStar;
        public String UserAccount;
        public String StatInfo;
        public String RightInfo;
        public int HeroAreaType;
        public String ID;
        public String UserNameHref;
    }

    public class PortalItem_Style11 {
        public ArrayList<PortalItem_Style11_Child> ChildList;
        public String ID;
    }

    public class PortalItem_Style11_Child {
        public String LengthInfo;
        public String MessageInfo;
        public String TicketInfo;
    }

    /**
     * RewardItemList holds PortalItem_Style12_Child entries, whose GetCoinCount is a string, not a
     * number.
     */
    public class PortalItem_Style12 {
        public String ID;
        public String UserRewardMessageInfo;
        public String UserRewardButtonCaption;
        public String UserRewardActionUrl;
        public ArrayList<PortalItem_Style12_Child> RewardItemList;
        public String GiftDetailHref;
    }

    public class PortalItem_Style12_Child {
        public String Caption;
        public int RewardImgType;
        public String GetCoinCount;
    }

    /**
     * Declares every field of PortalItem_Style3 plus three animation ints, yet does not extend it,
     * so neither can stand in for the other.
     */
    public class PortalItem_Style13 {
        public String ID;
        public String LeftIcon;
        public String Left;
        public String LeftHref;
        public String RightIcon;
        public String Right;
        public String RightHref;
        public int HasSort;
        public int AnimateTimer;
        public int AnimateOneScreenTimer;
        public int AnimateType;
    }

    /**
     * Unassigned int fields read 0, so a MaxLength or MinLength of 0 cannot be told apart from a
     * missing value.
     */
    public class PortalItem_Style14 {
        public String ID;
        public String Title;
        public String Content;
        public String Href;
        public int MaxLength;
        public int MinLength;
    }

    /**
     * ResType is a String here and in PortalItem_Style8, while NdBookInfoData.resType is an int.
     */
    public class PortalItem_Style15 {
        public String ID;
        public String Title;
        public String SubTitle;
        public String Img;
        public String Href;
        public String Author;
        public String ResID;
        public String ResType;
        public String Introduction;
        public int TagCount;
        public int DefaultSelCount;
        public String AdminRecommendUrl;
    }

    /**
     * RecordCount is separate from ChildList, so nothing here keeps it equal to the list's size.
     */
    public class PortalItem_Style16 {
        public String ID;
        public String Href;
        public int RecordCount;
        public ArrayList<PortalItem_Style16_Child> ChildList;
    }

    public class PortalItem_Style16_Child {
        public String Title;
        public String Href;
        public int IsPrivate;
    }

    public class PortalItem_Style17 {
        public String ID;
        public String Title;
        public String SubTitle;
        public String ExtendTitle;
        public String Content;
    }

    /**
     * The same fields as PortalItem_Style1 without Timer and CanNotChange.
     */
    public class PortalItem_Style2 {
        public String Title;
        public String Img;
        public String Href;
        public String ID;
    }

    public class PortalItem_Style3 {
        public String LeftIcon;
        public String Left;
        public String LeftHref;
        public String RightIcon;
        public String Right;
        public String RightHref;
        public int HasSort;
        public String ID;
    }

    /**
     * Its flag-like fields ImgType, ShowType and IsRecommend are ints, while Star is a string.
     */
    public class PortalItem_Style4 {
        public String Img;
        public String Title;
        public String SubTitleIcon;
        public String SubTitle;
        public String Introduce;
        public String UpdateInfo;
        public String Star;
        public String StatInfo;
        public String RightIcon;
        public String RightInfo;
        public String RightAction;
        public String Href;
        public String ID;
        public String RightImg;
        public String RightImgText;
        public String BackGroundHref;
        public int ImgType;
        public int ShowType;
        public int IsRecommend;
    }

    public class PortalItem_Style5 {
        public String Title;
        public String SubTitle;
        public String Introduce;
        public String InnerHtml;
        public int MaxRows;
        public String ID;
    }

    public class PortalItem_Style6 {
        public String UpButton;
        public String CenterButton;
        public String CenterButtonAction;
        public String DownButton;
        public String ID;
        public String UpHref;
        public String DownHref;
    }

    public class PortalItem_Style7 {
        public int MockType;
        public String Caption;
        public String Img;
        public String Href;
        public String ID;
        public String ResID;
    }

    /**
     * HasCollect, HasFlower and HasEgg are ints while FlowerNum and EggNum are strings, so the
     * counts need parsing before arithmetic.
     */
    public class PortalItem_Style8 {
        public String ResID;
        public String ResType;
        public String OldPandaResType;
        public String Img;
        public String Title;
        public String PriceIcon;
        public String Star;
        public int HasCollect;
        public String FlowerNum;
        public String EggNum;
        public String CollectAction;
        public String ShareBookUrl;
        public String BookOtherInfo;
        public int HasFlower;
        public int HasEgg;
        public String ID;
        public String TitleMessage;
    }

    /**
     * ChildList is typed as one PortalItem_Style9_Child object rather than a collection, so at
     * most one nested entry fits, and it is null until assigned.
     */
    public class PortalItem_Style9 {
        public String Img;
        public String BookHref;
        public String UserName;
        public String UserNameHref;
        public String SubTitle;
        public String CommentTitle;
        public String Content;
        public String StatInfo;
        public int Score;
        public String UpCount;
        public String MsgCount;
        public String RewardCoin;
        public int IsClub;
        public int IsUp;
        public String Href;
        public String ReplyHref;
        public int MaxRows;
        public int IsCommentDetail;
        public int HasUpVote;
        public PortalItem_Style9_Child ChildList;
        public String CommentID;
        public String ID;
    }

    /**
     * Holds the same fields as PortalItem_Style9 except ChildList, so nesting stops at one level.
     */
    public class PortalItem_Style9_Child {
        public String Img;
        public String BookHref;
        public String UserName;
        public String UserNameHref;
        public String SubTitle;
        public String CommentTitle;
        public String Content;
        public String StatInfo;
        public int Score;
        public String UpCount;
        public String MsgCount;
        public String RewardCoin;
        public int IsClub;
        public int IsUp;
        public String Href;
        public String ReplyHref;
        public int MaxRows;
        public int IsCommentDetail;
        public int HasUpVote;
        public String CommentID;
        public String ID;
    }

    /**
     * One slot per item style, Item_Style1 through Item_Style17; nothing limits how many are set,
     * so a reader checks each for null to find the filled ones.
     */
    public class PortalItem_StyleALL {
        public PortalItem_Style1 Item_Style1;
        public PortalItem_Style2 Item_Style2;
        public PortalItem_Style3 Item_Style3;
        public PortalItem_Style4 Item_Style4;
        public PortalItem_Style5 Item_Style5;
        public PortalItem_Style6 Item_Style6;
        public PortalItem_Style7 Item_Style7;
        public PortalItem_Style8 Item_Style8;
        public PortalItem_Style9 Item_Style9;
        public PortalItem_Style10 Item_Style10;
        public PortalItem_Style11 Item_Style11;
        public PortalItem_Style12 Item_Style12;
        public PortalItem_Style13 Item_Style13;
        public PortalItem_Style14 Item_Style14;
        public PortalItem_Style15 Item_Style15;
        public PortalItem_Style16 Item_Style16;
        public PortalItem_Style17 Item_Style17;
    }

    public class Response_1001 extends BaseProtocalData {
        public String PandaIndexUrl;
        public String NovelIndexUrl;
        public String EBookIndexUrl;
        public String EZineIndexUrl;
        public String CartoonIndexUrl;
        public String DetailUrl;
        public String SearchUrl;
        public String ClientReadCommentUrl;
        public int CommentMaxLength;
        public int RewardCommentMaxLength;
        public int NotesCommentMaxLength;
        public int MonthTicketCommentMaxLength;
        public int UserMessageContentMaxLength;
        public int RewardCoinMin;
        /**
         * The field shares its type's name; Java keeps type and field names apart, so ClientFrame
         * in the type argument still means the inner class.
         */
        public ArrayList<ClientFrame> ClientFrame;
        public int ClientFrameType;
        public String ReaderHeroScoreUrl;
        public String ZeroListUrl;
        public String InitRecommandUrl;
        public String PandaMulityWMLUrl;
        public String PandaMulityWMLAutoUrl;
        public String PandaMulityWMLAutoActionUrl;
        public String PandaMulityWMLListUrl;
        public int IsAutoPandaMulityWML;
        public String PandaInitAdvUrl;
        public String PandaPYHUrl;
        public String PandaAndroidPushUrl;
        public String PandaPYHNewSectionUrl;
        public String PandaIphonePushListUrl;
        public String PandaIphonePushActionUrl;
    }

    public class Response_1002 extends BaseProtocalData {
        public ArrayList<ServerFrame> FrameList;
    }

    /**
     * Response_1003, 2000, 3000, 4000, 5000, 8001, 9001 and 9002 declare the same five fields but
     * are unrelated types, so code handling them together must treat each class separately.
     */
    public class Response_1003 extends BaseProtocalData {
        public String Title;
        public int FocusTabID;
        public String FrameName;
        public ArrayList<PortalForm> FormList;
        public String FocusFormName;
    }

    public class Response_1011 extends BaseProtocalData {
        public ArrayList<PandaMulityWMLInfo> PandaMulityWMLInfoList;
        public int Status;
    }

    public class Response_1012 extends BaseProtocalData {
        public ArrayList<PandaAdvInfo> PandaAdvInfoList;
    }

    public class Response_1013 extends BaseProtocalData {
        public ArrayList<PandaChapterInfo> PandaChapterInfoList;
    }

    public class Response_1014 extends BaseProtocalData {
        public ArrayList<BookPushInfo> BookPushInfoList;
    }

    public class Response_2000 extends BaseProtocalData {
        public String Title;
        public int FocusTabID;
        public String FrameName;
        public ArrayList<PortalForm> FormList;
        public String FocusFormName;
    }

    public class Response_3000 extends BaseProtocalData {
        public String Title;
        public int FocusTabID;
        public String FrameName;
        public ArrayList<PortalForm> FormList;
        public String FocusFormName;
    }

    public class Response_4000 extends BaseProtocalData {
        public String Title;
        public int FocusTabID;
        public String FrameName;
        public ArrayList<PortalForm> FormList;
        public String FocusFormName;
    }

    public class Response_5000 extends BaseProtocalData {
        public String Title;
        public int FocusTabID;
        public String FrameName;
        public ArrayList<PortalForm> FormList;
        public String FocusFormName;
    }

    public class Response_6010 extends BaseProtocalData {
        public String SessionID;
        public String NickName;
    }

    /**
     * Has a FormList like the page responses but no Title or frame fields; ActionNewCount and
     * ActionNewCountString are separate fields that nothing here keeps in step.
     */
    public class Response_7001 extends BaseProtocalData {
        public String Message;
        public int ActionNewStatus;
        public long ActionNewCount;
        public String ActionNewCountString;
        public ArrayList<PortalForm> FormList;
    }

    public class Response_8001 extends BaseProtocalData {
        public String Title;
        public int FocusTabID;
        public String FrameName;
        public ArrayList<PortalForm> FormList;
        public String FocusFormName;
    }

    public class Response_9001 extends BaseProtocalData {
        public String Title;
        public int FocusTabID;
        public String FrameName;
        public ArrayList<PortalForm> FormList;
        public String FocusFormName;
    }

    public class Response_9002 extends BaseProtocalData {
        public String Title;
        public int FocusTabID;
        public String FrameName;
        public ArrayList<PortalForm> FormList;
        public String FocusFormName;
    }

    public class ServerFrame {
        public String FrameName;
        public ArrayList<FrameTab> FrameTabList;
    }

    /**
     * Null until the first getInstance call assigns it.
     */
    private static ProtocolData instance;

    /**
     * The one instance that owns the inner data objects; made on first use.
     */
    public static synchronized ProtocolData getInstance() {
        // Checked under the lock, so the first caller creates the instance and all later callers
        // get that same object.
        if (instance == null) {
            instance = new ProtocolData();
        }
        return instance;
    }
}
