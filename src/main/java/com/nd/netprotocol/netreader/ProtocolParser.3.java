package com.nd.netprotocol.netreader;

import java.util.ArrayList;

/**
 * Decodes binary portal responses from a NetReader into ProtocolData objects. Every value is read
 * in stream order, so field order and read widths in each block must match the sender exactly.
 */
public class ProtocolParser {


/**
 * Builds a Response_2000 with a header, a list of forms and a focus form name. Each form holds a
 * style-specific item list and a mixed-style list. A read out of order, or a readInt used where
 * readInt64 or readString is expected, shifts every later field in the response.
 */
private static ProtocolData.BaseProtocalData parseProtocol_1004(NetReader netReader) {

        // Stays null when netReader is null, so the method then returns null without reading
        // anything.
        ProtocolData.Response_2000 d2000 = null;

        if (netReader != null) {

            // This leading count only decides whether a record follows. Its value is not kept, and
            // the variable is reused for the per-form item counts.
            int data_cnt = netReader.readInt();
            // Zero or a negative count returns null before any record is opened. Any positive
            // count reads exactly one Response_2000, so a count of 3 still yields a single object.
            if (data_cnt <= 0) {
                return null;
            }

            // Response_2000 and the item classes below are inner classes, so each is created
            // through a ProtocolData instance.
            d2000 = ProtocolData.getInstance().new Response_2000();

            // Opens the top-level record. Its recordEnd comes only after FocusFormName, and every
            // form record is nested inside it.
            netReader.recordBegin();

            // The six header fields are read in this fixed order: string, string, int, string,
            // int, string.
            d2000.ActionID = netReader.readString();
            d2000.ApplicationID = netReader.readString();
            d2000.NextUpdateTimeSpan = netReader.readInt();
            d2000.Title = netReader.readString();
            d2000.FocusTabID = netReader.readInt();
            d2000.FrameName = netReader.readString();

            d2000.FormList = new ArrayList();
            // A count of zero or less skips the loop and leaves FormList empty. Reading then
            // continues directly with FocusFormName.
            int form_cnt = netReader.readInt();
            for (int i = 0; i < form_cnt; i += 1) {

                ProtocolData d = ProtocolData.getInstance();

                ProtocolData.PortalForm form = d.new PortalForm();

                // Opens the per-form record. Both item lists and the three trailing form fields
                // belong to it, and its recordEnd comes after FormName.
                netReader.recordBegin();

                form.Style = netReader.readInt();
                form.Caption = netReader.readString();
                form.SubCaption = netReader.readString();
                form.GroupIndex = netReader.readInt();
                form.TabButtonCaption = netReader.readString();
                form.TabButtonAction = netReader.readString();
                form.ListButtonAction = netReader.readString();
                // The form's RecordCount is read as a 64-bit value. The Style 16 item's
                // RecordCount is read with readInt, and swapping either width misaligns the rest
                // of the stream.
                form.RecordCount = netReader.readInt64();
                form.RowCol = netReader.readInt();
                form.Align = netReader.readInt();

                // Style picks the layout of DataItemList. Styles 1 to 17 each read an item count
                // and then that many items. Any other Style reads no count here, so the next int
                // is taken as the DataItemList_Tmp count, and DataItemList is not assigned by this
                // method. Each layout is repeated in the DataItemList_Tmp reader below, and the
                // two copies must stay identical.
                if (form.Style == 1) {

                    {
                        form.DataItemList = new ArrayList();
                        // Reuses data_cnt for this form's item count. The header count is no
                        // longer needed at this point.
                        data_cnt = netReader.readInt();
                        // A count of zero or less reads no items and leaves an empty list.
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style1 item = dd.new PortalItem_Style1();
                            // Each item is its own record, paired with the recordEnd before the
                            // add.
                            netReader.recordBegin();
                            item.Title = netReader.readString();
                            item.Img = netReader.readString();
                            item.Href = netReader.readString();
                            item.Timer = netReader.readInt();
                            item.CanNotChange = netReader.readInt();
                            item.ID = netReader.readString();
                            netReader.recordEnd();
                            // ii always equals the list's current size here, so this insert is an
                            // append.
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 2) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style2 item = dd.new PortalItem_Style2();
                            netReader.recordBegin();
                            item.Title = netReader.readString();
                            item.Img = netReader.readString();
                            item.Href = netReader.readString();
                            item.ID = netReader.readString();
                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }


                } else if (form.Style == 3) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style3 item = dd.new PortalItem_Style3();
                            netReader.recordBegin();
                            // The Style 3 layout resembles Style 13 but is not interchangeable.
                            // Style 13 reads ID first and adds three animation ints after HasSort.
                            item.LeftIcon = netReader.readString();
                            item.Left = netReader.readString();
                            item.LeftHref = netReader.readString();
                            item.RightIcon = netReader.readString();
                            item.Right = netReader.readString();
                            item.RightHref = netReader.readString();
                            item.HasSort = netReader.readInt();
                            item.ID = netReader.readString();
                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 4) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style4 item = dd.new PortalItem_Style4();
                            netReader.recordBegin();
                            // Style 4 has sixteen strings followed by three ints. The three ints
                            // come last, after BackGroundHref.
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
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 5) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style5 item = dd.new PortalItem_Style5();
                            netReader.recordBegin();
                            item.Title = netReader.readString();
                            item.SubTitle = netReader.readString();
                            item.Introduce = netReader.readString();
                            item.InnerHtml = netReader.readString();
                            item.MaxRows = netReader.readInt();
                            item.ID = netReader.readString();
                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 6) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style6 item = dd.new PortalItem_Style6();
                            netReader.recordBegin();
                            item.UpButton = netReader.readString();
                            item.CenterButton = netReader.readString();
                            item.CenterButtonAction = netReader.readString();
                            item.DownButton = netReader.readString();
                            item.ID = netReader.readString();
                            item.UpHref = netReader.readString();
                            item.DownHref = netReader.readString();
                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 7) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style7 item = dd.new PortalItem_Style7();
                            netReader.recordBegin();
                            // Style 7 starts with an int, unlike most layouts, which start with a
                            // string.
                            item.MockType = netReader.readInt();
                            item.Caption = netReader.readString();
                            item.Img = netReader.readString();
                            item.Href = netReader.readString();
                            item.ID = netReader.readString();
                            item.ResID = netReader.readString();
                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 8) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style8 item = dd.new PortalItem_Style8();
                            netReader.recordBegin();
                            item.ResID = netReader.readString();
                            item.ResType = netReader.readString();
                            item.OldPandaResType = netReader.readString();
                            item.Img = netReader.readString();
                            item.Title = netReader.readString();
                            item.PriceIcon = netReader.readString();
                            item.Star = netReader.readString();
                            // Style 8 interleaves ints among the strings: HasCollect comes after
                            // Star, and HasFlower and HasEgg come after BookOtherInfo.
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
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 9) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style9 item = dd.new PortalItem_Style9();
                            netReader.recordBegin();
                            item.Img = netReader.readString();
                            item.BookHref = netReader.readString();
                            item.UserName = netReader.readString();
                            item.UserNameHref = netReader.readString();
                            item.SubTitle = netReader.readString();
                            item.CommentTitle = netReader.readString();
                            item.Content = netReader.readString();
                            item.StatInfo = netReader.readString();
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
                            // A presence flag for a single nested object. Despite its name,
                            // ChildList is not a list. A value of zero or less reads no child
                            // fields and leaves ChildList unassigned.
                            if (netReader.readInt() > 0) {
                                item.ChildList = dd.new PortalItem_Style9_Child();
                                // The child record nests inside the item record and must be closed
                                // before the item's own CommentID and ID are read.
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
                                // The child ends with its own CommentID and ID, read just before
                                // the parent's fields of the same names.
                                item.ChildList.CommentID = netReader.readString();
                                item.ChildList.ID = netReader.readString();
                                netReader.recordEnd();
                            }
                            // The parent's CommentID and ID come after the optional child. Reading
                            // them before the flag would consume the flag or the child's data
                            // instead.
                            item.CommentID = netReader.readString();
                            item.ID = netReader.readString();
                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }


                } else if (form.Style == 10) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style10 item = dd.new PortalItem_Style10();
                            netReader.recordBegin();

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
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 11) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style11 item = dd.new PortalItem_Style11();
                            netReader.recordBegin();

                            // A Style 11 item has no fields before its children, so the first int
                            // of the item record is the child count.
                            item.ChildList = new ArrayList();
                            // A count of zero or less leaves ChildList empty, and the next read is
                            // the item's ID.
                            int d1_cnt = netReader.readInt();
                            for (int i1 = 0; i1 < d1_cnt; i1 += 1) {

                                ProtocolData.PortalItem_Style11_Child d1 = dd.new PortalItem_Style11_Child();
                                // Each child is a record nested inside the item record.
                                netReader.recordBegin();

                                d1.LengthInfo = netReader.readString();
                                d1.MessageInfo = netReader.readString();
                                d1.TicketInfo = netReader.readString();
                                netReader.recordEnd();
                                item.ChildList.add(i1, d1);
                            }

                            // The ID follows the child list, not precedes it.
                            item.ID = netReader.readString();

                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 12) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style12 item = dd.new PortalItem_Style12();
                            netReader.recordBegin();
                            item.ID = netReader.readString();
                            item.UserRewardMessageInfo = netReader.readString();
                            item.UserRewardButtonCaption = netReader.readString();
                            item.UserRewardActionUrl = netReader.readString();
                            // The reward children sit between the four leading strings and
                            // GiftDetailHref, so GiftDetailHref is the last field of the item.
                            item.RewardItemList = new ArrayList();
                            int d1_cnt = netReader.readInt();
                            for (int i1 = 0; i1 < d1_cnt; i1 += 1) {

                                ProtocolData.PortalItem_Style12_Child d1 = dd.new PortalItem_Style12_Child();
                                netReader.recordBegin();
                                d1.Caption = netReader.readString();
                                // RewardImgType is the only int in a Style 12 child, placed
                                // between two strings.
                                d1.RewardImgType = netReader.readInt();
                                d1.GetCoinCount = netReader.readString();
                                netReader.recordEnd();
                                item.RewardItemList.add(i1, d1);
                            }
                            item.GiftDetailHref = netReader.readString();
                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 13) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style13 item = dd.new PortalItem_Style13();
                            netReader.recordBegin();
                            item.ID = netReader.readString();
                            item.LeftIcon = netReader.readString();
                            item.Left = netReader.readString();
                            item.LeftHref = netReader.readString();
                            item.RightIcon = netReader.readString();
                            item.Right = netReader.readString();
                            item.RightHref = netReader.readString();
                            item.HasSort = netReader.readInt();
                            // These three ints follow HasSort and are what distinguish Style 13
                            // from Style 3.
                            item.AnimateTimer = netReader.readInt();
                            item.AnimateOneScreenTimer = netReader.readInt();
                            item.AnimateType = netReader.readInt();
                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 14) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style14 item = dd.new PortalItem_Style14();
                            netReader.recordBegin();
                            item.ID = netReader.readString();
                            item.Title = netReader.readString();
                            item.Content = netReader.readString();
                            item.Href = netReader.readString();
                            // MaxLength is read before MinLength.
                            item.MaxLength = netReader.readInt();
                            item.MinLength = netReader.readInt();
                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 15) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style15 item = dd.new PortalItem_Style15();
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
                            // TagCount and DefaultSelCount are ints read between Introduction and
                            // AdminRecommendUrl.
                            item.TagCount = netReader.readInt();
                            item.DefaultSelCount = netReader.readInt();
                            item.AdminRecommendUrl = netReader.readString();


                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }


                } else if (form.Style == 16) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style16 item = dd.new PortalItem_Style16();
                            netReader.recordBegin();
                            item.ID = netReader.readString();
                            item.Href = netReader.readString();
                            // Read as a 32-bit int, unlike the 64-bit form-level RecordCount.
                            item.RecordCount = netReader.readInt();
                            // Style 16 items carry no fields after the child list, so the item
                            // record closes right after the last child.
                            item.ChildList = new ArrayList();
                            int d1_cnt = netReader.readInt();
                            for (int i1 = 0; i1 < d1_cnt; i1 += 1) {
                                ProtocolData.PortalItem_Style16_Child d1 = dd.new PortalItem_Style16_Child();
                                netReader.recordBegin();
                                d1.Title = netReader.readString();
                                d1.Href = netReader.readString();
                                d1.IsPrivate = netReader.readInt();
                                netReader.recordEnd();
                                item.ChildList.add(i1, d1);
                            }
                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }

                } else if (form.Style == 17) {

                    {
                        form.DataItemList = new ArrayList();
                        data_cnt = netReader.readInt();
                        for (int ii = 0; ii < data_cnt; ii += 1) {
                            ProtocolData dd = ProtocolData.getInstance();
                            ProtocolData.PortalItem_Style17 item = dd.new PortalItem_Style17();
                            netReader.recordBegin();

                            // Style 17 items are five strings with no ints or children.
                            item.ID = netReader.readString();
                            item.Title = netReader.readString();
                            item.SubTitle = netReader.readString();
                            item.ExtendTitle = netReader.readString();
                            item.Content = netReader.readString();


                            netReader.recordEnd();
                            form.DataItemList.add(ii, item);
                        }
                    }
                }

                {
                    // DataItemList_Tmp is read for every form, whatever its Style, including
                    // styles outside 1 to 17. It starts right after the style-specific list.
                    form.DataItemList_Tmp = new ArrayList();
                    data_cnt = netReader.readInt();
                    // Each entry can carry any mix of the seventeen item layouts, each optional.
                    for (int ii = 0; ii < data_cnt; ii += 1) {
                        ProtocolData dd = ProtocolData.getInstance();
                        ProtocolData.PortalItem_StyleALL item = dd.new PortalItem_StyleALL();
                        // Opens the entry record. It closes after the Style 17 flag, whether or
                        // not any style was present.
                        netReader.recordBegin();
                        // Every entry has one int flag per style, 1 to 17 in order, each followed
                        // by that style's record when the flag is positive. For example, an entry
                        // holding only Style 4 reads flags 0, 0, 0, 1, then the Style 4 fields,
                        // then thirteen more zero flags. A style whose flag is zero or less stays
                        // unassigned on the entry.
                        if (netReader.readInt() > 0) {
                            item.Item_Style1 = dd.new PortalItem_Style1();
                            // Each present style has its own record nested inside the entry
                            // record.
                            netReader.recordBegin();
                            item.Item_Style1.Title = netReader.readString();
                            item.Item_Style1.Img = netReader.readString();
                            item.Item_Style1.Href = netReader.readString();
                            item.Item_Style1.Timer = netReader.readInt();
                            item.Item_Style1.CanNotChange = netReader.readInt();
                            item.Item_Style1.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            item.Item_Style2 = dd.new PortalItem_Style2();
                            netReader.recordBegin();
                            item.Item_Style2.Title = netReader.readString();
                            item.Item_Style2.Img = netReader.readString();
                            item.Item_Style2.Href = netReader.readString();
                            item.Item_Style2.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            item.Item_Style3 = dd.new PortalItem_Style3();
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
                        if (netReader.readInt() > 0) {
                            item.Item_Style4 = dd.new PortalItem_Style4();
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
                        if (netReader.readInt() > 0) {
                            item.Item_Style5 = dd.new PortalItem_Style5();
                            netReader.recordBegin();
                            item.Item_Style5.Title = netReader.readString();
                            item.Item_Style5.SubTitle = netReader.readString();
                            item.Item_Style5.Introduce = netReader.readString();
                            item.Item_Style5.InnerHtml = netReader.readString();
                            item.Item_Style5.MaxRows = netReader.readInt();
                            item.Item_Style5.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            item.Item_Style6 = dd.new PortalItem_Style6();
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
                        if (netReader.readInt() > 0) {
                            item.Item_Style7 = dd.new PortalItem_Style7();
                            netReader.recordBegin();
                            item.Item_Style7.MockType = netReader.readInt();
                            item.Item_Style7.Caption = netReader.readString();
                            item.Item_Style7.Img = netReader.readString();
                            item.Item_Style7.Href = netReader.readString();
                            item.Item_Style7.ID = netReader.readString();
                            item.Item_Style7.ResID = netReader.readString();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            item.Item_Style8 = dd.new PortalItem_Style8();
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
                        if (netReader.readInt() > 0) {
                            item.Item_Style9 = dd.new PortalItem_Style9();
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
                            // A nested presence flag. When Style 9 is present, its entry carries
                            // an eighteenth flag here, read before the Style 9 CommentID and ID.
                            if (netReader.readInt() > 0) {
                                item.Item_Style9.ChildList = dd.new PortalItem_Style9_Child();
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
                            }
                            item.Item_Style9.CommentID = netReader.readString();
                            item.Item_Style9.ID = netReader.readString();
                            // Closes the Style 9 record only after its child, CommentID and ID
                            // have been read.
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            item.Item_Style10 = dd.new PortalItem_Style10();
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
                        if (netReader.readInt() > 0) {
                            item.Item_Style11 = dd.new PortalItem_Style11();
                            netReader.recordBegin();
                            item.Item_Style11.ChildList = new ArrayList();
                            // The same child-count rule applies as in the Style 11 form list: zero
                            // or less gives an empty ChildList.
                            int d1_cnt = netReader.readInt();
                            for (int i1 = 0; i1 < d1_cnt; i1 += 1) {
                                ProtocolData.PortalItem_Style11_Child d1 = dd.new PortalItem_Style11_Child();
                                netReader.recordBegin();
                                d1.LengthInfo = netReader.readString();
                                d1.MessageInfo = netReader.readString();
                                d1.TicketInfo = netReader.readString();
                                netReader.recordEnd();
                                item.Item_Style11.ChildList.add(i1, d1);
                            }
                            item.Item_Style11.ID = netReader.readString();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            item.Item_Style12 = dd.new PortalItem_Style12();
                            netReader.recordBegin();
                            item.Item_Style12.ID = netReader.readString();
                            item.Item_Style12.UserRewardMessageInfo = netReader.readString();
                            item.Item_Style12.UserRewardButtonCaption = netReader.readString();
                            item.Item_Style12.UserRewardActionUrl = netReader.readString();
                            item.Item_Style12.RewardItemList = new ArrayList();
                            // Reward children are read before GiftDetailHref, exactly as in the
                            // Style 12 form list.
                            int d1_cnt = netReader.readInt();
                            for (int i1 = 0; i1 < d1_cnt; i1 += 1) {

                                ProtocolData.PortalItem_Style12_Child d1 = dd.new PortalItem_Style12_Child();
                                netReader.recordBegin();
                                d1.Caption = netReader.readString();
                                d1.RewardImgType = netReader.readInt();
                                d1.GetCoinCount = netReader.readString();
                                netReader.recordEnd();
                                item.Item_Style12.RewardItemList.add(i1, d1);
                            }
                            item.Item_Style12.GiftDetailHref = netReader.readString();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            item.Item_Style13 = dd.new PortalItem_Style13();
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
                        if (netReader.readInt() > 0) {
                            item.Item_Style14 = dd.new PortalItem_Style14();
                            netReader.recordBegin();
                            item.Item_Style14.ID = netReader.readString();
                            item.Item_Style14.Title = netReader.readString();
                            item.Item_Style14.Content = netReader.readString();
                            item.Item_Style14.Href = netReader.readString();
                            item.Item_Style14.MaxLength = netReader.readInt();
                            item.Item_Style14.MinLength = netReader.readInt();
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            item.Item_Style15 = dd.new PortalItem_Style15();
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
                        if (netReader.readInt() > 0) {
                            item.Item_Style16 = dd.new PortalItem_Style16();
                            netReader.recordBegin();
                            item.Item_Style16.ID = netReader.readString();
                            item.Item_Style16.Href = netReader.readString();
                            // Read as a 32-bit int here too, matching the Style 16 form list.
                            item.Item_Style16.RecordCount = netReader.readInt();
                            item.Item_Style16.ChildList = new ArrayList();
                            int d1_cnt = netReader.readInt();
                            for (int i1 = 0; i1 < d1_cnt; i1 += 1) {
                                ProtocolData.PortalItem_Style16_Child d1 = dd.new PortalItem_Style16_Child();
                                netReader.recordBegin();
                                d1.Title = netReader.readString();
                                d1.Href = netReader.readString();
                                d1.IsPrivate = netReader.readInt();
                                netReader.recordEnd();
                                item.Item_Style16.ChildList.add(i1, d1);
                            }
                            netReader.recordEnd();
                        }
                        if (netReader.readInt() > 0) {
                            item.Item_Style17 = dd.new PortalItem_Style17();
                            netReader.recordBegin();
                            item.Item_Style17.ID = netReader.readString();
                            item.Item_Style17.Title = netReader.readString();
                            item.Item_Style17.SubTitle = netReader.readString();
                            item.Item_Style17.ExtendTitle = netReader.readString();
                            item.Item_Style17.Content = netReader.readString();
                            netReader.recordEnd();
                        }
                        // Closes the entry record after all seventeen flags and any present
                        // styles.
                        netReader.recordEnd();
                        // ii equals the list's current size, so this insert appends in stream
                        // order.
                        form.DataItemList_Tmp.add(ii, item);
                    }
                }

                // These three trailing form fields come after both item lists. A style-specific
                // list or mixed entry that reads too few or too many values lands its leftovers
                // here.
                form.FormNextUpdateTimeSpan = netReader.readInt();
                form.FormNextUpdateInterfaceUrl = netReader.readString();

                form.FormName = netReader.readString();

                netReader.recordEnd();
                // i equals the current size of FormList, so forms keep their stream order.
                d2000.FormList.add(i, form);
            }

            // FocusFormName follows the last form and is still inside the top-level record.
            d2000.FocusFormName = netReader.readString();
            netReader.recordEnd();

        }
        // Null when the reader is null or the leading count is zero or less. Otherwise this is the
        // fully read response.
        return d2000;
    }
 }
