package com.nd.netprotocol.netreader;

import java.util.ArrayList;

public class ProtocolParser
{
    // Parses the 2006 protocol response, reading its header, its forms and the items in each form from a NetReader.
    private static ProtocolData.BaseProtocalData parseProtocol_2006(NetReader netReader)
    {
        ProtocolData.Response_2000 result;
        // A null reader gives null without touching any stream.
        if (null == netReader)
        {
            result = null;
        }
        else
        {
            // The leading int is a presence flag. It is consumed in both branches, so the reader
            // has advanced by one int even when null is returned.
            if (netReader.readInt() > 0)
            {
                // Response_2000 and the item types are inner classes, so each one is created
                // through the ProtocolData instance rather than with a plain new.
                result = ProtocolData.getInstance().new Response_2000();
                // This is closed by the recordEnd after FocusFormName. Every nested record below
                // opens and closes the same way inside its own block, so the pairs stay balanced
                // however many forms and items are read.
                netReader.recordBegin();

                // Header order on the stream: ActionID, ApplicationID, NextUpdateTimeSpan, Title,
                // FocusTabID, FrameName. Then come the form count, the forms, and last
                // FocusFormName.
                result.ActionID = netReader.readString();

                result.ApplicationID = netReader.readString();

                result.NextUpdateTimeSpan = netReader.readInt();

                result.Title = netReader.readString();

                // FocusTabID is read as an int here. FocusFormName is a string read only after all
                // forms.
                result.FocusTabID = netReader.readInt();
                result.FrameName = netReader.readString();

                {
                    // The list is created before the count is read. A count of zero or less leaves
                    // it empty but not null.
                    result.FormList = new ArrayList<ProtocolData.PortalForm>();
                    // The count precedes the form records it covers; no per-form length is read.
                    int formCount = netReader.readInt();
                    for(int idx=0; idx<formCount; idx++)
                    {
                        // PortalForm is an inner class, created through the ProtocolData instance
                        // like the other records.
                        ProtocolData.PortalForm portalForm = ProtocolData.getInstance().new PortalForm();
                        // The form record is closed only after FormName. Its styled item list, its
                        // mixed list and its three update fields all lie inside it.
                        netReader.recordBegin();

                        // Style must be read first among the form fields because the branch below
                        // uses it to pick the item layout.
                        portalForm.Style = netReader.readInt();
                        portalForm.Caption = netReader.readString();
                        portalForm.SubCaption = netReader.readString();
                        portalForm.GroupIndex = netReader.readInt();

                        portalForm.TabButtonCaption = netReader.readString();

                        portalForm.TabButtonAction = netReader.readString();

                        portalForm.ListButtonAction = netReader.readString();

                        // RecordCount on a form is read with readInt64, while RecordCount on a
                        // style 16 item uses readInt. Each call must stay as it is to match the
                        // stream.
                        portalForm.RecordCount = netReader.readInt64();

                        portalForm.RowCol = netReader.readInt();
                        // Align is the last fixed form field. The style-dependent item list
                        // follows directly.
                        portalForm.Align = netReader.readInt();


                        // Items of the form's own style
                        if (portalForm.Style == 1)
                        {
                            // Every styled branch has the same shape: a new list, an item count,
                            // then that many items, each inside its own recordBegin and recordEnd.
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style1>();
                            // This itemCount is local to the branch and separate from the
                            // mixed-list count read after the branches.
                            int itemCount = netReader.readInt();
                            // A count of zero or less skips the loop and leaves the list empty.
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style1 portalItem_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
                                netReader.recordBegin();

                                portalItem_Style1.Title = netReader.readString();
                                portalItem_Style1.Img = netReader.readString();
                                portalItem_Style1.Href = netReader.readString();
                                portalItem_Style1.Timer = netReader.readInt();
                                // Timer and CanNotChange are ints between the strings. ID comes
                                // last in a style 1 item.
                                portalItem_Style1.CanNotChange = netReader.readInt();

                                portalItem_Style1.ID = netReader.readString();


                                netReader.recordEnd();
                                // idx2 always equals the current list size, so add at that index
                                // appends in stream order.
                                portalForm.DataItemList.add(idx2, portalItem_Style1);
                            }
                        }
                        else if (portalForm.Style == 2)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style2>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style2 portalItem_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
                                netReader.recordBegin();

                                portalItem_Style2.Title = netReader.readString();
                                portalItem_Style2.Img = netReader.readString();
                                // A style 2 item is the first three style 1 strings plus ID,
                                // without the two int fields.
                                portalItem_Style2.Href = netReader.readString();

                                portalItem_Style2.ID = netReader.readString();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style2);
                            }
                        }
                        else if (portalForm.Style == 3)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style3>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style3 portalItem_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
                                netReader.recordBegin();

                                portalItem_Style3.LeftIcon = netReader.readString();
                                portalItem_Style3.Left = netReader.readString();
                                portalItem_Style3.LeftHref = netReader.readString();
                                portalItem_Style3.RightIcon = netReader.readString();
                                portalItem_Style3.Right = netReader.readString();
                                portalItem_Style3.RightHref = netReader.readString();
                                // HasSort is the only int in a style 3 item and sits just before
                                // ID.
                                portalItem_Style3.HasSort = netReader.readInt();

                                portalItem_Style3.ID = netReader.readString();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style3);
                            }
                        }
                        else if (portalForm.Style == 4)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style4>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style4 portalItem_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
                                netReader.recordBegin();

                                // In a style 4 item ID is not last. It sits between Href and
                                // RightImg, and the three ints ImgType, ShowType and IsRecommend
                                // close the record.
                                portalItem_Style4.Img = netReader.readString();
                                portalItem_Style4.Title = netReader.readString();
                                portalItem_Style4.SubTitleIcon = netReader.readString();
                                portalItem_Style4.SubTitle = netReader.readString();
                                portalItem_Style4.Introduce = netReader.readString();
                                portalItem_Style4.UpdateInfo = netReader.readString();
                                portalItem_Style4.Star = netReader.readString();
                                portalItem_Style4.StatInfo = netReader.readString();
                                portalItem_Style4.RightIcon = netReader.readString();
                                portalItem_Style4.RightInfo = netReader.readString();
                                portalItem_Style4.RightAction = netReader.readString();
                                portalItem_Style4.Href = netReader.readString();

                                // ID here splits the string fields. RightImg, RightImgText and
                                // BackGroundHref follow it.
                                portalItem_Style4.ID = netReader.readString();

                                portalItem_Style4.RightImg = netReader.readString();

                                portalItem_Style4.RightImgText = netReader.readString();
                                portalItem_Style4.BackGroundHref = netReader.readString();
                                portalItem_Style4.ImgType = netReader.readInt();
                                portalItem_Style4.ShowType = netReader.readInt();
                                portalItem_Style4.IsRecommend = netReader.readInt();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style4);
                            }
                        }
                        else if (portalForm.Style == 5)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style5>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style5 portalItem_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
                                netReader.recordBegin();

                                portalItem_Style5.Title = netReader.readString();
                                portalItem_Style5.SubTitle = netReader.readString();
                                portalItem_Style5.Introduce = netReader.readString();
                                portalItem_Style5.InnerHtml = netReader.readString();


                                // MaxRows is the single int in a style 5 item and comes just
                                // before ID.
                                portalItem_Style5.MaxRows = netReader.readInt();

                                portalItem_Style5.ID = netReader.readString();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style5);
                            }
                        }
                        else if (portalForm.Style == 6)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style6>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style6 portalItem_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
                                netReader.recordBegin();

                                portalItem_Style6.UpButton = netReader.readString();
                                portalItem_Style6.CenterButton = netReader.readString();
                                portalItem_Style6.CenterButtonAction = netReader.readString();
                                portalItem_Style6.DownButton = netReader.readString();

                                // ID sits between DownButton and UpHref, so UpHref and DownHref
                                // are read after it.
                                portalItem_Style6.ID = netReader.readString();

                                portalItem_Style6.UpHref = netReader.readString();
                                portalItem_Style6.DownHref = netReader.readString();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style6);
                            }
                        }
                        else if (portalForm.Style == 7)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style7>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style7 portalItem_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
                                netReader.recordBegin();

                                // A style 7 item opens with the int MockType before any string.
                                // ResID follows ID.
                                portalItem_Style7.MockType = netReader.readInt();

                                portalItem_Style7.Caption = netReader.readString();
                                portalItem_Style7.Img = netReader.readString();
                                portalItem_Style7.Href = netReader.readString();

                                portalItem_Style7.ID = netReader.readString();

                                portalItem_Style7.ResID = netReader.readString();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style7);
                            }
                        }
                        else if (portalForm.Style == 8)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style8>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style8 portalItem_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
                                netReader.recordBegin();

                                // A style 8 item opens with ResID. Its own ID is read near the
                                // end, before TitleMessage.
                                portalItem_Style8.ResID = netReader.readString();

                                portalItem_Style8.ResType = netReader.readString();

                                portalItem_Style8.OldPandaResType = netReader.readString();
                                portalItem_Style8.Img = netReader.readString();
                                portalItem_Style8.Title = netReader.readString();
                                portalItem_Style8.PriceIcon = netReader.readString();
                                portalItem_Style8.Star = netReader.readString();
                                // HasCollect is an int between Star and FlowerNum. FlowerNum and
                                // EggNum are strings, while HasFlower and HasEgg further on are
                                // ints.
                                portalItem_Style8.HasCollect = netReader.readInt();
                                portalItem_Style8.FlowerNum = netReader.readString();
                                portalItem_Style8.EggNum = netReader.readString();
                                portalItem_Style8.CollectAction = netReader.readString();
                                portalItem_Style8.ShareBookUrl = netReader.readString();
                                portalItem_Style8.BookOtherInfo = netReader.readString();
                                portalItem_Style8.HasFlower  = netReader.readInt();
                                portalItem_Style8.HasEgg = netReader.readInt();

                                portalItem_Style8.ID = netReader.readString();


                                portalItem_Style8.TitleMessage = netReader.readString();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style8);
                            }
                        }
                        else if (portalForm.Style == 9)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style9>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style9 portalItem_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
                                netReader.recordBegin();

                                portalItem_Style9.Img = netReader.readString();
                                portalItem_Style9.BookHref = netReader.readString();
                                portalItem_Style9.UserName = netReader.readString();
                                portalItem_Style9.UserNameHref = netReader.readString();
                                portalItem_Style9.SubTitle = netReader.readString();
                                portalItem_Style9.CommentTitle = netReader.readString();
                                portalItem_Style9.Content = netReader.readString();
                                portalItem_Style9.StatInfo = netReader.readString();
                                // Score is an int among the strings. UpCount, MsgCount and
                                // RewardCoin after it are strings, and IsClub and IsUp are ints.
                                portalItem_Style9.Score = netReader.readInt();
                                portalItem_Style9.UpCount = netReader.readString();
                                portalItem_Style9.MsgCount = netReader.readString();
                                portalItem_Style9.RewardCoin = netReader.readString();
                                portalItem_Style9.IsClub = netReader.readInt();
                                portalItem_Style9.IsUp = netReader.readInt();
                                portalItem_Style9.Href = netReader.readString();

                                portalItem_Style9.ReplyHref = netReader.readString();

                                portalItem_Style9.MaxRows = netReader.readInt();

                                portalItem_Style9.IsCommentDetail  = netReader.readInt();

                                portalItem_Style9.HasUpVote = netReader.readInt();

                                // This flag says whether one nested ChildList record follows.
                                // Despite its name, ChildList holds a single
                                // PortalItem_Style9_Child, not a list. With a flag of zero or
                                // less, ChildList is not assigned and the parent's CommentID is
                                // read next.
                                if (netReader.readInt() > 0)
                                {
                                    portalItem_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                    // The nested record opens here and closes before the parent's
                                    // CommentID. The parent's own record stays open until after
                                    // its ID.
                                    netReader.recordBegin();
                                    // The child repeats the parent's field order from Img through
                                    // HasUpVote.
                                    portalItem_Style9.ChildList.Img = netReader.readString();
                                    portalItem_Style9.ChildList.BookHref = netReader.readString();
                                    portalItem_Style9.ChildList.UserName = netReader.readString();
                                    portalItem_Style9.ChildList.UserNameHref = netReader.readString();
                                    portalItem_Style9.ChildList.SubTitle = netReader.readString();
                                    portalItem_Style9.ChildList.CommentTitle = netReader.readString();
                                    portalItem_Style9.ChildList.Content = netReader.readString();
                                    portalItem_Style9.ChildList.StatInfo = netReader.readString();
                                    portalItem_Style9.ChildList.Score = netReader.readInt();
                                    portalItem_Style9.ChildList.UpCount = netReader.readString();
                                    portalItem_Style9.ChildList.MsgCount = netReader.readString();
                                    portalItem_Style9.ChildList.RewardCoin = netReader.readString();
                                    portalItem_Style9.ChildList.IsClub = netReader.readInt();
                                    portalItem_Style9.ChildList.IsUp = netReader.readInt();
                                    portalItem_Style9.ChildList.Href = netReader.readString();

                                    portalItem_Style9.ChildList.ReplyHref = netReader.readString();

                                    portalItem_Style9.ChildList.MaxRows = netReader.readInt();

                                    portalItem_Style9.ChildList.IsCommentDetail  = netReader.readInt();

                                    portalItem_Style9.ChildList.HasUpVote = netReader.readInt();
                                    // The child ends with CommentID then ID, the same tail the
                                    // parent reads after it.
                                    portalItem_Style9.ChildList.CommentID = netReader.readString();
                                    portalItem_Style9.ChildList.ID = netReader.readString();

                                    netReader.recordEnd();
                                }
                                // The parent's CommentID and ID come after the optional child,
                                // never before it.
                                portalItem_Style9.CommentID = netReader.readString();
                                portalItem_Style9.ID = netReader.readString();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style9);
                            }
                        }
                        else if (portalForm.Style == 10)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style10>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style10 portalItem_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
                                netReader.recordBegin();

                                portalItem_Style10.Img = netReader.readString();
                                portalItem_Style10.HeroStarImg = netReader.readString();
                                portalItem_Style10.HeroLevelImg = netReader.readString();
                                portalItem_Style10.HeroStar = netReader.readInt();
                                portalItem_Style10.UserAccount = netReader.readString();
                                portalItem_Style10.StatInfo = netReader.readString();
                                portalItem_Style10.RightInfo = netReader.readString();
                                portalItem_Style10.HeroAreaType = netReader.readInt();

                                portalItem_Style10.ID = netReader.readString();
                                portalItem_Style10.UserNameHref = netReader.readString();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style10);
                            }
                        }
                        else if (portalForm.Style == 11)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style11>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style11 portalItem_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
                                netReader.recordBegin();

                                {
                                    // A style 11 item holds only a child list followed by ID. For
                                    // example, with childCount 2 the stream carries 2, then two
                                    // records of LengthInfo, MessageInfo and TicketInfo, then the
                                    // item's ID.
                                    portalItem_Style11.ChildList = new ArrayList<ProtocolData.PortalItem_Style11_Child>();
                                    // A count of zero or less leaves ChildList empty and goes
                                    // straight to ID.
                                    int childCount = netReader.readInt();
                                    for(int idx3=0; idx3<childCount; idx3++)
                                    {
                                        ProtocolData.PortalItem_Style11_Child portalItem_Style11_Child = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                        // Each child has its own record nested inside the item's
                                        // record.
                                        netReader.recordBegin();

                                        portalItem_Style11_Child.LengthInfo = netReader.readString();
                                        portalItem_Style11_Child.MessageInfo = netReader.readString();
                                        portalItem_Style11_Child.TicketInfo = netReader.readString();


                                        netReader.recordEnd();
                                        portalItem_Style11.ChildList.add(idx3, portalItem_Style11_Child);
                                    }
                                }

                                // ID is read after the whole child list, so it cannot be reached
                                // until every child is consumed.
                                portalItem_Style11.ID = netReader.readString();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style11);
                            }
                        }
                        else if (portalForm.Style == 12)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style12>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style12 portalItem_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
                                netReader.recordBegin();

                                // Styles 12 to 17 read ID first, unlike the earlier styles.
                                portalItem_Style12.ID = netReader.readString();

                                portalItem_Style12.UserRewardMessageInfo = netReader.readString();
                                portalItem_Style12.UserRewardButtonCaption = netReader.readString();
                                portalItem_Style12.UserRewardActionUrl = netReader.readString();

                                {
                                    // The reward list sits between UserRewardActionUrl and
                                    // GiftDetailHref. GiftDetailHref is read only after the last
                                    // reward record closes.
                                    portalItem_Style12.RewardItemList = new ArrayList<ProtocolData.PortalItem_Style12_Child>();
                                    int childCount = netReader.readInt();
                                    for(int idx3=0; idx3<childCount; idx3++)
                                    {
                                        ProtocolData.PortalItem_Style12_Child portalItem_Style12_Child = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                        netReader.recordBegin();

                                        portalItem_Style12_Child.Caption = netReader.readString();
                                        // RewardImgType is an int between two strings, and
                                        // GetCoinCount is read as a string.
                                        portalItem_Style12_Child.RewardImgType = netReader.readInt();
                                        portalItem_Style12_Child.GetCoinCount = netReader.readString();


                                        netReader.recordEnd();
                                        portalItem_Style12.RewardItemList.add(idx3, portalItem_Style12_Child);
                                    }
                                }

                                portalItem_Style12.GiftDetailHref = netReader.readString();

                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style12);
                            }
                        }
                        else if (portalForm.Style == 13)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style13>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style13 portalItem_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
                                netReader.recordBegin();

                                // A style 13 item has the same fields as style 3 but starts with
                                // ID. HasSort is followed by three more ints: AnimateTimer,
                                // AnimateOneScreenTimer and AnimateType.
                                portalItem_Style13.ID = netReader.readString();

                                portalItem_Style13.LeftIcon = netReader.readString();
                                portalItem_Style13.Left = netReader.readString();
                                portalItem_Style13.LeftHref = netReader.readString();
                                portalItem_Style13.RightIcon = netReader.readString();
                                portalItem_Style13.Right = netReader.readString();
                                portalItem_Style13.RightHref = netReader.readString();
                                portalItem_Style13.HasSort = netReader.readInt();
                                portalItem_Style13.AnimateTimer = netReader.readInt();

                                portalItem_Style13.AnimateOneScreenTimer = netReader.readInt();
                                portalItem_Style13.AnimateType = netReader.readInt();

                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style13);
                            }
                        }
                        else if (portalForm.Style == 14)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style14>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style14 portalItem_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
                                netReader.recordBegin();

                                portalItem_Style14.ID = netReader.readString();

                                portalItem_Style14.Title = netReader.readString();
                                portalItem_Style14.Content = netReader.readString();
                                portalItem_Style14.Href = netReader.readString();

                                // MaxLength is read before MinLength. Swapping them would swap the
                                // two values without any error.
                                portalItem_Style14.MaxLength = netReader.readInt();
                                portalItem_Style14.MinLength = netReader.readInt();

                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style14);
                            }
                        }
                        else if (portalForm.Style == 15)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style15>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style15 portalItem_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
                                netReader.recordBegin();

                                portalItem_Style15.ID = netReader.readString();

                                portalItem_Style15.Title = netReader.readString();
                                portalItem_Style15.SubTitle = netReader.readString();
                                portalItem_Style15.Img = netReader.readString();
                                portalItem_Style15.Href = netReader.readString();
                                portalItem_Style15.Author = netReader.readString();
                                // ResID and ResType are read as strings here, as in style 8.
                                portalItem_Style15.ResID = netReader.readString();
                                portalItem_Style15.ResType = netReader.readString();
                                portalItem_Style15.Introduction = netReader.readString();

                                // TagCount and DefaultSelCount are the two ints in a style 15
                                // item. AdminRecommendUrl follows them.
                                portalItem_Style15.TagCount = netReader.readInt();
                                portalItem_Style15.DefaultSelCount = netReader.readInt();

                                portalItem_Style15.AdminRecommendUrl = netReader.readString();


                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style15);
                            }
                        }
                        else if (portalForm.Style == 16)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style16>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style16 portalItem_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
                                netReader.recordBegin();

                                portalItem_Style16.ID = netReader.readString();

                                portalItem_Style16.Href = netReader.readString();
                                // This RecordCount is read with readInt, unlike the form-level
                                // readInt64.
                                portalItem_Style16.RecordCount = netReader.readInt();

                                {
                                    // The child list is the last part of a style 16 item, so the
                                    // item record closes right after the final child.
                                    portalItem_Style16.ChildList = new ArrayList<ProtocolData.PortalItem_Style16_Child>();
                                    int childCount = netReader.readInt();
                                    for(int idx3=0; idx3<childCount; idx3++)
                                    {
                                        ProtocolData.PortalItem_Style16_Child portalItem_Style16_Child = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                        netReader.recordBegin();

                                        portalItem_Style16_Child.Title = netReader.readString();
                                        portalItem_Style16_Child.Href = netReader.readString();
                                        portalItem_Style16_Child.IsPrivate = netReader.readInt();


                                        netReader.recordEnd();
                                        portalItem_Style16.ChildList.add(idx3, portalItem_Style16_Child);
                                    }
                                }

                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style16);
                            }
                        }

                        else if (portalForm.Style == 17)
                        {
                            portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style17>();
                            int itemCount = netReader.readInt();
                            for(int idx2=0; idx2<itemCount; idx2++)
                            {
                                ProtocolData.PortalItem_Style17 portalItem_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
                                netReader.recordBegin();

                                // A style 17 item is ID then four strings, with no ints.
                                portalItem_Style17.ID = netReader.readString();

                                portalItem_Style17.Title = netReader.readString();
                                portalItem_Style17.SubTitle = netReader.readString();
                                portalItem_Style17.ExtendTitle = netReader.readString();
                                portalItem_Style17.Content = netReader.readString();

                                netReader.recordEnd();
                                portalForm.DataItemList.add(idx2, portalItem_Style17);
                            }
                        }

                        // Mixed items: each entry may carry one item of every style, each flagged by a leading count
                        portalForm.DataItemList_Tmp = new ArrayList<ProtocolData.PortalItem_StyleALL>();
                        // No branch covers a Style outside 1 to 17. For such a form DataItemList
                        // is not assigned and no item count is read, so this mixed count is the
                        // next value on the stream. The mixed list is read for every form whatever
                        // its Style, so each form carries this count even when it is zero.
                        int itemCount = netReader.readInt();
                        // A count of zero or less leaves DataItemList_Tmp empty and goes to the
                        // form's update fields.
                        for(int idx2=0; idx2<itemCount; idx2++)
                        {
                            ProtocolData.PortalItem_StyleALL portalItem_StyleALL = ProtocolData.getInstance().new PortalItem_StyleALL();
                            // The entry record wraps all seventeen flag checks and is closed after
                            // the style 17 check.
                            netReader.recordBegin();

                            // Each entry carries exactly seventeen int flags in fixed order, style
                            // 1 through style 17, read whether or not earlier ones were set. A
                            // flag above zero is followed by that style's record. For example, an
                            // entry with only a style 3 item reads 0, 0, 1, the style 3 fields,
                            // then fourteen zeros, so seventeen flags in all.
                            if (netReader.readInt() > 0)
                            {
                                // Each nested item below reads its fields in the same order as the
                                // matching styled branch above. A layout change for a style has to
                                // be made in both places.
                                portalItem_StyleALL.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
                                // Each present item gets its own record nested inside the entry's
                                // record.
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style1.Title = netReader.readString();
                                portalItem_StyleALL.Item_Style1.Img = netReader.readString();
                                portalItem_StyleALL.Item_Style1.Href = netReader.readString();
                                portalItem_StyleALL.Item_Style1.Timer = netReader.readInt();
                                portalItem_StyleALL.Item_Style1.CanNotChange = netReader.readInt();

                                portalItem_StyleALL.Item_Style1.ID = netReader.readString();


                                netReader.recordEnd();
                            }
                            // The style 2 flag is read right after the style 1 record closes, or
                            // right after the style 1 flag when that flag is zero or less.
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style2.Title = netReader.readString();
                                portalItem_StyleALL.Item_Style2.Img = netReader.readString();
                                portalItem_StyleALL.Item_Style2.Href = netReader.readString();

                                portalItem_StyleALL.Item_Style2.ID = netReader.readString();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style3.LeftIcon = netReader.readString();
                                portalItem_StyleALL.Item_Style3.Left = netReader.readString();
                                portalItem_StyleALL.Item_Style3.LeftHref = netReader.readString();
                                portalItem_StyleALL.Item_Style3.RightIcon = netReader.readString();
                                portalItem_StyleALL.Item_Style3.Right = netReader.readString();
                                portalItem_StyleALL.Item_Style3.RightHref = netReader.readString();
                                portalItem_StyleALL.Item_Style3.HasSort = netReader.readInt();

                                portalItem_StyleALL.Item_Style3.ID = netReader.readString();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style4.Img = netReader.readString();
                                portalItem_StyleALL.Item_Style4.Title = netReader.readString();
                                portalItem_StyleALL.Item_Style4.SubTitleIcon = netReader.readString();
                                portalItem_StyleALL.Item_Style4.SubTitle = netReader.readString();
                                portalItem_StyleALL.Item_Style4.Introduce = netReader.readString();
                                portalItem_StyleALL.Item_Style4.UpdateInfo = netReader.readString();
                                portalItem_StyleALL.Item_Style4.Star = netReader.readString();
                                portalItem_StyleALL.Item_Style4.StatInfo = netReader.readString();
                                portalItem_StyleALL.Item_Style4.RightIcon = netReader.readString();
                                portalItem_StyleALL.Item_Style4.RightInfo = netReader.readString();
                                portalItem_StyleALL.Item_Style4.RightAction = netReader.readString();
                                portalItem_StyleALL.Item_Style4.Href = netReader.readString();
                                // As in the style 4 branch, ID sits between Href and RightImg.
                                portalItem_StyleALL.Item_Style4.ID = netReader.readString();

                                portalItem_StyleALL.Item_Style4.RightImg = netReader.readString();
                                portalItem_StyleALL.Item_Style4.RightImgText = netReader.readString();
                                portalItem_StyleALL.Item_Style4.BackGroundHref = netReader.readString();
                                portalItem_StyleALL.Item_Style4.ImgType = netReader.readInt();
                                portalItem_StyleALL.Item_Style4.ShowType = netReader.readInt();
                                portalItem_StyleALL.Item_Style4.IsRecommend = netReader.readInt();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style5.Title = netReader.readString();
                                portalItem_StyleALL.Item_Style5.SubTitle = netReader.readString();
                                portalItem_StyleALL.Item_Style5.Introduce = netReader.readString();
                                portalItem_StyleALL.Item_Style5.InnerHtml = netReader.readString();

                                portalItem_StyleALL.Item_Style5.MaxRows = netReader.readInt();

                                portalItem_StyleALL.Item_Style5.ID = netReader.readString();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style6.UpButton = netReader.readString();
                                portalItem_StyleALL.Item_Style6.CenterButton = netReader.readString();
                                portalItem_StyleALL.Item_Style6.CenterButtonAction = netReader.readString();
                                portalItem_StyleALL.Item_Style6.DownButton = netReader.readString();

                                portalItem_StyleALL.Item_Style6.ID = netReader.readString();

                                portalItem_StyleALL.Item_Style6.UpHref = netReader.readString();
                                portalItem_StyleALL.Item_Style6.DownHref = netReader.readString();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
                                netReader.recordBegin();

                                // MockType is still the first value of a style 7 item here.
                                portalItem_StyleALL.Item_Style7.MockType = netReader.readInt();

                                portalItem_StyleALL.Item_Style7.Caption = netReader.readString();
                                portalItem_StyleALL.Item_Style7.Img = netReader.readString();
                                portalItem_StyleALL.Item_Style7.Href = netReader.readString();

                                portalItem_StyleALL.Item_Style7.ID = netReader.readString();

                                portalItem_StyleALL.Item_Style7.ResID = netReader.readString();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style8.ResID = netReader.readString();
                                portalItem_StyleALL.Item_Style8.ResType = netReader.readString();
                                portalItem_StyleALL.Item_Style8.OldPandaResType = netReader.readString();
                                portalItem_StyleALL.Item_Style8.Img = netReader.readString();
                                portalItem_StyleALL.Item_Style8.Title = netReader.readString();
                                portalItem_StyleALL.Item_Style8.PriceIcon = netReader.readString();
                                portalItem_StyleALL.Item_Style8.Star = netReader.readString();
                                portalItem_StyleALL.Item_Style8.HasCollect = netReader.readInt();
                                portalItem_StyleALL.Item_Style8.FlowerNum = netReader.readString();
                                portalItem_StyleALL.Item_Style8.EggNum = netReader.readString();
                                portalItem_StyleALL.Item_Style8.CollectAction = netReader.readString();
                                portalItem_StyleALL.Item_Style8.ShareBookUrl = netReader.readString();
                                portalItem_StyleALL.Item_Style8.BookOtherInfo = netReader.readString();
                                portalItem_StyleALL.Item_Style8.HasFlower = netReader.readInt();
                                portalItem_StyleALL.Item_Style8.HasEgg = netReader.readInt();

                                portalItem_StyleALL.Item_Style8.ID = netReader.readString();


                                portalItem_StyleALL.Item_Style8.TitleMessage = netReader.readString();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style9.Img = netReader.readString();
                                portalItem_StyleALL.Item_Style9.BookHref = netReader.readString();
                                portalItem_StyleALL.Item_Style9.UserName = netReader.readString();
                                portalItem_StyleALL.Item_Style9.UserNameHref = netReader.readString();
                                portalItem_StyleALL.Item_Style9.SubTitle = netReader.readString();
                                portalItem_StyleALL.Item_Style9.CommentTitle = netReader.readString();
                                portalItem_StyleALL.Item_Style9.Content = netReader.readString();
                                portalItem_StyleALL.Item_Style9.StatInfo = netReader.readString();
                                portalItem_StyleALL.Item_Style9.Score = netReader.readInt();
                                portalItem_StyleALL.Item_Style9.UpCount = netReader.readString();
                                portalItem_StyleALL.Item_Style9.MsgCount = netReader.readString();
                                portalItem_StyleALL.Item_Style9.RewardCoin = netReader.readString();
                                portalItem_StyleALL.Item_Style9.IsClub = netReader.readInt();
                                portalItem_StyleALL.Item_Style9.IsUp = netReader.readInt();
                                portalItem_StyleALL.Item_Style9.Href = netReader.readString();

                                portalItem_StyleALL.Item_Style9.ReplyHref = netReader.readString();

                                portalItem_StyleALL.Item_Style9.MaxRows = netReader.readInt();

                                portalItem_StyleALL.Item_Style9.IsCommentDetail  = netReader.readInt();

                                portalItem_StyleALL.Item_Style9.HasUpVote = netReader.readInt();

                                // Within a mixed style 9 item a further flag gates its single
                                // ChildList record. The flags nest two deep here.
                                if (netReader.readInt() > 0)
                                {
                                    // The child record is opened and closed inside the style 9
                                    // record, before that item's CommentID.
                                    portalItem_StyleALL.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                    netReader.recordBegin();
                                    portalItem_StyleALL.Item_Style9.ChildList.Img = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.BookHref = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.UserName = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.UserNameHref = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.SubTitle = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.CommentTitle = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.Content = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.StatInfo = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.Score = netReader.readInt();
                                    portalItem_StyleALL.Item_Style9.ChildList.UpCount = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.MsgCount = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.RewardCoin = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.IsClub = netReader.readInt();
                                    portalItem_StyleALL.Item_Style9.ChildList.IsUp = netReader.readInt();
                                    portalItem_StyleALL.Item_Style9.ChildList.Href = netReader.readString();

                                    portalItem_StyleALL.Item_Style9.ChildList.ReplyHref = netReader.readString();

                                    portalItem_StyleALL.Item_Style9.ChildList.MaxRows = netReader.readInt();

                                    portalItem_StyleALL.Item_Style9.ChildList.IsCommentDetail  = netReader.readInt();

                                    portalItem_StyleALL.Item_Style9.ChildList.HasUpVote = netReader.readInt();
                                    portalItem_StyleALL.Item_Style9.ChildList.CommentID = netReader.readString();
                                    portalItem_StyleALL.Item_Style9.ChildList.ID = netReader.readString();

                                    netReader.recordEnd();
                                }
                                // CommentID and ID close the style 9 item after the optional
                                // child, as in the styled branch.
                                portalItem_StyleALL.Item_Style9.CommentID = netReader.readString();
                                portalItem_StyleALL.Item_Style9.ID = netReader.readString();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style10.Img = netReader.readString();
                                portalItem_StyleALL.Item_Style10.HeroStarImg = netReader.readString();
                                portalItem_StyleALL.Item_Style10.HeroLevelImg = netReader.readString();
                                portalItem_StyleALL.Item_Style10.HeroStar = netReader.readInt();
                                portalItem_StyleALL.Item_Style10.UserAccount = netReader.readString();
                                portalItem_StyleALL.Item_Style10.StatInfo = netReader.readString();
                                portalItem_StyleALL.Item_Style10.RightInfo = netReader.readString();
                                portalItem_StyleALL.Item_Style10.HeroAreaType = netReader.readInt();

                                portalItem_StyleALL.Item_Style10.ID = netReader.readString();
                                portalItem_StyleALL.Item_Style10.UserNameHref = netReader.readString();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
                                netReader.recordBegin();

                                {
                                    // A child count of zero or less leaves this ChildList empty
                                    // and goes straight to ID.
                                    portalItem_StyleALL.Item_Style11.ChildList = new ArrayList<ProtocolData.PortalItem_Style11_Child>();
                                    int childCount = netReader.readInt();
                                    for(int idx3=0; idx3<childCount; idx3++)
                                    {
                                        ProtocolData.PortalItem_Style11_Child portalItem_Style11_Child = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                        netReader.recordBegin();

                                        portalItem_Style11_Child.LengthInfo = netReader.readString();
                                        portalItem_Style11_Child.MessageInfo = netReader.readString();
                                        portalItem_Style11_Child.TicketInfo = netReader.readString();


                                        netReader.recordEnd();
                                        portalItem_StyleALL.Item_Style11.ChildList.add(idx3, portalItem_Style11_Child);
                                    }
                                }

                                portalItem_StyleALL.Item_Style11.ID = netReader.readString();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
                                netReader.recordBegin();

                                // ID comes first here, as in the style 12 branch, and the reward
                                // list again sits before GiftDetailHref.
                                portalItem_StyleALL.Item_Style12.ID = netReader.readString();

                                portalItem_StyleALL.Item_Style12.UserRewardMessageInfo = netReader.readString();
                                portalItem_StyleALL.Item_Style12.UserRewardButtonCaption = netReader.readString();
                                portalItem_StyleALL.Item_Style12.UserRewardActionUrl = netReader.readString();

                                {
                                    // The reward list is created before its count is read, so it
                                    // is empty rather than null when the count is zero or less.
                                    portalItem_StyleALL.Item_Style12.RewardItemList = new ArrayList<ProtocolData.PortalItem_Style12_Child>();
                                    int childCount = netReader.readInt();
                                    for(int idx3=0; idx3<childCount; idx3++)
                                    {
                                        ProtocolData.PortalItem_Style12_Child portalItem_Style12_Child = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                        netReader.recordBegin();

                                        portalItem_Style12_Child.Caption = netReader.readString();
                                        portalItem_Style12_Child.RewardImgType = netReader.readInt();
                                        portalItem_Style12_Child.GetCoinCount = netReader.readString();


                                        netReader.recordEnd();
                                        portalItem_StyleALL.Item_Style12.RewardItemList.add(idx3, portalItem_Style12_Child);
                                    }
                                }

                                portalItem_StyleALL.Item_Style12.GiftDetailHref = netReader.readString();

                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
                                netReader.recordBegin();

                                // ID leads the style 13 fields here as well.
                                portalItem_StyleALL.Item_Style13.ID = netReader.readString();

                                portalItem_StyleALL.Item_Style13.LeftIcon = netReader.readString();
                                portalItem_StyleALL.Item_Style13.Left = netReader.readString();
                                portalItem_StyleALL.Item_Style13.LeftHref = netReader.readString();
                                portalItem_StyleALL.Item_Style13.RightIcon = netReader.readString();
                                portalItem_StyleALL.Item_Style13.Right = netReader.readString();
                                portalItem_StyleALL.Item_Style13.RightHref = netReader.readString();
                                portalItem_StyleALL.Item_Style13.HasSort = netReader.readInt();
                                portalItem_StyleALL.Item_Style13.AnimateTimer = netReader.readInt();

                                portalItem_StyleALL.Item_Style13.AnimateOneScreenTimer = netReader.readInt();
                                portalItem_StyleALL.Item_Style13.AnimateType = netReader.readInt();

                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style14.ID = netReader.readString();

                                portalItem_StyleALL.Item_Style14.Title = netReader.readString();
                                portalItem_StyleALL.Item_Style14.Content = netReader.readString();
                                portalItem_StyleALL.Item_Style14.Href = netReader.readString();

                                // MaxLength is read before MinLength, matching the style 14
                                // branch.
                                portalItem_StyleALL.Item_Style14.MaxLength = netReader.readInt();
                                portalItem_StyleALL.Item_Style14.MinLength = netReader.readInt();

                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style15.ID = netReader.readString();

                                portalItem_StyleALL.Item_Style15.Title = netReader.readString();
                                portalItem_StyleALL.Item_Style15.SubTitle = netReader.readString();
                                portalItem_StyleALL.Item_Style15.Img = netReader.readString();
                                portalItem_StyleALL.Item_Style15.Href = netReader.readString();
                                portalItem_StyleALL.Item_Style15.Author = netReader.readString();
                                portalItem_StyleALL.Item_Style15.ResID = netReader.readString();
                                portalItem_StyleALL.Item_Style15.ResType = netReader.readString();
                                portalItem_StyleALL.Item_Style15.Introduction = netReader.readString();

                                // TagCount and DefaultSelCount keep their place between
                                // Introduction and AdminRecommendUrl.
                                portalItem_StyleALL.Item_Style15.TagCount = netReader.readInt();
                                portalItem_StyleALL.Item_Style15.DefaultSelCount = netReader.readInt();

                                portalItem_StyleALL.Item_Style15.AdminRecommendUrl = netReader.readString();


                                netReader.recordEnd();
                            }
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style16.ID = netReader.readString();

                                portalItem_StyleALL.Item_Style16.Href = netReader.readString();
                                // RecordCount is read with readInt, as in the style 16 branch.
                                portalItem_StyleALL.Item_Style16.RecordCount = netReader.readInt();

                                {
                                    // Nothing follows the child list in a style 16 item, so its
                                    // record closes right after the last child.
                                    portalItem_StyleALL.Item_Style16.ChildList = new ArrayList<ProtocolData.PortalItem_Style16_Child>();
                                    int childCount = netReader.readInt();
                                    for(int idx3=0; idx3<childCount; idx3++)
                                    {
                                        ProtocolData.PortalItem_Style16_Child portalItem_Style16_Child = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                        netReader.recordBegin();

                                        portalItem_Style16_Child.Title = netReader.readString();
                                        portalItem_Style16_Child.Href = netReader.readString();
                                        portalItem_Style16_Child.IsPrivate = netReader.readInt();


                                        netReader.recordEnd();
                                        portalItem_StyleALL.Item_Style16.ChildList.add(idx3, portalItem_Style16_Child);
                                    }
                                }

                                netReader.recordEnd();
                            }

                            // Style 17 is the last flag of an entry. The entry record closes right
                            // after it.
                            if (netReader.readInt() > 0)
                            {
                                portalItem_StyleALL.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
                                netReader.recordBegin();

                                portalItem_StyleALL.Item_Style17.ID = netReader.readString();

                                portalItem_StyleALL.Item_Style17.Title = netReader.readString();
                                portalItem_StyleALL.Item_Style17.SubTitle = netReader.readString();
                                portalItem_StyleALL.Item_Style17.ExtendTitle = netReader.readString();
                                portalItem_StyleALL.Item_Style17.Content = netReader.readString();

                                netReader.recordEnd();
                            }
                            // This closes the entry record opened before the first flag, after all
                            // seventeen flags and any records they announced.
                            netReader.recordEnd();
                            // idx2 equals the list size at this point, so the entry is appended in
                            // stream order.
                            portalForm.DataItemList_Tmp.add(idx2, portalItem_StyleALL);
                        }

                        // These three fields follow the mixed list. They are reached only after
                        // every styled and mixed item of the form has been read.
                        portalForm.FormNextUpdateTimeSpan = netReader.readInt();
                        portalForm.FormNextUpdateInterfaceUrl = netReader.readString();
                        portalForm.FormName = netReader.readString();

                        // This closes the form record opened before Style, after FormName.
                        netReader.recordEnd();
                        // idx equals the current FormList size, so forms keep their stream order.
                        result.FormList.add(idx, portalForm);
                    }
                }

                // FocusFormName is the last field of the response and is read only after all
                // forms.
                result.FocusFormName = netReader.readString();
                // This closes the top-level record opened after the presence flag.
                netReader.recordEnd();
            }
            else
            {
                // A flag of zero or less means no response body was read. Only that one int has
                // been consumed.
                result = null;
            }
        }
        return result;
    }
}
