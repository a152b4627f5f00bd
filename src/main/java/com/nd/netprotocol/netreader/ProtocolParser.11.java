package com.nd.netprotocol.netreader;

import java.util.ArrayList;
import java.util.Objects;

public class ProtocolParser {
    // Parses the 2007 protocol response: the portal response header, its forms and their items.
    private static ProtocolData.BaseProtocalData parseProtocol_2007(NetReader reader) {
        // Stays null unless the presence int is positive.
        ProtocolData.Response_2000 res = null;
        if (reader != null) {
            // This leading presence int decides whether a body follows. Zero or a negative value
            // reads nothing more, and the method returns null. A null reader also returns null.
            if (reader.readInt() > 0) {
                // Objects.requireNonNull throws NullPointerException when getInstance returns
                // null. A missing instance therefore fails here rather than yielding a half-built
                // response. The same check guards every item constructor below.
                res = new ProtocolData.Response_2000(Objects.requireNonNull(ProtocolData.getInstance()));
                // Every recordBegin in this method is paired with a recordEnd at the same nesting
                // depth. Nested records are closed before their parent, and this outermost one is
                // closed only after FocusFormName. Any new nested read must keep that pairing.
                reader.recordBegin();
                // Fields are read strictly in stream order, with no names or tags. Reordering,
                // dropping or adding a single read misaligns every value after it, in this form
                // and in all forms after it.
                res.ActionID = reader.readString();
                res.ApplicationID = reader.readString();
                res.NextUpdateTimeSpan = reader.readInt();
                res.Title = reader.readString();
                res.FocusTabID = reader.readInt();
                res.FrameName = reader.readString();
                res.FormList = new ArrayList<>();

                // A count of zero or below runs no iterations and leaves FormList empty but not
                // null.
                int nCount = reader.readInt();
                for (int i = 0; i < nCount; i++) {
                    ProtocolData.PortalForm obj = new ProtocolData.PortalForm(Objects.requireNonNull(ProtocolData.getInstance()));
                    // Each form is its own record and is closed only after FormName, the last of
                    // its trailer fields.
                    reader.recordBegin();
                    obj.Style = reader.readInt();
                    obj.Caption = reader.readString();
                    obj.SubCaption = reader.readString();
                    obj.GroupIndex = reader.readInt();
                    obj.TabButtonCaption = reader.readString();
                    obj.TabButtonAction = reader.readString();
                    obj.ListButtonAction = reader.readString();
                    // Read with readInt64, unlike the readInt used for RecordCount inside Style16
                    // items. The two reads follow the stream layout and are not interchangeable.
                    obj.RecordCount = reader.readInt64();
                    obj.RowCol = reader.readInt();
                    obj.Align = reader.readInt();

                    // Style selects the item layout for the whole form. Only the values 1 to 17
                    // read an item count. For any other value no count is read, DataItemList is
                    // not assigned here, and the next int consumed is the DataItemList_Tmp count
                    // below. A new style needs both a branch here and a presence flag at the same
                    // position in the tail sequence.
                    if (obj.Style == 1) {
                        obj.DataItemList = new ArrayList<>();
                        // Each style branch reads its own item count right after Align. A count of
                        // zero or below yields an empty but non-null list.
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style1 obj_temp = new ProtocolData.PortalItem_Style1(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Title = reader.readString();
                            obj_temp.Img = reader.readString();
                            obj_temp.Href = reader.readString();
                            obj_temp.Timer = reader.readInt();
                            obj_temp.CanNotChange = reader.readInt();
                            obj_temp.ID = reader.readString();

                            reader.recordEnd();
                            // Here k always equals the list's current size, so add(k, ...)
                            // appends, and list index matches stream order.
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 2) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style2 obj_temp = new ProtocolData.PortalItem_Style2(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Title = reader.readString();
                            obj_temp.Img = reader.readString();
                            obj_temp.Href = reader.readString();
                            obj_temp.ID = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 3) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style3 obj_temp = new ProtocolData.PortalItem_Style3(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.LeftIcon = reader.readString();
                            obj_temp.Left = reader.readString();
                            obj_temp.LeftHref = reader.readString();
                            obj_temp.RightIcon = reader.readString();
                            obj_temp.Right = reader.readString();
                            obj_temp.RightHref = reader.readString();
                            obj_temp.HasSort = reader.readInt();
                            obj_temp.ID = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 4) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style4 obj_temp = new ProtocolData.PortalItem_Style4(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Img = reader.readString();
                            obj_temp.Title = reader.readString();
                            obj_temp.SubTitleIcon = reader.readString();
                            obj_temp.SubTitle = reader.readString();
                            obj_temp.Introduce = reader.readString();
                            obj_temp.UpdateInfo = reader.readString();
                            obj_temp.Star = reader.readString();
                            obj_temp.StatInfo = reader.readString();
                            obj_temp.RightIcon = reader.readString();
                            obj_temp.RightInfo = reader.readString();
                            obj_temp.RightAction = reader.readString();
                            obj_temp.Href = reader.readString();
                            // In Style4, ID is not last. It precedes RightImg, RightImgText,
                            // BackGroundHref and the three trailing ints.
                            obj_temp.ID = reader.readString();
                            obj_temp.RightImg = reader.readString();
                            obj_temp.RightImgText = reader.readString();
                            obj_temp.BackGroundHref = reader.readString();
                            obj_temp.ImgType = reader.readInt();
                            obj_temp.ShowType = reader.readInt();
                            obj_temp.IsRecommend = reader.readInt();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 5) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style5 obj_temp = new ProtocolData.PortalItem_Style5(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Title = reader.readString();
                            obj_temp.SubTitle = reader.readString();
                            obj_temp.Introduce = reader.readString();
                            obj_temp.InnerHtml = reader.readString();
                            obj_temp.MaxRows = reader.readInt();
                            obj_temp.ID = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 6) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style6 obj_temp = new ProtocolData.PortalItem_Style6(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.UpButton = reader.readString();
                            obj_temp.CenterButton = reader.readString();
                            obj_temp.CenterButtonAction = reader.readString();
                            obj_temp.DownButton = reader.readString();
                            // In Style6, ID falls between DownButton and UpHref.
                            obj_temp.ID = reader.readString();
                            obj_temp.UpHref = reader.readString();
                            obj_temp.DownHref = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 7) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style7 obj_temp = new ProtocolData.PortalItem_Style7(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.MockType = reader.readInt();
                            obj_temp.Caption = reader.readString();
                            obj_temp.Img = reader.readString();
                            obj_temp.Href = reader.readString();
                            obj_temp.ID = reader.readString();
                            obj_temp.ResID = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 8) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style8 obj_temp = new ProtocolData.PortalItem_Style8(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.ResID = reader.readString();
                            obj_temp.ResType = reader.readString();
                            obj_temp.OldPandaResType = reader.readString();
                            obj_temp.Img = reader.readString();
                            obj_temp.Title = reader.readString();
                            obj_temp.PriceIcon = reader.readString();
                            obj_temp.Star = reader.readString();
                            obj_temp.HasCollect = reader.readInt();
                            obj_temp.FlowerNum = reader.readString();
                            obj_temp.EggNum = reader.readString();
                            obj_temp.CollectAction = reader.readString();
                            obj_temp.ShareBookUrl = reader.readString();
                            obj_temp.BookOtherInfo = reader.readString();
                            obj_temp.HasFlower = reader.readInt();
                            obj_temp.HasEgg = reader.readInt();
                            // In Style8, ID precedes TitleMessage.
                            obj_temp.ID = reader.readString();
                            obj_temp.TitleMessage = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 9) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style9 obj_temp = new ProtocolData.PortalItem_Style9(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Img = reader.readString();
                            obj_temp.BookHref = reader.readString();
                            obj_temp.UserName = reader.readString();
                            obj_temp.UserNameHref = reader.readString();
                            obj_temp.SubTitle = reader.readString();
                            obj_temp.CommentTitle = reader.readString();
                            obj_temp.Content = reader.readString();
                            obj_temp.StatInfo = reader.readString();
                            obj_temp.Score = reader.readInt();
                            obj_temp.UpCount = reader.readString();
                            obj_temp.MsgCount = reader.readString();
                            obj_temp.RewardCoin = reader.readString();
                            obj_temp.IsClub = reader.readInt();
                            obj_temp.IsUp = reader.readInt();
                            obj_temp.Href = reader.readString();
                            obj_temp.ReplyHref = reader.readString();
                            obj_temp.MaxRows = reader.readInt();
                            obj_temp.IsCommentDetail = reader.readInt();
                            obj_temp.HasUpVote = reader.readInt();

                            // The child presence int sits between HasUpVote and the parent's
                            // CommentID. The parent's last two strings are therefore read only
                            // after the nested child record is closed. ChildList holds a single
                            // object, not a list. A value of zero or below leaves it unassigned
                            // and reads nothing for it.
                            int hasChild = reader.readInt();
                            if (hasChild > 0) {
                                obj_temp.ChildList = new ProtocolData.PortalItem_Style9_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                reader.recordBegin();
                                obj_temp.ChildList.Img = reader.readString();
                                obj_temp.ChildList.BookHref = reader.readString();
                                obj_temp.ChildList.UserName = reader.readString();
                                obj_temp.ChildList.UserNameHref = reader.readString();
                                obj_temp.ChildList.SubTitle = reader.readString();
                                obj_temp.ChildList.CommentTitle = reader.readString();
                                obj_temp.ChildList.Content = reader.readString();
                                obj_temp.ChildList.StatInfo = reader.readString();
                                obj_temp.ChildList.Score = reader.readInt();
                                obj_temp.ChildList.UpCount = reader.readString();
                                obj_temp.ChildList.MsgCount = reader.readString();
                                obj_temp.ChildList.RewardCoin = reader.readString();
                                obj_temp.ChildList.IsClub = reader.readInt();
                                obj_temp.ChildList.IsUp = reader.readInt();
                                obj_temp.ChildList.Href = reader.readString();
                                obj_temp.ChildList.ReplyHref = reader.readString();
                                obj_temp.ChildList.MaxRows = reader.readInt();
                                obj_temp.ChildList.IsCommentDetail = reader.readInt();
                                obj_temp.ChildList.HasUpVote = reader.readInt();
                                obj_temp.ChildList.CommentID = reader.readString();
                                obj_temp.ChildList.ID = reader.readString();

                                reader.recordEnd();
                            }

                            // These two strings belong to the outer Style9 item, not the child.
                            // They follow the child's recordEnd in the stream, so moving them
                            // above the child block would shift every later read.
                            obj_temp.CommentID = reader.readString();
                            obj_temp.ID = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 10) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style10 obj_temp = new ProtocolData.PortalItem_Style10(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Img = reader.readString();
                            obj_temp.HeroStarImg = reader.readString();
                            obj_temp.HeroLevelImg = reader.readString();
                            obj_temp.HeroStar = reader.readInt();
                            obj_temp.UserAccount = reader.readString();
                            obj_temp.StatInfo = reader.readString();
                            obj_temp.RightInfo = reader.readString();
                            obj_temp.HeroAreaType = reader.readInt();
                            // In Style10, ID precedes UserNameHref.
                            obj_temp.ID = reader.readString();
                            obj_temp.UserNameHref = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 11) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style11 obj_temp = new ProtocolData.PortalItem_Style11(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            // A Style11 item holds only its child list and an ID. The child count
                            // comes first, and ID is read after the last child record is closed.
                            obj_temp.ChildList = new ArrayList<>();
                            int nCount_temp1 = reader.readInt();
                            for (int m = 0; m < nCount_temp1; m++) {
                                ProtocolData.PortalItem_Style11_Child obj_temp1 = new ProtocolData.PortalItem_Style11_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                reader.recordBegin();
                                obj_temp1.LengthInfo = reader.readString();
                                obj_temp1.MessageInfo = reader.readString();
                                obj_temp1.TicketInfo = reader.readString();

                                reader.recordEnd();
                                obj_temp.ChildList.add(m, obj_temp1);
                            }

                            obj_temp.ID = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 12) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style12 obj_temp = new ProtocolData.PortalItem_Style12(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            // From Style12 on, ID is the first field of each item, unlike styles 1
                            // to 11, where it comes later.
                            obj_temp.ID = reader.readString();
                            obj_temp.UserRewardMessageInfo = reader.readString();
                            obj_temp.UserRewardButtonCaption = reader.readString();
                            obj_temp.UserRewardActionUrl = reader.readString();
                            // The reward child list sits between UserRewardActionUrl and
                            // GiftDetailHref. GiftDetailHref is read only after the last child is
                            // closed.
                            obj_temp.RewardItemList = new ArrayList<>();
                            int nCount_temp1 = reader.readInt();
                            for (int m = 0; m < nCount_temp1; m++) {
                                ProtocolData.PortalItem_Style12_Child obj_temp1 = new ProtocolData.PortalItem_Style12_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                reader.recordBegin();
                                obj_temp1.Caption = reader.readString();
                                obj_temp1.RewardImgType = reader.readInt();
                                obj_temp1.GetCoinCount = reader.readString();

                                reader.recordEnd();
                                obj_temp.RewardItemList.add(m, obj_temp1);
                            }

                            obj_temp.GiftDetailHref = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 13) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style13 obj_temp = new ProtocolData.PortalItem_Style13(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.ID = reader.readString();
                            obj_temp.LeftIcon = reader.readString();
                            obj_temp.Left = reader.readString();
                            obj_temp.LeftHref = reader.readString();
                            obj_temp.RightIcon = reader.readString();
                            obj_temp.Right = reader.readString();
                            obj_temp.RightHref = reader.readString();
                            obj_temp.HasSort = reader.readInt();
                            obj_temp.AnimateTimer = reader.readInt();
                            obj_temp.AnimateOneScreenTimer = reader.readInt();
                            obj_temp.AnimateType = reader.readInt();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 14) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style14 obj_temp = new ProtocolData.PortalItem_Style14(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.ID = reader.readString();
                            obj_temp.Title = reader.readString();
                            obj_temp.Content = reader.readString();
                            obj_temp.Href = reader.readString();
                            obj_temp.MaxLength = reader.readInt();
                            obj_temp.MinLength = reader.readInt();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 15) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style15 obj_temp = new ProtocolData.PortalItem_Style15(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.ID = reader.readString();
                            obj_temp.Title = reader.readString();
                            obj_temp.SubTitle = reader.readString();
                            obj_temp.Img = reader.readString();
                            obj_temp.Href = reader.readString();
                            obj_temp.Author = reader.readString();
                            obj_temp.ResID = reader.readString();
                            obj_temp.ResType = reader.readString();
                            obj_temp.Introduction = reader.readString();
                            obj_temp.TagCount = reader.readInt();
                            obj_temp.DefaultSelCount = reader.readInt();
                            obj_temp.AdminRecommendUrl = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 16) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style16 obj_temp = new ProtocolData.PortalItem_Style16(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.ID = reader.readString();
                            obj_temp.Href = reader.readString();
                            // A 32-bit read, unlike the form-level RecordCount. RecordCount is a
                            // separate field from the child count read below, so the two need not
                            // agree.
                            obj_temp.RecordCount = reader.readInt();

                            obj_temp.ChildList = new ArrayList<>();
                            int nCount_temp1 = reader.readInt();
                            for (int m = 0; m < nCount_temp1; m++) {
                                ProtocolData.PortalItem_Style16_Child obj_temp1 = new ProtocolData.PortalItem_Style16_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                reader.recordBegin();
                                obj_temp1.Title = reader.readString();
                                obj_temp1.Href = reader.readString();
                                obj_temp1.IsPrivate = reader.readInt();

                                reader.recordEnd();
                                obj_temp.ChildList.add(m, obj_temp1);
                            }

                            // No field follows the Style16 child list, so the item is closed
                            // straight after its children.
                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    } else if (obj.Style == 17) {
                        obj.DataItemList = new ArrayList<>();
                        int nCount_temp = reader.readInt();
                        for (int k = 0; k < nCount_temp; k++) {
                            ProtocolData.PortalItem_Style17 obj_temp = new ProtocolData.PortalItem_Style17(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.ID = reader.readString();
                            obj_temp.Title = reader.readString();
                            obj_temp.SubTitle = reader.readString();
                            obj_temp.ExtendTitle = reader.readString();
                            obj_temp.Content = reader.readString();

                            reader.recordEnd();
                            obj.DataItemList.add(k, obj_temp);
                        }
                    }

                    // This tail list is read for every form, whatever its Style, and always after
                    // the style-specific list. Its count int therefore follows the last style
                    // item, or follows Align directly when Style is outside 1 to 17. Each entry
                    // carries one presence int per style, in style order 1 through 17, and every
                    // flag is read even when its sub-record is absent. For example, an entry
                    // holding only a Style3 part reads flag 0, flag 0, flag 1, the Style3 fields,
                    // then fourteen zero flags: seventeen flag ints in all.
                    obj.DataItemList_Tmp = new ArrayList<>();
                    int nCount_temp = reader.readInt();
                    for (int k = 0; k < nCount_temp; k++) {
                        // The entry record wraps all seventeen flags and whatever sub-records they
                        // announce. It is closed once, after the Style17 flag.
                        ProtocolData.PortalItem_StyleALL obj_temp = new ProtocolData.PortalItem_StyleALL(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Only a positive flag reads a sub-record. Zero or a negative value leaves
                        // that Item_Style field unassigned and moves straight to the next flag.
                        if (reader.readInt() > 0) {
                            // Each sub-record below repeats the field order of the matching style
                            // branch above, and the two must stay identical.
                            obj_temp.Item_Style1 = new ProtocolData.PortalItem_Style1(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style1.Title = reader.readString();
                            obj_temp.Item_Style1.Img = reader.readString();
                            obj_temp.Item_Style1.Href = reader.readString();
                            obj_temp.Item_Style1.Timer = reader.readInt();
                            obj_temp.Item_Style1.CanNotChange = reader.readInt();
                            obj_temp.Item_Style1.ID = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style2 = new ProtocolData.PortalItem_Style2(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style2.Title = reader.readString();
                            obj_temp.Item_Style2.Img = reader.readString();
                            obj_temp.Item_Style2.Href = reader.readString();
                            obj_temp.Item_Style2.ID = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style3 = new ProtocolData.PortalItem_Style3(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style3.LeftIcon = reader.readString();
                            obj_temp.Item_Style3.Left = reader.readString();
                            obj_temp.Item_Style3.LeftHref = reader.readString();
                            obj_temp.Item_Style3.RightIcon = reader.readString();
                            obj_temp.Item_Style3.Right = reader.readString();
                            obj_temp.Item_Style3.RightHref = reader.readString();
                            obj_temp.Item_Style3.HasSort = reader.readInt();
                            obj_temp.Item_Style3.ID = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style4 = new ProtocolData.PortalItem_Style4(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style4.Img = reader.readString();
                            obj_temp.Item_Style4.Title = reader.readString();
                            obj_temp.Item_Style4.SubTitleIcon = reader.readString();
                            obj_temp.Item_Style4.SubTitle = reader.readString();
                            obj_temp.Item_Style4.Introduce = reader.readString();
                            obj_temp.Item_Style4.UpdateInfo = reader.readString();
                            obj_temp.Item_Style4.Star = reader.readString();
                            obj_temp.Item_Style4.StatInfo = reader.readString();
                            obj_temp.Item_Style4.RightIcon = reader.readString();
                            obj_temp.Item_Style4.RightInfo = reader.readString();
                            obj_temp.Item_Style4.RightAction = reader.readString();
                            obj_temp.Item_Style4.Href = reader.readString();
                            obj_temp.Item_Style4.ID = reader.readString();
                            obj_temp.Item_Style4.RightImg = reader.readString();
                            obj_temp.Item_Style4.RightImgText = reader.readString();
                            obj_temp.Item_Style4.BackGroundHref = reader.readString();
                            obj_temp.Item_Style4.ImgType = reader.readInt();
                            obj_temp.Item_Style4.ShowType = reader.readInt();
                            obj_temp.Item_Style4.IsRecommend = reader.readInt();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style5 = new ProtocolData.PortalItem_Style5(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style5.Title = reader.readString();
                            obj_temp.Item_Style5.SubTitle = reader.readString();
                            obj_temp.Item_Style5.Introduce = reader.readString();
                            obj_temp.Item_Style5.InnerHtml = reader.readString();
                            obj_temp.Item_Style5.MaxRows = reader.readInt();
                            obj_temp.Item_Style5.ID = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style6 = new ProtocolData.PortalItem_Style6(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style6.UpButton = reader.readString();
                            obj_temp.Item_Style6.CenterButton = reader.readString();
                            obj_temp.Item_Style6.CenterButtonAction = reader.readString();
                            obj_temp.Item_Style6.DownButton = reader.readString();
                            obj_temp.Item_Style6.ID = reader.readString();
                            obj_temp.Item_Style6.UpHref = reader.readString();
                            obj_temp.Item_Style6.DownHref = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style7 = new ProtocolData.PortalItem_Style7(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style7.MockType = reader.readInt();
                            obj_temp.Item_Style7.Caption = reader.readString();
                            obj_temp.Item_Style7.Img = reader.readString();
                            obj_temp.Item_Style7.Href = reader.readString();
                            obj_temp.Item_Style7.ID = reader.readString();
                            obj_temp.Item_Style7.ResID = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style8 = new ProtocolData.PortalItem_Style8(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style8.ResID = reader.readString();
                            obj_temp.Item_Style8.ResType = reader.readString();
                            obj_temp.Item_Style8.OldPandaResType = reader.readString();
                            obj_temp.Item_Style8.Img = reader.readString();
                            obj_temp.Item_Style8.Title = reader.readString();
                            obj_temp.Item_Style8.PriceIcon = reader.readString();
                            obj_temp.Item_Style8.Star = reader.readString();
                            obj_temp.Item_Style8.HasCollect = reader.readInt();
                            obj_temp.Item_Style8.FlowerNum = reader.readString();
                            obj_temp.Item_Style8.EggNum = reader.readString();
                            obj_temp.Item_Style8.CollectAction = reader.readString();
                            obj_temp.Item_Style8.ShareBookUrl = reader.readString();
                            obj_temp.Item_Style8.BookOtherInfo = reader.readString();
                            obj_temp.Item_Style8.HasFlower = reader.readInt();
                            obj_temp.Item_Style8.HasEgg = reader.readInt();
                            obj_temp.Item_Style8.ID = reader.readString();
                            obj_temp.Item_Style8.TitleMessage = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style9 = new ProtocolData.PortalItem_Style9(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style9.Img = reader.readString();
                            obj_temp.Item_Style9.BookHref = reader.readString();
                            obj_temp.Item_Style9.UserName = reader.readString();
                            obj_temp.Item_Style9.UserNameHref = reader.readString();
                            obj_temp.Item_Style9.SubTitle = reader.readString();
                            obj_temp.Item_Style9.CommentTitle = reader.readString();
                            obj_temp.Item_Style9.Content = reader.readString();
                            obj_temp.Item_Style9.StatInfo = reader.readString();
                            obj_temp.Item_Style9.Score = reader.readInt();
                            obj_temp.Item_Style9.UpCount = reader.readString();
                            obj_temp.Item_Style9.MsgCount = reader.readString();
                            obj_temp.Item_Style9.RewardCoin = reader.readString();
                            obj_temp.Item_Style9.IsClub = reader.readInt();
                            obj_temp.Item_Style9.IsUp = reader.readInt();
                            obj_temp.Item_Style9.Href = reader.readString();
                            obj_temp.Item_Style9.ReplyHref = reader.readString();
                            obj_temp.Item_Style9.MaxRows = reader.readInt();
                            obj_temp.Item_Style9.IsCommentDetail = reader.readInt();
                            obj_temp.Item_Style9.HasUpVote = reader.readInt();
                            // Same layout as the Style9 list branch. The child flag comes after
                            // HasUpVote, and the parent's CommentID and ID follow the child's
                            // recordEnd. The two blocks must change together.
                            int hasChild = reader.readInt();
                            if (hasChild > 0) {
                                obj_temp.Item_Style9.ChildList = new ProtocolData.PortalItem_Style9_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                reader.recordBegin();
                                obj_temp.Item_Style9.ChildList.Img = reader.readString();
                                obj_temp.Item_Style9.ChildList.BookHref = reader.readString();
                                obj_temp.Item_Style9.ChildList.UserName = reader.readString();
                                obj_temp.Item_Style9.ChildList.UserNameHref = reader.readString();
                                obj_temp.Item_Style9.ChildList.SubTitle = reader.readString();
                                obj_temp.Item_Style9.ChildList.CommentTitle = reader.readString();
                                obj_temp.Item_Style9.ChildList.Content = reader.readString();
                                obj_temp.Item_Style9.ChildList.StatInfo = reader.readString();
                                obj_temp.Item_Style9.ChildList.Score = reader.readInt();
                                obj_temp.Item_Style9.ChildList.UpCount = reader.readString();
                                obj_temp.Item_Style9.ChildList.MsgCount = reader.readString();
                                obj_temp.Item_Style9.ChildList.RewardCoin = reader.readString();
                                obj_temp.Item_Style9.ChildList.IsClub = reader.readInt();
                                obj_temp.Item_Style9.ChildList.IsUp = reader.readInt();
                                obj_temp.Item_Style9.ChildList.Href = reader.readString();
                                obj_temp.Item_Style9.ChildList.ReplyHref = reader.readString();
                                obj_temp.Item_Style9.ChildList.MaxRows = reader.readInt();
                                obj_temp.Item_Style9.ChildList.IsCommentDetail = reader.readInt();
                                obj_temp.Item_Style9.ChildList.HasUpVote = reader.readInt();
                                obj_temp.Item_Style9.ChildList.CommentID = reader.readString();
                                obj_temp.Item_Style9.ChildList.ID = reader.readString();
                                reader.recordEnd();
                            }
                            // Outer Style9 strings, read after the optional child record is
                            // closed.
                            obj_temp.Item_Style9.CommentID = reader.readString();
                            obj_temp.Item_Style9.ID = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style10 = new ProtocolData.PortalItem_Style10(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style10.Img = reader.readString();
                            obj_temp.Item_Style10.HeroStarImg = reader.readString();
                            obj_temp.Item_Style10.HeroLevelImg = reader.readString();
                            obj_temp.Item_Style10.HeroStar = reader.readInt();
                            obj_temp.Item_Style10.UserAccount = reader.readString();
                            obj_temp.Item_Style10.StatInfo = reader.readString();
                            obj_temp.Item_Style10.RightInfo = reader.readString();
                            obj_temp.Item_Style10.HeroAreaType = reader.readInt();
                            obj_temp.Item_Style10.ID = reader.readString();
                            obj_temp.Item_Style10.UserNameHref = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            // Same layout as the Style11 list branch: child count, children, then
                            // ID.
                            obj_temp.Item_Style11 = new ProtocolData.PortalItem_Style11(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style11.ChildList = new ArrayList<>();
                            int nCount_temp11 = reader.readInt();
                            for (int m = 0; m < nCount_temp11; m++) { // Item子项
                                ProtocolData.PortalItem_Style11_Child obj_temp11 = new ProtocolData.PortalItem_Style11_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                reader.recordBegin();

                                obj_temp11.LengthInfo = reader.readString();
                                obj_temp11.MessageInfo = reader.readString();
                                obj_temp11.TicketInfo = reader.readString();


                                reader.recordEnd();
                                obj_temp.Item_Style11.ChildList.add(m, obj_temp11);
                            }
                            obj_temp.Item_Style11.ID = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            // Same layout as the Style12 list branch. The reward children sit
                            // between UserRewardActionUrl and GiftDetailHref.
                            obj_temp.Item_Style12 = new ProtocolData.PortalItem_Style12(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style12.ID = reader.readString();
                            obj_temp.Item_Style12.UserRewardMessageInfo = reader.readString();
                            obj_temp.Item_Style12.UserRewardButtonCaption = reader.readString();
                            obj_temp.Item_Style12.UserRewardActionUrl = reader.readString();

                            obj_temp.Item_Style12.RewardItemList = new ArrayList<>();
                            int nCount_temp1 = reader.readInt();
                            for (int m = 0; m < nCount_temp1; m++) { // Item子项
                                ProtocolData.PortalItem_Style12_Child obj_temp1 = new ProtocolData.PortalItem_Style12_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                reader.recordBegin();

                                obj_temp1.Caption = reader.readString();
                                obj_temp1.RewardImgType = reader.readInt();
                                obj_temp1.GetCoinCount = reader.readString();


                                reader.recordEnd();
                                obj_temp.Item_Style12.RewardItemList.add(m, obj_temp1);
                            }
                            obj_temp.Item_Style12.GiftDetailHref = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style13 = new ProtocolData.PortalItem_Style13(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style13.ID = reader.readString();
                            obj_temp.Item_Style13.LeftIcon = reader.readString();
                            obj_temp.Item_Style13.Left = reader.readString();
                            obj_temp.Item_Style13.LeftHref = reader.readString();
                            obj_temp.Item_Style13.RightIcon = reader.readString();
                            obj_temp.Item_Style13.Right = reader.readString();
                            obj_temp.Item_Style13.RightHref = reader.readString();
                            obj_temp.Item_Style13.HasSort = reader.readInt();
                            obj_temp.Item_Style13.AnimateTimer = reader.readInt();
                            obj_temp.Item_Style13.AnimateOneScreenTimer = reader.readInt();
                            obj_temp.Item_Style13.AnimateType = reader.readInt();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style14 = new ProtocolData.PortalItem_Style14(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style14.ID = reader.readString();
                            obj_temp.Item_Style14.Title = reader.readString();
                            obj_temp.Item_Style14.Content = reader.readString();
                            obj_temp.Item_Style14.Href = reader.readString();
                            obj_temp.Item_Style14.MaxLength = reader.readInt();
                            obj_temp.Item_Style14.MinLength = reader.readInt();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style15 = new ProtocolData.PortalItem_Style15(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style15.ID = reader.readString();
                            obj_temp.Item_Style15.Title = reader.readString();
                            obj_temp.Item_Style15.SubTitle = reader.readString();
                            obj_temp.Item_Style15.Img = reader.readString();
                            obj_temp.Item_Style15.Href = reader.readString();
                            obj_temp.Item_Style15.Author = reader.readString();
                            obj_temp.Item_Style15.ResID = reader.readString();
                            obj_temp.Item_Style15.ResType = reader.readString();
                            obj_temp.Item_Style15.Introduction = reader.readString();
                            obj_temp.Item_Style15.TagCount = reader.readInt();
                            obj_temp.Item_Style15.DefaultSelCount = reader.readInt();
                            obj_temp.Item_Style15.AdminRecommendUrl = reader.readString();
                            reader.recordEnd();
                        }
                        if (reader.readInt() > 0) {
                            // Same layout as the Style16 list branch. No field follows the child
                            // list.
                            obj_temp.Item_Style16 = new ProtocolData.PortalItem_Style16(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style16.ID = reader.readString();
                            obj_temp.Item_Style16.Href = reader.readString();
                            obj_temp.Item_Style16.RecordCount = reader.readInt();
                            obj_temp.Item_Style16.ChildList = new ArrayList<>();
                            int nCount_temp1 = reader.readInt();
                            for (int m = 0; m < nCount_temp1; m++) {
                                ProtocolData.PortalItem_Style16_Child obj_temp1 = new ProtocolData.PortalItem_Style16_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                reader.recordBegin();
                                obj_temp1.Title = reader.readString();
                                obj_temp1.Href = reader.readString();
                                obj_temp1.IsPrivate = reader.readInt();
                                reader.recordEnd();
                                obj_temp.Item_Style16.ChildList.add(m, obj_temp1);
                            }
                            reader.recordEnd();
                        }
                        // The Style17 flag is the last of the seventeen. The entry's recordEnd
                        // follows it directly.
                        if (reader.readInt() > 0) {
                            obj_temp.Item_Style17 = new ProtocolData.PortalItem_Style17(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            obj_temp.Item_Style17.ID = reader.readString();
                            obj_temp.Item_Style17.Title = reader.readString();
                            obj_temp.Item_Style17.SubTitle = reader.readString();
                            obj_temp.Item_Style17.ExtendTitle = reader.readString();
                            obj_temp.Item_Style17.Content = reader.readString();
                            reader.recordEnd();
                        }
                        reader.recordEnd();
                        obj.DataItemList_Tmp.add(k, obj_temp);
                    }

                    // Three form-level trailer fields come after the tail list, then the form
                    // record is closed. They must stay after DataItemList_Tmp, since the tail list
                    // is read for every style.
                    obj.FormNextUpdateTimeSpan = reader.readInt();
                    obj.FormNextUpdateInterfaceUrl = reader.readString();
                    obj.FormName = reader.readString();

                    reader.recordEnd();
                    // Forms are appended in stream order, so FormList index equals form position.
                    res.FormList.add(i, obj);
                }

                // Read once per response, after the last form, just before the outermost record is
                // closed.
                res.FocusFormName = reader.readString();

                reader.recordEnd();
            }

        }
        // Null when the reader is null or the presence int is not positive; otherwise the
        // populated response.
        return res;
    }

}
