package com.nd.netprotocol.netreader;

import java.util.ArrayList;

/**
 * Decodes binary protocol responses from a NetReader into ProtocolData objects. Every reader here
 * consumes fields in a fixed wire order, so each read must stay in the same order and width as the
 * sender writes them.
 */
public class ProtocolParser {


    /**
     * Builds a Response_4000 from the reader. It returns null when the reader is null or the
     * leading int is not positive. Otherwise it reads the whole nested structure: header fields,
     * then the forms, then FocusFormName.
     */
    private static ProtocolData.BaseProtocalData parseProtocol_4001(NetReader io) {
        // A null reader yields null without reading anything.
        if (io != null) {
            // This int is read before any recordBegin and only gates whether a payload follows.
            // Its value is not used as a count.
            int size = io.readInt();
            // Zero or a negative value returns null, and no further bytes are consumed from the
            // reader.
            if (size > 0) {
                // The data types are inner classes of ProtocolData, so each instance is created
                // through the ProtocolData singleton as its enclosing instance.
                ProtocolData.Response_4000 _4000 = ProtocolData.getInstance().new Response_4000();
                // Opens the outer record that the recordEnd after FocusFormName closes. Every
                // recordBegin in this method is matched by exactly one recordEnd at the same
                // nesting level, and that pairing must survive any edit.
                io.recordBegin();
                // Header fields follow in wire order: ActionID, ApplicationID, NextUpdateTimeSpan,
                // Title, FocusTabID, FrameName. Reordering any read shifts every later field.
                _4000.ActionID = io.readString();
                _4000.ApplicationID = io.readString();
                _4000.NextUpdateTimeSpan = io.readInt();
                _4000.Title = io.readString();
                _4000.FocusTabID = io.readInt();
                _4000.FrameName = io.readString();
                // The size variable is reused, here holding the number of forms. A zero or
                // negative count leaves FormList empty without error.
                size = io.readInt();
                // FormList is always assigned, even when no forms follow.
                _4000.FormList = new ArrayList<>();
                for (int i = 0; i < size; ++i) {
                    // Each form is its own record, closed just before it is added to FormList.
                    ProtocolData.PortalForm _formitem = ProtocolData.getInstance().new PortalForm();
                    io.recordBegin();
                    _formitem.Style = io.readInt();
                    _formitem.Caption = io.readString();
                    _formitem.SubCaption = io.readString();
                    _formitem.GroupIndex = io.readInt();
                    _formitem.TabButtonCaption = io.readString();
                    _formitem.TabButtonAction = io.readString();
                    _formitem.ListButtonAction = io.readString();
                    // RecordCount is read as a 64-bit value here, while Style16's RecordCount
                    // below is a 32-bit int. Each width must match what is on the wire.
                    _formitem.RecordCount = io.readInt64();
                    _formitem.RowCol = io.readInt();
                    _formitem.Align = io.readInt();

                    // Style selects the layout of the items that follow. Only the values 1 to 17
                    // are handled. For any other value no item count is read, DataItemList is not
                    // assigned here, and the next read is the DataItemList_Tmp count.
                    if (_formitem.Style == 1) {
                        // Item count for this style. Zero or negative gives an empty DataItemList.
                        int _DataItemList_2 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_2 = 0; i__DataItemList_2 < _DataItemList_2; ++i__DataItemList_2) {
                            ProtocolData.PortalItem_Style1 _Style1 = ProtocolData.getInstance().new PortalItem_Style1();
                            io.recordBegin();
                            _Style1.Title = io.readString();
                            _Style1.Img = io.readString();
                            _Style1.Href = io.readString();
                            _Style1.Timer = io.readInt();
                            _Style1.CanNotChange = io.readInt();
                            _Style1.ID = io.readString();
                            io.recordEnd();
                            // The index always equals the list's current size, so this appends and
                            // keeps items in wire order.
                            _formitem.DataItemList.add(i__DataItemList_2, _Style1);
                        }
                    } else if (_formitem.Style == 2) {
                        // Style2 items hold four strings: Title, Img, Href, ID.
                        int _DataItemList_3 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_3 = 0; i__DataItemList_3 < _DataItemList_3; ++i__DataItemList_3) {
                            ProtocolData.PortalItem_Style2 _Style2 = ProtocolData.getInstance().new PortalItem_Style2();
                            io.recordBegin();
                            _Style2.Title = io.readString();
                            _Style2.Img = io.readString();
                            _Style2.Href = io.readString();
                            _Style2.ID = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_3, _Style2);
                        }
                    } else if (_formitem.Style == 3) {
                        // Style3 items hold six strings, the HasSort int, then ID. With a count of
                        // 2 this reads one int, then two records of seven strings and one int
                        // each.
                        int _DataItemList_4 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_4 = 0; i__DataItemList_4 < _DataItemList_4; ++i__DataItemList_4) {
                            ProtocolData.PortalItem_Style3 _Style3 = ProtocolData.getInstance().new PortalItem_Style3();
                            io.recordBegin();

                            _Style3.LeftIcon = io.readString();
                            _Style3.Left = io.readString();
                            _Style3.LeftHref = io.readString();
                            _Style3.RightIcon = io.readString();
                            _Style3.Right = io.readString();
                            _Style3.RightHref = io.readString();
                            _Style3.HasSort = io.readInt();
                            _Style3.ID = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_4, _Style3);
                        }

                    } else if (_formitem.Style == 4) {
                        // Style4 is the widest item: sixteen strings followed by three ints
                        // (ImgType, ShowType, IsRecommend).
                        int _DataItemList_5 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_5 = 0; i__DataItemList_5 < _DataItemList_5; ++i__DataItemList_5) {
                            ProtocolData.PortalItem_Style4 _Style4 = ProtocolData.getInstance().new PortalItem_Style4();
                            io.recordBegin();
                            _Style4.Img = io.readString();
                            _Style4.Title = io.readString();
                            _Style4.SubTitleIcon = io.readString();
                            _Style4.SubTitle = io.readString();
                            _Style4.Introduce = io.readString();
                            _Style4.UpdateInfo = io.readString();
                            // Star travels as a string, not an int, in this layout.
                            _Style4.Star = io.readString();
                            _Style4.StatInfo = io.readString();
                            _Style4.RightIcon = io.readString();
                            _Style4.RightInfo = io.readString();
                            _Style4.RightAction = io.readString();
                            _Style4.Href = io.readString();
                            _Style4.ID = io.readString();
                            _Style4.RightImg = io.readString();
                            _Style4.RightImgText = io.readString();
                            _Style4.BackGroundHref = io.readString();
                            _Style4.ImgType = io.readInt();
                            _Style4.ShowType = io.readInt();
                            _Style4.IsRecommend = io.readInt();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_5, _Style4);
                        }

                    } else if (_formitem.Style == 5) {
                        // Style5 items hold four strings, the MaxRows int, then ID.
                        int _DataItemList_6 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_6 = 0; i__DataItemList_6 < _DataItemList_6; ++i__DataItemList_6) {
                            ProtocolData.PortalItem_Style5 _Style5 = ProtocolData.getInstance().new PortalItem_Style5();
                            io.recordBegin();
                            _Style5.Title = io.readString();
                            _Style5.SubTitle = io.readString();
                            _Style5.Introduce = io.readString();
                            _Style5.InnerHtml = io.readString();
                            _Style5.MaxRows = io.readInt();
                            _Style5.ID = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_6, _Style5);
                        }

                    } else if (_formitem.Style == 6) {
                        // Style6 items are seven strings, with ID in the middle, before UpHref and
                        // DownHref.
                        int _DataItemList_7 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_7 = 0; i__DataItemList_7 < _DataItemList_7; ++i__DataItemList_7) {
                            ProtocolData.PortalItem_Style6 _Style6 = ProtocolData.getInstance().new PortalItem_Style6();
                            io.recordBegin();
                            _Style6.UpButton = io.readString();
                            _Style6.CenterButton = io.readString();
                            _Style6.CenterButtonAction = io.readString();
                            _Style6.DownButton = io.readString();
                            _Style6.ID = io.readString();
                            _Style6.UpHref = io.readString();
                            _Style6.DownHref = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_7, _Style6);
                        }
                    } else if (_formitem.Style == 7) {
                        // Style7 items start with an int (MockType) rather than a string.
                        int _DataItemList_8 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_8 = 0; i__DataItemList_8 < _DataItemList_8; ++i__DataItemList_8) {
                            ProtocolData.PortalItem_Style7 _Style7 = ProtocolData.getInstance().new PortalItem_Style7();
                            io.recordBegin();
                            _Style7.MockType = io.readInt();
                            _Style7.Caption = io.readString();
                            _Style7.Img = io.readString();
                            _Style7.Href = io.readString();
                            _Style7.ID = io.readString();
                            _Style7.ResID = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_8, _Style7);
                        }
                    } else if (_formitem.Style == 8) {
                        // Style8 mixes ints into the string run: HasCollect comes after Star, and
                        // HasFlower and HasEgg come after BookOtherInfo. FlowerNum and EggNum are
                        // strings.
                        int _DataItemList_9 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_9 = 0; i__DataItemList_9 < _DataItemList_9; ++i__DataItemList_9) {
                            ProtocolData.PortalItem_Style8 _Style8 = ProtocolData.getInstance().new PortalItem_Style8();
                            io.recordBegin();
                            _Style8.ResID = io.readString();
                            _Style8.ResType = io.readString();
                            _Style8.OldPandaResType = io.readString();
                            _Style8.Img = io.readString();
                            _Style8.Title = io.readString();
                            _Style8.PriceIcon = io.readString();
                            _Style8.Star = io.readString();
                            _Style8.HasCollect = io.readInt();
                            _Style8.FlowerNum = io.readString();
                            _Style8.EggNum = io.readString();
                            _Style8.CollectAction = io.readString();
                            _Style8.ShareBookUrl = io.readString();
                            _Style8.BookOtherInfo = io.readString();
                            _Style8.HasFlower = io.readInt();
                            _Style8.HasEgg = io.readInt();
                            _Style8.ID = io.readString();
                            _Style8.TitleMessage = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_9, _Style8);
                        }

                    } else if (_formitem.Style == 9) {
                        // Style9 items can carry one nested child record between HasUpVote and
                        // CommentID.
                        int _DataItemList_10 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_10 = 0; i__DataItemList_10 < _DataItemList_10; ++i__DataItemList_10) {
                            ProtocolData.PortalItem_Style9 _Style9 = ProtocolData.getInstance().new PortalItem_Style9();
                            io.recordBegin();
                            _Style9.Img = io.readString();
                            _Style9.BookHref = io.readString();
                            _Style9.UserName = io.readString();
                            _Style9.UserNameHref = io.readString();
                            _Style9.SubTitle = io.readString();
                            _Style9.CommentTitle = io.readString();
                            _Style9.Content = io.readString();
                            _Style9.StatInfo = io.readString();
                            _Style9.Score = io.readInt();
                            _Style9.UpCount = io.readString();
                            _Style9.MsgCount = io.readString();
                            _Style9.RewardCoin = io.readString();
                            _Style9.IsClub = io.readInt();
                            _Style9.IsUp = io.readInt();
                            _Style9.Href = io.readString();
                            _Style9.ReplyHref = io.readString();
                            _Style9.MaxRows = io.readInt();
                            _Style9.IsCommentDetail = io.readInt();
                            _Style9.HasUpVote = io.readInt();
                            // This flag decides whether a child record follows. Any positive value
                            // means one does. Zero or negative reads nothing more for it and
                            // leaves ChildList unassigned here.
                            int hastemp = io.readInt();
                            if (hastemp > 0) {
                                // ChildList holds a single PortalItem_Style9_Child object, not a
                                // list. At most one child is read per item.
                                _Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                io.recordBegin();
                                _Style9.ChildList.Img = io.readString();
                                _Style9.ChildList.BookHref = io.readString();
                                _Style9.ChildList.UserName = io.readString();
                                _Style9.ChildList.UserNameHref = io.readString();
                                _Style9.ChildList.SubTitle = io.readString();
                                _Style9.ChildList.CommentTitle = io.readString();
                                _Style9.ChildList.Content = io.readString();
                                _Style9.ChildList.StatInfo = io.readString();
                                _Style9.ChildList.Score = io.readInt();
                                _Style9.ChildList.UpCount = io.readString();
                                _Style9.ChildList.MsgCount = io.readString();
                                _Style9.ChildList.RewardCoin = io.readString();
                                _Style9.ChildList.IsClub = io.readInt();
                                _Style9.ChildList.IsUp = io.readInt();
                                _Style9.ChildList.Href = io.readString();
                                _Style9.ChildList.ReplyHref = io.readString();
                                _Style9.ChildList.MaxRows = io.readInt();
                                _Style9.ChildList.IsCommentDetail = io.readInt();
                                _Style9.ChildList.HasUpVote = io.readInt();
                                // The child ends with its own CommentID and ID. These are read
                                // before the parent's.
                                _Style9.ChildList.CommentID = io.readString();
                                _Style9.ChildList.ID = io.readString();
                                io.recordEnd();
                            }
                            // The parent's CommentID and ID come after the optional child block on
                            // the wire, so they must stay below it.
                            _Style9.CommentID = io.readString();
                            _Style9.ID = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_10, _Style9);
                        }

                    } else if (_formitem.Style == 10) {
                        // Style10 items mix the HeroStar and HeroAreaType ints into the string
                        // fields, and ID comes before UserNameHref.
                        int _DataItemList_11 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_11 = 0; i__DataItemList_11 < _DataItemList_11; ++i__DataItemList_11) {
                            ProtocolData.PortalItem_Style10 _Style10 = ProtocolData.getInstance().new PortalItem_Style10();
                            io.recordBegin();
                            _Style10.Img = io.readString();
                            _Style10.HeroStarImg = io.readString();
                            _Style10.HeroLevelImg = io.readString();
                            _Style10.HeroStar = io.readInt();
                            _Style10.UserAccount = io.readString();
                            _Style10.StatInfo = io.readString();
                            _Style10.RightInfo = io.readString();
                            _Style10.HeroAreaType = io.readInt();
                            _Style10.ID = io.readString();
                            _Style10.UserNameHref = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_11, _Style10);
                        }

                    } else if (_formitem.Style == 11) {
                        // Style11 items begin with a nested child list and end with ID.
                        int _DataItemList_12 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_12 = 0; i__DataItemList_12 < _DataItemList_12; ++i__DataItemList_12) {
                            ProtocolData.PortalItem_Style11 _Style11 = ProtocolData.getInstance().new PortalItem_Style11();
                            io.recordBegin();
                            // This count sits inside the item record. A zero or negative value
                            // gives an empty ChildList.
                            int _ChildList_13 = io.readInt();
                            _Style11.ChildList = new ArrayList<>();
                            for (int i__ChildList_13 = 0; i__ChildList_13 < _ChildList_13; ++i__ChildList_13) {
                                ProtocolData.PortalItem_Style11_Child _Child = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                // Each child is a nested record of three strings.
                                io.recordBegin();
                                _Child.LengthInfo = io.readString();
                                _Child.MessageInfo = io.readString();
                                _Child.TicketInfo = io.readString();
                                io.recordEnd();
                                _Style11.ChildList.add(i__ChildList_13, _Child);
                            }
                            // ID follows the child list, so it is read only after all children.
                            _Style11.ID = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_12, _Style11);
                        }

                    } else if (_formitem.Style == 12) {
                        // Style12 items read ID and three strings, then a nested reward list, then
                        // GiftDetailHref last.
                        int _DataItemList_14 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_14 = 0; i__DataItemList_14 < _DataItemList_14; ++i__DataItemList_14) {
                            ProtocolData.PortalItem_Style12 _Style12 = ProtocolData.getInstance().new PortalItem_Style12();
                            io.recordBegin();
                            _Style12.ID = io.readString();
                            _Style12.UserRewardMessageInfo = io.readString();
                            _Style12.UserRewardButtonCaption = io.readString();
                            _Style12.UserRewardActionUrl = io.readString();
                            // Reward count. Each reward is a record of Caption, the RewardImgType
                            // int, and GetCoinCount as a string.
                            int _RewardItemList_15 = io.readInt();
                            _Style12.RewardItemList = new ArrayList<>();
                            for (int i__RewardItemList_15 = 0; i__RewardItemList_15 < _RewardItemList_15; ++i__RewardItemList_15) {
                                ProtocolData.PortalItem_Style12_Child _Child = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                io.recordBegin();
                                _Child.Caption = io.readString();
                                _Child.RewardImgType = io.readInt();
                                _Child.GetCoinCount = io.readString();
                                io.recordEnd();
                                _Style12.RewardItemList.add(i__RewardItemList_15, _Child);
                            }
                            // GiftDetailHref comes after the reward list and must stay after it.
                            _Style12.GiftDetailHref = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_14, _Style12);
                        }

                    } else if (_formitem.Style == 13) {
                        // Style13 has Style3's left/right fields, but with ID first and three
                        // animation ints after HasSort. The two layouts differ, so they cannot
                        // share one read sequence.
                        int _DataItemList_16 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_16 = 0; i__DataItemList_16 < _DataItemList_16; ++i__DataItemList_16) {
                            ProtocolData.PortalItem_Style13 _Style13 = ProtocolData.getInstance().new PortalItem_Style13();
                            io.recordBegin();
                            _Style13.ID = io.readString();
                            _Style13.LeftIcon = io.readString();
                            _Style13.Left = io.readString();
                            _Style13.LeftHref = io.readString();
                            _Style13.RightIcon = io.readString();
                            _Style13.Right = io.readString();
                            _Style13.RightHref = io.readString();
                            _Style13.HasSort = io.readInt();
                            _Style13.AnimateTimer = io.readInt();
                            _Style13.AnimateOneScreenTimer = io.readInt();
                            _Style13.AnimateType = io.readInt();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_16, _Style13);
                        }

                    } else if (_formitem.Style == 14) {
                        // Style14 items read MaxLength before MinLength.
                        int _DataItemList_17 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_17 = 0; i__DataItemList_17 < _DataItemList_17; ++i__DataItemList_17) {
                            ProtocolData.PortalItem_Style14 _Style14 = ProtocolData.getInstance().new PortalItem_Style14();
                            io.recordBegin();
                            _Style14.ID = io.readString();
                            _Style14.Title = io.readString();
                            _Style14.Content = io.readString();
                            _Style14.Href = io.readString();
                            _Style14.MaxLength = io.readInt();
                            _Style14.MinLength = io.readInt();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_17, _Style14);
                        }
                    } else if (_formitem.Style == 15) {
                        // Style15 items are nine strings, then the TagCount and DefaultSelCount
                        // ints, then AdminRecommendUrl.
                        int _DataItemList_18 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_18 = 0; i__DataItemList_18 < _DataItemList_18; ++i__DataItemList_18) {
                            ProtocolData.PortalItem_Style15 _Style15 = ProtocolData.getInstance().new PortalItem_Style15();
                            io.recordBegin();
                            _Style15.ID = io.readString();
                            _Style15.Title = io.readString();
                            _Style15.SubTitle = io.readString();
                            _Style15.Img = io.readString();
                            _Style15.Href = io.readString();
                            _Style15.Author = io.readString();
                            _Style15.ResID = io.readString();
                            _Style15.ResType = io.readString();
                            _Style15.Introduction = io.readString();
                            _Style15.TagCount = io.readInt();
                            _Style15.DefaultSelCount = io.readInt();
                            _Style15.AdminRecommendUrl = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_18, _Style15);
                        }
                    } else if (_formitem.Style == 16) {
                        // Style16 items read ID, Href and a 32-bit RecordCount, then a nested
                        // child list.
                        int _DataItemList_19 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_19 = 0; i__DataItemList_19 < _DataItemList_19; ++i__DataItemList_19) {
                            ProtocolData.PortalItem_Style16 _Style16 = ProtocolData.getInstance().new PortalItem_Style16();
                            io.recordBegin();
                            _Style16.ID = io.readString();
                            _Style16.Href = io.readString();
                            _Style16.RecordCount = io.readInt();
                            // Child count. Each child is Title, Href and the IsPrivate int.
                            int _ChildList_20 = io.readInt();
                            _Style16.ChildList = new ArrayList<>();
                            for (int i__ChildList_20 = 0; i__ChildList_20 < _ChildList_20; ++i__ChildList_20) {
                                ProtocolData.PortalItem_Style16_Child _Child = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                io.recordBegin();
                                _Child.Title = io.readString();
                                _Child.Href = io.readString();
                                _Child.IsPrivate = io.readInt();
                                io.recordEnd();
                                _Style16.ChildList.add(i__ChildList_20, _Child);
                            }
                            // No field follows the child list, so the item record closes straight
                            // after it.
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_19, _Style16);
                        }
                    } else if (_formitem.Style == 17) {
                        // Style17 items are five strings, with ID first.
                        int _DataItemList_21 = io.readInt();
                        _formitem.DataItemList = new ArrayList<>();
                        for (int i__DataItemList_21 = 0; i__DataItemList_21 < _DataItemList_21; ++i__DataItemList_21) {
                            ProtocolData.PortalItem_Style17 _Style17 = ProtocolData.getInstance().new PortalItem_Style17();
                            io.recordBegin();
                            _Style17.ID = io.readString();
                            _Style17.Title = io.readString();
                            _Style17.SubTitle = io.readString();
                            _Style17.ExtendTitle = io.readString();
                            _Style17.Content = io.readString();
                            io.recordEnd();
                            _formitem.DataItemList.add(i__DataItemList_21, _Style17);
                        }
                    }

                    // This second list is read for every form whatever its Style, including Style
                    // values outside 1 to 17.
                    int _DataItemList_Tmp_22 = io.readInt();
                    _formitem.DataItemList_Tmp = new ArrayList<>();
                    for (int i__DataItemList_Tmp_22 = 0; i__DataItemList_Tmp_22 < _DataItemList_Tmp_22; ++i__DataItemList_Tmp_22) {
                        // Each entry can hold up to seventeen optional items, one per style, each
                        // in the same layout as its branch above.
                        ProtocolData.PortalItem_StyleALL _StyleALL = ProtocolData.getInstance().new PortalItem_StyleALL();
                        io.recordBegin();
                        // Seventeen presence ints are read for every entry, in Style1 to Style17
                        // order. Each is read whether or not earlier ones were set, so one entry
                        // may carry several styles. An entry with only Style2 present reads
                        // seventeen flag ints plus four strings.
                        int temp = io.readInt();
                        // A positive flag means the item record follows immediately. Zero or
                        // negative leaves the field unassigned here and reads nothing more for it.
                        if (temp > 0) {
                            // This layout must stay in step with the Style1 branch above. Changing
                            // one without the other desynchronises the stream.
                            _StyleALL.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
                            io.recordBegin();
                            _StyleALL.Item_Style1.Title = io.readString();
                            _StyleALL.Item_Style1.Img = io.readString();
                            _StyleALL.Item_Style1.Href = io.readString();
                            _StyleALL.Item_Style1.Timer = io.readInt();
                            _StyleALL.Item_Style1.CanNotChange = io.readInt();
                            _StyleALL.Item_Style1.ID = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
                            io.recordBegin();
                            _StyleALL.Item_Style2.Title = io.readString();
                            _StyleALL.Item_Style2.Img = io.readString();
                            _StyleALL.Item_Style2.Href = io.readString();
                            _StyleALL.Item_Style2.ID = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
                            io.recordBegin();
                            _StyleALL.Item_Style3.LeftIcon = io.readString();
                            _StyleALL.Item_Style3.Left = io.readString();
                            _StyleALL.Item_Style3.LeftHref = io.readString();
                            _StyleALL.Item_Style3.RightIcon = io.readString();
                            _StyleALL.Item_Style3.Right = io.readString();
                            _StyleALL.Item_Style3.RightHref = io.readString();
                            _StyleALL.Item_Style3.HasSort = io.readInt();
                            _StyleALL.Item_Style3.ID = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
                            io.recordBegin();
                            _StyleALL.Item_Style4.Img = io.readString();
                            _StyleALL.Item_Style4.Title = io.readString();
                            _StyleALL.Item_Style4.SubTitleIcon = io.readString();
                            _StyleALL.Item_Style4.SubTitle = io.readString();
                            _StyleALL.Item_Style4.Introduce = io.readString();
                            _StyleALL.Item_Style4.UpdateInfo = io.readString();
                            _StyleALL.Item_Style4.Star = io.readString();
                            _StyleALL.Item_Style4.StatInfo = io.readString();
                            _StyleALL.Item_Style4.RightIcon = io.readString();
                            _StyleALL.Item_Style4.RightInfo = io.readString();
                            _StyleALL.Item_Style4.RightAction = io.readString();
                            _StyleALL.Item_Style4.Href = io.readString();
                            _StyleALL.Item_Style4.ID = io.readString();
                            _StyleALL.Item_Style4.RightImg = io.readString();
                            _StyleALL.Item_Style4.RightImgText = io.readString();
                            _StyleALL.Item_Style4.BackGroundHref = io.readString();
                            _StyleALL.Item_Style4.ImgType = io.readInt();
                            _StyleALL.Item_Style4.ShowType = io.readInt();
                            _StyleALL.Item_Style4.IsRecommend = io.readInt();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
                            io.recordBegin();
                            _StyleALL.Item_Style5.Title = io.readString();
                            _StyleALL.Item_Style5.SubTitle = io.readString();
                            _StyleALL.Item_Style5.Introduce = io.readString();
                            _StyleALL.Item_Style5.InnerHtml = io.readString();
                            _StyleALL.Item_Style5.MaxRows = io.readInt();
                            _StyleALL.Item_Style5.ID = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
                            io.recordBegin();
                            _StyleALL.Item_Style6.UpButton = io.readString();
                            _StyleALL.Item_Style6.CenterButton = io.readString();
                            _StyleALL.Item_Style6.CenterButtonAction = io.readString();
                            _StyleALL.Item_Style6.DownButton = io.readString();
                            _StyleALL.Item_Style6.ID = io.readString();
                            _StyleALL.Item_Style6.UpHref = io.readString();
                            _StyleALL.Item_Style6.DownHref = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
                            io.recordBegin();
                            _StyleALL.Item_Style7.MockType = io.readInt();
                            _StyleALL.Item_Style7.Caption = io.readString();
                            _StyleALL.Item_Style7.Img = io.readString();
                            _StyleALL.Item_Style7.Href = io.readString();
                            _StyleALL.Item_Style7.ID = io.readString();
                            _StyleALL.Item_Style7.ResID = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
                            io.recordBegin();
                            _StyleALL.Item_Style8.ResID = io.readString();
                            _StyleALL.Item_Style8.ResType = io.readString();
                            _StyleALL.Item_Style8.OldPandaResType = io.readString();
                            _StyleALL.Item_Style8.Img = io.readString();
                            _StyleALL.Item_Style8.Title = io.readString();
                            _StyleALL.Item_Style8.PriceIcon = io.readString();
                            _StyleALL.Item_Style8.Star = io.readString();
                            _StyleALL.Item_Style8.HasCollect = io.readInt();
                            _StyleALL.Item_Style8.FlowerNum = io.readString();
                            _StyleALL.Item_Style8.EggNum = io.readString();
                            _StyleALL.Item_Style8.CollectAction = io.readString();
                            _StyleALL.Item_Style8.ShareBookUrl = io.readString();
                            _StyleALL.Item_Style8.BookOtherInfo = io.readString();
                            _StyleALL.Item_Style8.HasFlower = io.readInt();
                            _StyleALL.Item_Style8.HasEgg = io.readInt();
                            _StyleALL.Item_Style8.ID = io.readString();
                            _StyleALL.Item_Style8.TitleMessage = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
                            io.recordBegin();
                            _StyleALL.Item_Style9.Img = io.readString();
                            _StyleALL.Item_Style9.BookHref = io.readString();
                            _StyleALL.Item_Style9.UserName = io.readString();
                            _StyleALL.Item_Style9.UserNameHref = io.readString();
                            _StyleALL.Item_Style9.SubTitle = io.readString();
                            _StyleALL.Item_Style9.CommentTitle = io.readString();
                            _StyleALL.Item_Style9.Content = io.readString();
                            _StyleALL.Item_Style9.StatInfo = io.readString();
                            _StyleALL.Item_Style9.Score = io.readInt();
                            _StyleALL.Item_Style9.UpCount = io.readString();
                            _StyleALL.Item_Style9.MsgCount = io.readString();
                            _StyleALL.Item_Style9.RewardCoin = io.readString();
                            _StyleALL.Item_Style9.IsClub = io.readInt();
                            _StyleALL.Item_Style9.IsUp = io.readInt();
                            _StyleALL.Item_Style9.Href = io.readString();
                            _StyleALL.Item_Style9.ReplyHref = io.readString();
                            _StyleALL.Item_Style9.MaxRows = io.readInt();
                            _StyleALL.Item_Style9.IsCommentDetail = io.readInt();
                            _StyleALL.Item_Style9.HasUpVote = io.readInt();
                            // This is the same nested-child flag as in the Style9 branch. The
                            // child sits between HasUpVote and the parent's CommentID.
                            int hastemp = io.readInt();
                            if (hastemp > 0) {
                                _StyleALL.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                io.recordBegin();
                                _StyleALL.Item_Style9.ChildList.Img = io.readString();
                                _StyleALL.Item_Style9.ChildList.BookHref = io.readString();
                                _StyleALL.Item_Style9.ChildList.UserName = io.readString();
                                _StyleALL.Item_Style9.ChildList.UserNameHref = io.readString();
                                _StyleALL.Item_Style9.ChildList.SubTitle = io.readString();
                                _StyleALL.Item_Style9.ChildList.CommentTitle = io.readString();
                                _StyleALL.Item_Style9.ChildList.Content = io.readString();
                                _StyleALL.Item_Style9.ChildList.StatInfo = io.readString();
                                _StyleALL.Item_Style9.ChildList.Score = io.readInt();
                                _StyleALL.Item_Style9.ChildList.UpCount = io.readString();
                                _StyleALL.Item_Style9.ChildList.MsgCount = io.readString();
                                _StyleALL.Item_Style9.ChildList.RewardCoin = io.readString();
                                _StyleALL.Item_Style9.ChildList.IsClub = io.readInt();
                                _StyleALL.Item_Style9.ChildList.IsUp = io.readInt();
                                _StyleALL.Item_Style9.ChildList.Href = io.readString();
                                _StyleALL.Item_Style9.ChildList.ReplyHref = io.readString();
                                _StyleALL.Item_Style9.ChildList.MaxRows = io.readInt();
                                _StyleALL.Item_Style9.ChildList.IsCommentDetail = io.readInt();
                                _StyleALL.Item_Style9.ChildList.HasUpVote = io.readInt();
                                _StyleALL.Item_Style9.ChildList.CommentID = io.readString();
                                _StyleALL.Item_Style9.ChildList.ID = io.readString();
                                io.recordEnd();
                            }
                            _StyleALL.Item_Style9.CommentID = io.readString();
                            _StyleALL.Item_Style9.ID = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
                            io.recordBegin();
                            _StyleALL.Item_Style10.Img = io.readString();
                            _StyleALL.Item_Style10.HeroStarImg = io.readString();
                            _StyleALL.Item_Style10.HeroLevelImg = io.readString();
                            _StyleALL.Item_Style10.HeroStar = io.readInt();
                            _StyleALL.Item_Style10.UserAccount = io.readString();
                            _StyleALL.Item_Style10.StatInfo = io.readString();
                            _StyleALL.Item_Style10.RightInfo = io.readString();
                            _StyleALL.Item_Style10.HeroAreaType = io.readInt();
                            _StyleALL.Item_Style10.ID = io.readString();
                            _StyleALL.Item_Style10.UserNameHref = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
                            io.recordBegin();
                            // Nested child count inside the optional Style11 item. ID follows the
                            // children.
                            int _ChildList_23 = io.readInt();
                            _StyleALL.Item_Style11.ChildList = new ArrayList<>();
                            for (int i__ChildList_23 = 0; i__ChildList_23 < _ChildList_23; ++i__ChildList_23) {
                                ProtocolData.PortalItem_Style11_Child _Child = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                io.recordBegin();
                                _Child.LengthInfo = io.readString();
                                _Child.MessageInfo = io.readString();
                                _Child.TicketInfo = io.readString();
                                io.recordEnd();
                                _StyleALL.Item_Style11.ChildList.add(i__ChildList_23, _Child);
                            }
                            _StyleALL.Item_Style11.ID = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
                            io.recordBegin();
                            _StyleALL.Item_Style12.ID = io.readString();
                            _StyleALL.Item_Style12.UserRewardMessageInfo = io.readString();
                            _StyleALL.Item_Style12.UserRewardButtonCaption = io.readString();
                            _StyleALL.Item_Style12.UserRewardActionUrl = io.readString();
                            // The reward list sits between UserRewardActionUrl and GiftDetailHref,
                            // as in the Style12 branch.
                            int _RewardItemList_24 = io.readInt();
                            _StyleALL.Item_Style12.RewardItemList = new ArrayList<>();
                            for (int i__RewardItemList_24 = 0; i__RewardItemList_24 < _RewardItemList_24; ++i__RewardItemList_24) {
                                ProtocolData.PortalItem_Style12_Child _Child = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                io.recordBegin();
                                _Child.Caption = io.readString();
                                _Child.RewardImgType = io.readInt();
                                _Child.GetCoinCount = io.readString();
                                io.recordEnd();
                                _StyleALL.Item_Style12.RewardItemList.add(i__RewardItemList_24, _Child);
                            }
                            _StyleALL.Item_Style12.GiftDetailHref = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
                            io.recordBegin();
                            _StyleALL.Item_Style13.ID = io.readString();
                            _StyleALL.Item_Style13.LeftIcon = io.readString();
                            _StyleALL.Item_Style13.Left = io.readString();
                            _StyleALL.Item_Style13.LeftHref = io.readString();
                            _StyleALL.Item_Style13.RightIcon = io.readString();
                            _StyleALL.Item_Style13.Right = io.readString();
                            _StyleALL.Item_Style13.RightHref = io.readString();
                            _StyleALL.Item_Style13.HasSort = io.readInt();
                            _StyleALL.Item_Style13.AnimateTimer = io.readInt();
                            _StyleALL.Item_Style13.AnimateOneScreenTimer = io.readInt();
                            _StyleALL.Item_Style13.AnimateType = io.readInt();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
                            io.recordBegin();
                            _StyleALL.Item_Style14.ID = io.readString();
                            _StyleALL.Item_Style14.Title = io.readString();
                            _StyleALL.Item_Style14.Content = io.readString();
                            _StyleALL.Item_Style14.Href = io.readString();
                            _StyleALL.Item_Style14.MaxLength = io.readInt();
                            _StyleALL.Item_Style14.MinLength = io.readInt();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
                            io.recordBegin();
                            _StyleALL.Item_Style15.ID = io.readString();
                            _StyleALL.Item_Style15.Title = io.readString();
                            _StyleALL.Item_Style15.SubTitle = io.readString();
                            _StyleALL.Item_Style15.Img = io.readString();
                            _StyleALL.Item_Style15.Href = io.readString();
                            _StyleALL.Item_Style15.Author = io.readString();
                            _StyleALL.Item_Style15.ResID = io.readString();
                            _StyleALL.Item_Style15.ResType = io.readString();
                            _StyleALL.Item_Style15.Introduction = io.readString();
                            _StyleALL.Item_Style15.TagCount = io.readInt();
                            _StyleALL.Item_Style15.DefaultSelCount = io.readInt();
                            _StyleALL.Item_Style15.AdminRecommendUrl = io.readString();
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
                            io.recordBegin();
                            _StyleALL.Item_Style16.ID = io.readString();
                            _StyleALL.Item_Style16.Href = io.readString();
                            // This is again a 32-bit read, matching the Style16 branch rather than
                            // the form's 64-bit RecordCount.
                            _StyleALL.Item_Style16.RecordCount = io.readInt();
                            int _ChildList_25 = io.readInt();
                            _StyleALL.Item_Style16.ChildList = new ArrayList<>();
                            for (int i__ChildList_25 = 0; i__ChildList_25 < _ChildList_25; ++i__ChildList_25) {
                                ProtocolData.PortalItem_Style16_Child _Child = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                io.recordBegin();
                                _Child.Title = io.readString();
                                _Child.Href = io.readString();
                                _Child.IsPrivate = io.readInt();
                                io.recordEnd();
                                _StyleALL.Item_Style16.ChildList.add(i__ChildList_25, _Child);
                            }
                            io.recordEnd();
                        }
                        temp = io.readInt();
                        if (temp > 0) {
                            _StyleALL.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
                            io.recordBegin();
                            _StyleALL.Item_Style17.ID = io.readString();
                            _StyleALL.Item_Style17.Title = io.readString();
                            _StyleALL.Item_Style17.SubTitle = io.readString();
                            _StyleALL.Item_Style17.ExtendTitle = io.readString();
                            _StyleALL.Item_Style17.Content = io.readString();
                            io.recordEnd();
                        }
                        // Closes the entry record, after all seventeen flags and whichever items
                        // were present.
                        io.recordEnd();
                        _formitem.DataItemList_Tmp.add(i__DataItemList_Tmp_22, _StyleALL);
                    }

                    // These three form fields trail both item lists. Any change to the list
                    // layouts above shifts where they are read from.
                    _formitem.FormNextUpdateTimeSpan = io.readInt();
                    _formitem.FormNextUpdateInterfaceUrl = io.readString();
                    _formitem.FormName = io.readString();
                    io.recordEnd();
                    // Forms are appended in wire order.
                    _4000.FormList.add(i, _formitem);
                }
                // FocusFormName comes only after the last form.
                _4000.FocusFormName = io.readString();
                io.recordEnd();
                return _4000;
            }
        }
        // Callers receive null both for a null reader and for a non-positive leading int.
        return null;
    }

}
