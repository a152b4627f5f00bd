package com.nd.netprotocol.netreader;

import java.util.ArrayList;

/**
 * Builds ProtocolData response objects from values read in order through a NetReader.
 */
public class ProtocolParser {

	/**
	 * Reads a 7001 response from reader: header fields, then a list of forms. Each form has a
	 * style-specific item list, a list of combined style entries and three trailing fields. Values
	 * are read strictly in sequence, so adding, removing or reordering any read shifts every value
	 * that follows it.
	 */
	private static ProtocolData.BaseProtocalData parseProtocol_7001(
			NetReader reader) {
		ProtocolData.Response_7001 theProtocol = null;
		if (reader != null) {
			// The first int is only a presence flag for the whole response. Zero or a negative
			// value returns null and nothing more is read. A positive value is thrown away,
			// because the same variable is reused below for the form count.
			int nCountForm = reader.readInt();
			if (nCountForm > 0) {
				// ProtocolData.getInstance() supplies the enclosing instance these inner classes
				// need. Every object built in this method is created the same way.
				theProtocol = ProtocolData.getInstance().new Response_7001();
				// Each recordBegin in this method is paired with a recordEnd at the same depth,
				// nested like the records: response, form, item, child. Any new nested record
				// needs the same pair, closed before its parent's.
				reader.recordBegin();
				theProtocol.ActionID = reader.readString();
				theProtocol.ApplicationID = reader.readString();
				theProtocol.NextUpdateTimeSpan = reader.readInt();
				theProtocol.Message = reader.readString();
				theProtocol.ActionNewStatus = reader.readInt();
				// ActionNewCount is read with readInt64, unlike the other numeric header fields.
				// Changing its reader call changes how it is consumed from the stream.
				theProtocol.ActionNewCount = reader.readInt64();
				theProtocol.ActionNewCountString = reader.readString();

				theProtocol.FormList = new ArrayList<ProtocolData.PortalForm>();
				// The form count comes after the seven header fields. Zero or a negative count
				// leaves FormList empty and goes straight to closing the response record.
				nCountForm = reader.readInt();
				for (int i = 0; i < nCountForm; i++) {
					ProtocolData.PortalForm formItem = ProtocolData.getInstance().new PortalForm();
					reader.recordBegin();
					formItem.Style = reader.readInt();
					formItem.Caption = reader.readString();
					formItem.SubCaption = reader.readString();
					formItem.GroupIndex = reader.readInt();
					formItem.TabButtonCaption = reader.readString();
					formItem.TabButtonAction = reader.readString();
					formItem.ListButtonAction = reader.readString();
					// The form's RecordCount is read with readInt64, while the other numeric form
					// fields use readInt.
					formItem.RecordCount = reader.readInt64();
					formItem.RowCol = reader.readInt();
					formItem.Align = reader.readInt();
					// Style picks the item layout for this form. A style outside 1 to 17 matches
					// no branch, so no item count is read and DataItemList is left unassigned. The
					// next int read is then the count for DataItemList_Tmp, so such a form must
					// carry no item block on the wire, or every later read in the response shifts.
					if (formItem.Style == 1) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style1>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style1 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style1();
							reader.recordBegin();
							dataItem_Style.Title = reader.readString();
							dataItem_Style.Img = reader.readString();
							dataItem_Style.Href = reader.readString();
							dataItem_Style.Timer = reader.readInt();
							dataItem_Style.CanNotChange = reader.readInt();
							dataItem_Style.ID = reader.readString();
							reader.recordEnd();
							// Inserting at index nData is the same as appending, because the list
							// holds exactly nData items at this point. The same holds for every
							// indexed add in this method.
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 2) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style2>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style2 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style2();
							reader.recordBegin();
							dataItem_Style.Title = reader.readString();
							dataItem_Style.Img = reader.readString();
							dataItem_Style.Href = reader.readString();
							dataItem_Style.ID = reader.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 3) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style3>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style3 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style3();
							reader.recordBegin();
							dataItem_Style.LeftIcon = reader.readString();
							dataItem_Style.Left = reader.readString();
							dataItem_Style.LeftHref = reader.readString();
							dataItem_Style.RightIcon = reader.readString();
							dataItem_Style.Right = reader.readString();
							dataItem_Style.RightHref = reader.readString();
							dataItem_Style.HasSort = reader.readInt();
							dataItem_Style.ID = reader.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 4) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style4>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style4 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style4();
							reader.recordBegin();
							dataItem_Style.Img = reader.readString();
							dataItem_Style.Title = reader.readString();
							dataItem_Style.SubTitleIcon = reader.readString();
							dataItem_Style.SubTitle = reader.readString();
							dataItem_Style.Introduce = reader.readString();
							dataItem_Style.UpdateInfo = reader.readString();
							dataItem_Style.Star = reader.readString();
							dataItem_Style.StatInfo = reader.readString();
							dataItem_Style.RightIcon = reader.readString();
							dataItem_Style.RightInfo = reader.readString();
							dataItem_Style.RightAction = reader.readString();
							dataItem_Style.Href = reader.readString();
							// In style 4 the ID is followed by three more strings and three ints,
							// so it is not the last field.
							dataItem_Style.ID = reader.readString();
							dataItem_Style.RightImg = reader.readString();
							dataItem_Style.RightImgText = reader.readString();
							dataItem_Style.BackGroundHref = reader.readString();
							dataItem_Style.ImgType = reader.readInt();
							dataItem_Style.ShowType = reader.readInt();
							dataItem_Style.IsRecommend = reader.readInt();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 5) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style5>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style5 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style5();
							reader.recordBegin();
							dataItem_Style.Title = reader.readString();
							dataItem_Style.SubTitle = reader.readString();
							dataItem_Style.Introduce = reader.readString();
							dataItem_Style.InnerHtml = reader.readString();
							dataItem_Style.MaxRows = reader.readInt();
							dataItem_Style.ID = reader.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 6) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style6>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style6 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style6();
							reader.recordBegin();
							dataItem_Style.UpButton = reader.readString();
							dataItem_Style.CenterButton = reader.readString();
							dataItem_Style.CenterButtonAction = reader
									.readString();
							dataItem_Style.DownButton = reader.readString();
							// In style 6 the ID sits between DownButton and UpHref, not at the end
							// of the record.
							dataItem_Style.ID = reader.readString();
							dataItem_Style.UpHref = reader.readString();
							dataItem_Style.DownHref = reader.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 7) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style7>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style7 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style7();
							reader.recordBegin();
							dataItem_Style.MockType = reader.readInt();
							dataItem_Style.Caption = reader.readString();
							dataItem_Style.Img = reader.readString();
							dataItem_Style.Href = reader.readString();
							dataItem_Style.ID = reader.readString();
							dataItem_Style.ResID = reader.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 8) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style8>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style8 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style8();
							reader.recordBegin();
							dataItem_Style.ResID = reader.readString();
							dataItem_Style.ResType = reader.readString();
							dataItem_Style.OldPandaResType = reader.readString();
							dataItem_Style.Img = reader.readString();
							dataItem_Style.Title = reader.readString();
							dataItem_Style.PriceIcon = reader.readString();
							dataItem_Style.Star = reader.readString();
							dataItem_Style.HasCollect = reader.readInt();
							dataItem_Style.FlowerNum = reader.readString();
							dataItem_Style.EggNum = reader.readString();
							dataItem_Style.CollectAction = reader.readString();
							dataItem_Style.ShareBookUrl = reader.readString();
							dataItem_Style.BookOtherInfo = reader.readString();
							dataItem_Style.HasFlower = reader.readInt();
							dataItem_Style.HasEgg = reader.readInt();
							// In style 8 the ID is followed by TitleMessage. This position is part
							// of the wire layout.
							dataItem_Style.ID = reader.readString();
							dataItem_Style.TitleMessage = reader.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 9) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style9>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style9 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style9();
							reader.recordBegin();
							dataItem_Style.Img = reader.readString();
							dataItem_Style.BookHref = reader.readString();
							dataItem_Style.UserName = reader.readString();
							dataItem_Style.UserNameHref = reader.readString();
							dataItem_Style.SubTitle = reader.readString();
							dataItem_Style.CommentTitle = reader.readString();
							dataItem_Style.Content = reader.readString();
							dataItem_Style.StatInfo = reader.readString();
							dataItem_Style.Score = reader.readInt();
							dataItem_Style.UpCount = reader.readString();
							dataItem_Style.MsgCount = reader.readString();
							dataItem_Style.RewardCoin = reader.readString();
							dataItem_Style.IsClub = reader.readInt();
							dataItem_Style.IsUp = reader.readInt();
							dataItem_Style.Href = reader.readString();
							dataItem_Style.ReplyHref = reader.readString();
							dataItem_Style.MaxRows = reader.readInt();
							dataItem_Style.IsCommentDetail = reader.readInt();
							dataItem_Style.HasUpVote = reader.readInt();
							// A style 9 item can embed one child comment, announced by an int
							// flag; only a positive flag reads it. Despite its name, ChildList
							// holds a single object, and it is left unassigned when the flag is
							// not positive.
							int nChildExist = reader.readInt();
							if (nChildExist > 0) {
								dataItem_Style.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
								reader.recordBegin();
								dataItem_Style.ChildList.Img = reader
										.readString();
								dataItem_Style.ChildList.BookHref = reader
										.readString();
								dataItem_Style.ChildList.UserName = reader
										.readString();
								dataItem_Style.ChildList.UserNameHref = reader
										.readString();
								dataItem_Style.ChildList.SubTitle = reader
										.readString();
								dataItem_Style.ChildList.CommentTitle = reader
										.readString();
								dataItem_Style.ChildList.Content = reader
										.readString();
								dataItem_Style.ChildList.StatInfo = reader
										.readString();
								dataItem_Style.ChildList.Score = reader
										.readInt();
								dataItem_Style.ChildList.UpCount = reader
										.readString();
								dataItem_Style.ChildList.MsgCount = reader
										.readString();
								dataItem_Style.ChildList.RewardCoin = reader
										.readString();
								dataItem_Style.ChildList.IsClub = reader
										.readInt();
								dataItem_Style.ChildList.IsUp = reader.readInt();
								dataItem_Style.ChildList.Href = reader
										.readString();
								dataItem_Style.ChildList.ReplyHref = reader
										.readString();
								dataItem_Style.ChildList.MaxRows = reader
										.readInt();
								dataItem_Style.ChildList.IsCommentDetail = reader
										.readInt();
								dataItem_Style.ChildList.HasUpVote = reader
										.readInt();
								dataItem_Style.ChildList.CommentID = reader
										.readString();
								dataItem_Style.ChildList.ID = reader.readString();
								// The child's record is closed before the parent's, keeping the
								// begin and end calls nested like the records.
								reader.recordEnd();
							}
							// The parent's CommentID and ID follow the embedded child on the wire,
							// so they can only be read after the child block. Moving them above it
							// would misalign both records.
							dataItem_Style.CommentID = reader.readString();
							dataItem_Style.ID = reader.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 10) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style10>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style10 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style10();
							reader.recordBegin();
							dataItem_Style.Img = reader.readString();
							dataItem_Style.HeroStarImg = reader.readString();
							dataItem_Style.HeroLevelImg = reader.readString();
							dataItem_Style.HeroStar = reader.readInt();
							dataItem_Style.UserAccount = reader.readString();
							dataItem_Style.StatInfo = reader.readString();
							dataItem_Style.RightInfo = reader.readString();
							dataItem_Style.HeroAreaType = reader.readInt();
							dataItem_Style.ID = reader.readString();
							dataItem_Style.UserNameHref = reader.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 11) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style11>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style11 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style11();
							reader.recordBegin();
							dataItem_Style.ChildList = new ArrayList<ProtocolData.PortalItem_Style11_Child>();
							// A style 11 item holds only a child list and an ID. The ID follows
							// the children, so it cannot be read until the whole list has been
							// consumed. A count of zero or less leaves the list empty.
							int nCountChild = reader.readInt();
							for (int nChild = 0; nChild < nCountChild; nChild++) {
								ProtocolData.PortalItem_Style11_Child dataChildItem_Style = ProtocolData.getInstance().new PortalItem_Style11_Child();
								reader.recordBegin();
								dataChildItem_Style.LengthInfo = reader
										.readString();
								dataChildItem_Style.MessageInfo = reader
										.readString();
								dataChildItem_Style.TicketInfo = reader
										.readString();
								reader.recordEnd();
								dataItem_Style.ChildList.add(nChild,
										dataChildItem_Style);
							}

							dataItem_Style.ID = reader.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 12) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style12>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style12 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style12();
							reader.recordBegin();
							// Styles 12 to 17 read ID first, while styles 1 to 11 read it later in
							// the record. Match each style's own order rather than a common
							// pattern.
							dataItem_Style.ID = reader.readString();
							dataItem_Style.UserRewardMessageInfo = reader
									.readString();
							dataItem_Style.UserRewardButtonCaption = reader
									.readString();
							dataItem_Style.UserRewardActionUrl = reader
									.readString();

							// The reward list sits between UserRewardActionUrl and GiftDetailHref,
							// and its count is read first. GiftDetailHref is therefore read only
							// after every reward child.
							dataItem_Style.RewardItemList = new ArrayList<ProtocolData.PortalItem_Style12_Child>();
							int nCountChild = reader.readInt();
							for (int nChild = 0; nChild < nCountChild; nChild++) {
								ProtocolData.PortalItem_Style12_Child dataChildItem_Style = ProtocolData.getInstance().new PortalItem_Style12_Child();
								reader.recordBegin();
								dataChildItem_Style.Caption = reader
										.readString();
								dataChildItem_Style.RewardImgType = reader
										.readInt();
								dataChildItem_Style.GetCoinCount = reader
										.readString();
								reader.recordEnd();
								dataItem_Style.RewardItemList.add(nChild,
										dataChildItem_Style);
							}

							dataItem_Style.GiftDetailHref = reader
									.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 13) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style13>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style13 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style13();
							reader.recordBegin();
							// Style 13 uses the same left and right fields as style 3, but puts ID
							// first and adds three animation ints at the end. The two layouts are
							// not interchangeable.
							dataItem_Style.ID = reader.readString();
							dataItem_Style.LeftIcon = reader.readString();
							dataItem_Style.Left = reader.readString();
							dataItem_Style.LeftHref = reader.readString();
							dataItem_Style.RightIcon = reader.readString();
							dataItem_Style.Right = reader.readString();
							dataItem_Style.RightHref = reader.readString();
							dataItem_Style.HasSort = reader.readInt();
							dataItem_Style.AnimateTimer = reader.readInt();
							dataItem_Style.AnimateOneScreenTimer = reader
									.readInt();
							dataItem_Style.AnimateType = reader.readInt();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 14) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style14>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style14 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style14();
							reader.recordBegin();
							dataItem_Style.ID = reader.readString();
							dataItem_Style.Title = reader.readString();
							dataItem_Style.Content = reader.readString();
							dataItem_Style.Href = reader.readString();
							dataItem_Style.MaxLength = reader.readInt();
							dataItem_Style.MinLength = reader.readInt();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 15) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style15>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style15 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style15();
							reader.recordBegin();
							dataItem_Style.ID = reader.readString();
							dataItem_Style.Title = reader.readString();
							dataItem_Style.SubTitle = reader.readString();
							dataItem_Style.Img = reader.readString();
							dataItem_Style.Href = reader.readString();
							dataItem_Style.Author = reader.readString();
							dataItem_Style.ResID = reader.readString();
							dataItem_Style.ResType = reader.readString();
							dataItem_Style.Introduction = reader.readString();
							dataItem_Style.TagCount = reader.readInt();
							dataItem_Style.DefaultSelCount = reader.readInt();
							dataItem_Style.AdminRecommendUrl = reader
									.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 16) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style16>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style16 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style16();
							reader.recordBegin();
							dataItem_Style.ID = reader.readString();
							dataItem_Style.Href = reader.readString();
							// Here RecordCount is read with readInt, unlike the form-level
							// RecordCount, which is read with readInt64. Keep each reader call
							// matched to its own field.
							dataItem_Style.RecordCount = reader.readInt();
							dataItem_Style.ChildList = new ArrayList<ProtocolData.PortalItem_Style16_Child>();
							int nCountChild = reader.readInt();
							for (int nChild = 0; nChild < nCountChild; nChild++) {
								ProtocolData.PortalItem_Style16_Child dataChildItem_Style = ProtocolData.getInstance().new PortalItem_Style16_Child();
								reader.recordBegin();
								dataChildItem_Style.Title = reader.readString();
								dataChildItem_Style.Href = reader.readString();
								dataChildItem_Style.IsPrivate = reader
										.readInt();
								reader.recordEnd();
								dataItem_Style.ChildList.add(nChild,
										dataChildItem_Style);
							}
							// Style 16 has no field after its child list, since its ID and Href
							// were read first. The item record closes straight after the last
							// child.
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					} else if (formItem.Style == 17) {
						formItem.DataItemList = new ArrayList<ProtocolData.PortalItem_Style17>();

						int nCountData = reader.readInt();
						for (int nData = 0; nData < nCountData; nData++) {
							ProtocolData.PortalItem_Style17 dataItem_Style = ProtocolData.getInstance().new PortalItem_Style17();
							reader.recordBegin();
							dataItem_Style.ID = reader.readString();
							dataItem_Style.Title = reader.readString();
							dataItem_Style.SubTitle = reader.readString();
							dataItem_Style.ExtendTitle = reader.readString();
							dataItem_Style.Content = reader.readString();
							reader.recordEnd();
							formItem.DataItemList.add(nData, dataItem_Style);
						}
					}

					// Every form carries this second list whatever its Style, and it is read only
					// after the style-specific list. Each entry can hold at most one item of each
					// style, one slot per style number.
					formItem.DataItemList_Tmp = new ArrayList<ProtocolData.PortalItem_StyleALL>();

					int nCountData = reader.readInt();
					for (int nData = 0; nData < nCountData; nData++) {
						// Each entry reads all seventeen flags in fixed order 1 to 17, even when
						// they are zero, so an entry costs at least 17 ints. For example, an entry
						// holding only a style 2 item reads 17 flag ints plus the four strings of
						// that item.
						ProtocolData.PortalItem_StyleALL dataItem_Style = ProtocolData.getInstance().new PortalItem_StyleALL();
						reader.recordBegin();
						// every style slot is preceded by a presence flag
						int nSubItemCount_1 = reader.readInt();
						// Only a positive flag means present, and the flag is never used as a
						// count. A flag of 3 still reads exactly one item, and zero or a negative
						// value reads nothing for the slot.
						if (nSubItemCount_1 > 0) {
							{
								// Each slot reads its fields in the same order as the matching
								// style branch in the per-form list above. A field added to, moved
								// in, or removed from one layout must be changed in both, or the
								// entry misreads from that point on.
								dataItem_Style.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
								reader.recordBegin();
								dataItem_Style.Item_Style1.Title = reader
										.readString();
								dataItem_Style.Item_Style1.Img = reader
										.readString();
								dataItem_Style.Item_Style1.Href = reader
										.readString();
								dataItem_Style.Item_Style1.Timer = reader
										.readInt();
								dataItem_Style.Item_Style1.CanNotChange = reader
										.readInt();
								dataItem_Style.Item_Style1.ID = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_2 = reader.readInt();
						if (nSubItemCount_2 > 0) {
							{
								dataItem_Style.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
								reader.recordBegin();
								dataItem_Style.Item_Style2.Title = reader
										.readString();
								dataItem_Style.Item_Style2.Img = reader
										.readString();
								dataItem_Style.Item_Style2.Href = reader
										.readString();
								dataItem_Style.Item_Style2.ID = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_3 = reader.readInt();
						if (nSubItemCount_3 > 0) {
							{
								dataItem_Style.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
								reader.recordBegin();
								dataItem_Style.Item_Style3.LeftIcon = reader
										.readString();
								dataItem_Style.Item_Style3.Left = reader
										.readString();
								dataItem_Style.Item_Style3.LeftHref = reader
										.readString();
								dataItem_Style.Item_Style3.RightIcon = reader
										.readString();
								dataItem_Style.Item_Style3.Right = reader
										.readString();
								dataItem_Style.Item_Style3.RightHref = reader
										.readString();
								dataItem_Style.Item_Style3.HasSort = reader
										.readInt();
								dataItem_Style.Item_Style3.ID = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_4 = reader.readInt();
						if (nSubItemCount_4 > 0) {
							{
								dataItem_Style.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
								reader.recordBegin();
								dataItem_Style.Item_Style4.Img = reader
										.readString();
								dataItem_Style.Item_Style4.Title = reader
										.readString();
								dataItem_Style.Item_Style4.SubTitleIcon = reader
										.readString();
								dataItem_Style.Item_Style4.SubTitle = reader
										.readString();
								dataItem_Style.Item_Style4.Introduce = reader
										.readString();
								dataItem_Style.Item_Style4.UpdateInfo = reader
										.readString();
								dataItem_Style.Item_Style4.Star = reader
										.readString();
								dataItem_Style.Item_Style4.StatInfo = reader
										.readString();
								dataItem_Style.Item_Style4.RightIcon = reader
										.readString();
								dataItem_Style.Item_Style4.RightInfo = reader
										.readString();
								dataItem_Style.Item_Style4.RightAction = reader
										.readString();
								dataItem_Style.Item_Style4.Href = reader
										.readString();
								dataItem_Style.Item_Style4.ID = reader
										.readString();
								dataItem_Style.Item_Style4.RightImg = reader
										.readString();
								dataItem_Style.Item_Style4.RightImgText = reader
										.readString();
								dataItem_Style.Item_Style4.BackGroundHref = reader
										.readString();
								dataItem_Style.Item_Style4.ImgType = reader
										.readInt();
								dataItem_Style.Item_Style4.ShowType = reader
										.readInt();
								dataItem_Style.Item_Style4.IsRecommend = reader
										.readInt();
								reader.recordEnd();
							}
						}
						int nSubItemCount_5 = reader.readInt();
						if (nSubItemCount_5 > 0) {
							{
								dataItem_Style.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
								reader.recordBegin();
								dataItem_Style.Item_Style5.Title = reader
										.readString();
								dataItem_Style.Item_Style5.SubTitle = reader
										.readString();
								dataItem_Style.Item_Style5.Introduce = reader
										.readString();
								dataItem_Style.Item_Style5.InnerHtml = reader
										.readString();
								dataItem_Style.Item_Style5.MaxRows = reader
										.readInt();
								dataItem_Style.Item_Style5.ID = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_6 = reader.readInt();
						if (nSubItemCount_6 > 0) {
							{
								dataItem_Style.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
								reader.recordBegin();
								dataItem_Style.Item_Style6.UpButton = reader
										.readString();
								dataItem_Style.Item_Style6.CenterButton = reader
										.readString();
								dataItem_Style.Item_Style6.CenterButtonAction = reader
										.readString();
								dataItem_Style.Item_Style6.DownButton = reader
										.readString();
								dataItem_Style.Item_Style6.ID = reader
										.readString();
								dataItem_Style.Item_Style6.UpHref = reader
										.readString();
								dataItem_Style.Item_Style6.DownHref = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_7 = reader.readInt();
						if (nSubItemCount_7 > 0) {
							{
								dataItem_Style.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
								reader.recordBegin();
								dataItem_Style.Item_Style7.MockType = reader
										.readInt();
								dataItem_Style.Item_Style7.Caption = reader
										.readString();
								dataItem_Style.Item_Style7.Img = reader
										.readString();
								dataItem_Style.Item_Style7.Href = reader
										.readString();
								dataItem_Style.Item_Style7.ID = reader
										.readString();
								dataItem_Style.Item_Style7.ResID = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_8 = reader.readInt();
						if (nSubItemCount_8 > 0) {
							{
								dataItem_Style.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
								reader.recordBegin();
								dataItem_Style.Item_Style8.ResID = reader
										.readString();
								dataItem_Style.Item_Style8.ResType = reader
										.readString();
								dataItem_Style.Item_Style8.OldPandaResType = reader
										.readString();
								dataItem_Style.Item_Style8.Img = reader
										.readString();
								dataItem_Style.Item_Style8.Title = reader
										.readString();
								dataItem_Style.Item_Style8.PriceIcon = reader
										.readString();
								dataItem_Style.Item_Style8.Star = reader
										.readString();
								dataItem_Style.Item_Style8.HasCollect = reader
										.readInt();
								dataItem_Style.Item_Style8.FlowerNum = reader
										.readString();
								dataItem_Style.Item_Style8.EggNum = reader
										.readString();
								dataItem_Style.Item_Style8.CollectAction = reader
										.readString();
								dataItem_Style.Item_Style8.ShareBookUrl = reader
										.readString();
								dataItem_Style.Item_Style8.BookOtherInfo = reader
										.readString();
								dataItem_Style.Item_Style8.HasFlower = reader
										.readInt();
								dataItem_Style.Item_Style8.HasEgg = reader
										.readInt();
								dataItem_Style.Item_Style8.ID = reader
										.readString();
								dataItem_Style.Item_Style8.TitleMessage = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_9 = reader.readInt();
						if (nSubItemCount_9 > 0) {
							{
								dataItem_Style.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
								reader.recordBegin();
								dataItem_Style.Item_Style9.Img = reader
										.readString();
								dataItem_Style.Item_Style9.BookHref = reader
										.readString();
								dataItem_Style.Item_Style9.UserName = reader
										.readString();
								dataItem_Style.Item_Style9.UserNameHref = reader
										.readString();
								dataItem_Style.Item_Style9.SubTitle = reader
										.readString();
								dataItem_Style.Item_Style9.CommentTitle = reader
										.readString();
								dataItem_Style.Item_Style9.Content = reader
										.readString();
								dataItem_Style.Item_Style9.StatInfo = reader
										.readString();
								dataItem_Style.Item_Style9.Score = reader
										.readInt();
								dataItem_Style.Item_Style9.UpCount = reader
										.readString();
								dataItem_Style.Item_Style9.MsgCount = reader
										.readString();
								dataItem_Style.Item_Style9.RewardCoin = reader
										.readString();
								dataItem_Style.Item_Style9.IsClub = reader
										.readInt();
								dataItem_Style.Item_Style9.IsUp = reader
										.readInt();
								dataItem_Style.Item_Style9.Href = reader
										.readString();
								dataItem_Style.Item_Style9.ReplyHref = reader
										.readString();
								dataItem_Style.Item_Style9.MaxRows = reader
										.readInt();
								dataItem_Style.Item_Style9.IsCommentDetail = reader
										.readInt();
								dataItem_Style.Item_Style9.HasUpVote = reader
										.readInt();
								{
									// This is the same embedded-child flag as in the style 9
									// branch of the form list. The child sits between HasUpVote
									// and CommentID, and the two layouts must stay identical.
									int nSubItemCount_9_Child_Exist = reader
											.readInt();
									if (nSubItemCount_9_Child_Exist > 0) {
										dataItem_Style.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
										reader.recordBegin();
										dataItem_Style.Item_Style9.ChildList.Img = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.BookHref = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.UserName = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.UserNameHref = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.SubTitle = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.CommentTitle = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.Content = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.StatInfo = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.Score = reader
												.readInt();
										dataItem_Style.Item_Style9.ChildList.UpCount = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.MsgCount = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.RewardCoin = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.IsClub = reader
												.readInt();
										dataItem_Style.Item_Style9.ChildList.IsUp = reader
												.readInt();
										dataItem_Style.Item_Style9.ChildList.Href = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.ReplyHref = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.MaxRows = reader
												.readInt();
										dataItem_Style.Item_Style9.ChildList.IsCommentDetail = reader
												.readInt();
										dataItem_Style.Item_Style9.ChildList.HasUpVote = reader
												.readInt();
										dataItem_Style.Item_Style9.ChildList.CommentID = reader
												.readString();
										dataItem_Style.Item_Style9.ChildList.ID = reader
												.readString();
										reader.recordEnd();
									}
								}
								dataItem_Style.Item_Style9.CommentID = reader
										.readString();
								dataItem_Style.Item_Style9.ID = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_10 = reader.readInt();
						if (nSubItemCount_10 > 0) {
							{
								dataItem_Style.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
								reader.recordBegin();
								dataItem_Style.Item_Style10.Img = reader
										.readString();
								dataItem_Style.Item_Style10.HeroStarImg = reader
										.readString();
								dataItem_Style.Item_Style10.HeroLevelImg = reader
										.readString();
								dataItem_Style.Item_Style10.HeroStar = reader
										.readInt();
								dataItem_Style.Item_Style10.UserAccount = reader
										.readString();
								dataItem_Style.Item_Style10.StatInfo = reader
										.readString();
								dataItem_Style.Item_Style10.RightInfo = reader
										.readString();
								dataItem_Style.Item_Style10.HeroAreaType = reader
										.readInt();
								dataItem_Style.Item_Style10.ID = reader
										.readString();
								dataItem_Style.Item_Style10.UserNameHref = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_11 = reader.readInt();
						if (nSubItemCount_11 > 0) {
							{
								dataItem_Style.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
								reader.recordBegin();
								dataItem_Style.Item_Style11.ChildList = new ArrayList<ProtocolData.PortalItem_Style11_Child>();
								int nCountChild = reader.readInt();
								for (int nChild = 0; nChild < nCountChild; nChild++) {
									ProtocolData.PortalItem_Style11_Child dataChildItem_Style = ProtocolData.getInstance().new PortalItem_Style11_Child();
									reader.recordBegin();
									dataChildItem_Style.LengthInfo = reader
											.readString();
									dataChildItem_Style.MessageInfo = reader
											.readString();
									dataChildItem_Style.TicketInfo = reader
											.readString();
									reader.recordEnd();
									dataItem_Style.Item_Style11.ChildList.add(
											nChild, dataChildItem_Style);
								}

								dataItem_Style.Item_Style11.ID = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_12 = reader.readInt();
						if (nSubItemCount_12 > 0) {
							{
								dataItem_Style.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
								reader.recordBegin();
								dataItem_Style.Item_Style12.ID = reader
										.readString();
								dataItem_Style.Item_Style12.UserRewardMessageInfo = reader
										.readString();
								dataItem_Style.Item_Style12.UserRewardButtonCaption = reader
										.readString();
								dataItem_Style.Item_Style12.UserRewardActionUrl = reader
										.readString();

								dataItem_Style.Item_Style12.RewardItemList = new ArrayList<ProtocolData.PortalItem_Style12_Child>();
								int nCountChild = reader.readInt();
								for (int nChild = 0; nChild < nCountChild; nChild++) {
									ProtocolData.PortalItem_Style12_Child dataChildItem_Style = ProtocolData.getInstance().new PortalItem_Style12_Child();
									reader.recordBegin();
									dataChildItem_Style.Caption = reader
											.readString();
									dataChildItem_Style.RewardImgType = reader
											.readInt();
									dataChildItem_Style.GetCoinCount = reader
											.readString();
									reader.recordEnd();
									dataItem_Style.Item_Style12.RewardItemList
											.add(nChild, dataChildItem_Style);
								}

								dataItem_Style.Item_Style12.GiftDetailHref = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_13 = reader.readInt();
						if (nSubItemCount_13 > 0) {
							{
								dataItem_Style.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
								reader.recordBegin();
								dataItem_Style.Item_Style13.ID = reader
										.readString();
								dataItem_Style.Item_Style13.LeftIcon = reader
										.readString();
								dataItem_Style.Item_Style13.Left = reader
										.readString();
								dataItem_Style.Item_Style13.LeftHref = reader
										.readString();
								dataItem_Style.Item_Style13.RightIcon = reader
										.readString();
								dataItem_Style.Item_Style13.Right = reader
										.readString();
								dataItem_Style.Item_Style13.RightHref = reader
										.readString();
								dataItem_Style.Item_Style13.HasSort = reader
										.readInt();
								dataItem_Style.Item_Style13.AnimateTimer = reader
										.readInt();
								dataItem_Style.Item_Style13.AnimateOneScreenTimer = reader
										.readInt();
								dataItem_Style.Item_Style13.AnimateType = reader
										.readInt();
								reader.recordEnd();
							}
						}
						int nSubItemCount_14 = reader.readInt();
						if (nSubItemCount_14 > 0) {
							{
								dataItem_Style.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
								reader.recordBegin();
								dataItem_Style.Item_Style14.ID = reader
										.readString();
								dataItem_Style.Item_Style14.Title = reader
										.readString();
								dataItem_Style.Item_Style14.Content = reader
										.readString();
								dataItem_Style.Item_Style14.Href = reader
										.readString();
								dataItem_Style.Item_Style14.MaxLength = reader
										.readInt();
								dataItem_Style.Item_Style14.MinLength = reader
										.readInt();
								reader.recordEnd();
							}
						}
						int nSubItemCount_15 = reader.readInt();
						if (nSubItemCount_15 > 0) {
							{
								dataItem_Style.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
								reader.recordBegin();
								dataItem_Style.Item_Style15.ID = reader
										.readString();
								dataItem_Style.Item_Style15.Title = reader
										.readString();
								dataItem_Style.Item_Style15.SubTitle = reader
										.readString();
								dataItem_Style.Item_Style15.Img = reader
										.readString();
								dataItem_Style.Item_Style15.Href = reader
										.readString();
								dataItem_Style.Item_Style15.Author = reader
										.readString();
								dataItem_Style.Item_Style15.ResID = reader
										.readString();
								dataItem_Style.Item_Style15.ResType = reader
										.readString();
								dataItem_Style.Item_Style15.Introduction = reader
										.readString();
								dataItem_Style.Item_Style15.TagCount = reader
										.readInt();
								dataItem_Style.Item_Style15.DefaultSelCount = reader
										.readInt();
								dataItem_Style.Item_Style15.AdminRecommendUrl = reader
										.readString();
								reader.recordEnd();
							}
						}
						int nSubItemCount_16 = reader.readInt();
						if (nSubItemCount_16 > 0) {
							{
								dataItem_Style.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
								reader.recordBegin();
								dataItem_Style.Item_Style16.ID = reader
										.readString();
								dataItem_Style.Item_Style16.Href = reader
										.readString();
								dataItem_Style.Item_Style16.RecordCount = reader
										.readInt();

								dataItem_Style.Item_Style16.ChildList = new ArrayList<ProtocolData.PortalItem_Style16_Child>();
								int nCountChild = reader.readInt();
								for (int nChild = 0; nChild < nCountChild; nChild++) {
									ProtocolData.PortalItem_Style16_Child dataChildItem_Style = ProtocolData.getInstance().new PortalItem_Style16_Child();
									reader.recordBegin();
									dataChildItem_Style.Title = reader
											.readString();
									dataChildItem_Style.Href = reader
											.readString();
									dataChildItem_Style.IsPrivate = reader
											.readInt();
									reader.recordEnd();
									dataItem_Style.Item_Style16.ChildList.add(
											nChild, dataChildItem_Style);
								}

								reader.recordEnd();
							}
						}
						int nSubItemCount_17 = reader.readInt();
						if (nSubItemCount_17 > 0) {
							{
								dataItem_Style.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
								reader.recordBegin();
								dataItem_Style.Item_Style17.ID = reader
										.readString();
								dataItem_Style.Item_Style17.Title = reader
										.readString();
								dataItem_Style.Item_Style17.SubTitle = reader
										.readString();
								dataItem_Style.Item_Style17.ExtendTitle = reader
										.readString();
								dataItem_Style.Item_Style17.Content = reader
										.readString();
								reader.recordEnd();
							}
						}
						// The entry record closes after all seventeen slots have been handled,
						// whether or not any slot was present.
						reader.recordEnd();
						formItem.DataItemList_Tmp.add(nData, dataItem_Style);
					}
					// These three form fields come after both item lists. They can only be read
					// once both lists have been fully consumed.
					formItem.FormNextUpdateTimeSpan = reader.readInt();
					formItem.FormNextUpdateInterfaceUrl = reader.readString();
					formItem.FormName = reader.readString();
					reader.recordEnd();
					// Appends the form, since FormList holds exactly i forms here.
					theProtocol.FormList.add(i, formItem);
				}
				// This closes the response record opened right after the presence flag, after all
				// forms have been read.
				reader.recordEnd();
			}
		}
		// The result is null when reader is null or the response flag is not positive. Otherwise
		// it is a populated Response_7001 whose FormList may be empty.
		return theProtocol;
	}
}
