package com.nd.netprotocol.netreader;

import java.util.ArrayList;
import java.util.Objects;

public class ProtocolParser {

    /**
     * Builds a Response_3000 from a 3001 message by reading every field in the exact order it was
     * written. Each read advances the reader, so a read added, dropped, reordered or of the wrong
     * width shifts every later field. Returns null when the reader is null or when the leading
     * length is zero or negative.
     */
    private static ProtocolData.BaseProtocalData parseProtocol_3001(NetReader reader) {
        // obj stays null unless the leading length is positive, so callers get null for both a
        // missing reader and an empty response.
        ProtocolData.Response_3000 obj = null;
        // A null reader returns null instead of throwing, so callers must handle null either way.
        if (reader == null) { return null; }
        // This value only decides whether a response is present. It is not used as a count or as a
        // bound on how much is read. At zero or below nothing else is read and the method returns
        // null.
        int reader_length = reader.readInt();
        if (reader_length > 0) {
            // requireNonNull throws NullPointerException if ProtocolData.getInstance() returns
            // null. That aborts the whole parse and returns no partial response; the same check
            // guards every nested object below.
            obj = new ProtocolData.Response_3000(Objects.requireNonNull(ProtocolData.getInstance()));

            // Opens the response record; it is closed at the end of this block, after
            // FocusFormName. Every recordBegin in this method is matched by exactly one recordEnd
            // on the same path, with nesting that mirrors the object nesting. An optional block
            // that is skipped opens and closes nothing.
            reader.recordBegin();
            // The header fields are read in this fixed order. FocusTabID and NextUpdateTimeSpan
            // are ints placed between strings.
            obj.ActionID = reader.readString();
            obj.ApplicationID = reader.readString();
            obj.NextUpdateTimeSpan = reader.readInt();
            obj.Title = reader.readString();
            obj.FocusTabID = reader.readInt();
            obj.FrameName = reader.readString();

            // FormList is assigned before its count is read, so a zero or negative count leaves an
            // empty list rather than null.
            ArrayList<ProtocolData.PortalForm> item_PortalForm = obj.FormList = new ArrayList<>();
            int item_PortalForm_length = reader.readInt();
            // Forms are appended in wire order. A count of zero or below runs no iterations.
            for (int i = 0; i < item_PortalForm_length; i++) {
                ProtocolData.PortalForm item_obj = new ProtocolData.PortalForm(Objects.requireNonNull(ProtocolData.getInstance()));

                // Opens the form record, closed only after the form trailer
                // (FormNextUpdateTimeSpan, FormNextUpdateInterfaceUrl, FormName). Both item lists
                // therefore sit inside it.
                reader.recordBegin();
                // Style is read first in each form because it selects how the DataItemList further
                // down is parsed.
                item_obj.Style = reader.readInt();
                item_obj.Caption = reader.readString();
                item_obj.SubCaption = reader.readString();
                item_obj.GroupIndex = reader.readInt();
                item_obj.TabButtonCaption = reader.readString();
                item_obj.TabButtonAction = reader.readString();
                item_obj.ListButtonAction = reader.readString();
                // RecordCount on the form is the only 64-bit read in this message. Reading it as a
                // 32-bit int would misalign Caption-to-Align and everything after them.
                item_obj.RecordCount = reader.readInt64();
                item_obj.RowCol = reader.readInt();
                item_obj.Align = reader.readInt();

                // Style decides both the element type of DataItemList and the layout of every item
                // that follows. A Style outside 1 to 17 leaves DataItemList unassigned and reads
                // no item count at all. The next read is then the DataItemList_Tmp count, so
                // writer and reader must agree on the set of styles.
                if (item_obj.Style == 1) {
                    ArrayList<ProtocolData.PortalItem_Style1> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        // The Style1 layout (Title, Img, Href, Timer, CanNotChange, ID) is read
                        // again for the Item_Style1 slot below. A change to one must be made to
                        // both.
                        ProtocolData.PortalItem_Style1 sub_item_obj = new ProtocolData.PortalItem_Style1(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Each Style1 item is its own record, closed before it is added to the
                        // list.
                        sub_item_obj.Title = reader.readString();
                        sub_item_obj.Img = reader.readString();
                        sub_item_obj.Href = reader.readString();
                        sub_item_obj.Timer = reader.readInt();
                        sub_item_obj.CanNotChange = reader.readInt();
                        sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                        // j always equals the current list size here, so this insert is an append
                        // and the list keeps wire order.
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 2) {
                    ArrayList<ProtocolData.PortalItem_Style2> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style2 sub_item_obj = new ProtocolData.PortalItem_Style2(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Style2 holds four strings, with ID last.
                        sub_item_obj.Title = reader.readString();
                        sub_item_obj.Img = reader.readString();
                        sub_item_obj.Href = reader.readString();
                        sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 3) {
                    ArrayList<ProtocolData.PortalItem_Style3> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style3 sub_item_obj = new ProtocolData.PortalItem_Style3(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Style3 holds six strings, the HasSort int, then ID.
                        sub_item_obj.LeftIcon = reader.readString();
                        sub_item_obj.Left = reader.readString();
                        sub_item_obj.LeftHref = reader.readString();
                        sub_item_obj.RightIcon = reader.readString();
                        sub_item_obj.Right = reader.readString();
                        sub_item_obj.RightHref = reader.readString();
                        sub_item_obj.HasSort = reader.readInt();
                        sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 4) {
                    ArrayList<ProtocolData.PortalItem_Style4> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style4 sub_item_obj = new ProtocolData.PortalItem_Style4(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Style4 has sixteen strings and then three ints (ImgType, ShowType,
                        // IsRecommend). The ints come last, so their position must not move when
                        // strings are added.
                        sub_item_obj.Img = reader.readString();
                        sub_item_obj.Title = reader.readString();
                        sub_item_obj.SubTitleIcon = reader.readString();
                        sub_item_obj.SubTitle = reader.readString();
                        sub_item_obj.Introduce = reader.readString();
                        sub_item_obj.UpdateInfo = reader.readString();
                        sub_item_obj.Star = reader.readString();
                        sub_item_obj.StatInfo = reader.readString();
                        sub_item_obj.RightIcon = reader.readString();
                        sub_item_obj.RightInfo = reader.readString();
                        sub_item_obj.RightAction = reader.readString();
                        sub_item_obj.Href = reader.readString();
                        sub_item_obj.ID = reader.readString();
                        sub_item_obj.RightImg = reader.readString();
                        sub_item_obj.RightImgText = reader.readString();
                        sub_item_obj.BackGroundHref = reader.readString();
                        sub_item_obj.ImgType = reader.readInt();
                        sub_item_obj.ShowType = reader.readInt();
                        sub_item_obj.IsRecommend = reader.readInt();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 5) {
                    ArrayList<ProtocolData.PortalItem_Style5> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style5 sub_item_obj = new ProtocolData.PortalItem_Style5(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // MaxRows is the only int in Style5 and comes just before ID.
                        sub_item_obj.Title = reader.readString();
                        sub_item_obj.SubTitle = reader.readString();
                        sub_item_obj.Introduce = reader.readString();
                        sub_item_obj.InnerHtml = reader.readString();
                        sub_item_obj.MaxRows = reader.readInt();
                        sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 6) {
                    ArrayList<ProtocolData.PortalItem_Style6> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style6 sub_item_obj = new ProtocolData.PortalItem_Style6(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Style6 holds only strings. ID sits in the middle, before UpHref and
                        // DownHref, not at the end.
                        sub_item_obj.UpButton = reader.readString();
                        sub_item_obj.CenterButton = reader.readString();
                        sub_item_obj.CenterButtonAction = reader.readString();
                        sub_item_obj.DownButton = reader.readString();
                        sub_item_obj.ID = reader.readString();
                        sub_item_obj.UpHref = reader.readString();
                        sub_item_obj.DownHref = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 7) {
                    ArrayList<ProtocolData.PortalItem_Style7> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style7 sub_item_obj = new ProtocolData.PortalItem_Style7(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Style7 begins with an int, unlike most styles, which begin with a
                        // string.
                        sub_item_obj.MockType = reader.readInt();
                        sub_item_obj.Caption = reader.readString();
                        sub_item_obj.Img = reader.readString();
                        sub_item_obj.Href = reader.readString();
                        sub_item_obj.ID = reader.readString();
                        sub_item_obj.ResID = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 8) {
                    ArrayList<ProtocolData.PortalItem_Style8> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style8 sub_item_obj = new ProtocolData.PortalItem_Style8(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Style8 mixes strings and ints mid-record: HasCollect sits between Star
                        // and FlowerNum, and HasFlower and HasEgg sit between BookOtherInfo and
                        // ID.
                        sub_item_obj.ResID = reader.readString();
                        sub_item_obj.ResType = reader.readString();
                        sub_item_obj.OldPandaResType = reader.readString();
                        sub_item_obj.Img = reader.readString();
                        sub_item_obj.Title = reader.readString();
                        sub_item_obj.PriceIcon = reader.readString();
                        sub_item_obj.Star = reader.readString();
                        sub_item_obj.HasCollect = reader.readInt();
                        sub_item_obj.FlowerNum = reader.readString();
                        sub_item_obj.EggNum = reader.readString();
                        sub_item_obj.CollectAction = reader.readString();
                        sub_item_obj.ShareBookUrl = reader.readString();
                        sub_item_obj.BookOtherInfo = reader.readString();
                        sub_item_obj.HasFlower = reader.readInt();
                        sub_item_obj.HasEgg = reader.readInt();
                        sub_item_obj.ID = reader.readString();
                        sub_item_obj.TitleMessage = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 9) {
                    ArrayList<ProtocolData.PortalItem_Style9> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style9 sub_item_obj = new ProtocolData.PortalItem_Style9(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Style9 reads nineteen fields, then the optional child, then CommentID
                        // and ID. The same layout is repeated in the Item_Style9 slot below.
                        sub_item_obj.Img = reader.readString();
                        sub_item_obj.BookHref = reader.readString();
                        sub_item_obj.UserName = reader.readString();
                        sub_item_obj.UserNameHref = reader.readString();
                        sub_item_obj.SubTitle = reader.readString();
                        sub_item_obj.CommentTitle = reader.readString();
                        sub_item_obj.Content = reader.readString();
                        sub_item_obj.StatInfo = reader.readString();
                        sub_item_obj.Score = reader.readInt();
                        sub_item_obj.UpCount = reader.readString();
                        sub_item_obj.MsgCount = reader.readString();
                        sub_item_obj.RewardCoin = reader.readString();
                        sub_item_obj.IsClub = reader.readInt();
                        sub_item_obj.IsUp = reader.readInt();
                        sub_item_obj.Href = reader.readString();
                        sub_item_obj.ReplyHref = reader.readString();
                        sub_item_obj.MaxRows = reader.readInt();
                        sub_item_obj.IsCommentDetail = reader.readInt();
                        sub_item_obj.HasUpVote = reader.readInt();

                        {
                            // Despite its name, ChildList here holds a single
                            // PortalItem_Style9_Child, not a list. A count above zero means
                            // exactly one child record follows, and the count's value is not used
                            // otherwise. With zero or a negative count no child fields are read
                            // and ChildList is left unassigned.
                            int ChildList_length = reader.readInt();
                            if (ChildList_length > 0) {
                                ProtocolData.PortalItem_Style9_Child sub_sub_item_obj = new ProtocolData.PortalItem_Style9_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                sub_item_obj.ChildList = sub_sub_item_obj;
                                reader.recordBegin();
                                sub_sub_item_obj.Img = reader.readString();
                                sub_sub_item_obj.BookHref = reader.readString();
                                sub_sub_item_obj.UserName = reader.readString();
                                sub_sub_item_obj.UserNameHref = reader.readString();
                                sub_sub_item_obj.SubTitle = reader.readString();
                                sub_sub_item_obj.CommentTitle = reader.readString();
                                sub_sub_item_obj.Content = reader.readString();
                                sub_sub_item_obj.StatInfo = reader.readString();
                                sub_sub_item_obj.Score = reader.readInt();
                                sub_sub_item_obj.UpCount = reader.readString();
                                sub_sub_item_obj.MsgCount = reader.readString();
                                sub_sub_item_obj.RewardCoin = reader.readString();
                                sub_sub_item_obj.IsClub = reader.readInt();
                                sub_sub_item_obj.IsUp = reader.readInt();
                                sub_sub_item_obj.Href = reader.readString();
                                sub_sub_item_obj.ReplyHref = reader.readString();
                                sub_sub_item_obj.MaxRows = reader.readInt();
                                sub_sub_item_obj.IsCommentDetail = reader.readInt();
                                sub_sub_item_obj.HasUpVote = reader.readInt();
                                // The child carries its own CommentID and ID inside its record,
                                // before its recordEnd. The parent reads its copies only after
                                // this child record is closed.
                                sub_sub_item_obj.CommentID = reader.readString();
                                sub_sub_item_obj.ID = reader.readString();
                                reader.recordEnd();
                            }
                        }

                        // CommentID and ID come after the optional child block, so they must stay
                        // below it. If they moved above, they would take the child's first strings
                        // (Img, BookHref) whenever a child is present.
                        sub_item_obj.CommentID = reader.readString();
                        sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 10) {
                    ArrayList<ProtocolData.PortalItem_Style10> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style10 sub_item_obj = new ProtocolData.PortalItem_Style10(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Style10 interleaves two ints, HeroStar and HeroAreaType, with its
                        // strings. ID comes before UserNameHref.
                        sub_item_obj.Img = reader.readString();
                        sub_item_obj.HeroStarImg = reader.readString();
                        sub_item_obj.HeroLevelImg = reader.readString();
                        sub_item_obj.HeroStar = reader.readInt();
                        sub_item_obj.UserAccount = reader.readString();
                        sub_item_obj.StatInfo = reader.readString();
                        sub_item_obj.RightInfo = reader.readString();
                        sub_item_obj.HeroAreaType = reader.readInt();
                        sub_item_obj.ID = reader.readString();
                        sub_item_obj.UserNameHref = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 11) {
                    ArrayList<ProtocolData.PortalItem_Style11> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style11 sub_item_obj = new ProtocolData.PortalItem_Style11(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();

                        // Style11 has no fields before its child list. The list comes first and ID
                        // is read only after all children.
                        ArrayList<ProtocolData.PortalItem_Style11_Child> sub_item_ChildList = sub_item_obj.ChildList = new ArrayList<>();
                        int ChildList_length = reader.readInt();
                        // Each Style11 child is its own record with three strings. A count of zero
                        // or below gives an empty ChildList, never null.
                        for (int k = 0; k < ChildList_length; k++) {
                            ProtocolData.PortalItem_Style11_Child sub_sub_item_obj = new ProtocolData.PortalItem_Style11_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            sub_sub_item_obj.LengthInfo = reader.readString();
                            sub_sub_item_obj.MessageInfo = reader.readString();
                            sub_sub_item_obj.TicketInfo = reader.readString();
                            reader.recordEnd();
                            sub_item_ChildList.add(k, sub_sub_item_obj);
                        }
                        // ID is read after the child list, so it must stay below the loop.
                        sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 12) {
                    ArrayList<ProtocolData.PortalItem_Style12> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style12 sub_item_obj = new ProtocolData.PortalItem_Style12(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Style12 puts ID first, before the reward texts.
                        sub_item_obj.ID = reader.readString();
                        sub_item_obj.UserRewardMessageInfo = reader.readString();
                        sub_item_obj.UserRewardButtonCaption = reader.readString();
                        sub_item_obj.UserRewardActionUrl = reader.readString();

                        // The reward list sits between UserRewardActionUrl and GiftDetailHref. The
                        // four strings before it and the one after it must keep these positions.
                        ArrayList<ProtocolData.PortalItem_Style12_Child> sub_item_RewardItemList = sub_item_obj.RewardItemList = new ArrayList<>();
                        int RewardItemList_length = reader.readInt();
                        // A count of zero or below leaves RewardItemList empty but assigned.
                        for (int k = 0; k < RewardItemList_length; k++) {
                            ProtocolData.PortalItem_Style12_Child sub_sub_item_obj = new ProtocolData.PortalItem_Style12_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            // Each reward child is a string, an int, then a string.
                            sub_sub_item_obj.Caption = reader.readString();
                            sub_sub_item_obj.RewardImgType = reader.readInt();
                            sub_sub_item_obj.GetCoinCount = reader.readString();
                            reader.recordEnd();
                            sub_item_RewardItemList.add(k, sub_sub_item_obj);
                        }
                        sub_item_obj.GiftDetailHref = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 13) {
                    ArrayList<ProtocolData.PortalItem_Style13> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style13 sub_item_obj = new ProtocolData.PortalItem_Style13(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        // Style13 shares field names with Style3 but puts ID first and adds three
                        // trailing ints. Copying the Style3 order here would misread every field.
                        sub_item_obj.ID = reader.readString();
                        sub_item_obj.LeftIcon = reader.readString();
                        sub_item_obj.Left = reader.readString();
                        sub_item_obj.LeftHref = reader.readString();
                        sub_item_obj.RightIcon = reader.readString();
                        sub_item_obj.Right = reader.readString();
                        sub_item_obj.RightHref = reader.readString();
                        sub_item_obj.HasSort = reader.readInt();
                        sub_item_obj.AnimateTimer = reader.readInt();
                        sub_item_obj.AnimateOneScreenTimer = reader.readInt();
                        sub_item_obj.AnimateType = reader.readInt();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 14) {
                    ArrayList<ProtocolData.PortalItem_Style14> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style14 sub_item_obj = new ProtocolData.PortalItem_Style14(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        sub_item_obj.ID = reader.readString();
                        sub_item_obj.Title = reader.readString();
                        sub_item_obj.Content = reader.readString();
                        sub_item_obj.Href = reader.readString();
                        // MaxLength is read before MinLength; swapping them would silently
                        // exchange the two values.
                        sub_item_obj.MaxLength = reader.readInt();
                        sub_item_obj.MinLength = reader.readInt();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 15) {
                    ArrayList<ProtocolData.PortalItem_Style15> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style15 sub_item_obj = new ProtocolData.PortalItem_Style15(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        sub_item_obj.ID = reader.readString();
                        sub_item_obj.Title = reader.readString();
                        sub_item_obj.SubTitle = reader.readString();
                        sub_item_obj.Img = reader.readString();
                        sub_item_obj.Href = reader.readString();
                        sub_item_obj.Author = reader.readString();
                        sub_item_obj.ResID = reader.readString();
                        sub_item_obj.ResType = reader.readString();
                        sub_item_obj.Introduction = reader.readString();
                        // TagCount and DefaultSelCount are the only ints in Style15 and sit
                        // between Introduction and AdminRecommendUrl.
                        sub_item_obj.TagCount = reader.readInt();
                        sub_item_obj.DefaultSelCount = reader.readInt();
                        sub_item_obj.AdminRecommendUrl = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 16) {
                    ArrayList<ProtocolData.PortalItem_Style16> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style16 sub_item_obj = new ProtocolData.PortalItem_Style16(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        sub_item_obj.ID = reader.readString();
                        sub_item_obj.Href = reader.readString();
                        // This RecordCount is read as a 32-bit int, unlike the form-level
                        // RecordCount, which is read with readInt64. The two widths are not
                        // interchangeable.
                        sub_item_obj.RecordCount = reader.readInt();

                        {
                            // The child list is the last thing in a Style16 record. Nothing is
                            // read between the loop and the record's recordEnd.
                            ArrayList<ProtocolData.PortalItem_Style16_Child> sub_item_ChildList = sub_item_obj.ChildList = new ArrayList<>();
                            int ChildList_length = reader.readInt();
                            for (int k = 0; k < ChildList_length; k++) {
                                ProtocolData.PortalItem_Style16_Child sub_sub_item_obj = new ProtocolData.PortalItem_Style16_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                reader.recordBegin();
                                // Each Style16 child is two strings followed by the IsPrivate int.
                                sub_sub_item_obj.Title = reader.readString();
                                sub_sub_item_obj.Href = reader.readString();
                                sub_sub_item_obj.IsPrivate = reader.readInt();
                                reader.recordEnd();
                                sub_item_ChildList.add(k, sub_sub_item_obj);
                            }
                        }
                        // Closes the Style16 item record opened before ID, after all of its
                        // children.
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                } else if (item_obj.Style == 17) {
                    ArrayList<ProtocolData.PortalItem_Style17> item_DataItemList = item_obj.DataItemList = new ArrayList<>();
                    int DataItemList_length = reader.readInt();
                    for (int j = 0; j < DataItemList_length; j++) {
                        ProtocolData.PortalItem_Style17 sub_item_obj = new ProtocolData.PortalItem_Style17(Objects.requireNonNull(ProtocolData.getInstance()));
                        reader.recordBegin();
                        sub_item_obj.ID = reader.readString();
                        // Style17 holds only strings, with ID first.
                        sub_item_obj.Title = reader.readString();
                        sub_item_obj.SubTitle = reader.readString();
                        sub_item_obj.ExtendTitle = reader.readString();
                        sub_item_obj.Content = reader.readString();
                        reader.recordEnd();
                        item_DataItemList.add(j, sub_item_obj);
                    }
                }


                // Each entry carries every style in turn; a length > 0 marks a style as present.
                ArrayList<ProtocolData.PortalItem_StyleALL> item_DataItemList_Tmp = item_obj.DataItemList_Tmp = new ArrayList<>();
                // This list is read for every form, whatever its Style and even when Style matched
                // no branch above. Its count always follows the style-specific list.
                int DataItemList_Tmp_length = reader.readInt();
                for (int j = 0; j < DataItemList_Tmp_length; j++) {
                    ProtocolData.PortalItem_StyleALL sub_item_obj = new ProtocolData.PortalItem_StyleALL(Objects.requireNonNull(ProtocolData.getInstance()));
                    reader.recordBegin();

                    // The 17 slots are always read in order, Style1 through Style17, each starting
                    // with its own count. For an entry that carries only a Style3 item, the reader
                    // sees counts 0, 0, then a positive count followed by the Style3 fields, then
                    // 14 more counts of 0. An absent slot consumes only its count and leaves that
                    // Item_StyleN field unassigned.
                    int Item_Style1_length = reader.readInt();
                    if (Item_Style1_length > 0) {
                        ProtocolData.PortalItem_Style1 sub_sub_item_obj = new ProtocolData.PortalItem_Style1(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style1 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.Title = reader.readString();
                        sub_sub_item_obj.Img = reader.readString();
                        sub_sub_item_obj.Href = reader.readString();
                        sub_sub_item_obj.Timer = reader.readInt();
                        sub_sub_item_obj.CanNotChange = reader.readInt();
                        sub_sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style2_length = reader.readInt();
                    if (Item_Style2_length > 0) {
                        ProtocolData.PortalItem_Style2 sub_sub_item_obj = new ProtocolData.PortalItem_Style2(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style2 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.Title = reader.readString();
                        sub_sub_item_obj.Img = reader.readString();
                        sub_sub_item_obj.Href = reader.readString();
                        sub_sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style3_length = reader.readInt();
                    if (Item_Style3_length > 0) {
                        ProtocolData.PortalItem_Style3 sub_sub_item_obj = new ProtocolData.PortalItem_Style3(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style3 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.LeftIcon = reader.readString();
                        sub_sub_item_obj.Left = reader.readString();
                        sub_sub_item_obj.LeftHref = reader.readString();
                        sub_sub_item_obj.RightIcon = reader.readString();
                        sub_sub_item_obj.Right = reader.readString();
                        sub_sub_item_obj.RightHref = reader.readString();
                        sub_sub_item_obj.HasSort = reader.readInt();
                        sub_sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style4_length = reader.readInt();
                    if (Item_Style4_length > 0) {
                        ProtocolData.PortalItem_Style4 sub_sub_item_obj = new ProtocolData.PortalItem_Style4(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style4 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.Img = reader.readString();
                        sub_sub_item_obj.Title = reader.readString();
                        sub_sub_item_obj.SubTitleIcon = reader.readString();
                        sub_sub_item_obj.SubTitle = reader.readString();
                        sub_sub_item_obj.Introduce = reader.readString();
                        sub_sub_item_obj.UpdateInfo = reader.readString();
                        sub_sub_item_obj.Star = reader.readString();
                        sub_sub_item_obj.StatInfo = reader.readString();
                        sub_sub_item_obj.RightIcon = reader.readString();
                        sub_sub_item_obj.RightInfo = reader.readString();
                        sub_sub_item_obj.RightAction = reader.readString();
                        sub_sub_item_obj.Href = reader.readString();
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.RightImg = reader.readString();
                        sub_sub_item_obj.RightImgText = reader.readString();
                        sub_sub_item_obj.BackGroundHref = reader.readString();
                        sub_sub_item_obj.ImgType = reader.readInt();
                        sub_sub_item_obj.ShowType = reader.readInt();
                        sub_sub_item_obj.IsRecommend = reader.readInt();
                        reader.recordEnd();
                    }

                    int Item_Style5_length = reader.readInt();
                    if (Item_Style5_length > 0) {
                        ProtocolData.PortalItem_Style5 sub_sub_item_obj = new ProtocolData.PortalItem_Style5(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style5 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.Title = reader.readString();
                        sub_sub_item_obj.SubTitle = reader.readString();
                        sub_sub_item_obj.Introduce = reader.readString();
                        sub_sub_item_obj.InnerHtml = reader.readString();
                        sub_sub_item_obj.MaxRows = reader.readInt();
                        sub_sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style6_length = reader.readInt();
                    if (Item_Style6_length > 0) {
                        ProtocolData.PortalItem_Style6 sub_sub_item_obj = new ProtocolData.PortalItem_Style6(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style6 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.UpButton = reader.readString();
                        sub_sub_item_obj.CenterButton = reader.readString();
                        sub_sub_item_obj.CenterButtonAction = reader.readString();
                        sub_sub_item_obj.DownButton = reader.readString();
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.UpHref = reader.readString();
                        sub_sub_item_obj.DownHref = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style7_length = reader.readInt();
                    if (Item_Style7_length > 0) {
                        ProtocolData.PortalItem_Style7 sub_sub_item_obj = new ProtocolData.PortalItem_Style7(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style7 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.MockType = reader.readInt();
                        sub_sub_item_obj.Caption = reader.readString();
                        sub_sub_item_obj.Img = reader.readString();
                        sub_sub_item_obj.Href = reader.readString();
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.ResID = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style8_length = reader.readInt();
                    if (Item_Style8_length > 0) {
                        ProtocolData.PortalItem_Style8 sub_sub_item_obj = new ProtocolData.PortalItem_Style8(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style8 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.ResID = reader.readString();
                        sub_sub_item_obj.ResType = reader.readString();
                        sub_sub_item_obj.OldPandaResType = reader.readString();
                        sub_sub_item_obj.Img = reader.readString();
                        sub_sub_item_obj.Title = reader.readString();
                        sub_sub_item_obj.PriceIcon = reader.readString();
                        sub_sub_item_obj.Star = reader.readString();
                        sub_sub_item_obj.HasCollect = reader.readInt();
                        sub_sub_item_obj.FlowerNum = reader.readString();
                        sub_sub_item_obj.EggNum = reader.readString();
                        sub_sub_item_obj.CollectAction = reader.readString();
                        sub_sub_item_obj.ShareBookUrl = reader.readString();
                        sub_sub_item_obj.BookOtherInfo = reader.readString();
                        sub_sub_item_obj.HasFlower = reader.readInt();
                        sub_sub_item_obj.HasEgg = reader.readInt();
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.TitleMessage = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style9_length = reader.readInt();
                    if (Item_Style9_length > 0) {
                        ProtocolData.PortalItem_Style9 sub_sub_item_obj = new ProtocolData.PortalItem_Style9(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style9 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.Img = reader.readString();
                        sub_sub_item_obj.BookHref = reader.readString();
                        sub_sub_item_obj.UserName = reader.readString();
                        sub_sub_item_obj.UserNameHref = reader.readString();
                        sub_sub_item_obj.SubTitle = reader.readString();
                        sub_sub_item_obj.CommentTitle = reader.readString();
                        sub_sub_item_obj.Content = reader.readString();
                        sub_sub_item_obj.StatInfo = reader.readString();
                        sub_sub_item_obj.Score = reader.readInt();
                        sub_sub_item_obj.UpCount = reader.readString();
                        sub_sub_item_obj.MsgCount = reader.readString();
                        sub_sub_item_obj.RewardCoin = reader.readString();
                        sub_sub_item_obj.IsClub = reader.readInt();
                        sub_sub_item_obj.IsUp = reader.readInt();
                        sub_sub_item_obj.Href = reader.readString();
                        sub_sub_item_obj.ReplyHref = reader.readString();
                        sub_sub_item_obj.MaxRows = reader.readInt();
                        sub_sub_item_obj.IsCommentDetail = reader.readInt();
                        sub_sub_item_obj.HasUpVote = reader.readInt();

                        // Same optional single child as in the Style9 list branch: a positive
                        // count means one child record, and otherwise nothing is read and
                        // ChildList stays unassigned.
                        int ChildList_length = reader.readInt();
                        if (ChildList_length > 0) {
                            ProtocolData.PortalItem_Style9_Child sub_sub_sub_item_obj = new ProtocolData.PortalItem_Style9_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                            sub_sub_item_obj.ChildList = sub_sub_sub_item_obj;
                            reader.recordBegin();
                            sub_sub_sub_item_obj.Img = reader.readString();
                            sub_sub_sub_item_obj.BookHref = reader.readString();
                            sub_sub_sub_item_obj.UserName = reader.readString();
                            sub_sub_sub_item_obj.UserNameHref = reader.readString();
                            sub_sub_sub_item_obj.SubTitle = reader.readString();
                            sub_sub_sub_item_obj.CommentTitle = reader.readString();
                            sub_sub_sub_item_obj.Content = reader.readString();
                            sub_sub_sub_item_obj.StatInfo = reader.readString();
                            sub_sub_sub_item_obj.Score = reader.readInt();
                            sub_sub_sub_item_obj.UpCount = reader.readString();
                            sub_sub_sub_item_obj.MsgCount = reader.readString();
                            sub_sub_sub_item_obj.RewardCoin = reader.readString();
                            sub_sub_sub_item_obj.IsClub = reader.readInt();
                            sub_sub_sub_item_obj.IsUp = reader.readInt();
                            sub_sub_sub_item_obj.Href = reader.readString();
                            sub_sub_sub_item_obj.ReplyHref = reader.readString();
                            sub_sub_sub_item_obj.MaxRows = reader.readInt();
                            sub_sub_sub_item_obj.IsCommentDetail = reader.readInt();
                            sub_sub_sub_item_obj.HasUpVote = reader.readInt();
                            sub_sub_sub_item_obj.CommentID = reader.readString();
                            sub_sub_sub_item_obj.ID = reader.readString();
                            reader.recordEnd();
                        }

                        // As in the Style9 list branch, CommentID and ID follow the optional
                        // child.
                        sub_sub_item_obj.CommentID = reader.readString();
                        sub_sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style10_length = reader.readInt();
                    if (Item_Style10_length > 0) {
                        ProtocolData.PortalItem_Style10 sub_sub_item_obj = new ProtocolData.PortalItem_Style10(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style10 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.Img = reader.readString();
                        sub_sub_item_obj.HeroStarImg = reader.readString();
                        sub_sub_item_obj.HeroLevelImg = reader.readString();
                        sub_sub_item_obj.HeroStar = reader.readInt();
                        sub_sub_item_obj.UserAccount = reader.readString();
                        sub_sub_item_obj.StatInfo = reader.readString();
                        sub_sub_item_obj.RightInfo = reader.readString();
                        sub_sub_item_obj.HeroAreaType = reader.readInt();
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.UserNameHref = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style11_length = reader.readInt();
                    if (Item_Style11_length > 0) {
                        ProtocolData.PortalItem_Style11 sub_sub_item_obj = new ProtocolData.PortalItem_Style11(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style11 = sub_sub_item_obj;
                        reader.recordBegin();

                        // Same layout as the Style11 list branch: the child list first, then ID.
                        ArrayList<ProtocolData.PortalItem_Style11_Child> sub_sub_item_ChildList = sub_sub_item_obj.ChildList = new ArrayList<>();
                        int ChildList_length = reader.readInt();
                        for (int k = 0; k < ChildList_length; k++) {
                            ProtocolData.PortalItem_Style11_Child sub_sub_sub_item_obj = new ProtocolData.PortalItem_Style11_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            sub_sub_sub_item_obj.LengthInfo = reader.readString();
                            sub_sub_sub_item_obj.MessageInfo = reader.readString();
                            sub_sub_sub_item_obj.TicketInfo = reader.readString();
                            reader.recordEnd();
                            sub_sub_item_ChildList.add(k, sub_sub_sub_item_obj);
                        }
                        sub_sub_item_obj.ID = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style12_length = reader.readInt();
                    if (Item_Style12_length > 0) {
                        ProtocolData.PortalItem_Style12 sub_sub_item_obj = new ProtocolData.PortalItem_Style12(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style12 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.UserRewardMessageInfo = reader.readString();
                        sub_sub_item_obj.UserRewardButtonCaption = reader.readString();
                        sub_sub_item_obj.UserRewardActionUrl = reader.readString();

                        // Same layout as the Style12 list branch: four strings, the reward list,
                        // then GiftDetailHref.
                        ArrayList<ProtocolData.PortalItem_Style12_Child> sub_sub_item_RewardItemList = sub_sub_item_obj.RewardItemList = new ArrayList<>();
                        int RewardItemList_length = reader.readInt();
                        for (int k = 0; k < RewardItemList_length; k++) {
                            ProtocolData.PortalItem_Style12_Child sub_sub_sub_item_obj = new ProtocolData.PortalItem_Style12_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                            reader.recordBegin();
                            sub_sub_sub_item_obj.Caption = reader.readString();
                            sub_sub_sub_item_obj.RewardImgType = reader.readInt();
                            sub_sub_sub_item_obj.GetCoinCount = reader.readString();
                            reader.recordEnd();
                            sub_sub_item_RewardItemList.add(k, sub_sub_sub_item_obj);
                        }
                        sub_sub_item_obj.GiftDetailHref = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style13_length = reader.readInt();
                    if (Item_Style13_length > 0) {
                        ProtocolData.PortalItem_Style13 sub_sub_item_obj = new ProtocolData.PortalItem_Style13(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style13 = sub_sub_item_obj;
                        reader.recordBegin();
                        // Same layout as the Style13 list branch, with ID first.
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.LeftIcon = reader.readString();
                        sub_sub_item_obj.Left = reader.readString();
                        sub_sub_item_obj.LeftHref = reader.readString();
                        sub_sub_item_obj.RightIcon = reader.readString();
                        sub_sub_item_obj.Right = reader.readString();
                        sub_sub_item_obj.RightHref = reader.readString();
                        sub_sub_item_obj.HasSort = reader.readInt();
                        sub_sub_item_obj.AnimateTimer = reader.readInt();
                        sub_sub_item_obj.AnimateOneScreenTimer = reader.readInt();
                        sub_sub_item_obj.AnimateType = reader.readInt();
                        reader.recordEnd();
                    }

                    int Item_Style14_length = reader.readInt();
                    if (Item_Style14_length > 0) {
                        ProtocolData.PortalItem_Style14 sub_sub_item_obj = new ProtocolData.PortalItem_Style14(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style14 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.Title = reader.readString();
                        sub_sub_item_obj.Content = reader.readString();
                        sub_sub_item_obj.Href = reader.readString();
                        sub_sub_item_obj.MaxLength = reader.readInt();
                        sub_sub_item_obj.MinLength = reader.readInt();
                        reader.recordEnd();
                    }

                    int Item_Style15_length = reader.readInt();
                    if (Item_Style15_length > 0) {
                        ProtocolData.PortalItem_Style15 sub_sub_item_obj = new ProtocolData.PortalItem_Style15(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style15 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.Title = reader.readString();
                        sub_sub_item_obj.SubTitle = reader.readString();
                        sub_sub_item_obj.Img = reader.readString();
                        sub_sub_item_obj.Href = reader.readString();
                        sub_sub_item_obj.Author = reader.readString();
                        sub_sub_item_obj.ResID = reader.readString();
                        sub_sub_item_obj.ResType = reader.readString();
                        sub_sub_item_obj.Introduction = reader.readString();
                        sub_sub_item_obj.TagCount = reader.readInt();
                        sub_sub_item_obj.DefaultSelCount = reader.readInt();
                        sub_sub_item_obj.AdminRecommendUrl = reader.readString();
                        reader.recordEnd();
                    }

                    int Item_Style16_length = reader.readInt();
                    if (Item_Style16_length > 0) {
                        ProtocolData.PortalItem_Style16 sub_sub_item_obj = new ProtocolData.PortalItem_Style16(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style16 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.Href = reader.readString();
                        sub_sub_item_obj.RecordCount = reader.readInt();

                        {
                            // Same layout as the Style16 list branch. The child list ends the
                            // Style16 record.
                            ArrayList<ProtocolData.PortalItem_Style16_Child> sub_sub_item_ChildList = sub_sub_item_obj.ChildList = new ArrayList<>();
                            int ChildList_length = reader.readInt();
                            for (int k = 0; k < ChildList_length; k++) {
                                ProtocolData.PortalItem_Style16_Child sub_sub_sub_item_obj = new ProtocolData.PortalItem_Style16_Child(Objects.requireNonNull(ProtocolData.getInstance()));
                                reader.recordBegin();
                                sub_sub_sub_item_obj.Title = reader.readString();
                                sub_sub_sub_item_obj.Href = reader.readString();
                                sub_sub_sub_item_obj.IsPrivate = reader.readInt();
                                reader.recordEnd();
                                sub_sub_item_ChildList.add(k, sub_sub_sub_item_obj);
                            }
                        }
                        // Closes the Item_Style16 record only after its child list has been read.
                        reader.recordEnd();
                    }

                    int Item_Style17_length = reader.readInt();
                    if (Item_Style17_length > 0) {
                        ProtocolData.PortalItem_Style17 sub_sub_item_obj = new ProtocolData.PortalItem_Style17(Objects.requireNonNull(ProtocolData.getInstance()));
                        sub_item_obj.Item_Style17 = sub_sub_item_obj;
                        reader.recordBegin();
                        sub_sub_item_obj.ID = reader.readString();
                        sub_sub_item_obj.Title = reader.readString();
                        sub_sub_item_obj.SubTitle = reader.readString();
                        sub_sub_item_obj.ExtendTitle = reader.readString();
                        sub_sub_item_obj.Content = reader.readString();
                        reader.recordEnd();
                    }
                    // Closes the PortalItem_StyleALL record opened for this entry. This happens
                    // only after all 17 slots have been read, whether present or not.
                    reader.recordEnd();
                    // Same append-in-order rule as the other lists, since j equals the current
                    // size.
                    item_DataItemList_Tmp.add(j, sub_item_obj);
                }

                // The form trailer follows both item lists. Reading it earlier would take a list
                // count as FormNextUpdateTimeSpan.
                item_obj.FormNextUpdateTimeSpan = reader.readInt();
                item_obj.FormNextUpdateInterfaceUrl = reader.readString();
                item_obj.FormName = reader.readString();
                reader.recordEnd();
                // i equals the current size, so forms are appended in wire order.
                item_PortalForm.add(i, item_obj);
            }

            // FocusFormName is the last field of the response and comes after all forms. It
            // belongs to the response record, not to any form.
            obj.FocusFormName = reader.readString();
            reader.recordEnd();
        }
        return obj;
    }

}
