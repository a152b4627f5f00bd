package com.nd.netprotocol.netreader;

import java.util.ArrayList;
import java.util.Objects;

public class ProtocolParser {

    /**
     * Reads the protocol 9002 response: its header fields, the portal forms, and the
     * items within each form, including the per-style item lists and the combined item list.
     */
    private static ProtocolData.BaseProtocalData parseProtocol_9002(NetReader netReader) {
        // A null reader yields null rather than an exception.
        if (null == netReader) return null;
        ProtocolData.Response_9002 response = null;
        // The leading int is a presence flag for the whole response. Zero or a negative value
        // returns null without reading anything further, so a caller can get null even for a
        // non-null reader.
        if (netReader.readInt() > 0) {
            // Every record type is an inner class of ProtocolData, so it is created through the
            // shared instance. requireNonNull turns a null instance into an immediate
            // NullPointerException at this point.
            response = Objects.requireNonNull(ProtocolData.getInstance()).new Response_9002();
            // This recordBegin pairs with the recordEnd after FocusFormName. Every form, item and
            // child below opens and closes its own pair inside it, so a new read has to be placed
            // between the correct pair.
            netReader.recordBegin();
            // Header fields are read positionally in wire order. Swapping two reads of the same
            // type silently exchanges their values, and inserting a read shifts every later field.
            response.ActionID = netReader.readString();
            response.ApplicationID = netReader.readString();
            response.NextUpdateTimeSpan = netReader.readInt();
            response.Title = netReader.readString();
            response.FocusTabID = netReader.readInt();
            response.FrameName = netReader.readString();
            response.FormList = new ArrayList<>();
            // This is the form count. Zero or a negative value runs no iterations and leaves
            // FormList empty but not null.
            int tmp2 = netReader.readInt();
            for (int k = 0; k < tmp2; k++) {
                ProtocolData.PortalForm portalform = Objects.requireNonNull(ProtocolData.getInstance()).new PortalForm();
                // Each form is its own record, closed only after FormName. That means the
                // per-style list, the combined list and the three trailing form fields all belong
                // inside this pair.
                netReader.recordBegin();
                portalform.Style = netReader.readInt();
                portalform.Caption = netReader.readString();
                portalform.SubCaption = netReader.readString();
                portalform.GroupIndex = netReader.readInt();
                portalform.TabButtonCaption = netReader.readString();
                portalform.TabButtonAction = netReader.readString();
                portalform.ListButtonAction = netReader.readString();
                // RecordCount is the only 64-bit read in this response. Style 16 items carry their
                // own RecordCount as a 32-bit int.
                portalform.RecordCount = netReader.readInt64();
                portalform.RowCol = netReader.readInt();
                portalform.Align = netReader.readInt();
                // Style picks the item layout, and only the values 1 to 17 have a branch. For any
                // other value, no item count is read and DataItemList is not assigned here. The
                // next int on the wire is then taken as the combined-list count below. For
                // example, a form with Style 99 goes straight from Align to the combined-list
                // count.
                if (portalform.Style == 1) {
                    portalform.DataItemList = new ArrayList<>();
                    // This is the item count for this style. Zero or a negative value leaves
                    // DataItemList empty, and each style branch reads its own count in the same
                    // position.
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style1 portalitem_style1 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style1();
                        netReader.recordBegin();
                        portalitem_style1.Title = netReader.readString();
                        // Style 1 carries two ints, Timer and CanNotChange, between Href and the
                        // trailing ID.
                        portalitem_style1.Img = netReader.readString();
                        portalitem_style1.Href = netReader.readString();
                        portalitem_style1.Timer = netReader.readInt();
                        portalitem_style1.CanNotChange = netReader.readInt();
                        portalitem_style1.ID = netReader.readString();
                        netReader.recordEnd();
                        // Inserting at index i is the same as appending, because i always equals
                        // the list's current size here. List order is therefore the wire order,
                        // and the same holds for every add(i, …) and add(n, …) below.
                        portalform.DataItemList.add(i, portalitem_style1);
                    }
                } else if (portalform.Style == 2) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style2 portalitem_style2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style2();
                        netReader.recordBegin();
                        portalitem_style2.Title = netReader.readString();
                        portalitem_style2.Img = netReader.readString();
                        portalitem_style2.Href = netReader.readString();
                        portalitem_style2.ID = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style2);
                    }
                } else if (portalform.Style == 3) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style3 portalitem_style3 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style3();
                        netReader.recordBegin();
                        // Style 3 ends with ID, while Style 13, which shares these field names,
                        // starts with ID. The two layouts differ on the wire and are read
                        // separately.
                        portalitem_style3.LeftIcon = netReader.readString();
                        portalitem_style3.Left = netReader.readString();
                        portalitem_style3.LeftHref = netReader.readString();
                        portalitem_style3.RightIcon = netReader.readString();
                        portalitem_style3.Right = netReader.readString();
                        portalitem_style3.RightHref = netReader.readString();
                        // HasSort is the only int in Style 3 and sits just before ID.
                        portalitem_style3.HasSort = netReader.readInt();
                        portalitem_style3.ID = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style3);
                    }
                } else if (portalform.Style == 4) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style4 portalitem_style4 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style4();
                        netReader.recordBegin();
                        // Style 4 has sixteen strings followed by three ints, and ID is the
                        // thirteenth string rather than the last field.
                        portalitem_style4.Img = netReader.readString();
                        portalitem_style4.Title = netReader.readString();
                        portalitem_style4.SubTitleIcon = netReader.readString();
                        portalitem_style4.SubTitle = netReader.readString();
                        portalitem_style4.Introduce = netReader.readString();
                        portalitem_style4.UpdateInfo = netReader.readString();
                        portalitem_style4.Star = netReader.readString();
                        portalitem_style4.StatInfo = netReader.readString();
                        portalitem_style4.RightIcon = netReader.readString();
                        portalitem_style4.RightInfo = netReader.readString();
                        portalitem_style4.RightAction = netReader.readString();
                        portalitem_style4.Href = netReader.readString();
                        portalitem_style4.ID = netReader.readString();
                        portalitem_style4.RightImg = netReader.readString();
                        portalitem_style4.RightImgText = netReader.readString();
                        portalitem_style4.BackGroundHref = netReader.readString();
                        // The three closing ints come after BackGroundHref; no string follows them
                        // in this record.
                        portalitem_style4.ImgType = netReader.readInt();
                        portalitem_style4.ShowType = netReader.readInt();
                        portalitem_style4.IsRecommend = netReader.readInt();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style4);
                    }
                } else if (portalform.Style == 5) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style5 portalitem_style5 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style5();
                        netReader.recordBegin();
                        portalitem_style5.Title = netReader.readString();
                        portalitem_style5.SubTitle = netReader.readString();
                        portalitem_style5.Introduce = netReader.readString();
                        portalitem_style5.InnerHtml = netReader.readString();
                        // MaxRows is the only int in Style 5 and precedes the trailing ID.
                        portalitem_style5.MaxRows = netReader.readInt();
                        portalitem_style5.ID = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style5);
                    }
                } else if (portalform.Style == 6) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style6 portalitem_style6 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style6();
                        netReader.recordBegin();
                        portalitem_style6.UpButton = netReader.readString();
                        portalitem_style6.CenterButton = netReader.readString();
                        portalitem_style6.CenterButtonAction = netReader.readString();
                        portalitem_style6.DownButton = netReader.readString();
                        // In Style 6, ID sits between DownButton and UpHref, not at the end of the
                        // record.
                        portalitem_style6.ID = netReader.readString();
                        portalitem_style6.UpHref = netReader.readString();
                        portalitem_style6.DownHref = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style6);
                    }
                } else if (portalform.Style == 7) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style7 portalitem_style7 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style7();
                        netReader.recordBegin();
                        // Style 7 opens with an int rather than a string, and ResID follows ID.
                        portalitem_style7.MockType = netReader.readInt();
                        portalitem_style7.Caption = netReader.readString();
                        portalitem_style7.Img = netReader.readString();
                        portalitem_style7.Href = netReader.readString();
                        portalitem_style7.ID = netReader.readString();
                        portalitem_style7.ResID = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style7);
                    }
                } else if (portalform.Style == 8) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style8 portalitem_style8 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style8();
                        netReader.recordBegin();
                        // Style 8 starts with ResID and ResType. ID is the second-to-last field,
                        // read just before TitleMessage.
                        portalitem_style8.ResID = netReader.readString();
                        portalitem_style8.ResType = netReader.readString();
                        portalitem_style8.OldPandaResType = netReader.readString();
                        portalitem_style8.Img = netReader.readString();
                        portalitem_style8.Title = netReader.readString();
                        portalitem_style8.PriceIcon = netReader.readString();
                        portalitem_style8.Star = netReader.readString();
                        // HasCollect is an int placed among strings, while HasFlower and HasEgg
                        // come later, just before ID.
                        portalitem_style8.HasCollect = netReader.readInt();
                        portalitem_style8.FlowerNum = netReader.readString();
                        portalitem_style8.EggNum = netReader.readString();
                        portalitem_style8.CollectAction = netReader.readString();
                        portalitem_style8.ShareBookUrl = netReader.readString();
                        portalitem_style8.BookOtherInfo = netReader.readString();
                        portalitem_style8.HasFlower = netReader.readInt();
                        portalitem_style8.HasEgg = netReader.readInt();
                        portalitem_style8.ID = netReader.readString();
                        portalitem_style8.TitleMessage = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style8);
                    }
                } else if (portalform.Style == 9) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style9 portalitem_style9 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9();
                        netReader.recordBegin();
                        // The Style 9 parent fields up to HasUpVote share their order with the
                        // child record read below.
                        portalitem_style9.Img = netReader.readString();
                        portalitem_style9.BookHref = netReader.readString();
                        portalitem_style9.UserName = netReader.readString();
                        portalitem_style9.UserNameHref = netReader.readString();
                        portalitem_style9.SubTitle = netReader.readString();
                        portalitem_style9.CommentTitle = netReader.readString();
                        portalitem_style9.Content = netReader.readString();
                        portalitem_style9.StatInfo = netReader.readString();
                        // Score is an int, while UpCount, MsgCount and RewardCoin are read as
                        // strings.
                        portalitem_style9.Score = netReader.readInt();
                        portalitem_style9.UpCount = netReader.readString();
                        portalitem_style9.MsgCount = netReader.readString();
                        portalitem_style9.RewardCoin = netReader.readString();
                        portalitem_style9.IsClub = netReader.readInt();
                        portalitem_style9.IsUp = netReader.readInt();
                        portalitem_style9.Href = netReader.readString();
                        portalitem_style9.ReplyHref = netReader.readString();
                        portalitem_style9.MaxRows = netReader.readInt();
                        portalitem_style9.IsCommentDetail = netReader.readInt();
                        portalitem_style9.HasUpVote = netReader.readInt();
                        // Style 9 nests at most one child, read inline between HasUpVote and the
                        // parent's CommentID. A positive int means a child record follows;
                        // otherwise ChildList is not assigned here. The child's own CommentID and
                        // ID are consumed before the parent's, so the parent's two trailing
                        // strings must stay after this block.
                        int tmp5 = netReader.readInt();
                        if (tmp5 > 0) {
                            ProtocolData.PortalItem_Style9_Child portalitem_style9_child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9_Child();
                            portalitem_style9.ChildList = portalitem_style9_child;
                            netReader.recordBegin();
                            portalitem_style9_child.Img = netReader.readString();
                            portalitem_style9_child.BookHref = netReader.readString();
                            portalitem_style9_child.UserName = netReader.readString();
                            portalitem_style9_child.UserNameHref = netReader.readString();
                            portalitem_style9_child.SubTitle = netReader.readString();
                            portalitem_style9_child.CommentTitle = netReader.readString();
                            portalitem_style9_child.Content = netReader.readString();
                            portalitem_style9_child.StatInfo = netReader.readString();
                            portalitem_style9_child.Score = netReader.readInt();
                            portalitem_style9_child.UpCount = netReader.readString();
                            portalitem_style9_child.MsgCount = netReader.readString();
                            portalitem_style9_child.RewardCoin = netReader.readString();
                            portalitem_style9_child.IsClub = netReader.readInt();
                            portalitem_style9_child.IsUp = netReader.readInt();
                            portalitem_style9_child.Href = netReader.readString();
                            portalitem_style9_child.ReplyHref = netReader.readString();
                            portalitem_style9_child.MaxRows = netReader.readInt();
                            portalitem_style9_child.IsCommentDetail = netReader.readInt();
                            portalitem_style9_child.HasUpVote = netReader.readInt();
                            portalitem_style9_child.CommentID = netReader.readString();
                            portalitem_style9_child.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        portalitem_style9.CommentID = netReader.readString();
                        portalitem_style9.ID = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style9);
                    }
                } else if (portalform.Style == 10) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style10 portalitem_style10 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style10();
                        netReader.recordBegin();
                        portalitem_style10.Img = netReader.readString();
                        portalitem_style10.HeroStarImg = netReader.readString();
                        portalitem_style10.HeroLevelImg = netReader.readString();
                        // HeroStar is an int between HeroLevelImg and UserAccount, and
                        // HeroAreaType is the second int, read before ID.
                        portalitem_style10.HeroStar = netReader.readInt();
                        portalitem_style10.UserAccount = netReader.readString();
                        portalitem_style10.StatInfo = netReader.readString();
                        portalitem_style10.RightInfo = netReader.readString();
                        portalitem_style10.HeroAreaType = netReader.readInt();
                        // In Style 10, ID is followed by UserNameHref, the last field.
                        portalitem_style10.ID = netReader.readString();
                        portalitem_style10.UserNameHref = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style10);
                    }
                } else if (portalform.Style == 11) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style11 portalitem_style11 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11();
                        netReader.recordBegin();
                        // Style 11 has no field before its child list, so the child count is the
                        // first value of each item.
                        portalitem_style11.ChildList = new ArrayList<>();
                        // A zero or negative child count leaves ChildList empty, and each child is
                        // a nested record with three strings.
                        int tmp6 = netReader.readInt();
                        for (int n = 0; n < tmp6; n++) {
                            ProtocolData.PortalItem_Style11_Child portalitem_style11_child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11_Child();
                            netReader.recordBegin();
                            portalitem_style11_child.LengthInfo = netReader.readString();
                            portalitem_style11_child.MessageInfo = netReader.readString();
                            portalitem_style11_child.TicketInfo = netReader.readString();
                            netReader.recordEnd();
                            portalitem_style11.ChildList.add(n, portalitem_style11_child);
                        }
                        // The Style 11 item's ID is read only after all of its children.
                        portalitem_style11.ID = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style11);
                    }
                } else if (portalform.Style == 12) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style12 portalitem_style12 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12();
                        netReader.recordBegin();
                        // Style 12 starts with ID and three strings, then its reward list.
                        portalitem_style12.ID = netReader.readString();
                        portalitem_style12.UserRewardMessageInfo = netReader.readString();
                        portalitem_style12.UserRewardButtonCaption = netReader.readString();
                        portalitem_style12.UserRewardActionUrl = netReader.readString();
                        portalitem_style12.RewardItemList = new ArrayList<>();
                        // This is the reward child count. Each child holds a string, an int and a
                        // string, in that order.
                        int tmp6 = netReader.readInt();
                        for (int n = 0; n < tmp6; n++) {
                            ProtocolData.PortalItem_Style12_Child portalitem_style12_child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12_Child();
                            netReader.recordBegin();
                            portalitem_style12_child.Caption = netReader.readString();
                            portalitem_style12_child.RewardImgType = netReader.readInt();
                            portalitem_style12_child.GetCoinCount = netReader.readString();
                            netReader.recordEnd();
                            portalitem_style12.RewardItemList.add(n, portalitem_style12_child);
                        }
                        // GiftDetailHref follows the last reward child and closes the Style 12
                        // record.
                        portalitem_style12.GiftDetailHref = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style12);
                    }
                } else if (portalform.Style == 13) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style13 portalitem_style13 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style13();
                        netReader.recordBegin();
                        // ID comes first in Style 13, and three animation ints follow HasSort at
                        // the end.
                        portalitem_style13.ID = netReader.readString();
                        portalitem_style13.LeftIcon = netReader.readString();
                        portalitem_style13.Left = netReader.readString();
                        portalitem_style13.LeftHref = netReader.readString();
                        portalitem_style13.RightIcon = netReader.readString();
                        portalitem_style13.Right = netReader.readString();
                        portalitem_style13.RightHref = netReader.readString();
                        portalitem_style13.HasSort = netReader.readInt();
                        portalitem_style13.AnimateTimer = netReader.readInt();
                        portalitem_style13.AnimateOneScreenTimer = netReader.readInt();
                        portalitem_style13.AnimateType = netReader.readInt();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style13);
                    }
                } else if (portalform.Style == 14) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style14 portalitem_style14 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style14();
                        netReader.recordBegin();
                        // Style 14 ends with two ints, MaxLength and then MinLength.
                        portalitem_style14.ID = netReader.readString();
                        portalitem_style14.Title = netReader.readString();
                        portalitem_style14.Content = netReader.readString();
                        portalitem_style14.Href = netReader.readString();
                        portalitem_style14.MaxLength = netReader.readInt();
                        portalitem_style14.MinLength = netReader.readInt();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style14);
                    }
                } else if (portalform.Style == 15) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style15 portalitem_style15 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style15();
                        netReader.recordBegin();
                        // Style 15 has nine strings, then TagCount and DefaultSelCount as ints,
                        // then one more string.
                        portalitem_style15.ID = netReader.readString();
                        portalitem_style15.Title = netReader.readString();
                        portalitem_style15.SubTitle = netReader.readString();
                        portalitem_style15.Img = netReader.readString();
                        portalitem_style15.Href = netReader.readString();
                        portalitem_style15.Author = netReader.readString();
                        portalitem_style15.ResID = netReader.readString();
                        portalitem_style15.ResType = netReader.readString();
                        portalitem_style15.Introduction = netReader.readString();
                        portalitem_style15.TagCount = netReader.readInt();
                        portalitem_style15.DefaultSelCount = netReader.readInt();
                        portalitem_style15.AdminRecommendUrl = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style15);
                    }
                } else if (portalform.Style == 16) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style16 portalitem_style16 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16();
                        netReader.recordBegin();
                        // Style 16 reads ID, Href and a 32-bit RecordCount before its child list.
                        portalitem_style16.ID = netReader.readString();
                        portalitem_style16.Href = netReader.readString();
                        portalitem_style16.RecordCount = netReader.readInt();
                        portalitem_style16.ChildList = new ArrayList<>();
                        // A zero or negative child count leaves ChildList empty. Each child holds
                        // two strings and an IsPrivate int.
                        int tmp6 = netReader.readInt();
                        for (int n = 0; n < tmp6; n++) {
                            ProtocolData.PortalItem_Style16_Child portalitem_style16_child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16_Child();
                            netReader.recordBegin();
                            portalitem_style16_child.Title = netReader.readString();
                            portalitem_style16_child.Href = netReader.readString();
                            portalitem_style16_child.IsPrivate = netReader.readInt();
                            netReader.recordEnd();
                            portalitem_style16.ChildList.add(n, portalitem_style16_child);
                        }
                        // Style 16 ends with its child list, so no field is read between the last
                        // child and this recordEnd.
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style16);
                    }
                } else if (portalform.Style == 17) {
                    portalform.DataItemList = new ArrayList<>();
                    int tmp4 = netReader.readInt();
                    for (int i = 0; i < tmp4; i++) {
                        ProtocolData.PortalItem_Style17 portalitem_style17 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style17();
                        netReader.recordBegin();
                        // Style 17 is five strings with ID first.
                        portalitem_style17.ID = netReader.readString();
                        portalitem_style17.Title = netReader.readString();
                        portalitem_style17.SubTitle = netReader.readString();
                        portalitem_style17.ExtendTitle = netReader.readString();
                        portalitem_style17.Content = netReader.readString();
                        netReader.recordEnd();
                        portalform.DataItemList.add(i, portalitem_style17);
                    }
                }
                // The combined list follows the per-style list inside the same form record. It is
                // created for every form, including forms whose Style has no branch above, so
                // DataItemList_Tmp is assigned even when DataItemList is not.
                portalform.DataItemList_Tmp = new ArrayList<>();
                int tmp5 = netReader.readInt();
                // A zero or negative combined count leaves DataItemList_Tmp empty.
                for (int i = 0; i < tmp5; i++) {
                    ProtocolData.PortalItem_StyleALL portalitem_styleall = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_StyleALL();
                    netReader.recordBegin();
                    // Each combined entry is a fixed run of seventeen presence ints, one per style
                    // from 1 to 17 (ttt0 is Style 1 and ttt16 is Style 17). A positive flag is
                    // followed at once by that style's record. Zero or a negative value means
                    // nothing follows, and the matching Item_Style field is not assigned here. An
                    // entry holding only a Style 2 item reads 0, then 1 and four strings, then
                    // fifteen more ints.
                    int ttt0 = netReader.readInt();
                    if (ttt0 > 0) {
                        // Every optional record in the combined entry is read with the same field
                        // order as the matching per-style branch above. A change to one style's
                        // layout has to be made in both places, or one of the two lists will
                        // misalign.
                        ProtocolData.PortalItem_Style1 portalitem_style1 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style1();
                        portalitem_styleall.Item_Style1 = portalitem_style1;
                        // Each present optional record is wrapped in its own pair, nested inside
                        // the entry's pair opened before the first flag.
                        netReader.recordBegin();
                        portalitem_style1.Title = netReader.readString();
                        portalitem_style1.Img = netReader.readString();
                        portalitem_style1.Href = netReader.readString();
                        portalitem_style1.Timer = netReader.readInt();
                        portalitem_style1.CanNotChange = netReader.readInt();
                        portalitem_style1.ID = netReader.readString();
                        netReader.recordEnd();
                    }
                    // This is the Style 2 flag. It is read whether or not a Style 1 record
                    // preceded it.
                    int ttt1 = netReader.readInt();
                    if (ttt1 > 0) {
                        ProtocolData.PortalItem_Style2 portalitem_style2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style2();
                        portalitem_styleall.Item_Style2 = portalitem_style2;
                        netReader.recordBegin();
                        portalitem_style2.Title = netReader.readString();
                        portalitem_style2.Img = netReader.readString();
                        portalitem_style2.Href = netReader.readString();
                        portalitem_style2.ID = netReader.readString();
                        netReader.recordEnd();
                    }
                    int ttt2 = netReader.readInt();
                    if (ttt2 > 0) {
                        ProtocolData.PortalItem_Style3 portalitem_style3 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style3();
                        portalitem_styleall.Item_Style3 = portalitem_style3;
                        netReader.recordBegin();
                        portalitem_style3.LeftIcon = netReader.readString();
                        portalitem_style3.Left = netReader.readString();
                        portalitem_style3.LeftHref = netReader.readString();
                        portalitem_style3.RightIcon = netReader.readString();
                        portalitem_style3.Right = netReader.readString();
                        portalitem_style3.RightHref = netReader.readString();
                        portalitem_style3.HasSort = netReader.readInt();
                        portalitem_style3.ID = netReader.readString();
                        netReader.recordEnd();
                    }
                    int ttt3 = netReader.readInt();
                    if (ttt3 > 0) {
                        ProtocolData.PortalItem_Style4 portalitem_style4 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style4();
                        portalitem_styleall.Item_Style4 = portalitem_style4;
                        netReader.recordBegin();
                        portalitem_style4.Img = netReader.readString();
                        portalitem_style4.Title = netReader.readString();
                        portalitem_style4.SubTitleIcon = netReader.readString();
                        portalitem_style4.SubTitle = netReader.readString();
                        portalitem_style4.Introduce = netReader.readString();
                        portalitem_style4.UpdateInfo = netReader.readString();
                        portalitem_style4.Star = netReader.readString();
                        portalitem_style4.StatInfo = netReader.readString();
                        portalitem_style4.RightIcon = netReader.readString();
                        portalitem_style4.RightInfo = netReader.readString();
                        portalitem_style4.RightAction = netReader.readString();
                        portalitem_style4.Href = netReader.readString();
                        portalitem_style4.ID = netReader.readString();
                        portalitem_style4.RightImg = netReader.readString();
                        portalitem_style4.RightImgText = netReader.readString();
                        portalitem_style4.BackGroundHref = netReader.readString();
                        portalitem_style4.ImgType = netReader.readInt();
                        portalitem_style4.ShowType = netReader.readInt();
                        portalitem_style4.IsRecommend = netReader.readInt();
                        netReader.recordEnd();
                    }
                    int ttt4 = netReader.readInt();
                    if (ttt4 > 0) {
                        ProtocolData.PortalItem_Style5 portalitem_style5 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style5();
                        portalitem_styleall.Item_Style5 = portalitem_style5;
                        netReader.recordBegin();
                        portalitem_style5.Title = netReader.readString();
                        portalitem_style5.SubTitle = netReader.readString();
                        portalitem_style5.Introduce = netReader.readString();
                        portalitem_style5.InnerHtml = netReader.readString();
                        portalitem_style5.MaxRows = netReader.readInt();
                        portalitem_style5.ID = netReader.readString();
                        netReader.recordEnd();
                    }
                    int ttt5 = netReader.readInt();
                    if (ttt5 > 0) {
                        ProtocolData.PortalItem_Style6 portalitem_style6 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style6();
                        portalitem_styleall.Item_Style6 = portalitem_style6;
                        netReader.recordBegin();
                        portalitem_style6.UpButton = netReader.readString();
                        portalitem_style6.CenterButton = netReader.readString();
                        portalitem_style6.CenterButtonAction = netReader.readString();
                        portalitem_style6.DownButton = netReader.readString();
                        portalitem_style6.ID = netReader.readString();
                        portalitem_style6.UpHref = netReader.readString();
                        portalitem_style6.DownHref = netReader.readString();
                        netReader.recordEnd();
                    }
                    int ttt6 = netReader.readInt();
                    if (ttt6 > 0) {
                        ProtocolData.PortalItem_Style7 portalitem_style7 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style7();
                        portalitem_styleall.Item_Style7 = portalitem_style7;
                        netReader.recordBegin();
                        portalitem_style7.MockType = netReader.readInt();
                        portalitem_style7.Caption = netReader.readString();
                        portalitem_style7.Img = netReader.readString();
                        portalitem_style7.Href = netReader.readString();
                        portalitem_style7.ID = netReader.readString();
                        portalitem_style7.ResID = netReader.readString();
                        netReader.recordEnd();
                    }
                    int ttt7 = netReader.readInt();
                    if (ttt7 > 0) {
                        ProtocolData.PortalItem_Style8 portalitem_style8 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style8();
                        portalitem_styleall.Item_Style8 = portalitem_style8;
                        netReader.recordBegin();
                        portalitem_style8.ResID = netReader.readString();
                        portalitem_style8.ResType = netReader.readString();
                        portalitem_style8.OldPandaResType = netReader.readString();
                        portalitem_style8.Img = netReader.readString();
                        portalitem_style8.Title = netReader.readString();
                        portalitem_style8.PriceIcon = netReader.readString();
                        portalitem_style8.Star = netReader.readString();
                        portalitem_style8.HasCollect = netReader.readInt();
                        portalitem_style8.FlowerNum = netReader.readString();
                        portalitem_style8.EggNum = netReader.readString();
                        portalitem_style8.CollectAction = netReader.readString();
                        portalitem_style8.ShareBookUrl = netReader.readString();
                        portalitem_style8.BookOtherInfo = netReader.readString();
                        portalitem_style8.HasFlower = netReader.readInt();
                        portalitem_style8.HasEgg = netReader.readInt();
                        portalitem_style8.ID = netReader.readString();
                        portalitem_style8.TitleMessage = netReader.readString();
                        netReader.recordEnd();
                    }
                    // The ninth flag, ttt8, is for Style 9, the only style in the combined entry
                    // that can carry a nested optional child.
                    int ttt8 = netReader.readInt();
                    if (ttt8 > 0) {
                        ProtocolData.PortalItem_Style9 portalitem_style9 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9();
                        portalitem_styleall.Item_Style9 = portalitem_style9;
                        netReader.recordBegin();
                        portalitem_style9.Img = netReader.readString();
                        portalitem_style9.BookHref = netReader.readString();
                        portalitem_style9.UserName = netReader.readString();
                        portalitem_style9.UserNameHref = netReader.readString();
                        portalitem_style9.SubTitle = netReader.readString();
                        portalitem_style9.CommentTitle = netReader.readString();
                        portalitem_style9.Content = netReader.readString();
                        portalitem_style9.StatInfo = netReader.readString();
                        portalitem_style9.Score = netReader.readInt();
                        portalitem_style9.UpCount = netReader.readString();
                        portalitem_style9.MsgCount = netReader.readString();
                        portalitem_style9.RewardCoin = netReader.readString();
                        portalitem_style9.IsClub = netReader.readInt();
                        portalitem_style9.IsUp = netReader.readInt();
                        portalitem_style9.Href = netReader.readString();
                        portalitem_style9.ReplyHref = netReader.readString();
                        portalitem_style9.MaxRows = netReader.readInt();
                        portalitem_style9.IsCommentDetail = netReader.readInt();
                        portalitem_style9.HasUpVote = netReader.readInt();
                        // This is the same optional single child as in the per-style Style 9 list.
                        // Its field order must stay identical to that branch, and the parent's
                        // CommentID and ID are still read after it.
                        int tmp8 = netReader.readInt();
                        if (tmp8 > 0) {
                            ProtocolData.PortalItem_Style9_Child portalitem_style9_child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9_Child();
                            portalitem_style9.ChildList = portalitem_style9_child;
                            netReader.recordBegin();
                            portalitem_style9_child.Img = netReader.readString();
                            portalitem_style9_child.BookHref = netReader.readString();
                            portalitem_style9_child.UserName = netReader.readString();
                            portalitem_style9_child.UserNameHref = netReader.readString();
                            portalitem_style9_child.SubTitle = netReader.readString();
                            portalitem_style9_child.CommentTitle = netReader.readString();
                            portalitem_style9_child.Content = netReader.readString();
                            portalitem_style9_child.StatInfo = netReader.readString();
                            portalitem_style9_child.Score = netReader.readInt();
                            portalitem_style9_child.UpCount = netReader.readString();
                            portalitem_style9_child.MsgCount = netReader.readString();
                            portalitem_style9_child.RewardCoin = netReader.readString();
                            portalitem_style9_child.IsClub = netReader.readInt();
                            portalitem_style9_child.IsUp = netReader.readInt();
                            portalitem_style9_child.Href = netReader.readString();
                            portalitem_style9_child.ReplyHref = netReader.readString();
                            portalitem_style9_child.MaxRows = netReader.readInt();
                            portalitem_style9_child.IsCommentDetail = netReader.readInt();
                            portalitem_style9_child.HasUpVote = netReader.readInt();
                            portalitem_style9_child.CommentID = netReader.readString();
                            portalitem_style9_child.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        portalitem_style9.CommentID = netReader.readString();
                        portalitem_style9.ID = netReader.readString();
                        netReader.recordEnd();
                    }
                    int ttt9 = netReader.readInt();
                    if (ttt9 > 0) {
                        ProtocolData.PortalItem_Style10 portalitem_style10 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style10();
                        portalitem_styleall.Item_Style10 = portalitem_style10;
                        netReader.recordBegin();
                        portalitem_style10.Img = netReader.readString();
                        portalitem_style10.HeroStarImg = netReader.readString();
                        portalitem_style10.HeroLevelImg = netReader.readString();
                        portalitem_style10.HeroStar = netReader.readInt();
                        portalitem_style10.UserAccount = netReader.readString();
                        portalitem_style10.StatInfo = netReader.readString();
                        portalitem_style10.RightInfo = netReader.readString();
                        portalitem_style10.HeroAreaType = netReader.readInt();
                        portalitem_style10.ID = netReader.readString();
                        portalitem_style10.UserNameHref = netReader.readString();
                        netReader.recordEnd();
                    }
                    // This is the Style 11 flag. A present record starts directly with its child
                    // count.
                    int ttt10 = netReader.readInt();
                    if (ttt10 > 0) {
                        ProtocolData.PortalItem_Style11 portalitem_style11 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11();
                        portalitem_styleall.Item_Style11 = portalitem_style11;
                        netReader.recordBegin();
                        portalitem_style11.ChildList = new ArrayList<>();
                        // Its children are read exactly as in the per-style Style 11 branch, with
                        // ID after the last child.
                        int tmp9 = netReader.readInt();
                        for (int n = 0; n < tmp9; n++) {
                            ProtocolData.PortalItem_Style11_Child portalitem_style11_child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11_Child();
                            netReader.recordBegin();
                            portalitem_style11_child.LengthInfo = netReader.readString();
                            portalitem_style11_child.MessageInfo = netReader.readString();
                            portalitem_style11_child.TicketInfo = netReader.readString();
                            netReader.recordEnd();
                            portalitem_style11.ChildList.add(n, portalitem_style11_child);
                        }
                        portalitem_style11.ID = netReader.readString();
                        netReader.recordEnd();
                    }
                    int ttt11 = netReader.readInt();
                    if (ttt11 > 0) {
                        ProtocolData.PortalItem_Style12 portalitem_style12 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12();
                        portalitem_styleall.Item_Style12 = portalitem_style12;
                        netReader.recordBegin();
                        portalitem_style12.ID = netReader.readString();
                        portalitem_style12.UserRewardMessageInfo = netReader.readString();
                        portalitem_style12.UserRewardButtonCaption = netReader.readString();
                        portalitem_style12.UserRewardActionUrl = netReader.readString();
                        portalitem_style12.RewardItemList = new ArrayList<>();
                        // Reward children follow the same three-field layout as in the per-style
                        // Style 12 branch, with GiftDetailHref after them.
                        int tmp9 = netReader.readInt();
                        for (int n = 0; n < tmp9; n++) {
                            ProtocolData.PortalItem_Style12_Child portalitem_style12_child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12_Child();
                            netReader.recordBegin();
                            portalitem_style12_child.Caption = netReader.readString();
                            portalitem_style12_child.RewardImgType = netReader.readInt();
                            portalitem_style12_child.GetCoinCount = netReader.readString();
                            netReader.recordEnd();
                            portalitem_style12.RewardItemList.add(n, portalitem_style12_child);
                        }
                        portalitem_style12.GiftDetailHref = netReader.readString();
                        netReader.recordEnd();
                    }
                    int ttt12 = netReader.readInt();
                    if (ttt12 > 0) {
                        ProtocolData.PortalItem_Style13 portalitem_style13 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style13();
                        portalitem_styleall.Item_Style13 = portalitem_style13;
                        netReader.recordBegin();
                        portalitem_style13.ID = netReader.readString();
                        portalitem_style13.LeftIcon = netReader.readString();
                        portalitem_style13.Left = netReader.readString();
                        portalitem_style13.LeftHref = netReader.readString();
                        portalitem_style13.RightIcon = netReader.readString();
                        portalitem_style13.Right = netReader.readString();
                        portalitem_style13.RightHref = netReader.readString();
                        portalitem_style13.HasSort = netReader.readInt();
                        portalitem_style13.AnimateTimer = netReader.readInt();
                        portalitem_style13.AnimateOneScreenTimer = netReader.readInt();
                        portalitem_style13.AnimateType = netReader.readInt();
                        netReader.recordEnd();
                    }
                    int ttt13 = netReader.readInt();
                    if (ttt13 > 0) {
                        ProtocolData.PortalItem_Style14 portalitem_style14 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style14();
                        portalitem_styleall.Item_Style14 = portalitem_style14;
                        netReader.recordBegin();
                        portalitem_style14.ID = netReader.readString();
                        portalitem_style14.Title = netReader.readString();
                        portalitem_style14.Content = netReader.readString();
                        portalitem_style14.Href = netReader.readString();
                        portalitem_style14.MaxLength = netReader.readInt();
                        portalitem_style14.MinLength = netReader.readInt();
                        netReader.recordEnd();
                    }
                    int ttt14 = netReader.readInt();
                    if (ttt14 > 0) {
                        ProtocolData.PortalItem_Style15 portalitem_style15 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style15();
                        portalitem_styleall.Item_Style15 = portalitem_style15;
                        netReader.recordBegin();
                        portalitem_style15.ID = netReader.readString();
                        portalitem_style15.Title = netReader.readString();
                        portalitem_style15.SubTitle = netReader.readString();
                        portalitem_style15.Img = netReader.readString();
                        portalitem_style15.Href = netReader.readString();
                        portalitem_style15.Author = netReader.readString();
                        portalitem_style15.ResID = netReader.readString();
                        portalitem_style15.ResType = netReader.readString();
                        portalitem_style15.Introduction = netReader.readString();
                        portalitem_style15.TagCount = netReader.readInt();
                        portalitem_style15.DefaultSelCount = netReader.readInt();
                        portalitem_style15.AdminRecommendUrl = netReader.readString();
                        netReader.recordEnd();
                    }
                    // This is the Style 16 flag. A present record ends with its child list and has
                    // no trailing field.
                    int ttt15 = netReader.readInt();
                    if (ttt15 > 0) {
                        ProtocolData.PortalItem_Style16 portalitem_style16 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16();
                        portalitem_styleall.Item_Style16 = portalitem_style16;
                        netReader.recordBegin();
                        portalitem_style16.ID = netReader.readString();
                        portalitem_style16.Href = netReader.readString();
                        portalitem_style16.RecordCount = netReader.readInt();
                        portalitem_style16.ChildList = new ArrayList<>();
                        int tmp9 = netReader.readInt();
                        for (int n = 0; n < tmp9; n++) {
                            ProtocolData.PortalItem_Style16_Child portalitem_style16_child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16_Child();
                            netReader.recordBegin();
                            portalitem_style16_child.Title = netReader.readString();
                            portalitem_style16_child.Href = netReader.readString();
                            portalitem_style16_child.IsPrivate = netReader.readInt();
                            netReader.recordEnd();
                            portalitem_style16.ChildList.add(n, portalitem_style16_child);
                        }
                        netReader.recordEnd();
                    }
                    // The last flag, ttt16, is for Style 17, and no further flag follows it in the
                    // entry.
                    int ttt16 = netReader.readInt();
                    if (ttt16 > 0) {
                        ProtocolData.PortalItem_Style17 portalitem_style17 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style17();
                        portalitem_styleall.Item_Style17 = portalitem_style17;
                        netReader.recordBegin();
                        portalitem_style17.ID = netReader.readString();
                        portalitem_style17.Title = netReader.readString();
                        portalitem_style17.SubTitle = netReader.readString();
                        portalitem_style17.ExtendTitle = netReader.readString();
                        portalitem_style17.Content = netReader.readString();
                        netReader.recordEnd();
                    }
                    // This closes the combined entry opened before the seventeen flags. It has to
                    // come after the last flag's optional record and outside every flag branch, so
                    // that each entry's begin and end stay paired however many styles it carries.
                    netReader.recordEnd();
                    portalform.DataItemList_Tmp.add(i, portalitem_styleall);
                }
                // These three form fields come after the combined list. A read added to the form
                // must fall on the correct side of that list to keep both lists aligned.
                portalform.FormNextUpdateTimeSpan = netReader.readInt();
                portalform.FormNextUpdateInterfaceUrl = netReader.readString();
                portalform.FormName = netReader.readString();
                // This closes the form record opened at the top of the loop, after FormName and
                // never before the combined list.
                netReader.recordEnd();
                response.FormList.add(k, portalform);
            }
            // FocusFormName is the only header field that follows the form list. It is read once,
            // after every form record.
            response.FocusFormName = netReader.readString();
            netReader.recordEnd();
        }
        // The result is either null or a fully read Response_9002, returned through the base
        // protocol type.
        return response;
    }
}
