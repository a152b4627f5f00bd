package com.nd.netprotocol.netreader;

import java.util.ArrayList;

public class ProtocolParser {

    /**
     * Parses one response into a Response_2000. Returns null when reader is null or when the
     * leading presence int is zero or negative. Every readString, readInt and readInt64 takes the
     * next value in sequence. Inserting, removing or reordering a single read shifts every later
     * field for the rest of the response, so the read order here must match the sender's write
     * order exactly.
     */
    private static ProtocolData.BaseProtocalData parseProtocol_2008(NetReader reader) {
        if (reader == null) {
            return null;
        }

        // Stays null unless the presence int is positive, so callers get null both for a null
        // reader and for an absent body.
        ProtocolData.Response_2000 data2 = null;
        // The first int is a presence flag, not a count. Only a positive value means a body
        // follows; nothing else is read otherwise.
        if (reader.readInt() > 0) {
            // The item types are non-static inner classes of ProtocolData, so each one is created
            // through the ProtocolData.getInstance() instance.
            data2 = ProtocolData.getInstance().new Response_2000();
            // Opens the response record. It is closed by the recordEnd just before return, after
            // FocusFormName. On every path through this method each recordBegin has exactly one
            // matching recordEnd, nested ones included.
            reader.recordBegin();
            data2.ActionID = reader.readString();
            data2.ApplicationID = reader.readString();
            data2.NextUpdateTimeSpan = reader.readInt();
            data2.Title = reader.readString();
            data2.FocusTabID = reader.readInt();
            data2.FrameName = reader.readString();
            // FormList is created before the count is read, so a present response always has a
            // non-null list, even when it is empty.
            data2.FormList = new ArrayList<>();
            // A zero or negative count skips the loop and leaves FormList empty.
            int count0 = reader.readInt();

            for (int a = 0; a < count0; a++) {
                ProtocolData.PortalForm pf = ProtocolData.getInstance().new PortalForm();
                // Each form is its own record. It stays open across both item lists and the three
                // trailing form fields, and closes just before the form is added.
                reader.recordBegin();
                pf.Style = reader.readInt();
                pf.Caption = reader.readString();
                pf.SubCaption = reader.readString();
                pf.GroupIndex = reader.readInt();
                pf.TabButtonCaption = reader.readString();
                pf.TabButtonAction = reader.readString();
                pf.ListButtonAction = reader.readString();
                // RecordCount is the only 64-bit read in the form header. Reading it as a plain
                // int would misalign everything after it.
                pf.RecordCount = reader.readInt64();
                pf.RowCol = reader.readInt();
                pf.Align = reader.readInt();

                // Any Style outside 1 to 17 matches no branch. DataItemList then stays null and no
                // item count is read, so the next int taken is the DataItemList_Tmp count.
                if (pf.Style == 1) { //Style是类型标识，后面要通过这个Style来判断需要转成哪个子类
                    pf.DataItemList = new ArrayList<>();
                    // A zero or negative count leaves DataItemList empty but non-null, unlike an
                    // unknown Style, which leaves it null.
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        ProtocolData.PortalItem_Style1 item_data = ProtocolData.getInstance().new PortalItem_Style1();
                        reader.recordBegin();
                        item_data.Title = reader.readString();
                        item_data.Img = reader.readString();
                        item_data.Href = reader.readString();
                        item_data.Timer = reader.readInt();
                        item_data.CanNotChange = reader.readInt();
                        item_data.ID = reader.readString();
                        // Each item record is closed before it is added, so the next item's reads
                        // start on a fresh record.
                        reader.recordEnd();

                        // Here b always equals the current list size, so add(b, ...) appends, and
                        // items keep their wire order.
                        pf.DataItemList.add(b, item_data);
                    }

                } else if (pf.Style == 2) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        // Style 2 items have four strings and no ints. ID comes last.
                        ProtocolData.PortalItem_Style2 item_data = ProtocolData.getInstance().new PortalItem_Style2();
                        reader.recordBegin();
                        item_data.Title = reader.readString();
                        item_data.Img = reader.readString();
                        item_data.Href = reader.readString();
                        item_data.ID = reader.readString();
                        reader.recordEnd();

                        pf.DataItemList.add(b, item_data);
                    }

                } else if (pf.Style == 3) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        // Style 3 items have six strings, then HasSort as an int, then ID.
                        ProtocolData.PortalItem_Style3 item_data = ProtocolData.getInstance().new PortalItem_Style3();
                        reader.recordBegin();
                        item_data.LeftIcon = reader.readString();
                        item_data.Left = reader.readString();
                        item_data.LeftHref = reader.readString();
                        item_data.RightIcon = reader.readString();
                        item_data.Right = reader.readString();
                        item_data.RightHref = reader.readString();
                        item_data.HasSort = reader.readInt();
                        item_data.ID = reader.readString();
                        reader.recordEnd();


