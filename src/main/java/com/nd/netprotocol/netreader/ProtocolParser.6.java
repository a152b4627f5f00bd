package com.nd.netprotocol.netreader;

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

import java.util.ArrayList;

/**
 * Protocol parser. Reads the form and portal item data of a 2002 response from a
 * NetReader and builds the matching protocol objects.
 */
public class ProtocolParser {

    /**
     * Reads one 2002 response from netReader and returns it as a Response_2000. Returns null when
     * netReader is null or the leading int is not positive, so callers must handle null. Every
     * value is read in a fixed order with no tags, so each read here must match the sender's field
     * order and type exactly. One read too many or too few shifts every later field.
     */
    private static BaseProtocalData parseProtocol_2002(NetReader netReader){
        BaseProtocalData baseData= null;
        if(netReader != null){
            // The leading int is a presence flag for the whole response. Zero or a negative value
            // means nothing else is read and null is returned.
            if(netReader.readInt() > 0){
                // The protocol types are inner classes of ProtocolData, so each one has to be
                // created through an instance of it. That is why every object in this method is
                // built with getInstance().new.
                Response_2000 res = ProtocolData.getInstance().new Response_2000();
                // This opens the response record. It is closed by the recordEnd after
                // FocusFormName. Every recordBegin in this method is matched by exactly one
                // recordEnd at the same nesting level, and any added record must keep that
                // pairing.
                netReader.recordBegin();//起始标志

                // These header fields come before the form list and must stay in this order:
                // ActionID, ApplicationID, NextUpdateTimeSpan, Title, FocusTabID, FrameName.
                res.ActionID = netReader.readString();
                res.ApplicationID = netReader.readString();
                res.NextUpdateTimeSpan = netReader.readInt();
                res.Title = netReader.readString();
                res.FocusTabID = netReader.readInt();
                res.FrameName = netReader.readString();


				/*
                 * PortalForms Begin
				 */
                res.FormList = new ArrayList<>();
                // A formCount of zero or less skips the loop, leaving FormList empty but not null.
                int formCount = netReader.readInt();
                for (int i = 0; i < formCount; i++) {
                    PortalForm form = ProtocolData.getInstance().new PortalForm();
                    // Each form is wrapped in its own record. It is closed by the recordEnd marked
                    // as the PortalForm end, after FormName.
                    netReader.recordBegin();

                    // Style is read first but only used after the nine fields that follow it. It
                    // decides which item layout is read next.
                    form.Style = netReader.readInt();
                    form.Caption = netReader.readString();
                    form.SubCaption = netReader.readString();
                    form.GroupIndex = netReader.readInt();
                    form.TabButtonCaption = netReader.readString();
                    form.TabButtonAction = netReader.readString();
                    form.ListButtonAction = netReader.readString();
                    // RecordCount is the one 64-bit read in the form header. Style 16 items have a
                    // RecordCount of their own that is read as a plain int.
                    form.RecordCount = netReader.readInt64();
                    form.RowCol = netReader.readInt();
                    form.Align = netReader.readInt();
					/*
					 * PortalItems Begin
					 */
                    if(form.Style == 1){
                        // Each style branch creates DataItemList and then reads its own item
                        // count. If Style is outside 1 to 17, no branch runs: DataItemList is not
                        // assigned here and no count is read, so the next int is taken as the
                        // DataItemList_Tmp count.
                        form.DataItemList = new ArrayList<>();
                        // A count of zero or less leaves DataItemList empty. Each item then
                        // follows as its own nested record.
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style1 item = ProtocolData.getInstance().new PortalItem_Style1();
                            netReader.recordBegin();

                            item.Title = netReader.readString();
                            item.Img = netReader.readString();
                            item.Href = netReader.readString();
                            item.Timer = netReader.readInt();
                            item.CanNotChange = netReader.readInt();
                            item.ID = netReader.readString();

                            netReader.recordEnd();
                            // j always equals the current list size, so add(j, item) appends.
                            // Items keep the order they arrive in.
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 2){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style2 item = ProtocolData.getInstance().new PortalItem_Style2();
                            netReader.recordBegin();

                            item.Title = netReader.readString();
                            item.Img = netReader.readString();
                            item.Href = netReader.readString();
                            item.ID = netReader.readString();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 3){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style3 item = ProtocolData.getInstance().new PortalItem_Style3();
                            netReader.recordBegin();

                            item.LeftIcon = netReader.readString();
                            item.Left = netReader.readString();
                            item.LeftHref = netReader.readString();
                            item.RightIcon = netReader.readString();
                            item.Right = netReader.readString();
                            item.RightHref = netReader.readString();
                            item.HasSort = netReader.readInt();
                            item.ID = netReader.readString();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 4){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style4 item = ProtocolData.getInstance().new PortalItem_Style4();
                            netReader.recordBegin();

                            // Style 4 has the longest flat layout: sixteen strings, then ImgType,
                            // ShowType and IsRecommend as ints. ID sits between Href and RightImg,
                            // not at the end.
                            item.Img = netReader.readString();
                            item.Title = netReader.readString();
                            item.SubTitleIcon = netReader.readString();
                            item.SubTitle = netReader.readString();
                            item.Introduce = netReader.readString();
                            item.UpdateInfo = netReader.readString();
                            item.Star = netReader.readString();
                            item.StatInfo = netReader.readString();
                            item.RightIcon = netReader.readString();
                            item.RightInfo = netReader.readString();
                            item.RightAction = netReader.readString();
                            item.Href = netReader.readString();
                            item.ID = netReader.readString();
                            item.RightImg = netReader.readString();
                            item.RightImgText = netReader.readString();
                            item.BackGroundHref = netReader.readString();
                            item.ImgType = netReader.readInt();
                            item.ShowType = netReader.readInt();
                            item.IsRecommend = netReader.readInt();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 5){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style5 item = ProtocolData.getInstance().new PortalItem_Style5();
                            netReader.recordBegin();

                            item.Title = netReader.readString();
                            item.SubTitle = netReader.readString();
                            item.Introduce = netReader.readString();
                            item.InnerHtml = netReader.readString();
                            item.MaxRows = netReader.readInt();
                            item.ID = netReader.readString();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 6){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style6 item = ProtocolData.getInstance().new PortalItem_Style6();
                            netReader.recordBegin();

                            // In style 6, ID comes before UpHref and DownHref. Moving it changes
                            // which string each field receives.
                            item.UpButton = netReader.readString();
                            item.CenterButton = netReader.readString();
                            item.CenterButtonAction = netReader.readString();
                            item.DownButton = netReader.readString();
                            item.ID = netReader.readString();
                            item.UpHref = netReader.readString();
                            item.DownHref = netReader.readString();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 7){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style7 item = ProtocolData.getInstance().new PortalItem_Style7();
                            netReader.recordBegin();

                            // Style 7 starts with an int, MockType, not a string, unlike most
                            // other layouts.
                            item.MockType = netReader.readInt();
                            item.Caption = netReader.readString();
                            item.Img = netReader.readString();
                            item.Href = netReader.readString();
                            item.ID = netReader.readString();
                            item.ResID = netReader.readString();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 8){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style8 item = ProtocolData.getInstance().new PortalItem_Style8();
                            netReader.recordBegin();

                            // Style 8 mixes ints into its strings: HasCollect after Star, and
                            // HasFlower and HasEgg after BookOtherInfo. ID is followed by
                            // TitleMessage.
                            item.ResID = netReader.readString();
                            item.ResType = netReader.readString();
                            item.OldPandaResType = netReader.readString();
                            item.Img = netReader.readString();
                            item.Title = netReader.readString();
                            item.PriceIcon = netReader.readString();
                            item.Star = netReader.readString();
                            item.HasCollect = netReader.readInt();
                            item.FlowerNum = netReader.readString();
                            item.EggNum = netReader.readString();
                            item.CollectAction = netReader.readString();
                            item.ShareBookUrl = netReader.readString();
                            item.BookOtherInfo = netReader.readString();
                            item.HasFlower = netReader.readInt();
                            item.HasEgg = netReader.readInt();
                            item.ID = netReader.readString();
                            item.TitleMessage = netReader.readString();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 9){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style9 item = ProtocolData.getInstance().new PortalItem_Style9();
                            netReader.recordBegin();

                            item.Img = netReader.readString();
                            item.BookHref = netReader.readString();
                            item.UserName = netReader.readString();
                            item.UserNameHref = netReader.readString();
                            item.SubTitle = netReader.readString();
                            item.CommentTitle = netReader.readString();
                            item.Content = netReader.readString();
                            item.StatInfo = netReader.readString();
                            // Score, IsClub, IsUp, MaxRows, IsCommentDetail and HasUpVote are
                            // ints. The other style 9 fields are strings.
                            item.Score = netReader.readInt();
                            item.UpCount = netReader.readString();
                            item.MsgCount = netReader.readString();
                            item.RewardCoin = netReader.readString();
                            item.IsClub = netReader.readInt();
                            item.IsUp = netReader.readInt();
                            item.Href = netReader.readString();
                            item.ReplyHref = netReader.readString();
                            item.MaxRows = netReader.readInt();
                            item.IsCommentDetail = netReader.readInt();
                            item.HasUpVote = netReader.readInt();

                            // This int flags whether one nested reply record follows. It is read
                            // after HasUpVote and before the item's own CommentID and ID.
                            if(netReader.readInt() > 0){
                                {//开始标志
									// Despite its name, ChildList holds a single
									// PortalItem_Style9_Child, not a list. If the flag is zero or
									// less it is not assigned here.
									item.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
                                    netReader.recordBegin();
                                    item.ChildList.Img = netReader.readString();
                                    item.ChildList.BookHref = netReader.readString();
                                    item.ChildList.UserName = netReader.readString();
                                    item.ChildList.UserNameHref = netReader.readString();
                                    item.ChildList.SubTitle = netReader.readString();
                                    item.ChildList.CommentTitle = netReader.readString();
                                    item.ChildList.Content = netReader.readString();
                                    item.ChildList.StatInfo = netReader.readString();
                                    item.ChildList.Score = netReader.readInt();
                                    item.ChildList.UpCount = netReader.readString();
                                    item.ChildList.MsgCount = netReader.readString();
                                    item.ChildList.RewardCoin = netReader.readString();
                                    item.ChildList.IsClub = netReader.readInt();
                                    item.ChildList.IsUp = netReader.readInt();
                                    item.ChildList.Href = netReader.readString();
                                    item.ChildList.ReplyHref = netReader.readString();
                                    item.ChildList.MaxRows = netReader.readInt();
                                    item.ChildList.IsCommentDetail = netReader.readInt();
                                    item.ChildList.HasUpVote = netReader.readInt();
                                    // The child record carries its own CommentID and ID at its
                                    // end, inside its own record. These are separate from the
                                    // parent's CommentID and ID read after it.
                                    item.ChildList.CommentID = netReader.readString();
                                    item.ChildList.ID = netReader.readString();
                                    netReader.recordEnd();
                                }//结束标志
                            }
                            // The parent's CommentID and ID come after the optional child block.
                            // They must stay after it, or they would take the child's bytes when a
                            // child is present.
                            item.CommentID = netReader.readString();
                            item.ID = netReader.readString();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 10){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            // Here recordBegin is called before the item is created, unlike most
                            // branches. Creating the item reads nothing, so this order makes no
                            // difference to the stream.
                            netReader.recordBegin();
							PortalItem_Style10 item = ProtocolData.getInstance().new PortalItem_Style10();
                            item.Img = netReader.readString();
                            item.HeroStarImg = netReader.readString();
                            item.HeroLevelImg = netReader.readString();
                            item.HeroStar = netReader.readInt();
                            item.UserAccount = netReader.readString();
                            item.StatInfo = netReader.readString();
                            item.RightInfo = netReader.readString();
                            item.HeroAreaType = netReader.readInt();
                            item.ID = netReader.readString();
                            item.UserNameHref = netReader.readString();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 11){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style11 item = ProtocolData.getInstance().new PortalItem_Style11();
                            netReader.recordBegin();

                            // Style 11 has no scalar fields before its children. The child count
                            // comes first, then the children, then ID last.
                            item.ChildList = new ArrayList<>();
                            // Each child is its own nested record of three strings. A count of
                            // zero or less leaves ChildList empty.
                            int childCount = netReader.readInt();
                            for (int k = 0; k < childCount; k++) {
								PortalItem_Style11_Child child = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                netReader.recordBegin();

                                child.LengthInfo = netReader.readString();
                                child.MessageInfo = netReader.readString();
                                child.TicketInfo = netReader.readString();

                                netReader.recordEnd();
                                item.ChildList.add(k, child);
                            }

                            // ID is read only after all children. It must stay after the child
                            // loop.
                            item.ID = netReader.readString();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }

                    }else if(form.Style == 12){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            netReader.recordBegin();
                            PortalItem_Style12 item = ProtocolData.getInstance().new PortalItem_Style12();

                            // Style 12 reads ID and three strings first, then the reward list,
                            // then GiftDetailHref. The reward list sits between scalar fields, not
                            // at the end.
                            item.ID = netReader.readString();
                            item.UserRewardMessageInfo = netReader.readString();
                            item.UserRewardButtonCaption = netReader.readString();
                            item.UserRewardActionUrl = netReader.readString();

                            item.RewardItemList = new ArrayList<>();
                            int childCount = netReader.readInt();
                            for (int k = 0; k < childCount; k++) {
								PortalItem_Style12_Child child = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                netReader.recordBegin();

                                child.Caption = netReader.readString();
                                // RewardImgType is an int between two strings. GetCoinCount is
                                // read as a string.
                                child.RewardImgType = netReader.readInt();
                                child.GetCoinCount = netReader.readString();

                                netReader.recordEnd();
                                item.RewardItemList.add(k, child);
                            }

                            // GiftDetailHref follows the last reward child and belongs to the
                            // item, not to a child.
                            item.GiftDetailHref = netReader.readString();

                            netReader.recordEnd();

                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 13){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style13 item = ProtocolData.getInstance().new PortalItem_Style13();
                            netReader.recordBegin();

                            // Style 13 repeats the style 3 fields with ID moved to the front. It
                            // then adds three animation ints after HasSort, so the two layouts
                            // cannot share a reader.
                            item.ID = netReader.readString();
                            item.LeftIcon = netReader.readString();
                            item.Left = netReader.readString();
                            item.LeftHref = netReader.readString();
                            item.RightIcon = netReader.readString();
                            item.Right = netReader.readString();
                            item.RightHref = netReader.readString();
                            item.HasSort = netReader.readInt();
                            item.AnimateTimer = netReader.readInt();
                            item.AnimateOneScreenTimer = netReader.readInt();
                            item.AnimateType = netReader.readInt();

                            netReader.recordEnd();
                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 14){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style14 item = ProtocolData.getInstance().new PortalItem_Style14();
                            netReader.recordBegin();

                            item.ID = netReader.readString();
                            item.Title = netReader.readString();
                            item.Content = netReader.readString();
                            item.Href = netReader.readString();
                            // MaxLength is read before MinLength.
                            item.MaxLength = netReader.readInt();
                            item.MinLength = netReader.readInt();

                            netReader.recordEnd();

                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 15){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style15 item = ProtocolData.getInstance().new PortalItem_Style15();
                            netReader.recordBegin();

                            item.ID = netReader.readString();
                            item.Title = netReader.readString();
                            item.SubTitle = netReader.readString();
                            item.Img = netReader.readString();
                            item.Href = netReader.readString();
                            item.Author = netReader.readString();
                            item.ResID = netReader.readString();
                            item.ResType = netReader.readString();
                            item.Introduction = netReader.readString();
                            // TagCount and DefaultSelCount are ints between Introduction and
                            // AdminRecommendUrl.
                            item.TagCount = netReader.readInt();
                            item.DefaultSelCount = netReader.readInt();
                            item.AdminRecommendUrl = netReader.readString();

                            netReader.recordEnd();

                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 16){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style16 item = ProtocolData.getInstance().new PortalItem_Style16();
                            netReader.recordBegin();

                            item.ID = netReader.readString();
                            item.Href = netReader.readString();
                            // This RecordCount is a 32-bit int, unlike the 64-bit form-level
                            // RecordCount.
                            item.RecordCount = netReader.readInt();

                            item.ChildList = new ArrayList<>();
                            // The child count follows RecordCount directly, so RecordCount is not
                            // the loop bound. Only childCount controls how many child records are
                            // read.
                            int childCount = netReader.readInt();
                            for (int k = 0; k < childCount; k++) {
								PortalItem_Style16_Child child = ProtocolData.getInstance().new PortalItem_Style16_Child();

                                netReader.recordBegin();

                                child.Title = netReader.readString();
                                child.Href = netReader.readString();
                                child.IsPrivate = netReader.readInt();

                                netReader.recordEnd();

                                item.ChildList.add(k, child);
                            }

                            // Style 16 has no field after its child list. The item record closes
                            // straight after the last child.
                            netReader.recordEnd();

                            form.DataItemList.add(j, item);
                        }
                    }else if(form.Style == 17){
                        form.DataItemList = new ArrayList<>();
                        int itemCount = netReader.readInt();
                        for (int j = 0; j < itemCount; j++) {
                            PortalItem_Style17 item = ProtocolData.getInstance().new PortalItem_Style17();
                            netReader.recordBegin();

                            // Style 17 is five strings with ID first.
                            item.ID = netReader.readString();
                            item.Title = netReader.readString();
                            item.SubTitle = netReader.readString();
                            item.ExtendTitle = netReader.readString();
                            item.Content = netReader.readString();

                            netReader.recordEnd();

                            form.DataItemList.add(j, item);
                        }
                    }


                    /*
                     * PortalItems
                     */
                    form.DataItemList_Tmp = new ArrayList<>();
                    // Every form carries this second list, whatever its Style. It is read even
                    // when a style branch above has run. A count of zero or less leaves
                    // DataItemList_Tmp empty but not null.
                    int itemCount_tmp = netReader.readInt();
                    for (int j = 0; j < itemCount_tmp; j++) {
						PortalItem_StyleALL item = ProtocolData.getInstance().new PortalItem_StyleALL();

                        // Each PortalItem_StyleALL is one outer record. Inside it, every style
                        // slot may hold one nested record.
                        netReader.recordBegin();

                        // Each entry carries exactly seventeen presence ints, one per style, in
                        // order 1 to 17. A positive flag is followed at once by that style's
                        // record, laid out exactly as in the typed branches above. Otherwise the
                        // slot is not assigned here. For example, an entry holding only a style 2
                        // block reads 0, then 1 and four strings, then fifteen more ints.
                        if(netReader.readInt() > 0){
                            // The field order in each of these blocks must be kept identical to
                            // the matching typed branch. Changing one layout means changing both.
                            item.Item_Style1  = ProtocolData.getInstance().new PortalItem_Style1();
                            netReader.recordBegin();

                            item.Item_Style1.Title = netReader.readString();
                            item.Item_Style1.Img = netReader.readString();
                            item.Item_Style1.Href = netReader.readString();
                            item.Item_Style1.Timer = netReader.readInt();
                            item.Item_Style1.CanNotChange = netReader.readInt();
                            item.Item_Style1.ID = netReader.readString();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style2  = ProtocolData.getInstance().new PortalItem_Style2();
                            netReader.recordBegin();

                            item.Item_Style2.Title = netReader.readString();
                            item.Item_Style2.Img = netReader.readString();
                            item.Item_Style2.Href = netReader.readString();
                            item.Item_Style2.ID = netReader.readString();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style3  = ProtocolData.getInstance().new PortalItem_Style3();
                            netReader.recordBegin();

                            item.Item_Style3.LeftIcon = netReader.readString();
                            item.Item_Style3.Left = netReader.readString();
                            item.Item_Style3.LeftHref = netReader.readString();
                            item.Item_Style3.RightIcon = netReader.readString();
                            item.Item_Style3.Right = netReader.readString();
                            item.Item_Style3.RightHref = netReader.readString();
                            item.Item_Style3.HasSort = netReader.readInt();
                            item.Item_Style3.ID = netReader.readString();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style4  = ProtocolData.getInstance().new PortalItem_Style4();
                            netReader.recordBegin();

                            item.Item_Style4.Img = netReader.readString();
                            item.Item_Style4.Title = netReader.readString();
                            item.Item_Style4.SubTitleIcon = netReader.readString();
                            item.Item_Style4.SubTitle = netReader.readString();
                            item.Item_Style4.Introduce = netReader.readString();
                            item.Item_Style4.UpdateInfo = netReader.readString();
                            item.Item_Style4.Star = netReader.readString();
                            item.Item_Style4.StatInfo = netReader.readString();
                            item.Item_Style4.RightIcon = netReader.readString();
                            item.Item_Style4.RightInfo = netReader.readString();
                            item.Item_Style4.RightAction = netReader.readString();
                            item.Item_Style4.Href = netReader.readString();
                            item.Item_Style4.ID = netReader.readString();
                            item.Item_Style4.RightImg = netReader.readString();
                            item.Item_Style4.RightImgText = netReader.readString();
                            item.Item_Style4.BackGroundHref = netReader.readString();
                            item.Item_Style4.ImgType = netReader.readInt();
                            item.Item_Style4.ShowType = netReader.readInt();
                            item.Item_Style4.IsRecommend = netReader.readInt();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style5  = ProtocolData.getInstance().new PortalItem_Style5();
                            netReader.recordBegin();

                            item.Item_Style5.Title = netReader.readString();
                            item.Item_Style5.SubTitle = netReader.readString();
                            item.Item_Style5.Introduce = netReader.readString();
                            item.Item_Style5.InnerHtml = netReader.readString();
                            item.Item_Style5.MaxRows = netReader.readInt();
                            item.Item_Style5.ID = netReader.readString();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style6  = ProtocolData.getInstance().new PortalItem_Style6();
                            netReader.recordBegin();

                            item.Item_Style6.UpButton = netReader.readString();
                            item.Item_Style6.CenterButton = netReader.readString();
                            item.Item_Style6.CenterButtonAction = netReader.readString();
                            item.Item_Style6.DownButton = netReader.readString();
                            item.Item_Style6.ID = netReader.readString();
                            item.Item_Style6.UpHref = netReader.readString();
                            item.Item_Style6.DownHref = netReader.readString();
                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style7  = ProtocolData.getInstance().new PortalItem_Style7();
                            netReader.recordBegin();

                            item.Item_Style7.MockType = netReader.readInt();
                            item.Item_Style7.Caption = netReader.readString();
                            item.Item_Style7.Img = netReader.readString();
                            item.Item_Style7.Href = netReader.readString();
                            item.Item_Style7.ID = netReader.readString();
                            item.Item_Style7.ResID = netReader.readString();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style8  = ProtocolData.getInstance().new PortalItem_Style8();
                            netReader.recordBegin();

                            item.Item_Style8.ResID = netReader.readString();
                            item.Item_Style8.ResType = netReader.readString();
                            item.Item_Style8.OldPandaResType = netReader.readString();
                            item.Item_Style8.Img = netReader.readString();
                            item.Item_Style8.Title = netReader.readString();
                            item.Item_Style8.PriceIcon = netReader.readString();
                            item.Item_Style8.Star = netReader.readString();
                            item.Item_Style8.HasCollect = netReader.readInt();
                            item.Item_Style8.FlowerNum = netReader.readString();
                            item.Item_Style8.EggNum = netReader.readString();
                            item.Item_Style8.CollectAction = netReader.readString();
                            item.Item_Style8.ShareBookUrl = netReader.readString();
                            item.Item_Style8.BookOtherInfo = netReader.readString();
                            item.Item_Style8.HasFlower = netReader.readInt();
                            item.Item_Style8.HasEgg = netReader.readInt();
                            item.Item_Style8.ID = netReader.readString();
                            item.Item_Style8.TitleMessage = netReader.readString();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style9  = ProtocolData.getInstance().new PortalItem_Style9();
                            netReader.recordBegin();

                            item.Item_Style9.Img = netReader.readString();
                            item.Item_Style9.BookHref = netReader.readString();
                            item.Item_Style9.UserName = netReader.readString();
                            item.Item_Style9.UserNameHref = netReader.readString();
                            item.Item_Style9.SubTitle = netReader.readString();
                            item.Item_Style9.CommentTitle = netReader.readString();
                            item.Item_Style9.Content = netReader.readString();
                            item.Item_Style9.StatInfo = netReader.readString();
                            item.Item_Style9.Score = netReader.readInt();
                            item.Item_Style9.UpCount = netReader.readString();
                            item.Item_Style9.MsgCount = netReader.readString();
                            item.Item_Style9.RewardCoin = netReader.readString();
                            item.Item_Style9.IsClub = netReader.readInt();
                            item.Item_Style9.IsUp = netReader.readInt();
                            item.Item_Style9.Href = netReader.readString();
                            item.Item_Style9.ReplyHref = netReader.readString();
                            item.Item_Style9.MaxRows = netReader.readInt();
                            item.Item_Style9.IsCommentDetail = netReader.readInt();
                            item.Item_Style9.HasUpVote = netReader.readInt();
                            // The same optional nested reply as in the typed style 9 branch. The
                            // flag comes after HasUpVote and before CommentID and ID.
                            if(netReader.readInt() > 0){
                            	{//开始标志
									// As above, this holds a single child object. It is left
									// unassigned when the flag is zero or less.
									item.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
	                                netReader.recordBegin();
                                	item.Item_Style9.ChildList.Img = netReader.readString();
                                	item.Item_Style9.ChildList.BookHref = netReader.readString();
                                	item.Item_Style9.ChildList.UserName = netReader.readString();
                                	item.Item_Style9.ChildList.UserNameHref = netReader.readString();
                                	item.Item_Style9.ChildList.SubTitle = netReader.readString();
                                	item.Item_Style9.ChildList.CommentTitle = netReader.readString();
                                	item.Item_Style9.ChildList.Content = netReader.readString();
                                	item.Item_Style9.ChildList.StatInfo = netReader.readString();
                                	item.Item_Style9.ChildList.Score = netReader.readInt();
                                	item.Item_Style9.ChildList.UpCount = netReader.readString();
                                	item.Item_Style9.ChildList.MsgCount = netReader.readString();
                                	item.Item_Style9.ChildList.RewardCoin = netReader.readString();
                                	item.Item_Style9.ChildList.IsClub = netReader.readInt();
                                	item.Item_Style9.ChildList.IsUp = netReader.readInt();
                                	item.Item_Style9.ChildList.Href = netReader.readString();
                                	item.Item_Style9.ChildList.ReplyHref = netReader.readString();
                                	item.Item_Style9.ChildList.MaxRows = netReader.readInt();
                                	item.Item_Style9.ChildList.IsCommentDetail = netReader.readInt();
                                	item.Item_Style9.ChildList.HasUpVote = netReader.readInt();
                                	item.Item_Style9.ChildList.CommentID = netReader.readString();
                                	item.Item_Style9.ChildList.ID = netReader.readString();
                                	netReader.recordEnd();
                            	}//结束标志
                            }
                            // These are the style 9 block's own CommentID and ID, read after the
                            // optional child. They must stay outside the child block.
                            item.Item_Style9.CommentID = netReader.readString();
                            item.Item_Style9.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style10  = ProtocolData.getInstance().new PortalItem_Style10();
                            netReader.recordBegin();

                            item.Item_Style10.Img = netReader.readString();
                            item.Item_Style10.HeroStarImg = netReader.readString();
                            item.Item_Style10.HeroLevelImg = netReader.readString();
                            item.Item_Style10.HeroStar = netReader.readInt();
                            item.Item_Style10.UserAccount = netReader.readString();
                            item.Item_Style10.StatInfo = netReader.readString();
                            item.Item_Style10.RightInfo = netReader.readString();
                            item.Item_Style10.HeroAreaType = netReader.readInt();
                            item.Item_Style10.ID = netReader.readString();
                            item.Item_Style10.UserNameHref = netReader.readString();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style11  = ProtocolData.getInstance().new PortalItem_Style11();
                            netReader.recordBegin();

                            // As in the typed branch, the child count and children come before ID.
                            item.Item_Style11.ChildList = new ArrayList<>();
                            int childCount = netReader.readInt();
                            for (int k = 0; k < childCount; k++) {
								PortalItem_Style11_Child child = ProtocolData.getInstance().new PortalItem_Style11_Child();
                                netReader.recordBegin();

                                child.LengthInfo = netReader.readString();
                                child.MessageInfo = netReader.readString();
                                child.TicketInfo = netReader.readString();

                                netReader.recordEnd();
                                item.Item_Style11.ChildList.add(k, child);
                            }
                            item.Item_Style11.ID = netReader.readString();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style12  = ProtocolData.getInstance().new PortalItem_Style12();
                            netReader.recordBegin();

                            item.Item_Style12.ID = netReader.readString();
                            item.Item_Style12.UserRewardMessageInfo = netReader.readString();
                            item.Item_Style12.UserRewardButtonCaption = netReader.readString();
                            item.Item_Style12.UserRewardActionUrl = netReader.readString();

                            // The reward list sits between UserRewardActionUrl and GiftDetailHref,
                            // the same as in the typed style 12 branch.
                            item.Item_Style12.RewardItemList = new ArrayList<>();
                            int childCount = netReader.readInt();
                            for (int k = 0; k < childCount; k++) {
								PortalItem_Style12_Child child = ProtocolData.getInstance().new PortalItem_Style12_Child();
                                netReader.recordBegin();

                                child.Caption = netReader.readString();
                                child.RewardImgType = netReader.readInt();
                                child.GetCoinCount = netReader.readString();

                                netReader.recordEnd();

                                item.Item_Style12.RewardItemList.add(k, child);

                            }

                            item.Item_Style12.GiftDetailHref = netReader.readString();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style13  = ProtocolData.getInstance().new PortalItem_Style13();
                            netReader.recordBegin();

                            item.Item_Style13.ID = netReader.readString();
                            item.Item_Style13.LeftIcon = netReader.readString();
                            item.Item_Style13.Left = netReader.readString();
                            item.Item_Style13.LeftHref = netReader.readString();
                            item.Item_Style13.RightIcon = netReader.readString();
                            item.Item_Style13.Right = netReader.readString();
                            item.Item_Style13.RightHref = netReader.readString();
                            item.Item_Style13.HasSort = netReader.readInt();
                            item.Item_Style13.AnimateTimer = netReader.readInt();
                            item.Item_Style13.AnimateOneScreenTimer = netReader.readInt();
                            item.Item_Style13.AnimateType = netReader.readInt();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style14  = ProtocolData.getInstance().new PortalItem_Style14();
                            netReader.recordBegin();

                            item.Item_Style14.ID = netReader.readString();
                            item.Item_Style14.Title = netReader.readString();
                            item.Item_Style14.Content = netReader.readString();
                            item.Item_Style14.Href = netReader.readString();
                            item.Item_Style14.MaxLength = netReader.readInt();
                            item.Item_Style14.MinLength = netReader.readInt();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style15  = ProtocolData.getInstance().new PortalItem_Style15();
                            netReader.recordBegin();

                            item.Item_Style15.ID = netReader.readString();
                            item.Item_Style15.Title = netReader.readString();
                            item.Item_Style15.SubTitle = netReader.readString();
                            item.Item_Style15.Img = netReader.readString();
                            item.Item_Style15.Href = netReader.readString();
                            item.Item_Style15.Author = netReader.readString();
                            item.Item_Style15.ResID = netReader.readString();
                            item.Item_Style15.ResType = netReader.readString();
                            item.Item_Style15.Introduction = netReader.readString();
                            item.Item_Style15.TagCount = netReader.readInt();
                            item.Item_Style15.DefaultSelCount = netReader.readInt();
                            item.Item_Style15.AdminRecommendUrl = netReader.readString();

                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style16  = ProtocolData.getInstance().new PortalItem_Style16();
                            netReader.recordBegin();

                            item.Item_Style16.ID = netReader.readString();
                            item.Item_Style16.Href = netReader.readString();
                            // RecordCount is an int here as well. The child count follows it
                            // directly, and nothing is read after the last child.
                            item.Item_Style16.RecordCount = netReader.readInt();

                            item.Item_Style16.ChildList = new ArrayList<>();
                            int childCount = netReader.readInt();
                            for (int k = 0; k < childCount; k++) {
								PortalItem_Style16_Child child = ProtocolData.getInstance().new PortalItem_Style16_Child();

                                netReader.recordBegin();

                                child.Title = netReader.readString();
                                child.Href = netReader.readString();
                                child.IsPrivate = netReader.readInt();

                                netReader.recordEnd();

                                item.Item_Style16.ChildList.add(k, child);
                            }
                            netReader.recordEnd();
                        }
                        if(netReader.readInt() > 0){
                            item.Item_Style17  = ProtocolData.getInstance().new PortalItem_Style17();
                            netReader.recordBegin();

                            item.Item_Style17.ID = netReader.readString();
                            item.Item_Style17.Title = netReader.readString();
                            item.Item_Style17.SubTitle = netReader.readString();
                            item.Item_Style17.ExtendTitle = netReader.readString();
                            item.Item_Style17.Content = netReader.readString();

                            netReader.recordEnd();
                        }
                        // This closes the StyleALL record opened at the start of the entry. It
                        // comes only after all seventeen flags and any blocks they announced.
                        netReader.recordEnd();
                        form.DataItemList_Tmp.add(j, item);
                    }

					/*
                     * PortalItems End
					 */
                    form.FormNextUpdateTimeSpan = netReader.readInt();
                    form.FormNextUpdateInterfaceUrl = netReader.readString();
                    form.FormName = netReader.readString();

                    // This closes the form record. FormName must be read before it.
                    netReader.recordEnd();//PortalForm结束标志
                    res.FormList.add(i, form);
                }

				/*
                 * PortalForms End
				 */
                res.FocusFormName = netReader.readString();

                // FocusFormName is read after the last form and before this close. The response
                // record ends here.
                netReader.recordEnd();//结束标志
                // The result is only assigned once the whole response has been read. The method
                // has no early partial return.
                baseData = res;
            }
        }
        // This is null whenever the presence flag was not positive or netReader was null.
        return  baseData;
    }
}
