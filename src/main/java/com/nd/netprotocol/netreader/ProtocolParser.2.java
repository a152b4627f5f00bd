package com.nd.netprotocol.netreader;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Turns NetReader streams into ProtocolData objects. Each parser reads fields strictly in wire
 * order.
 */
public class ProtocolParser {
    /**
     * 解析门户协议
     */
    private static ProtocolData.BaseProtocalData parseProtocol_1003(NetReader nr) {
        // Parses a portal response as one sequential read from nr. Fields carry no tags and
        // nothing is skipped, so the order of the reads is the layout. Returns null for a null
        // reader or when the leading int is not positive.
        if(nr == null) {
            return null;
        }

        // The leading int is consumed before any record is opened. If it is zero or negative,
        // parsing stops here with null and nothing else is read, so a response object is built
        // only when this value is positive.
        if(nr.readInt() <= 0) {
            return null;
        }

        // requireNonNull throws NullPointerException when getInstance yields null, so that case
        // fails loudly here instead of returning null. Every inner-class object in this method is
        // created through that instance.
        ProtocolData.Response_1003 data = Objects.requireNonNull(ProtocolData.getInstance()).new Response_1003();

        // Each recordBegin in this method is closed by a recordEnd at the same nesting depth: one
        // for the response, one per form, one per item or block entry, and one per nested child.
        // Adding or removing a read must keep these pairs matched, with the same depth.
        nr.recordBegin();

        data.ActionID = nr.readString();
        data.ApplicationID = nr.readString();
        data.NextUpdateTimeSpan = nr.readInt();
        data.Title = nr.readString();
        data.FocusTabID = nr.readInt();
        data.FrameName = nr.readString();

        // FormList is created before the form count is read. A response with no forms therefore
        // has an empty list, not null.
        data.FormList = new ArrayList<>();

        // The form count is read once, when the loop starts. A zero or negative count reads no
        // forms and leaves FormList empty. In that case FocusFormName is the next field read after
        // FrameName.
        for (int i = 0, cnt = nr.readInt(); i < cnt; ++i) {
            ProtocolData.PortalForm info = Objects.requireNonNull(ProtocolData.getInstance()).new PortalForm();

            nr.recordBegin();

            info.Style = nr.readInt();
            info.Caption = nr.readString();
            info.SubCaption = nr.readString();
            info.GroupIndex = nr.readInt();
            info.TabButtonCaption = nr.readString();
            info.TabButtonAction = nr.readString();
            info.ListButtonAction = nr.readString();
            // The form's RecordCount is read with readInt64. Style 16's RecordCount is a separate
            // field read with readInt. Each call has to stay as written, because the reads that
            // follow depend on where each one ends.
            info.RecordCount = nr.readInt64();
            info.RowCol = nr.readInt();
            info.Align = nr.readInt();

            // Styles 1 to 17 each read an item count and then that many records. Any other style
            // reads no count and leaves DataItemList unassigned here. In that case the next int
            // read is the block data count below.
            if (info.Style == 1) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style1 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style1();

                    nr.recordBegin();
                    item.Title = nr.readString();
                    item.Img = nr.readString();
                    item.Href = nr.readString();
                    item.Timer = nr.readInt();
                    item.CanNotChange = nr.readInt();
                    item.ID = nr.readString();
                    nr.recordEnd();

                    // add(j, item) appends, because j always equals the list's current size. The
                    // list keeps the order in which items arrive.
                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 2) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style2 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style2();

                    nr.recordBegin();

                    item.Title = nr.readString();
                    item.Img = nr.readString();
                    item.Href = nr.readString();
                    item.ID = nr.readString();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 3) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style3 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style3();

                    nr.recordBegin();