                        pf.DataItemList.add(b, item_data);
                    }

                } else if (pf.Style == 4) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        // Style 4 items have sixteen strings followed by three ints: ImgType,
                        // ShowType and IsRecommend. ID is the thirteenth string, not the last
                        // field.
                        ProtocolData.PortalItem_Style4 item_data = ProtocolData.getInstance().new PortalItem_Style4();
                        reader.recordBegin();
                        item_data.Img = reader.readString();
                        item_data.Title = reader.readString();
                        item_data.SubTitleIcon = reader.readString();
                        item_data.SubTitle = reader.readString();
                        item_data.Introduce = reader.readString();
                        item_data.UpdateInfo = reader.readString();
                        item_data.Star = reader.readString();
                        item_data.StatInfo = reader.readString();
                        item_data.RightIcon = reader.readString();
                        item_data.RightInfo = reader.readString();
                        item_data.RightAction = reader.readString();
                        item_data.Href = reader.readString();
                        item_data.ID = reader.readString();
                        item_data.RightImg = reader.readString();
                        item_data.RightImgText = reader.readString();
                        item_data.BackGroundHref = reader.readString();
                        item_data.ImgType = reader.readInt();
                        item_data.ShowType = reader.readInt();
                        item_data.IsRecommend = reader.readInt();
                        reader.recordEnd();


                        pf.DataItemList.add(b, item_data);
                    }

                } else if (pf.Style == 5) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        // MaxRows is the only int in a Style 5 item. It sits between InnerHtml and
                        // ID.
                        ProtocolData.PortalItem_Style5 item_data = ProtocolData.getInstance().new PortalItem_Style5();
                        reader.recordBegin();
                        item_data.Title = reader.readString();
                        item_data.SubTitle = reader.readString();
                        item_data.Introduce = reader.readString();
                        item_data.InnerHtml = reader.readString();
                        item_data.MaxRows = reader.readInt();
                        item_data.ID = reader.readString();
                        reader.recordEnd();

                        pf.DataItemList.add(b, item_data);
                    }
                } else if (pf.Style == 6) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        // In Style 6, ID comes before UpHref and DownHref rather than last.
                        ProtocolData.PortalItem_Style6 item_data = ProtocolData.getInstance().new PortalItem_Style6();
                        reader.recordBegin();
                        item_data.UpButton = reader.readString();
                        item_data.CenterButton = reader.readString();
                        item_data.CenterButtonAction = reader.readString();
                        item_data.DownButton = reader.readString();
                        item_data.ID = reader.readString();
                        item_data.UpHref = reader.readString();
                        item_data.DownHref = reader.readString();
                        reader.recordEnd();


                        pf.DataItemList.add(b, item_data);
                    }
                } else if (pf.Style == 7) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        // Style 7 starts with an int (MockType), unlike most styles, which start
                        // with a string.
                        ProtocolData.PortalItem_Style7 item_data = ProtocolData.getInstance().new PortalItem_Style7();
                        reader.recordBegin();
                        item_data.MockType = reader.readInt();
                        item_data.Caption = reader.readString();
                        item_data.Img = reader.readString();
                        item_data.Href = reader.readString();
                        item_data.ID = reader.readString();
                        item_data.ResID = reader.readString();
                        reader.recordEnd();


                        pf.DataItemList.add(b, item_data);
                    }
                } else if (pf.Style == 8) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        // Style 8 mixes ints into its string run. HasCollect comes after Star, and
                        // HasFlower and HasEgg come after BookOtherInfo. Each must keep its slot.
                        ProtocolData.PortalItem_Style8 item_data = ProtocolData.getInstance().new PortalItem_Style8();
                        reader.recordBegin();
                        item_data.ResID = reader.readString();
                        item_data.ResType = reader.readString();
                        item_data.OldPandaResType = reader.readString();
                        item_data.Img = reader.readString();
                        item_data.Title = reader.readString();
                        item_data.PriceIcon = reader.readString();
                        item_data.Star = reader.readString();
                        item_data.HasCollect = reader.readInt();
                        item_data.FlowerNum = reader.readString();
                        item_data.EggNum = reader.readString();
                        item_data.CollectAction = reader.readString();
                        item_data.ShareBookUrl = reader.readString();
                        item_data.BookOtherInfo = reader.readString();
                        item_data.HasFlower = reader.readInt();
                        item_data.HasEgg = reader.readInt();
                        item_data.ID = reader.readString();
                        item_data.TitleMessage = reader.readString();
                        reader.recordEnd();

                        pf.DataItemList.add(b, item_data);
                    }
                } else if (pf.Style == 9) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        // Style 9 reads nineteen fixed fields, then an optional nested reply, then
                        // CommentID and ID.
                        ProtocolData.PortalItem_Style9 item_data = ProtocolData.getInstance().new PortalItem_Style9();
                        reader.recordBegin();
                        item_data.Img = reader.readString();
                        item_data.BookHref = reader.readString();
                        item_data.UserName = reader.readString();
                        item_data.UserNameHref = reader.readString();
                        item_data.SubTitle = reader.readString();
                        item_data.CommentTitle = reader.readString();
                        item_data.Content = reader.readString();
                        item_data.StatInfo = reader.readString();
                        item_data.Score = reader.readInt();
                        item_data.UpCount = reader.readString();
                        item_data.MsgCount = reader.readString();
                        item_data.RewardCoin = reader.readString();
                        item_data.IsClub = reader.readInt();
                        item_data.IsUp = reader.readInt();
                        item_data.Href = reader.readString();
                        item_data.ReplyHref = reader.readString();
                        item_data.MaxRows = reader.readInt();
                        item_data.IsCommentDetail = reader.readInt();
                        item_data.HasUpVote = reader.readInt();

                        // A count precedes the optional reply. A positive value means exactly one
                        // PortalItem_Style9_Child follows, not that many children. A zero or
                        // negative value reads nothing and leaves ChildList null.
                        int countHasChild = reader.readInt();
                        if (countHasChild > 0) {
                            // ChildList holds a single object here, not a collection.
                            item_data.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                            // The child has its own record, nested inside the parent item's
                            // record, and closes before the parent's trailing fields.
                            reader.recordBegin();
                            item_data.ChildList.Img = reader.readString();
                            item_data.ChildList.BookHref = reader.readString();
                            item_data.ChildList.UserName = reader.readString();
                            item_data.ChildList.UserNameHref = reader.readString();
                            item_data.ChildList.SubTitle = reader.readString();
                            item_data.ChildList.CommentTitle = reader.readString();
                            item_data.ChildList.Content = reader.readString();
                            item_data.ChildList.StatInfo = reader.readString();
                            item_data.ChildList.Score = reader.readInt();
                            item_data.ChildList.UpCount = reader.readString();
                            item_data.ChildList.MsgCount = reader.readString();
                            item_data.ChildList.RewardCoin = reader.readString();
                            item_data.ChildList.IsClub = reader.readInt();
                            item_data.ChildList.IsUp = reader.readInt();
                            item_data.ChildList.Href = reader.readString();
                            item_data.ChildList.ReplyHref = reader.readString();
                            item_data.ChildList.MaxRows = reader.readInt();
                            item_data.ChildList.IsCommentDetail = reader.readInt();
                            item_data.ChildList.HasUpVote = reader.readInt();
                            // The child repeats the parent's nineteen fields in the same order,
                            // then adds CommentID and ID at its end.
                            item_data.ChildList.CommentID = reader.readString();
                            item_data.ChildList.ID = reader.readString();

                            reader.recordEnd();
                        }

                        // CommentID and ID come after the optional child on the wire, so these
                        // reads must stay below the child block whether or not a child was
                        // present.
                        item_data.CommentID = reader.readString();
                        item_data.ID = reader.readString();
                        // Closes the Style 9 item record opened before Img.
                        reader.recordEnd();


                        pf.DataItemList.add(b, item_data);
                    }
                } else if (pf.Style == 10) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        ProtocolData.PortalItem_Style10 item_data = ProtocolData.getInstance().new PortalItem_Style10();
                        reader.recordBegin();

                        // Style 10 has two ints in different spots: HeroStar after HeroLevelImg,
                        // and HeroAreaType after RightInfo.
                        item_data.Img = reader.readString();
                        item_data.HeroStarImg = reader.readString();
                        item_data.HeroLevelImg = reader.readString();
                        item_data.HeroStar = reader.readInt();
                        item_data.UserAccount = reader.readString();
                        item_data.StatInfo = reader.readString();
                        item_data.RightInfo = reader.readString();
                        item_data.HeroAreaType = reader.readInt();
                        item_data.ID = reader.readString();
                        item_data.UserNameHref = reader.readString();
                        reader.recordEnd();

                        pf.DataItemList.add(b, item_data);
                    }
                } else if (pf.Style == 11) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        ProtocolData.PortalItem_Style11 item_data = ProtocolData.getInstance().new PortalItem_Style11();
                        reader.recordBegin();

                        // In Style 11 the child list is the first thing in the item. The item's ID
                        // follows all children.
                        item_data.ChildList = new ArrayList<>();
                        // A zero or negative count gives an empty, non-null ChildList. ID is still
                        // read afterwards.
                        int cCount = reader.readInt();

                        for (int c = 0; c < cCount; c++) {
                            ProtocolData.PortalItem_Style11_Child citem_data = ProtocolData.getInstance().new PortalItem_Style11_Child();
                            // Each Style 11 child is its own record of three strings, nested
                            // inside the item record.
                            reader.recordBegin();
                            citem_data.LengthInfo = reader.readString();
                            citem_data.MessageInfo = reader.readString();
                            citem_data.TicketInfo = reader.readString();
                            reader.recordEnd();

                            item_data.ChildList.add(c, citem_data);
                        }
                        // ID is read only after every child has been consumed. Moving it above the
                        // loop would read a child's first string as the ID.
                        item_data.ID = reader.readString();
                        reader.recordEnd();

                        pf.DataItemList.add(b, item_data);
                    }
                } else if (pf.Style == 12) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        ProtocolData.PortalItem_Style12 item_data = ProtocolData.getInstance().new PortalItem_Style12();
                        reader.recordBegin();
                        // Style 12 reads four strings, then the reward list, then GiftDetailHref.
                        // The list sits in the middle of the item, not at its end.
                        item_data.ID = reader.readString();
                        item_data.UserRewardMessageInfo = reader.readString();
                        item_data.UserRewardButtonCaption = reader.readString();
                        item_data.UserRewardActionUrl = reader.readString();
                        item_data.RewardItemList = new ArrayList<>();
                        // With a zero or negative count, RewardItemList stays empty and
                        // GiftDetailHref is read immediately.
                        int cCount = reader.readInt();
                        for (int c = 0; c < cCount; c++) {
                            ProtocolData.PortalItem_Style12_Child citem_data = ProtocolData.getInstance().new PortalItem_Style12_Child();
                            reader.recordBegin();
                            citem_data.Caption = reader.readString();
                            // RewardImgType is an int between two strings in each reward child.
                            citem_data.RewardImgType = reader.readInt();
                            citem_data.GetCoinCount = reader.readString();
                            reader.recordEnd();
                            item_data.RewardItemList.add(c, citem_data);
                        }
                        // GiftDetailHref follows the last reward child and comes before the item's
                        // recordEnd.
                        item_data.GiftDetailHref = reader.readString();
                        reader.recordEnd();

                        pf.DataItemList.add(b, item_data);
                    }
                } else if (pf.Style == 13) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        ProtocolData.PortalItem_Style13 item_data = ProtocolData.getInstance().new PortalItem_Style13();
                        reader.recordBegin();
                        // Style 13 shares field names with Style 3 but reads ID first instead of
                        // last, and adds three ints after HasSort. Fields with the same name do
                        // not share positions across styles.
                        item_data.ID = reader.readString();
                        item_data.LeftIcon = reader.readString();
                        item_data.Left = reader.readString();
                        item_data.LeftHref = reader.readString();
                        item_data.RightIcon = reader.readString();
                        item_data.Right = reader.readString();
                        item_data.RightHref = reader.readString();
                        item_data.HasSort = reader.readInt();
                        item_data.AnimateTimer = reader.readInt();
                        item_data.AnimateOneScreenTimer = reader.readInt();
                        item_data.AnimateType = reader.readInt();
                        reader.recordEnd();


                        pf.DataItemList.add(b, item_data);
                    }

                } else if (pf.Style == 14) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        ProtocolData.PortalItem_Style14 item_data = ProtocolData.getInstance().new PortalItem_Style14();
                        reader.recordBegin();
                        // Style 14 ends with two ints, MaxLength and then MinLength. Swapping them
                        // swaps the values without any error.
                        item_data.ID = reader.readString();
                        item_data.Title = reader.readString();
                        item_data.Content = reader.readString();
                        item_data.Href = reader.readString();
                        item_data.MaxLength = reader.readInt();
                        item_data.MinLength = reader.readInt();
                        reader.recordEnd();

                        pf.DataItemList.add(b, item_data);
                    }

                } else if (pf.Style == 15) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        ProtocolData.PortalItem_Style15 item_data = ProtocolData.getInstance().new PortalItem_Style15();
                        reader.recordBegin();
                        // Style 15 has nine strings, then TagCount and DefaultSelCount as ints,
                        // then one more string.
                        item_data.ID = reader.readString();
                        item_data.Title = reader.readString();
                        item_data.SubTitle = reader.readString();
                        item_data.Img = reader.readString();
                        item_data.Href = reader.readString();
                        item_data.Author = reader.readString();
                        item_data.ResID = reader.readString();
                        item_data.ResType = reader.readString();
                        item_data.Introduction = reader.readString();
                        item_data.TagCount = reader.readInt();
                        item_data.DefaultSelCount = reader.readInt();
                        item_data.AdminRecommendUrl = reader.readString();
                        reader.recordEnd();

                        pf.DataItemList.add(b, item_data);
                    }

                } else if (pf.Style == 16) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        ProtocolData.PortalItem_Style16 item_data = ProtocolData.getInstance().new PortalItem_Style16();
                        reader.recordBegin();
                        item_data.ID = reader.readString();
                        item_data.Href = reader.readString();
                        // RecordCount is stored as read. The number of children comes from the
                        // separate count on the following read, not from RecordCount.
                        item_data.RecordCount = reader.readInt();
                        item_data.ChildList = new ArrayList<>();
                        // The children are the last part of a Style 16 item. Nothing else is read
                        // between the last child and the item's recordEnd.
                        int cCount = reader.readInt();
                        for (int c = 0; c < cCount; c++) {
                            ProtocolData.PortalItem_Style16_Child citem_data = ProtocolData.getInstance().new PortalItem_Style16_Child();
                            reader.recordBegin();
                            citem_data.Title = reader.readString();
                            citem_data.Href = reader.readString();
                            citem_data.IsPrivate = reader.readInt();
                            reader.recordEnd();
                            item_data.ChildList.add(c, citem_data);
                        }
                        reader.recordEnd();

                        pf.DataItemList.add(b, item_data);
                    }
                } else if (pf.Style == 17) {
                    pf.DataItemList = new ArrayList<>();
                    int count1 = reader.readInt();
                    for (int b = 0; b < count1; b++) {
                        ProtocolData.PortalItem_Style17 item_data = ProtocolData.getInstance().new PortalItem_Style17();
                        reader.recordBegin();
                        // Style 17 is five strings with no ints and no children.
                        item_data.ID = reader.readString();
                        item_data.Title = reader.readString();
                        item_data.SubTitle = reader.readString();
                        item_data.ExtendTitle = reader.readString();
                        item_data.Content = reader.readString();
                        reader.recordEnd();
                        pf.DataItemList.add(b, item_data);
                    }
                }

                // 新项目的ALL读取
                pf.DataItemList_Tmp = new ArrayList<>();
                // This list is read for every form, whatever its Style, including unknown ones.
                // Its count follows the Style-specific block directly, or directly follows Align
                // when no branch ran. A zero or negative count leaves DataItemList_Tmp empty.
                int count1 = reader.readInt();
                for (int b = 0; b < count1; b++) {
                    // Each combined item can carry one sub-item of each of the seventeen styles,
                    // each stored in its own field. Sub-items that are absent stay null.
                    ProtocolData.PortalItem_StyleALL item_data = ProtocolData.getInstance().new PortalItem_StyleALL();
                    // Opens the combined item record. It is closed only after all seventeen
                    // presence ints and any bodies have been read.
                    reader.recordBegin();
                    // Seventeen presence ints are always read, in style order 1 to 17, and each is
                    // followed by its body only when positive. For example, an item carrying only
                    // a Style 5 sub-item is encoded as 0, 0, 0, 0, 1, then the Style 5 body (four
                    // strings, an int, a string), then twelve more zeros for styles 6 to 17. That
                    // is seventeen flag ints in total.
                    int HasData1 = reader.readInt();
                    if (HasData1 > 0) {
                        // Every body in this block must match its standalone branch above field
                        // for field. Changing one style's layout means changing it in both places.
                        item_data.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
                        // Each present sub-item is its own record, nested inside the combined item
                        // record.
                        reader.recordBegin();
                        item_data.Item_Style1.Title = reader.readString();
                        item_data.Item_Style1.Img = reader.readString();
                        item_data.Item_Style1.Href = reader.readString();
                        item_data.Item_Style1.Timer = reader.readInt();
                        item_data.Item_Style1.CanNotChange = reader.readInt();
                        item_data.Item_Style1.ID = reader.readString();
                        reader.recordEnd();
                    }
                    // Each flag is read after the previous sub-item's body, so a body of the wrong
                    // length makes later flags read garbage.
                    int HasData2 = reader.readInt();
                    if (HasData2 > 0) {
                        item_data.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
                        reader.recordBegin();

                        item_data.Item_Style2.Title = reader.readString();
                        item_data.Item_Style2.Img = reader.readString();
                        item_data.Item_Style2.Href = reader.readString();
                        item_data.Item_Style2.ID = reader.readString();
                        reader.recordEnd();
                    }
                    int HasData3 = reader.readInt();
                    if (HasData3 > 0) {
                        item_data.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
                        reader.recordBegin();
                        item_data.Item_Style3.LeftIcon = reader.readString();
                        item_data.Item_Style3.Left = reader.readString();
                        item_data.Item_Style3.LeftHref = reader.readString();
                        item_data.Item_Style3.RightIcon = reader.readString();
                        item_data.Item_Style3.Right = reader.readString();
                        item_data.Item_Style3.RightHref = reader.readString();
                        item_data.Item_Style3.HasSort = reader.readInt();
                        item_data.Item_Style3.ID = reader.readString();
                        reader.recordEnd();
                    }
                    int HasData4 = reader.readInt();
                    if (HasData4 > 0) {
                        // Same layout as the standalone Style 4 branch: sixteen strings, then
                        // ImgType, ShowType and IsRecommend.
                        item_data.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
                        reader.recordBegin();
                        item_data.Item_Style4.Img = reader.readString();
                        item_data.Item_Style4.Title = reader.readString();
                        item_data.Item_Style4.SubTitleIcon = reader.readString();
                        item_data.Item_Style4.SubTitle = reader.readString();
                        item_data.Item_Style4.Introduce = reader.readString();
                        item_data.Item_Style4.UpdateInfo = reader.readString();
                        item_data.Item_Style4.Star = reader.readString();
                        item_data.Item_Style4.StatInfo = reader.readString();
                        item_data.Item_Style4.RightIcon = reader.readString();
                        item_data.Item_Style4.RightInfo = reader.readString();
                        item_data.Item_Style4.RightAction = reader.readString();
                        item_data.Item_Style4.Href = reader.readString();
                        item_data.Item_Style4.ID = reader.readString();
                        item_data.Item_Style4.RightImg = reader.readString();
                        item_data.Item_Style4.RightImgText = reader.readString();
                        item_data.Item_Style4.BackGroundHref = reader.readString();
                        item_data.Item_Style4.ImgType = reader.readInt();
                        item_data.Item_Style4.ShowType = reader.readInt();
                        item_data.Item_Style4.IsRecommend = reader.readInt();
                        reader.recordEnd();
                    }
                    int HasData5 = reader.readInt();
                    if (HasData5 > 0) {
                        item_data.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
                        reader.recordBegin();
                        item_data.Item_Style5.Title = reader.readString();
                        item_data.Item_Style5.SubTitle = reader.readString();
                        item_data.Item_Style5.Introduce = reader.readString();
                        item_data.Item_Style5.InnerHtml = reader.readString();
                        item_data.Item_Style5.MaxRows = reader.readInt();
                        item_data.Item_Style5.ID = reader.readString();
                        reader.recordEnd();
                    }
                    int HasData6 = reader.readInt();
                    if (HasData6 > 0) {
                        item_data.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
                        reader.recordBegin();
                        item_data.Item_Style6.UpButton = reader.readString();
                        item_data.Item_Style6.CenterButton = reader.readString();
                        item_data.Item_Style6.CenterButtonAction = reader.readString();
                        item_data.Item_Style6.DownButton = reader.readString();
                        item_data.Item_Style6.ID = reader.readString();
                        item_data.Item_Style6.UpHref = reader.readString();
                        item_data.Item_Style6.DownHref = reader.readString();
                        reader.recordEnd();
                    }
                    int HasData7 = reader.readInt();
                    if (HasData7 > 0) {
                        item_data.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
                        reader.recordBegin();
                        item_data.Item_Style7.MockType = reader.readInt();
                        item_data.Item_Style7.Caption = reader.readString();
                        item_data.Item_Style7.Img = reader.readString();
                        item_data.Item_Style7.Href = reader.readString();
                        item_data.Item_Style7.ID = reader.readString();
                        item_data.Item_Style7.ResID = reader.readString();
                        reader.recordEnd();
                    }
                    int HasData8 = reader.readInt();
                    if (HasData8 > 0) {
                        // Same layout as the standalone Style 8 branch, with its ints interleaved
                        // at the same positions.
                        item_data.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
                        reader.recordBegin();
                        item_data.Item_Style8.ResID = reader.readString();
                        item_data.Item_Style8.ResType = reader.readString();
                        item_data.Item_Style8.OldPandaResType = reader.readString();
                        item_data.Item_Style8.Img = reader.readString();
                        item_data.Item_Style8.Title = reader.readString();
                        item_data.Item_Style8.PriceIcon = reader.readString();
                        item_data.Item_Style8.Star = reader.readString();
                        item_data.Item_Style8.HasCollect = reader.readInt();
                        item_data.Item_Style8.FlowerNum = reader.readString();
                        item_data.Item_Style8.EggNum = reader.readString();
                        item_data.Item_Style8.CollectAction = reader.readString();
                        item_data.Item_Style8.ShareBookUrl = reader.readString();
                        item_data.Item_Style8.BookOtherInfo = reader.readString();
                        item_data.Item_Style8.HasFlower = reader.readInt();
                        item_data.Item_Style8.HasEgg = reader.readInt();
                        item_data.Item_Style8.ID = reader.readString();
                        item_data.Item_Style8.TitleMessage = reader.readString();
                        reader.recordEnd();

                    }
                    int HasData9 = reader.readInt();
                    if (HasData9 > 0) {
                        // Same layout as the standalone Style 9 branch, including the optional
                        // single child and the trailing CommentID and ID.
                        item_data.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
                        reader.recordBegin();
                        item_data.Item_Style9.Img = reader.readString();
                        item_data.Item_Style9.BookHref = reader.readString();
                        item_data.Item_Style9.UserName = reader.readString();
                        item_data.Item_Style9.UserNameHref = reader.readString();
                        item_data.Item_Style9.SubTitle = reader.readString();
                        item_data.Item_Style9.CommentTitle = reader.readString();
                        item_data.Item_Style9.Content = reader.readString();
                        item_data.Item_Style9.StatInfo = reader.readString();
                        item_data.Item_Style9.Score = reader.readInt();
                        item_data.Item_Style9.UpCount = reader.readString();
                        item_data.Item_Style9.MsgCount = reader.readString();
                        item_data.Item_Style9.RewardCoin = reader.readString();
                        item_data.Item_Style9.IsClub = reader.readInt();
                        item_data.Item_Style9.IsUp = reader.readInt();
                        item_data.Item_Style9.Href = reader.readString();
                        item_data.Item_Style9.ReplyHref = reader.readString();
                        item_data.Item_Style9.MaxRows = reader.readInt();
                        item_data.Item_Style9.IsCommentDetail = reader.readInt();
                        item_data.Item_Style9.HasUpVote = reader.readInt();

                        // As in the standalone branch, a positive count means one child object.
                        // Zero or negative leaves the child null and goes straight to CommentID.
                        int countHasChild = reader.readInt();
                        if (countHasChild > 0) {
                            item_data.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                            reader.recordBegin();
                            item_data.Item_Style9.ChildList.Img = reader.readString();
                            item_data.Item_Style9.ChildList.BookHref = reader.readString();
                            item_data.Item_Style9.ChildList.UserName = reader.readString();
                            item_data.Item_Style9.ChildList.UserNameHref = reader.readString();
                            item_data.Item_Style9.ChildList.SubTitle = reader.readString();
                            item_data.Item_Style9.ChildList.CommentTitle = reader.readString();
                            item_data.Item_Style9.ChildList.Content = reader.readString();
                            item_data.Item_Style9.ChildList.StatInfo = reader.readString();
                            item_data.Item_Style9.ChildList.Score = reader.readInt();
                            item_data.Item_Style9.ChildList.UpCount = reader.readString();
                            item_data.Item_Style9.ChildList.MsgCount = reader.readString();
                            item_data.Item_Style9.ChildList.RewardCoin = reader.readString();
                            item_data.Item_Style9.ChildList.IsClub = reader.readInt();
                            item_data.Item_Style9.ChildList.IsUp = reader.readInt();
                            item_data.Item_Style9.ChildList.Href = reader.readString();
                            item_data.Item_Style9.ChildList.ReplyHref = reader.readString();
                            item_data.Item_Style9.ChildList.MaxRows = reader.readInt();
                            item_data.Item_Style9.ChildList.IsCommentDetail = reader.readInt();
                            item_data.Item_Style9.ChildList.HasUpVote = reader.readInt();
                            item_data.Item_Style9.ChildList.CommentID = reader.readString();
                            item_data.Item_Style9.ChildList.ID = reader.readString();

                            reader.recordEnd();
                        }

                        // These two strings follow the optional child whether or not it was
                        // present.
                        item_data.Item_Style9.CommentID = reader.readString();
                        item_data.Item_Style9.ID = reader.readString();
                        reader.recordEnd();
                    }
                    int HasData10 = reader.readInt();
                    if (HasData10 > 0) {
                        item_data.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
                        reader.recordBegin();
                        item_data.Item_Style10.Img = reader.readString();
                        item_data.Item_Style10.HeroStarImg = reader.readString();
                        item_data.Item_Style10.HeroLevelImg = reader.readString();
                        item_data.Item_Style10.HeroStar = reader.readInt();
                        item_data.Item_Style10.UserAccount = reader.readString();
                        item_data.Item_Style10.StatInfo = reader.readString();
                        item_data.Item_Style10.RightInfo = reader.readString();
                        item_data.Item_Style10.HeroAreaType = reader.readInt();
                        item_data.Item_Style10.ID = reader.readString();
                        item_data.Item_Style10.UserNameHref = reader.readString();
                        reader.recordEnd();
                    }
                    int HasData11 = reader.readInt();
                    if (HasData11 > 0) {
                        item_data.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
                        reader.recordBegin();

                        // The child list comes first in a Style 11 sub-item, and ID follows it.
                        item_data.Item_Style11.ChildList = new ArrayList<>();
                        int cCount = reader.readInt();

                        for (int c = 0; c < cCount; c++) {
                            ProtocolData.PortalItem_Style11_Child citem_data = ProtocolData.getInstance().new PortalItem_Style11_Child();
                            reader.recordBegin();
                            citem_data.LengthInfo = reader.readString();
                            citem_data.MessageInfo = reader.readString();
                            citem_data.TicketInfo = reader.readString();
                            reader.recordEnd();

                            item_data.Item_Style11.ChildList.add(c, citem_data);
                        }
                        item_data.Item_Style11.ID = reader.readString();
                        reader.recordEnd();
                    }
                    int HasData12 = reader.readInt();
                    if (HasData12 > 0) {
                        item_data.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
                        reader.recordBegin();
                        item_data.Item_Style12.ID = reader.readString();
                        item_data.Item_Style12.UserRewardMessageInfo = reader.readString();
                        item_data.Item_Style12.UserRewardButtonCaption = reader.readString();
                        item_data.Item_Style12.UserRewardActionUrl = reader.readString();
                        // The reward list sits between UserRewardActionUrl and GiftDetailHref, as
                        // in the standalone Style 12 branch.
                        item_data.Item_Style12.RewardItemList = new ArrayList<>();
                        int cCount = reader.readInt();
                        for (int c = 0; c < cCount; c++) {
                            ProtocolData.PortalItem_Style12_Child citem_data = ProtocolData.getInstance().new PortalItem_Style12_Child();
                            reader.recordBegin();
                            citem_data.Caption = reader.readString();
                            citem_data.RewardImgType = reader.readInt();
                            citem_data.GetCoinCount = reader.readString();
                            reader.recordEnd();
                            item_data.Item_Style12.RewardItemList.add(c, citem_data);
                        }
                        item_data.Item_Style12.GiftDetailHref = reader.readString();
                        reader.recordEnd();
                    }
                    int HasData13 = reader.readInt();
                    if (HasData13 > 0) {
                        item_data.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
                        reader.recordBegin();
                        // ID comes first here, unlike the Style 3 sub-item, where it comes last.
                        item_data.Item_Style13.ID = reader.readString();
                        item_data.Item_Style13.LeftIcon = reader.readString();
                        item_data.Item_Style13.Left = reader.readString();
                        item_data.Item_Style13.LeftHref = reader.readString();
                        item_data.Item_Style13.RightIcon = reader.readString();
                        item_data.Item_Style13.Right = reader.readString();
                        item_data.Item_Style13.RightHref = reader.readString();
                        item_data.Item_Style13.HasSort = reader.readInt();
                        item_data.Item_Style13.AnimateTimer = reader.readInt();
                        item_data.Item_Style13.AnimateOneScreenTimer = reader.readInt();
                        item_data.Item_Style13.AnimateType = reader.readInt();
                        reader.recordEnd();
                    }
                    int HasData14 = reader.readInt();
                    if (HasData14 > 0) {
                        item_data.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
                        reader.recordBegin();
                        item_data.Item_Style14.ID = reader.readString();
                        item_data.Item_Style14.Title = reader.readString();
                        item_data.Item_Style14.Content = reader.readString();
                        item_data.Item_Style14.Href = reader.readString();
                        item_data.Item_Style14.MaxLength = reader.readInt();
                        item_data.Item_Style14.MinLength = reader.readInt();
                        reader.recordEnd();
                    }
                    int HasData15 = reader.readInt();
                    if (HasData15 > 0) {
                        item_data.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
                        reader.recordBegin();
                        item_data.Item_Style15.ID = reader.readString();
                        item_data.Item_Style15.Title = reader.readString();
                        item_data.Item_Style15.SubTitle = reader.readString();
                        item_data.Item_Style15.Img = reader.readString();
                        item_data.Item_Style15.Href = reader.readString();
                        item_data.Item_Style15.Author = reader.readString();
                        item_data.Item_Style15.ResID = reader.readString();
                        item_data.Item_Style15.ResType = reader.readString();
                        item_data.Item_Style15.Introduction = reader.readString();
                        item_data.Item_Style15.TagCount = reader.readInt();
                        item_data.Item_Style15.DefaultSelCount = reader.readInt();
                        item_data.Item_Style15.AdminRecommendUrl = reader.readString();
                        reader.recordEnd();
                    }
                    int HasData16 = reader.readInt();
                    if (HasData16 > 0) {
                        item_data.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
                        reader.recordBegin();
                        item_data.Item_Style16.ID = reader.readString();
                        item_data.Item_Style16.Href = reader.readString();
                        // RecordCount is stored separately. The child loop is bounded by the next
                        // count instead.
                        item_data.Item_Style16.RecordCount = reader.readInt();
                        item_data.Item_Style16.ChildList = new ArrayList<>();
                        int cCount = reader.readInt();
                        for (int c = 0; c < cCount; c++) {
                            ProtocolData.PortalItem_Style16_Child citem_data = ProtocolData.getInstance().new PortalItem_Style16_Child();
                            reader.recordBegin();
                            citem_data.Title = reader.readString();
                            citem_data.Href = reader.readString();
                            citem_data.IsPrivate = reader.readInt();
                            reader.recordEnd();
                            item_data.Item_Style16.ChildList.add(c, citem_data);
                        }
                        reader.recordEnd();
                    }
                    int HasData17 = reader.readInt();
                    if (HasData17 > 0) {
                        item_data.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
                        reader.recordBegin();
                        item_data.Item_Style17.ID = reader.readString();
                        item_data.Item_Style17.Title = reader.readString();
                        item_data.Item_Style17.SubTitle = reader.readString();
                        item_data.Item_Style17.ExtendTitle = reader.readString();
                        item_data.Item_Style17.Content = reader.readString();
                        reader.recordEnd();
                    }

                    // Closes the combined item record opened before the first presence flag, after
                    // all seventeen flags.
                    reader.recordEnd();
                    // b equals the current size, so the item is appended in wire order.
                    pf.DataItemList_Tmp.add(b, item_data);
                }

                // These three form fields come after both item lists. Any change in either list's
                // encoding shifts them.
                pf.FormNextUpdateTimeSpan = reader.readInt();
                pf.FormNextUpdateInterfaceUrl = reader.readString();
                pf.FormName = reader.readString();

                // Closes the form record opened at the start of this iteration.
                reader.recordEnd();
                // a equals the current size, so forms keep their wire order.
                data2.FormList.add(a, pf);
            }

            // FocusFormName follows the last form and is read even when FormList is empty.
            data2.FocusFormName = reader.readString();

            reader.recordEnd();
        }
        // Null when the reader was null or the presence int was not positive. Otherwise this is a
        // fully read response.
        return data2;
    }

}
