package com.nd.netprotocol.netreader;

import com.nd.netprotocol.netreader.ProtocolData.*;

import java.util.ArrayList;

/**
 * Static parsers that map a NetReader stream onto ProtocolData objects. Each field is read in the
 * exact order it appears on the wire, so the order of the reads is the format itself.
 */
public class ProtocolParser
{
	/**
	 * Parses the 2001 portal response: the page header, its forms and the data items of each form.
	 */
	private static BaseProtocalData parseProtocol_2001(NetReader cReader)
	{ 
		// A null reader yields null, the same result as an absent body.
		if (cReader == null)
		{
			return null;
		}
		
		// Stays null unless the presence flag below is positive.
		Response_2000 cResponse = null;
		
		// The leading int acts as a presence flag. Zero or negative means no body is read and null
		// is returned, the same result as a null reader.
		if (cReader.readInt() > 0) 
		{
			
			// The data classes are inner classes of ProtocolData, so each instance is created
			// through the ProtocolData singleton.
			cResponse = ProtocolData.getInstance().new Response_2000();
			// Every recordBegin here is matched by a recordEnd at the same nesting level:
			// response, form, item, then child record. Dropping or moving either call unbalances
			// the nesting for the rest of the response.
			cReader.recordBegin();
			cResponse.ActionID = cReader.readString();
			cResponse.ApplicationID = cReader.readString();
			cResponse.NextUpdateTimeSpan = cReader.readInt();
			cResponse.Title = cReader.readString();
			cResponse.FocusTabID = cReader.readInt();
			cResponse.FrameName = cReader.readString();
			cResponse.FormList = new ArrayList<PortalForm>();

			// A zero or negative count reads no forms. FormList is then empty, not null.
			int Form_Count = cReader.readInt();
			for (int i = 0; i < Form_Count; i++) 
			{
				PortalForm cPortalForm = ProtocolData.getInstance().new PortalForm();
				cReader.recordBegin();
				cPortalForm.Style = cReader.readInt();
				cPortalForm.Caption = cReader.readString();
				cPortalForm.SubCaption = cReader.readString();
				cPortalForm.GroupIndex = cReader.readInt();
				cPortalForm.TabButtonCaption = cReader.readString();
				cPortalForm.TabButtonAction = cReader.readString();
				cPortalForm.ListButtonAction = cReader.readString();
				// RecordCount is the only 64-bit field in the form header. Reading it with readInt
				// would misalign every later field of the form.
				cPortalForm.RecordCount = cReader.readInt64();
				cPortalForm.RowCol = cReader.readInt();
				cPortalForm.Align = cReader.readInt();

				// Style decides which item layout follows. Only values 1 to 17 read an item count
				// and items. For any other Style no count is read and DataItemList is not assigned
				// here, so the next int taken is DataItemTmp_Count below.
				if (cPortalForm.Style == 1) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style1 cPortalItem_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
						cReader.recordBegin();
						cPortalItem_Style1.Title = cReader.readString();
						cPortalItem_Style1.Img = cReader.readString();
						cPortalItem_Style1.Href = cReader.readString();
						cPortalItem_Style1.Timer = cReader.readInt();
						cPortalItem_Style1.CanNotChange = cReader.readInt();
						cPortalItem_Style1.ID = cReader.readString();
						cReader.recordEnd();

						// j always equals the list's current size here, so add(j, ...) appends in
						// wire order.
						cPortalForm.DataItemList.add(j, cPortalItem_Style1);
					}
				} else if (cPortalForm.Style == 2) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style2 cPortalItem_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
						cReader.recordBegin();
						cPortalItem_Style2.Title = cReader.readString();
						cPortalItem_Style2.Img = cReader.readString();
						cPortalItem_Style2.Href = cReader.readString();
						cPortalItem_Style2.ID = cReader.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style2);
					}
				} else if (cPortalForm.Style == 3) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style3 cPortalItem_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
						cReader.recordBegin();
						cPortalItem_Style3.LeftIcon = cReader.readString();
						cPortalItem_Style3.Left = cReader.readString();
						cPortalItem_Style3.LeftHref = cReader.readString();
						cPortalItem_Style3.RightIcon = cReader.readString();
						cPortalItem_Style3.Right = cReader.readString();
						cPortalItem_Style3.RightHref = cReader.readString();
						cPortalItem_Style3.HasSort = cReader.readInt();
						cPortalItem_Style3.ID = cReader.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style3);
					}
				} else if (cPortalForm.Style == 4) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style4 cPortalItem_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
						cReader.recordBegin();
						cPortalItem_Style4.Img = cReader.readString();
						cPortalItem_Style4.Title = cReader.readString();
						cPortalItem_Style4.SubTitleIcon = cReader.readString();
						cPortalItem_Style4.SubTitle = cReader.readString();
						cPortalItem_Style4.Introduce = cReader.readString();
						cPortalItem_Style4.UpdateInfo = cReader.readString();
						cPortalItem_Style4.Star = cReader.readString();
						cPortalItem_Style4.StatInfo = cReader.readString();
						cPortalItem_Style4.RightIcon = cReader.readString();
						cPortalItem_Style4.RightInfo = cReader.readString();
						cPortalItem_Style4.RightAction = cReader.readString();
						cPortalItem_Style4.Href = cReader.readString();
						cPortalItem_Style4.ID = cReader.readString();
						cPortalItem_Style4.RightImg = cReader.readString();
						cPortalItem_Style4.RightImgText = cReader.readString();
						cPortalItem_Style4.BackGroundHref = cReader.readString();
						cPortalItem_Style4.ImgType = cReader.readInt();
						cPortalItem_Style4.ShowType = cReader.readInt();
						cPortalItem_Style4.IsRecommend = cReader.readInt();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style4);
					}
				} else if (cPortalForm.Style == 5) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style5 cPortalItem_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
						cReader.recordBegin();
						cPortalItem_Style5.Title = cReader.readString();
						cPortalItem_Style5.SubTitle = cReader.readString();
						cPortalItem_Style5.Introduce = cReader.readString();
						cPortalItem_Style5.InnerHtml = cReader.readString();
						cPortalItem_Style5.MaxRows = cReader.readInt();
						cPortalItem_Style5.ID = cReader.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style5);
					}
				} else if (cPortalForm.Style == 6) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style6 cPortalItem_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
						cReader.recordBegin();
						cPortalItem_Style6.UpButton = cReader.readString();
						cPortalItem_Style6.CenterButton = cReader.readString();
						cPortalItem_Style6.CenterButtonAction = cReader
								.readString();
						cPortalItem_Style6.DownButton = cReader.readString();
						cPortalItem_Style6.ID = cReader.readString();
						cPortalItem_Style6.UpHref = cReader.readString();
						cPortalItem_Style6.DownHref = cReader.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style6);
					}
				} else if (cPortalForm.Style == 7) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style7 cPortalItem_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
						cReader.recordBegin();
						// Style 7 opens with an int, MockType, before its strings. Unlike the
						// other styles, it does not start with a string.
						cPortalItem_Style7.MockType = cReader.readInt();
						cPortalItem_Style7.Caption = cReader.readString();
						cPortalItem_Style7.Img = cReader.readString();
						cPortalItem_Style7.Href = cReader.readString();
						cPortalItem_Style7.ID = cReader.readString();
						cPortalItem_Style7.ResID = cReader.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style7);
					}
				} else if (cPortalForm.Style == 8) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style8 cPortalItem_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
						cReader.recordBegin();
						cPortalItem_Style8.ResID = cReader.readString();
						cPortalItem_Style8.ResType = cReader.readString();
						cPortalItem_Style8.OldPandaResType = cReader.readString();
						cPortalItem_Style8.Img = cReader.readString();
						cPortalItem_Style8.Title = cReader.readString();
						cPortalItem_Style8.PriceIcon = cReader.readString();
						cPortalItem_Style8.Star = cReader.readString();
						cPortalItem_Style8.HasCollect = cReader.readInt();
						cPortalItem_Style8.FlowerNum = cReader.readString();
						cPortalItem_Style8.EggNum = cReader.readString();
						cPortalItem_Style8.CollectAction = cReader.readString();
						cPortalItem_Style8.ShareBookUrl = cReader.readString();
						cPortalItem_Style8.BookOtherInfo = cReader.readString();
						cPortalItem_Style8.HasFlower = cReader.readInt();
						cPortalItem_Style8.HasEgg = cReader.readInt();
						cPortalItem_Style8.ID = cReader.readString();
						cPortalItem_Style8.TitleMessage = cReader.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style8);
					}
				} else if (cPortalForm.Style == 9) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style9 cPortalItem_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
						cReader.recordBegin();
						cPortalItem_Style9.Img = cReader.readString();
						cPortalItem_Style9.BookHref = cReader.readString();
						cPortalItem_Style9.UserName = cReader.readString();
						cPortalItem_Style9.UserNameHref = cReader.readString();
						cPortalItem_Style9.SubTitle = cReader.readString();
						cPortalItem_Style9.CommentTitle = cReader.readString();
						cPortalItem_Style9.Content = cReader.readString();
						cPortalItem_Style9.StatInfo = cReader.readString();
						// Score is an int read between string fields. Swapping it to a string read
						// would shift every later field of the item.
						cPortalItem_Style9.Score = cReader.readInt();
						cPortalItem_Style9.UpCount = cReader.readString();
						cPortalItem_Style9.MsgCount = cReader.readString();
						cPortalItem_Style9.RewardCoin = cReader.readString();
						cPortalItem_Style9.IsClub = cReader.readInt();
						cPortalItem_Style9.IsUp = cReader.readInt();
						cPortalItem_Style9.Href = cReader.readString();
						cPortalItem_Style9.ReplyHref = cReader.readString();
						cPortalItem_Style9.MaxRows = cReader.readInt();
						cPortalItem_Style9.IsCommentDetail = cReader.readInt();
						cPortalItem_Style9.HasUpVote = cReader.readInt();
						int Child_Count = cReader.readInt();
						// Any positive Child_Count reads exactly one child record, so a count of 3
						// still consumes a single record. ChildList holds that one object, not a
						// list.
						if (Child_Count > 0) {
							PortalItem_Style9_Child cPortalItem_Style9_Child = ProtocolData.getInstance().new PortalItem_Style9_Child();
							cPortalItem_Style9.ChildList = cPortalItem_Style9_Child;
							cReader.recordBegin();
							// The child layout repeats the parent's fields up to HasUpVote, then
							// ends with its own CommentID and ID. It carries no nested child
							// count.
							cPortalItem_Style9_Child.Img = cReader.readString();
							cPortalItem_Style9_Child.BookHref = cReader
									.readString();
							cPortalItem_Style9_Child.UserName = cReader
									.readString();
							cPortalItem_Style9_Child.UserNameHref = cReader
									.readString();
							cPortalItem_Style9_Child.SubTitle = cReader
									.readString();
							cPortalItem_Style9_Child.CommentTitle = cReader
									.readString();
							cPortalItem_Style9_Child.Content = cReader
									.readString();
							cPortalItem_Style9_Child.StatInfo = cReader
									.readString();
							cPortalItem_Style9_Child.Score = cReader.readInt();
							cPortalItem_Style9_Child.UpCount = cReader
									.readString();
							cPortalItem_Style9_Child.MsgCount = cReader
									.readString();
							cPortalItem_Style9_Child.RewardCoin = cReader
									.readString();
							cPortalItem_Style9_Child.IsClub = cReader.readInt();
							cPortalItem_Style9_Child.IsUp = cReader.readInt();
							cPortalItem_Style9_Child.Href = cReader.readString();
							cPortalItem_Style9_Child.ReplyHref = cReader
									.readString();
							cPortalItem_Style9_Child.MaxRows = cReader.readInt();
							cPortalItem_Style9_Child.IsCommentDetail = cReader
									.readInt();
							cPortalItem_Style9_Child.HasUpVote = cReader
									.readInt();
							cPortalItem_Style9_Child.CommentID = cReader
									.readString();
							cPortalItem_Style9_Child.ID = cReader.readString();
							cReader.recordEnd();
						}
						// CommentID and ID sit after the optional child record on the wire, so
						// they must be read after it whether or not a child was present.
						cPortalItem_Style9.CommentID = cReader.readString();
						cPortalItem_Style9.ID = cReader.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style9);
					}
				} else if (cPortalForm.Style == 10) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style10 cPortalItem_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
						cReader.recordBegin();
						cPortalItem_Style10.Img = cReader.readString();
						cPortalItem_Style10.HeroStarImg = cReader.readString();
						cPortalItem_Style10.HeroLevelImg = cReader.readString();
						cPortalItem_Style10.HeroStar = cReader.readInt();
						cPortalItem_Style10.UserAccount = cReader.readString();
						cPortalItem_Style10.StatInfo = cReader.readString();
						cPortalItem_Style10.RightInfo = cReader.readString();
						cPortalItem_Style10.HeroAreaType = cReader.readInt();
						cPortalItem_Style10.ID = cReader.readString();
						cPortalItem_Style10.UserNameHref = cReader.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style10);
					}
				} else if (cPortalForm.Style == 11) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style11 cPortalItem_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
						cReader.recordBegin();
						// The child list is created before its count is read, so it is empty
						// rather than unset when the count is zero or negative.
						cPortalItem_Style11.ChildList = new ArrayList<PortalItem_Style11_Child>();
						int Child_Count = cReader.readInt();
						for (int k = 0; k < Child_Count; k++) {
							PortalItem_Style11_Child cPortalItem_Style11_Child = ProtocolData.getInstance().new PortalItem_Style11_Child();
							cReader.recordBegin();
							cPortalItem_Style11_Child.LengthInfo = cReader
									.readString();
							cPortalItem_Style11_Child.MessageInfo = cReader
									.readString();
							cPortalItem_Style11_Child.TicketInfo = cReader
									.readString();
							cReader.recordEnd();
							cPortalItem_Style11.ChildList.add(k,
									cPortalItem_Style11_Child);
						}
						// The Style 11 ID comes after the child records on the wire, not before
						// them.
						cPortalItem_Style11.ID = cReader.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style11);
					}
				} else if (cPortalForm.Style == 12) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style12 cPortalItem_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
						cReader.recordBegin();
						// From Style 12 on, the layouts put ID first. Styles 1 to 11 read it later
						// in the record.
						cPortalItem_Style12.ID = cReader.readString();
						cPortalItem_Style12.UserRewardMessageInfo = cReader
								.readString();
						cPortalItem_Style12.UserRewardButtonCaption = cReader
								.readString();
						cPortalItem_Style12.UserRewardActionUrl = cReader
								.readString();
						cPortalItem_Style12.RewardItemList = new ArrayList<PortalItem_Style12_Child>();
						int Child_Count = cReader.readInt();
						for (int k = 0; k < Child_Count; k++) {
							PortalItem_Style12_Child cPortalItem_Style12_Child = ProtocolData.getInstance().new PortalItem_Style12_Child();
							cReader.recordBegin();
							cPortalItem_Style12_Child.Caption = cReader
									.readString();
							cPortalItem_Style12_Child.RewardImgType = cReader
									.readInt();
							cPortalItem_Style12_Child.GetCoinCount = cReader
									.readString();
							cReader.recordEnd();
							cPortalItem_Style12.RewardItemList.add(k,
									cPortalItem_Style12_Child);
						}
						// GiftDetailHref follows the reward list on the wire, so it is read only
						// after every reward child.
						cPortalItem_Style12.GiftDetailHref = cReader
								.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style12);
					}
				} else if (cPortalForm.Style == 13) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style13 cPortalItem_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
						cReader.recordBegin();
						cPortalItem_Style13.ID = cReader.readString();
						cPortalItem_Style13.LeftIcon = cReader.readString();
						cPortalItem_Style13.Left = cReader.readString();
						cPortalItem_Style13.LeftHref = cReader.readString();
						cPortalItem_Style13.RightIcon = cReader.readString();
						cPortalItem_Style13.Right = cReader.readString();
						cPortalItem_Style13.RightHref = cReader.readString();
						cPortalItem_Style13.HasSort = cReader.readInt();
						cPortalItem_Style13.AnimateTimer = cReader.readInt();
						cPortalItem_Style13.AnimateOneScreenTimer = cReader
								.readInt();
						cPortalItem_Style13.AnimateType = cReader.readInt();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style13);
					}
				} else if (cPortalForm.Style == 14) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style14 cPortalItem_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
						cReader.recordBegin();
						cPortalItem_Style14.ID = cReader.readString();
						cPortalItem_Style14.Title = cReader.readString();
						cPortalItem_Style14.Content = cReader.readString();
						cPortalItem_Style14.Href = cReader.readString();
						cPortalItem_Style14.MaxLength = cReader.readInt();
						cPortalItem_Style14.MinLength = cReader.readInt();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style14);
					}
				} else if (cPortalForm.Style == 15) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style15 cPortalItem_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
						cReader.recordBegin();
						cPortalItem_Style15.ID = cReader.readString();
						cPortalItem_Style15.Title = cReader.readString();
						cPortalItem_Style15.SubTitle = cReader.readString();
						cPortalItem_Style15.Img = cReader.readString();
						cPortalItem_Style15.Href = cReader.readString();
						cPortalItem_Style15.Author = cReader.readString();
						cPortalItem_Style15.ResID = cReader.readString();
						cPortalItem_Style15.ResType = cReader.readString();
						cPortalItem_Style15.Introduction = cReader.readString();
						cPortalItem_Style15.TagCount = cReader.readInt();
						cPortalItem_Style15.DefaultSelCount = cReader
								.readInt();
						cPortalItem_Style15.AdminRecommendUrl = cReader
								.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style15);
					}
				} else if (cPortalForm.Style == 16) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style16 cPortalItem_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
						cReader.recordBegin();
						cPortalItem_Style16.ID = cReader.readString();
						cPortalItem_Style16.Href = cReader.readString();
						// Unlike the form's RecordCount, this RecordCount is read as a 32-bit int.
						cPortalItem_Style16.RecordCount = cReader.readInt();
						cPortalItem_Style16.ChildList = new ArrayList<PortalItem_Style16_Child>();
						int Child_Count = cReader.readInt();
						for (int k = 0; k < Child_Count; k++) {
							PortalItem_Style16_Child cPortalItem_Style16_Child = ProtocolData.getInstance().new PortalItem_Style16_Child();
							cReader.recordBegin();
							cPortalItem_Style16_Child.Title = cReader
									.readString();
							cPortalItem_Style16_Child.Href = cReader
									.readString();
							cPortalItem_Style16_Child.IsPrivate = cReader
									.readInt();
							cReader.recordEnd();
							cPortalItem_Style16.ChildList.add(k,
									cPortalItem_Style16_Child);
						}
						// Style 16 has no field after its child list, so the item record closes
						// straight after the children.
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style16);
					}
				} else if (cPortalForm.Style == 17) {
					cPortalForm.DataItemList = new ArrayList<>();
					int DataItem_Count = cReader.readInt();
					for (int j = 0; j < DataItem_Count; j++) {
						PortalItem_Style17 cPortalItem_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
						cReader.recordBegin();
						cPortalItem_Style17.ID = cReader.readString();
						cPortalItem_Style17.Title = cReader.readString();
						cPortalItem_Style17.SubTitle = cReader.readString();
						cPortalItem_Style17.ExtendTitle = cReader.readString();
						cPortalItem_Style17.Content = cReader.readString();
						cReader.recordEnd();
						cPortalForm.DataItemList.add(j, cPortalItem_Style17);
					}
				}

				// The temporary list is read for every form whatever its Style, including styles
				// outside 1 to 17. It is created before its count is read, so it is empty rather
				// than unset when the count is zero or negative.
				cPortalForm.DataItemList_Tmp = new ArrayList<PortalItem_StyleALL>();
				int DataItemTmp_Count = cReader.readInt();

				for (int j = 0; j < DataItemTmp_Count; j++) {
					// Each entry carries all seventeen style slots in fixed order, style 1 to
					// style 17. Every slot starts with an int flag, and only a positive flag is
					// followed by that style's record. A slot whose flag is zero or negative stays
					// unassigned. For example, an entry holding only a style 4 item is read as
					// three zero ints, a positive int, the style 4 record, then thirteen more
					// ints: seventeen flags in all.
					PortalItem_StyleALL cPortalItem_StyleALL = ProtocolData.getInstance().new PortalItem_StyleALL();

					cReader.recordBegin();
					if (cReader.readInt() > 0) {
						// The field order in each slot repeats the order of the matching Style
						// branch above. A change to one style's layout must be made in both
						// places, or every later read in the stream shifts.
						PortalItem_Style1 cPortalItem_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
						cPortalItem_StyleALL.Item_Style1 = cPortalItem_Style1;
						cReader.recordBegin();
						cPortalItem_Style1.Title = cReader.readString();
						cPortalItem_Style1.Img = cReader.readString();
						cPortalItem_Style1.Href = cReader.readString();
						cPortalItem_Style1.Timer = cReader.readInt();
						cPortalItem_Style1.CanNotChange = cReader.readInt();
						cPortalItem_Style1.ID = cReader.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style2 cPortalItem_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
						cPortalItem_StyleALL.Item_Style2 = cPortalItem_Style2;
						cReader.recordBegin();
						cPortalItem_Style2.Title = cReader.readString();
						cPortalItem_Style2.Img = cReader.readString();
						cPortalItem_Style2.Href = cReader.readString();
						cPortalItem_Style2.ID = cReader.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style3 cPortalItem_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
						cPortalItem_StyleALL.Item_Style3 = cPortalItem_Style3;
						cReader.recordBegin();
						cPortalItem_Style3.LeftIcon = cReader.readString();
						cPortalItem_Style3.Left = cReader.readString();
						cPortalItem_Style3.LeftHref = cReader.readString();
						cPortalItem_Style3.RightIcon = cReader.readString();
						cPortalItem_Style3.Right = cReader.readString();
						cPortalItem_Style3.RightHref = cReader.readString();
						cPortalItem_Style3.HasSort = cReader.readInt();
						cPortalItem_Style3.ID = cReader.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style4 cPortalItem_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
						cPortalItem_StyleALL.Item_Style4 = cPortalItem_Style4;
						cReader.recordBegin();
						cPortalItem_Style4.Img = cReader.readString();
						cPortalItem_Style4.Title = cReader.readString();
						cPortalItem_Style4.SubTitleIcon = cReader.readString();
						cPortalItem_Style4.SubTitle = cReader.readString();
						cPortalItem_Style4.Introduce = cReader.readString();
						cPortalItem_Style4.UpdateInfo = cReader.readString();
						cPortalItem_Style4.Star = cReader.readString();
						cPortalItem_Style4.StatInfo = cReader.readString();
						cPortalItem_Style4.RightIcon = cReader.readString();
						cPortalItem_Style4.RightInfo = cReader.readString();
						cPortalItem_Style4.RightAction = cReader.readString();
						cPortalItem_Style4.Href = cReader.readString();
						cPortalItem_Style4.ID = cReader.readString();
						cPortalItem_Style4.RightImg = cReader.readString();
						cPortalItem_Style4.RightImgText = cReader.readString();
						cPortalItem_Style4.BackGroundHref = cReader
								.readString();
						cPortalItem_Style4.ImgType = cReader.readInt();
						cPortalItem_Style4.ShowType = cReader.readInt();
						cPortalItem_Style4.IsRecommend = cReader
								.readInt();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style5 cPortalItem_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
						cPortalItem_StyleALL.Item_Style5 = cPortalItem_Style5;
						cReader.recordBegin();
						cPortalItem_Style5.Title = cReader.readString();
						cPortalItem_Style5.SubTitle = cReader.readString();
						cPortalItem_Style5.Introduce = cReader.readString();
						cPortalItem_Style5.InnerHtml = cReader.readString();
						cPortalItem_Style5.MaxRows = cReader.readInt();
						cPortalItem_Style5.ID = cReader.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style6 cPortalItem_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
						cPortalItem_StyleALL.Item_Style6 = cPortalItem_Style6;
						cReader.recordBegin();
						cPortalItem_Style6.UpButton = cReader.readString();
						cPortalItem_Style6.CenterButton = cReader
								.readString();
						cPortalItem_Style6.CenterButtonAction = cReader
								.readString();
						cPortalItem_Style6.DownButton = cReader.readString();
						cPortalItem_Style6.ID = cReader.readString();
						cPortalItem_Style6.UpHref = cReader.readString();
						cPortalItem_Style6.DownHref = cReader.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style7 cPortalItem_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
						cPortalItem_StyleALL.Item_Style7 = cPortalItem_Style7;
						cReader.recordBegin();
						cPortalItem_Style7.MockType = cReader.readInt();
						cPortalItem_Style7.Caption = cReader.readString();
						cPortalItem_Style7.Img = cReader.readString();
						cPortalItem_Style7.Href = cReader.readString();
						cPortalItem_Style7.ID = cReader.readString();
						cPortalItem_Style7.ResID = cReader.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style8 cPortalItem_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
						cPortalItem_StyleALL.Item_Style8 = cPortalItem_Style8;
						cReader.recordBegin();
						cPortalItem_Style8.ResID = cReader.readString();
						cPortalItem_Style8.ResType = cReader.readString();
						cPortalItem_Style8.OldPandaResType = cReader
								.readString();
						cPortalItem_Style8.Img = cReader.readString();
						cPortalItem_Style8.Title = cReader.readString();
						cPortalItem_Style8.PriceIcon = cReader.readString();
						cPortalItem_Style8.Star = cReader.readString();
						cPortalItem_Style8.HasCollect = cReader.readInt();
						cPortalItem_Style8.FlowerNum = cReader.readString();
						cPortalItem_Style8.EggNum = cReader.readString();
						cPortalItem_Style8.CollectAction = cReader
								.readString();
						cPortalItem_Style8.ShareBookUrl = cReader
								.readString();
						cPortalItem_Style8.BookOtherInfo = cReader
								.readString();
						cPortalItem_Style8.HasFlower = cReader.readInt();
						cPortalItem_Style8.HasEgg = cReader.readInt();
						cPortalItem_Style8.ID = cReader.readString();
						cPortalItem_Style8.TitleMessage = cReader
								.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style9 cPortalItem_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
						cPortalItem_StyleALL.Item_Style9 = cPortalItem_Style9;
						cReader.recordBegin();
						cPortalItem_Style9.Img = cReader.readString();
						cPortalItem_Style9.BookHref = cReader.readString();
						cPortalItem_Style9.UserName = cReader.readString();
						cPortalItem_Style9.UserNameHref = cReader
								.readString();
						cPortalItem_Style9.SubTitle = cReader.readString();
						cPortalItem_Style9.CommentTitle = cReader
								.readString();
						cPortalItem_Style9.Content = cReader.readString();
						cPortalItem_Style9.StatInfo = cReader.readString();
						cPortalItem_Style9.Score = cReader.readInt();
						cPortalItem_Style9.UpCount = cReader.readString();
						cPortalItem_Style9.MsgCount = cReader.readString();
						cPortalItem_Style9.RewardCoin = cReader
								.readString();
						cPortalItem_Style9.IsClub = cReader.readInt();
						cPortalItem_Style9.IsUp = cReader.readInt();
						cPortalItem_Style9.Href = cReader.readString();
						cPortalItem_Style9.ReplyHref = cReader
								.readString();
						cPortalItem_Style9.MaxRows = cReader.readInt();
						cPortalItem_Style9.IsCommentDetail = cReader
								.readInt();
						cPortalItem_Style9.HasUpVote = cReader
								.readInt();
						int Child_Count = cReader.readInt();
						// Same single-child rule as the Style 9 branch above: any positive count
						// reads exactly one child record.
						if (Child_Count > 0) {
							PortalItem_Style9_Child cPortalItem_Style9_Child = ProtocolData.getInstance().new PortalItem_Style9_Child();
							cPortalItem_Style9.ChildList = cPortalItem_Style9_Child;
							cReader.recordBegin();
							cPortalItem_Style9_Child.Img = cReader
									.readString();
							cPortalItem_Style9_Child.BookHref = cReader
									.readString();
							cPortalItem_Style9_Child.UserName = cReader
									.readString();
							cPortalItem_Style9_Child.UserNameHref = cReader
									.readString();
							cPortalItem_Style9_Child.SubTitle = cReader
									.readString();
							cPortalItem_Style9_Child.CommentTitle = cReader
									.readString();
							cPortalItem_Style9_Child.Content = cReader
									.readString();
							cPortalItem_Style9_Child.StatInfo = cReader
									.readString();
							cPortalItem_Style9_Child.Score = cReader
									.readInt();
							cPortalItem_Style9_Child.UpCount = cReader
									.readString();
							cPortalItem_Style9_Child.MsgCount = cReader
									.readString();
							cPortalItem_Style9_Child.RewardCoin = cReader
									.readString();
							cPortalItem_Style9_Child.IsClub = cReader
									.readInt();
							cPortalItem_Style9_Child.IsUp = cReader
									.readInt();
							cPortalItem_Style9_Child.Href = cReader
									.readString();
							cPortalItem_Style9_Child.ReplyHref = cReader
									.readString();
							cPortalItem_Style9_Child.MaxRows = cReader
									.readInt();
							cPortalItem_Style9_Child.IsCommentDetail = cReader
									.readInt();
							cPortalItem_Style9_Child.HasUpVote = cReader
									.readInt();
							cPortalItem_Style9_Child.CommentID = cReader
									.readString();
							cPortalItem_Style9_Child.ID = cReader
									.readString();
							cReader.recordEnd();
						}
						cPortalItem_Style9.CommentID = cReader
								.readString();
						cPortalItem_Style9.ID = cReader.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style10 cPortalItem_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
						cPortalItem_StyleALL.Item_Style10 = cPortalItem_Style10;
						cReader.recordBegin();
						cPortalItem_Style10.Img = cReader.readString();
						cPortalItem_Style10.HeroStarImg = cReader
								.readString();
						cPortalItem_Style10.HeroLevelImg = cReader
								.readString();
						cPortalItem_Style10.HeroStar = cReader.readInt();
						cPortalItem_Style10.UserAccount = cReader
								.readString();
						cPortalItem_Style10.StatInfo = cReader
								.readString();
						cPortalItem_Style10.RightInfo = cReader
								.readString();
						cPortalItem_Style10.HeroAreaType = cReader.readInt();
						cPortalItem_Style10.ID = cReader.readString();
						cPortalItem_Style10.UserNameHref = cReader
								.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style11 cPortalItem_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
						cPortalItem_StyleALL.Item_Style11 = cPortalItem_Style11;
						cReader.recordBegin();
						cPortalItem_Style11.ChildList = new ArrayList<PortalItem_Style11_Child>();
						int Child_Count = cReader.readInt();
						for (int k = 0; k < Child_Count; k++) {
							PortalItem_Style11_Child cPortalItem_Style11_Child = ProtocolData.getInstance().new PortalItem_Style11_Child();
							cReader.recordBegin();
							cPortalItem_Style11_Child.LengthInfo = cReader
									.readString();
							cPortalItem_Style11_Child.MessageInfo = cReader
									.readString();
							cPortalItem_Style11_Child.TicketInfo = cReader
									.readString();
							cReader.recordEnd();
							cPortalItem_Style11.ChildList
									.add(k, cPortalItem_Style11_Child);
						}
						cPortalItem_Style11.ID = cReader.readString();
						cReader.recordEnd();

					}

					if (cReader.readInt() > 0) {
						PortalItem_Style12 cPortalItem_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
						cPortalItem_StyleALL.Item_Style12 = cPortalItem_Style12;
						cReader.recordBegin();
						cPortalItem_Style12.ID = cReader.readString();
						cPortalItem_Style12.UserRewardMessageInfo = cReader
								.readString();
						cPortalItem_Style12.UserRewardButtonCaption = cReader
								.readString();
						cPortalItem_Style12.UserRewardActionUrl = cReader
								.readString();
						cPortalItem_Style12.RewardItemList = new ArrayList<PortalItem_Style12_Child>();
						int Child_Count = cReader.readInt();
						for (int k = 0; k < Child_Count; k++) {
							PortalItem_Style12_Child cPortalItem_Style12_Child = ProtocolData.getInstance().new PortalItem_Style12_Child();
							cReader.recordBegin();
							cPortalItem_Style12_Child.Caption = cReader
									.readString();
							cPortalItem_Style12_Child.RewardImgType = cReader
									.readInt();
							cPortalItem_Style12_Child.GetCoinCount = cReader
									.readString();
							cReader.recordEnd();
							cPortalItem_Style12.RewardItemList.add(k,
									cPortalItem_Style12_Child);
						}
						cPortalItem_Style12.GiftDetailHref = cReader
								.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style13 cPortalItem_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
						cPortalItem_StyleALL.Item_Style13 = cPortalItem_Style13;
						cReader.recordBegin();
						cPortalItem_Style13.ID = cReader.readString();
						cPortalItem_Style13.LeftIcon = cReader.readString();
						cPortalItem_Style13.Left = cReader.readString();
						cPortalItem_Style13.LeftHref = cReader.readString();
						cPortalItem_Style13.RightIcon = cReader
								.readString();
						cPortalItem_Style13.Right = cReader.readString();
						cPortalItem_Style13.RightHref = cReader
								.readString();
						cPortalItem_Style13.HasSort = cReader.readInt();
						cPortalItem_Style13.AnimateTimer = cReader
								.readInt();
						cPortalItem_Style13.AnimateOneScreenTimer = cReader
								.readInt();
						cPortalItem_Style13.AnimateType = cReader
								.readInt();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style14 cPortalItem_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
						cPortalItem_StyleALL.Item_Style14 = cPortalItem_Style14;
						cReader.recordBegin();
						cPortalItem_Style14.ID = cReader.readString();
						cPortalItem_Style14.Title = cReader.readString();
						cPortalItem_Style14.Content = cReader.readString();
						cPortalItem_Style14.Href = cReader.readString();
						cPortalItem_Style14.MaxLength = cReader.readInt();
						cPortalItem_Style14.MinLength = cReader.readInt();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style15 cPortalItem_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
						cPortalItem_StyleALL.Item_Style15 = cPortalItem_Style15;
						cReader.recordBegin();
						cPortalItem_Style15.ID = cReader.readString();
						cPortalItem_Style15.Title = cReader.readString();
						cPortalItem_Style15.SubTitle = cReader.readString();
						cPortalItem_Style15.Img = cReader.readString();
						cPortalItem_Style15.Href = cReader.readString();
						cPortalItem_Style15.Author = cReader.readString();
						cPortalItem_Style15.ResID = cReader.readString();
						cPortalItem_Style15.ResType = cReader.readString();
						cPortalItem_Style15.Introduction = cReader
								.readString();
						cPortalItem_Style15.TagCount = cReader.readInt();
						cPortalItem_Style15.DefaultSelCount = cReader
								.readInt();
						cPortalItem_Style15.AdminRecommendUrl = cReader
								.readString();
						cReader.recordEnd();
					}

					if (cReader.readInt() > 0) {
						PortalItem_Style16 cPortalItem_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
						cPortalItem_StyleALL.Item_Style16 = cPortalItem_Style16;
						cReader.recordBegin();
						cPortalItem_Style16.ID = cReader.readString();
						cPortalItem_Style16.Href = cReader.readString();
						cPortalItem_Style16.RecordCount = cReader.readInt();
						cPortalItem_Style16.ChildList = new ArrayList<PortalItem_Style16_Child>();
						int Child_Count = cReader.readInt();
						for (int k = 0; k < Child_Count; k++) {
							PortalItem_Style16_Child cPortalItem_Style16_Child = ProtocolData.getInstance().new PortalItem_Style16_Child();
							cReader.recordBegin();
							cPortalItem_Style16_Child.Title = cReader
									.readString();
							cPortalItem_Style16_Child.Href = cReader
									.readString();
							cPortalItem_Style16_Child.IsPrivate = cReader
									.readInt();
							cReader.recordEnd();
							cPortalItem_Style16.ChildList.add(k,
									cPortalItem_Style16_Child);
						}
						cReader.recordEnd();
					}
					
					// Style 17 is the last slot. Only the entry's closing recordEnd follows it.
					if(cReader.readInt() > 0) {
						PortalItem_Style17 cPortalItem_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
						cPortalItem_StyleALL.Item_Style17 = cPortalItem_Style17;
						cReader.recordBegin();
						cPortalItem_Style17.ID = cReader.readString();
						cPortalItem_Style17.Title = cReader.readString();
						cPortalItem_Style17.SubTitle = cReader.readString();
						cPortalItem_Style17.ExtendTitle = cReader.readString();
						cPortalItem_Style17.Content = cReader.readString();
						cReader.recordEnd();
					}

					// Closes the per-entry record opened before the seventeen flags.
					cReader.recordEnd();

					cPortalForm.DataItemList_Tmp.add(j, cPortalItem_StyleALL);
				}

				// These three form trailer fields follow the temporary list on the wire, so they
				// are read only after all of its entries.
				cPortalForm.FormNextUpdateTimeSpan = cReader.readInt();
				cPortalForm.FormNextUpdateInterfaceUrl = cReader.readString();
				cPortalForm.FormName = cReader.readString();
				// Closes the form record opened at the start of the loop body.
				cReader.recordEnd();
				
				cResponse.FormList.add(i, cPortalForm);
			}
			
			// FocusFormName follows the last form, so it is read only after the form loop ends.
			cResponse.FocusFormName = cReader.readString();
			// Closes the response record opened right after the presence flag.
			cReader.recordEnd();
		}
		
		// Returns null when the presence flag was zero or negative. Otherwise returns the filled
		// response.
		return cResponse;
	}

}
