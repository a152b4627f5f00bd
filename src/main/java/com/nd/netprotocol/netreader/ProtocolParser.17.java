package com.nd.netprotocol.netreader;

import java.util.ArrayList;

import com.nd.netprotocol.netreader.ProtocolData.*;

public class ProtocolParser {

	/**
	 * Parses the 5002 protocol response: the portal response header, its forms and their data items.
	 */
	private static BaseProtocalData parseProtocol_5002( NetReader NR ) {
		// A null reader gives null rather than an exception.
		if (NR == null) return null;
		// This leading int is consumed even when it is positive. Zero or a negative value means no
		// body follows, and null is returned without further reads.
		if (NR.readInt() <= 0) return null;

		// The data classes are inner classes of ProtocolData, so each instance is created through
		// the object returned by getInstance().
		Response_5000 response = ProtocolData.getInstance().new Response_5000();
		// Opens the outermost record, which is closed after FocusFormName. Every recordBegin in
		// this method is matched by a recordEnd in the same block, nesting response, form, item
		// and child records. A new field must be read between the pair of the record it belongs
		// to.
		NR.recordBegin();
		response.ActionID = NR.readString();
		response.ApplicationID = NR.readString();		
		response.NextUpdateTimeSpan = NR.readInt(); //NextUpdateTimeSpan	
		response.Title = NR.readString();
		response.FocusTabID = NR.readInt(); //FocusTabID	
		response.FrameName = NR.readString();
		
		//FormList
		response.FormList = new ArrayList<PortalForm>();
		// The count is read once, in the loop initializer. Zero or a negative count gives an empty
		// list and reads nothing more for that list. The same holds for every item and child count
		// below.
		for (int i = 0, formCount = NR.readInt(); i < formCount; i++) {
			PortalForm form = ProtocolData.getInstance().new PortalForm();
			NR.recordBegin();
			form.Style = NR.readInt(); //Style	
			form.Caption = NR.readString();
			form.SubCaption = NR.readString();
			form.GroupIndex = NR.readInt(); //GroupIndex	
			form.TabButtonCaption = NR.readString();
			form.TabButtonAction = NR.readString();
			form.ListButtonAction = NR.readString();
			// The form's RecordCount is read as a 64-bit value, while the Style16 item's
			// RecordCount is read with readInt. Each width must stay as written to keep later
			// reads aligned.
			form.RecordCount = NR.readInt64(); //RecordCount	
			form.RowCol = NR.readInt(); //RowCol	
			form.Align = NR.readInt(); //Align	
		
			// Only styles 1 to 17 carry an item list. For any other Style no count and no items
			// are read, so the next int taken is the DataItemList_Tmp count. The stream must then
			// hold no style list, or every later read shifts. DataItemList is also left unassigned
			// in that case.
			if (form.Style == 1) {
				//DataItemList_Style1
				form.DataItemList = new ArrayList<PortalItem_Style1>();
				// Example: for Style 3 with an item count of 2, two records are read, each holding
				// six strings, the HasSort int and the ID string.
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style1 item = ProtocolData.getInstance().new PortalItem_Style1();
					NR.recordBegin();
					item.Title = NR.readString();
					item.Img = NR.readString();
					item.Href = NR.readString();
					item.Timer = NR.readInt(); //Timer	
					item.CanNotChange = NR.readInt(); //CanNotChange	
					item.ID = NR.readString();
					NR.recordEnd();
					// j always equals the list's current size here, so add(j, item) appends.
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 2) {
				//DataItemList_Style2
				form.DataItemList = new ArrayList<PortalItem_Style2>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style2 item = ProtocolData.getInstance().new PortalItem_Style2();
					NR.recordBegin();
					item.Title = NR.readString();
					item.Img = NR.readString();
					item.Href = NR.readString();
					item.ID = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 3) {
				//DataItemList_Style3
				form.DataItemList = new ArrayList<PortalItem_Style3>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style3 item = ProtocolData.getInstance().new PortalItem_Style3();
					NR.recordBegin();
					item.LeftIcon = NR.readString();
					item.Left = NR.readString();
					item.LeftHref = NR.readString();
					item.RightIcon = NR.readString();
					item.Right = NR.readString();
					item.RightHref = NR.readString();
					item.HasSort = NR.readInt(); //HasSort	
					item.ID = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 4) {
				//DataItemList_Style4
				form.DataItemList = new ArrayList<PortalItem_Style4>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style4 item = ProtocolData.getInstance().new PortalItem_Style4();
					NR.recordBegin();
					item.Img = NR.readString();
					item.Title = NR.readString();
					item.SubTitleIcon = NR.readString();
					item.SubTitle = NR.readString();
					item.Introduce = NR.readString();
					item.UpdateInfo = NR.readString();
					item.Star = NR.readString();
					item.StatInfo = NR.readString();
					item.RightIcon = NR.readString();
					item.RightInfo = NR.readString();
					item.RightAction = NR.readString();
					item.Href = NR.readString();
					item.ID = NR.readString();
					item.RightImg = NR.readString();
					item.RightImgText = NR.readString();
					item.BackGroundHref = NR.readString();
					item.ImgType = NR.readInt(); //ImgType	
					item.ShowType = NR.readInt(); //ShowType	
					item.IsRecommend = NR.readInt(); //IsRecommend	
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 5) {
				//DataItemList_Style5
				form.DataItemList = new ArrayList<PortalItem_Style5>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style5 item = ProtocolData.getInstance().new PortalItem_Style5();
					NR.recordBegin();
					item.Title = NR.readString();
					item.SubTitle = NR.readString();
					item.Introduce = NR.readString();
					item.InnerHtml = NR.readString();
					item.MaxRows = NR.readInt(); //MaxRows	
					item.ID = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 6) {
				//DataItemList_Style6
				form.DataItemList = new ArrayList<PortalItem_Style6>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style6 item = ProtocolData.getInstance().new PortalItem_Style6();
					NR.recordBegin();
					item.UpButton = NR.readString();
					item.CenterButton = NR.readString();
					item.CenterButtonAction = NR.readString();
					item.DownButton = NR.readString();
					item.ID = NR.readString();
					item.UpHref = NR.readString();
					item.DownHref = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 7) {
				//DataItemList_Style7
				form.DataItemList = new ArrayList<PortalItem_Style7>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style7 item = ProtocolData.getInstance().new PortalItem_Style7();
					NR.recordBegin();
					item.MockType = NR.readInt(); //MockType	
					item.Caption = NR.readString();
					item.Img = NR.readString();
					item.Href = NR.readString();
					item.ID = NR.readString();
					item.ResID = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 8) {
				//DataItemList_Style8
				form.DataItemList = new ArrayList<PortalItem_Style8>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style8 item = ProtocolData.getInstance().new PortalItem_Style8();
					NR.recordBegin();
					item.ResID = NR.readString();
					item.ResType = NR.readString();
					item.OldPandaResType = NR.readString();
					item.Img = NR.readString();
					item.Title = NR.readString();
					item.PriceIcon = NR.readString();
					item.Star = NR.readString();
					item.HasCollect = NR.readInt(); //HasCollect	
					item.FlowerNum = NR.readString();
					item.EggNum = NR.readString();
					item.CollectAction = NR.readString();
					item.ShareBookUrl = NR.readString();
					item.BookOtherInfo = NR.readString();
					item.HasFlower = NR.readInt(); //HasFlower	
					item.HasEgg = NR.readInt(); //HasEgg	
					item.ID = NR.readString();
					item.TitleMessage = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 9) {
				//DataItemList_Style9
				form.DataItemList = new ArrayList<PortalItem_Style9>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style9 item = ProtocolData.getInstance().new PortalItem_Style9();
					NR.recordBegin();
					item.Img = NR.readString();
					item.BookHref = NR.readString();
					item.UserName = NR.readString();
					item.UserNameHref = NR.readString();
					item.SubTitle = NR.readString();
					item.CommentTitle = NR.readString();
					item.Content = NR.readString();
					item.StatInfo = NR.readString();
					item.Score = NR.readInt(); //Score	
					item.UpCount = NR.readString();
					item.MsgCount = NR.readString();
					item.RewardCoin = NR.readString();
					item.IsClub = NR.readInt(); //IsClub	
					item.IsUp = NR.readInt(); //IsUp	
					item.Href = NR.readString();
					item.ReplyHref = NR.readString();
					item.MaxRows = NR.readInt(); //MaxRows	
					item.IsCommentDetail = NR.readInt(); //IsCommentDetail	
					item.HasUpVote = NR.readInt(); //HasUpVote	
					// This presence int sits between HasUpVote and the item's CommentID.
					int childPresent = NR.readInt();
					// The nested child record, with its own recordBegin/recordEnd, is read only
					// when childPresent > 0. Otherwise ChildList is not assigned by this code and
					// no child fields are consumed.
					if (childPresent > 0) {
						item.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
					
					//ChildList
					PortalItem_Style9_Child child = item.ChildList;
					NR.recordBegin();
					child.Img = NR.readString();
					child.BookHref = NR.readString();
					child.UserName = NR.readString();
					child.UserNameHref = NR.readString();
					child.SubTitle = NR.readString();
					child.CommentTitle = NR.readString();
					child.Content = NR.readString();
					child.StatInfo = NR.readString();
					child.Score = NR.readInt(); //Score	
					child.UpCount = NR.readString();
					child.MsgCount = NR.readString();
					child.RewardCoin = NR.readString();
					child.IsClub = NR.readInt(); //IsClub	
					child.IsUp = NR.readInt(); //IsUp	
					child.Href = NR.readString();
					child.ReplyHref = NR.readString();
					child.MaxRows = NR.readInt(); //MaxRows	
					child.IsCommentDetail = NR.readInt(); //IsCommentDetail	
					child.HasUpVote = NR.readInt(); //HasUpVote	
					child.CommentID = NR.readString();
					child.ID = NR.readString();
					NR.recordEnd();
					}
					// CommentID and ID come after the optional child. They are the last two
					// strings of the item whether or not a child was read.
					item.CommentID = NR.readString();
					item.ID = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 10) {
				//DataItemList_Style10
				form.DataItemList = new ArrayList<PortalItem_Style10>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style10 item = ProtocolData.getInstance().new PortalItem_Style10();
					NR.recordBegin();
					item.Img = NR.readString();
					item.HeroStarImg = NR.readString();
					item.HeroLevelImg = NR.readString();
					item.HeroStar = NR.readInt(); //HeroStar	
					item.UserAccount = NR.readString();
					item.StatInfo = NR.readString();
					item.RightInfo = NR.readString();
					item.HeroAreaType = NR.readInt(); //HeroAreaType	
					item.ID = NR.readString();
					item.UserNameHref = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 11) {
				//DataItemList_Style11
				form.DataItemList = new ArrayList<PortalItem_Style11>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style11 item = ProtocolData.getInstance().new PortalItem_Style11();
					NR.recordBegin();
					
					//ChildList
					item.ChildList = new ArrayList<PortalItem_Style11_Child>();
					// A Style11 item holds only a child list and its ID. The child count and all
					// children come before the ID.
					for (int k = 0, childCount = NR.readInt(); k < childCount; k++) {
						PortalItem_Style11_Child child = ProtocolData.getInstance().new PortalItem_Style11_Child();
						NR.recordBegin();
						child.LengthInfo = NR.readString();
						child.MessageInfo = NR.readString();
						child.TicketInfo = NR.readString();
						NR.recordEnd();
						item.ChildList.add(k, child);
					}
					item.ID = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 12) {
				//DataItemList_Style12
				form.DataItemList = new ArrayList<PortalItem_Style12>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style12 item = ProtocolData.getInstance().new PortalItem_Style12();
					NR.recordBegin();
					// From Style12 onward, ID is the first field of the item, unlike styles 1 to
					// 11 where it comes later. The read order here is the wire order.
					item.ID = NR.readString();
					item.UserRewardMessageInfo = NR.readString();
					item.UserRewardButtonCaption = NR.readString();
					item.UserRewardActionUrl = NR.readString();
					
					//RewardItemList
					item.RewardItemList = new ArrayList<PortalItem_Style12_Child>();
					// The reward list sits between UserRewardActionUrl and GiftDetailHref.
					// GiftDetailHref is read only after the last child.
					for (int k = 0, childCount = NR.readInt(); k < childCount; k++) {
						PortalItem_Style12_Child child = ProtocolData.getInstance().new PortalItem_Style12_Child();
						NR.recordBegin();
						child.Caption = NR.readString();
						child.RewardImgType = NR.readInt(); //RewardImgType	
						child.GetCoinCount = NR.readString();
						NR.recordEnd();
						item.RewardItemList.add(k, child);
					}
					item.GiftDetailHref = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 13) {
				//DataItemList_Style13
				form.DataItemList = new ArrayList<PortalItem_Style13>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style13 item = ProtocolData.getInstance().new PortalItem_Style13();
					NR.recordBegin();
					item.ID = NR.readString();
					item.LeftIcon = NR.readString();
					item.Left = NR.readString();
					item.LeftHref = NR.readString();
					item.RightIcon = NR.readString();
					item.Right = NR.readString();
					item.RightHref = NR.readString();
					item.HasSort = NR.readInt(); //HasSort	
					item.AnimateTimer = NR.readInt(); //AnimateTimer	
					item.AnimateOneScreenTimer = NR.readInt(); //AnimateOneScreenTimer	
					item.AnimateType = NR.readInt(); //AnimateType	
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 14) {
				//DataItemList_Style14
				form.DataItemList = new ArrayList<PortalItem_Style14>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style14 item = ProtocolData.getInstance().new PortalItem_Style14();
					NR.recordBegin();
					item.ID = NR.readString();
					item.Title = NR.readString();
					item.Content = NR.readString();
					item.Href = NR.readString();
					item.MaxLength = NR.readInt(); //MaxLength	
					item.MinLength = NR.readInt(); //MinLength	
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 15) {
				//DataItemList_Style15
				form.DataItemList = new ArrayList<PortalItem_Style15>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style15 item = ProtocolData.getInstance().new PortalItem_Style15();
					NR.recordBegin();
					item.ID = NR.readString();
					item.Title = NR.readString();
					item.SubTitle = NR.readString();
					item.Img = NR.readString();
					item.Href = NR.readString();
					item.Author = NR.readString();
					item.ResID = NR.readString();
					item.ResType = NR.readString();
					item.Introduction = NR.readString();
					item.TagCount = NR.readInt(); //TagCount	
					item.DefaultSelCount = NR.readInt(); //DefaultSelCount	
					item.AdminRecommendUrl = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 16) {
				//DataItemList_Style16
				form.DataItemList = new ArrayList<PortalItem_Style16>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style16 item = ProtocolData.getInstance().new PortalItem_Style16();
					NR.recordBegin();
					item.ID = NR.readString();
					item.Href = NR.readString();
					item.RecordCount = NR.readInt(); //RecordCount	
					
					//ChildList
					item.ChildList = new ArrayList<PortalItem_Style16_Child>();
					// A Style16 item ends with its child list. Nothing more is read before the
					// item record closes.
					for (int k = 0, childCount = NR.readInt(); k < childCount; k++) {
						PortalItem_Style16_Child child = ProtocolData.getInstance().new PortalItem_Style16_Child();
						NR.recordBegin();
						child.Title = NR.readString();
						child.Href = NR.readString();
						child.IsPrivate = NR.readInt(); //IsPrivate	
						NR.recordEnd();
						item.ChildList.add(k, child);
					}
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			} else if (form.Style == 17) {
				//DataItemList_Style17
				form.DataItemList = new ArrayList<PortalItem_Style17>();
				for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
					PortalItem_Style17 item = ProtocolData.getInstance().new PortalItem_Style17();
					NR.recordBegin();
					item.ID = NR.readString();
					item.Title = NR.readString();
					item.SubTitle = NR.readString();
					item.ExtendTitle = NR.readString();
					item.Content = NR.readString();
					NR.recordEnd();
					form.DataItemList.add(j, item);
				}
			}
			
			//DataItemList_Tmp
			form.DataItemList_Tmp = new ArrayList<PortalItem_StyleALL>();
			// This list is read for every form, including forms whose Style has no item list
			// above. Its count immediately follows the style list, or Align when there is none.
			for (int j = 0, itemCount = NR.readInt(); j < itemCount; j++) {
				PortalItem_StyleALL allItem = ProtocolData.getInstance().new PortalItem_StyleALL();
				// Each element is one record wrapping all 17 presence ints and whichever slot
				// records are present.
				NR.recordBegin();
		
				// Each of the 17 slots opens with a presence int. These are read in fixed order,
				// Style1 to Style17, whatever the form's own Style. A value above zero means the
				// slot's record follows. Zero or a negative value means nothing follows and the
				// slot is not assigned here. Example: presence values 0, 1, then fifteen 0s read
				// one Style2 record of four strings plus sixteen bare ints.
				int present = NR.readInt();
				// Everything down to the matching closing brace, including the nested
				// recordBegin/recordEnd pair, runs only when present > 0. An absent slot consumes
				// just its presence int.
				if (present > 0) {
					allItem.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
				
				//Item_Style1
				PortalItem_Style1 item = allItem.Item_Style1;
				// The layout of this slot matches the Style1 item record read in the list above.
				// The two read sequences must change together to stay in step with the stream.
				NR.recordBegin();
				item.Title = NR.readString();
				item.Img = NR.readString();
				item.Href = NR.readString();
				item.Timer = NR.readInt(); //Timer	
				item.CanNotChange = NR.readInt(); //CanNotChange	
				item.ID = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();
				
				//Item_Style2
				PortalItem_Style2 item = allItem.Item_Style2;
				NR.recordBegin();
				item.Title = NR.readString();
				item.Img = NR.readString();
				item.Href = NR.readString();
				item.ID = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();
				
				//Item_Style3
				PortalItem_Style3 item = allItem.Item_Style3;
				NR.recordBegin();
				item.LeftIcon = NR.readString();
				item.Left = NR.readString();
				item.LeftHref = NR.readString();
				item.RightIcon = NR.readString();
				item.Right = NR.readString();
				item.RightHref = NR.readString();
				item.HasSort = NR.readInt(); //HasSort	
				item.ID = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();
				
				//Item_Style4
				PortalItem_Style4 item = allItem.Item_Style4;
				NR.recordBegin();
				item.Img = NR.readString();
				item.Title = NR.readString();
				item.SubTitleIcon = NR.readString();
				item.SubTitle = NR.readString();
				item.Introduce = NR.readString();
				item.UpdateInfo = NR.readString();
				item.Star = NR.readString();
				item.StatInfo = NR.readString();
				item.RightIcon = NR.readString();
				item.RightInfo = NR.readString();
				item.RightAction = NR.readString();
				item.Href = NR.readString();
				item.ID = NR.readString();
				item.RightImg = NR.readString();
				item.RightImgText = NR.readString();
				item.BackGroundHref = NR.readString();
				item.ImgType = NR.readInt(); //ImgType	
				item.ShowType = NR.readInt(); //ShowType	
				item.IsRecommend = NR.readInt(); //IsRecommend	
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();
				
				//Item_Style5
				PortalItem_Style5 item = allItem.Item_Style5;
				NR.recordBegin();
				item.Title = NR.readString();
				item.SubTitle = NR.readString();
				item.Introduce = NR.readString();
				item.InnerHtml = NR.readString();
				item.MaxRows = NR.readInt(); //MaxRows	
				item.ID = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();
				
				//Item_Style6
				PortalItem_Style6 item = allItem.Item_Style6;
				NR.recordBegin();
				item.UpButton = NR.readString();
				item.CenterButton = NR.readString();
				item.CenterButtonAction = NR.readString();
				item.DownButton = NR.readString();
				item.ID = NR.readString();
				item.UpHref = NR.readString();
				item.DownHref = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();
				
				//Item_Style7
				PortalItem_Style7 item = allItem.Item_Style7;
				NR.recordBegin();
				item.MockType = NR.readInt(); //MockType	
				item.Caption = NR.readString();
				item.Img = NR.readString();
				item.Href = NR.readString();
				item.ID = NR.readString();
				item.ResID = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();
				
				//Item_Style8
				PortalItem_Style8 item = allItem.Item_Style8;
				NR.recordBegin();
				item.ResID = NR.readString();
				item.ResType = NR.readString();
				item.OldPandaResType = NR.readString();
				item.Img = NR.readString();
				item.Title = NR.readString();
				item.PriceIcon = NR.readString();
				item.Star = NR.readString();
				item.HasCollect = NR.readInt(); //HasCollect	
				item.FlowerNum = NR.readString();
				item.EggNum = NR.readString();
				item.CollectAction = NR.readString();
				item.ShareBookUrl = NR.readString();
				item.BookOtherInfo = NR.readString();
				item.HasFlower = NR.readInt(); //HasFlower	
				item.HasEgg = NR.readInt(); //HasEgg	
				item.ID = NR.readString();
				item.TitleMessage = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();
				
				//Item_Style9
				PortalItem_Style9 item = allItem.Item_Style9;
				NR.recordBegin();
				item.Img = NR.readString();
				item.BookHref = NR.readString();
				item.UserName = NR.readString();
				item.UserNameHref = NR.readString();
				item.SubTitle = NR.readString();
				item.CommentTitle = NR.readString();
				item.Content = NR.readString();
				item.StatInfo = NR.readString();
				item.Score = NR.readInt(); //Score	
				item.UpCount = NR.readString();
				item.MsgCount = NR.readString();
				item.RewardCoin = NR.readString();
				item.IsClub = NR.readInt(); //IsClub	
				item.IsUp = NR.readInt(); //IsUp	
				item.Href = NR.readString();
				item.ReplyHref = NR.readString();
				item.MaxRows = NR.readInt(); //MaxRows	
				item.IsCommentDetail = NR.readInt(); //IsCommentDetail	
				item.HasUpVote = NR.readInt(); //HasUpVote	
				// Same rule as the list version: the child record is read only when this int is
				// above zero, and CommentID and ID follow it either way.
				int childPresent = NR.readInt();
				if (childPresent > 0) {
					item.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
				
				//ChildList
				PortalItem_Style9_Child child = item.ChildList;
				NR.recordBegin();
				child.Img = NR.readString();
				child.BookHref = NR.readString();
				child.UserName = NR.readString();
				child.UserNameHref = NR.readString();
				child.SubTitle = NR.readString();
				child.CommentTitle = NR.readString();
				child.Content = NR.readString();
				child.StatInfo = NR.readString();
				child.Score = NR.readInt(); //Score	
				child.UpCount = NR.readString();
				child.MsgCount = NR.readString();
				child.RewardCoin = NR.readString();
				child.IsClub = NR.readInt(); //IsClub	
				child.IsUp = NR.readInt(); //IsUp	
				child.Href = NR.readString();
				child.ReplyHref = NR.readString();
				child.MaxRows = NR.readInt(); //MaxRows	
				child.IsCommentDetail = NR.readInt(); //IsCommentDetail	
				child.HasUpVote = NR.readInt(); //HasUpVote	
				child.CommentID = NR.readString();
				child.ID = NR.readString();
				NR.recordEnd();
				}
				item.CommentID = NR.readString();
				item.ID = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
				
				//Item_Style10
				PortalItem_Style10 item = allItem.Item_Style10;
				NR.recordBegin();
				item.Img = NR.readString();
				item.HeroStarImg = NR.readString();
				item.HeroLevelImg = NR.readString();
				item.HeroStar = NR.readInt(); //HeroStar	
				item.UserAccount = NR.readString();
				item.StatInfo = NR.readString();
				item.RightInfo = NR.readString();
				item.HeroAreaType = NR.readInt(); //HeroAreaType	
				item.ID = NR.readString();
				item.UserNameHref = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();
				
				//Item_Style11
				PortalItem_Style11 item = allItem.Item_Style11;
				NR.recordBegin();
				
				//ChildList
				item.ChildList = new ArrayList<PortalItem_Style11_Child>();
				// The child count and children precede the slot's ID, as in the Style11 list.
				for (int k = 0, childCount = NR.readInt(); k < childCount; k++) {
					PortalItem_Style11_Child child = ProtocolData.getInstance().new PortalItem_Style11_Child();
					NR.recordBegin();
					child.LengthInfo = NR.readString();
					child.MessageInfo = NR.readString();
					child.TicketInfo = NR.readString();
					NR.recordEnd();
					item.ChildList.add(k, child);
				}
				item.ID = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
				
				//Item_Style12
				PortalItem_Style12 item = allItem.Item_Style12;
				NR.recordBegin();
				item.ID = NR.readString();
				item.UserRewardMessageInfo = NR.readString();
				item.UserRewardButtonCaption = NR.readString();
				item.UserRewardActionUrl = NR.readString();
				
				//RewardItemList
				item.RewardItemList = new ArrayList<PortalItem_Style12_Child>();
				// GiftDetailHref follows the last reward child, as in the Style12 list.
				for (int k = 0, childCount = NR.readInt(); k < childCount; k++) {
					PortalItem_Style12_Child child = ProtocolData.getInstance().new PortalItem_Style12_Child();
					NR.recordBegin();
					child.Caption = NR.readString();
					child.RewardImgType = NR.readInt(); //RewardImgType	
					child.GetCoinCount = NR.readString();
					NR.recordEnd();
					item.RewardItemList.add(k, child);
				}
				item.GiftDetailHref = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();
				
				//Item_Style13
				PortalItem_Style13 item = allItem.Item_Style13;
				NR.recordBegin();
				item.ID = NR.readString();
				item.LeftIcon = NR.readString();
				item.Left = NR.readString();
				item.LeftHref = NR.readString();
				item.RightIcon = NR.readString();
				item.Right = NR.readString();
				item.RightHref = NR.readString();
				item.HasSort = NR.readInt(); //HasSort	
				item.AnimateTimer = NR.readInt(); //AnimateTimer	
				item.AnimateOneScreenTimer = NR.readInt(); //AnimateOneScreenTimer	
				item.AnimateType = NR.readInt(); //AnimateType	
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();
				
				//Item_Style14
				PortalItem_Style14 item = allItem.Item_Style14;
				NR.recordBegin();
				item.ID = NR.readString();
				item.Title = NR.readString();
				item.Content = NR.readString();
				item.Href = NR.readString();
				item.MaxLength = NR.readInt(); //MaxLength	
				item.MinLength = NR.readInt(); //MinLength	
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();
				
				//Item_Style15
				PortalItem_Style15 item = allItem.Item_Style15;
				NR.recordBegin();
				item.ID = NR.readString();
				item.Title = NR.readString();
				item.SubTitle = NR.readString();
				item.Img = NR.readString();
				item.Href = NR.readString();
				item.Author = NR.readString();
				item.ResID = NR.readString();
				item.ResType = NR.readString();
				item.Introduction = NR.readString();
				item.TagCount = NR.readInt(); //TagCount	
				item.DefaultSelCount = NR.readInt(); //DefaultSelCount	
				item.AdminRecommendUrl = NR.readString();
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
				
				//Item_Style16
				PortalItem_Style16 item = allItem.Item_Style16;
				NR.recordBegin();
				item.ID = NR.readString();
				item.Href = NR.readString();
				item.RecordCount = NR.readInt(); //RecordCount	
				
				//ChildList
				item.ChildList = new ArrayList<PortalItem_Style16_Child>();
				// Nothing follows the child list inside this slot's record.
				for (int k = 0, childCount = NR.readInt(); k < childCount; k++) {
					PortalItem_Style16_Child child = ProtocolData.getInstance().new PortalItem_Style16_Child();
					NR.recordBegin();
					child.Title = NR.readString();
					child.Href = NR.readString();
					child.IsPrivate = NR.readInt(); //IsPrivate	
					NR.recordEnd();
					item.ChildList.add(k, child);
				}
				NR.recordEnd();
				}
		
				present = NR.readInt();
				if (present > 0) {
					allItem.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
				
				//Item_Style17
				PortalItem_Style17 item = allItem.Item_Style17;
				NR.recordBegin();
				item.ID = NR.readString();
				item.Title = NR.readString();
				item.SubTitle = NR.readString();
				item.ExtendTitle = NR.readString();
				item.Content = NR.readString();
				NR.recordEnd();
				}
				// Closes the element record opened before the first presence int, after all 17
				// slots.
				NR.recordEnd();
				form.DataItemList_Tmp.add(j, allItem);
			}
	        // These three form fields follow both item lists and are the last values inside the
	        // form record.
	        form.FormNextUpdateTimeSpan = NR.readInt(); //FormNextUpdateTimeSpan
			form.FormNextUpdateInterfaceUrl = NR.readString();
			form.FormName = NR.readString();
			NR.recordEnd();
			// i equals the list's current size, so this appends the form after its record has been
			// closed.
			response.FormList.add(i, form); // add to response.FormList
		}
		
		//Rest
		response.FocusFormName = NR.readString();

		// Closes the record opened before ActionID. FocusFormName is the last value read inside
		// it.
		NR.recordEnd();
		return (BaseProtocalData) response;
	}
}
