package com.nd.netprotocol.netreader;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 解析协议包
 */
public class ProtocolParser {

    /**
     * 解析协议 5003
     * @param reader 协议的二进制数据读取器
     * @return 协议数据实体
     */
    private static ProtocolData.BaseProtocalData parseProtocol_5003(NetReader reader) {
        // Parses a protocol 5003 body into a Response_5000. The method returns null for a null
        // reader and also when the body is absent, so callers must handle null in both cases. The
        // variable stays null until the presence flag below is seen to be positive.
        ProtocolData.Response_5000 data = null;
        if (reader == null) return null;

        // This first int is a presence flag. A value of zero or below means no body follows, and
        // nothing more is read from the reader.
        int lastMessageID = reader.readInt();
        if (lastMessageID > 0) {
            // Every object built here is an inner-class instance of the ProtocolData singleton. If
            // getInstance returns null, requireNonNull throws a NullPointerException at this point
            // rather than at the new expression.
            data = Objects.requireNonNull(ProtocolData.getInstance()).new Response_5000();
            // Each recordBegin in this method is matched by exactly one recordEnd at the same
            // nesting depth. The begin is called before a record's first field and the end after
            // its last. Keep every pair balanced when adding or removing fields.
            reader.recordBegin();
            // Fields are read strictly in wire order, with no tags or lengths between them.
            // Moving, adding or dropping a single read shifts every later value in the packet.
            data.ActionID = reader.readString();
            data.ApplicationID = reader.readString();
            data.NextUpdateTimeSpan = reader.readInt();
            data.Title = reader.readString();
            data.FocusTabID = reader.readInt();
            data.FrameName = reader.readString();
            data.FormList = new ArrayList<>();
            // The flag variable is reused here as the form count. A count of zero or below runs
            // the loop zero times, which leaves FormList empty rather than null.
            lastMessageID = reader.readInt();
            for (int i = 0; i < lastMessageID; i++) {
                ProtocolData.PortalForm _item_1 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalForm();
                reader.recordBegin();
                // Style is the first field of each form. After Align, it selects which item
                // layout, if any, is read.
                _item_1.Style = reader.readInt();
                _item_1.Caption = reader.readString();
                _item_1.SubCaption = reader.readString();
                _item_1.GroupIndex = reader.readInt();
                _item_1.TabButtonCaption = reader.readString();
                _item_1.TabButtonAction = reader.readString();
                _item_1.ListButtonAction = reader.readString();
                // This RecordCount is read with readInt64, while the Style 16 item's RecordCount
                // uses readInt. The two fields have different widths on the wire, so the calls
                // cannot be swapped.
                _item_1.RecordCount = reader.readInt64();
                _item_1.RowCol = reader.readInt();
                _item_1.Align = reader.readInt();
                // Styles 1 to 17 each read a count followed by that many items of the matching
                // type. For any other Style, no count is read and DataItemList is not assigned
                // here. In that case the next int consumed is the DataItemList_Tmp count.
                if (_item_1.Style == 1) {
                    _item_1.DataItemList = new ArrayList<>();
                    // A count of zero or below leaves the list empty. The same holds for every
                    // item and child count in this method.
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style1 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style1();
                        reader.recordBegin();
                        _item_2.Title = reader.readString();
                        _item_2.Img = reader.readString();
                        _item_2.Href = reader.readString();
                        _item_2.Timer = reader.readInt();
                        _item_2.CanNotChange = reader.readInt();
                        _item_2.ID = reader.readString();
                        reader.recordEnd();
                        // Inserting at index i1 is the same as appending, because i1 always equals
                        // the list's current size at this point.
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 2) {
                    // Style 2 items share Style 1's leading Title, Img and Href but have no Timer
                    // or CanNotChange, so ID follows Href directly.
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style2 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style2();
                        reader.recordBegin();
                        _item_2.Title = reader.readString();
                        _item_2.Img = reader.readString();
                        _item_2.Href = reader.readString();
                        _item_2.ID = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 3) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style3 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style3();
                        reader.recordBegin();
                        // In Style 3, ID is the last field, after HasSort.
                        _item_2.LeftIcon = reader.readString();
                        _item_2.Left = reader.readString();
                        _item_2.LeftHref = reader.readString();
                        _item_2.RightIcon = reader.readString();
                        _item_2.Right = reader.readString();
                        _item_2.RightHref = reader.readString();
                        _item_2.HasSort = reader.readInt();
                        _item_2.ID = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 4) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style4 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style4();
                        reader.recordBegin();
                        // In Style 4, all sixteen strings come before the three trailing ints,
                        // ImgType, ShowType and IsRecommend.
                        _item_2.Img = reader.readString();
                        _item_2.Title = reader.readString();
                        _item_2.SubTitleIcon = reader.readString();
                        _item_2.SubTitle = reader.readString();
                        _item_2.Introduce = reader.readString();
                        _item_2.UpdateInfo = reader.readString();
                        _item_2.Star = reader.readString();
                        _item_2.StatInfo = reader.readString();
                        _item_2.RightIcon = reader.readString();
                        _item_2.RightInfo = reader.readString();
                        _item_2.RightAction = reader.readString();
                        _item_2.Href = reader.readString();
                        _item_2.ID = reader.readString();
                        _item_2.RightImg = reader.readString();
                        _item_2.RightImgText = reader.readString();
                        _item_2.BackGroundHref = reader.readString();
                        _item_2.ImgType = reader.readInt();
                        _item_2.ShowType = reader.readInt();
                        _item_2.IsRecommend = reader.readInt();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 5) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style5 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style5();
                        reader.recordBegin();
                        _item_2.Title = reader.readString();
                        _item_2.SubTitle = reader.readString();
                        _item_2.Introduce = reader.readString();
                        _item_2.InnerHtml = reader.readString();
                        _item_2.MaxRows = reader.readInt();
                        _item_2.ID = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 6) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style6 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style6();
                        reader.recordBegin();
                        _item_2.UpButton = reader.readString();
                        _item_2.CenterButton = reader.readString();
                        _item_2.CenterButtonAction = reader.readString();
                        _item_2.DownButton = reader.readString();
                        _item_2.ID = reader.readString();
                        _item_2.UpHref = reader.readString();
                        _item_2.DownHref = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 7) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style7 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style7();
                        reader.recordBegin();
                        // Style 7 opens with an int, MockType, before its strings. This differs
                        // from the other styles, which open with a string.
                        _item_2.MockType = reader.readInt();
                        _item_2.Caption = reader.readString();
                        _item_2.Img = reader.readString();
                        _item_2.Href = reader.readString();
                        _item_2.ID = reader.readString();
                        _item_2.ResID = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 8) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style8 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style8();
                        reader.recordBegin();
                        // Style 8 opens with ResID and ResType and ends with TitleMessage after
                        // ID. Two ints, HasFlower and HasEgg, sit between the strings and ID.
                        _item_2.ResID = reader.readString();
                        _item_2.ResType = reader.readString();
                        _item_2.OldPandaResType = reader.readString();
                        _item_2.Img = reader.readString();
                        _item_2.Title = reader.readString();
                        _item_2.PriceIcon = reader.readString();
                        _item_2.Star = reader.readString();
                        _item_2.HasCollect = reader.readInt();
                        _item_2.FlowerNum = reader.readString();
                        _item_2.EggNum = reader.readString();
                        _item_2.CollectAction = reader.readString();
                        _item_2.ShareBookUrl = reader.readString();
                        _item_2.BookOtherInfo = reader.readString();
                        _item_2.HasFlower = reader.readInt();
                        _item_2.HasEgg = reader.readInt();
                        _item_2.ID = reader.readString();
                        _item_2.TitleMessage = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 9) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style9 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9();
                        reader.recordBegin();
                        _item_2.Img = reader.readString();
                        _item_2.BookHref = reader.readString();
                        _item_2.UserName = reader.readString();
                        _item_2.UserNameHref = reader.readString();
                        _item_2.SubTitle = reader.readString();
                        _item_2.CommentTitle = reader.readString();
                        _item_2.Content = reader.readString();
                        _item_2.StatInfo = reader.readString();
                        _item_2.Score = reader.readInt();
                        _item_2.UpCount = reader.readString();
                        _item_2.MsgCount = reader.readString();
                        _item_2.RewardCoin = reader.readString();
                        _item_2.IsClub = reader.readInt();
                        _item_2.IsUp = reader.readInt();
                        _item_2.Href = reader.readString();
                        _item_2.ReplyHref = reader.readString();
                        _item_2.MaxRows = reader.readInt();
                        _item_2.IsCommentDetail = reader.readInt();
                        _item_2.HasUpVote = reader.readInt();
                        // The nested comment is optional and guarded by its own int flag. When the
                        // flag is zero or below, ChildList is left unassigned and the next read is
                        // the parent's CommentID.
                        int _ischild_1 = reader.readInt();
                        if (_ischild_1 > 0) {
                            // ChildList holds a single nested object, not a list. Its fields
                            // repeat the parent's leading fields in the same order and end with
                            // its own CommentID and ID.
                            _item_2.ChildList = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9_Child();
                            reader.recordBegin();
                            _item_2.ChildList.Img = reader.readString();
                            _item_2.ChildList.BookHref = reader.readString();
                            _item_2.ChildList.UserName = reader.readString();
                            _item_2.ChildList.UserNameHref = reader.readString();
                            _item_2.ChildList.SubTitle = reader.readString();
                            _item_2.ChildList.CommentTitle = reader.readString();
                            _item_2.ChildList.Content = reader.readString();
                            _item_2.ChildList.StatInfo = reader.readString();
                            _item_2.ChildList.Score = reader.readInt();
                            _item_2.ChildList.UpCount = reader.readString();
                            _item_2.ChildList.MsgCount = reader.readString();
                            _item_2.ChildList.RewardCoin = reader.readString();
                            _item_2.ChildList.IsClub = reader.readInt();
                            _item_2.ChildList.IsUp = reader.readInt();
                            _item_2.ChildList.Href = reader.readString();
                            _item_2.ChildList.ReplyHref = reader.readString();
                            _item_2.ChildList.MaxRows = reader.readInt();
                            _item_2.ChildList.IsCommentDetail = reader.readInt();
                            _item_2.ChildList.HasUpVote = reader.readInt();
                            _item_2.ChildList.CommentID = reader.readString();
                            _item_2.ChildList.ID = reader.readString();
                            // This closes the nested comment's record only. The parent item's
                            // record stays open until after its CommentID and ID.
                            reader.recordEnd();
                        }

                        // The parent's CommentID and ID come after the optional nested record.
                        // They must be read only after that record, if present, has been fully
                        // consumed.
                        _item_2.CommentID = reader.readString();
                        _item_2.ID = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 10) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style10 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style10();
                        reader.recordBegin();
                        // Style 10 ends with UserNameHref after ID, so ID is not its last field.
                        _item_2.Img = reader.readString();
                        _item_2.HeroStarImg = reader.readString();
                        _item_2.HeroLevelImg = reader.readString();
                        _item_2.HeroStar = reader.readInt();
                        _item_2.UserAccount = reader.readString();
                        _item_2.StatInfo = reader.readString();
                        _item_2.RightInfo = reader.readString();
                        _item_2.HeroAreaType = reader.readInt();
                        _item_2.ID = reader.readString();
                        _item_2.UserNameHref = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 11) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style11 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11();
                        reader.recordBegin();
                        // A Style 11 item opens with its child count, and its ID is read only
                        // after the last child.
                        _item_2.ChildList = new ArrayList<>();
                        int lastMessageID2 = reader.readInt();
                        for (int i2 = 0; i2 < lastMessageID2; i2++) {
                            ProtocolData.PortalItem_Style11_Child _item_3 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11_Child();
                            reader.recordBegin();
                            // Each child is its own record of three strings, opened and closed
                            // inside the item's record.
                            _item_3.LengthInfo = reader.readString();
                            _item_3.MessageInfo = reader.readString();
                            _item_3.TicketInfo = reader.readString();
                            reader.recordEnd();
                            _item_2.ChildList.add(i2, _item_3);
                        }
                        _item_2.ID = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 12) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style12 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12();
                        reader.recordBegin();
                        // Style 12 reads ID and three strings, then the reward list, then
                        // GiftDetailHref, all inside one item record.
                        _item_2.ID = reader.readString();
                        _item_2.UserRewardMessageInfo = reader.readString();
                        _item_2.UserRewardButtonCaption = reader.readString();
                        _item_2.UserRewardActionUrl = reader.readString();
                        _item_2.RewardItemList = new ArrayList<>();
                        int lastMessageID2 = reader.readInt();
                        for (int i2 = 0; i2 < lastMessageID2; i2++) {
                            ProtocolData.PortalItem_Style12_Child _item_3 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12_Child();
                            reader.recordBegin();
                            _item_3.Caption = reader.readString();
                            // RewardImgType is the only int in a reward child, and it sits between
                            // two strings.
                            _item_3.RewardImgType = reader.readInt();
                            _item_3.GetCoinCount = reader.readString();
                            reader.recordEnd();
                            _item_2.RewardItemList.add(i2, _item_3);
                        }
                        _item_2.GiftDetailHref = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 13) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style13 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style13();
                        reader.recordBegin();
                        // Style 13 carries Style 3's left and right fields, but here ID comes
                        // first and three animation ints follow HasSort. The two read orders
                        // cannot be swapped.
                        _item_2.ID = reader.readString();
                        _item_2.LeftIcon = reader.readString();
                        _item_2.Left = reader.readString();
                        _item_2.LeftHref = reader.readString();
                        _item_2.RightIcon = reader.readString();
                        _item_2.Right = reader.readString();
                        _item_2.RightHref = reader.readString();
                        _item_2.HasSort = reader.readInt();
                        _item_2.AnimateTimer = reader.readInt();
                        _item_2.AnimateOneScreenTimer = reader.readInt();
                        _item_2.AnimateType = reader.readInt();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 14) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style14 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style14();
                        reader.recordBegin();
                        // Style 14 ends with two ints, MaxLength read before MinLength.
                        _item_2.ID = reader.readString();
                        _item_2.Title = reader.readString();
                        _item_2.Content = reader.readString();
                        _item_2.Href = reader.readString();
                        _item_2.MaxLength = reader.readInt();
                        _item_2.MinLength = reader.readInt();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 15) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style15 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style15();
                        reader.recordBegin();
                        // Style 15 reads nine strings, two ints, then AdminRecommendUrl as its
                        // last field.
                        _item_2.ID = reader.readString();
                        _item_2.Title = reader.readString();
                        _item_2.SubTitle = reader.readString();
                        _item_2.Img = reader.readString();
                        _item_2.Href = reader.readString();
                        _item_2.Author = reader.readString();
                        _item_2.ResID = reader.readString();
                        _item_2.ResType = reader.readString();
                        _item_2.Introduction = reader.readString();
                        _item_2.TagCount = reader.readInt();
                        _item_2.DefaultSelCount = reader.readInt();
                        _item_2.AdminRecommendUrl = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 16) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style16 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16();
                        reader.recordBegin();
                        // A Style 16 item has no field after its child list, so recordEnd follows
                        // the last child directly.
                        _item_2.ID = reader.readString();
                        _item_2.Href = reader.readString();
                        // This RecordCount is read with readInt, unlike the form-level RecordCount
                        // read with readInt64.
                        _item_2.RecordCount = reader.readInt();
                        _item_2.ChildList = new ArrayList<>();
                        int lastMessageID2 = reader.readInt();
                        for (int i2 = 0; i2 < lastMessageID2; i2++) {
                            ProtocolData.PortalItem_Style16_Child _item_3 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16_Child();
                            reader.recordBegin();
                            _item_3.Title = reader.readString();
                            _item_3.Href = reader.readString();
                            _item_3.IsPrivate = reader.readInt();
                            reader.recordEnd();
                            _item_2.ChildList.add(i2, _item_3);
                        }
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                } else if (_item_1.Style == 17) {
                    _item_1.DataItemList = new ArrayList<>();
                    int lastMessageID1 = reader.readInt();
                    for (int i1 = 0; i1 < lastMessageID1; i1++) {
                        ProtocolData.PortalItem_Style17 _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style17();
                        reader.recordBegin();
                        // A Style 17 item is five strings with ID first.
                        _item_2.ID = reader.readString();
                        _item_2.Title = reader.readString();
                        _item_2.SubTitle = reader.readString();
                        _item_2.ExtendTitle = reader.readString();
                        _item_2.Content = reader.readString();
                        reader.recordEnd();
                        _item_1.DataItemList.add(i1, _item_2);
                    }
                }
                // Every form carries this second list, whatever its Style. It is read
                // unconditionally after the style-specific block, including for a Style outside 1
                // to 17.
                _item_1.DataItemList_Tmp = new ArrayList<>();
                int lastMessageID1 = reader.readInt();
                for (int i1 = 0; i1 < lastMessageID1; i1++) {
                    // Each entry has seventeen optional slots in fixed order, Style 1 through
                    // Style 17, and each slot has its own int flag in front. All seventeen flags
                    // are always read. For example, an entry holding only a Style 4 item still
                    // consumes seventeen flag ints: three non-positive flags, the positive Style 4
                    // flag followed by its fields, then thirteen more non-positive flags.
                    ProtocolData.PortalItem_StyleALL _item_2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_StyleALL();
                    // This record wraps the whole entry, and each present slot opens a record of
                    // its own inside it.
                    reader.recordBegin();
                    int _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        // Each slot's field order must stay identical to the matching Style branch
                        // above. If one type's wire layout changes, both places must be updated.
                        _item_2.Item_Style1 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style1();
                        reader.recordBegin();
                        _item_2.Item_Style1.Title = reader.readString();
                        _item_2.Item_Style1.Img = reader.readString();
                        _item_2.Item_Style1.Href = reader.readString();
                        _item_2.Item_Style1.Timer = reader.readInt();
                        _item_2.Item_Style1.CanNotChange = reader.readInt();
                        _item_2.Item_Style1.ID = reader.readString();
                        reader.recordEnd();
                    }

                    // The flag variable is reused for each slot in turn. A slot whose flag is zero
                    // or below stays unassigned, and reading moves on to the next slot's flag.
                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style2 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style2();
                        reader.recordBegin();
                        _item_2.Item_Style2.Title = reader.readString();
                        _item_2.Item_Style2.Img = reader.readString();
                        _item_2.Item_Style2.Href = reader.readString();
                        _item_2.Item_Style2.ID = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style3 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style3();
                        reader.recordBegin();
                        _item_2.Item_Style3.LeftIcon = reader.readString();
                        _item_2.Item_Style3.Left = reader.readString();
                        _item_2.Item_Style3.LeftHref = reader.readString();
                        _item_2.Item_Style3.RightIcon = reader.readString();
                        _item_2.Item_Style3.Right = reader.readString();
                        _item_2.Item_Style3.RightHref = reader.readString();
                        _item_2.Item_Style3.HasSort = reader.readInt();
                        _item_2.Item_Style3.ID = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style4 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style4();
                        reader.recordBegin();
                        _item_2.Item_Style4.Img = reader.readString();
                        _item_2.Item_Style4.Title = reader.readString();
                        _item_2.Item_Style4.SubTitleIcon = reader.readString();
                        _item_2.Item_Style4.SubTitle = reader.readString();
                        _item_2.Item_Style4.Introduce = reader.readString();
                        _item_2.Item_Style4.UpdateInfo = reader.readString();
                        _item_2.Item_Style4.Star = reader.readString();
                        _item_2.Item_Style4.StatInfo = reader.readString();
                        _item_2.Item_Style4.RightIcon = reader.readString();
                        _item_2.Item_Style4.RightInfo = reader.readString();
                        _item_2.Item_Style4.RightAction = reader.readString();
                        _item_2.Item_Style4.Href = reader.readString();
                        _item_2.Item_Style4.ID = reader.readString();
                        _item_2.Item_Style4.RightImg = reader.readString();
                        _item_2.Item_Style4.RightImgText = reader.readString();
                        _item_2.Item_Style4.BackGroundHref = reader.readString();
                        _item_2.Item_Style4.ImgType = reader.readInt();
                        _item_2.Item_Style4.ShowType = reader.readInt();
                        _item_2.Item_Style4.IsRecommend = reader.readInt();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style5 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style5();
                        reader.recordBegin();
                        _item_2.Item_Style5.Title = reader.readString();
                        _item_2.Item_Style5.SubTitle = reader.readString();
                        _item_2.Item_Style5.Introduce = reader.readString();
                        _item_2.Item_Style5.InnerHtml = reader.readString();
                        _item_2.Item_Style5.MaxRows = reader.readInt();
                        _item_2.Item_Style5.ID = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style6 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style6();
                        reader.recordBegin();
                        _item_2.Item_Style6.UpButton = reader.readString();
                        _item_2.Item_Style6.CenterButton = reader.readString();
                        _item_2.Item_Style6.CenterButtonAction = reader.readString();
                        _item_2.Item_Style6.DownButton = reader.readString();
                        _item_2.Item_Style6.ID = reader.readString();
                        _item_2.Item_Style6.UpHref = reader.readString();
                        _item_2.Item_Style6.DownHref = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style7 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style7();
                        reader.recordBegin();
                        _item_2.Item_Style7.MockType = reader.readInt();
                        _item_2.Item_Style7.Caption = reader.readString();
                        _item_2.Item_Style7.Img = reader.readString();
                        _item_2.Item_Style7.Href = reader.readString();
                        _item_2.Item_Style7.ID = reader.readString();
                        _item_2.Item_Style7.ResID = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style8 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style8();
                        reader.recordBegin();
                        _item_2.Item_Style8.ResID = reader.readString();
                        _item_2.Item_Style8.ResType = reader.readString();
                        _item_2.Item_Style8.OldPandaResType = reader.readString();
                        _item_2.Item_Style8.Img = reader.readString();
                        _item_2.Item_Style8.Title = reader.readString();
                        _item_2.Item_Style8.PriceIcon = reader.readString();
                        _item_2.Item_Style8.Star = reader.readString();
                        _item_2.Item_Style8.HasCollect = reader.readInt();
                        _item_2.Item_Style8.FlowerNum = reader.readString();
                        _item_2.Item_Style8.EggNum = reader.readString();
                        _item_2.Item_Style8.CollectAction = reader.readString();
                        _item_2.Item_Style8.ShareBookUrl = reader.readString();
                        _item_2.Item_Style8.BookOtherInfo = reader.readString();
                        _item_2.Item_Style8.HasFlower = reader.readInt();
                        _item_2.Item_Style8.HasEgg = reader.readInt();
                        _item_2.Item_Style8.ID = reader.readString();
                        _item_2.Item_Style8.TitleMessage = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style9 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9();
                        reader.recordBegin();
                        _item_2.Item_Style9.Img = reader.readString();
                        _item_2.Item_Style9.BookHref = reader.readString();
                        _item_2.Item_Style9.UserName = reader.readString();
                        _item_2.Item_Style9.UserNameHref = reader.readString();
                        _item_2.Item_Style9.SubTitle = reader.readString();
                        _item_2.Item_Style9.CommentTitle = reader.readString();
                        _item_2.Item_Style9.Content = reader.readString();
                        _item_2.Item_Style9.StatInfo = reader.readString();
                        _item_2.Item_Style9.Score = reader.readInt();
                        _item_2.Item_Style9.UpCount = reader.readString();
                        _item_2.Item_Style9.MsgCount = reader.readString();
                        _item_2.Item_Style9.RewardCoin = reader.readString();
                        _item_2.Item_Style9.IsClub = reader.readInt();
                        _item_2.Item_Style9.IsUp = reader.readInt();
                        _item_2.Item_Style9.Href = reader.readString();
                        _item_2.Item_Style9.ReplyHref = reader.readString();
                        _item_2.Item_Style9.MaxRows = reader.readInt();
                        _item_2.Item_Style9.IsCommentDetail = reader.readInt();
                        _item_2.Item_Style9.HasUpVote = reader.readInt();
                        // Inside the Style 9 slot, the nested comment has its own flag, read after
                        // HasUpVote, just as in the Style 9 branch above.
                        int _ischild_2 = reader.readInt();
                        if (_ischild_2 > 0) {
                            _item_2.Item_Style9.ChildList = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style9_Child();
                            reader.recordBegin();
                            _item_2.Item_Style9.ChildList.Img = reader.readString();
                            _item_2.Item_Style9.ChildList.BookHref = reader.readString();
                            _item_2.Item_Style9.ChildList.UserName = reader.readString();
                            _item_2.Item_Style9.ChildList.UserNameHref = reader.readString();
                            _item_2.Item_Style9.ChildList.SubTitle = reader.readString();
                            _item_2.Item_Style9.ChildList.CommentTitle = reader.readString();
                            _item_2.Item_Style9.ChildList.Content = reader.readString();
                            _item_2.Item_Style9.ChildList.StatInfo = reader.readString();
                            _item_2.Item_Style9.ChildList.Score = reader.readInt();
                            _item_2.Item_Style9.ChildList.UpCount = reader.readString();
                            _item_2.Item_Style9.ChildList.MsgCount = reader.readString();
                            _item_2.Item_Style9.ChildList.RewardCoin = reader.readString();
                            _item_2.Item_Style9.ChildList.IsClub = reader.readInt();
                            _item_2.Item_Style9.ChildList.IsUp = reader.readInt();
                            _item_2.Item_Style9.ChildList.Href = reader.readString();
                            _item_2.Item_Style9.ChildList.ReplyHref = reader.readString();
                            _item_2.Item_Style9.ChildList.MaxRows = reader.readInt();
                            _item_2.Item_Style9.ChildList.IsCommentDetail = reader.readInt();
                            _item_2.Item_Style9.ChildList.HasUpVote = reader.readInt();
                            _item_2.Item_Style9.ChildList.CommentID = reader.readString();
                            _item_2.Item_Style9.ChildList.ID = reader.readString();
                            reader.recordEnd();
                        }

                        // The slot's own CommentID and ID follow the optional nested record,
                        // matching the Style 9 branch.
                        _item_2.Item_Style9.CommentID = reader.readString();
                        _item_2.Item_Style9.ID = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style10 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style10();
                        reader.recordBegin();
                        _item_2.Item_Style10.Img = reader.readString();
                        _item_2.Item_Style10.HeroStarImg = reader.readString();
                        _item_2.Item_Style10.HeroLevelImg = reader.readString();
                        _item_2.Item_Style10.HeroStar = reader.readInt();
                        _item_2.Item_Style10.UserAccount = reader.readString();
                        _item_2.Item_Style10.StatInfo = reader.readString();
                        _item_2.Item_Style10.RightInfo = reader.readString();
                        _item_2.Item_Style10.HeroAreaType = reader.readInt();
                        _item_2.Item_Style10.ID = reader.readString();
                        _item_2.Item_Style10.UserNameHref = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style11 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11();
                        reader.recordBegin();
                        _item_2.Item_Style11.ChildList = new ArrayList<>();
                        // The child count is the first field of the Style 11 slot, and ID follows
                        // the children.
                        int lastMessageID2 = reader.readInt();
                        for (int i2 = 0; i2 < lastMessageID2; i2++) {
                            ProtocolData.PortalItem_Style11_Child _item_3 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style11_Child();
                            reader.recordBegin();
                            _item_3.LengthInfo = reader.readString();
                            _item_3.MessageInfo = reader.readString();
                            _item_3.TicketInfo = reader.readString();
                            reader.recordEnd();
                            _item_2.Item_Style11.ChildList.add(i2, _item_3);
                        }
                        _item_2.Item_Style11.ID = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style12 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12();
                        reader.recordBegin();
                        _item_2.Item_Style12.ID = reader.readString();
                        _item_2.Item_Style12.UserRewardMessageInfo = reader.readString();
                        _item_2.Item_Style12.UserRewardButtonCaption = reader.readString();
                        _item_2.Item_Style12.UserRewardActionUrl = reader.readString();
                        _item_2.Item_Style12.RewardItemList = new ArrayList<>();
                        // The reward list sits between the four leading strings and
                        // GiftDetailHref, in the same place as in the Style 12 branch.
                        int lastMessageID2 = reader.readInt();
                        for (int i2 = 0; i2 < lastMessageID2; i2++) {
                            ProtocolData.PortalItem_Style12_Child _item_3 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style12_Child();
                            reader.recordBegin();
                            _item_3.Caption = reader.readString();
                            _item_3.RewardImgType = reader.readInt();
                            _item_3.GetCoinCount = reader.readString();
                            reader.recordEnd();
                            _item_2.Item_Style12.RewardItemList.add(i2, _item_3);
                        }
                        _item_2.Item_Style12.GiftDetailHref = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style13 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style13();
                        reader.recordBegin();
                        _item_2.Item_Style13.ID = reader.readString();
                        _item_2.Item_Style13.LeftIcon = reader.readString();
                        _item_2.Item_Style13.Left = reader.readString();
                        _item_2.Item_Style13.LeftHref = reader.readString();
                        _item_2.Item_Style13.RightIcon = reader.readString();
                        _item_2.Item_Style13.Right = reader.readString();
                        _item_2.Item_Style13.RightHref = reader.readString();
                        _item_2.Item_Style13.HasSort = reader.readInt();
                        _item_2.Item_Style13.AnimateTimer = reader.readInt();
                        _item_2.Item_Style13.AnimateOneScreenTimer = reader.readInt();
                        _item_2.Item_Style13.AnimateType = reader.readInt();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style14 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style14();
                        reader.recordBegin();
                        _item_2.Item_Style14.ID = reader.readString();
                        _item_2.Item_Style14.Title = reader.readString();
                        _item_2.Item_Style14.Content = reader.readString();
                        _item_2.Item_Style14.Href = reader.readString();
                        _item_2.Item_Style14.MaxLength = reader.readInt();
                        _item_2.Item_Style14.MinLength = reader.readInt();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style15 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style15();
                        reader.recordBegin();
                        _item_2.Item_Style15.ID = reader.readString();
                        _item_2.Item_Style15.Title = reader.readString();
                        _item_2.Item_Style15.SubTitle = reader.readString();
                        _item_2.Item_Style15.Img = reader.readString();
                        _item_2.Item_Style15.Href = reader.readString();
                        _item_2.Item_Style15.Author = reader.readString();
                        _item_2.Item_Style15.ResID = reader.readString();
                        _item_2.Item_Style15.ResType = reader.readString();
                        _item_2.Item_Style15.Introduction = reader.readString();
                        _item_2.Item_Style15.TagCount = reader.readInt();
                        _item_2.Item_Style15.DefaultSelCount = reader.readInt();
                        _item_2.Item_Style15.AdminRecommendUrl = reader.readString();
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style16 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16();
                        reader.recordBegin();
                        _item_2.Item_Style16.ID = reader.readString();
                        _item_2.Item_Style16.Href = reader.readString();
                        _item_2.Item_Style16.RecordCount = reader.readInt();
                        _item_2.Item_Style16.ChildList = new ArrayList<>();
                        // The child list ends the Style 16 slot, with no field after it.
                        int lastMessageID2 = reader.readInt();
                        for (int i2 = 0; i2 < lastMessageID2; i2++) {
                            ProtocolData.PortalItem_Style16_Child _item_3 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style16_Child();
                            reader.recordBegin();
                            _item_3.Title = reader.readString();
                            _item_3.Href = reader.readString();
                            _item_3.IsPrivate = reader.readInt();
                            reader.recordEnd();
                            _item_2.Item_Style16.ChildList.add(i2, _item_3);
                        }
                        reader.recordEnd();
                    }

                    _ischild_1 = reader.readInt();
                    if (_ischild_1 > 0) {
                        _item_2.Item_Style17 = Objects.requireNonNull(ProtocolData.getInstance()).new PortalItem_Style17();
                        reader.recordBegin();
                        _item_2.Item_Style17.ID = reader.readString();
                        _item_2.Item_Style17.Title = reader.readString();
                        _item_2.Item_Style17.SubTitle = reader.readString();
                        _item_2.Item_Style17.ExtendTitle = reader.readString();
                        _item_2.Item_Style17.Content = reader.readString();
                        reader.recordEnd();
                    }
                    // This closes the entry record opened before the first slot flag.
                    reader.recordEnd();
                    _item_1.DataItemList_Tmp.add(i1, _item_2);
                }
                // These three form-level fields follow the DataItemList_Tmp entries. They are
                // reached only after every entry and all seventeen slots of each entry have been
                // consumed.
                _item_1.FormNextUpdateTimeSpan = reader.readInt();
                _item_1.FormNextUpdateInterfaceUrl = reader.readString();
                _item_1.FormName = reader.readString();
                // This closes the form record opened before Style.
                reader.recordEnd();
                // Index i equals FormList's current size, so this call appends.
                data.FormList.add(i, _item_1);
            }
            // FocusFormName is the last field of the body and comes after all forms.
            data.FocusFormName = reader.readString();
            // This closes the body record opened right after the presence flag.
            reader.recordEnd();
        }
        // The result is null when the presence flag was zero or below.
        return data;
    }

    /**
     * 解析协议 6010
     * @param reader 协议的二进制数据读取器
     * @return 协议数据实体
     */
    private static ProtocolData.BaseProtocalData parseProtocol_6010(NetReader reader) {
        // Parses a protocol 6010 body. It follows the same null rules as protocol 5003: null for a
        // null reader, and null when the presence flag is zero or below.
        ProtocolData.Response_6010 data = null;
        if (reader == null) return null;

        // This is the presence flag. Zero or below leaves data null and nothing more is read.
        int lastMessageID = reader.readInt();
        if (lastMessageID > 0) {
            data = Objects.requireNonNull(ProtocolData.getInstance()).new Response_6010();
            reader.recordBegin();
            // The body is five flat fields in wire order. The first three, ActionID, ApplicationID
            // and NextUpdateTimeSpan, are in the same order as at the start of the 5003 body.
            data.ActionID = reader.readString();
            data.ApplicationID = reader.readString();
            data.NextUpdateTimeSpan = reader.readInt();
            data.SessionID = reader.readString();
            data.NickName = reader.readString();
            // This closes the single body record. The 6010 body has no nested records.
            reader.recordEnd();
        }
        return data;
    }
}
