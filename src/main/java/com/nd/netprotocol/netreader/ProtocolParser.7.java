package com.nd.netprotocol.netreader;

import java.util.ArrayList;

/**
 * Builds ProtocolData objects from a NetReader. Fields are taken by position only, so each read
 * has to follow the exact order and type in which the data arrives. One extra, missing or swapped
 * read shifts every field after it.
 */
public class ProtocolParser
{
    /**
     * 读取2003协议
     * @param tempReader 输入 输入流
     */
    private static ProtocolData.BaseProtocalData parseProtocol_2003(NetReader tempReader)
    {
        // A null reader returns null without anything being read.
        if (tempReader != null)
        {
            // The first int gates the whole response. Zero or less returns null with nothing more
            // read after it. The same variable is reused below for the form count, so its first
            // value is not kept.
            int len = tempReader.readInt();
            if (len > 0)
            {
                // A 2003 response is built as a Response_2000 object. The item types here are
                // inner classes, so each one is created through an enclosing ProtocolData instance
                // with the `.new` form.
                ProtocolData.Response_2000 tempObjAllProtocal = ProtocolData.getInstance().new Response_2000();
                // Opens the record for the whole response. Every recordBegin in this method is
                // matched by exactly one recordEnd at the same nesting level. Adding, removing or
                // moving a nested block means moving both calls together.
                tempReader.recordBegin();
                tempObjAllProtocal.ActionID = tempReader.readString();
                tempObjAllProtocal.ApplicationID = tempReader.readString();
                tempObjAllProtocal.NextUpdateTimeSpan = tempReader.readInt();
                tempObjAllProtocal.Title = tempReader.readString();
                tempObjAllProtocal.FocusTabID = tempReader.readInt();
                tempObjAllProtocal.FrameName = tempReader.readString();
                tempObjAllProtocal.FormList = new ArrayList<>();
                // Reuses len as the number of forms. A zero or negative count runs the loop no
                // times, leaves FormList empty and goes straight on to FocusFormName.
                len = tempReader.readInt();
                for (int m3 = 0; m3 < len; m3++)
                {
                    ProtocolData.PortalForm temPortalForm = ProtocolData.getInstance().new PortalForm();
                    // Each form is its own record. It stays open across its items, its slot list
                    // and the three trailing form fields, and is closed only after FormName.
                    tempReader.recordBegin();
                    temPortalForm.Style = tempReader.readInt();
                    temPortalForm.Caption = tempReader.readString();
                    temPortalForm.SubCaption = tempReader.readString();
                    temPortalForm.GroupIndex = tempReader.readInt();
                    temPortalForm.TabButtonCaption = tempReader.readString();
                    temPortalForm.TabButtonAction = tempReader.readString();
                    temPortalForm.ListButtonAction = tempReader.readString();
                    // The form's RecordCount is read with readInt64, while the Style 16 item's
                    // RecordCount is read with readInt. The two reads are not interchangeable.
                    temPortalForm.RecordCount = tempReader.readInt64();
                    temPortalForm.RowCol = tempReader.readInt();
                    temPortalForm.Align = tempReader.readInt();
                    // Style decides which item layout the following count and items use. For a
                    // Style outside 1 to 17 no branch runs, DataItemList is not assigned here and
                    // no item count is read. In that case the stream must go straight on to the
                    // count of the slot list below.
                    if (temPortalForm.Style == 1)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        // Item count for this Style. Zero or a negative value reads no items and
                        // leaves an empty list.
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style1 tempPortalItem_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
                            tempReader.recordBegin();
                            tempPortalItem_Style1.Title = tempReader.readString();
                            tempPortalItem_Style1.Img = tempReader.readString();
                            tempPortalItem_Style1.Href = tempReader.readString();
                            tempPortalItem_Style1.Timer = tempReader.readInt();
                            tempPortalItem_Style1.CanNotChange = tempReader.readInt();
                            // Style 1 ends with ID, after the two int fields Timer and
                            // CanNotChange.
                            tempPortalItem_Style1.ID = tempReader.readString();
                            tempReader.recordEnd();
                            // Adding at index m4 is the same as appending, because the list holds
                            // exactly m4 items at this point. The same holds for every indexed add
                            // in this method.
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style1);
                        }
                    } else if (temPortalForm.Style == 2)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style2 tempPortalItem_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
                            tempReader.recordBegin();
                            tempPortalItem_Style2.Title = tempReader.readString();
                            tempPortalItem_Style2.Img = tempReader.readString();
                            tempPortalItem_Style2.Href = tempReader.readString();
                            // Style 2 is four strings with ID last.
                            tempPortalItem_Style2.ID = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style2);
                        }
                    } else if (temPortalForm.Style == 3)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style3 tempPortalItem_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
                            tempReader.recordBegin();
                            tempPortalItem_Style3.LeftIcon = tempReader.readString();
                            tempPortalItem_Style3.Left = tempReader.readString();
                            tempPortalItem_Style3.LeftHref = tempReader.readString();
                            tempPortalItem_Style3.RightIcon = tempReader.readString();
                            tempPortalItem_Style3.Right = tempReader.readString();
                            tempPortalItem_Style3.RightHref = tempReader.readString();
                            tempPortalItem_Style3.HasSort = tempReader.readInt();
                            // Style 3 reads HasSort as an int between RightHref and ID.
                            tempPortalItem_Style3.ID = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style3);
                        }
                    } else if (temPortalForm.Style == 4)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style4 tempPortalItem_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
                            tempReader.recordBegin();
                            tempPortalItem_Style4.Img = tempReader.readString();
                            tempPortalItem_Style4.Title = tempReader.readString();
                            tempPortalItem_Style4.SubTitleIcon = tempReader.readString();
                            tempPortalItem_Style4.SubTitle = tempReader.readString();
                            tempPortalItem_Style4.Introduce = tempReader.readString();
                            tempPortalItem_Style4.UpdateInfo = tempReader.readString();
                            tempPortalItem_Style4.Star = tempReader.readString();
                            tempPortalItem_Style4.StatInfo = tempReader.readString();
                            tempPortalItem_Style4.RightIcon = tempReader.readString();
                            tempPortalItem_Style4.RightInfo = tempReader.readString();
                            tempPortalItem_Style4.RightAction = tempReader.readString();
                            tempPortalItem_Style4.Href = tempReader.readString();
                            tempPortalItem_Style4.ID = tempReader.readString();
                            tempPortalItem_Style4.RightImg = tempReader.readString();
                            tempPortalItem_Style4.RightImgText = tempReader.readString();
                            tempPortalItem_Style4.BackGroundHref = tempReader.readString();
                            // Style 4 is sixteen strings followed by three ints. ID sits in the
                            // middle of the strings, not at either end.
                            tempPortalItem_Style4.ImgType = tempReader.readInt();
                            tempPortalItem_Style4.ShowType = tempReader.readInt();
                            tempPortalItem_Style4.IsRecommend = tempReader.readInt();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style4);
                        }
                    } else if (temPortalForm.Style == 5)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style5 tempPortalItem_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
                            tempReader.recordBegin();
                            tempPortalItem_Style5.Title = tempReader.readString();
                            tempPortalItem_Style5.SubTitle = tempReader.readString();
                            tempPortalItem_Style5.Introduce = tempReader.readString();
                            tempPortalItem_Style5.InnerHtml = tempReader.readString();
                            // Style 5 reads MaxRows as an int just before the final ID.
                            tempPortalItem_Style5.MaxRows = tempReader.readInt();
                            tempPortalItem_Style5.ID = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style5);
                        }
                    } else if (temPortalForm.Style == 6)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style6 tempPortalItem_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
                            tempReader.recordBegin();
                            tempPortalItem_Style6.UpButton = tempReader.readString();
                            tempPortalItem_Style6.CenterButton = tempReader.readString();
                            tempPortalItem_Style6.CenterButtonAction = tempReader.readString();
                            tempPortalItem_Style6.DownButton = tempReader.readString();
                            // In Style 6, ID sits between DownButton and UpHref rather than at the
                            // end.
                            tempPortalItem_Style6.ID = tempReader.readString();
                            tempPortalItem_Style6.UpHref = tempReader.readString();
                            tempPortalItem_Style6.DownHref = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style6);
                        }
                    } else if (temPortalForm.Style == 7)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style7 tempPortalItem_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
                            tempReader.recordBegin();
                            // Style 7 starts with an int, MockType, before its strings.
                            tempPortalItem_Style7.MockType = tempReader.readInt();
                            tempPortalItem_Style7.Caption = tempReader.readString();
                            tempPortalItem_Style7.Img = tempReader.readString();
                            tempPortalItem_Style7.Href = tempReader.readString();
                            tempPortalItem_Style7.ID = tempReader.readString();
                            tempPortalItem_Style7.ResID = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style7);
                        }
                    } else if (temPortalForm.Style == 8)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style8 tempPortalItem_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
                            tempReader.recordBegin();
                            tempPortalItem_Style8.ResID = tempReader.readString();
                            tempPortalItem_Style8.ResType = tempReader.readString();
                            tempPortalItem_Style8.OldPandaResType = tempReader.readString();
                            tempPortalItem_Style8.Img = tempReader.readString();
                            tempPortalItem_Style8.Title = tempReader.readString();
                            tempPortalItem_Style8.PriceIcon = tempReader.readString();
                            tempPortalItem_Style8.Star = tempReader.readString();
                            // Style 8 mixes strings and ints. HasCollect comes after Star, and
                            // HasFlower and HasEgg come after BookOtherInfo. ID is second to last,
                            // before TitleMessage.
                            tempPortalItem_Style8.HasCollect = tempReader.readInt();
                            tempPortalItem_Style8.FlowerNum = tempReader.readString();
                            tempPortalItem_Style8.EggNum = tempReader.readString();
                            tempPortalItem_Style8.CollectAction = tempReader.readString();
                            tempPortalItem_Style8.ShareBookUrl = tempReader.readString();
                            tempPortalItem_Style8.BookOtherInfo = tempReader.readString();
                            tempPortalItem_Style8.HasFlower = tempReader.readInt();
                            tempPortalItem_Style8.HasEgg = tempReader.readInt();
                            tempPortalItem_Style8.ID = tempReader.readString();
                            tempPortalItem_Style8.TitleMessage = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style8);
                        }
                    } else if (temPortalForm.Style == 9)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style9 tempPortalItem_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
                            tempReader.recordBegin();
                            tempPortalItem_Style9.Img = tempReader.readString();
                            tempPortalItem_Style9.BookHref = tempReader.readString();
                            tempPortalItem_Style9.UserName = tempReader.readString();
                            tempPortalItem_Style9.UserNameHref = tempReader.readString();
                            tempPortalItem_Style9.SubTitle = tempReader.readString();
                            tempPortalItem_Style9.CommentTitle = tempReader.readString();
                            tempPortalItem_Style9.Content = tempReader.readString();
                            tempPortalItem_Style9.StatInfo = tempReader.readString();
                            // Score, IsClub, IsUp, MaxRows, IsCommentDetail and HasUpVote are
                            // ints; every other Style 9 field is a string.
                            tempPortalItem_Style9.Score = tempReader.readInt();
                            tempPortalItem_Style9.UpCount = tempReader.readString();
                            tempPortalItem_Style9.MsgCount = tempReader.readString();
                            tempPortalItem_Style9.RewardCoin = tempReader.readString();
                            tempPortalItem_Style9.IsClub = tempReader.readInt();
                            tempPortalItem_Style9.IsUp = tempReader.readInt();
                            tempPortalItem_Style9.Href = tempReader.readString();
                            tempPortalItem_Style9.ReplyHref = tempReader.readString();
                            tempPortalItem_Style9.MaxRows = tempReader.readInt();
                            tempPortalItem_Style9.IsCommentDetail = tempReader.readInt();
                            tempPortalItem_Style9.HasUpVote = tempReader.readInt();
                            // This count only acts as a presence flag. Any value above zero reads
                            // exactly one child object, never several; zero or less reads none and
                            // leaves ChildList unset.
                            int childProtocolLen = tempReader.readInt();
                            if (childProtocolLen > 0)
                            {
                                // The child has the parent's fields in the same order, plus
                                // CommentID and ID at its end.
                                tempPortalItem_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                tempReader.recordBegin();
                                tempPortalItem_Style9.ChildList.Img = tempReader.readString();
                                tempPortalItem_Style9.ChildList.BookHref = tempReader.readString();
                                tempPortalItem_Style9.ChildList.UserName = tempReader.readString();
                                tempPortalItem_Style9.ChildList.UserNameHref = tempReader.readString();
                                tempPortalItem_Style9.ChildList.SubTitle = tempReader.readString();
                                tempPortalItem_Style9.ChildList.CommentTitle = tempReader.readString();
                                tempPortalItem_Style9.ChildList.Content = tempReader.readString();
                                tempPortalItem_Style9.ChildList.StatInfo = tempReader.readString();
                                tempPortalItem_Style9.ChildList.Score = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.UpCount = tempReader.readString();
                                tempPortalItem_Style9.ChildList.MsgCount = tempReader.readString();
                                tempPortalItem_Style9.ChildList.RewardCoin = tempReader.readString();
                                tempPortalItem_Style9.ChildList.IsClub = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.IsUp = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.Href = tempReader.readString();
                                tempPortalItem_Style9.ChildList.ReplyHref = tempReader.readString();
                                tempPortalItem_Style9.ChildList.MaxRows = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.IsCommentDetail = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.HasUpVote = tempReader.readInt();
                                // In the child, CommentID and ID are read inside the child's own
                                // record, before its recordEnd. The parent's copies of these
                                // fields come only after the child record has been closed.
                                tempPortalItem_Style9.ChildList.CommentID = tempReader.readString();
                                tempPortalItem_Style9.ChildList.ID = tempReader.readString();
                                tempReader.recordEnd();
                            }
                            // The parent's CommentID and ID come after the optional child block in
                            // the stream, so they have to stay after it rather than with the other
                            // parent fields above.
                            tempPortalItem_Style9.CommentID = tempReader.readString();
                            tempPortalItem_Style9.ID = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style9);
                        }
                    } else if (temPortalForm.Style == 10)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style10 tempPortalItem_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
                            tempReader.recordBegin();
                            tempPortalItem_Style10.Img = tempReader.readString();
                            tempPortalItem_Style10.HeroStarImg = tempReader.readString();
                            tempPortalItem_Style10.HeroLevelImg = tempReader.readString();
                            // Style 10 has two ints, HeroStar and HeroAreaType. ID comes before
                            // UserNameHref, which is last.
                            tempPortalItem_Style10.HeroStar = tempReader.readInt();
                            tempPortalItem_Style10.UserAccount = tempReader.readString();
                            tempPortalItem_Style10.StatInfo = tempReader.readString();
                            tempPortalItem_Style10.RightInfo = tempReader.readString();
                            tempPortalItem_Style10.HeroAreaType = tempReader.readInt();
                            tempPortalItem_Style10.ID = tempReader.readString();
                            tempPortalItem_Style10.UserNameHref = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style10);
                        }
                    } else if (temPortalForm.Style == 11)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style11 tempPortalItem_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
                            tempReader.recordBegin();
                            // A Style 11 item is only its child list followed by ID. The children
                            // are read before the ID.
                            tempPortalItem_Style11.ChildList = new ArrayList<>();
                            // Child count. Zero or less gives an empty ChildList, and ID is read
                            // next.
                            int childrenLen = tempReader.readInt();
                            for (int m5 = 0; m5 < childrenLen; m5++)
                            {
                                ProtocolData.PortalItem_Style11_Child tempPortalItem_Style11_Child = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                tempReader.recordBegin();
                                tempPortalItem_Style11_Child.LengthInfo = tempReader.readString();
                                tempPortalItem_Style11_Child.MessageInfo = tempReader.readString();
                                tempPortalItem_Style11_Child.TicketInfo = tempReader.readString();
                                tempReader.recordEnd();
                                tempPortalItem_Style11.ChildList.add(m5, tempPortalItem_Style11_Child);
                            }
                            tempPortalItem_Style11.ID = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style11);
                        }
                    } else if (temPortalForm.Style == 12)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style12 tempPortalItem_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
                            tempReader.recordBegin();
                            // Style 12 reads ID first, then three strings, then its children, and
                            // GiftDetailHref last.
                            tempPortalItem_Style12.ID = tempReader.readString();
                            tempPortalItem_Style12.UserRewardMessageInfo = tempReader.readString();
                            tempPortalItem_Style12.UserRewardButtonCaption = tempReader.readString();
                            tempPortalItem_Style12.UserRewardActionUrl = tempReader.readString();
                            tempPortalItem_Style12.RewardItemList = new ArrayList<>();
                            // Reward child count. Zero or less gives an empty RewardItemList, and
                            // GiftDetailHref is read next.
                            int childrenLen = tempReader.readInt();
                            for (int m5 = 0; m5 < childrenLen; m5++)
                            {
                                ProtocolData.PortalItem_Style12_Child tempPortalItem_Style12_Child = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                tempReader.recordBegin();
                                tempPortalItem_Style12_Child.Caption = tempReader.readString();
                                tempPortalItem_Style12_Child.RewardImgType = tempReader.readInt();
                                tempPortalItem_Style12_Child.GetCoinCount = tempReader.readString();
                                tempReader.recordEnd();
                                tempPortalItem_Style12.RewardItemList.add(m5, tempPortalItem_Style12_Child);
                            }
                            tempPortalItem_Style12.GiftDetailHref = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style12);
                        }
                    } else if (temPortalForm.Style == 13)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style13 tempPortalItem_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
                            tempReader.recordBegin();
                            // Style 13 shares fields with Style 3 but starts with ID and ends with
                            // three animation ints. The two layouts are not interchangeable.
                            tempPortalItem_Style13.ID = tempReader.readString();
                            tempPortalItem_Style13.LeftIcon = tempReader.readString();
                            tempPortalItem_Style13.Left = tempReader.readString();
                            tempPortalItem_Style13.LeftHref = tempReader.readString();
                            tempPortalItem_Style13.RightIcon = tempReader.readString();
                            tempPortalItem_Style13.Right = tempReader.readString();
                            tempPortalItem_Style13.RightHref = tempReader.readString();
                            tempPortalItem_Style13.HasSort = tempReader.readInt();
                            tempPortalItem_Style13.AnimateTimer = tempReader.readInt();
                            tempPortalItem_Style13.AnimateOneScreenTimer = tempReader.readInt();
                            tempPortalItem_Style13.AnimateType = tempReader.readInt();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style13);
                        }
                    } else if (temPortalForm.Style == 14)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style14 tempPortalItem_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
                            tempReader.recordBegin();
                            tempPortalItem_Style14.ID = tempReader.readString();
                            tempPortalItem_Style14.Title = tempReader.readString();
                            tempPortalItem_Style14.Content = tempReader.readString();
                            tempPortalItem_Style14.Href = tempReader.readString();
                            // MaxLength is read before MinLength, and both are stored as received.
                            tempPortalItem_Style14.MaxLength = tempReader.readInt();
                            tempPortalItem_Style14.MinLength = tempReader.readInt();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style14);
                        }
                    } else if (temPortalForm.Style == 15)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style15 tempPortalItem_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
                            tempReader.recordBegin();
                            tempPortalItem_Style15.ID = tempReader.readString();
                            tempPortalItem_Style15.Title = tempReader.readString();
                            tempPortalItem_Style15.SubTitle = tempReader.readString();
                            tempPortalItem_Style15.Img = tempReader.readString();
                            tempPortalItem_Style15.Href = tempReader.readString();
                            tempPortalItem_Style15.Author = tempReader.readString();
                            tempPortalItem_Style15.ResID = tempReader.readString();
                            tempPortalItem_Style15.ResType = tempReader.readString();
                            tempPortalItem_Style15.Introduction = tempReader.readString();
                            // Style 15 is nine strings, two ints and AdminRecommendUrl last.
                            tempPortalItem_Style15.TagCount = tempReader.readInt();
                            tempPortalItem_Style15.DefaultSelCount = tempReader.readInt();
                            tempPortalItem_Style15.AdminRecommendUrl = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style15);
                        }
                    } else if (temPortalForm.Style == 16)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style16 tempPortalItem_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
                            tempReader.recordBegin();
                            // Style 16 reads ID and Href first and has no field after its child
                            // list. The item record closes right after the children.
                            tempPortalItem_Style16.ID = tempReader.readString();
                            tempPortalItem_Style16.Href = tempReader.readString();
                            tempPortalItem_Style16.RecordCount = tempReader.readInt();
                            tempPortalItem_Style16.ChildList = new ArrayList<>();
                            // Child count. Zero or less gives an empty ChildList and closes the
                            // item record.
                            int childrenLen = tempReader.readInt();
                            for (int m5 = 0; m5 < childrenLen; m5++)
                            {
                                ProtocolData.PortalItem_Style16_Child tempPortalItem_Style16_Child = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                tempReader.recordBegin();
                                tempPortalItem_Style16_Child.Title = tempReader.readString();
                                tempPortalItem_Style16_Child.Href = tempReader.readString();
                                tempPortalItem_Style16_Child.IsPrivate = tempReader.readInt();
                                tempReader.recordEnd();
                                tempPortalItem_Style16.ChildList.add(m5, tempPortalItem_Style16_Child);
                            }
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style16);
                        }
                    } else if (temPortalForm.Style == 17)
                    {
                        temPortalForm.DataItemList = new ArrayList<>();
                        int protocolLen = tempReader.readInt();
                        for (int m4 = 0; m4 < protocolLen; m4++)
                        {
                            ProtocolData.PortalItem_Style17 tempPortalItem_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
                            tempReader.recordBegin();
                            // Style 17 is five strings with ID first.
                            tempPortalItem_Style17.ID = tempReader.readString();
                            tempPortalItem_Style17.Title = tempReader.readString();
                            tempPortalItem_Style17.SubTitle = tempReader.readString();
                            tempPortalItem_Style17.ExtendTitle = tempReader.readString();
                            tempPortalItem_Style17.Content = tempReader.readString();
                            tempReader.recordEnd();
                            temPortalForm.DataItemList.add(m4, tempPortalItem_Style17);
                        }
                    }
                    // Allocated fresh for every form, so even a zero or negative entry count
                    // leaves a non-null, empty list.
                    temPortalForm.DataItemList_Tmp = new ArrayList<>();
                    // Every form carries this second list whatever its Style, and it is read even
                    // when no Style branch matched. Each entry is a fixed run of 17 optional
                    // slots, one per item layout from 1 to 17, always in that order.
                    int tempLen = tempReader.readInt();
                    for (int m3_tmp = 0; m3_tmp < tempLen; m3_tmp++)
                    {
                        ProtocolData.PortalItem_StyleALL tmpPortalItem_StyleALL = ProtocolData.getInstance().new PortalItem_StyleALL();
                        // Each slot-list entry is its own record and is closed only after all 17
                        // slots, present or not.
                        tempReader.recordBegin();
                        // Each slot starts with an int flag. Only a value above zero means the
                        // slot's fields follow; zero or a negative value means nothing follows and
                        // the slot is left unset. The value is only tested, never used as a
                        // length, so content after it cannot be skipped without parsing it.
                        // Example: an entry holding only a Style 4 item is three flags of 0, one
                        // positive flag, the Style 4 fields, then thirteen more flags of 0.
                        int eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            // The slot layouts from here on repeat the per-Style item layouts
                            // above field for field. A change to one layout has to be made in both
                            // places, or one of the two lists will read the following fields at
                            // the wrong position.
                            ProtocolData.PortalItem_Style1 tempPortalItem_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
                            tmpPortalItem_StyleALL.Item_Style1 = tempPortalItem_Style1;
                            tempReader.recordBegin();
                            tempPortalItem_Style1.Title = tempReader.readString();
                            tempPortalItem_Style1.Img = tempReader.readString();
                            tempPortalItem_Style1.Href = tempReader.readString();
                            tempPortalItem_Style1.Timer = tempReader.readInt();
                            tempPortalItem_Style1.CanNotChange = tempReader.readInt();
                            tempPortalItem_Style1.ID = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        // Read whether or not the previous slot was present, because every entry
                        // always carries all 17 flags.
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style2 tempPortalItem_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
                            tmpPortalItem_StyleALL.Item_Style2 = tempPortalItem_Style2;
                            tempReader.recordBegin();
                            tempPortalItem_Style2.Title = tempReader.readString();
                            tempPortalItem_Style2.Img = tempReader.readString();
                            tempPortalItem_Style2.Href = tempReader.readString();
                            tempPortalItem_Style2.ID = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style3 tempPortalItem_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
                            tmpPortalItem_StyleALL.Item_Style3 = tempPortalItem_Style3;
                            tempReader.recordBegin();
                            tempPortalItem_Style3.LeftIcon = tempReader.readString();
                            tempPortalItem_Style3.Left = tempReader.readString();
                            tempPortalItem_Style3.LeftHref = tempReader.readString();
                            tempPortalItem_Style3.RightIcon = tempReader.readString();
                            tempPortalItem_Style3.Right = tempReader.readString();
                            tempPortalItem_Style3.RightHref = tempReader.readString();
                            tempPortalItem_Style3.HasSort = tempReader.readInt();
                            tempPortalItem_Style3.ID = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style4 tempPortalItem_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
                            tmpPortalItem_StyleALL.Item_Style4 = tempPortalItem_Style4;
                            tempReader.recordBegin();
                            tempPortalItem_Style4.Img = tempReader.readString();
                            tempPortalItem_Style4.Title = tempReader.readString();
                            tempPortalItem_Style4.SubTitleIcon = tempReader.readString();
                            tempPortalItem_Style4.SubTitle = tempReader.readString();
                            tempPortalItem_Style4.Introduce = tempReader.readString();
                            tempPortalItem_Style4.UpdateInfo = tempReader.readString();
                            tempPortalItem_Style4.Star = tempReader.readString();
                            tempPortalItem_Style4.StatInfo = tempReader.readString();
                            tempPortalItem_Style4.RightIcon = tempReader.readString();
                            tempPortalItem_Style4.RightInfo = tempReader.readString();
                            tempPortalItem_Style4.RightAction = tempReader.readString();
                            tempPortalItem_Style4.Href = tempReader.readString();
                            tempPortalItem_Style4.ID = tempReader.readString();
                            tempPortalItem_Style4.RightImg = tempReader.readString();
                            tempPortalItem_Style4.RightImgText = tempReader.readString();
                            tempPortalItem_Style4.BackGroundHref = tempReader.readString();
                            tempPortalItem_Style4.ImgType = tempReader.readInt();
                            tempPortalItem_Style4.ShowType = tempReader.readInt();
                            tempPortalItem_Style4.IsRecommend = tempReader.readInt();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style5 tempPortalItem_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
                            tmpPortalItem_StyleALL.Item_Style5 = tempPortalItem_Style5;
                            tempReader.recordBegin();
                            tempPortalItem_Style5.Title = tempReader.readString();
                            tempPortalItem_Style5.SubTitle = tempReader.readString();
                            tempPortalItem_Style5.Introduce = tempReader.readString();
                            tempPortalItem_Style5.InnerHtml = tempReader.readString();
                            tempPortalItem_Style5.MaxRows = tempReader.readInt();
                            tempPortalItem_Style5.ID = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style6 tempPortalItem_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
                            tmpPortalItem_StyleALL.Item_Style6 = tempPortalItem_Style6;
                            tempReader.recordBegin();
                            tempPortalItem_Style6.UpButton = tempReader.readString();
                            tempPortalItem_Style6.CenterButton = tempReader.readString();
                            tempPortalItem_Style6.CenterButtonAction = tempReader.readString();
                            tempPortalItem_Style6.DownButton = tempReader.readString();
                            tempPortalItem_Style6.ID = tempReader.readString();
                            tempPortalItem_Style6.UpHref = tempReader.readString();
                            tempPortalItem_Style6.DownHref = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style7 tempPortalItem_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
                            tmpPortalItem_StyleALL.Item_Style7 = tempPortalItem_Style7;
                            tempReader.recordBegin();
                            tempPortalItem_Style7.MockType = tempReader.readInt();
                            tempPortalItem_Style7.Caption = tempReader.readString();
                            tempPortalItem_Style7.Img = tempReader.readString();
                            tempPortalItem_Style7.Href = tempReader.readString();
                            tempPortalItem_Style7.ID = tempReader.readString();
                            tempPortalItem_Style7.ResID = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style8 tempPortalItem_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
                            tmpPortalItem_StyleALL.Item_Style8 = tempPortalItem_Style8;
                            tempReader.recordBegin();
                            tempPortalItem_Style8.ResID = tempReader.readString();
                            tempPortalItem_Style8.ResType = tempReader.readString();
                            tempPortalItem_Style8.OldPandaResType = tempReader.readString();
                            tempPortalItem_Style8.Img = tempReader.readString();
                            tempPortalItem_Style8.Title = tempReader.readString();
                            tempPortalItem_Style8.PriceIcon = tempReader.readString();
                            tempPortalItem_Style8.Star = tempReader.readString();
                            tempPortalItem_Style8.HasCollect = tempReader.readInt();
                            tempPortalItem_Style8.FlowerNum = tempReader.readString();
                            tempPortalItem_Style8.EggNum = tempReader.readString();
                            tempPortalItem_Style8.CollectAction = tempReader.readString();
                            tempPortalItem_Style8.ShareBookUrl = tempReader.readString();
                            tempPortalItem_Style8.BookOtherInfo = tempReader.readString();
                            tempPortalItem_Style8.HasFlower = tempReader.readInt();
                            tempPortalItem_Style8.HasEgg = tempReader.readInt();
                            tempPortalItem_Style8.ID = tempReader.readString();
                            tempPortalItem_Style8.TitleMessage = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style9 tempPortalItem_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
                            tmpPortalItem_StyleALL.Item_Style9 = tempPortalItem_Style9;
                            tempReader.recordBegin();
                            tempPortalItem_Style9.Img = tempReader.readString();
                            tempPortalItem_Style9.BookHref = tempReader.readString();
                            tempPortalItem_Style9.UserName = tempReader.readString();
                            tempPortalItem_Style9.UserNameHref = tempReader.readString();
                            tempPortalItem_Style9.SubTitle = tempReader.readString();
                            tempPortalItem_Style9.CommentTitle = tempReader.readString();
                            tempPortalItem_Style9.Content = tempReader.readString();
                            tempPortalItem_Style9.StatInfo = tempReader.readString();
                            tempPortalItem_Style9.Score = tempReader.readInt();
                            tempPortalItem_Style9.UpCount = tempReader.readString();
                            tempPortalItem_Style9.MsgCount = tempReader.readString();
                            tempPortalItem_Style9.RewardCoin = tempReader.readString();
                            tempPortalItem_Style9.IsClub = tempReader.readInt();
                            tempPortalItem_Style9.IsUp = tempReader.readInt();
                            tempPortalItem_Style9.Href = tempReader.readString();
                            tempPortalItem_Style9.ReplyHref = tempReader.readString();
                            tempPortalItem_Style9.MaxRows = tempReader.readInt();
                            tempPortalItem_Style9.IsCommentDetail = tempReader.readInt();
                            tempPortalItem_Style9.HasUpVote = tempReader.readInt();
                            // Same presence rule as in the per-Style list: at most one child is
                            // read, whatever positive value arrives.
                            int childProtocolLen = tempReader.readInt();
                            if (childProtocolLen > 0)
                            {
                                // The slot copy of Style 9 keeps the same order: the optional
                                // child, then the parent's CommentID and ID.
                                tempPortalItem_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                tempReader.recordBegin();
                                tempPortalItem_Style9.ChildList.Img = tempReader.readString();
                                tempPortalItem_Style9.ChildList.BookHref = tempReader.readString();
                                tempPortalItem_Style9.ChildList.UserName = tempReader.readString();
                                tempPortalItem_Style9.ChildList.UserNameHref = tempReader.readString();
                                tempPortalItem_Style9.ChildList.SubTitle = tempReader.readString();
                                tempPortalItem_Style9.ChildList.CommentTitle = tempReader.readString();
                                tempPortalItem_Style9.ChildList.Content = tempReader.readString();
                                tempPortalItem_Style9.ChildList.StatInfo = tempReader.readString();
                                tempPortalItem_Style9.ChildList.Score = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.UpCount = tempReader.readString();
                                tempPortalItem_Style9.ChildList.MsgCount = tempReader.readString();
                                tempPortalItem_Style9.ChildList.RewardCoin = tempReader.readString();
                                tempPortalItem_Style9.ChildList.IsClub = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.IsUp = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.Href = tempReader.readString();
                                tempPortalItem_Style9.ChildList.ReplyHref = tempReader.readString();
                                tempPortalItem_Style9.ChildList.MaxRows = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.IsCommentDetail = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.HasUpVote = tempReader.readInt();
                                tempPortalItem_Style9.ChildList.CommentID = tempReader.readString();
                                tempPortalItem_Style9.ChildList.ID = tempReader.readString();
                                tempReader.recordEnd();
                            }
                            tempPortalItem_Style9.CommentID = tempReader.readString();
                            tempPortalItem_Style9.ID = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style10 tempPortalItem_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
                            tmpPortalItem_StyleALL.Item_Style10 = tempPortalItem_Style10;
                            tempReader.recordBegin();
                            tempPortalItem_Style10.Img = tempReader.readString();
                            tempPortalItem_Style10.HeroStarImg = tempReader.readString();
                            tempPortalItem_Style10.HeroLevelImg = tempReader.readString();
                            tempPortalItem_Style10.HeroStar = tempReader.readInt();
                            tempPortalItem_Style10.UserAccount = tempReader.readString();
                            tempPortalItem_Style10.StatInfo = tempReader.readString();
                            tempPortalItem_Style10.RightInfo = tempReader.readString();
                            tempPortalItem_Style10.HeroAreaType = tempReader.readInt();
                            tempPortalItem_Style10.ID = tempReader.readString();
                            tempPortalItem_Style10.UserNameHref = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style11 tempPortalItem_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
                            tmpPortalItem_StyleALL.Item_Style11 = tempPortalItem_Style11;
                            tempReader.recordBegin();
                            // Allocated before the count is read, so a present Style 11 slot
                            // always has a non-null ChildList.
                            tempPortalItem_Style11.ChildList = new ArrayList<>();
                            int childrenLen = tempReader.readInt();
                            for (int m5 = 0; m5 < childrenLen; m5++)
                            {
                                ProtocolData.PortalItem_Style11_Child tempPortalItem_Style11_Child = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                tempReader.recordBegin();
                                tempPortalItem_Style11_Child.LengthInfo = tempReader.readString();
                                tempPortalItem_Style11_Child.MessageInfo = tempReader.readString();
                                tempPortalItem_Style11_Child.TicketInfo = tempReader.readString();
                                tempReader.recordEnd();
                                tempPortalItem_Style11.ChildList.add(m5, tempPortalItem_Style11_Child);
                            }
                            tempPortalItem_Style11.ID = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style12 tempPortalItem_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
                            tmpPortalItem_StyleALL.Item_Style12 = tempPortalItem_Style12;
                            tempReader.recordBegin();
                            tempPortalItem_Style12.ID = tempReader.readString();
                            tempPortalItem_Style12.UserRewardMessageInfo = tempReader.readString();
                            tempPortalItem_Style12.UserRewardButtonCaption = tempReader.readString();
                            tempPortalItem_Style12.UserRewardActionUrl = tempReader.readString();
                            // Allocated before the count is read, so a present Style 12 slot
                            // always has a non-null RewardItemList.
                            tempPortalItem_Style12.RewardItemList = new ArrayList<>();
                            int childrenLen = tempReader.readInt();
                            for (int m5 = 0; m5 < childrenLen; m5++)
                            {
                                ProtocolData.PortalItem_Style12_Child tempPortalItem_Style12_Child = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                tempReader.recordBegin();
                                tempPortalItem_Style12_Child.Caption = tempReader.readString();
                                tempPortalItem_Style12_Child.RewardImgType = tempReader.readInt();
                                tempPortalItem_Style12_Child.GetCoinCount = tempReader.readString();
                                tempReader.recordEnd();
                                tempPortalItem_Style12.RewardItemList.add(m5, tempPortalItem_Style12_Child);
                            }
                            tempPortalItem_Style12.GiftDetailHref = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style13 tempPortalItem_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
                            tmpPortalItem_StyleALL.Item_Style13 = tempPortalItem_Style13;
                            tempReader.recordBegin();
                            tempPortalItem_Style13.ID = tempReader.readString();
                            tempPortalItem_Style13.LeftIcon = tempReader.readString();
                            tempPortalItem_Style13.Left = tempReader.readString();
                            tempPortalItem_Style13.LeftHref = tempReader.readString();
                            tempPortalItem_Style13.RightIcon = tempReader.readString();
                            tempPortalItem_Style13.Right = tempReader.readString();
                            tempPortalItem_Style13.RightHref = tempReader.readString();
                            tempPortalItem_Style13.HasSort = tempReader.readInt();
                            tempPortalItem_Style13.AnimateTimer = tempReader.readInt();
                            tempPortalItem_Style13.AnimateOneScreenTimer = tempReader.readInt();
                            tempPortalItem_Style13.AnimateType = tempReader.readInt();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style14 tempPortalItem_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
                            tmpPortalItem_StyleALL.Item_Style14 = tempPortalItem_Style14;
                            tempReader.recordBegin();
                            tempPortalItem_Style14.ID = tempReader.readString();
                            tempPortalItem_Style14.Title = tempReader.readString();
                            tempPortalItem_Style14.Content = tempReader.readString();
                            tempPortalItem_Style14.Href = tempReader.readString();
                            tempPortalItem_Style14.MaxLength = tempReader.readInt();
                            tempPortalItem_Style14.MinLength = tempReader.readInt();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style15 tempPortalItem_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
                            tmpPortalItem_StyleALL.Item_Style15 = tempPortalItem_Style15;
                            tempReader.recordBegin();
                            tempPortalItem_Style15.ID = tempReader.readString();
                            tempPortalItem_Style15.Title = tempReader.readString();
                            tempPortalItem_Style15.SubTitle = tempReader.readString();
                            tempPortalItem_Style15.Img = tempReader.readString();
                            tempPortalItem_Style15.Href = tempReader.readString();
                            tempPortalItem_Style15.Author = tempReader.readString();
                            tempPortalItem_Style15.ResID = tempReader.readString();
                            tempPortalItem_Style15.ResType = tempReader.readString();
                            tempPortalItem_Style15.Introduction = tempReader.readString();
                            tempPortalItem_Style15.TagCount = tempReader.readInt();
                            tempPortalItem_Style15.DefaultSelCount = tempReader.readInt();
                            tempPortalItem_Style15.AdminRecommendUrl = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style16 tempPortalItem_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
                            tmpPortalItem_StyleALL.Item_Style16 = tempPortalItem_Style16;
                            tempReader.recordBegin();
                            tempPortalItem_Style16.ID = tempReader.readString();
                            tempPortalItem_Style16.Href = tempReader.readString();
                            tempPortalItem_Style16.RecordCount = tempReader.readInt();
                            // Allocated before the count is read, so a present Style 16 slot
                            // always has a non-null ChildList.
                            tempPortalItem_Style16.ChildList = new ArrayList<>();
                            int childrenLen = tempReader.readInt();
                            for (int m5 = 0; m5 < childrenLen; m5++)
                            {
                                ProtocolData.PortalItem_Style16_Child tempPortalItem_Style16_Child = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                tempReader.recordBegin();
                                tempPortalItem_Style16_Child.Title = tempReader.readString();
                                tempPortalItem_Style16_Child.Href = tempReader.readString();
                                tempPortalItem_Style16_Child.IsPrivate = tempReader.readInt();
                                tempReader.recordEnd();
                                tempPortalItem_Style16.ChildList.add(m5, tempPortalItem_Style16_Child);
                            }
                            tempReader.recordEnd();
                        }
                        eachLen = tempReader.readInt();
                        if (eachLen > 0)
                        {
                            ProtocolData.PortalItem_Style17 tempPortalItem_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
                            tmpPortalItem_StyleALL.Item_Style17 = tempPortalItem_Style17;
                            tempReader.recordBegin();
                            tempPortalItem_Style17.ID = tempReader.readString();
                            tempPortalItem_Style17.Title = tempReader.readString();
                            tempPortalItem_Style17.SubTitle = tempReader.readString();
                            tempPortalItem_Style17.ExtendTitle = tempReader.readString();
                            tempPortalItem_Style17.Content = tempReader.readString();
                            tempReader.recordEnd();
                        }
                        // Closes the entry record after the seventeenth flag and any Style 17
                        // fields.
                        tempReader.recordEnd();
                        // Appended in stream order, so entry positions match the order received.
                        // No entries are merged or deduplicated by ID.
                        temPortalForm.DataItemList_Tmp.add(m3_tmp, tmpPortalItem_StyleALL);
                    }
                    // These three form-level fields follow the slot list, so they can only be read
                    // once every slot of every entry has been consumed.
                    temPortalForm.FormNextUpdateTimeSpan = tempReader.readInt();
                    temPortalForm.FormNextUpdateInterfaceUrl = tempReader.readString();
                    temPortalForm.FormName = tempReader.readString();
                    tempReader.recordEnd();
                    // Forms keep the order in which they arrive, and duplicates by FormName or ID
                    // are kept as separate entries.
                    tempObjAllProtocal.FormList.add(m3, temPortalForm);
                }
                // FocusFormName is the last field of the response and comes after all forms.
                tempObjAllProtocal.FocusFormName = tempReader.readString();
                // Closes the response record opened before ActionID, after the last form and
                // FocusFormName.
                tempReader.recordEnd();
                return tempObjAllProtocal;
            }
        }
        // Reached for a null reader or a leading int of zero or less. Callers get null here, not
        // an empty response.
        return null;
    }
}
