package com.nd.netprotocol.netreader;

import java.util.ArrayList;

/**
 * Turns a binary portal response read through NetReader into ProtocolData objects. Each read call
 * takes the next value from the stream, so the order of the reads here is the wire layout. Moving,
 * adding or dropping one read shifts every field after it.
 */
public class ProtocolParser {

    // Reads a portal response: its forms, the items of each form's style and the mixed-style items.
    private static ProtocolData.BaseProtocalData parseProtocol_2011(NetReader readerIn) {
        // A null reader gives null. Callers get null in the same way when the response is absent
        // (see the flag below).
        if (readerIn == null)
            return null;

        ProtocolData.Response_2000 res;
        // The first int is a presence flag and is read before the response record opens. A value
        // of 0 or below, negative included, means no body follows, and the method returns null
        // without reading further.
        if (readerIn.readInt() > 0) {
            // Response_2000 and every item type below are inner classes of ProtocolData, so each
            // is created through the instance returned by getInstance().
            res = ProtocolData.getInstance().new Response_2000();

            // Opens the outer response record. Its recordEnd comes only after FocusFormName, past
            // all forms. Every recordBegin in this method has its recordEnd in the same branch,
            // nested the same way as the records.
            readerIn.recordBegin();

            res.ActionID = readerIn.readString();

            res.ApplicationID = readerIn.readString();

            res.NextUpdateTimeSpan = readerIn.readInt();

            res.Title = readerIn.readString();

            res.FocusTabID = readerIn.readInt();

            res.FrameName = readerIn.readString();

            // The list is always created here, so a response with no forms gets an empty FormList
            // rather than none.
            res.FormList = new ArrayList<ProtocolData.PortalForm>();

            ProtocolData.PortalForm objForm;
            // Form count. Zero or a negative value skips the loop, leaving FormList empty.
            int list_FormSize = readerIn.readInt();
            for (int i = 0; i < list_FormSize; i++) {
                objForm = ProtocolData.getInstance().new PortalForm();

                // One record per form. It stays open across both item lists and closes only after
                // the form trailer (FormNextUpdateTimeSpan, FormNextUpdateInterfaceUrl, FormName).
                readerIn.recordBegin();

                objForm.Style = readerIn.readInt();

                objForm.Caption = readerIn.readString();

                objForm.SubCaption = readerIn.readString();

                objForm.GroupIndex = readerIn.readInt();

                objForm.TabButtonCaption = readerIn.readString();

                objForm.TabButtonAction = readerIn.readString();

                objForm.ListButtonAction = readerIn.readString();

                // This form-level RecordCount is read with readInt64, while the style 16 item
                // RecordCount uses readInt. Keep each width as it is, or every later field of the
                // form moves.
                objForm.RecordCount = readerIn.readInt64();

                objForm.RowCol = readerIn.readInt();

                objForm.Align = readerIn.readInt();

                // Style picks the item layout that follows. Styles 1 to 17 each read a count and
                // then that many items into DataItemList. Any other value reads nothing here, so
                // the next int taken is the mixed-style entry count.
                if (objForm.Style == 1) {

                    // Each branch creates the list with its own element type. For a Style outside
                    // 1 to 17, DataItemList keeps whatever the new PortalForm holds.
                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style1>();

                    ProtocolData.PortalItem_Style1 objItemStyle1;
                    // Item count for this style. Zero or negative leaves the list empty, and
                    // reading moves on to the mixed-style list.
                    int list_Item_Style1 = readerIn.readInt();
                    for (int i1 = 0; i1 < list_Item_Style1; i1++) {
                        objItemStyle1 = ProtocolData.getInstance().new PortalItem_Style1();

                        // Each item is its own record inside the form record, opened before its
                        // first field and closed after its last.
                        readerIn.recordBegin();

                        // Style 1 layout: Title, Img, Href, Timer, CanNotChange, ID. Item_Style1
                        // in the mixed list repeats this order, so change both together.
                        objItemStyle1.Title = readerIn.readString();

                        objItemStyle1.Img = readerIn.readString();

                        objItemStyle1.Href = readerIn.readString();

                        objItemStyle1.Timer = readerIn.readInt();

                        objItemStyle1.CanNotChange = readerIn.readInt();

                        objItemStyle1.ID = readerIn.readString();

                        readerIn.recordEnd();

                        // i1 counts up from 0 and matches the list size, so this add appends and
                        // keeps stream order.
                        objForm.DataItemList.add(i1, objItemStyle1);
                    }
                } else if (objForm.Style == 2) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style2>();

                    ProtocolData.PortalItem_Style2 objItemStyle2;
                    int list_Item_Style2 = readerIn.readInt();
                    for (int i12 = 0; i12 < list_Item_Style2; i12++) {
                        objItemStyle2 = ProtocolData.getInstance().new PortalItem_Style2();

                        readerIn.recordBegin();

                        // Style 2 layout: Title, Img, Href, ID. Item_Style2 in the mixed list
                        // repeats it.
                        objItemStyle2.Title = readerIn.readString();

                        objItemStyle2.Img = readerIn.readString();

                        objItemStyle2.Href = readerIn.readString();

                        objItemStyle2.ID = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i12, objItemStyle2);
                    }
                } else if (objForm.Style == 3) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style3>();

                    ProtocolData.PortalItem_Style3 objItemStyle3;
                    int list_Item_Style3 = readerIn.readInt();
                    for (int i13 = 0; i13 < list_Item_Style3; i13++) {
                        objItemStyle3 = ProtocolData.getInstance().new PortalItem_Style3();

                        readerIn.recordBegin();

                        // Style 3 ends with the HasSort int and then ID. Style 13 carries the same
                        // left/right strings, but it puts ID first and adds three ints after
                        // HasSort, so the two layouts are not interchangeable.
                        objItemStyle3.LeftIcon = readerIn.readString();

                        objItemStyle3.Left = readerIn.readString();

                        objItemStyle3.LeftHref = readerIn.readString();

                        objItemStyle3.RightIcon = readerIn.readString();

                        objItemStyle3.Right = readerIn.readString();

                        objItemStyle3.RightHref = readerIn.readString();

                        objItemStyle3.HasSort = readerIn.readInt();

                        objItemStyle3.ID = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i13, objItemStyle3);
                    }
                } else if (objForm.Style == 4) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style4>();

                    ProtocolData.PortalItem_Style4 objItemStyle4;
                    int list_Item_Style4 = readerIn.readInt();
                    for (int i14 = 0; i14 < list_Item_Style4; i14++) {
                        objItemStyle4 = ProtocolData.getInstance().new PortalItem_Style4();

                        readerIn.recordBegin();

                        // Style 4 is sixteen strings followed by three ints (ImgType, ShowType,
                        // IsRecommend). ID sits after Href in the middle of the strings, not at
                        // the end.
                        objItemStyle4.Img = readerIn.readString();

                        objItemStyle4.Title = readerIn.readString();

                        objItemStyle4.SubTitleIcon = readerIn.readString();

                        objItemStyle4.SubTitle = readerIn.readString();

                        objItemStyle4.Introduce = readerIn.readString();

                        objItemStyle4.UpdateInfo = readerIn.readString();

                        objItemStyle4.Star = readerIn.readString();

                        objItemStyle4.StatInfo = readerIn.readString();

                        objItemStyle4.RightIcon = readerIn.readString();

                        objItemStyle4.RightInfo = readerIn.readString();

                        objItemStyle4.RightAction = readerIn.readString();

                        objItemStyle4.Href = readerIn.readString();

                        objItemStyle4.ID = readerIn.readString();

                        objItemStyle4.RightImg = readerIn.readString();

                        objItemStyle4.RightImgText = readerIn.readString();

                        objItemStyle4.BackGroundHref = readerIn.readString();

                        objItemStyle4.ImgType = readerIn.readInt();

                        objItemStyle4.ShowType = readerIn.readInt();

                        objItemStyle4.IsRecommend = readerIn.readInt();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i14, objItemStyle4);
                    }
                } else if (objForm.Style == 5) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style5>();

                    ProtocolData.PortalItem_Style5 objItemStyle5;
                    int list_Item_Style5 = readerIn.readInt();
                    for (int i15 = 0; i15 < list_Item_Style5; i15++) {
                        objItemStyle5 = ProtocolData.getInstance().new PortalItem_Style5();

                        readerIn.recordBegin();

                        // MaxRows is the only int in style 5, read between InnerHtml and ID.
                        objItemStyle5.Title = readerIn.readString();

                        objItemStyle5.SubTitle = readerIn.readString();

                        objItemStyle5.Introduce = readerIn.readString();

                        objItemStyle5.InnerHtml = readerIn.readString();

                        objItemStyle5.MaxRows = readerIn.readInt();

                        objItemStyle5.ID = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i15, objItemStyle5);
                    }
                } else if (objForm.Style == 6) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style6>();

                    ProtocolData.PortalItem_Style6 objItemStyle6;
                    int list_Item_Style6 = readerIn.readInt();
                    for (int i16 = 0; i16 < list_Item_Style6; i16++) {
                        objItemStyle6 = ProtocolData.getInstance().new PortalItem_Style6();

                        readerIn.recordBegin();

                        // In style 6, ID is read fifth, before UpHref and DownHref.
                        objItemStyle6.UpButton = readerIn.readString();

                        objItemStyle6.CenterButton = readerIn.readString();

                        objItemStyle6.CenterButtonAction = readerIn.readString();

                        objItemStyle6.DownButton = readerIn.readString();

                        objItemStyle6.ID = readerIn.readString();

                        objItemStyle6.UpHref = readerIn.readString();

                        objItemStyle6.DownHref = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i16, objItemStyle6);
                    }
                } else if (objForm.Style == 7) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style7>();

                    ProtocolData.PortalItem_Style7 objItemStyle7;
                    int list_Item_Style7 = readerIn.readInt();
                    for (int i17 = 0; i17 < list_Item_Style7; i17++) {
                        objItemStyle7 = ProtocolData.getInstance().new PortalItem_Style7();

                        readerIn.recordBegin();

                        // Style 7 opens with an int (MockType) rather than a string.
                        objItemStyle7.MockType = readerIn.readInt();

                        objItemStyle7.Caption = readerIn.readString();

                        objItemStyle7.Img = readerIn.readString();

                        objItemStyle7.Href = readerIn.readString();

                        objItemStyle7.ID = readerIn.readString();

                        objItemStyle7.ResID = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i17, objItemStyle7);
                    }
                } else if (objForm.Style == 8) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style8>();

                    ProtocolData.PortalItem_Style8 objItemStyle8;
                    int list_Item_Style8 = readerIn.readInt();
                    for (int i18 = 0; i18 < list_Item_Style8; i18++) {
                        objItemStyle8 = ProtocolData.getInstance().new PortalItem_Style8();

                        readerIn.recordBegin();

                        // Style 8 reads Star as a string. The ints are HasCollect, between Star
                        // and FlowerNum, and then HasFlower and HasEgg after BookOtherInfo. ID and
                        // TitleMessage come last.
                        objItemStyle8.ResID = readerIn.readString();

                        objItemStyle8.ResType = readerIn.readString();

                        objItemStyle8.OldPandaResType = readerIn.readString();

                        objItemStyle8.Img = readerIn.readString();

                        objItemStyle8.Title = readerIn.readString();

                        objItemStyle8.PriceIcon = readerIn.readString();

                        objItemStyle8.Star = readerIn.readString();

                        objItemStyle8.HasCollect = readerIn.readInt();

                        objItemStyle8.FlowerNum = readerIn.readString();

                        objItemStyle8.EggNum = readerIn.readString();

                        objItemStyle8.CollectAction = readerIn.readString();

                        objItemStyle8.ShareBookUrl = readerIn.readString();

                        objItemStyle8.BookOtherInfo = readerIn.readString();

                        objItemStyle8.HasFlower = readerIn.readInt();

                        objItemStyle8.HasEgg = readerIn.readInt();

                        objItemStyle8.ID = readerIn.readString();

                        objItemStyle8.TitleMessage = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i18, objItemStyle8);
                    }
                } else if (objForm.Style == 9) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style9>();

                    ProtocolData.PortalItem_Style9 objItemStyle9;
                    int list_Item_Style9 = readerIn.readInt();
                    for (int i19 = 0; i19 < list_Item_Style9; i19++) {
                        objItemStyle9 = ProtocolData.getInstance().new PortalItem_Style9();

                        readerIn.recordBegin();

                        // In style 9, Score is an int while UpCount, MsgCount and RewardCoin are
                        // strings. IsClub, IsUp, MaxRows, IsCommentDetail and HasUpVote are ints.
                        objItemStyle9.Img = readerIn.readString();

                        objItemStyle9.BookHref = readerIn.readString();

                        objItemStyle9.UserName = readerIn.readString();

                        objItemStyle9.UserNameHref = readerIn.readString();

                        objItemStyle9.SubTitle = readerIn.readString();

                        objItemStyle9.CommentTitle = readerIn.readString();

                        objItemStyle9.Content = readerIn.readString();

                        objItemStyle9.StatInfo = readerIn.readString();

                        objItemStyle9.Score = readerIn.readInt();

                        objItemStyle9.UpCount = readerIn.readString();

                        objItemStyle9.MsgCount = readerIn.readString();

                        objItemStyle9.RewardCoin = readerIn.readString();

                        objItemStyle9.IsClub = readerIn.readInt();

                        objItemStyle9.IsUp = readerIn.readInt();

                        objItemStyle9.Href = readerIn.readString();

                        objItemStyle9.ReplyHref = readerIn.readString();

                        objItemStyle9.MaxRows = readerIn.readInt();

                        objItemStyle9.IsCommentDetail = readerIn.readInt();

                        objItemStyle9.HasUpVote = readerIn.readInt();

                        // Presence flag for one nested PortalItem_Style9_Child record; despite its
                        // name ChildList holds a single object here. At 0 or below nothing is read
                        // for it, and ChildList keeps what the new item holds.
                        if (readerIn.readInt() > 0) {
                            objItemStyle9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();

                            readerIn.recordBegin();

                            // The child repeats the parent's field order and then adds its own
                            // CommentID and ID, all inside the child's record.
                            objItemStyle9.ChildList.Img = readerIn.readString();

                            objItemStyle9.ChildList.BookHref = readerIn.readString();

                            objItemStyle9.ChildList.UserName = readerIn.readString();

                            objItemStyle9.ChildList.UserNameHref = readerIn.readString();

                            objItemStyle9.ChildList.SubTitle = readerIn.readString();

                            objItemStyle9.ChildList.CommentTitle = readerIn.readString();

                            objItemStyle9.ChildList.Content = readerIn.readString();

                            objItemStyle9.ChildList.StatInfo = readerIn.readString();

                            objItemStyle9.ChildList.Score = readerIn.readInt();

                            objItemStyle9.ChildList.UpCount = readerIn.readString();

                            objItemStyle9.ChildList.MsgCount = readerIn.readString();

                            objItemStyle9.ChildList.RewardCoin = readerIn.readString();

                            objItemStyle9.ChildList.IsClub = readerIn.readInt();

                            objItemStyle9.ChildList.IsUp = readerIn.readInt();

                            objItemStyle9.ChildList.Href = readerIn.readString();

                            objItemStyle9.ChildList.ReplyHref = readerIn.readString();

                            objItemStyle9.ChildList.MaxRows = readerIn.readInt();

                            objItemStyle9.ChildList.IsCommentDetail = readerIn.readInt();

                            objItemStyle9.ChildList.HasUpVote = readerIn.readInt();

                            objItemStyle9.ChildList.CommentID = readerIn.readString();

                            objItemStyle9.ChildList.ID = readerIn.readString();

                            readerIn.recordEnd();
                        }

                        // The parent's CommentID and ID come after the optional child, so they are
                        // read whether the child was present or not.
                        objItemStyle9.CommentID = readerIn.readString();

                        objItemStyle9.ID = readerIn.readString();

                        // Closes the style 9 item. This must follow the child's recordEnd so the
                        // records stay nested.
                        readerIn.recordEnd();

                        objForm.DataItemList.add(i19, objItemStyle9);
                    }
                } else if (objForm.Style == 10) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style10>();

                    ProtocolData.PortalItem_Style10 objItemStyle10;
                    int list_Item_Style10 = readerIn.readInt();
                    for (int i110 = 0; i110 < list_Item_Style10; i110++) {
                        objItemStyle10 = ProtocolData.getInstance().new PortalItem_Style10();

                        readerIn.recordBegin();

                        // Style 10 mixes the ints HeroStar and HeroAreaType among its strings.
                        // UserNameHref comes after ID.
                        objItemStyle10.Img = readerIn.readString();

                        objItemStyle10.HeroStarImg = readerIn.readString();

                        objItemStyle10.HeroLevelImg = readerIn.readString();

                        objItemStyle10.HeroStar = readerIn.readInt();

                        objItemStyle10.UserAccount = readerIn.readString();

                        objItemStyle10.StatInfo = readerIn.readString();

                        objItemStyle10.RightInfo = readerIn.readString();

                        objItemStyle10.HeroAreaType = readerIn.readInt();

                        objItemStyle10.ID = readerIn.readString();

                        objItemStyle10.UserNameHref = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i110, objItemStyle10);
                    }
                } else if (objForm.Style == 11) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style11>();

                    ProtocolData.PortalItem_Style11 objItemStyle11;
                    int list_Item_Style11 = readerIn.readInt();
                    for (int i111 = 0; i111 < list_Item_Style11; i111++) {
                        objItemStyle11 = ProtocolData.getInstance().new PortalItem_Style11();

                        readerIn.recordBegin();

                        // Style 11 starts with a nested child list and reads its ID only after the
                        // children. The item record stays open across the child loop.
                        objItemStyle11.ChildList = new ArrayList<ProtocolData.PortalItem_Style11_Child>();

                        ProtocolData.PortalItem_Style11_Child objItemStyle11Child;
                        // Child count. Zero or negative gives an empty ChildList, and ID is still
                        // read next.
                        int list_Item_Style11_Child = readerIn.readInt();
                        for (int i2 = 0; i2 < list_Item_Style11_Child; i2++) {
                            objItemStyle11Child = ProtocolData.getInstance().new PortalItem_Style11_Child();

                            readerIn.recordBegin();

                            objItemStyle11Child.LengthInfo = readerIn.readString();

                            objItemStyle11Child.MessageInfo = readerIn.readString();

                            objItemStyle11Child.TicketInfo = readerIn.readString();

                            readerIn.recordEnd();

                            // i2 counts from 0, so this appends the child in stream order.
                            objItemStyle11.ChildList.add(i2, objItemStyle11Child);
                        }

                        objItemStyle11.ID = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i111, objItemStyle11);
                    }
                } else if (objForm.Style == 12) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style12>();

                    ProtocolData.PortalItem_Style12 objItemStyle12;
                    int list_Item_Style12 = readerIn.readInt();
                    for (int i112 = 0; i112 < list_Item_Style12; i112++) {
                        objItemStyle12 = ProtocolData.getInstance().new PortalItem_Style12();

                        readerIn.recordBegin();

                        // Style 12 order: ID, three reward strings, the reward child list, then
                        // GiftDetailHref last.
                        objItemStyle12.ID = readerIn.readString();

                        objItemStyle12.UserRewardMessageInfo = readerIn.readString();

                        objItemStyle12.UserRewardButtonCaption = readerIn.readString();

                        objItemStyle12.UserRewardActionUrl = readerIn.readString();

                        objItemStyle12.RewardItemList = new ArrayList<ProtocolData.PortalItem_Style12_Child>();

                        ProtocolData.PortalItem_Style12_Child objItemStyle12Child;
                        // Reward child count. GiftDetailHref follows the last child, and it is
                        // read even when the count is zero or negative.
                        int list_Item_Style12_Child = readerIn.readInt();
                        for (int i3 = 0; i3 < list_Item_Style12_Child; i3++) {
                            objItemStyle12Child = ProtocolData.getInstance().new PortalItem_Style12_Child();

                            readerIn.recordBegin();

                            objItemStyle12Child.Caption = readerIn.readString();

                            // RewardImgType is an int between two strings.
                            objItemStyle12Child.RewardImgType = readerIn.readInt();

                            objItemStyle12Child.GetCoinCount = readerIn.readString();

                            readerIn.recordEnd();

                            objItemStyle12.RewardItemList.add(i3, objItemStyle12Child);
                        }

                        objItemStyle12.GiftDetailHref = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i112, objItemStyle12);
                    }
                } else if (objForm.Style == 13) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style13>();

                    ProtocolData.PortalItem_Style13 objItemStyle13;
                    int list_Item_Style13 = readerIn.readInt();
                    for (int i113 = 0; i113 < list_Item_Style13; i113++) {
                        objItemStyle13 = ProtocolData.getInstance().new PortalItem_Style13();

                        readerIn.recordBegin();

                        // Style 13 puts ID first, unlike style 3.
                        objItemStyle13.ID = readerIn.readString();

                        objItemStyle13.LeftIcon = readerIn.readString();

                        objItemStyle13.Left = readerIn.readString();

                        objItemStyle13.LeftHref = readerIn.readString();

                        objItemStyle13.RightIcon = readerIn.readString();

                        objItemStyle13.Right = readerIn.readString();

                        objItemStyle13.RightHref = readerIn.readString();

                        objItemStyle13.HasSort = readerIn.readInt();

                        // Three ints in a row (AnimateTimer, AnimateOneScreenTimer, AnimateType).
                        // Swapping any two would swap their values without any read failing.
                        objItemStyle13.AnimateTimer = readerIn.readInt();

                        objItemStyle13.AnimateOneScreenTimer = readerIn.readInt();

                        objItemStyle13.AnimateType = readerIn.readInt();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i113, objItemStyle13);
                    }
                } else if (objForm.Style == 14) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style14>();

                    ProtocolData.PortalItem_Style14 objItemStyle14;
                    int list_Item_Style14 = readerIn.readInt();
                    for (int i114 = 0; i114 < list_Item_Style14; i114++) {
                        objItemStyle14 = ProtocolData.getInstance().new PortalItem_Style14();

                        readerIn.recordBegin();

                        // Style 14: four strings, then MaxLength before MinLength. Both are ints,
                        // so a swap here would not show up in the stream.
                        objItemStyle14.ID = readerIn.readString();

                        objItemStyle14.Title = readerIn.readString();

                        objItemStyle14.Content = readerIn.readString();

                        objItemStyle14.Href = readerIn.readString();

                        objItemStyle14.MaxLength = readerIn.readInt();

                        objItemStyle14.MinLength = readerIn.readInt();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i114, objItemStyle14);
                    }
                } else if (objForm.Style == 15) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style15>();

                    ProtocolData.PortalItem_Style15 objItemStyle15;
                    int list_Item_Style15 = readerIn.readInt();
                    for (int i115 = 0; i115 < list_Item_Style15; i115++) {
                        objItemStyle15 = ProtocolData.getInstance().new PortalItem_Style15();

                        readerIn.recordBegin();

                        // Style 15: nine strings, then the ints TagCount and DefaultSelCount, then
                        // AdminRecommendUrl.
                        objItemStyle15.ID = readerIn.readString();

                        objItemStyle15.Title = readerIn.readString();

                        objItemStyle15.SubTitle = readerIn.readString();

                        objItemStyle15.Img = readerIn.readString();

                        objItemStyle15.Href = readerIn.readString();

                        objItemStyle15.Author = readerIn.readString();

                        objItemStyle15.ResID = readerIn.readString();

                        objItemStyle15.ResType = readerIn.readString();

                        objItemStyle15.Introduction = readerIn.readString();

                        objItemStyle15.TagCount = readerIn.readInt();

                        objItemStyle15.DefaultSelCount = readerIn.readInt();

                        objItemStyle15.AdminRecommendUrl = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i115, objItemStyle15);
                    }
                } else if (objForm.Style == 16) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style16>();

                    ProtocolData.PortalItem_Style16 objItemStyle16;
                    int list_Item_Style16 = readerIn.readInt();
                    for (int i116 = 0; i116 < list_Item_Style16; i116++) {
                        objItemStyle16 = ProtocolData.getInstance().new PortalItem_Style16();

                        readerIn.recordBegin();

                        objItemStyle16.ID = readerIn.readString();

                        objItemStyle16.Href = readerIn.readString();

                        // This RecordCount is read with readInt, unlike the form-level one.
                        objItemStyle16.RecordCount = readerIn.readInt();

                        // Nothing follows the style 16 children, so the item record closes right
                        // after the child loop.
                        objItemStyle16.ChildList = new ArrayList<ProtocolData.PortalItem_Style16_Child>();

                        ProtocolData.PortalItem_Style16_Child objItemStyle16Child;
                        int list_Item_Style16_Child = readerIn.readInt();
                        for (int i4 = 0; i4 < list_Item_Style16_Child; i4++) {
                            objItemStyle16Child = ProtocolData.getInstance().new PortalItem_Style16_Child();

                            readerIn.recordBegin();

                            objItemStyle16Child.Title = readerIn.readString();

                            objItemStyle16Child.Href = readerIn.readString();

                            // IsPrivate is the only int in a style 16 child, read last.
                            objItemStyle16Child.IsPrivate = readerIn.readInt();

                            readerIn.recordEnd();

                            objItemStyle16.ChildList.add(i4, objItemStyle16Child);
                        }

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i116, objItemStyle16);
                    }
                } else if (objForm.Style == 17) {

                    objForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style17>();

                    ProtocolData.PortalItem_Style17 objItemStyle17;
                    int list_Item_Style17 = readerIn.readInt();
                    for (int i117 = 0; i117 < list_Item_Style17; i117++) {
                        objItemStyle17 = ProtocolData.getInstance().new PortalItem_Style17();

                        readerIn.recordBegin();

                        // Style 17 is five strings and no ints.
                        objItemStyle17.ID = readerIn.readString();

                        objItemStyle17.Title = readerIn.readString();

                        objItemStyle17.SubTitle = readerIn.readString();

                        objItemStyle17.ExtendTitle = readerIn.readString();

                        objItemStyle17.Content = readerIn.readString();

                        readerIn.recordEnd();

                        objForm.DataItemList.add(i117, objItemStyle17);
                    }
                }

                // The mixed-style list is read for every form whatever its Style. It comes after
                // the style-specific list, or directly after Align when Style is outside 1 to 17.
                objForm.DataItemList_Tmp = new ArrayList<ProtocolData.PortalItem_StyleALL>();

                ProtocolData.PortalItem_StyleALL objItemStyleAll;
                // Entry count. Zero or negative leaves DataItemList_Tmp empty, and the form
                // trailer is read next.
                int list_Item_StyleAll = readerIn.readInt();
                for (int i118 = 0; i118 < list_Item_StyleAll; i118++) {
                    objItemStyleAll = ProtocolData.getInstance().new PortalItem_StyleALL();

                    // Opens the entry record. It closes only after all 17 slots.
                    readerIn.recordBegin();

                    // Each entry has 17 optional slots in fixed order, Style 1 through Style 17,
                    // and each slot has its own presence flag. Every flag is read even when it is
                    // 0, so an entry always consumes at least 17 ints, and one entry can fill
                    // several slots. A slot whose flag is 0 or below keeps what the new
                    // PortalItem_StyleALL holds.
                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();

                        readerIn.recordBegin();

                        // Same field order as the style 1 loop above.
                        objItemStyleAll.Item_Style1.Title = readerIn.readString();

                        objItemStyleAll.Item_Style1.Img = readerIn.readString();

                        objItemStyleAll.Item_Style1.Href = readerIn.readString();

                        objItemStyleAll.Item_Style1.Timer = readerIn.readInt();

                        objItemStyleAll.Item_Style1.CanNotChange = readerIn.readInt();

                        objItemStyleAll.Item_Style1.ID = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();

                        readerIn.recordBegin();

                        // Same field order as the style 2 loop above.
                        objItemStyleAll.Item_Style2.Title = readerIn.readString();

                        objItemStyleAll.Item_Style2.Img = readerIn.readString();

                        objItemStyleAll.Item_Style2.Href = readerIn.readString();

                        objItemStyleAll.Item_Style2.ID = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();

                        readerIn.recordBegin();

                        // Same field order as the style 3 loop above.
                        objItemStyleAll.Item_Style3.LeftIcon = readerIn.readString();

                        objItemStyleAll.Item_Style3.Left = readerIn.readString();

                        objItemStyleAll.Item_Style3.LeftHref = readerIn.readString();

                        objItemStyleAll.Item_Style3.RightIcon = readerIn.readString();

                        objItemStyleAll.Item_Style3.Right = readerIn.readString();

                        objItemStyleAll.Item_Style3.RightHref = readerIn.readString();

                        objItemStyleAll.Item_Style3.HasSort = readerIn.readInt();

                        objItemStyleAll.Item_Style3.ID = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();

                        readerIn.recordBegin();

                        // Same field order as the style 4 loop above.
                        objItemStyleAll.Item_Style4.Img = readerIn.readString();

                        objItemStyleAll.Item_Style4.Title = readerIn.readString();

                        objItemStyleAll.Item_Style4.SubTitleIcon = readerIn.readString();

                        objItemStyleAll.Item_Style4.SubTitle = readerIn.readString();

                        objItemStyleAll.Item_Style4.Introduce = readerIn.readString();

                        objItemStyleAll.Item_Style4.UpdateInfo = readerIn.readString();

                        objItemStyleAll.Item_Style4.Star = readerIn.readString();

                        objItemStyleAll.Item_Style4.StatInfo = readerIn.readString();

                        objItemStyleAll.Item_Style4.RightIcon = readerIn.readString();

                        objItemStyleAll.Item_Style4.RightInfo = readerIn.readString();

                        objItemStyleAll.Item_Style4.RightAction = readerIn.readString();

                        objItemStyleAll.Item_Style4.Href = readerIn.readString();

                        objItemStyleAll.Item_Style4.ID = readerIn.readString();

                        objItemStyleAll.Item_Style4.RightImg = readerIn.readString();

                        objItemStyleAll.Item_Style4.RightImgText = readerIn.readString();

                        objItemStyleAll.Item_Style4.BackGroundHref = readerIn.readString();

                        objItemStyleAll.Item_Style4.ImgType = readerIn.readInt();

                        objItemStyleAll.Item_Style4.ShowType = readerIn.readInt();

                        objItemStyleAll.Item_Style4.IsRecommend = readerIn.readInt();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style5.Title = readerIn.readString();

                        objItemStyleAll.Item_Style5.SubTitle = readerIn.readString();

                        objItemStyleAll.Item_Style5.Introduce = readerIn.readString();

                        objItemStyleAll.Item_Style5.InnerHtml = readerIn.readString();

                        objItemStyleAll.Item_Style5.MaxRows = readerIn.readInt();

                        objItemStyleAll.Item_Style5.ID = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style6.UpButton = readerIn.readString();

                        objItemStyleAll.Item_Style6.CenterButton = readerIn.readString();

                        objItemStyleAll.Item_Style6.CenterButtonAction = readerIn.readString();

                        objItemStyleAll.Item_Style6.DownButton = readerIn.readString();

                        objItemStyleAll.Item_Style6.ID = readerIn.readString();

                        objItemStyleAll.Item_Style6.UpHref = readerIn.readString();

                        objItemStyleAll.Item_Style6.DownHref = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style7.MockType = readerIn.readInt();

                        objItemStyleAll.Item_Style7.Caption = readerIn.readString();

                        objItemStyleAll.Item_Style7.Img = readerIn.readString();

                        objItemStyleAll.Item_Style7.Href = readerIn.readString();

                        objItemStyleAll.Item_Style7.ID = readerIn.readString();

                        objItemStyleAll.Item_Style7.ResID = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style8.ResID = readerIn.readString();

                        objItemStyleAll.Item_Style8.ResType = readerIn.readString();

                        objItemStyleAll.Item_Style8.OldPandaResType = readerIn.readString();

                        objItemStyleAll.Item_Style8.Img = readerIn.readString();

                        objItemStyleAll.Item_Style8.Title = readerIn.readString();

                        objItemStyleAll.Item_Style8.PriceIcon = readerIn.readString();

                        objItemStyleAll.Item_Style8.Star = readerIn.readString();

                        objItemStyleAll.Item_Style8.HasCollect = readerIn.readInt();

                        objItemStyleAll.Item_Style8.FlowerNum = readerIn.readString();

                        objItemStyleAll.Item_Style8.EggNum = readerIn.readString();

                        objItemStyleAll.Item_Style8.CollectAction = readerIn.readString();

                        objItemStyleAll.Item_Style8.ShareBookUrl = readerIn.readString();

                        objItemStyleAll.Item_Style8.BookOtherInfo = readerIn.readString();

                        objItemStyleAll.Item_Style8.HasFlower = readerIn.readInt();

                        objItemStyleAll.Item_Style8.HasEgg = readerIn.readInt();

                        objItemStyleAll.Item_Style8.ID = readerIn.readString();

                        objItemStyleAll.Item_Style8.TitleMessage = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style9.Img = readerIn.readString();

                        objItemStyleAll.Item_Style9.BookHref = readerIn.readString();

                        objItemStyleAll.Item_Style9.UserName = readerIn.readString();

                        objItemStyleAll.Item_Style9.UserNameHref = readerIn.readString();

                        objItemStyleAll.Item_Style9.SubTitle = readerIn.readString();

                        objItemStyleAll.Item_Style9.CommentTitle = readerIn.readString();

                        objItemStyleAll.Item_Style9.Content = readerIn.readString();

                        objItemStyleAll.Item_Style9.StatInfo = readerIn.readString();

                        objItemStyleAll.Item_Style9.Score = readerIn.readInt();

                        objItemStyleAll.Item_Style9.UpCount = readerIn.readString();

                        objItemStyleAll.Item_Style9.MsgCount = readerIn.readString();

                        objItemStyleAll.Item_Style9.RewardCoin = readerIn.readString();

                        objItemStyleAll.Item_Style9.IsClub = readerIn.readInt();

                        objItemStyleAll.Item_Style9.IsUp = readerIn.readInt();

                        objItemStyleAll.Item_Style9.Href = readerIn.readString();

                        objItemStyleAll.Item_Style9.ReplyHref = readerIn.readString();

                        objItemStyleAll.Item_Style9.MaxRows = readerIn.readInt();

                        objItemStyleAll.Item_Style9.IsCommentDetail = readerIn.readInt();

                        objItemStyleAll.Item_Style9.HasUpVote = readerIn.readInt();

                        // As in the style 9 loop, the single nested child has its own presence
                        // flag and is read before the parent's CommentID and ID.
                        if (readerIn.readInt() > 0) {
                            objItemStyleAll.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();

                            readerIn.recordBegin();

                            objItemStyleAll.Item_Style9.ChildList.Img = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.BookHref = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.UserName = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.UserNameHref = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.SubTitle = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.CommentTitle = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.Content = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.StatInfo = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.Score = readerIn.readInt();

                            objItemStyleAll.Item_Style9.ChildList.UpCount = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.MsgCount = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.RewardCoin = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.IsClub = readerIn.readInt();

                            objItemStyleAll.Item_Style9.ChildList.IsUp = readerIn.readInt();

                            objItemStyleAll.Item_Style9.ChildList.Href = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.ReplyHref = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.MaxRows = readerIn.readInt();

                            objItemStyleAll.Item_Style9.ChildList.IsCommentDetail = readerIn.readInt();

                            objItemStyleAll.Item_Style9.ChildList.HasUpVote = readerIn.readInt();

                            objItemStyleAll.Item_Style9.ChildList.CommentID = readerIn.readString();

                            objItemStyleAll.Item_Style9.ChildList.ID = readerIn.readString();

                            readerIn.recordEnd();
                        }

                        // Read whether or not the nested child was present.
                        objItemStyleAll.Item_Style9.CommentID = readerIn.readString();

                        objItemStyleAll.Item_Style9.ID = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style10.Img = readerIn.readString();

                        objItemStyleAll.Item_Style10.HeroStarImg = readerIn.readString();

                        objItemStyleAll.Item_Style10.HeroLevelImg = readerIn.readString();

                        objItemStyleAll.Item_Style10.HeroStar = readerIn.readInt();

                        objItemStyleAll.Item_Style10.UserAccount = readerIn.readString();

                        objItemStyleAll.Item_Style10.StatInfo = readerIn.readString();

                        objItemStyleAll.Item_Style10.RightInfo = readerIn.readString();

                        objItemStyleAll.Item_Style10.HeroAreaType = readerIn.readInt();

                        objItemStyleAll.Item_Style10.ID = readerIn.readString();

                        objItemStyleAll.Item_Style10.UserNameHref = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();

                        readerIn.recordBegin();

                        // As in the style 11 loop, the children come before ID inside the open
                        // slot record.
                        objItemStyleAll.Item_Style11.ChildList = new ArrayList<ProtocolData.PortalItem_Style11_Child>();

                        ProtocolData.PortalItem_Style11_Child objItemStyleAll_Item_Style11Child;
                        int list_ALL_Item_Style11_Child = readerIn.readInt();
                        for (int i5 = 0; i5 < list_ALL_Item_Style11_Child; i5++) {
                            objItemStyleAll_Item_Style11Child = ProtocolData.getInstance().new PortalItem_Style11_Child();

                            readerIn.recordBegin();

                            objItemStyleAll_Item_Style11Child.LengthInfo = readerIn.readString();

                            objItemStyleAll_Item_Style11Child.MessageInfo = readerIn.readString();

                            objItemStyleAll_Item_Style11Child.TicketInfo = readerIn.readString();

                            readerIn.recordEnd();

                            objItemStyleAll.Item_Style11.ChildList.add(i5, objItemStyleAll_Item_Style11Child);
                        }

                        objItemStyleAll.Item_Style11.ID = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style12.ID = readerIn.readString();

                        objItemStyleAll.Item_Style12.UserRewardMessageInfo = readerIn.readString();

                        objItemStyleAll.Item_Style12.UserRewardButtonCaption = readerIn.readString();

                        objItemStyleAll.Item_Style12.UserRewardActionUrl = readerIn.readString();

                        // As in the style 12 loop, GiftDetailHref follows the reward children.
                        objItemStyleAll.Item_Style12.RewardItemList = new ArrayList<ProtocolData.PortalItem_Style12_Child>();

                        ProtocolData.PortalItem_Style12_Child objItemStyleAll_Item_Style12Child;
                        int list_ALL_Item_Style12_Child = readerIn.readInt();
                        for (int i6 = 0; i6 < list_ALL_Item_Style12_Child; i6++) {
                            objItemStyleAll_Item_Style12Child = ProtocolData.getInstance().new PortalItem_Style12_Child();

                            readerIn.recordBegin();

                            objItemStyleAll_Item_Style12Child.Caption = readerIn.readString();

                            objItemStyleAll_Item_Style12Child.RewardImgType = readerIn.readInt();

                            objItemStyleAll_Item_Style12Child.GetCoinCount = readerIn.readString();

                            readerIn.recordEnd();

                            objItemStyleAll.Item_Style12.RewardItemList.add(i6, objItemStyleAll_Item_Style12Child);
                        }

                        objItemStyleAll.Item_Style12.GiftDetailHref = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style13.ID = readerIn.readString();

                        objItemStyleAll.Item_Style13.LeftIcon = readerIn.readString();

                        objItemStyleAll.Item_Style13.Left = readerIn.readString();

                        objItemStyleAll.Item_Style13.LeftHref = readerIn.readString();

                        objItemStyleAll.Item_Style13.RightIcon = readerIn.readString();

                        objItemStyleAll.Item_Style13.Right = readerIn.readString();

                        objItemStyleAll.Item_Style13.RightHref = readerIn.readString();

                        objItemStyleAll.Item_Style13.HasSort = readerIn.readInt();

                        objItemStyleAll.Item_Style13.AnimateTimer = readerIn.readInt();

                        objItemStyleAll.Item_Style13.AnimateOneScreenTimer = readerIn.readInt();

                        objItemStyleAll.Item_Style13.AnimateType = readerIn.readInt();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style14.ID = readerIn.readString();

                        objItemStyleAll.Item_Style14.Title = readerIn.readString();

                        objItemStyleAll.Item_Style14.Content = readerIn.readString();

                        objItemStyleAll.Item_Style14.Href = readerIn.readString();

                        objItemStyleAll.Item_Style14.MaxLength = readerIn.readInt();

                        objItemStyleAll.Item_Style14.MinLength = readerIn.readInt();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style15.ID = readerIn.readString();

                        objItemStyleAll.Item_Style15.Title = readerIn.readString();

                        objItemStyleAll.Item_Style15.SubTitle = readerIn.readString();

                        objItemStyleAll.Item_Style15.Img = readerIn.readString();

                        objItemStyleAll.Item_Style15.Href = readerIn.readString();

                        objItemStyleAll.Item_Style15.Author = readerIn.readString();

                        objItemStyleAll.Item_Style15.ResID = readerIn.readString();

                        objItemStyleAll.Item_Style15.ResType = readerIn.readString();

                        objItemStyleAll.Item_Style15.Introduction = readerIn.readString();

                        objItemStyleAll.Item_Style15.TagCount = readerIn.readInt();

                        objItemStyleAll.Item_Style15.DefaultSelCount = readerIn.readInt();

                        objItemStyleAll.Item_Style15.AdminRecommendUrl = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style16.ID = readerIn.readString();

                        objItemStyleAll.Item_Style16.Href = readerIn.readString();

                        // Read as a 32-bit int, as in the style 16 loop.
                        objItemStyleAll.Item_Style16.RecordCount = readerIn.readInt();

                        objItemStyleAll.Item_Style16.ChildList = new ArrayList<ProtocolData.PortalItem_Style16_Child>();

                        ProtocolData.PortalItem_Style16_Child objItemStyleAll_Item_Style16Child;
                        int list_ALL_Item_Style16_Child = readerIn.readInt();
                        for (int i7 = 0; i7 < list_ALL_Item_Style16_Child; i7++) {
                            objItemStyleAll_Item_Style16Child = ProtocolData.getInstance().new PortalItem_Style16_Child();

                            readerIn.recordBegin();

                            objItemStyleAll_Item_Style16Child.Title = readerIn.readString();

                            objItemStyleAll_Item_Style16Child.Href = readerIn.readString();

                            objItemStyleAll_Item_Style16Child.IsPrivate = readerIn.readInt();

                            readerIn.recordEnd();

                            objItemStyleAll.Item_Style16.ChildList.add(i7, objItemStyleAll_Item_Style16Child);
                        }

                        // Closes the style 16 slot right after its children, since no field
                        // follows them.
                        readerIn.recordEnd();
                    }

                    if (readerIn.readInt() > 0) {
                        objItemStyleAll.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();

                        readerIn.recordBegin();

                        objItemStyleAll.Item_Style17.ID = readerIn.readString();

                        objItemStyleAll.Item_Style17.Title = readerIn.readString();

                        objItemStyleAll.Item_Style17.SubTitle = readerIn.readString();

                        objItemStyleAll.Item_Style17.ExtendTitle = readerIn.readString();

                        objItemStyleAll.Item_Style17.Content = readerIn.readString();

                        readerIn.recordEnd();
                    }

                    // Closes the entry after the Style 17 slot. This must stay below all 17 slot
                    // blocks.
                    readerIn.recordEnd();

                    // i118 counts from 0, so entries are appended in stream order.
                    objForm.DataItemList_Tmp.add(i118, objItemStyleAll);
                }

                // The form trailer follows the mixed list. These three fields are the last values
                // inside each form record.
                objForm.FormNextUpdateTimeSpan = readerIn.readInt();

                objForm.FormNextUpdateInterfaceUrl = readerIn.readString();

                objForm.FormName = readerIn.readString();

                readerIn.recordEnd();

                // Appends, so FormList order matches the stream.
                res.FormList.add(i, objForm);
            }

            // FocusFormName follows the last form and is read even when there are no forms.
            res.FocusFormName = readerIn.readString();

            readerIn.recordEnd();

            return res;
        } else {
            // Absent response: only the presence flag was consumed.
            res = null;
        }

        return res;
    }
}
