package com.nd.netprotocol.netreader;

import com.nd.netprotocol.netreader.ProtocolData.BaseProtocalData;
import com.nd.netprotocol.netreader.ProtocolData.PortalForm;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style1;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style10;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style11;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style11_Child;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style12;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style12_Child;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style13;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style14;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style15;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style16;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style16_Child;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style17;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style2;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style3;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style4;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style5;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style6;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style7;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style8;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style9;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style9_Child;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_StyleALL;
import com.nd.netprotocol.netreader.ProtocolData.Response_8001;

import java.util.ArrayList;

/**
 * Builds ProtocolData objects from a NetReader. Fields carry no tags, so each value is identified
 * only by the order of the reads. Every read here must match the stream layout position for
 * position, and one extra or missing read shifts every value after it.
 */
public class ProtocolParser {

    /**
     * Parses a response of type 8001: a header, a counted list of forms, and a trailing
     * FocusFormName. Returns null when the reader is null or when the leading presence flag is 0
     * or less. Otherwise returns a fully populated Response_8001.
     */
    private static BaseProtocalData parseProtocol_8001(NetReader reader) {
        // Stays null unless the presence flag is above 0, and null is what the caller receives in
        // that case.
        Response_8001 createObj = null;
        // With a null reader nothing is read and null is returned.
        if (reader != null) {
            int ObjectHasData = reader.readInt();
            // Only a flag above 0 means a response follows. For 0 or a negative value nothing more
            // is read and null is returned.
            if (ObjectHasData > 0) {
                // The data classes are inner classes of ProtocolData, so each needs an enclosing
                // instance. getInstance() supplies that instance for every object built in this
                // method.
                createObj = ProtocolData.getInstance().new Response_8001();
                // Every recordBegin in this method is closed by a recordEnd in the same branch,
                // innermost first. This pairing must hold for each record, optional object and
                // list element, including the nested ones, or the outer records close at the wrong
                // point.
                reader.recordBegin();
                createObj.ActionID = reader.readString();
                createObj.ApplicationID = reader.readString();
                createObj.NextUpdateTimeSpan = reader.readInt();
                createObj.Title = reader.readString();
                // FocusTabID is an int between Title and FrameName.
                createObj.FocusTabID = reader.readInt();
                createObj.FrameName = reader.readString();
                // FormList is created before its count is read, so a response with zero forms
                // still has an empty, non-null list.
                createObj.FormList = new ArrayList<>();
                // A count of 0 or less skips the loop and leaves FormList empty. The same holds
                // for every count read in this method.
                int count = reader.readInt();
                for (int _k = 0; _k < count; _k++) {
                    PortalForm tempObj = ProtocolData.getInstance().new PortalForm();
                    reader.recordBegin();
                    // Style is the first field of a form because it decides which item layout is
                    // read after Align.
                    tempObj.Style = reader.readInt();
                    tempObj.Caption = reader.readString();
                    tempObj.SubCaption = reader.readString();
                    tempObj.GroupIndex = reader.readInt();
                    tempObj.TabButtonCaption = reader.readString();
                    tempObj.TabButtonAction = reader.readString();
                    tempObj.ListButtonAction = reader.readString();
                    // RecordCount at form level is the only field in this method read as a 64-bit
                    // value. Style 16's RecordCount at 393 is read with readInt, so the two must
                    // not be swapped or merged.
                    tempObj.RecordCount = reader.readInt64();
                    tempObj.RowCol = reader.readInt();
                    tempObj.Align = reader.readInt();
                    // Style picks which item layout follows. Only the values 1 to 17 read an item
                    // count here. For any other Style no count is read and DataItemList is not
                    // assigned, so the next int taken from the stream is the DataItemList_Tmp
                    // count at 425. The stream for such a form has to match that layout.
                    if (tempObj.Style == 1) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style1 childObj = ProtocolData.getInstance().new PortalItem_Style1();
                            reader.recordBegin();
                            childObj.Title = reader.readString();
                            childObj.Img = reader.readString();
                            childObj.Href = reader.readString();
                            childObj.Timer = reader.readInt();
                            childObj.CanNotChange = reader.readInt();
                            childObj.ID = reader.readString();
                            reader.recordEnd();
                            // add(i, ...) only ever appends, because i always equals the list's
                            // current size in this loop. An index past the size would throw
                            // IndexOutOfBoundsException, so the list must be filled only by this
                            // loop, starting empty.
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 2) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style2 childObj = ProtocolData.getInstance().new PortalItem_Style2();
                            reader.recordBegin();
                            // Style 2 has the fields of Style 1 minus Timer and CanNotChange. The
                            // two branches cannot share one reader.
                            childObj.Title = reader.readString();
                            childObj.Img = reader.readString();
                            childObj.Href = reader.readString();
                            childObj.ID = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 3) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style3 childObj = ProtocolData.getInstance().new PortalItem_Style3();
                            reader.recordBegin();
                            childObj.LeftIcon = reader.readString();
                            childObj.Left = reader.readString();
                            childObj.LeftHref = reader.readString();
                            childObj.RightIcon = reader.readString();
                            childObj.Right = reader.readString();
                            childObj.RightHref = reader.readString();
                            childObj.HasSort = reader.readInt();
                            childObj.ID = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 4) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style4 childObj = ProtocolData.getInstance().new PortalItem_Style4();
                            reader.recordBegin();
                            childObj.Img = reader.readString();
                            childObj.Title = reader.readString();
                            childObj.SubTitleIcon = reader.readString();
                            childObj.SubTitle = reader.readString();
                            childObj.Introduce = reader.readString();
                            childObj.UpdateInfo = reader.readString();
                            childObj.Star = reader.readString();
                            childObj.StatInfo = reader.readString();
                            childObj.RightIcon = reader.readString();
                            childObj.RightInfo = reader.readString();
                            childObj.RightAction = reader.readString();
                            childObj.Href = reader.readString();
                            childObj.ID = reader.readString();
                            childObj.RightImg = reader.readString();
                            childObj.RightImgText = reader.readString();
                            childObj.BackGroundHref = reader.readString();
                            // The three ints of a Style 4 item come after all sixteen strings.
                            childObj.ImgType = reader.readInt();
                            childObj.ShowType = reader.readInt();
                            childObj.IsRecommend = reader.readInt();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 5) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style5 childObj = ProtocolData.getInstance().new PortalItem_Style5();
                            reader.recordBegin();
                            childObj.Title = reader.readString();
                            childObj.SubTitle = reader.readString();
                            childObj.Introduce = reader.readString();
                            childObj.InnerHtml = reader.readString();
                            // MaxRows is an int placed between InnerHtml and ID.
                            childObj.MaxRows = reader.readInt();
                            childObj.ID = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 6) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style6 childObj = ProtocolData.getInstance().new PortalItem_Style6();
                            reader.recordBegin();
                            // In a Style 6 item, ID sits between DownButton and UpHref, not at the
                            // end.
                            childObj.UpButton = reader.readString();
                            childObj.CenterButton = reader.readString();
                            childObj.CenterButtonAction = reader.readString();
                            childObj.DownButton = reader.readString();
                            childObj.ID = reader.readString();
                            childObj.UpHref = reader.readString();
                            childObj.DownHref = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 7) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style7 childObj = ProtocolData.getInstance().new PortalItem_Style7();
                            reader.recordBegin();
                            // A Style 7 item starts with an int, MockType, before its strings.
                            childObj.MockType = reader.readInt();
                            childObj.Caption = reader.readString();
                            childObj.Img = reader.readString();
                            childObj.Href = reader.readString();
                            childObj.ID = reader.readString();
                            childObj.ResID = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 8) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style8 childObj = ProtocolData.getInstance().new PortalItem_Style8();
                            reader.recordBegin();
                            childObj.ResID = reader.readString();
                            childObj.ResType = reader.readString();
                            childObj.OldPandaResType = reader.readString();
                            childObj.Img = reader.readString();
                            childObj.Title = reader.readString();
                            childObj.PriceIcon = reader.readString();
                            childObj.Star = reader.readString();
                            // HasCollect is an int between Star and FlowerNum. HasFlower and
                            // HasEgg come later, after BookOtherInfo.
                            childObj.HasCollect = reader.readInt();
                            childObj.FlowerNum = reader.readString();
                            childObj.EggNum = reader.readString();
                            childObj.CollectAction = reader.readString();
                            childObj.ShareBookUrl = reader.readString();
                            childObj.BookOtherInfo = reader.readString();
                            childObj.HasFlower = reader.readInt();
                            childObj.HasEgg = reader.readInt();
                            childObj.ID = reader.readString();
                            childObj.TitleMessage = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 9) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style9 childObj = ProtocolData.getInstance().new PortalItem_Style9();
                            reader.recordBegin();
                            childObj.Img = reader.readString();
                            childObj.BookHref = reader.readString();
                            childObj.UserName = reader.readString();
                            childObj.UserNameHref = reader.readString();
                            childObj.SubTitle = reader.readString();
                            childObj.CommentTitle = reader.readString();
                            childObj.Content = reader.readString();
                            childObj.StatInfo = reader.readString();
                            // Score is the only int among the leading fields. UpCount, MsgCount
                            // and RewardCoin are read as strings.
                            childObj.Score = reader.readInt();
                            childObj.UpCount = reader.readString();
                            childObj.MsgCount = reader.readString();
                            childObj.RewardCoin = reader.readString();
                            childObj.IsClub = reader.readInt();
                            childObj.IsUp = reader.readInt();
                            childObj.Href = reader.readString();
                            childObj.ReplyHref = reader.readString();
                            childObj.MaxRows = reader.readInt();
                            childObj.IsCommentDetail = reader.readInt();
                            childObj.HasUpVote = reader.readInt();
                            // ChildList in Style 9 is a single nested object, not a list. Its
                            // presence flag sits between HasUpVote and CommentID, and any value
                            // above 0 means the object follows. When the flag is 0 or less,
                            // ChildList is not assigned.
                            int ObjectHasData1 = reader.readInt();
                            if (ObjectHasData1 > 0) {
                                childObj.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                reader.recordBegin();
                                childObj.ChildList.Img = reader.readString();
                                childObj.ChildList.BookHref = reader.readString();
                                childObj.ChildList.UserName = reader.readString();
                                childObj.ChildList.UserNameHref = reader.readString();
                                childObj.ChildList.SubTitle = reader.readString();
                                childObj.ChildList.CommentTitle = reader.readString();
                                childObj.ChildList.Content = reader.readString();
                                childObj.ChildList.StatInfo = reader.readString();
                                childObj.ChildList.Score = reader.readInt();
                                childObj.ChildList.UpCount = reader.readString();
                                childObj.ChildList.MsgCount = reader.readString();
                                childObj.ChildList.RewardCoin = reader.readString();
                                childObj.ChildList.IsClub = reader.readInt();
                                childObj.ChildList.IsUp = reader.readInt();
                                childObj.ChildList.Href = reader.readString();
                                childObj.ChildList.ReplyHref = reader.readString();
                                childObj.ChildList.MaxRows = reader.readInt();
                                childObj.ChildList.IsCommentDetail = reader.readInt();
                                childObj.ChildList.HasUpVote = reader.readInt();
                                // The nested comment carries its own CommentID and ID inside its
                                // record. The parent's CommentID and ID are read separately at 259
                                // and 260, once this record has been closed.
                                childObj.ChildList.CommentID = reader.readString();
                                childObj.ChildList.ID = reader.readString();
                                reader.recordEnd();
                            }
                            // CommentID and ID come after the optional nested comment, not before
                            // it. When the flag at 232 is 0 or less, these two strings follow that
                            // flag directly. When it is above 0, they follow the nested record's
                            // recordEnd.
                            childObj.CommentID = reader.readString();
                            childObj.ID = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 10) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style10 childObj = ProtocolData.getInstance().new PortalItem_Style10();
                            reader.recordBegin();
                            childObj.Img = reader.readString();
                            childObj.HeroStarImg = reader.readString();
                            childObj.HeroLevelImg = reader.readString();
                            childObj.HeroStar = reader.readInt();
                            childObj.UserAccount = reader.readString();
                            childObj.StatInfo = reader.readString();
                            childObj.RightInfo = reader.readString();
                            // HeroAreaType is an int between RightInfo and ID, and UserNameHref
                            // follows ID.
                            childObj.HeroAreaType = reader.readInt();
                            childObj.ID = reader.readString();
                            childObj.UserNameHref = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 11) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style11 childObj = ProtocolData.getInstance().new PortalItem_Style11();
                            reader.recordBegin();
                            childObj.ChildList = new ArrayList<>();
                            // The nested child list comes first in a Style 11 item, and the item's
                            // ID is read only after the last child.
                            int childCount1 = reader.readInt();
                            for (int ii = 0; ii < childCount1; ii++) {
                                PortalItem_Style11_Child childObj1 = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                // Each child opens and closes its own record inside the parent
                                // item's record, which stays open until 301.
                                reader.recordBegin();
                                childObj1.LengthInfo = reader.readString();
                                childObj1.MessageInfo = reader.readString();
                                childObj1.TicketInfo = reader.readString();
                                reader.recordEnd();
                                childObj.ChildList.add(ii, childObj1);
                            }
                            childObj.ID = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 12) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style12 childObj = ProtocolData.getInstance().new PortalItem_Style12();
                            reader.recordBegin();
                            childObj.ID = reader.readString();
                            childObj.UserRewardMessageInfo = reader.readString();
                            childObj.UserRewardButtonCaption = reader.readString();
                            childObj.UserRewardActionUrl = reader.readString();
                            childObj.RewardItemList = new ArrayList<>();
                            // A Style 12 item reads four strings, then its reward list, then
                            // GiftDetailHref after the last reward.
                            int childCount1 = reader.readInt();
                            for (int ii = 0; ii < childCount1; ii++) {
                                PortalItem_Style12_Child childObj1 = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                reader.recordBegin();
                                childObj1.Caption = reader.readString();
                                childObj1.RewardImgType = reader.readInt();
                                childObj1.GetCoinCount = reader.readString();
                                reader.recordEnd();
                                childObj.RewardItemList.add(ii, childObj1);
                            }
                            childObj.GiftDetailHref = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 13) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style13 childObj = ProtocolData.getInstance().new PortalItem_Style13();
                            reader.recordBegin();
                            // Style 13 reads the same fields as Style 3, but ID comes first
                            // instead of last. Three animation ints follow HasSort.
                            childObj.ID = reader.readString();
                            childObj.LeftIcon = reader.readString();
                            childObj.Left = reader.readString();
                            childObj.LeftHref = reader.readString();
                            childObj.RightIcon = reader.readString();
                            childObj.Right = reader.readString();
                            childObj.RightHref = reader.readString();
                            childObj.HasSort = reader.readInt();
                            childObj.AnimateTimer = reader.readInt();
                            childObj.AnimateOneScreenTimer = reader.readInt();
                            childObj.AnimateType = reader.readInt();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 14) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style14 childObj = ProtocolData.getInstance().new PortalItem_Style14();
                            reader.recordBegin();
                            childObj.ID = reader.readString();
                            childObj.Title = reader.readString();
                            childObj.Content = reader.readString();
                            childObj.Href = reader.readString();
                            // MaxLength is read before MinLength.
                            childObj.MaxLength = reader.readInt();
                            childObj.MinLength = reader.readInt();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 15) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style15 childObj = ProtocolData.getInstance().new PortalItem_Style15();
                            reader.recordBegin();
                            childObj.ID = reader.readString();
                            childObj.Title = reader.readString();
                            childObj.SubTitle = reader.readString();
                            childObj.Img = reader.readString();
                            childObj.Href = reader.readString();
                            childObj.Author = reader.readString();
                            childObj.ResID = reader.readString();
                            childObj.ResType = reader.readString();
                            childObj.Introduction = reader.readString();
                            // TagCount and DefaultSelCount are ints between Introduction and
                            // AdminRecommendUrl.
                            childObj.TagCount = reader.readInt();
                            childObj.DefaultSelCount = reader.readInt();
                            childObj.AdminRecommendUrl = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 16) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style16 childObj = ProtocolData.getInstance().new PortalItem_Style16();
                            reader.recordBegin();
                            childObj.ID = reader.readString();
                            childObj.Href = reader.readString();
                            // This RecordCount is 32-bit, unlike the form-level RecordCount read
                            // with readInt64 at 59.
                            childObj.RecordCount = reader.readInt();
                            childObj.ChildList = new ArrayList<>();
                            // A Style 16 item ends with its child list. Its recordEnd follows the
                            // last child directly.
                            int childCount1 = reader.readInt();
                            for (int ii = 0; ii < childCount1; ii++) {
                                PortalItem_Style16_Child childObj1 = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                reader.recordBegin();
                                childObj1.Title = reader.readString();
                                childObj1.Href = reader.readString();
                                childObj1.IsPrivate = reader.readInt();
                                reader.recordEnd();
                                childObj.ChildList.add(ii, childObj1);
                            }
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    } else if (tempObj.Style == 17) {
                        tempObj.DataItemList = new ArrayList<>();
                        int childCount = reader.readInt();
                        for (int i = 0; i < childCount; i++) {
                            PortalItem_Style17 childObj = ProtocolData.getInstance().new PortalItem_Style17();
                            reader.recordBegin();
                            // A Style 17 item has five strings with ID first.
                            childObj.ID = reader.readString();
                            childObj.Title = reader.readString();
                            childObj.SubTitle = reader.readString();
                            childObj.ExtendTitle = reader.readString();
                            childObj.Content = reader.readString();
                            reader.recordEnd();
                            tempObj.DataItemList.add(i, childObj);
                        }
                    }
                    // Each style slot of a combined item is optional and preceded by a presence flag
                    tempObj.DataItemList_Tmp = new ArrayList<>();
                    // The combined item list is read for every form, whatever its Style, and
                    // always after the style-specific list. A form therefore carries two counts in
                    // a row, either of which may be 0. For example, a Style 2 form with two items
                    // and no combined items reads, after Align: the int 2, then Title, Img, Href
                    // and ID twice, then the int 0, then FormNextUpdateTimeSpan,
                    // FormNextUpdateInterfaceUrl and FormName.
                    int childCount = reader.readInt();
                    for (int i = 0; i < childCount; i++) {
                        PortalItem_StyleALL childObj = ProtocolData.getInstance().new PortalItem_StyleALL();
                        reader.recordBegin();
                        int ObjectHasData1 = reader.readInt();
                        // Slots are read in the fixed order 1 to 17, and every slot's flag is read
                        // even when earlier slots were absent. A combined item carrying only a
                        // Style 3 slot reads 0, 0, then a flag above 0 with the eight Style 3
                        // fields, then fourteen zero flags. Each slot's field order matches the
                        // per-style branch above with the same number, so a change to one must be
                        // made in both places.
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
                            reader.recordBegin();
                            childObj.Item_Style1.Title = reader.readString();
                            childObj.Item_Style1.Img = reader.readString();
                            childObj.Item_Style1.Href = reader.readString();
                            childObj.Item_Style1.Timer = reader.readInt();
                            childObj.Item_Style1.CanNotChange = reader.readInt();
                            childObj.Item_Style1.ID = reader.readString();
                            reader.recordEnd();
                        }
                        // The flag variable is reused but read afresh for each slot. Each slot's
                        // presence depends only on its own flag.
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
                            reader.recordBegin();
                            childObj.Item_Style2.Title = reader.readString();
                            childObj.Item_Style2.Img = reader.readString();
                            childObj.Item_Style2.Href = reader.readString();
                            childObj.Item_Style2.ID = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
                            reader.recordBegin();
                            childObj.Item_Style3.LeftIcon = reader.readString();
                            childObj.Item_Style3.Left = reader.readString();
                            childObj.Item_Style3.LeftHref = reader.readString();
                            childObj.Item_Style3.RightIcon = reader.readString();
                            childObj.Item_Style3.Right = reader.readString();
                            childObj.Item_Style3.RightHref = reader.readString();
                            childObj.Item_Style3.HasSort = reader.readInt();
                            childObj.Item_Style3.ID = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
                            reader.recordBegin();
                            childObj.Item_Style4.Img = reader.readString();
                            childObj.Item_Style4.Title = reader.readString();
                            childObj.Item_Style4.SubTitleIcon = reader.readString();
                            childObj.Item_Style4.SubTitle = reader.readString();
                            childObj.Item_Style4.Introduce = reader.readString();
                            childObj.Item_Style4.UpdateInfo = reader.readString();
                            childObj.Item_Style4.Star = reader.readString();
                            childObj.Item_Style4.StatInfo = reader.readString();
                            childObj.Item_Style4.RightIcon = reader.readString();
                            childObj.Item_Style4.RightInfo = reader.readString();
                            childObj.Item_Style4.RightAction = reader.readString();
                            childObj.Item_Style4.Href = reader.readString();
                            childObj.Item_Style4.ID = reader.readString();
                            childObj.Item_Style4.RightImg = reader.readString();
                            childObj.Item_Style4.RightImgText = reader.readString();
                            childObj.Item_Style4.BackGroundHref = reader.readString();
                            childObj.Item_Style4.ImgType = reader.readInt();
                            childObj.Item_Style4.ShowType = reader.readInt();
                            childObj.Item_Style4.IsRecommend = reader.readInt();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
                            reader.recordBegin();
                            childObj.Item_Style5.Title = reader.readString();
                            childObj.Item_Style5.SubTitle = reader.readString();
                            childObj.Item_Style5.Introduce = reader.readString();
                            childObj.Item_Style5.InnerHtml = reader.readString();
                            childObj.Item_Style5.MaxRows = reader.readInt();
                            childObj.Item_Style5.ID = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
                            reader.recordBegin();
                            childObj.Item_Style6.UpButton = reader.readString();
                            childObj.Item_Style6.CenterButton = reader.readString();
                            childObj.Item_Style6.CenterButtonAction = reader.readString();
                            childObj.Item_Style6.DownButton = reader.readString();
                            childObj.Item_Style6.ID = reader.readString();
                            childObj.Item_Style6.UpHref = reader.readString();
                            childObj.Item_Style6.DownHref = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
                            reader.recordBegin();
                            childObj.Item_Style7.MockType = reader.readInt();
                            childObj.Item_Style7.Caption = reader.readString();
                            childObj.Item_Style7.Img = reader.readString();
                            childObj.Item_Style7.Href = reader.readString();
                            childObj.Item_Style7.ID = reader.readString();
                            childObj.Item_Style7.ResID = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
                            reader.recordBegin();
                            childObj.Item_Style8.ResID = reader.readString();
                            childObj.Item_Style8.ResType = reader.readString();
                            childObj.Item_Style8.OldPandaResType = reader.readString();
                            childObj.Item_Style8.Img = reader.readString();
                            childObj.Item_Style8.Title = reader.readString();
                            childObj.Item_Style8.PriceIcon = reader.readString();
                            childObj.Item_Style8.Star = reader.readString();
                            childObj.Item_Style8.HasCollect = reader.readInt();
                            childObj.Item_Style8.FlowerNum = reader.readString();
                            childObj.Item_Style8.EggNum = reader.readString();
                            childObj.Item_Style8.CollectAction = reader.readString();
                            childObj.Item_Style8.ShareBookUrl = reader.readString();
                            childObj.Item_Style8.BookOtherInfo = reader.readString();
                            childObj.Item_Style8.HasFlower = reader.readInt();
                            childObj.Item_Style8.HasEgg = reader.readInt();
                            childObj.Item_Style8.ID = reader.readString();
                            childObj.Item_Style8.TitleMessage = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
                            reader.recordBegin();
                            childObj.Item_Style9.Img = reader.readString();
                            childObj.Item_Style9.BookHref = reader.readString();
                            childObj.Item_Style9.UserName = reader.readString();
                            childObj.Item_Style9.UserNameHref = reader.readString();
                            childObj.Item_Style9.SubTitle = reader.readString();
                            childObj.Item_Style9.CommentTitle = reader.readString();
                            childObj.Item_Style9.Content = reader.readString();
                            childObj.Item_Style9.StatInfo = reader.readString();
                            childObj.Item_Style9.Score = reader.readInt();
                            childObj.Item_Style9.UpCount = reader.readString();
                            childObj.Item_Style9.MsgCount = reader.readString();
                            childObj.Item_Style9.RewardCoin = reader.readString();
                            childObj.Item_Style9.IsClub = reader.readInt();
                            childObj.Item_Style9.IsUp = reader.readInt();
                            childObj.Item_Style9.Href = reader.readString();
                            childObj.Item_Style9.ReplyHref = reader.readString();
                            childObj.Item_Style9.MaxRows = reader.readInt();
                            childObj.Item_Style9.IsCommentDetail = reader.readInt();
                            childObj.Item_Style9.HasUpVote = reader.readInt();
                            // The nested comment inside a combined Style 9 slot has its own flag,
                            // separate from the slot flag at 551, and follows the same layout as
                            // the one read at 233.
                            int ObjectHasData11 = reader.readInt();
                            if (ObjectHasData11 > 0) {
                                childObj.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                reader.recordBegin();
                                childObj.Item_Style9.ChildList.Img = reader.readString();
                                childObj.Item_Style9.ChildList.BookHref = reader.readString();
                                childObj.Item_Style9.ChildList.UserName = reader.readString();
                                childObj.Item_Style9.ChildList.UserNameHref = reader.readString();
                                childObj.Item_Style9.ChildList.SubTitle = reader.readString();
                                childObj.Item_Style9.ChildList.CommentTitle = reader.readString();
                                childObj.Item_Style9.ChildList.Content = reader.readString();
                                childObj.Item_Style9.ChildList.StatInfo = reader.readString();
                                childObj.Item_Style9.ChildList.Score = reader.readInt();
                                childObj.Item_Style9.ChildList.UpCount = reader.readString();
                                childObj.Item_Style9.ChildList.MsgCount = reader.readString();
                                childObj.Item_Style9.ChildList.RewardCoin = reader.readString();
                                childObj.Item_Style9.ChildList.IsClub = reader.readInt();
                                childObj.Item_Style9.ChildList.IsUp = reader.readInt();
                                childObj.Item_Style9.ChildList.Href = reader.readString();
                                childObj.Item_Style9.ChildList.ReplyHref = reader.readString();
                                childObj.Item_Style9.ChildList.MaxRows = reader.readInt();
                                childObj.Item_Style9.ChildList.IsCommentDetail = reader.readInt();
                                childObj.Item_Style9.ChildList.HasUpVote = reader.readInt();
                                childObj.Item_Style9.ChildList.CommentID = reader.readString();
                                childObj.Item_Style9.ChildList.ID = reader.readString();
                                reader.recordEnd();
                            }
                            // Same order as 259: the slot's CommentID and ID follow the optional
                            // nested comment.
                            childObj.Item_Style9.CommentID = reader.readString();
                            childObj.Item_Style9.ID = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
                            reader.recordBegin();
                            childObj.Item_Style10.Img = reader.readString();
                            childObj.Item_Style10.HeroStarImg = reader.readString();
                            childObj.Item_Style10.HeroLevelImg = reader.readString();
                            childObj.Item_Style10.HeroStar = reader.readInt();
                            childObj.Item_Style10.UserAccount = reader.readString();
                            childObj.Item_Style10.StatInfo = reader.readString();
                            childObj.Item_Style10.RightInfo = reader.readString();
                            childObj.Item_Style10.HeroAreaType = reader.readInt();
                            childObj.Item_Style10.ID = reader.readString();
                            childObj.Item_Style10.UserNameHref = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
                            reader.recordBegin();
                            childObj.Item_Style11.ChildList = new ArrayList<>();
                            // The Style 11 slot reads its child list exactly as the per-style
                            // branch at 290 does, with the ID after the last child.
                            int childCount1 = reader.readInt();
                            for (int ii = 0; ii < childCount1; ii++) {
                                PortalItem_Style11_Child childObj1 = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                reader.recordBegin();
                                childObj1.LengthInfo = reader.readString();
                                childObj1.MessageInfo = reader.readString();
                                childObj1.TicketInfo = reader.readString();
                                reader.recordEnd();
                                childObj.Item_Style11.ChildList.add(ii, childObj1);
                            }
                            childObj.Item_Style11.ID = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
                            reader.recordBegin();
                            childObj.Item_Style12.ID = reader.readString();
                            childObj.Item_Style12.UserRewardMessageInfo = reader.readString();
                            childObj.Item_Style12.UserRewardButtonCaption = reader.readString();
                            childObj.Item_Style12.UserRewardActionUrl = reader.readString();
                            childObj.Item_Style12.RewardItemList = new ArrayList<>();
                            // The Style 12 slot reads its reward list exactly as the branch at 315
                            // does, with GiftDetailHref after the last reward.
                            int childCount1 = reader.readInt();
                            for (int ii = 0; ii < childCount1; ii++) {
                                PortalItem_Style12_Child childObj1 = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                reader.recordBegin();
                                childObj1.Caption = reader.readString();
                                childObj1.RewardImgType = reader.readInt();
                                childObj1.GetCoinCount = reader.readString();
                                reader.recordEnd();
                                childObj.Item_Style12.RewardItemList.add(ii, childObj1);
                            }
                            childObj.Item_Style12.GiftDetailHref = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
                            reader.recordBegin();
                            childObj.Item_Style13.ID = reader.readString();
                            childObj.Item_Style13.LeftIcon = reader.readString();
                            childObj.Item_Style13.Left = reader.readString();
                            childObj.Item_Style13.LeftHref = reader.readString();
                            childObj.Item_Style13.RightIcon = reader.readString();
                            childObj.Item_Style13.Right = reader.readString();
                            childObj.Item_Style13.RightHref = reader.readString();
                            childObj.Item_Style13.HasSort = reader.readInt();
                            childObj.Item_Style13.AnimateTimer = reader.readInt();
                            childObj.Item_Style13.AnimateOneScreenTimer = reader.readInt();
                            childObj.Item_Style13.AnimateType = reader.readInt();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
                            reader.recordBegin();
                            childObj.Item_Style14.ID = reader.readString();
                            childObj.Item_Style14.Title = reader.readString();
                            childObj.Item_Style14.Content = reader.readString();
                            childObj.Item_Style14.Href = reader.readString();
                            childObj.Item_Style14.MaxLength = reader.readInt();
                            childObj.Item_Style14.MinLength = reader.readInt();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
                            reader.recordBegin();
                            childObj.Item_Style15.ID = reader.readString();
                            childObj.Item_Style15.Title = reader.readString();
                            childObj.Item_Style15.SubTitle = reader.readString();
                            childObj.Item_Style15.Img = reader.readString();
                            childObj.Item_Style15.Href = reader.readString();
                            childObj.Item_Style15.Author = reader.readString();
                            childObj.Item_Style15.ResID = reader.readString();
                            childObj.Item_Style15.ResType = reader.readString();
                            childObj.Item_Style15.Introduction = reader.readString();
                            childObj.Item_Style15.TagCount = reader.readInt();
                            childObj.Item_Style15.DefaultSelCount = reader.readInt();
                            childObj.Item_Style15.AdminRecommendUrl = reader.readString();
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
                            reader.recordBegin();
                            childObj.Item_Style16.ID = reader.readString();
                            childObj.Item_Style16.Href = reader.readString();
                            childObj.Item_Style16.RecordCount = reader.readInt();
                            childObj.Item_Style16.ChildList = new ArrayList<>();
                            // The Style 16 slot ends with its child list, just like the branch at
                            // 395. No field follows the last child.
                            int childCount1 = reader.readInt();
                            for (int ii = 0; ii < childCount1; ii++) {
                                PortalItem_Style16_Child childObj1 = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                reader.recordBegin();
                                childObj1.Title = reader.readString();
                                childObj1.Href = reader.readString();
                                childObj1.IsPrivate = reader.readInt();
                                reader.recordEnd();
                                childObj.Item_Style16.ChildList.add(ii, childObj1);
                            }
                            reader.recordEnd();
                        }
                        ObjectHasData1 = reader.readInt();
                        if (ObjectHasData1 > 0) {
                            childObj.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
                            reader.recordBegin();
                            childObj.Item_Style17.ID = reader.readString();
                            childObj.Item_Style17.Title = reader.readString();
                            childObj.Item_Style17.SubTitle = reader.readString();
                            childObj.Item_Style17.ExtendTitle = reader.readString();
                            childObj.Item_Style17.Content = reader.readString();
                            reader.recordEnd();
                        }
                        // Closes the combined-item record opened at 428, after all seventeen
                        // slots.
                        reader.recordEnd();
                        // Appends in stream order, since i equals the list size at each step.
                        tempObj.DataItemList_Tmp.add(i, childObj);
                    }
                    // These three form fields come after both item lists. Any item that reads too
                    // few or too many values lands its error here.
                    tempObj.FormNextUpdateTimeSpan = reader.readInt();
                    tempObj.FormNextUpdateInterfaceUrl = reader.readString();
                    tempObj.FormName = reader.readString();
                    // Closes the form record opened at 51, after FormName.
                    reader.recordEnd();
                    // Appends, since _k equals the list size at each step.
                    createObj.FormList.add(_k, tempObj);
                }
                // FocusFormName is read once, after the last form's record has closed, not per
                // form.
                createObj.FocusFormName = reader.readString();
                // Closes the response record opened at 40.
                reader.recordEnd();
            }
        }
        return createObj;
    }

}
