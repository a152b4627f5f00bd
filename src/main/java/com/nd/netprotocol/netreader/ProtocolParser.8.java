package com.nd.netprotocol.netreader;

import java.util.ArrayList;

public class ProtocolParser {
    /*
     * Reads a 2004 protocol response from a NetReader, including its portal forms and the items
     * inside each form. Returns null when the reader is null or the response is empty.
     */
    private static ProtocolData.BaseProtocalData parseProtocol_2004(final NetReader reader) {

        ProtocolData.Response_2000 Result = null;
        if (reader == null) {
            Result = null;
        } else {
            // For a null reader or a size of zero or below, the method returns null without
            // reading further. The size is used only for this check. Any positive size yields a
            // non-null result, even when no forms follow.
            int responseSize = reader.readInt();
            if (responseSize <= 0) {
                Result = null;
            } else {
                // Response_2000 and the Portal types are inner classes of ProtocolData, so each
                // instance is created through ProtocolData.getInstance().
                Result = ProtocolData.getInstance().new Response_2000();

                // This recordBegin pairs with the recordEnd after FocusFormName. Every recordBegin
                // in this method has exactly one matching recordEnd at the same depth, nested as
                // response, form, item, child. Any read added or removed inside a record must keep
                // that pairing.
                reader.recordBegin();

                // The read order here is the layout: string, string, int, string, int, string.
                // Reordering these lines shifts every later value.
                Result.ActionID = reader.readString();
                Result.ApplicationID = reader.readString();
                Result.NextUpdateTimeSpan = reader.readInt();
                Result.Title = reader.readString();
                Result.FocusTabID = reader.readInt();
                Result.FrameName = reader.readString();

                Result.FormList = new ArrayList<ProtocolData.PortalForm>();
                // A count of zero or below skips the loop and leaves FormList empty but non-null.
                // The same holds for every count-driven list in this method.
                int FormListCount = reader.readInt();
                for (int i = 0; i < FormListCount; i++) {
                    ProtocolData.PortalForm Item = ProtocolData.getInstance().new PortalForm();

                    // Each form is its own record, nested inside the response record.
                    reader.recordBegin();

                    Item.Style = reader.readInt();
                    Item.Caption = reader.readString();
                    Item.SubCaption = reader.readString();
                    Item.GroupIndex = reader.readInt();
                    Item.TabButtonCaption = reader.readString();
                    Item.TabButtonAction = reader.readString();
                    Item.ListButtonAction = reader.readString();
                    // RecordCount is the only value in this method read with readInt64. Every
                    // other integer uses readInt.
                    Item.RecordCount = reader.readInt64();
                    Item.RowCol = reader.readInt();
                    Item.Align = reader.readInt();

                    // Style picks the item layout that follows. Only values 1 to 17 have a branch.
                    // For any other value no item count is read and DataItemList is not assigned
                    // here, so the next int read becomes the DataItemList_Tmp count.
                    if (Item.Style == 1) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style1>();
                        // Each styled branch reads its item count right after Align. The count is
                        // read only when Style matched a branch.
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style1 item_temp = ProtocolData.getInstance().new PortalItem_Style1();

                            reader.recordBegin();

                            item_temp.Title = reader.readString();
                            item_temp.Img = reader.readString();
                            item_temp.Href = reader.readString();
                            // Timer and CanNotChange are ints between Href and ID.
                            item_temp.Timer = reader.readInt();
                            item_temp.CanNotChange = reader.readInt();
                            item_temp.ID = reader.readString();

                            reader.recordEnd();

                            // add(ii, ...) with ii equal to the current size appends, so list
                            // order matches read order. If an iteration ever skipped its add, the
                            // next add(ii, ...) would throw IndexOutOfBoundsException, because ii
                            // would then exceed the list size.
                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 2) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style2>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style2 item_temp = ProtocolData.getInstance().new PortalItem_Style2();

                            reader.recordBegin();

                            // Style 2 is four strings with no ints.
                            item_temp.Title = reader.readString();
                            item_temp.Img = reader.readString();
                            item_temp.Href = reader.readString();
                            item_temp.ID = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 3) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style3>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style3 item_temp = ProtocolData.getInstance().new PortalItem_Style3();

                            reader.recordBegin();

                            // Style 3 has a left and a right triple of icon, text and href,
                            // followed by the int HasSort and then ID.
                            item_temp.LeftIcon = reader.readString();
                            item_temp.Left = reader.readString();
                            item_temp.LeftHref = reader.readString();
                            item_temp.RightIcon = reader.readString();
                            item_temp.Right = reader.readString();
                            item_temp.RightHref = reader.readString();
                            item_temp.HasSort = reader.readInt();
                            item_temp.ID = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 4) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style4>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style4 item_temp = ProtocolData.getInstance().new PortalItem_Style4();

                            reader.recordBegin();

                            // Style 4 starts with Img before Title, unlike Styles 1 and 2. Its
                            // record ends with three ints: ImgType, ShowType and IsRecommend.
                            item_temp.Img = reader.readString();
                            item_temp.Title = reader.readString();
                            item_temp.SubTitleIcon = reader.readString();
                            item_temp.SubTitle = reader.readString();
                            item_temp.Introduce = reader.readString();
                            item_temp.UpdateInfo = reader.readString();
                            item_temp.Star = reader.readString();
                            item_temp.StatInfo = reader.readString();
                            item_temp.RightIcon = reader.readString();
                            item_temp.RightInfo = reader.readString();
                            item_temp.RightAction = reader.readString();
                            item_temp.Href = reader.readString();
                            item_temp.ID = reader.readString();
                            item_temp.RightImg = reader.readString();
                            item_temp.RightImgText = reader.readString();
                            item_temp.BackGroundHref = reader.readString();
                            item_temp.ImgType = reader.readInt();
                            item_temp.ShowType = reader.readInt();
                            item_temp.IsRecommend = reader.readInt();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 5) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style5>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style5 item_temp = ProtocolData.getInstance().new PortalItem_Style5();