                    item.LeftIcon = nr.readString();
                    item.Left = nr.readString();
                    item.LeftHref = nr.readString();
                    item.RightIcon = nr.readString();
                    item.Right = nr.readString();
                    item.RightHref = nr.readString();
                    item.HasSort = nr.readInt();
                    item.ID = nr.readString();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 4) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style4 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style4();

                    nr.recordBegin();

                    item.Img = nr.readString();
                    item.Title = nr.readString();
                    item.SubTitleIcon = nr.readString();
                    item.SubTitle = nr.readString();
                    item.Introduce = nr.readString();
                    item.UpdateInfo = nr.readString();
                    item.Star = nr.readString();
                    item.StatInfo = nr.readString();
                    item.RightIcon = nr.readString();
                    item.RightInfo = nr.readString();
                    item.RightAction = nr.readString();
                    item.Href = nr.readString();
                    item.ID = nr.readString();

                    // These six fields follow ID in Style 4 and must keep this position and order.
                    // Reading them before ID would shift every field from ID onward.
                    item.RightImg = nr.readString();
                    item.RightImgText = nr.readString();
                    item.BackGroundHref = nr.readString();
                    item.ImgType = nr.readInt();
                    item.ShowType = nr.readInt();
                    item.IsRecommend = nr.readInt();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 5) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style5 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style5();

                    nr.recordBegin();

                    item.Title = nr.readString();
                    item.SubTitle = nr.readString();
                    item.Introduce = nr.readString();
                    item.InnerHtml = nr.readString();
                    item.MaxRows = nr.readInt();
                    item.ID = nr.readString();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 6) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style6 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style6();

                    nr.recordBegin();

                    item.UpButton = nr.readString();
                    item.CenterButton = nr.readString();
                    item.CenterButtonAction = nr.readString();
                    item.DownButton = nr.readString();
                    // In Style 6, ID is read before UpHref and DownHref, not at the end of the
                    // record as in most styles.
                    item.ID = nr.readString();
                    item.UpHref = nr.readString();
                    item.DownHref = nr.readString();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 7) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style7 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style7();

                    nr.recordBegin();

                    // Style 7 opens with an int, MockType, ahead of its strings.
                    item.MockType = nr.readInt();
                    item.Caption = nr.readString();
                    item.Img = nr.readString();
                    item.Href = nr.readString();
                    item.ID = nr.readString();
                    item.ResID = nr.readString();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 8) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style8 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style8();

                    nr.recordBegin();

                    item.ResID = nr.readString();
                    item.ResType = nr.readString();
                    item.OldPandaResType = nr.readString();
                    item.Img = nr.readString();
                    item.Title = nr.readString();
                    item.PriceIcon = nr.readString();
                    item.Star = nr.readString();
                    item.HasCollect = nr.readInt();
                    item.FlowerNum = nr.readString();
                    item.EggNum = nr.readString();
                    item.CollectAction = nr.readString();
                    item.ShareBookUrl = nr.readString();
                    item.BookOtherInfo = nr.readString();
                    item.HasFlower = nr.readInt();
                    item.HasEgg = nr.readInt();
                    // Style 8 opens with ResID and places ID second to last, before TitleMessage.
                    item.ID = nr.readString();
                    item.TitleMessage = nr.readString();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 9) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style9 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9();

                    nr.recordBegin();
                    item.Img = nr.readString();
                    item.BookHref = nr.readString();
                    item.UserName = nr.readString();
                    item.UserNameHref = nr.readString();
                    item.SubTitle = nr.readString();
                    item.CommentTitle = nr.readString();
                    item.Content = nr.readString();
                    item.StatInfo = nr.readString();
                    item.Score = nr.readInt();
                    item.UpCount = nr.readString();
                    item.MsgCount = nr.readString();
                    item.RewardCoin = nr.readString();
                    item.IsClub = nr.readInt();
                    item.IsUp = nr.readInt();
                    item.Href = nr.readString();
                    item.ReplyHref = nr.readString();
                    item.MaxRows = nr.readInt();

                    item.IsCommentDetail = nr.readInt();
                    item.HasUpVote = nr.readInt();

                    // The child presence flag sits between HasUpVote and CommentID. The nested
                    // child record is therefore read in the middle of the parent, before the
                    // parent's CommentID and ID. A positive flag yields one
                    // PortalItem_Style9_Child object, stored directly in ChildList rather than in
                    // a list.
                    if (nr.readInt() > 0) {
                        ProtocolData.PortalItem_Style9_Child child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9_Child();
                        item.ChildList = child;

                        nr.recordBegin();
                        child.Img = nr.readString();
                        child.BookHref = nr.readString();
                        child.UserName = nr.readString();
                        child.UserNameHref = nr.readString();
                        child.SubTitle = nr.readString();
                        child.CommentTitle = nr.readString();
                        child.Content = nr.readString();
                        child.StatInfo = nr.readString();
                        child.Score = nr.readInt();
                        child.UpCount = nr.readString();
                        child.MsgCount = nr.readString();
                        child.RewardCoin = nr.readString();
                        child.IsClub = nr.readInt();
                        child.IsUp = nr.readInt();
                        child.Href = nr.readString();
                        child.ReplyHref = nr.readString();
                        child.MaxRows = nr.readInt();

                        child.IsCommentDetail = nr.readInt();
                        child.HasUpVote = nr.readInt();
                        child.CommentID = nr.readString();
                        child.ID = nr.readString();
                        nr.recordEnd();
                    }

                    item.CommentID = nr.readString();
                    item.ID = nr.readString();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 10) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style10 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style10();

                    nr.recordBegin();
                    item.Img = nr.readString();
                    item.HeroStarImg = nr.readString();
                    item.HeroLevelImg = nr.readString();
                    item.HeroStar = nr.readInt();
                    item.UserAccount = nr.readString();
                    item.StatInfo = nr.readString();
                    item.RightInfo = nr.readString();
                    item.HeroAreaType = nr.readInt();
                    item.ID = nr.readString();
                    item.UserNameHref = nr.readString();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 11) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style11 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11();
                    nr.recordBegin();

                    item.ChildList = new ArrayList<>();
                    // Style 11's child count is the first field of the item record. Its children
                    // are read before the item's ID, which closes the record.
                    int cnt2 = nr.readInt();

                    for (int k = 0; k < cnt2; k++) {
                        ProtocolData.PortalItem_Style11_Child child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11_Child();

                        nr.recordBegin();

                        child.LengthInfo = nr.readString();
                        child.MessageInfo = nr.readString();
                        child.TicketInfo = nr.readString();
                        nr.recordEnd();

                        item.ChildList.add(k, child);
                    }

                    item.ID = nr.readString();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 12) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style12 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12();
                    nr.recordBegin();
                    item.ID = nr.readString();
                    item.UserRewardMessageInfo = nr.readString();
                    item.UserRewardButtonCaption = nr.readString();
                    item.UserRewardActionUrl = nr.readString();
                    // Style 12 reads ID and three strings, then the reward child list, and then
                    // GiftDetailHref after the list, all inside the item's record. GiftDetailHref
                    // cannot be moved ahead of the list.
                    item.RewardItemList = new ArrayList<>();
                    int cnt2 = nr.readInt();
                    for (int k = 0; k < cnt2; k++) {
                        ProtocolData.PortalItem_Style12_Child child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12_Child();
                        nr.recordBegin();
                        child.Caption = nr.readString();
                        child.RewardImgType = nr.readInt();
                        child.GetCoinCount = nr.readString();
                        nr.recordEnd();
                        item.RewardItemList.add(k, child);
                    }
                    item.GiftDetailHref = nr.readString();
                    nr.recordEnd();
                    info.DataItemList.add(j, item);
                }

            } else if (info.Style == 13) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style13 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style13();

                    nr.recordBegin();
                    // Style 13 holds Style 3's fields plus three animation ints, but it reads ID
                    // first instead of last. The two layouts cannot share a reader.
                    item.ID = nr.readString();
                    item.LeftIcon = nr.readString();
                    item.Left = nr.readString();
                    item.LeftHref = nr.readString();
                    item.RightIcon = nr.readString();
                    item.Right = nr.readString();
                    item.RightHref = nr.readString();
                    item.HasSort = nr.readInt();
                    item.AnimateTimer = nr.readInt();
                    item.AnimateOneScreenTimer = nr.readInt();
                    item.AnimateType = nr.readInt();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 14) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style14 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style14();

                    nr.recordBegin();
                    item.ID = nr.readString();
                    item.Title = nr.readString();
                    item.Content = nr.readString();
                    item.Href = nr.readString();
                    item.MaxLength = nr.readInt();
                    item.MinLength = nr.readInt();
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 15) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style15 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style15();
                    nr.recordBegin();
                    item.ID = nr.readString();
                    item.Title = nr.readString();
                    item.SubTitle = nr.readString();
                    item.Img = nr.readString();
                    item.Href = nr.readString();
                    item.Author = nr.readString();
                    item.ResID = nr.readString();
                    item.ResType = nr.readString();
                    item.Introduction = nr.readString();
                    item.TagCount = nr.readInt();
                    item.DefaultSelCount = nr.readInt();
                    item.AdminRecommendUrl = nr.readString();
                    nr.recordEnd();
                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 16) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style16 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16();

                    nr.recordBegin();
                    item.ID = nr.readString();
                    item.Href = nr.readString();
                    // This RecordCount is an int and is not used as the loop bound. The number of
                    // children comes from the separate int read next. A zero or negative child
                    // count leaves ChildList empty.
                    item.RecordCount = nr.readInt();

                    item.ChildList = new ArrayList<>();
                    int cnt2 = nr.readInt();

                    for (int k = 0; k < cnt2; k++) {
                        ProtocolData.PortalItem_Style16_Child child =
                                Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16_Child();
                        nr.recordBegin();
                        child.Title = nr.readString();
                        child.Href = nr.readString();
                        child.IsPrivate = nr.readInt();
                        nr.recordEnd();
                        item.ChildList.add(k, child);
                    }
                    nr.recordEnd();

                    info.DataItemList.add(j, item);
                }
            } else if (info.Style == 17) {
                info.DataItemList = new ArrayList<>();
                int cnt1 = nr.readInt();

                for (int j = 0; j < cnt1; j++) {
                    ProtocolData.PortalItem_Style17 item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style17();
                    nr.recordBegin();
                    item.ID = nr.readString();
                    item.Title = nr.readString();
                    item.SubTitle = nr.readString();
                    item.ExtendTitle = nr.readString();
                    item.Content = nr.readString();
                    nr.recordEnd();
                    info.DataItemList.add(j, item);
                }
            }

            /*
                      区块数据
                     */
            info.DataItemList_Tmp = new ArrayList<>();

            // Every form has block data, whatever its style, including styles with no branch
            // above. Each block entry carries seventeen int flags, one per style from 1 to 17 in
            // that order. A style's record follows its flag only when the flag is positive. Every
            // flag is read even when it is zero, so an entry with all flags zero still consumes
            // seventeen ints. Reordering or dropping one flag shifts every later read.
            for (int j = 0, cnt1 = nr.readInt(); j < cnt1; ++j) {
                ProtocolData.PortalItem_StyleALL item = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_StyleALL();

                nr.recordBegin();

                if (nr.readInt() > 0) {
                    // Block entries read each style with the same field order as the matching
                    // Style branch above. A change to one style's layout has to be made in both
                    // places, or one of the two paths will misread.
                    ProtocolData.PortalItem_Style1 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style1();
                    item.Item_Style1 = sub;

                    nr.recordBegin();

                    sub.Title = nr.readString();
                    sub.Img = nr.readString();
                    sub.Href = nr.readString();
                    sub.Timer = nr.readInt();
                    sub.CanNotChange = nr.readInt();
                    sub.ID = nr.readString();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style2 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style2();

                    item.Item_Style2 = sub;

                    nr.recordBegin();
                    sub.Title = nr.readString();
                    sub.Img = nr.readString();
                    sub.Href = nr.readString();
                    sub.ID = nr.readString();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style3 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style3();

                    item.Item_Style3 = sub;
                    nr.recordBegin();

                    sub.LeftIcon = nr.readString();
                    sub.Left = nr.readString();
                    sub.LeftHref = nr.readString();
                    sub.RightIcon = nr.readString();
                    sub.Right = nr.readString();
                    sub.RightHref = nr.readString();
                    sub.HasSort = nr.readInt();
                    sub.ID = nr.readString();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style4 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style4();

                    item.Item_Style4 = sub;

                    nr.recordBegin();

                    sub.Img = nr.readString();
                    sub.Title = nr.readString();
                    sub.SubTitleIcon = nr.readString();
                    sub.SubTitle = nr.readString();
                    sub.Introduce = nr.readString();
                    sub.UpdateInfo = nr.readString();
                    sub.Star = nr.readString();
                    sub.StatInfo = nr.readString();
                    sub.RightIcon = nr.readString();
                    sub.RightInfo = nr.readString();
                    sub.RightAction = nr.readString();
                    sub.Href = nr.readString();
                    sub.ID = nr.readString();

                    sub.RightImg = nr.readString();
                    sub.RightImgText = nr.readString();
                    sub.BackGroundHref = nr.readString();
                    sub.ImgType = nr.readInt();
                    sub.ShowType = nr.readInt();
                    sub.IsRecommend = nr.readInt();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style5 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style5();
                    item.Item_Style5 = sub;

                    nr.recordBegin();

                    sub.Title = nr.readString();
                    sub.SubTitle = nr.readString();
                    sub.Introduce = nr.readString();
                    sub.InnerHtml = nr.readString();
                    sub.MaxRows = nr.readInt();
                    sub.ID = nr.readString();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style6 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style6();
                    item.Item_Style6 = sub;

                    nr.recordBegin();

                    sub.UpButton = nr.readString();
                    sub.CenterButton = nr.readString();
                    sub.CenterButtonAction = nr.readString();
                    sub.DownButton = nr.readString();
                    sub.ID = nr.readString();
                    sub.UpHref = nr.readString();
                    sub.DownHref = nr.readString();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style7 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style7();
                    item.Item_Style7 = sub;

                    nr.recordBegin();

                    sub.MockType = nr.readInt();
                    sub.Caption = nr.readString();
                    sub.Img = nr.readString();
                    sub.Href = nr.readString();
                    sub.ID = nr.readString();
                    sub.ResID = nr.readString();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style8 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style8();
                    item.Item_Style8 = sub;

                    nr.recordBegin();

                    sub.ResID = nr.readString();
                    sub.ResType = nr.readString();
                    sub.OldPandaResType = nr.readString();
                    sub.Img = nr.readString();
                    sub.Title = nr.readString();
                    sub.PriceIcon = nr.readString();
                    sub.Star = nr.readString();
                    sub.HasCollect = nr.readInt();
                    sub.FlowerNum = nr.readString();
                    sub.EggNum = nr.readString();
                    sub.CollectAction = nr.readString();
                    sub.ShareBookUrl = nr.readString();
                    sub.BookOtherInfo = nr.readString();
                    sub.HasFlower = nr.readInt();
                    sub.HasEgg = nr.readInt();
                    sub.ID = nr.readString();
                    sub.TitleMessage = nr.readString();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style9 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9();
                    item.Item_Style9 = sub;

                    nr.recordBegin();

                    sub.Img = nr.readString();
                    sub.BookHref = nr.readString();
                    sub.UserName = nr.readString();
                    sub.UserNameHref = nr.readString();
                    sub.SubTitle = nr.readString();
                    sub.CommentTitle = nr.readString();
                    sub.Content = nr.readString();
                    sub.StatInfo = nr.readString();
                    sub.Score = nr.readInt();
                    sub.UpCount = nr.readString();
                    sub.MsgCount = nr.readString();
                    sub.RewardCoin = nr.readString();
                    sub.IsClub = nr.readInt();
                    sub.IsUp = nr.readInt();//是否自己点过赞
                    sub.Href = nr.readString();
                    sub.ReplyHref = nr.readString();

                    sub.MaxRows = nr.readInt();

                    sub.IsCommentDetail = nr.readInt();
                    sub.HasUpVote = nr.readInt();//是否已经投票

                    // The nested presence flag is read even when the block's Style 9 record has no
                    // child, which keeps the reads aligned. A positive flag yields one child read
                    // before the parent's CommentID and ID, as in the list branch.
                    if (nr.readInt() > 0) {
                        ProtocolData.PortalItem_Style9_Child child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9_Child();
                        sub.ChildList = child;

                        nr.recordBegin();

                        child.Img = nr.readString();
                        child.BookHref = nr.readString();
                        child.UserName = nr.readString();
                        child.UserNameHref = nr.readString();
                        child.SubTitle = nr.readString();
                        child.CommentTitle = nr.readString();
                        child.Content = nr.readString();
                        child.StatInfo = nr.readString();
                        child.Score = nr.readInt();
                        child.UpCount = nr.readString();
                        child.MsgCount = nr.readString();
                        child.RewardCoin = nr.readString();
                        child.IsClub = nr.readInt();
                        child.IsUp = nr.readInt();//是否自己点过赞
                        child.Href = nr.readString();
                        child.ReplyHref = nr.readString();
                        child.MaxRows = nr.readInt();
                        child.IsCommentDetail = nr.readInt();
                        child.HasUpVote = nr.readInt();//是否已经投票
                        child.CommentID = nr.readString();
                        child.ID = nr.readString();
                        nr.recordEnd();
                    }

                    sub.CommentID = nr.readString();
                    sub.ID = nr.readString();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style10 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style10();
                    item.Item_Style10 = sub;

                    nr.recordBegin();

                    sub.Img = nr.readString();
                    sub.HeroStarImg = nr.readString();
                    sub.HeroLevelImg = nr.readString();
                    sub.HeroStar = nr.readInt();
                    sub.UserAccount = nr.readString();
                    sub.StatInfo = nr.readString();
                    sub.RightInfo = nr.readString();
                    sub.HeroAreaType = nr.readInt();
                    sub.ID = nr.readString();
                    sub.UserNameHref = nr.readString();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style11 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11();
                    item.Item_Style11 = sub;

                    nr.recordBegin();

                    // The child list is created before its count is read. A zero or negative count
                    // leaves it empty rather than null.
                    sub.ChildList = new ArrayList<>();
                    int cnt2 = nr.readInt();
                    for (int k = 0; k < cnt2; k++) {
                        ProtocolData.PortalItem_Style11_Child child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11_Child();
                        nr.recordBegin();

                        child.LengthInfo = nr.readString();
                        child.MessageInfo = nr.readString();
                        child.TicketInfo = nr.readString();

                        nr.recordEnd();
                        sub.ChildList.add(k, child);
                    }

                    sub.ID = nr.readString();

                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style12 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12();
                    item.Item_Style12 = sub;
                    nr.recordBegin();
                    sub.ID = nr.readString();
                    sub.UserRewardMessageInfo = nr.readString();
                    sub.UserRewardButtonCaption = nr.readString();
                    sub.UserRewardActionUrl = nr.readString();
                    sub.RewardItemList = new ArrayList<>();
                    int cnt2 = nr.readInt();
                    for (int k = 0; k < cnt2; k++) {
                        ProtocolData.PortalItem_Style12_Child child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12_Child();
                        nr.recordBegin();
                        child.Caption = nr.readString();
                        child.RewardImgType = nr.readInt();
                        child.GetCoinCount = nr.readString();
                        nr.recordEnd();
                        sub.RewardItemList.add(k, child);
                    }
                    sub.GiftDetailHref = nr.readString();
                    nr.recordEnd();
                }

                if (nr.readInt() > 0) {
                    ProtocolData.PortalItem_Style13 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style13();
                    item.Item_Style13 = sub;

                    nr.recordBegin();
                    sub.ID = nr.readString();
                    sub.LeftIcon = nr.readString();
                    sub.Left = nr.readString();
                    sub.LeftHref = nr.readString();
                    sub.RightIcon = nr.readString();
                    sub.Right = nr.readString();
                    sub.RightHref = nr.readString();
                    sub.HasSort = nr.readInt();
                    sub.AnimateTimer = nr.readInt();
                    sub.AnimateOneScreenTimer = nr.readInt();
                    sub.AnimateType = nr.readInt();
                    nr.recordEnd();
                }
                if (0 < nr.readInt()) {
                    ProtocolData.PortalItem_Style14 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style14();
                    item.Item_Style14 = sub;
                    nr.recordBegin();
                    sub.ID = nr.readString();
                    sub.Title = nr.readString();
                    sub.Content = nr.readString();
                    sub.Href = nr.readString();
                    sub.MaxLength = nr.readInt();
                    sub.MinLength = nr.readInt();
                    nr.recordEnd();
                }
                if (0 < nr.readInt()) {
                    ProtocolData.PortalItem_Style15 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style15();
                    item.Item_Style15 = sub;
                    nr.recordBegin();
                    sub.ID = nr.readString();
                    sub.Title = nr.readString();
                    sub.SubTitle = nr.readString();
                    sub.Img = nr.readString();
                    sub.Href = nr.readString();
                    sub.Author = nr.readString();
                    sub.ResID = nr.readString();
                    sub.ResType = nr.readString();
                    sub.Introduction = nr.readString();
                    sub.TagCount = nr.readInt();
                    sub.DefaultSelCount = nr.readInt();
                    sub.AdminRecommendUrl = nr.readString();
                    nr.recordEnd();
                }
                if (0 < nr.readInt()) {
                    ProtocolData.PortalItem_Style16 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16();
                    item.Item_Style16 = sub;
                    nr.recordBegin();
                    sub.ID = nr.readString();
                    sub.Href = nr.readString();
                    sub.RecordCount = nr.readInt();
                    // The child count is read after RecordCount, as in the list branch.
                    // RecordCount does not decide how many children are read.
                    sub.ChildList = new ArrayList<>();

                    int cnt2 = nr.readInt();
                    for (int k = 0; k < cnt2; k++) {
                        ProtocolData.PortalItem_Style16_Child child = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16_Child();
                        nr.recordBegin();
                        child.Title = nr.readString();
                        child.Href = nr.readString();
                        child.IsPrivate = nr.readInt();
                        nr.recordEnd();
                        sub.ChildList.add(k, child);
                    }
                    nr.recordEnd();
                }
                if (0 < nr.readInt()) {
                    ProtocolData.PortalItem_Style17 sub = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style17();
                    item.Item_Style17 = sub;
                    nr.recordBegin();
                    sub.ID = nr.readString();
                    sub.Title = nr.readString();
                    sub.SubTitle = nr.readString();
                    sub.ExtendTitle = nr.readString();
                    sub.Content = nr.readString();
                    nr.recordEnd();
                }
                // This closes the block entry opened at the start of the loop, after all seventeen
                // flags and any records they announced.
                nr.recordEnd();

                // Block entries are appended in wire order. An entry whose flags are all zero is
                // still added, with every Item_Style field left unset.
                info.DataItemList_Tmp.add(j, item);
            }

            // These three fields come after the block data and belong to the form record closed
            // just below. They are the last reads for each form.
            info.FormNextUpdateTimeSpan = nr.readInt();
            info.FormNextUpdateInterfaceUrl = nr.readString();
            info.FormName = nr.readString();

            // This closes the form record. It must come after the three trailing form fields, not
            // before them.
            nr.recordEnd();

            data.FormList.add(i, info);
        }

        // FocusFormName follows the last form. It is outside every form record but still inside
        // the response record opened at the start.
        data.FocusFormName = nr.readString();

        // This closes the response record opened before ActionID. It is the last read in the
        // method.
        nr.recordEnd();

        return data;
    }


}
