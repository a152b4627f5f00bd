package com.nd.netprotocol.netreader;

import java.util.ArrayList;

import com.nd.netprotocol.netreader.ProtocolData.BaseProtocalData;
import com.nd.netprotocol.netreader.ProtocolData.PortalForm;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style1;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style10;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style11;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style11_Child;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style12;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style12_Child;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style13;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style14;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style15;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style16;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style16_Child;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style17;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style2;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style3;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style4;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style5;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style6;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style7;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style8;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style9;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_Style9_Child;
import com.nd.netprotocol.netreader.ProtocolData.PortalItem_StyleALL;
import com.nd.netprotocol.netreader.ProtocolData.Response_2000;

public class ProtocolParser {

    /**
     * Reads one response from netReader in strict stream order: header fields, then the forms,
     * then FocusFormName. It returns null when netReader is null or the leading int is zero or
     * negative. Every read consumes the next value in sequence, so swapping two reads or changing
     * a read's type shifts every value that follows.
     */
    private static BaseProtocalData parseProtocol_2005(NetReader netReader) {
    	Response_2000 res = null;
            if (netReader == null)
                return res;
            // The leading int only gates parsing and is not stored. Any positive value means a
            // response body follows.
            if (netReader.readInt() > 0) {
                // Response_2000 and all item types are inner classes of ProtocolData, so each
                // instance needs an enclosing ProtocolData object; getInstance() supplies it
                // everywhere in this method.
                res = ProtocolData.getInstance().new Response_2000();
                // Each recordBegin is paired with a recordEnd at the close of the same record, and
                // nested records open and close inside their parent. This one closes at the very
                // end of the response. When a block is added, removed or moved, both calls must
                // move with it.
                netReader.recordBegin();

                res.ActionID = netReader.readString();
                res.ApplicationID = netReader.readString();
                res.NextUpdateTimeSpan = netReader.readInt();
                res.Title = netReader.readString();
                res.FocusTabID = netReader.readInt();
                res.FrameName = netReader.readString();

                res.FormList = new ArrayList<PortalForm>();
                // The form count is read once, when the loop starts. A zero or negative count
                // leaves FormList empty, and parsing goes straight on to FocusFormName.
                for (int count1 = netReader.readInt(), i1 = 0; i1 < count1; i1++) {
                    PortalForm p = ProtocolData.getInstance().new PortalForm();
                    netReader.recordBegin();
                    p.Style = netReader.readInt();
                    p.Caption = netReader.readString();
                    p.SubCaption = netReader.readString();
                    p.GroupIndex = netReader.readInt();
                    p.TabButtonCaption = netReader.readString();
                    p.TabButtonAction = netReader.readString();
                    p.ListButtonAction = netReader.readString();
                    // RecordCount is the only 64-bit read in this method. Reading it with readInt
                    // would misalign every following form field.
                    p.RecordCount = netReader.readInt64();
                    p.RowCol = netReader.readInt();
                    p.Align = netReader.readInt();
                    // Style decides which item layout follows and whether an item count is read at
                    // all. For a Style outside 1 to 17, no count and no items are read, and
                    // DataItemList is not assigned here. The next int in the stream is then taken
                    // as the DataItemList_Tmp count, so the sender must not put an item count
                    // there for such a form.
                    if (p.Style == 1) {
                        // A new list is created per form, so forms never share item lists.
                        p.DataItemList = new ArrayList<>();
                        // A zero or negative count leaves the list empty and reads no items.
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style1 item1 = ProtocolData.getInstance().new PortalItem_Style1();
                            netReader.recordBegin();
                            item1.Title = netReader.readString();
                            item1.Img = netReader.readString();
                            item1.Href = netReader.readString();
                            // Timer and CanNotChange are ints placed between Href and ID, so the
                            // string and int reads here are interleaved, not grouped.
                            item1.Timer = netReader.readInt();
                            item1.CanNotChange = netReader.readInt();
                            item1.ID = netReader.readString();
                            netReader.recordEnd();
                            // i2 always equals the list's current size at this point, so add(i2,
                            // ...) appends and keeps stream order. The same holds for every
                            // indexed add below.
                            p.DataItemList.add(i2, item1);
                        }
                    } else if (p.Style == 2) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style2 item2 = ProtocolData.getInstance().new PortalItem_Style2();
                            netReader.recordBegin();
                            item2.Title = netReader.readString();
                            item2.Img = netReader.readString();
                            item2.Href = netReader.readString();
                            item2.ID = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item2);
                        }
                    } else if (p.Style == 3) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style3 item3 = ProtocolData.getInstance().new PortalItem_Style3();
                            netReader.recordBegin();
                            item3.LeftIcon = netReader.readString();
                            item3.Left = netReader.readString();
                            item3.LeftHref = netReader.readString();
                            item3.RightIcon = netReader.readString();
                            item3.Right = netReader.readString();
                            item3.RightHref = netReader.readString();
                            // HasSort is the only int in a style 3 item. It sits between RightHref
                            // and the trailing ID.
                            item3.HasSort = netReader.readInt();
                            item3.ID = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item3);
                        }
                    } else if (p.Style == 4) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style4 item4 = ProtocolData.getInstance().new PortalItem_Style4();
                            netReader.recordBegin();
                            item4.Img = netReader.readString();
                            item4.Title = netReader.readString();
                            item4.SubTitleIcon = netReader.readString();
                            item4.SubTitle = netReader.readString();
                            item4.Introduce = netReader.readString();
                            item4.UpdateInfo = netReader.readString();
                            item4.Star = netReader.readString();
                            item4.StatInfo = netReader.readString();
                            item4.RightIcon = netReader.readString();
                            item4.RightInfo = netReader.readString();
                            item4.RightAction = netReader.readString();
                            item4.Href = netReader.readString();
                            item4.ID = netReader.readString();
                            item4.RightImg = netReader.readString();
                            item4.RightImgText = netReader.readString();
                            item4.BackGroundHref = netReader.readString();
                            // The three ints of a style 4 item come last, after all sixteen
                            // strings. ID is the thirteenth string, not the last.
                            item4.ImgType = netReader.readInt();
                            item4.ShowType = netReader.readInt();
                            item4.IsRecommend = netReader.readInt();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item4);
                        }
                    } else if (p.Style == 5) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style5 item5 = ProtocolData.getInstance().new PortalItem_Style5();
                            netReader.recordBegin();
                            item5.Title = netReader.readString();
                            item5.SubTitle = netReader.readString();
                            item5.Introduce = netReader.readString();
                            item5.InnerHtml = netReader.readString();
                            item5.MaxRows = netReader.readInt();
                            item5.ID = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item5);
                        }
                    } else if (p.Style == 6) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style6 item6 = ProtocolData.getInstance().new PortalItem_Style6();
                            netReader.recordBegin();
                            item6.UpButton = netReader.readString();
                            item6.CenterButton = netReader.readString();
                            item6.CenterButtonAction = netReader.readString();
                            item6.DownButton = netReader.readString();
                            item6.ID = netReader.readString();
                            item6.UpHref = netReader.readString();
                            item6.DownHref = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item6);
                        }
                    } else if (p.Style == 7) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style7 item7 = ProtocolData.getInstance().new PortalItem_Style7();
                            netReader.recordBegin();
                            // A style 7 item starts with an int (MockType) before any string.
                            item7.MockType = netReader.readInt();
                            item7.Caption = netReader.readString();
                            item7.Img = netReader.readString();
                            item7.Href = netReader.readString();
                            item7.ID = netReader.readString();
                            item7.ResID = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item7);
                        }
                    } else if (p.Style == 8) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style8 item8 = ProtocolData.getInstance().new PortalItem_Style8();
                            netReader.recordBegin();
                            item8.ResID = netReader.readString();
                            item8.ResType = netReader.readString();
                            item8.OldPandaResType = netReader.readString();
                            item8.Img = netReader.readString();
                            item8.Title = netReader.readString();
                            item8.PriceIcon = netReader.readString();
                            item8.Star = netReader.readString();
                            // Style 8 mixes its types. HasCollect is an int between Star and
                            // FlowerNum, and HasFlower and HasEgg are ints between BookOtherInfo
                            // and ID. FlowerNum and EggNum are read as strings.
                            item8.HasCollect = netReader.readInt();
                            item8.FlowerNum = netReader.readString();
                            item8.EggNum = netReader.readString();
                            item8.CollectAction = netReader.readString();
                            item8.ShareBookUrl = netReader.readString();
                            item8.BookOtherInfo = netReader.readString();
                            item8.HasFlower = netReader.readInt();
                            item8.HasEgg = netReader.readInt();
                            item8.ID = netReader.readString();
                            item8.TitleMessage = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item8);
                        }
                    } else if (p.Style == 9) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style9 item9 = ProtocolData.getInstance().new PortalItem_Style9();
                            netReader.recordBegin();
                            item9.Img = netReader.readString();
                            item9.BookHref = netReader.readString();
                            item9.UserName = netReader.readString();
                            item9.UserNameHref = netReader.readString();
                            item9.SubTitle = netReader.readString();
                            item9.CommentTitle = netReader.readString();
                            item9.Content = netReader.readString();
                            item9.StatInfo = netReader.readString();
                            // Score is read as an int while UpCount, MsgCount and RewardCoin are
                            // strings. IsClub, IsUp, MaxRows, IsCommentDetail and HasUpVote are
                            // ints at their own fixed positions.
                            item9.Score = netReader.readInt();
                            item9.UpCount = netReader.readString();
                            item9.MsgCount = netReader.readString();
                            item9.RewardCoin = netReader.readString();
                            item9.IsClub = netReader.readInt();
                            item9.IsUp = netReader.readInt();
                            item9.Href = netReader.readString();
                            item9.ReplyHref = netReader.readString();
                            item9.MaxRows = netReader.readInt();
                            item9.IsCommentDetail = netReader.readInt();
                            item9.HasUpVote = netReader.readInt();
                            // This is the presence flag for one nested child comment. A positive
                            // value means a full child record follows; zero or negative leaves
                            // ChildList unset here. The child is read before the parent's own
                            // CommentID and ID, so those two fields come last on the wire, after
                            // the child.
                            if (netReader.readInt() > 0) {
                                item9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                netReader.recordBegin();
                                item9.ChildList.Img = netReader.readString();
                                item9.ChildList.BookHref = netReader.readString();
                                item9.ChildList.UserName = netReader.readString();
                                item9.ChildList.UserNameHref = netReader.readString();
                                item9.ChildList.SubTitle = netReader.readString();
                                item9.ChildList.CommentTitle = netReader.readString();
                                item9.ChildList.Content = netReader.readString();
                                item9.ChildList.StatInfo = netReader.readString();
                                item9.ChildList.Score = netReader.readInt();
                                item9.ChildList.UpCount = netReader.readString();
                                item9.ChildList.MsgCount = netReader.readString();
                                item9.ChildList.RewardCoin = netReader.readString();
                                item9.ChildList.IsClub = netReader.readInt();
                                item9.ChildList.IsUp = netReader.readInt();
                                item9.ChildList.Href = netReader.readString();
                                item9.ChildList.ReplyHref = netReader.readString();
                                item9.ChildList.MaxRows = netReader.readInt();
                                item9.ChildList.IsCommentDetail = netReader.readInt();
                                item9.ChildList.HasUpVote = netReader.readInt();
                                // Unlike its parent, the child record carries its CommentID and ID
                                // inside its own record, right before that record closes.
                                item9.ChildList.CommentID = netReader.readString();
                                item9.ChildList.ID = netReader.readString();


                                netReader.recordEnd();
                            }
                            item9.CommentID = netReader.readString();
                            item9.ID = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item9);
                        }
                    } else if (p.Style == 10) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style10 item10 = ProtocolData.getInstance().new PortalItem_Style10();
                            netReader.recordBegin();
                            item10.Img = netReader.readString();
                            item10.HeroStarImg = netReader.readString();
                            item10.HeroLevelImg = netReader.readString();
                            // HeroStar and HeroAreaType are the only ints in a style 10 item.
                            // UserNameHref is read after ID.
                            item10.HeroStar = netReader.readInt();
                            item10.UserAccount = netReader.readString();
                            item10.StatInfo = netReader.readString();
                            item10.RightInfo = netReader.readString();
                            item10.HeroAreaType = netReader.readInt();
                            item10.ID = netReader.readString();
                            item10.UserNameHref = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item10);
                        }
                    } else if (p.Style == 11) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style11 item11 = ProtocolData.getInstance().new PortalItem_Style11();
                            netReader.recordBegin();

                            // Each style 11 item begins with a card count, and the item's ID comes
                            // only after all cards. Example: an item with 2 cards reads one count,
                            // 2 × 3 strings, then the ID string.
                            item11.ChildList = new ArrayList<PortalItem_Style11_Child>();

                            for (int count3 = netReader.readInt(), i3 = 0; i3 < count3; i3++) {
                                PortalItem_Style11_Child card = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                netReader.recordBegin();
                                card.LengthInfo = netReader.readString();
                                card.MessageInfo = netReader.readString();
                                card.TicketInfo = netReader.readString();

                                netReader.recordEnd();
                                item11.ChildList.add(i3, card);
                            }
                            item11.ID = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item11);

                        }
                    } else if (p.Style == 12) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style12 item12 = ProtocolData.getInstance().new PortalItem_Style12();
                            netReader.recordBegin();
                            // Style 12 reads ID first, then three reward strings, then the
                            // reward-item count and items. GiftDetailHref is read last, after the
                            // list.
                            item12.ID = netReader.readString();
                            item12.UserRewardMessageInfo = netReader.readString();
                            item12.UserRewardButtonCaption = netReader.readString();
                            item12.UserRewardActionUrl = netReader.readString();


                            item12.RewardItemList = new ArrayList<PortalItem_Style12_Child>();

                            for (int count3 = netReader.readInt(), i3 = 0; i3 < count3; i3++) {
                                PortalItem_Style12_Child crad = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                netReader.recordBegin();
                                crad.Caption = netReader.readString();
                                // RewardImgType is an int between two strings. GetCoinCount is
                                // read as a string.
                                crad.RewardImgType = netReader.readInt();
                                crad.GetCoinCount = netReader.readString();

                                netReader.recordEnd();
                                item12.RewardItemList.add(i3, crad);
                            }
                            item12.GiftDetailHref = netReader.readString();

                            netReader.recordEnd();
                            p.DataItemList.add(i2, item12);

                        }
                    } else if (p.Style == 13) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style13 item13 = ProtocolData.getInstance().new PortalItem_Style13();
                            netReader.recordBegin();
                            // Style 13 reads ID first and ends with four ints: HasSort and the
                            // three animation values.
                            item13.ID = netReader.readString();
                            item13.LeftIcon = netReader.readString();
                            item13.Left = netReader.readString();
                            item13.LeftHref = netReader.readString();
                            item13.RightIcon = netReader.readString();
                            item13.Right = netReader.readString();
                            item13.RightHref = netReader.readString();
                            item13.HasSort = netReader.readInt();
                            item13.AnimateTimer = netReader.readInt();
                            item13.AnimateOneScreenTimer = netReader.readInt();
                            item13.AnimateType = netReader.readInt();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item13);
                        }
                    } else if (p.Style == 14) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style14 item14 = ProtocolData.getInstance().new PortalItem_Style14();
                            netReader.recordBegin();
                            item14.ID = netReader.readString();
                            item14.Title = netReader.readString();
                            item14.Content = netReader.readString();
                            item14.Href = netReader.readString();
                            // MaxLength is read before MinLength; both are ints after the four
                            // strings.
                            item14.MaxLength = netReader.readInt();
                            item14.MinLength = netReader.readInt();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item14);
                        }
                    } else if (p.Style == 15) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style15 item15 = ProtocolData.getInstance().new PortalItem_Style15();
                            netReader.recordBegin();
                            item15.ID = netReader.readString();
                            item15.Title = netReader.readString();
                            item15.SubTitle = netReader.readString();
                            item15.Img = netReader.readString();
                            item15.Href = netReader.readString();
                            item15.Author = netReader.readString();
                            item15.ResID = netReader.readString();
                            item15.ResType = netReader.readString();
                            item15.Introduction = netReader.readString();
                            // TagCount and DefaultSelCount are ints between Introduction and the
                            // trailing AdminRecommendUrl string.
                            item15.TagCount = netReader.readInt();
                            item15.DefaultSelCount = netReader.readInt();
                            item15.AdminRecommendUrl = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item15);
                        }
                    } else if (p.Style == 16) {
                        p.DataItemList = new ArrayList<>();
                        for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                            PortalItem_Style16 item16 = ProtocolData.getInstance().new PortalItem_Style16();
                            netReader.recordBegin();
                            item16.ID = netReader.readString();
                            item16.Href = netReader.readString();
                            // This RecordCount is a 32-bit read, unlike the 64-bit RecordCount of
                            // the form header.
                            item16.RecordCount = netReader.readInt();


                            item16.ChildList = new ArrayList<PortalItem_Style16_Child>();

                            // Nothing follows the child list in a style 16 item, so the item
                            // record closes right after the last child.
                            for (int count3 = netReader.readInt(), i3 = 0; i3 < count3; i3++) {
                                PortalItem_Style16_Child crad = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                netReader.recordBegin();
                                crad.Title = netReader.readString();
                                crad.Href = netReader.readString();
                                crad.IsPrivate = netReader.readInt();

                                netReader.recordEnd();
                                item16.ChildList.add(i3, crad);
                            }

                            netReader.recordEnd();
                            p.DataItemList.add(i2, item16);

                        }
                    }else if ( p.Style == 17){
                        p.DataItemList = new ArrayList<>();
                        // Same layout as the other styles: a count, then one record per item of
                        // five strings.
                        for (int count2 = netReader.readInt(),i2 = 0;i2 <count2;i2++){
                            PortalItem_Style17 item17 = ProtocolData.getInstance().new PortalItem_Style17();
                            netReader.recordBegin();
                            item17.ID = netReader.readString();
                            item17.Title = netReader.readString();
                            item17.SubTitle = netReader.readString();
                            item17.ExtendTitle = netReader.readString();
                            item17.Content = netReader.readString();
                            netReader.recordEnd();
                            p.DataItemList.add(i2, item17);

                        }
                    }
                    // This list is read for every form whatever its Style, directly after the
                    // style-specific list. A form with no DataItemList items still carries this
                    // count, and a zero or negative count leaves the list empty.
                    p.DataItemList_Tmp = new ArrayList<PortalItem_StyleALL>();
                    for (int count2 = netReader.readInt(), i2 = 0; i2 < count2; i2++) {
                        PortalItem_StyleALL all = ProtocolData.getInstance().new PortalItem_StyleALL();
                        // Each entry is its own record, which holds up to seventeen nested
                        // records, one per filled slot.
                        netReader.recordBegin();

                        // Every DataItemList_Tmp entry carries seventeen presence flags in a fixed
                        // order, style 1 through style 17. Each flag is read whether or not its
                        // slot is filled, and a positive flag is followed at once by that style's
                        // full record. Example: an entry holding only a style-4 item reads three
                        // non-positive flags. It then reads one positive flag, the sixteen strings
                        // and three ints of style 4, and thirteen more non-positive flags.
                        if (netReader.readInt() > 0) {
                            all.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
                            netReader.recordBegin();
                            all.Item_Style1.Title = netReader.readString();
                            all.Item_Style1.Img = netReader.readString();
                            all.Item_Style1.Href = netReader.readString();
                            all.Item_Style1.Timer = netReader.readInt();
                            all.Item_Style1.CanNotChange = netReader.readInt();
                            all.Item_Style1.ID = netReader.readString();
                            netReader.recordEnd();
                        }

                        // A positive flag fills Item_Style2; otherwise the slot stays unset and
                        // the next flag is read straight away.
                        if (netReader.readInt() > 0) {
                            all.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
                            netReader.recordBegin();
                            all.Item_Style2.Title = netReader.readString();
                            all.Item_Style2.Img = netReader.readString();
                            all.Item_Style2.Href = netReader.readString();
                            all.Item_Style2.ID = netReader.readString();
                            netReader.recordEnd();
                        }

                        if (netReader.readInt() > 0) {
                            all.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
                            netReader.recordBegin();
                            all.Item_Style3.LeftIcon = netReader.readString();
                            all.Item_Style3.Left = netReader.readString();
                            all.Item_Style3.LeftHref = netReader.readString();
                            all.Item_Style3.RightIcon = netReader.readString();
                            all.Item_Style3.Right = netReader.readString();
                            all.Item_Style3.RightHref = netReader.readString();
                            all.Item_Style3.HasSort = netReader.readInt();
                            all.Item_Style3.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        // Field order inside each slot matches the style's list layout above, so
                        // both places must change together.
                        if (netReader.readInt() > 0) {
                            all.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
                            netReader.recordBegin();
                            all.Item_Style4.Img = netReader.readString();
                            all.Item_Style4.Title = netReader.readString();
                            all.Item_Style4.SubTitleIcon = netReader.readString();
                            all.Item_Style4.SubTitle = netReader.readString();
                            all.Item_Style4.Introduce = netReader.readString();
                            all.Item_Style4.UpdateInfo = netReader.readString();
                            all.Item_Style4.Star = netReader.readString();
                            all.Item_Style4.StatInfo = netReader.readString();
                            all.Item_Style4.RightIcon = netReader.readString();
                            all.Item_Style4.RightInfo = netReader.readString();
                            all.Item_Style4.RightAction = netReader.readString();
                            all.Item_Style4.Href = netReader.readString();
                            all.Item_Style4.ID = netReader.readString();
                            all.Item_Style4.RightImg = netReader.readString();
                            all.Item_Style4.RightImgText = netReader.readString();
                            all.Item_Style4.BackGroundHref = netReader.readString();
                            all.Item_Style4.ImgType = netReader.readInt();
                            all.Item_Style4.ShowType = netReader.readInt();
                            all.Item_Style4.IsRecommend = netReader.readInt();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            all.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
                            netReader.recordBegin();
                            all.Item_Style5.Title = netReader.readString();
                            all.Item_Style5.SubTitle = netReader.readString();
                            all.Item_Style5.Introduce = netReader.readString();
                            all.Item_Style5.InnerHtml = netReader.readString();
                            all.Item_Style5.MaxRows = netReader.readInt();
                            all.Item_Style5.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            all.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
                            netReader.recordBegin();
                            all.Item_Style6.UpButton = netReader.readString();
                            all.Item_Style6.CenterButton = netReader.readString();
                            all.Item_Style6.CenterButtonAction = netReader.readString();
                            all.Item_Style6.DownButton = netReader.readString();
                            all.Item_Style6.ID = netReader.readString();
                            all.Item_Style6.UpHref = netReader.readString();
                            all.Item_Style6.DownHref = netReader.readString();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            all.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
                            netReader.recordBegin();
                            all.Item_Style7.MockType = netReader.readInt();
                            all.Item_Style7.Caption = netReader.readString();
                            all.Item_Style7.Img = netReader.readString();
                            all.Item_Style7.Href = netReader.readString();
                            all.Item_Style7.ID = netReader.readString();
                            all.Item_Style7.ResID = netReader.readString();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            all.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
                            netReader.recordBegin();
                            all.Item_Style8.ResID = netReader.readString();
                            all.Item_Style8.ResType = netReader.readString();
                            all.Item_Style8.OldPandaResType = netReader.readString();
                            all.Item_Style8.Img = netReader.readString();
                            all.Item_Style8.Title = netReader.readString();
                            all.Item_Style8.PriceIcon = netReader.readString();
                            all.Item_Style8.Star = netReader.readString();
                            all.Item_Style8.HasCollect = netReader.readInt();
                            all.Item_Style8.FlowerNum = netReader.readString();
                            all.Item_Style8.EggNum = netReader.readString();
                            all.Item_Style8.CollectAction = netReader.readString();
                            all.Item_Style8.ShareBookUrl = netReader.readString();
                            all.Item_Style8.BookOtherInfo = netReader.readString();
                            all.Item_Style8.HasFlower = netReader.readInt();
                            all.Item_Style8.HasEgg = netReader.readInt();
                            all.Item_Style8.ID = netReader.readString();
                            all.Item_Style8.TitleMessage = netReader.readString();
                            netReader.recordEnd();
                        }
                        // The style 9 slot has the same nested-child layout as the style 9 list: a
                        // child flag after HasUpVote, then the parent's CommentID and ID.
                        if (netReader.readInt() > 0) {
                            all.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
                            netReader.recordBegin();
                            all.Item_Style9.Img = netReader.readString();
                            all.Item_Style9.BookHref = netReader.readString();
                            all.Item_Style9.UserName = netReader.readString();
                            all.Item_Style9.UserNameHref = netReader.readString();
                            all.Item_Style9.SubTitle = netReader.readString();
                            all.Item_Style9.CommentTitle = netReader.readString();
                            all.Item_Style9.Content = netReader.readString();
                            all.Item_Style9.StatInfo = netReader.readString();
                            all.Item_Style9.Score = netReader.readInt();
                            all.Item_Style9.UpCount = netReader.readString();
                            all.Item_Style9.MsgCount = netReader.readString();
                            all.Item_Style9.RewardCoin = netReader.readString();
                            all.Item_Style9.IsClub = netReader.readInt();
                            all.Item_Style9.IsUp = netReader.readInt();
                            all.Item_Style9.Href = netReader.readString();
                            all.Item_Style9.ReplyHref = netReader.readString();
                            all.Item_Style9.MaxRows = netReader.readInt();
                            all.Item_Style9.IsCommentDetail = netReader.readInt();
                            all.Item_Style9.HasUpVote = netReader.readInt();
                            // A positive value means one child record follows. It is read before
                            // the parent's CommentID and ID, as in the list form.
                            if (netReader.readInt() > 0) {
                                all.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                netReader.recordBegin();
                                all.Item_Style9.ChildList.Img = netReader.readString();
                                all.Item_Style9.ChildList.BookHref = netReader.readString();
                                all.Item_Style9.ChildList.UserName = netReader.readString();
                                all.Item_Style9.ChildList.UserNameHref = netReader.readString();
                                all.Item_Style9.ChildList.SubTitle = netReader.readString();
                                all.Item_Style9.ChildList.CommentTitle = netReader.readString();
                                all.Item_Style9.ChildList.Content = netReader.readString();
                                all.Item_Style9.ChildList.StatInfo = netReader.readString();
                                all.Item_Style9.ChildList.Score = netReader.readInt();
                                all.Item_Style9.ChildList.UpCount = netReader.readString();
                                all.Item_Style9.ChildList.MsgCount = netReader.readString();
                                all.Item_Style9.ChildList.RewardCoin = netReader.readString();
                                all.Item_Style9.ChildList.IsClub = netReader.readInt();
                                all.Item_Style9.ChildList.IsUp = netReader.readInt();
                                all.Item_Style9.ChildList.Href = netReader.readString();
                                all.Item_Style9.ChildList.ReplyHref = netReader.readString();
                                all.Item_Style9.ChildList.MaxRows = netReader.readInt();
                                all.Item_Style9.ChildList.IsCommentDetail = netReader.readInt();
                                all.Item_Style9.ChildList.HasUpVote = netReader.readInt();
                                all.Item_Style9.ChildList.CommentID = netReader.readString();
                                all.Item_Style9.ChildList.ID = netReader.readString();
                                netReader.recordEnd();
                            }
                            all.Item_Style9.CommentID = netReader.readString();
                            all.Item_Style9.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            all.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
                            netReader.recordBegin();
                            all.Item_Style10.Img = netReader.readString();
                            all.Item_Style10.HeroStarImg = netReader.readString();
                            all.Item_Style10.HeroLevelImg = netReader.readString();
                            all.Item_Style10.HeroStar = netReader.readInt();
                            all.Item_Style10.UserAccount = netReader.readString();
                            all.Item_Style10.StatInfo = netReader.readString();
                            all.Item_Style10.RightInfo = netReader.readString();
                            all.Item_Style10.HeroAreaType = netReader.readInt();
                            all.Item_Style10.ID = netReader.readString();
                            all.Item_Style10.UserNameHref = netReader.readString();
                            netReader.recordEnd();
                        }
                        // The style 11 slot reads the card count and cards before the item ID, as
                        // in the list form.
                        if (netReader.readInt() > 0) {
                            all.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
                            netReader.recordBegin();
                            all.Item_Style11.ChildList = new ArrayList<PortalItem_Style11_Child>();
                            for (int count3 = netReader.readInt(), i3 = 0; i3 < count3; i3++) {
                                PortalItem_Style11_Child card = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                netReader.recordBegin();
                                card.LengthInfo = netReader.readString();
                                card.MessageInfo = netReader.readString();
                                card.TicketInfo = netReader.readString();
                                netReader.recordEnd();
                                all.Item_Style11.ChildList.add(i3, card);
                            }
                            all.Item_Style11.ID = netReader.readString();
                            netReader.recordEnd();

                        }
                        // The style 12 slot reads ID and three strings, then the reward list, then
                        // GiftDetailHref last.
                        if (netReader.readInt() > 0) {
                            all.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
                            netReader.recordBegin();
                            all.Item_Style12.ID = netReader.readString();
                            all.Item_Style12.UserRewardMessageInfo = netReader.readString();
                            all.Item_Style12.UserRewardButtonCaption = netReader.readString();
                            all.Item_Style12.UserRewardActionUrl = netReader.readString();
                            all.Item_Style12.RewardItemList = new ArrayList<PortalItem_Style12_Child>();

                            for (int count3 = netReader.readInt(), i3 = 0; i3 < count3; i3++) {
                                PortalItem_Style12_Child crad = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                netReader.recordBegin();
                                crad.Caption = netReader.readString();
                                crad.RewardImgType = netReader.readInt();
                                crad.GetCoinCount = netReader.readString();

                                netReader.recordEnd();
                                all.Item_Style12.RewardItemList.add(i3, crad);
                            }
                            all.Item_Style12.GiftDetailHref = netReader.readString();
                            netReader.recordEnd();

                        }
                        if (netReader.readInt() > 0) {
                            all.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
                            netReader.recordBegin();
                            all.Item_Style13.ID = netReader.readString();
                            all.Item_Style13.LeftIcon = netReader.readString();
                            all.Item_Style13.Left = netReader.readString();
                            all.Item_Style13.LeftHref = netReader.readString();
                            all.Item_Style13.RightIcon = netReader.readString();
                            all.Item_Style13.Right = netReader.readString();
                            all.Item_Style13.RightHref = netReader.readString();
                            all.Item_Style13.HasSort = netReader.readInt();
                            all.Item_Style13.AnimateTimer = netReader.readInt();
                            all.Item_Style13.AnimateOneScreenTimer = netReader.readInt();
                            all.Item_Style13.AnimateType = netReader.readInt();
                            netReader.recordEnd();
                        }

                        if (netReader.readInt() > 0) {
                            all.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
                            netReader.recordBegin();
                            all.Item_Style14.ID = netReader.readString();
                            all.Item_Style14.Title = netReader.readString();
                            all.Item_Style14.Content = netReader.readString();
                            all.Item_Style14.Href = netReader.readString();
                            all.Item_Style14.MaxLength = netReader.readInt();
                            all.Item_Style14.MinLength = netReader.readInt();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            all.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
                            netReader.recordBegin();
                            all.Item_Style15.ID = netReader.readString();
                            all.Item_Style15.Title = netReader.readString();
                            all.Item_Style15.SubTitle = netReader.readString();
                            all.Item_Style15.Img = netReader.readString();
                            all.Item_Style15.Href = netReader.readString();
                            all.Item_Style15.Author = netReader.readString();
                            all.Item_Style15.ResID = netReader.readString();
                            all.Item_Style15.ResType = netReader.readString();
                            all.Item_Style15.Introduction = netReader.readString();
                            all.Item_Style15.TagCount = netReader.readInt();
                            all.Item_Style15.DefaultSelCount = netReader.readInt();
                            all.Item_Style15.AdminRecommendUrl = netReader.readString();
                            netReader.recordEnd();
                        }
                        // The style 16 slot ends right after its child list, with no trailing
                        // field.
                        if (netReader.readInt() > 0) {
                            all.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
                            netReader.recordBegin();
                            all.Item_Style16.ID = netReader.readString();
                            all.Item_Style16.Href = netReader.readString();
                            all.Item_Style16.RecordCount = netReader.readInt();
                            all.Item_Style16.ChildList = new ArrayList<PortalItem_Style16_Child>();
                            for (int count3 = netReader.readInt(), i3 = 0; i3 < count3; i3++) {
                                PortalItem_Style16_Child crad = ProtocolData.getInstance().new PortalItem_Style16_Child();
                                netReader.recordBegin();
                                crad.Title = netReader.readString();
                                crad.Href = netReader.readString();
                                crad.IsPrivate = netReader.readInt();
                                netReader.recordEnd();
                                all.Item_Style16.ChildList.add(i3, crad);
                            }
                            netReader.recordEnd();
                        }
                        // The style 17 flag is the last of the seventeen, so a later style would
                        // need a new flag read after this block.
                        if (netReader.readInt() > 0){
                            all.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
                            netReader.recordBegin();
                            all.Item_Style17.ID = netReader.readString();
                            all.Item_Style17.Title = netReader.readString();
                            all.Item_Style17.SubTitle = netReader.readString();
                            all.Item_Style17.ExtendTitle = netReader.readString();
                            all.Item_Style17.Content = netReader.readString();
                            netReader.recordEnd();
                        }
                        // Closes the entry record opened for this DataItemList_Tmp entry, after
                        // all seventeen slots have been handled.
                        netReader.recordEnd();
                        p.DataItemList_Tmp.add(i2, all);
                    }
                    // These three form fields follow both item lists. They are read only after
                    // DataItemList_Tmp is complete and before the form record closes.
                    p.FormNextUpdateTimeSpan = netReader.readInt();
                    p.FormNextUpdateInterfaceUrl = netReader.readString();
                    p.FormName = netReader.readString();

                    netReader.recordEnd();
                    // i1 equals FormList's current size, so each form is appended in stream order.
                    res.FormList.add(i1, p);
                }
                // FocusFormName comes after the last form and is read even when FormList is empty.
                res.FocusFormName = netReader.readString();


                netReader.recordEnd();
            }
            // Null only when netReader is null or the leading int was not positive; otherwise this
            // is the fully read response.
            return res;
    }
}