                            reader.recordBegin();

                            item_temp.Title = reader.readString();
                            item_temp.SubTitle = reader.readString();
                            item_temp.Introduce = reader.readString();
                            item_temp.InnerHtml = reader.readString();
                            // MaxRows is the only int in Style 5, between InnerHtml and ID.
                            item_temp.MaxRows = reader.readInt();
                            item_temp.ID = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 6) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style6>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style6 item_temp = ProtocolData.getInstance().new PortalItem_Style6();

                            reader.recordBegin();

                            item_temp.UpButton = reader.readString();
                            item_temp.CenterButton = reader.readString();
                            item_temp.CenterButtonAction = reader.readString();
                            item_temp.DownButton = reader.readString();
                            // In Style 6, ID sits between DownButton and UpHref, not at the end.
                            item_temp.ID = reader.readString();
                            item_temp.UpHref = reader.readString();
                            item_temp.DownHref = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 7) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style7>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style7 item_temp = ProtocolData.getInstance().new PortalItem_Style7();

                            reader.recordBegin();

                            // Style 7 opens with an int, MockType, before its strings.
                            item_temp.MockType = reader.readInt();
                            item_temp.Caption = reader.readString();
                            item_temp.Img = reader.readString();
                            item_temp.Href = reader.readString();
                            item_temp.ID = reader.readString();
                            item_temp.ResID = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 8) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style8>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style8 item_temp = ProtocolData.getInstance().new PortalItem_Style8();

                            reader.recordBegin();

                            // Style 8 mixes ints into its strings. HasCollect follows Star, and
                            // HasFlower and HasEgg follow BookOtherInfo. ID is the second-to-last
                            // field.
                            item_temp.ResID = reader.readString();
                            item_temp.ResType = reader.readString();
                            item_temp.OldPandaResType = reader.readString();
                            item_temp.Img = reader.readString();
                            item_temp.Title = reader.readString();
                            item_temp.PriceIcon = reader.readString();
                            item_temp.Star = reader.readString();
                            item_temp.HasCollect = reader.readInt();
                            item_temp.FlowerNum = reader.readString();
                            item_temp.EggNum = reader.readString();
                            item_temp.CollectAction = reader.readString();
                            item_temp.ShareBookUrl = reader.readString();
                            item_temp.BookOtherInfo = reader.readString();
                            item_temp.HasFlower = reader.readInt();
                            item_temp.HasEgg = reader.readInt();
                            item_temp.ID = reader.readString();
                            item_temp.TitleMessage = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 9) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style9>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style9 item_temp = ProtocolData.getInstance().new PortalItem_Style9();

                            reader.recordBegin();

                            item_temp.Img = reader.readString();
                            item_temp.BookHref = reader.readString();
                            item_temp.UserName = reader.readString();
                            item_temp.UserNameHref = reader.readString();
                            item_temp.SubTitle = reader.readString();
                            item_temp.CommentTitle = reader.readString();
                            item_temp.Content = reader.readString();
                            item_temp.StatInfo = reader.readString();
                            // Style 9 interleaves ints (Score, IsClub, IsUp, MaxRows,
                            // IsCommentDetail, HasUpVote) with strings. Each must be read with the
                            // matching call.
                            item_temp.Score = reader.readInt();
                            item_temp.UpCount = reader.readString();
                            item_temp.MsgCount = reader.readString();
                            item_temp.RewardCoin = reader.readString();
                            item_temp.IsClub = reader.readInt();
                            item_temp.IsUp = reader.readInt();
                            item_temp.Href = reader.readString();
                            item_temp.ReplyHref = reader.readString();
                            item_temp.MaxRows = reader.readInt();
                            item_temp.IsCommentDetail = reader.readInt();
                            item_temp.HasUpVote = reader.readInt();

                            // The Style 9 child block sits between HasUpVote and CommentID, behind
                            // its own int flag. Only a flag above zero creates ChildList and reads
                            // its nested record. Zero or a negative value leaves ChildList
                            // unassigned and goes straight on to CommentID. ChildList here holds a
                            // single PortalItem_Style9_Child, not a list.
                            int ChildListInt = reader.readInt();
                            if (ChildListInt > 0) {
                                item_temp.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();

                                reader.recordBegin();

                                item_temp.ChildList.Img = reader.readString();
                                item_temp.ChildList.BookHref = reader.readString();
                                item_temp.ChildList.UserName = reader.readString();
                                item_temp.ChildList.UserNameHref = reader.readString();
                                item_temp.ChildList.SubTitle = reader.readString();
                                item_temp.ChildList.CommentTitle = reader.readString();
                                item_temp.ChildList.Content = reader.readString();
                                item_temp.ChildList.StatInfo = reader.readString();
                                item_temp.ChildList.Score = reader.readInt();
                                item_temp.ChildList.UpCount = reader.readString();
                                item_temp.ChildList.MsgCount = reader.readString();
                                item_temp.ChildList.RewardCoin = reader.readString();
                                item_temp.ChildList.IsClub = reader.readInt();
                                item_temp.ChildList.IsUp = reader.readInt();
                                item_temp.ChildList.Href = reader.readString();
                                item_temp.ChildList.ReplyHref = reader.readString();
                                item_temp.ChildList.MaxRows = reader.readInt();
                                item_temp.ChildList.IsCommentDetail = reader.readInt();
                                item_temp.ChildList.HasUpVote = reader.readInt();
                                item_temp.ChildList.CommentID = reader.readString();
                                item_temp.ChildList.ID = reader.readString();

                                reader.recordEnd();
                            }
                            // CommentID and ID are read after the optional child block whether or
                            // not it was present, so they stay inside the item's record.
                            item_temp.CommentID = reader.readString();
                            item_temp.ID = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 10) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style10>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style10 item_temp = ProtocolData.getInstance().new PortalItem_Style10();

                            reader.recordBegin();

                            item_temp.Img = reader.readString();
                            item_temp.HeroStarImg = reader.readString();
                            item_temp.HeroLevelImg = reader.readString();
                            // HeroStar is an int after the two image strings. HeroAreaType is an
                            // int before ID and UserNameHref.
                            item_temp.HeroStar = reader.readInt();
                            item_temp.UserAccount = reader.readString();
                            item_temp.StatInfo = reader.readString();
                            item_temp.RightInfo = reader.readString();
                            item_temp.HeroAreaType = reader.readInt();
                            item_temp.ID = reader.readString();
                            item_temp.UserNameHref = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 11) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style11>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style11 item_temp = ProtocolData.getInstance().new PortalItem_Style11();

                            reader.recordBegin();

                            // A Style 11 item is a child list followed by ID, all inside the
                            // item's record. Each child is its own nested record.
                            item_temp.ChildList = new ArrayList<ProtocolData.PortalItem_Style11_Child>();
                            int ChildListCount = reader.readInt();
                            for (int iii = 0; iii < ChildListCount; iii++) {
                                ProtocolData.PortalItem_Style11_Child item_temp_temp = ProtocolData.getInstance().new PortalItem_Style11_Child();

                                reader.recordBegin();

                                item_temp_temp.LengthInfo = reader.readString();
                                item_temp_temp.MessageInfo = reader.readString();
                                item_temp_temp.TicketInfo = reader.readString();

                                reader.recordEnd();

                                item_temp.ChildList.add(iii, item_temp_temp);
                            }

                            // ID comes after the child list, so a wrong child count shifts it.
                            item_temp.ID = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    } else if (Item.Style == 12) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style12>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style12 item_temp = ProtocolData.getInstance().new PortalItem_Style12();

                            reader.recordBegin();

                            item_temp.ID = reader.readString();
                            item_temp.UserRewardMessageInfo = reader.readString();
                            item_temp.UserRewardButtonCaption = reader.readString();
                            item_temp.UserRewardActionUrl = reader.readString();

                            // The reward list sits between UserRewardActionUrl and GiftDetailHref,
                            // inside the item's record.
                            item_temp.RewardItemList = new ArrayList<ProtocolData.PortalItem_Style12_Child>();
                            int RewardItemListCount = reader.readInt();
                            for (int iii = 0; iii < RewardItemListCount; iii++) {
                                ProtocolData.PortalItem_Style12_Child item_temp_temp = ProtocolData.getInstance().new PortalItem_Style12_Child();

                                reader.recordBegin();

                                item_temp_temp.Caption = reader.readString();
                                item_temp_temp.RewardImgType = reader.readInt();
                                item_temp_temp.GetCoinCount = reader.readString();

                                reader.recordEnd();

                                item_temp.RewardItemList.add(iii, item_temp_temp);
                            }
                            // GiftDetailHref is the last field of a Style 12 item and is read
                            // after all reward children.
                            item_temp.GiftDetailHref = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }

                    } else if (Item.Style == 13) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style13>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style13 item_temp = ProtocolData.getInstance().new PortalItem_Style13();

                            reader.recordBegin();

                            // Style 13 has the Style 3 fields, but with ID moved to the front and
                            // three animation ints added at the end. The two layouts cannot be
                            // swapped.
                            item_temp.ID = reader.readString();
                            item_temp.LeftIcon = reader.readString();
                            item_temp.Left = reader.readString();
                            item_temp.LeftHref = reader.readString();
                            item_temp.RightIcon = reader.readString();
                            item_temp.Right = reader.readString();
                            item_temp.RightHref = reader.readString();
                            item_temp.HasSort = reader.readInt();
                            item_temp.AnimateTimer = reader.readInt();
                            item_temp.AnimateOneScreenTimer = reader.readInt();
                            item_temp.AnimateType = reader.readInt();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }

                    } else if (Item.Style == 14) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style14>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style14 item_temp = ProtocolData.getInstance().new PortalItem_Style14();

                            reader.recordBegin();

                            item_temp.ID = reader.readString();
                            item_temp.Title = reader.readString();
                            item_temp.Content = reader.readString();
                            item_temp.Href = reader.readString();
                            // MaxLength is read before MinLength.
                            item_temp.MaxLength = reader.readInt();
                            item_temp.MinLength = reader.readInt();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }

                    } else if (Item.Style == 15) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style15>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style15 item_temp = ProtocolData.getInstance().new PortalItem_Style15();

                            reader.recordBegin();

                            item_temp.ID = reader.readString();
                            item_temp.Title = reader.readString();
                            item_temp.SubTitle = reader.readString();
                            item_temp.Img = reader.readString();
                            item_temp.Href = reader.readString();
                            item_temp.Author = reader.readString();
                            item_temp.ResID = reader.readString();
                            item_temp.ResType = reader.readString();
                            item_temp.Introduction = reader.readString();
                            // TagCount and DefaultSelCount are ints between Introduction and
                            // AdminRecommendUrl.
                            item_temp.TagCount = reader.readInt();
                            item_temp.DefaultSelCount = reader.readInt();
                            item_temp.AdminRecommendUrl = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }

                    } else if (Item.Style == 16) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style16>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style16 item_temp = ProtocolData.getInstance().new PortalItem_Style16();

                            reader.recordBegin();

                            // A Style 16 item has ID, Href and an int RecordCount before its child
                            // list, and nothing after the list. Its record closes right after the
                            // last child.
                            item_temp.ID = reader.readString();
                            item_temp.Href = reader.readString();
                            // This per-item RecordCount is read with readInt, unlike the form's
                            // RecordCount.
                            item_temp.RecordCount = reader.readInt();

                            item_temp.ChildList = new ArrayList<ProtocolData.PortalItem_Style16_Child>();
                            int ChildListCount = reader.readInt();
                            for (int iii = 0; iii < ChildListCount; iii++) {
                                ProtocolData.PortalItem_Style16_Child item_temp_temp = ProtocolData.getInstance().new PortalItem_Style16_Child();

                                reader.recordBegin();

                                item_temp_temp.Title = reader.readString();
                                item_temp_temp.Href = reader.readString();
                                item_temp_temp.IsPrivate = reader.readInt();

                                reader.recordEnd();

                                item_temp.ChildList.add(iii, item_temp_temp);
                            }

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }

                    } else if (Item.Style == 17) {
                        Item.DataItemList = new ArrayList<ProtocolData.PortalItem_Style17>();
                        int DataItemListCount = reader.readInt();
                        for (int ii = 0; ii < DataItemListCount; ii++) {
                            ProtocolData.PortalItem_Style17 item_temp = ProtocolData.getInstance().new PortalItem_Style17();

                            reader.recordBegin();

                            // Style 17 is five strings with ID first.
                            item_temp.ID = reader.readString();
                            item_temp.Title = reader.readString();
                            item_temp.SubTitle = reader.readString();
                            item_temp.ExtendTitle = reader.readString();
                            item_temp.Content = reader.readString();

                            reader.recordEnd();

                            Item.DataItemList.add(ii, item_temp);
                        }
                    }

                    // This second list is read for every form, whatever its Style. Its count comes
                    // right after the last styled item, or right after Align when no branch
                    // matched.
                    Item.DataItemList_Tmp = new ArrayList<ProtocolData.PortalItem_StyleALL>();
                    int DataItemListCount_Tmp = reader.readInt();
                    for (int ii = 0; ii < DataItemListCount_Tmp; ii++) {
                        ProtocolData.PortalItem_StyleALL item_temp = ProtocolData.getInstance().new PortalItem_StyleALL();

                        reader.recordBegin();

                        // Each PortalItem_StyleALL entry is a run of seventeen int flags, one per
                        // style from 1 to 17. Each flag is followed by that style's record only
                        // when the flag is above zero. All seventeen flags are always read, so one
                        // entry can fill several Item_StyleN fields or none. Example: a flag of 1
                        // for Style 2 and zeros elsewhere sets only Item_Style2, reading seventeen
                        // ints plus one Style 2 record.
                        int Item_Style1Int = reader.readInt();
                        if (Item_Style1Int > 0) {
                            item_temp.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();

                            reader.recordBegin();

                            // Each Item_StyleN block below repeats the field order of the same
                            // style's branch above. A change to one style's fields has to be made
                            // in both places, or one of the two lists will be read out of step.
                            item_temp.Item_Style1.Title = reader.readString();
                            item_temp.Item_Style1.Img = reader.readString();
                            item_temp.Item_Style1.Href = reader.readString();
                            item_temp.Item_Style1.Timer = reader.readInt();
                            item_temp.Item_Style1.CanNotChange = reader.readInt();
                            item_temp.Item_Style1.ID = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style2Int = reader.readInt();
                        if (Item_Style2Int > 0) {
                            item_temp.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();

                            reader.recordBegin();

                            item_temp.Item_Style2.Title = reader.readString();
                            item_temp.Item_Style2.Img = reader.readString();
                            item_temp.Item_Style2.Href = reader.readString();
                            item_temp.Item_Style2.ID = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style3Int = reader.readInt();
                        if (Item_Style3Int > 0) {
                            item_temp.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();

                            reader.recordBegin();

                            item_temp.Item_Style3.LeftIcon = reader.readString();
                            item_temp.Item_Style3.Left = reader.readString();
                            item_temp.Item_Style3.LeftHref = reader.readString();
                            item_temp.Item_Style3.RightIcon = reader.readString();
                            item_temp.Item_Style3.Right = reader.readString();
                            item_temp.Item_Style3.RightHref = reader.readString();
                            item_temp.Item_Style3.HasSort = reader.readInt();
                            item_temp.Item_Style3.ID = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style4Int = reader.readInt();
                        if (Item_Style4Int > 0) {
                            item_temp.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();

                            reader.recordBegin();

                            item_temp.Item_Style4.Img = reader.readString();
                            item_temp.Item_Style4.Title = reader.readString();
                            item_temp.Item_Style4.SubTitleIcon = reader.readString();
                            item_temp.Item_Style4.SubTitle = reader.readString();
                            item_temp.Item_Style4.Introduce = reader.readString();
                            item_temp.Item_Style4.UpdateInfo = reader.readString();
                            item_temp.Item_Style4.Star = reader.readString();
                            item_temp.Item_Style4.StatInfo = reader.readString();
                            item_temp.Item_Style4.RightIcon = reader.readString();
                            item_temp.Item_Style4.RightInfo = reader.readString();
                            item_temp.Item_Style4.RightAction = reader.readString();
                            item_temp.Item_Style4.Href = reader.readString();
                            item_temp.Item_Style4.ID = reader.readString();
                            item_temp.Item_Style4.RightImg = reader.readString();
                            item_temp.Item_Style4.RightImgText = reader.readString();
                            item_temp.Item_Style4.BackGroundHref = reader.readString();
                            item_temp.Item_Style4.ImgType = reader.readInt();
                            item_temp.Item_Style4.ShowType = reader.readInt();
                            item_temp.Item_Style4.IsRecommend = reader.readInt();

                            reader.recordEnd();
                        }

                        int Item_Style5Int = reader.readInt();
                        if (Item_Style5Int > 0) {
                            item_temp.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();

                            reader.recordBegin();

                            item_temp.Item_Style5.Title = reader.readString();
                            item_temp.Item_Style5.SubTitle = reader.readString();
                            item_temp.Item_Style5.Introduce = reader.readString();
                            item_temp.Item_Style5.InnerHtml = reader.readString();
                            item_temp.Item_Style5.MaxRows = reader.readInt();
                            item_temp.Item_Style5.ID = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style6Int = reader.readInt();
                        if (Item_Style6Int > 0) {
                            item_temp.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();

                            reader.recordBegin();

                            item_temp.Item_Style6.UpButton = reader.readString();
                            item_temp.Item_Style6.CenterButton = reader.readString();
                            item_temp.Item_Style6.CenterButtonAction = reader.readString();
                            item_temp.Item_Style6.DownButton = reader.readString();
                            item_temp.Item_Style6.ID = reader.readString();
                            item_temp.Item_Style6.UpHref = reader.readString();
                            item_temp.Item_Style6.DownHref = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style7Int = reader.readInt();
                        if (Item_Style7Int > 0) {
                            item_temp.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();

                            reader.recordBegin();

                            item_temp.Item_Style7.MockType = reader.readInt();
                            item_temp.Item_Style7.Caption = reader.readString();
                            item_temp.Item_Style7.Img = reader.readString();
                            item_temp.Item_Style7.Href = reader.readString();
                            item_temp.Item_Style7.ID = reader.readString();
                            item_temp.Item_Style7.ResID = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style8Int = reader.readInt();
                        if (Item_Style8Int > 0) {
                            item_temp.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();

                            reader.recordBegin();

                            item_temp.Item_Style8.ResID = reader.readString();
                            item_temp.Item_Style8.ResType = reader.readString();
                            item_temp.Item_Style8.OldPandaResType = reader.readString();
                            item_temp.Item_Style8.Img = reader.readString();
                            item_temp.Item_Style8.Title = reader.readString();
                            item_temp.Item_Style8.PriceIcon = reader.readString();
                            item_temp.Item_Style8.Star = reader.readString();
                            item_temp.Item_Style8.HasCollect = reader.readInt();
                            item_temp.Item_Style8.FlowerNum = reader.readString();
                            item_temp.Item_Style8.EggNum = reader.readString();
                            item_temp.Item_Style8.CollectAction = reader.readString();
                            item_temp.Item_Style8.ShareBookUrl = reader.readString();
                            item_temp.Item_Style8.BookOtherInfo = reader.readString();
                            item_temp.Item_Style8.HasFlower = reader.readInt();
                            item_temp.Item_Style8.HasEgg = reader.readInt();
                            item_temp.Item_Style8.ID = reader.readString();
                            item_temp.Item_Style8.TitleMessage = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style9Int = reader.readInt();
                        if (Item_Style9Int > 0) {
                            item_temp.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();

                            reader.recordBegin();

                            item_temp.Item_Style9.Img = reader.readString();
                            item_temp.Item_Style9.BookHref = reader.readString();
                            item_temp.Item_Style9.UserName = reader.readString();
                            item_temp.Item_Style9.UserNameHref = reader.readString();
                            item_temp.Item_Style9.SubTitle = reader.readString();
                            item_temp.Item_Style9.CommentTitle = reader.readString();
                            item_temp.Item_Style9.Content = reader.readString();
                            item_temp.Item_Style9.StatInfo = reader.readString();
                            item_temp.Item_Style9.Score = reader.readInt();
                            item_temp.Item_Style9.UpCount = reader.readString();
                            item_temp.Item_Style9.MsgCount = reader.readString();
                            item_temp.Item_Style9.RewardCoin = reader.readString();
                            item_temp.Item_Style9.IsClub = reader.readInt();
                            item_temp.Item_Style9.IsUp = reader.readInt();
                            item_temp.Item_Style9.Href = reader.readString();
                            item_temp.Item_Style9.ReplyHref = reader.readString();
                            item_temp.Item_Style9.MaxRows = reader.readInt();
                            item_temp.Item_Style9.IsCommentDetail = reader.readInt();
                            item_temp.Item_Style9.HasUpVote = reader.readInt();

                            // This is the same optional child as in the styled Style 9 items. A
                            // flag above zero adds one PortalItem_Style9_Child record before
                            // CommentID and ID.
                            int ChildListInt = reader.readInt();
                            if (ChildListInt > 0) {
                                item_temp.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();

                                reader.recordBegin();

                                item_temp.Item_Style9.ChildList.Img = reader.readString();
                                item_temp.Item_Style9.ChildList.BookHref = reader.readString();
                                item_temp.Item_Style9.ChildList.UserName = reader.readString();
                                item_temp.Item_Style9.ChildList.UserNameHref = reader.readString();
                                item_temp.Item_Style9.ChildList.SubTitle = reader.readString();
                                item_temp.Item_Style9.ChildList.CommentTitle = reader.readString();
                                item_temp.Item_Style9.ChildList.Content = reader.readString();
                                item_temp.Item_Style9.ChildList.StatInfo = reader.readString();
                                item_temp.Item_Style9.ChildList.Score = reader.readInt();
                                item_temp.Item_Style9.ChildList.UpCount = reader.readString();
                                item_temp.Item_Style9.ChildList.MsgCount = reader.readString();
                                item_temp.Item_Style9.ChildList.RewardCoin = reader.readString();
                                item_temp.Item_Style9.ChildList.IsClub = reader.readInt();
                                item_temp.Item_Style9.ChildList.IsUp = reader.readInt();
                                item_temp.Item_Style9.ChildList.Href = reader.readString();
                                item_temp.Item_Style9.ChildList.ReplyHref = reader.readString();
                                item_temp.Item_Style9.ChildList.MaxRows = reader.readInt();
                                item_temp.Item_Style9.ChildList.IsCommentDetail = reader.readInt();
                                item_temp.Item_Style9.ChildList.HasUpVote = reader.readInt();
                                item_temp.Item_Style9.ChildList.CommentID = reader.readString();
                                item_temp.Item_Style9.ChildList.ID = reader.readString();

                                reader.recordEnd();
                            }

                            item_temp.Item_Style9.CommentID = reader.readString();
                            item_temp.Item_Style9.ID = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style10Int = reader.readInt();
                        if (Item_Style10Int > 0) {
                            item_temp.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();

                            reader.recordBegin();

                            item_temp.Item_Style10.Img = reader.readString();
                            item_temp.Item_Style10.HeroStarImg = reader.readString();
                            item_temp.Item_Style10.HeroLevelImg = reader.readString();
                            item_temp.Item_Style10.HeroStar = reader.readInt();
                            item_temp.Item_Style10.UserAccount = reader.readString();
                            item_temp.Item_Style10.StatInfo = reader.readString();
                            item_temp.Item_Style10.RightInfo = reader.readString();
                            item_temp.Item_Style10.HeroAreaType = reader.readInt();
                            item_temp.Item_Style10.ID = reader.readString();
                            item_temp.Item_Style10.UserNameHref = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style11Int = reader.readInt();
                        if (Item_Style11Int > 0) {
                            item_temp.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();

                            reader.recordBegin();

                            item_temp.Item_Style11.ChildList = new ArrayList<ProtocolData.PortalItem_Style11_Child>();
                            int ChildListCount = reader.readInt();
                            for (int iii = 0; iii < ChildListCount; iii++) {
                                ProtocolData.PortalItem_Style11_Child item_temp_temp = ProtocolData.getInstance().new PortalItem_Style11_Child();

                                reader.recordBegin();

                                item_temp_temp.LengthInfo = reader.readString();
                                item_temp_temp.MessageInfo = reader.readString();
                                item_temp_temp.TicketInfo = reader.readString();

                                reader.recordEnd();

                                item_temp.Item_Style11.ChildList.add(iii, item_temp_temp);
                            }

                            item_temp.Item_Style11.ID = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style12Int = reader.readInt();
                        if (Item_Style12Int > 0) {
                            item_temp.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();

                            reader.recordBegin();

                            item_temp.Item_Style12.ID = reader.readString();
                            item_temp.Item_Style12.UserRewardMessageInfo = reader.readString();
                            item_temp.Item_Style12.UserRewardButtonCaption = reader.readString();
                            item_temp.Item_Style12.UserRewardActionUrl = reader.readString();

                            item_temp.Item_Style12.RewardItemList = new ArrayList<ProtocolData.PortalItem_Style12_Child>();
                            int RewardItemListCount = reader.readInt();
                            for (int iii = 0; iii < RewardItemListCount; iii++) {
                                ProtocolData.PortalItem_Style12_Child item_temp_temp = ProtocolData.getInstance().new PortalItem_Style12_Child();

                                reader.recordBegin();

                                item_temp_temp.Caption = reader.readString();
                                item_temp_temp.RewardImgType = reader.readInt();
                                item_temp_temp.GetCoinCount = reader.readString();

                                reader.recordEnd();

                                item_temp.Item_Style12.RewardItemList.add(iii, item_temp_temp);
                            }
                            item_temp.Item_Style12.GiftDetailHref = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style13Int = reader.readInt();
                        if (Item_Style13Int > 0) {
                            item_temp.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();

                            reader.recordBegin();

                            item_temp.Item_Style13.ID = reader.readString();
                            item_temp.Item_Style13.LeftIcon = reader.readString();
                            item_temp.Item_Style13.Left = reader.readString();
                            item_temp.Item_Style13.LeftHref = reader.readString();
                            item_temp.Item_Style13.RightIcon = reader.readString();
                            item_temp.Item_Style13.Right = reader.readString();
                            item_temp.Item_Style13.RightHref = reader.readString();
                            item_temp.Item_Style13.HasSort = reader.readInt();
                            item_temp.Item_Style13.AnimateTimer = reader.readInt();
                            item_temp.Item_Style13.AnimateOneScreenTimer = reader.readInt();
                            item_temp.Item_Style13.AnimateType = reader.readInt();

                            reader.recordEnd();
                        }

                        int Item_Style14Int = reader.readInt();
                        if (Item_Style14Int > 0) {
                            item_temp.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();

                            reader.recordBegin();

                            item_temp.Item_Style14.ID = reader.readString();
                            item_temp.Item_Style14.Title = reader.readString();
                            item_temp.Item_Style14.Content = reader.readString();
                            item_temp.Item_Style14.Href = reader.readString();
                            item_temp.Item_Style14.MaxLength = reader.readInt();
                            item_temp.Item_Style14.MinLength = reader.readInt();

                            reader.recordEnd();
                        }

                        int Item_Style15Int = reader.readInt();
                        if (Item_Style15Int > 0) {
                            item_temp.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();

                            reader.recordBegin();

                            item_temp.Item_Style15.ID = reader.readString();
                            item_temp.Item_Style15.Title = reader.readString();
                            item_temp.Item_Style15.SubTitle = reader.readString();
                            item_temp.Item_Style15.Img = reader.readString();
                            item_temp.Item_Style15.Href = reader.readString();
                            item_temp.Item_Style15.Author = reader.readString();
                            item_temp.Item_Style15.ResID = reader.readString();
                            item_temp.Item_Style15.ResType = reader.readString();
                            item_temp.Item_Style15.Introduction = reader.readString();
                            item_temp.Item_Style15.TagCount = reader.readInt();
                            item_temp.Item_Style15.DefaultSelCount = reader.readInt();
                            item_temp.Item_Style15.AdminRecommendUrl = reader.readString();

                            reader.recordEnd();
                        }

                        int Item_Style16Int = reader.readInt();
                        if (Item_Style16Int > 0) {
                            item_temp.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();

                            reader.recordBegin();

                            item_temp.Item_Style16.ID = reader.readString();
                            item_temp.Item_Style16.Href = reader.readString();
                            item_temp.Item_Style16.RecordCount = reader.readInt();

                            item_temp.Item_Style16.ChildList = new ArrayList<ProtocolData.PortalItem_Style16_Child>();
                            int ChildListCount = reader.readInt();
                            for (int iii = 0; iii < ChildListCount; iii++) {
                                ProtocolData.PortalItem_Style16_Child item_temp_temp = ProtocolData.getInstance().new PortalItem_Style16_Child();

                                reader.recordBegin();

                                item_temp_temp.Title = reader.readString();
                                item_temp_temp.Href = reader.readString();
                                item_temp_temp.IsPrivate = reader.readInt();
                                reader.recordEnd();

                                item_temp.Item_Style16.ChildList.add(iii, item_temp_temp);
                            }

                            reader.recordEnd();
                        }

                        int Item_Style17Int = reader.readInt();
                        if (Item_Style17Int > 0) {
                            item_temp.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();

                            reader.recordBegin();

                            item_temp.Item_Style17.ID = reader.readString();
                            item_temp.Item_Style17.Title = reader.readString();
                            item_temp.Item_Style17.SubTitle = reader.readString();
                            item_temp.Item_Style17.ExtendTitle = reader.readString();
                            item_temp.Item_Style17.Content = reader.readString();

                            reader.recordEnd();
                        }

                        // This closes the PortalItem_StyleALL entry opened before its seventeen
                        // flags.
                        reader.recordEnd();

                        Item.DataItemList_Tmp.add(ii, item_temp);


                    }
                    // These three form fields are read after both item lists, so a wrong count in
                    // either list shifts them. They are still inside the form's record.
                    Item.FormNextUpdateTimeSpan = reader.readInt();
                    Item.FormNextUpdateInterfaceUrl = reader.readString();
                    Item.FormName = reader.readString();

                    reader.recordEnd();

                    // Forms are appended in read order. Index i equals the list size at this
                    // point.
                    Result.FormList.add(i, Item);
                }
                // FocusFormName follows the last form and is the final field before the response
                // record closes.
                Result.FocusFormName = reader.readString();

                reader.recordEnd();
            }
        }
        // This returns the filled Response_2000 as a BaseProtocalData, or null for a null reader
        // or a non-positive size.
        return Result;
    }
}
