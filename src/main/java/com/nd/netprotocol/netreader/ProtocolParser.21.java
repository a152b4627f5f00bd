package com.nd.netprotocol.netreader;

import java.util.ArrayList;

public class ProtocolParser {
    /**
     * Parses a 9001 response: header fields, then a list of portal forms. Each form holds a
     * style-specific item list, a list of StyleALL entries and trailing update fields. Every read
     * depends on the ones before it, so a change in field order or type misaligns the rest of the
     * stream.
     */
    private static ProtocolData.BaseProtocalData parseProtocol_9001(NetReader netReader) {
        ProtocolData.Response_9001 response_9001 = null;
        if (netReader != null) {
            // The leading int is a presence flag that sits outside the response's record bracket.
            // When it is zero or negative nothing else is read and the method returns null.
            if (netReader.readInt() > 0) {
                // The item types are inner classes, so each one is created against the instance
                // returned by ProtocolData.getInstance().
                response_9001 = ProtocolData.getInstance().new Response_9001();
                // Each recordBegin in this method is closed by exactly one recordEnd in the same
                // scope, and brackets nest as records nest. The response's own bracket closes only
                // after FocusFormName. Any new branch has to keep the pairs balanced on every
                // path.
                netReader.recordBegin();
                response_9001.ActionID = netReader.readString();
                response_9001.ApplicationID = netReader.readString();
                response_9001.NextUpdateTimeSpan = netReader.readInt();
                response_9001.Title = netReader.readString();
                response_9001.FocusTabID = netReader.readInt();
                // FrameName is the last header field before the form count.
                response_9001.FrameName = netReader.readString();
                // FormList is always created once the presence flag is positive, so a response
                // with zero forms still has an empty list.
                response_9001.FormList = new ArrayList<>();
                int FormListCount = netReader.readInt();
                // A zero or negative form count reads no forms and goes straight to FocusFormName.
                for (int FormListIndex = 0; FormListIndex < FormListCount; ++FormListIndex) {
                    // The form count is read before this record opens. Each form then opens its
                    // own record, which closes after FormName.
                    ProtocolData.PortalForm PortalForm_0 = ProtocolData.getInstance().new PortalForm();
                    netReader.recordBegin();
                    PortalForm_0.Style = netReader.readInt();
                    PortalForm_0.Caption = netReader.readString();
                    PortalForm_0.SubCaption = netReader.readString();
                    PortalForm_0.GroupIndex = netReader.readInt();
                    PortalForm_0.TabButtonCaption = netReader.readString();
                    PortalForm_0.TabButtonAction = netReader.readString();
                    PortalForm_0.ListButtonAction = netReader.readString();
                    // RecordCount is the only field in this method read with readInt64. The
                    // Style16 item's RecordCount further down uses readInt, so the two cannot
                    // share a reader.
                    PortalForm_0.RecordCount = netReader.readInt64();
                    PortalForm_0.RowCol = netReader.readInt();
                    PortalForm_0.Align = netReader.readInt();
                    // Style decides how DataItemList is laid out on the wire. Only values 1 to 17
                    // read a count and a list. Any other Style reads nothing here and leaves
                    // DataItemList unassigned, so the next int read is the DataItemList_Tmp count.
                    // A new style needs a branch here and a matching block in the StyleALL entry
                    // below, with fields in exactly the order the server writes them.
                    if (PortalForm_0.Style == 1) {
                        PortalForm_0.DataItemList = new ArrayList<>();
                        int DataItemListCount = netReader.readInt();
                        for (int DataItemListIndex = 0; DataItemListIndex < DataItemListCount; ++DataItemListIndex) {
                            ProtocolData.PortalItem_Style1 PortalItem_Style1_1 = ProtocolData.getInstance().new PortalItem_Style1();
                            netReader.recordBegin();
                            PortalItem_Style1_1.Title = netReader.readString();
                            PortalItem_Style1_1.Img = netReader.readString();
                            PortalItem_Style1_1.Href = netReader.readString();
                            PortalItem_Style1_1.Timer = netReader.readInt();
                            PortalItem_Style1_1.CanNotChange = netReader.readInt();
                            PortalItem_Style1_1.ID = netReader.readString();
                            netReader.recordEnd();
                            // The index always equals the list's current size, because the list is
                            // new and the loop counts up from 0, so this call appends. A zero or
                            // negative count leaves an empty, non-null list.
                            PortalForm_0.DataItemList.add(DataItemListIndex, PortalItem_Style1_1);
                        }
                    } else {
                        if (PortalForm_0.Style == 2) {
                            PortalForm_0.DataItemList = new ArrayList<>();
                            int DataItemListCount_1 = netReader.readInt();
                            for (int DataItemListIndex_1 = 0; DataItemListIndex_1 < DataItemListCount_1; ++DataItemListIndex_1) {
                                ProtocolData.PortalItem_Style2 PortalItem_Style2_1 = ProtocolData.getInstance().new PortalItem_Style2();
                                netReader.recordBegin();
                                // Style 2 is Style 1 without Timer and CanNotChange. The two ints
                                // are absent from the wire, not zero-filled.
                                PortalItem_Style2_1.Title = netReader.readString();
                                PortalItem_Style2_1.Img = netReader.readString();
                                PortalItem_Style2_1.Href = netReader.readString();
                                PortalItem_Style2_1.ID = netReader.readString();
                                netReader.recordEnd();
                                PortalForm_0.DataItemList.add(DataItemListIndex_1, PortalItem_Style2_1);
                            }
                        } else {
                            if (PortalForm_0.Style == 3) {
                                PortalForm_0.DataItemList = new ArrayList<>();
                                int DataItemListCount_2 = netReader.readInt();
                                for (int DataItemListIndex_2 = 0; DataItemListIndex_2 < DataItemListCount_2; ++DataItemListIndex_2) {
                                    ProtocolData.PortalItem_Style3 PortalItem_Style3_1 = ProtocolData.getInstance().new PortalItem_Style3();
                                    netReader.recordBegin();
                                    PortalItem_Style3_1.LeftIcon = netReader.readString();
                                    PortalItem_Style3_1.Left = netReader.readString();
                                    PortalItem_Style3_1.LeftHref = netReader.readString();
                                    PortalItem_Style3_1.RightIcon = netReader.readString();
                                    PortalItem_Style3_1.Right = netReader.readString();
                                    PortalItem_Style3_1.RightHref = netReader.readString();
                                    PortalItem_Style3_1.HasSort = netReader.readInt();
                                    PortalItem_Style3_1.ID = netReader.readString();
                                    netReader.recordEnd();
                                    PortalForm_0.DataItemList.add(DataItemListIndex_2, PortalItem_Style3_1);
                                }
                            } else {
                                if (PortalForm_0.Style == 4) {
                                    PortalForm_0.DataItemList = new ArrayList<>();
                                    int DataItemListCount_3 = netReader.readInt();
                                    for (int DataItemListIndex_3 = 0; DataItemListIndex_3 < DataItemListCount_3; ++DataItemListIndex_3) {
                                        ProtocolData.PortalItem_Style4 PortalItem_Style4_1 = ProtocolData.getInstance().new PortalItem_Style4();
                                        netReader.recordBegin();
                                        PortalItem_Style4_1.Img = netReader.readString();
                                        PortalItem_Style4_1.Title = netReader.readString();
                                        PortalItem_Style4_1.SubTitleIcon = netReader.readString();
                                        PortalItem_Style4_1.SubTitle = netReader.readString();
                                        PortalItem_Style4_1.Introduce = netReader.readString();
                                        PortalItem_Style4_1.UpdateInfo = netReader.readString();
                                        PortalItem_Style4_1.Star = netReader.readString();
                                        PortalItem_Style4_1.StatInfo = netReader.readString();
                                        PortalItem_Style4_1.RightIcon = netReader.readString();
                                        PortalItem_Style4_1.RightInfo = netReader.readString();
                                        PortalItem_Style4_1.RightAction = netReader.readString();
                                        PortalItem_Style4_1.Href = netReader.readString();
                                        // In Style 4, ID sits between Href and RightImg rather
                                        // than last. The six fields after it must stay after it.
                                        PortalItem_Style4_1.ID = netReader.readString();
                                        PortalItem_Style4_1.RightImg = netReader.readString();
                                        PortalItem_Style4_1.RightImgText = netReader.readString();
                                        PortalItem_Style4_1.BackGroundHref = netReader.readString();
                                        PortalItem_Style4_1.ImgType = netReader.readInt();
                                        PortalItem_Style4_1.ShowType = netReader.readInt();
                                        PortalItem_Style4_1.IsRecommend = netReader.readInt();
                                        netReader.recordEnd();
                                        PortalForm_0.DataItemList.add(DataItemListIndex_3, PortalItem_Style4_1);
                                    }
                                } else {
                                    if (PortalForm_0.Style == 5) {
                                        PortalForm_0.DataItemList = new ArrayList<>();
                                        int DataItemListCount_4 = netReader.readInt();
                                        for (int DataItemListIndex_4 = 0; DataItemListIndex_4 < DataItemListCount_4; ++DataItemListIndex_4) {
                                            ProtocolData.PortalItem_Style5 PortalItem_Style5_1 = ProtocolData.getInstance().new PortalItem_Style5();
                                            netReader.recordBegin();
                                            PortalItem_Style5_1.Title = netReader.readString();
                                            PortalItem_Style5_1.SubTitle = netReader.readString();
                                            PortalItem_Style5_1.Introduce = netReader.readString();
                                            PortalItem_Style5_1.InnerHtml = netReader.readString();
                                            PortalItem_Style5_1.MaxRows = netReader.readInt();
                                            PortalItem_Style5_1.ID = netReader.readString();
                                            netReader.recordEnd();
                                            PortalForm_0.DataItemList.add(DataItemListIndex_4, PortalItem_Style5_1);
                                        }
                                    } else {
                                        if (PortalForm_0.Style == 6) {
                                            PortalForm_0.DataItemList = new ArrayList<>();
                                            int DataItemListCount_5 = netReader.readInt();
                                            for (int DataItemListIndex_5 = 0; DataItemListIndex_5 < DataItemListCount_5; ++DataItemListIndex_5) {
                                                ProtocolData.PortalItem_Style6 PortalItem_Style6_1 = ProtocolData.getInstance().new PortalItem_Style6();
                                                netReader.recordBegin();
                                                PortalItem_Style6_1.UpButton = netReader.readString();
                                                PortalItem_Style6_1.CenterButton = netReader.readString();
                                                PortalItem_Style6_1.CenterButtonAction = netReader.readString();
                                                PortalItem_Style6_1.DownButton = netReader.readString();
                                                PortalItem_Style6_1.ID = netReader.readString();
                                                PortalItem_Style6_1.UpHref = netReader.readString();
                                                PortalItem_Style6_1.DownHref = netReader.readString();
                                                netReader.recordEnd();
                                                PortalForm_0.DataItemList.add(DataItemListIndex_5, PortalItem_Style6_1);
                                            }
                                        } else {
                                            if (PortalForm_0.Style == 7) {
                                                PortalForm_0.DataItemList = new ArrayList<>();
                                                int DataItemListCount_6 = netReader.readInt();
                                                for (int DataItemListIndex_6 = 0; DataItemListIndex_6 < DataItemListCount_6; ++DataItemListIndex_6) {
                                                    ProtocolData.PortalItem_Style7 PortalItem_Style7_1 = ProtocolData.getInstance().new PortalItem_Style7();
                                                    netReader.recordBegin();
                                                    // Style 7 starts with an int, MockType, before its
                                                    // strings. Every other style here starts with a
                                                    // string.
                                                    PortalItem_Style7_1.MockType = netReader.readInt();
                                                    PortalItem_Style7_1.Caption = netReader.readString();
                                                    PortalItem_Style7_1.Img = netReader.readString();
                                                    PortalItem_Style7_1.Href = netReader.readString();
                                                    PortalItem_Style7_1.ID = netReader.readString();
                                                    PortalItem_Style7_1.ResID = netReader.readString();
                                                    netReader.recordEnd();
                                                    PortalForm_0.DataItemList.add(DataItemListIndex_6, PortalItem_Style7_1);
                                                }
                                            } else {
                                                if (PortalForm_0.Style == 8) {
                                                    PortalForm_0.DataItemList = new ArrayList<>();
                                                    int DataItemListCount_7 = netReader.readInt();
                                                    for (int DataItemListIndex_7 = 0; DataItemListIndex_7 < DataItemListCount_7; ++DataItemListIndex_7) {
                                                        ProtocolData.PortalItem_Style8 PortalItem_Style8_1 = ProtocolData.getInstance().new PortalItem_Style8();
                                                        netReader.recordBegin();
                                                        // In Style 8, HasCollect, HasFlower and HasEgg are
                                                        // ints placed between strings. FlowerNum and EggNum
                                                        // are strings, so each field keeps its own reader
                                                        // call.
                                                        PortalItem_Style8_1.ResID = netReader.readString();
                                                        PortalItem_Style8_1.ResType = netReader.readString();
                                                        PortalItem_Style8_1.OldPandaResType = netReader.readString();
                                                        PortalItem_Style8_1.Img = netReader.readString();
                                                        PortalItem_Style8_1.Title = netReader.readString();
                                                        PortalItem_Style8_1.PriceIcon = netReader.readString();
                                                        PortalItem_Style8_1.Star = netReader.readString();
                                                        PortalItem_Style8_1.HasCollect = netReader.readInt();
                                                        PortalItem_Style8_1.FlowerNum = netReader.readString();
                                                        PortalItem_Style8_1.EggNum = netReader.readString();
                                                        PortalItem_Style8_1.CollectAction = netReader.readString();
                                                        PortalItem_Style8_1.ShareBookUrl = netReader.readString();
                                                        PortalItem_Style8_1.BookOtherInfo = netReader.readString();
                                                        PortalItem_Style8_1.HasFlower = netReader.readInt();
                                                        PortalItem_Style8_1.HasEgg = netReader.readInt();
                                                        PortalItem_Style8_1.ID = netReader.readString();
                                                        PortalItem_Style8_1.TitleMessage = netReader.readString();
                                                        netReader.recordEnd();
                                                        PortalForm_0.DataItemList.add(DataItemListIndex_7, PortalItem_Style8_1);
                                                    }
                                                } else {
                                                    if (PortalForm_0.Style == 9) {
                                                        PortalForm_0.DataItemList = new ArrayList<>();
                                                        int DataItemListCount_8 = netReader.readInt();
                                                        for (int DataItemListIndex_8 = 0; DataItemListIndex_8 < DataItemListCount_8; ++DataItemListIndex_8) {
                                                            ProtocolData.PortalItem_Style9 PortalItem_Style9_1 = ProtocolData.getInstance().new PortalItem_Style9();
                                                            netReader.recordBegin();
                                                            PortalItem_Style9_1.Img = netReader.readString();
                                                            PortalItem_Style9_1.BookHref = netReader.readString();
                                                            PortalItem_Style9_1.UserName = netReader.readString();
                                                            PortalItem_Style9_1.UserNameHref = netReader.readString();
                                                            PortalItem_Style9_1.SubTitle = netReader.readString();
                                                            PortalItem_Style9_1.CommentTitle = netReader.readString();
                                                            PortalItem_Style9_1.Content = netReader.readString();
                                                            PortalItem_Style9_1.StatInfo = netReader.readString();
                                                            // In Style 9, Score, IsClub, IsUp, MaxRows,
                                                            // IsCommentDetail and HasUpVote are ints interleaved
                                                            // with strings. UpCount, MsgCount and RewardCoin are
                                                            // strings.
                                                            PortalItem_Style9_1.Score = netReader.readInt();
                                                            PortalItem_Style9_1.UpCount = netReader.readString();
                                                            PortalItem_Style9_1.MsgCount = netReader.readString();
                                                            PortalItem_Style9_1.RewardCoin = netReader.readString();
                                                            PortalItem_Style9_1.IsClub = netReader.readInt();
                                                            PortalItem_Style9_1.IsUp = netReader.readInt();
                                                            PortalItem_Style9_1.Href = netReader.readString();
                                                            PortalItem_Style9_1.ReplyHref = netReader.readString();
                                                            PortalItem_Style9_1.MaxRows = netReader.readInt();
                                                            PortalItem_Style9_1.IsCommentDetail = netReader.readInt();
                                                            PortalItem_Style9_1.HasUpVote = netReader.readInt();
                                                            // This count works as a presence flag, not a list
                                                            // length. Any positive value reads exactly one
                                                            // PortalItem_Style9_Child, which is stored in
                                                            // ChildList as a single object. Zero or a negative
                                                            // value reads nothing more and leaves ChildList
                                                            // unassigned.
                                                            int ChildListCount = netReader.readInt();
                                                            if (ChildListCount > 0) {
                                                                // The child's field order matches the parent's, with
                                                                // CommentID and ID at its end. It is bracketed
                                                                // separately from the parent item.
                                                                PortalItem_Style9_1.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                                                netReader.recordBegin();
                                                                PortalItem_Style9_1.ChildList.Img = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.BookHref = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.UserName = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.UserNameHref = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.SubTitle = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.CommentTitle = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.Content = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.StatInfo = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.Score = netReader.readInt();
                                                                PortalItem_Style9_1.ChildList.UpCount = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.MsgCount = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.RewardCoin = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.IsClub = netReader.readInt();
                                                                PortalItem_Style9_1.ChildList.IsUp = netReader.readInt();
                                                                PortalItem_Style9_1.ChildList.Href = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.ReplyHref = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.MaxRows = netReader.readInt();
                                                                PortalItem_Style9_1.ChildList.IsCommentDetail = netReader.readInt();
                                                                PortalItem_Style9_1.ChildList.HasUpVote = netReader.readInt();
                                                                PortalItem_Style9_1.ChildList.CommentID = netReader.readString();
                                                                PortalItem_Style9_1.ChildList.ID = netReader.readString();
                                                                netReader.recordEnd();
                                                            }
                                                            // CommentID and ID come after the optional child
                                                            // block on the wire. Moving them above it would make
                                                            // them read the child's fields whenever a child is
                                                            // present.
                                                            PortalItem_Style9_1.CommentID = netReader.readString();
                                                            PortalItem_Style9_1.ID = netReader.readString();
                                                            netReader.recordEnd();
                                                            PortalForm_0.DataItemList.add(DataItemListIndex_8, PortalItem_Style9_1);
                                                        }
                                                    } else {
                                                        if (PortalForm_0.Style == 10) {
                                                            PortalForm_0.DataItemList = new ArrayList<>();
                                                            int DataItemListCount_9 = netReader.readInt();
                                                            for (int DataItemListIndex_9 = 0; DataItemListIndex_9 < DataItemListCount_9; ++DataItemListIndex_9) {
                                                                ProtocolData.PortalItem_Style10 PortalItem_Style10_1 = ProtocolData.getInstance().new PortalItem_Style10();
                                                                netReader.recordBegin();
                                                                PortalItem_Style10_1.Img = netReader.readString();
                                                                PortalItem_Style10_1.HeroStarImg = netReader.readString();
                                                                PortalItem_Style10_1.HeroLevelImg = netReader.readString();
                                                                PortalItem_Style10_1.HeroStar = netReader.readInt();
                                                                PortalItem_Style10_1.UserAccount = netReader.readString();
                                                                PortalItem_Style10_1.StatInfo = netReader.readString();
                                                                PortalItem_Style10_1.RightInfo = netReader.readString();
                                                                PortalItem_Style10_1.HeroAreaType = netReader.readInt();
                                                                PortalItem_Style10_1.ID = netReader.readString();
                                                                PortalItem_Style10_1.UserNameHref = netReader.readString();
                                                                netReader.recordEnd();
                                                                PortalForm_0.DataItemList.add(DataItemListIndex_9, PortalItem_Style10_1);
                                                            }
                                                        } else {
                                                            if (PortalForm_0.Style == 11) {
                                                                PortalForm_0.DataItemList = new ArrayList<>();
                                                                int DataItemListCount_10 = netReader.readInt();
                                                                for (int DataItemListIndex_10 = 0; DataItemListIndex_10 < DataItemListCount_10; ++DataItemListIndex_10) {
                                                                    ProtocolData.PortalItem_Style11 PortalItem_Style11_1 = ProtocolData.getInstance().new PortalItem_Style11();
                                                                    netReader.recordBegin();
                                                                    // In Style 11 the child list precedes ID on the
                                                                    // wire. Each child opens its own record inside the
                                                                    // item's record.
                                                                    PortalItem_Style11_1.ChildList = new ArrayList<>();
                                                                    int ChildListCount_1 = netReader.readInt();
                                                                    for (int ChildListIndex = 0; ChildListIndex < ChildListCount_1; ++ChildListIndex) {
                                                                        ProtocolData.PortalItem_Style11_Child PortalItem_Style11_1_Child_0 = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                                                        netReader.recordBegin();
                                                                        PortalItem_Style11_1_Child_0.LengthInfo = netReader.readString();
                                                                        PortalItem_Style11_1_Child_0.MessageInfo = netReader.readString();
                                                                        PortalItem_Style11_1_Child_0.TicketInfo = netReader.readString();
                                                                        netReader.recordEnd();
                                                                        PortalItem_Style11_1.ChildList.add(ChildListIndex, PortalItem_Style11_1_Child_0);
                                                                    }
                                                                    PortalItem_Style11_1.ID = netReader.readString();
                                                                    netReader.recordEnd();
                                                                    PortalForm_0.DataItemList.add(DataItemListIndex_10, PortalItem_Style11_1);
                                                                }
                                                            } else {
                                                                if (PortalForm_0.Style == 12) {
                                                                    PortalForm_0.DataItemList = new ArrayList<>();
                                                                    int DataItemListCount_11 = netReader.readInt();
                                                                    for (int DataItemListIndex_11 = 0; DataItemListIndex_11 < DataItemListCount_11; ++DataItemListIndex_11) {
                                                                        ProtocolData.PortalItem_Style12 PortalItem_Style12_1 = ProtocolData.getInstance().new PortalItem_Style12();
                                                                        netReader.recordBegin();
                                                                        // In Style 12, ID comes first, then three strings,
                                                                        // then the reward list. GiftDetailHref is read only
                                                                        // after the whole list.
                                                                        PortalItem_Style12_1.ID = netReader.readString();
                                                                        PortalItem_Style12_1.UserRewardMessageInfo = netReader.readString();
                                                                        PortalItem_Style12_1.UserRewardButtonCaption = netReader.readString();
                                                                        PortalItem_Style12_1.UserRewardActionUrl = netReader.readString();
                                                                        PortalItem_Style12_1.RewardItemList = new ArrayList<>();
                                                                        int RewardItemListCount = netReader.readInt();
                                                                        for (int RewardItemListIndex = 0; RewardItemListIndex < RewardItemListCount; ++RewardItemListIndex) {
                                                                            ProtocolData.PortalItem_Style12_Child PortalItem_Style12_1_Child_0 = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                                                            netReader.recordBegin();
                                                                            PortalItem_Style12_1_Child_0.Caption = netReader.readString();
                                                                            PortalItem_Style12_1_Child_0.RewardImgType = netReader.readInt();
                                                                            PortalItem_Style12_1_Child_0.GetCoinCount = netReader.readString();
                                                                            netReader.recordEnd();
                                                                            PortalItem_Style12_1.RewardItemList.add(RewardItemListIndex, PortalItem_Style12_1_Child_0);
                                                                        }
                                                                        PortalItem_Style12_1.GiftDetailHref = netReader.readString();
                                                                        netReader.recordEnd();
                                                                        PortalForm_0.DataItemList.add(DataItemListIndex_11, PortalItem_Style12_1);
                                                                    }
                                                                } else {
                                                                    if (PortalForm_0.Style == 13) {
                                                                        PortalForm_0.DataItemList = new ArrayList<>();
                                                                        int DataItemListCount_12 = netReader.readInt();
                                                                        for (int DataItemListIndex_12 = 0; DataItemListIndex_12 < DataItemListCount_12; ++DataItemListIndex_12) {
                                                                            ProtocolData.PortalItem_Style13 PortalItem_Style13_1 = ProtocolData.getInstance().new PortalItem_Style13();
                                                                            netReader.recordBegin();
                                                                            // Style 13 carries the same named fields as Style 3
                                                                            // but reads ID first and adds three trailing
                                                                            // animation ints. The Style 3 reader cannot be
                                                                            // reused for it.
                                                                            PortalItem_Style13_1.ID = netReader.readString();
                                                                            PortalItem_Style13_1.LeftIcon = netReader.readString();
                                                                            PortalItem_Style13_1.Left = netReader.readString();
                                                                            PortalItem_Style13_1.LeftHref = netReader.readString();
                                                                            PortalItem_Style13_1.RightIcon = netReader.readString();
                                                                            PortalItem_Style13_1.Right = netReader.readString();
                                                                            PortalItem_Style13_1.RightHref = netReader.readString();
                                                                            PortalItem_Style13_1.HasSort = netReader.readInt();
                                                                            PortalItem_Style13_1.AnimateTimer = netReader.readInt();
                                                                            PortalItem_Style13_1.AnimateOneScreenTimer = netReader.readInt();
                                                                            PortalItem_Style13_1.AnimateType = netReader.readInt();
                                                                            netReader.recordEnd();
                                                                            PortalForm_0.DataItemList.add(DataItemListIndex_12, PortalItem_Style13_1);
                                                                        }
                                                                    } else {
                                                                        if (PortalForm_0.Style == 14) {
                                                                            PortalForm_0.DataItemList = new ArrayList<>();
                                                                            int DataItemListCount_13 = netReader.readInt();
                                                                            for (int DataItemListIndex_13 = 0; DataItemListIndex_13 < DataItemListCount_13; ++DataItemListIndex_13) {
                                                                                ProtocolData.PortalItem_Style14 PortalItem_Style14_1 = ProtocolData.getInstance().new PortalItem_Style14();
                                                                                netReader.recordBegin();
                                                                                PortalItem_Style14_1.ID = netReader.readString();
                                                                                PortalItem_Style14_1.Title = netReader.readString();
                                                                                PortalItem_Style14_1.Content = netReader.readString();
                                                                                PortalItem_Style14_1.Href = netReader.readString();
                                                                                PortalItem_Style14_1.MaxLength = netReader.readInt();
                                                                                PortalItem_Style14_1.MinLength = netReader.readInt();
                                                                                netReader.recordEnd();
                                                                                PortalForm_0.DataItemList.add(DataItemListIndex_13, PortalItem_Style14_1);
                                                                            }
                                                                        } else {
                                                                            if (PortalForm_0.Style == 15) {
                                                                                PortalForm_0.DataItemList = new ArrayList<>();
                                                                                int DataItemListCount_14 = netReader.readInt();
                                                                                for (int DataItemListIndex_14 = 0; DataItemListIndex_14 < DataItemListCount_14; ++DataItemListIndex_14) {
                                                                                    ProtocolData.PortalItem_Style15 PortalItem_Style15_1 = ProtocolData.getInstance().new PortalItem_Style15();
                                                                                    netReader.recordBegin();
                                                                                    PortalItem_Style15_1.ID = netReader.readString();
                                                                                    PortalItem_Style15_1.Title = netReader.readString();
                                                                                    PortalItem_Style15_1.SubTitle = netReader.readString();
                                                                                    PortalItem_Style15_1.Img = netReader.readString();
                                                                                    PortalItem_Style15_1.Href = netReader.readString();
                                                                                    PortalItem_Style15_1.Author = netReader.readString();
                                                                                    PortalItem_Style15_1.ResID = netReader.readString();
                                                                                    PortalItem_Style15_1.ResType = netReader.readString();
                                                                                    PortalItem_Style15_1.Introduction = netReader.readString();
                                                                                    PortalItem_Style15_1.TagCount = netReader.readInt();
                                                                                    PortalItem_Style15_1.DefaultSelCount = netReader.readInt();
                                                                                    PortalItem_Style15_1.AdminRecommendUrl = netReader.readString();
                                                                                    netReader.recordEnd();
                                                                                    PortalForm_0.DataItemList.add(DataItemListIndex_14, PortalItem_Style15_1);
                                                                                }
                                                                            } else {
                                                                                if (PortalForm_0.Style == 16) {
                                                                                    PortalForm_0.DataItemList = new ArrayList<>();
                                                                                    int DataItemListCount_15 = netReader.readInt();
                                                                                    for (int DataItemListIndex_15 = 0; DataItemListIndex_15 < DataItemListCount_15; ++DataItemListIndex_15) {
                                                                                        ProtocolData.PortalItem_Style16 PortalItem_Style16_1 = ProtocolData.getInstance().new PortalItem_Style16();
                                                                                        netReader.recordBegin();
                                                                                        PortalItem_Style16_1.ID = netReader.readString();
                                                                                        PortalItem_Style16_1.Href = netReader.readString();
                                                                                        // This RecordCount is read with readInt, not
                                                                                        // readInt64. No fields follow the child list, so the
                                                                                        // item's recordEnd comes straight after it.
                                                                                        PortalItem_Style16_1.RecordCount = netReader.readInt();
                                                                                        PortalItem_Style16_1.ChildList = new ArrayList<>();
                                                                                        int ChildListCount_2 = netReader.readInt();
                                                                                        for (int ChildListIndex_1 = 0; ChildListIndex_1 < ChildListCount_2; ++ChildListIndex_1) {
                                                                                            ProtocolData.PortalItem_Style16_Child PortalItem_Style16_1_Child_0 = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                                                                            netReader.recordBegin();
                                                                                            PortalItem_Style16_1_Child_0.Title = netReader.readString();
                                                                                            PortalItem_Style16_1_Child_0.Href = netReader.readString();
                                                                                            PortalItem_Style16_1_Child_0.IsPrivate = netReader.readInt();
                                                                                            netReader.recordEnd();
                                                                                            PortalItem_Style16_1.ChildList.add(ChildListIndex_1, PortalItem_Style16_1_Child_0);
                                                                                        }
                                                                                        netReader.recordEnd();
                                                                                        PortalForm_0.DataItemList.add(DataItemListIndex_15, PortalItem_Style16_1);
                                                                                    }
                                                                                } else {
                                                                                    // Style 17 is the last recognised value. No else
                                                                                    // follows it, so larger values read no item list.
                                                                                    if (PortalForm_0.Style == 17) {
                                                                                        PortalForm_0.DataItemList = new ArrayList<>();
                                                                                        int DataItemListCount_16 = netReader.readInt();
                                                                                        for (int DataItemListIndex_16 = 0; DataItemListIndex_16 < DataItemListCount_16; ++DataItemListIndex_16) {
                                                                                            ProtocolData.PortalItem_Style17 PortalItem_Style17_1 = ProtocolData.getInstance().new PortalItem_Style17();
                                                                                            netReader.recordBegin();
                                                                                            PortalItem_Style17_1.ID = netReader.readString();
                                                                                            PortalItem_Style17_1.Title = netReader.readString();
                                                                                            PortalItem_Style17_1.SubTitle = netReader.readString();
                                                                                            PortalItem_Style17_1.ExtendTitle = netReader.readString();
                                                                                            PortalItem_Style17_1.Content = netReader.readString();
                                                                                            netReader.recordEnd();
                                                                                            PortalForm_0.DataItemList.add(DataItemListIndex_16, PortalItem_Style17_1);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // DataItemList_Tmp is read for every form, whatever its Style, and always
                    // after the style-specific list. Moving this block, or skipping it for some
                    // styles, shifts every later read in the form.
                    PortalForm_0.DataItemList_Tmp = new ArrayList<>();
                    int DataItemListCount_17 = netReader.readInt();
                    for (int DataItemListIndex_17 = 0; DataItemListIndex_17 < DataItemListCount_17; ++DataItemListIndex_17) {
                        ProtocolData.PortalItem_StyleALL PortalItem_StyleALL_0 = ProtocolData.getInstance().new PortalItem_StyleALL();
                        netReader.recordBegin();
                        // Every StyleALL entry always reads seventeen presence ints, one per
                        // style, in order 1 to 17. Each int is followed by that style's fields
                        // only when it is positive. For example, an entry carrying only a style-4
                        // item reads 0, 0, 0, a positive int, the style-4 fields, and then
                        // thirteen more ints.
                        int Item_Style1Count = netReader.readInt();
                        if (Item_Style1Count > 0) {
                            // Each optional sub-item here is read with the same field order as the
                            // matching Style branch above. A change to one style's fields has to
                            // be made in both places.
                            PortalItem_StyleALL_0.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style1.Title = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style1.Img = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style1.Href = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style1.Timer = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style1.CanNotChange = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style1.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style2Count = netReader.readInt();
                        if (Item_Style2Count > 0) {
                            PortalItem_StyleALL_0.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style2.Title = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style2.Img = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style2.Href = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style2.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style3Count = netReader.readInt();
                        if (Item_Style3Count > 0) {
                            PortalItem_StyleALL_0.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style3.LeftIcon = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style3.Left = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style3.LeftHref = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style3.RightIcon = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style3.Right = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style3.RightHref = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style3.HasSort = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style3.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style4Count = netReader.readInt();
                        if (Item_Style4Count > 0) {
                            PortalItem_StyleALL_0.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style4.Img = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.Title = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.SubTitleIcon = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.SubTitle = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.Introduce = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.UpdateInfo = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.Star = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.StatInfo = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.RightIcon = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.RightInfo = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.RightAction = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.Href = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.RightImg = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.RightImgText = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.BackGroundHref = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style4.ImgType = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style4.ShowType = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style4.IsRecommend = netReader.readInt();
                            netReader.recordEnd();
                        }
                        int Item_Style5Count = netReader.readInt();
                        if (Item_Style5Count > 0) {
                            PortalItem_StyleALL_0.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style5.Title = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style5.SubTitle = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style5.Introduce = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style5.InnerHtml = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style5.MaxRows = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style5.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style6Count = netReader.readInt();
                        if (Item_Style6Count > 0) {
                            PortalItem_StyleALL_0.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style6.UpButton = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style6.CenterButton = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style6.CenterButtonAction = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style6.DownButton = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style6.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style6.UpHref = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style6.DownHref = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style7Count = netReader.readInt();
                        if (Item_Style7Count > 0) {
                            PortalItem_StyleALL_0.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style7.MockType = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style7.Caption = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style7.Img = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style7.Href = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style7.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style7.ResID = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style8Count = netReader.readInt();
                        if (Item_Style8Count > 0) {
                            PortalItem_StyleALL_0.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style8.ResID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.ResType = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.OldPandaResType = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.Img = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.Title = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.PriceIcon = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.Star = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.HasCollect = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style8.FlowerNum = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.EggNum = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.CollectAction = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.ShareBookUrl = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.BookOtherInfo = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.HasFlower = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style8.HasEgg = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style8.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style8.TitleMessage = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style9Count = netReader.readInt();
                        if (Item_Style9Count > 0) {
                            // Style 9 inside a StyleALL entry keeps its own nested child presence
                            // flag, read after HasUpVote and before CommentID and ID.
                            PortalItem_StyleALL_0.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style9.Img = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.BookHref = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.UserName = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.UserNameHref = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.SubTitle = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.CommentTitle = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.Content = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.StatInfo = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.Score = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style9.UpCount = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.MsgCount = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.RewardCoin = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.IsClub = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style9.IsUp = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style9.Href = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.ReplyHref = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.MaxRows = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style9.IsCommentDetail = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style9.HasUpVote = netReader.readInt();
                            int ChildListCount_3 = netReader.readInt();
                            if (ChildListCount_3 > 0) {
                                PortalItem_StyleALL_0.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                netReader.recordBegin();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.Img = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.BookHref = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.UserName = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.UserNameHref = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.SubTitle = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.CommentTitle = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.Content = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.StatInfo = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.Score = netReader.readInt();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.UpCount = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.MsgCount = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.RewardCoin = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.IsClub = netReader.readInt();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.IsUp = netReader.readInt();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.Href = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.ReplyHref = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.MaxRows = netReader.readInt();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.IsCommentDetail = netReader.readInt();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.HasUpVote = netReader.readInt();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.CommentID = netReader.readString();
                                PortalItem_StyleALL_0.Item_Style9.ChildList.ID = netReader.readString();
                                netReader.recordEnd();
                            }
                            PortalItem_StyleALL_0.Item_Style9.CommentID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style9.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style10Count = netReader.readInt();
                        if (Item_Style10Count > 0) {
                            PortalItem_StyleALL_0.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style10.Img = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style10.HeroStarImg = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style10.HeroLevelImg = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style10.HeroStar = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style10.UserAccount = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style10.StatInfo = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style10.RightInfo = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style10.HeroAreaType = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style10.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style10.UserNameHref = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style11Count = netReader.readInt();
                        if (Item_Style11Count > 0) {
                            PortalItem_StyleALL_0.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style11.ChildList = new ArrayList<>();
                            int ChildListCount_4 = netReader.readInt();
                            for (int ChildListIndex_2 = 0; ChildListIndex_2 < ChildListCount_4; ++ChildListIndex_2) {
                                ProtocolData.PortalItem_Style11_Child PortalItem_StyleALL_0_Item_Style11_Child_0 = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                netReader.recordBegin();
                                PortalItem_StyleALL_0_Item_Style11_Child_0.LengthInfo = netReader.readString();
                                PortalItem_StyleALL_0_Item_Style11_Child_0.MessageInfo = netReader.readString();
                                PortalItem_StyleALL_0_Item_Style11_Child_0.TicketInfo = netReader.readString();
                                netReader.recordEnd();
                                PortalItem_StyleALL_0.Item_Style11.ChildList.add(ChildListIndex_2, PortalItem_StyleALL_0_Item_Style11_Child_0);
                            }
                            PortalItem_StyleALL_0.Item_Style11.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style12Count = netReader.readInt();
                        if (Item_Style12Count > 0) {
                            PortalItem_StyleALL_0.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style12.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style12.UserRewardMessageInfo = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style12.UserRewardButtonCaption = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style12.UserRewardActionUrl = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style12.RewardItemList = new ArrayList<>();
                            int RewardItemListCount_1 = netReader.readInt();
                            for (int RewardItemListIndex_1 = 0; RewardItemListIndex_1 < RewardItemListCount_1; ++RewardItemListIndex_1) {
                                ProtocolData.PortalItem_Style12_Child PortalItem_StyleALL_0_Item_Style12_Child_0 = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                netReader.recordBegin();
                                PortalItem_StyleALL_0_Item_Style12_Child_0.Caption = netReader.readString();
                                PortalItem_StyleALL_0_Item_Style12_Child_0.RewardImgType = netReader.readInt();
                                PortalItem_StyleALL_0_Item_Style12_Child_0.GetCoinCount = netReader.readString();
                                netReader.recordEnd();
                                PortalItem_StyleALL_0.Item_Style12.RewardItemList.add(RewardItemListIndex_1, PortalItem_StyleALL_0_Item_Style12_Child_0);
                            }
                            PortalItem_StyleALL_0.Item_Style12.GiftDetailHref = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style13Count = netReader.readInt();
                        if (Item_Style13Count > 0) {
                            PortalItem_StyleALL_0.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style13.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style13.LeftIcon = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style13.Left = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style13.LeftHref = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style13.RightIcon = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style13.Right = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style13.RightHref = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style13.HasSort = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style13.AnimateTimer = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style13.AnimateOneScreenTimer = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style13.AnimateType = netReader.readInt();
                            netReader.recordEnd();
                        }
                        int Item_Style14Count = netReader.readInt();
                        if (Item_Style14Count > 0) {
                            PortalItem_StyleALL_0.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style14.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style14.Title = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style14.Content = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style14.Href = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style14.MaxLength = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style14.MinLength = netReader.readInt();
                            netReader.recordEnd();
                        }
                        int Item_Style15Count = netReader.readInt();
                        if (Item_Style15Count > 0) {
                            PortalItem_StyleALL_0.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style15.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style15.Title = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style15.SubTitle = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style15.Img = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style15.Href = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style15.Author = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style15.ResID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style15.ResType = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style15.Introduction = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style15.TagCount = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style15.DefaultSelCount = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style15.AdminRecommendUrl = netReader.readString();
                            netReader.recordEnd();
                        }
                        int Item_Style16Count = netReader.readInt();
                        if (Item_Style16Count > 0) {
                            PortalItem_StyleALL_0.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style16.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style16.Href = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style16.RecordCount = netReader.readInt();
                            PortalItem_StyleALL_0.Item_Style16.ChildList = new ArrayList<>();
                            int ChildListCount_5 = netReader.readInt();
                            for (int ChildListIndex_3 = 0; ChildListIndex_3 < ChildListCount_5; ++ChildListIndex_3) {
                                ProtocolData.PortalItem_Style16_Child Item_Style16_Child_0 = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                netReader.recordBegin();
                                Item_Style16_Child_0.Title = netReader.readString();
                                Item_Style16_Child_0.Href = netReader.readString();
                                Item_Style16_Child_0.IsPrivate = netReader.readInt();
                                netReader.recordEnd();
                                PortalItem_StyleALL_0.Item_Style16.ChildList.add(ChildListIndex_3, Item_Style16_Child_0);
                            }
                            netReader.recordEnd();
                        }
                        int Item_Style17Count = netReader.readInt();
                        if (Item_Style17Count > 0) {
                            PortalItem_StyleALL_0.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
                            netReader.recordBegin();
                            PortalItem_StyleALL_0.Item_Style17.ID = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style17.Title = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style17.SubTitle = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style17.ExtendTitle = netReader.readString();
                            PortalItem_StyleALL_0.Item_Style17.Content = netReader.readString();
                            netReader.recordEnd();
                        }
                        // This closes the StyleALL entry after all seventeen optional sub-items
                        // have been read.
                        netReader.recordEnd();
                        PortalForm_0.DataItemList_Tmp.add(DataItemListIndex_17, PortalItem_StyleALL_0);
                    }
                    // These three form-level fields follow the DataItemList_Tmp list and must be
                    // read before the form's recordEnd.
                    PortalForm_0.FormNextUpdateTimeSpan = netReader.readInt();
                    PortalForm_0.FormNextUpdateInterfaceUrl = netReader.readString();
                    PortalForm_0.FormName = netReader.readString();
                    netReader.recordEnd();
                    response_9001.FormList.add(FormListIndex, PortalForm_0);
                }
                // FocusFormName follows the last form. It is only stored here and is not matched
                // against any FormName.
                response_9001.FocusFormName = netReader.readString();
                netReader.recordEnd();
                return response_9001;
            }
        }
        // Execution reaches this return only when netReader is null or the presence flag is not
        // positive. In both cases response_9001 was never assigned, so the result is always null
        // here.
        return response_9001;
    }

}
