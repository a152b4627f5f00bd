package com.nd.netprotocol.netreader;

import java.util.ArrayList;

/**
 * Converts responses read through NetReader into ProtocolData objects. Every parse depends on
 * reading fields in the exact order they appear in the stream.
 */
public class ProtocolParser
{
	/**
	 * Parses the response of protocol 5001: the response header, the form list and each
	 * form's data items, followed by the combined item list of every form.
	 */
	private static ProtocolData.BaseProtocalData parseProtocol_5001( NetReader netReader )
	{
		// A null reader yields null, not an exception.
		if(null == netReader)
		{
			return null;
		}
		
		// This leading int is consumed before the outer record opens. Zero or a negative value
		// ends parsing with null, and nothing more is read from the stream.
		if(netReader.readInt() <= 0)
		{
			return null;
		}
		
		// The result is built as a Response_5000. Its nested types are inner classes, so each one
		// is created through the ProtocolData instance returned by getInstance().
		ProtocolData.Response_5000 data = ProtocolData.getInstance().new Response_5000();
		
		// Every recordBegin in this method is matched by a recordEnd at the same nesting level:
		// response, form, item and child. A new nested record needs both calls, placed around
		// exactly the fields it covers.
		netReader.recordBegin();
				
		// Each read advances the reader, so the header fields must be read in exactly this order
		// and with these types. Swapping a readInt and a readString shifts every later field.
		data.ActionID = netReader.readString();
		data.ApplicationID = netReader.readString();
		data.NextUpdateTimeSpan = netReader.readInt();
		data.Title = netReader.readString();
		data.FocusTabID = netReader.readInt();
		data.FrameName = netReader.readString();
		
		// 开始读列表
		data.FormList = new ArrayList<ProtocolData.PortalForm>();
		
		// A count of zero or less reads no forms, leaves FormList empty and goes straight to
		// FocusFormName.
		int count = netReader.readInt();
		for ( int i = 0; i < count; i++ )
		{
			// Each form is its own record. The Style value read first selects which item layout
			// follows.
			ProtocolData.PortalForm portalForm = ProtocolData.getInstance().new PortalForm();
			
			netReader.recordBegin();
			
			portalForm.Style = netReader.readInt();
			portalForm.Caption = netReader.readString();
			portalForm.SubCaption = netReader.readString();
			portalForm.GroupIndex = netReader.readInt();
			portalForm.TabButtonCaption = netReader.readString();
			portalForm.TabButtonAction = netReader.readString();
			portalForm.ListButtonAction = netReader.readString();
			// RecordCount is the only 64-bit field in the form header. Reading it with readInt
			// would misalign the stream.
			portalForm.RecordCount = netReader.readInt64();
			portalForm.RowCol = netReader.readInt();
			portalForm.Align = netReader.readInt();
			
			// Only Styles 1 to 17 have a branch. For any other value no item count is read and
			// DataItemList is not assigned here, so the next int consumed is the count of the
			// combined list below.
			if ( portalForm.Style == 1 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style1>();
				
				int count_1 = netReader.readInt();
				for ( int m = 0; m < count_1; m++ )
				{
					ProtocolData.PortalItem_Style1 style1Item = ProtocolData.getInstance().new PortalItem_Style1();
					
					netReader.recordBegin();
					
					style1Item.Title = netReader.readString();
					style1Item.Img = netReader.readString();
					style1Item.Href = netReader.readString();
					style1Item.Timer = netReader.readInt();
					style1Item.CanNotChange = netReader.readInt();
					style1Item.ID = netReader.readString();
					
					netReader.recordEnd();
					
					// m always equals the current list size, so add(m, ...) appends. List order
					// follows stream order. The same holds for every add(index, ...) call in this
					// method.
					portalForm.DataItemList.add(m, style1Item);
				}
			}
			else if ( portalForm.Style == 2 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style2>();
				
				int count_2 = netReader.readInt();
				for ( int m = 0; m < count_2; m++ )
				{
					ProtocolData.PortalItem_Style2 style2Item = ProtocolData.getInstance().new PortalItem_Style2();
					
					netReader.recordBegin();
					
					style2Item.Title = netReader.readString();
					style2Item.Img = netReader.readString();
					style2Item.Href = netReader.readString();
					style2Item.ID = netReader.readString();
					
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style2Item);
				}
			}			
			else if ( portalForm.Style == 3 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style3>();
				
				int count_3 = netReader.readInt();
				for ( int m = 0; m < count_3; m++ )
				{
					ProtocolData.PortalItem_Style3 style3Item = ProtocolData.getInstance().new PortalItem_Style3();
					
					netReader.recordBegin();
					
					style3Item.LeftIcon = netReader.readString();
					style3Item.Left = netReader.readString();
					style3Item.LeftHref = netReader.readString();
					style3Item.RightIcon = netReader.readString();
					style3Item.Right = netReader.readString();
					style3Item.RightHref = netReader.readString();
					style3Item.HasSort = netReader.readInt();
					style3Item.ID = netReader.readString();
				
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style3Item);
				}
			}	
			else if ( portalForm.Style == 4 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style4>();
				
				int count_4 = netReader.readInt();
				for ( int m = 0; m < count_4; m++ )
				{
					ProtocolData.PortalItem_Style4 style4Item = ProtocolData.getInstance().new PortalItem_Style4();
					
					netReader.recordBegin();
					
					// Style 4 places ID in the middle of its strings, after Href, and ends with
					// three ints. The layout is positional, so field names give no hint of the
					// order.
					style4Item.Img = netReader.readString();
					style4Item.Title = netReader.readString();
					style4Item.SubTitleIcon = netReader.readString();
					style4Item.SubTitle = netReader.readString();
					style4Item.Introduce = netReader.readString();
					style4Item.UpdateInfo = netReader.readString();					
					style4Item.Star = netReader.readString();
					style4Item.StatInfo = netReader.readString();
					style4Item.RightIcon = netReader.readString();
					style4Item.RightInfo = netReader.readString();
					style4Item.RightAction = netReader.readString();
					style4Item.Href = netReader.readString();
					style4Item.ID = netReader.readString();
					style4Item.RightImg = netReader.readString();
					style4Item.RightImgText = netReader.readString();
					style4Item.BackGroundHref = netReader.readString();					
					style4Item.ImgType = netReader.readInt();
					style4Item.ShowType = netReader.readInt();
					style4Item.IsRecommend = netReader.readInt();
				
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style4Item);
				}
			}
			else if ( portalForm.Style == 5 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style5>();
				
				int count_5 = netReader.readInt();
				for ( int m = 0; m < count_5; m++ )
				{
					ProtocolData.PortalItem_Style5 style5Item = ProtocolData.getInstance().new PortalItem_Style5();
					
					netReader.recordBegin();
					
					style5Item.Title = netReader.readString();
					style5Item.SubTitle = netReader.readString();
					style5Item.Introduce = netReader.readString();
					style5Item.InnerHtml = netReader.readString();
					style5Item.MaxRows = netReader.readInt();
					style5Item.ID = netReader.readString();					
				
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style5Item);
				}
			}
			else if ( portalForm.Style == 6 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style6>();
				
				int count_6 = netReader.readInt();
				for ( int m = 0; m < count_6; m++ )
				{
					ProtocolData.PortalItem_Style6 style6Item = ProtocolData.getInstance().new PortalItem_Style6();
					
					netReader.recordBegin();
					
					style6Item.UpButton = netReader.readString();
					style6Item.CenterButton = netReader.readString();
					style6Item.CenterButtonAction = netReader.readString();
					style6Item.DownButton = netReader.readString();
					style6Item.ID = netReader.readString();
					style6Item.UpHref = netReader.readString();
					style6Item.DownHref = netReader.readString();
				
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style6Item);
				}
			}		
			else if ( portalForm.Style == 7 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style7>();
				
				int count_7 = netReader.readInt();
				for ( int m = 0; m < count_7; m++ )
				{
					ProtocolData.PortalItem_Style7 style7Item = ProtocolData.getInstance().new PortalItem_Style7();
					
					netReader.recordBegin();
					
					// Style 7 begins with an int, not a string, so MockType must be read first.
					style7Item.MockType = netReader.readInt();
					style7Item.Caption = netReader.readString();
					style7Item.Img = netReader.readString();
					style7Item.Href = netReader.readString();
					style7Item.ID = netReader.readString();
					style7Item.ResID = netReader.readString();
				
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style7Item);
				}
			}	
			else if ( portalForm.Style == 8)
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style8>();
				
				int count_8 = netReader.readInt();
				for ( int m = 0; m < count_8; m++ )
				{
					ProtocolData.PortalItem_Style8 style8Item = ProtocolData.getInstance().new PortalItem_Style8();
					
					netReader.recordBegin();
					
					style8Item.ResID = netReader.readString();
					style8Item.ResType = netReader.readString();
					style8Item.OldPandaResType = netReader.readString();
					style8Item.Img = netReader.readString();
					style8Item.Title = netReader.readString();
					style8Item.PriceIcon = netReader.readString();
					style8Item.Star = netReader.readString();
					style8Item.HasCollect = netReader.readInt();
					style8Item.FlowerNum = netReader.readString();
					style8Item.EggNum = netReader.readString();
					style8Item.CollectAction = netReader.readString();
					style8Item.ShareBookUrl = netReader.readString();
					style8Item.BookOtherInfo = netReader.readString();
					style8Item.HasFlower = netReader.readInt();
					style8Item.HasEgg = netReader.readInt();
					style8Item.ID = netReader.readString();
					style8Item.TitleMessage = netReader.readString();
					
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style8Item);
				}
				
			}
			else if ( portalForm.Style == 9)
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style9>();
				
				int count_9 = netReader.readInt();
				for ( int m = 0; m < count_9; m++ )
				{
					ProtocolData.PortalItem_Style9 style9Item = ProtocolData.getInstance().new PortalItem_Style9();
					
					netReader.recordBegin();
					
					style9Item.Img = netReader.readString();
					style9Item.BookHref = netReader.readString();
					style9Item.UserName = netReader.readString();
					style9Item.UserNameHref = netReader.readString();
					style9Item.SubTitle = netReader.readString();
					style9Item.CommentTitle = netReader.readString();
					style9Item.Content = netReader.readString();
					style9Item.StatInfo = netReader.readString();
					style9Item.Score = netReader.readInt();
					style9Item.UpCount = netReader.readString();
					style9Item.MsgCount = netReader.readString();
					style9Item.RewardCoin = netReader.readString();
					style9Item.IsClub = netReader.readInt();
					style9Item.IsUp = netReader.readInt();
					style9Item.Href = netReader.readString();
					style9Item.ReplyHref = netReader.readString();
					style9Item.MaxRows = netReader.readInt();
					style9Item.IsCommentDetail = netReader.readInt();
					style9Item.HasUpVote = netReader.readInt();
					// The Style 9 child is announced by an int flag read right after HasUpVote.
					// Any value above zero means a nested child record follows; zero or a negative
					// value means none, and ChildList stays as the constructor left it. The child
					// record sits between HasUpVote and the parent's CommentID in the stream.
					boolean bChildExist = ( netReader.readInt() > 0 ? true : false );
					if ( true == bChildExist )
					{
						// ChildList holds a single PortalItem_Style9_Child object, not a
						// collection. One flag allows at most one child per item.
						style9Item.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child(); 
						
						netReader.recordBegin();
						style9Item.ChildList.Img = netReader.readString();
						style9Item.ChildList.BookHref = netReader.readString();
						style9Item.ChildList.UserName = netReader.readString();
						style9Item.ChildList.UserNameHref = netReader.readString();
						style9Item.ChildList.SubTitle = netReader.readString();
						style9Item.ChildList.CommentTitle = netReader.readString();
						style9Item.ChildList.Content = netReader.readString();
						style9Item.ChildList.StatInfo = netReader.readString();
						style9Item.ChildList.Score = netReader.readInt();
						style9Item.ChildList.UpCount = netReader.readString();
						style9Item.ChildList.MsgCount = netReader.readString();
						style9Item.ChildList.RewardCoin = netReader.readString();
						style9Item.ChildList.IsClub = netReader.readInt();
						style9Item.ChildList.IsUp = netReader.readInt();
						style9Item.ChildList.Href = netReader.readString();
						style9Item.ChildList.ReplyHref = netReader.readString();
						style9Item.ChildList.MaxRows = netReader.readInt();
						style9Item.ChildList.IsCommentDetail = netReader.readInt();
						style9Item.ChildList.HasUpVote = netReader.readInt();
						style9Item.ChildList.CommentID = netReader.readString();
						style9Item.ChildList.ID = netReader.readString();
						netReader.recordEnd();
					}
					// CommentID and ID belong to the parent item but come after the optional child
					// in the stream. Reading them above the child block would misalign every later
					// field of the response.
					style9Item.CommentID = netReader.readString();
					style9Item.ID = netReader.readString();
				
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style9Item);
				}
			}
			else if ( portalForm.Style == 10)
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style10>();
				
				int count_10 = netReader.readInt();
				for ( int m = 0; m < count_10; m++ )
				{
					ProtocolData.PortalItem_Style10 style10Item = ProtocolData.getInstance().new PortalItem_Style10();
					
					netReader.recordBegin();
					
					style10Item.Img = netReader.readString();
					style10Item.HeroStarImg = netReader.readString();
					style10Item.HeroLevelImg = netReader.readString();
					style10Item.HeroStar = netReader.readInt();
					style10Item.UserAccount = netReader.readString();
					style10Item.StatInfo = netReader.readString();
					style10Item.RightInfo = netReader.readString();
					style10Item.HeroAreaType = netReader.readInt();
					style10Item.ID = netReader.readString();
					style10Item.UserNameHref = netReader.readString();
					
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style10Item);
				}
			}
			else if ( portalForm.Style == 11)
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style11>();
				
				int count_11 = netReader.readInt();
				for ( int m = 0; m < count_11; m++ )
				{
					ProtocolData.PortalItem_Style11 style11Item = ProtocolData.getInstance().new PortalItem_Style11();
					
					netReader.recordBegin();
					
					// Style 11 items have no fields before their child list. The child count comes
					// first and the item ID only after all children.
					style11Item.ChildList = new ArrayList<ProtocolData.PortalItem_Style11_Child>();
					int count_sub_11 = netReader.readInt();
					for ( int n = 0; n < count_sub_11; n++ )
					{					
						ProtocolData.PortalItem_Style11_Child style11_Sub_Item = ProtocolData.getInstance().new PortalItem_Style11_Child();
						
						netReader.recordBegin();
						
						style11_Sub_Item.LengthInfo = netReader.readString();
						style11_Sub_Item.MessageInfo = netReader.readString();
						style11_Sub_Item.TicketInfo = netReader.readString();
						
						netReader.recordEnd(); 
						style11Item.ChildList.add(n, style11_Sub_Item);
					}
					
					style11Item.ID = netReader.readString();
					
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style11Item);
				}
			}
			else if ( portalForm.Style == 12)
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style12>();
				
				int count_12 = netReader.readInt();
				for ( int m = 0; m < count_12; m++ )
				{
					ProtocolData.PortalItem_Style12 style12Item = ProtocolData.getInstance().new PortalItem_Style12();
					
					netReader.recordBegin();
					
					style12Item.ID = netReader.readString();
					style12Item.UserRewardMessageInfo = netReader.readString();
					style12Item.UserRewardButtonCaption = netReader.readString();
					style12Item.UserRewardActionUrl = netReader.readString();
					
					// Style 12 puts its child list in the middle of the item: four strings first,
					// then the count and the children, then GiftDetailHref, all before the item's
					// recordEnd.
					style12Item.RewardItemList = new ArrayList<ProtocolData.PortalItem_Style12_Child>();
					int count_sub_12 = netReader.readInt();
					for ( int n = 0; n < count_sub_12; n++ )
					{					
						ProtocolData.PortalItem_Style12_Child style12_Sub_Item = ProtocolData.getInstance().new PortalItem_Style12_Child();
						
						netReader.recordBegin();
						
						style12_Sub_Item.Caption = netReader.readString();
						style12_Sub_Item.RewardImgType = netReader.readInt();
						style12_Sub_Item.GetCoinCount = netReader.readString();						
						
						netReader.recordEnd(); 
						style12Item.RewardItemList.add(n, style12_Sub_Item);
					}
					
					style12Item.GiftDetailHref = netReader.readString();
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style12Item);
				}
			}
			else if ( portalForm.Style == 13 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style13>();
				
				int count_13 = netReader.readInt();
				for ( int m = 0; m < count_13; m++ )
				{
					ProtocolData.PortalItem_Style13 style13Item = ProtocolData.getInstance().new PortalItem_Style13();
					
					netReader.recordBegin();
					
					// Style 13 begins with ID and then repeats the Style 3 fields before three
					// animation ints. Style 3 ends with ID instead, so the two layouts are not
					// interchangeable.
					style13Item.ID = netReader.readString();
					style13Item.LeftIcon = netReader.readString();
					style13Item.Left = netReader.readString();
					style13Item.LeftHref = netReader.readString();
					style13Item.RightIcon = netReader.readString();
					style13Item.Right = netReader.readString();
					style13Item.RightHref = netReader.readString();
					style13Item.HasSort = netReader.readInt();
					style13Item.AnimateTimer = netReader.readInt();
					style13Item.AnimateOneScreenTimer = netReader.readInt();
					style13Item.AnimateType = netReader.readInt();
				
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style13Item);
				}
			}
			else if ( portalForm.Style == 14 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style14>();
				
				int count_14 = netReader.readInt();
				for ( int m = 0; m < count_14; m++ )
				{
					ProtocolData.PortalItem_Style14 style14Item = ProtocolData.getInstance().new PortalItem_Style14();
					
					netReader.recordBegin();
					
					style14Item.ID = netReader.readString();
					style14Item.Title = netReader.readString();
					style14Item.Content = netReader.readString();
					style14Item.Href = netReader.readString();
					style14Item.MaxLength = netReader.readInt();
					style14Item.MinLength = netReader.readInt();					
				
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style14Item);
				}
			}
			else if ( portalForm.Style == 15 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style15>();
				
				int count_15 = netReader.readInt();
				for ( int m = 0; m < count_15; m++ )
				{
					ProtocolData.PortalItem_Style15 style15Item = ProtocolData.getInstance().new PortalItem_Style15();
					
					netReader.recordBegin();
					
					style15Item.ID = netReader.readString();
					style15Item.Title = netReader.readString();
					style15Item.SubTitle = netReader.readString();
					style15Item.Img = netReader.readString();
					style15Item.Href = netReader.readString();
					style15Item.Author = netReader.readString();
					style15Item.ResID = netReader.readString();
					style15Item.ResType = netReader.readString();
					style15Item.Introduction = netReader.readString();
					style15Item.TagCount = netReader.readInt();
					style15Item.DefaultSelCount = netReader.readInt();
					style15Item.AdminRecommendUrl = netReader.readString();
					
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style15Item);
				}
				
			}
			else if ( portalForm.Style == 16 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style16>();
				
				int count_16 = netReader.readInt();
				for ( int m = 0; m < count_16; m++ )
				{
					ProtocolData.PortalItem_Style16 style16Item = ProtocolData.getInstance().new PortalItem_Style16();
					
					netReader.recordBegin();
					
					style16Item.ID = netReader.readString();
					style16Item.Href = netReader.readString();
					// RecordCount is stored as read and is not used as the loop bound. The number
					// of children comes from the separate int read next.
					style16Item.RecordCount = netReader.readInt();
					style16Item.ChildList = new ArrayList<ProtocolData.PortalItem_Style16_Child>();
					int count_sub_16 = netReader.readInt();
					for ( int n = 0; n < count_sub_16; n++ )
					{					
						ProtocolData.PortalItem_Style16_Child style16_Sub_Item = ProtocolData.getInstance().new PortalItem_Style16_Child();
						
						netReader.recordBegin();
						
						style16_Sub_Item.Title = netReader.readString();
						style16_Sub_Item.Href = netReader.readString();
						style16_Sub_Item.IsPrivate = netReader.readInt();
						
						netReader.recordEnd(); 
						style16Item.ChildList.add(n, style16_Sub_Item);
					}
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style16Item);
				}
				
			}
			else if ( portalForm.Style == 17 )
			{
				portalForm.DataItemList = new ArrayList<ProtocolData.PortalItem_Style17>();
				
				int count_17 = netReader.readInt();
				for ( int m = 0; m < count_17; m++ )
				{
					ProtocolData.PortalItem_Style17 style17Item = ProtocolData.getInstance().new PortalItem_Style17();
					
					netReader.recordBegin();
					
					style17Item.ID = netReader.readString();
					style17Item.Title = netReader.readString();
					style17Item.SubTitle = netReader.readString();
					style17Item.ExtendTitle = netReader.readString();
					style17Item.Content = netReader.readString();
										
					netReader.recordEnd();
					
					portalForm.DataItemList.add(m, style17Item);
				}
				
			}

			
			//#########################################联合
			portalForm.DataItemList_Tmp = new ArrayList<ProtocolData.PortalItem_StyleALL>();
			// The combined list is read for every form whatever its Style, including values with
			// no branch above. A count of zero or less reads no entries and leaves
			// DataItemList_Tmp empty.
			int count_all = netReader.readInt();
			for ( int m = 0; m < count_all; m++ )
			{
				ProtocolData.PortalItem_StyleALL portalItem_StyleALL = ProtocolData.getInstance().new PortalItem_StyleALL();
				
				netReader.recordBegin();
				
				// Each combined entry carries seventeen presence flags, one per style in order 1
				// to 17. Each flag is followed by that style's record only when it is above zero.
				// Every flag is read even when earlier ones were zero, so these blocks must stay
				// in exactly this order.
				if ( netReader.readInt() > 0 )
				{
					// The combined blocks repeat the per-style layouts above field for field and
					// in the same order. A change to any style's layout has to be made in both
					// places, or one of the two lists will misread the stream.
					portalItem_StyleALL.Item_Style1 = ProtocolData.getInstance().new PortalItem_Style1();
					
					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style1.Title = netReader.readString();
					portalItem_StyleALL.Item_Style1.Img = netReader.readString();
					portalItem_StyleALL.Item_Style1.Href = netReader.readString();
					portalItem_StyleALL.Item_Style1.Timer = netReader.readInt();
					portalItem_StyleALL.Item_Style1.CanNotChange = netReader.readInt();
					portalItem_StyleALL.Item_Style1.ID = netReader.readString();
					
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style2 = ProtocolData.getInstance().new PortalItem_Style2();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style2.Title = netReader.readString();
					portalItem_StyleALL.Item_Style2.Img = netReader.readString();
					portalItem_StyleALL.Item_Style2.Href = netReader.readString();
					portalItem_StyleALL.Item_Style2.ID = netReader.readString();

					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style3 = ProtocolData.getInstance().new PortalItem_Style3();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style3.LeftIcon = netReader.readString();
					portalItem_StyleALL.Item_Style3.Left = netReader.readString();
					portalItem_StyleALL.Item_Style3.LeftHref = netReader.readString();
					portalItem_StyleALL.Item_Style3.RightIcon = netReader.readString();
					portalItem_StyleALL.Item_Style3.Right = netReader.readString();
					portalItem_StyleALL.Item_Style3.RightHref = netReader.readString();
					portalItem_StyleALL.Item_Style3.HasSort = netReader.readInt();
					portalItem_StyleALL.Item_Style3.ID = netReader.readString();
					
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style4 = ProtocolData.getInstance().new PortalItem_Style4();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style4.Img = netReader.readString();
					portalItem_StyleALL.Item_Style4.Title = netReader.readString();
					portalItem_StyleALL.Item_Style4.SubTitleIcon = netReader.readString();
					portalItem_StyleALL.Item_Style4.SubTitle = netReader.readString();
					portalItem_StyleALL.Item_Style4.Introduce = netReader.readString();
					portalItem_StyleALL.Item_Style4.UpdateInfo = netReader.readString();					
					portalItem_StyleALL.Item_Style4.Star = netReader.readString();
					portalItem_StyleALL.Item_Style4.StatInfo = netReader.readString();
					portalItem_StyleALL.Item_Style4.RightIcon = netReader.readString();
					portalItem_StyleALL.Item_Style4.RightInfo = netReader.readString();
					portalItem_StyleALL.Item_Style4.RightAction = netReader.readString();
					portalItem_StyleALL.Item_Style4.Href = netReader.readString();
					portalItem_StyleALL.Item_Style4.ID = netReader.readString();
					portalItem_StyleALL.Item_Style4.RightImg = netReader.readString();
					portalItem_StyleALL.Item_Style4.RightImgText = netReader.readString();
					portalItem_StyleALL.Item_Style4.BackGroundHref = netReader.readString();					
					portalItem_StyleALL.Item_Style4.ImgType = netReader.readInt();
					portalItem_StyleALL.Item_Style4.ShowType = netReader.readInt();
					portalItem_StyleALL.Item_Style4.IsRecommend = netReader.readInt();
					
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style5 = ProtocolData.getInstance().new PortalItem_Style5();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style5.Title = netReader.readString();
					portalItem_StyleALL.Item_Style5.SubTitle = netReader.readString();
					portalItem_StyleALL.Item_Style5.Introduce = netReader.readString();
					portalItem_StyleALL.Item_Style5.InnerHtml = netReader.readString();
					portalItem_StyleALL.Item_Style5.MaxRows = netReader.readInt();
					portalItem_StyleALL.Item_Style5.ID = netReader.readString();					
				
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style6 = ProtocolData.getInstance().new PortalItem_Style6();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style6.UpButton = netReader.readString();
					portalItem_StyleALL.Item_Style6.CenterButton = netReader.readString();
					portalItem_StyleALL.Item_Style6.CenterButtonAction = netReader.readString();
					portalItem_StyleALL.Item_Style6.DownButton = netReader.readString();
					portalItem_StyleALL.Item_Style6.ID = netReader.readString();
					portalItem_StyleALL.Item_Style6.UpHref = netReader.readString();
					portalItem_StyleALL.Item_Style6.DownHref = netReader.readString();
				
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style7 = ProtocolData.getInstance().new PortalItem_Style7();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style7.MockType = netReader.readInt();
					portalItem_StyleALL.Item_Style7.Caption = netReader.readString();
					portalItem_StyleALL.Item_Style7.Img = netReader.readString();
					portalItem_StyleALL.Item_Style7.Href = netReader.readString();
					portalItem_StyleALL.Item_Style7.ID = netReader.readString();
					portalItem_StyleALL.Item_Style7.ResID = netReader.readString();
				
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style8 = ProtocolData.getInstance().new PortalItem_Style8();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style8.ResID = netReader.readString();
					portalItem_StyleALL.Item_Style8.ResType = netReader.readString();
					portalItem_StyleALL.Item_Style8.OldPandaResType = netReader.readString();
					portalItem_StyleALL.Item_Style8.Img = netReader.readString();
					portalItem_StyleALL.Item_Style8.Title = netReader.readString();
					portalItem_StyleALL.Item_Style8.PriceIcon = netReader.readString();
					portalItem_StyleALL.Item_Style8.Star = netReader.readString();
					portalItem_StyleALL.Item_Style8.HasCollect = netReader.readInt();
					portalItem_StyleALL.Item_Style8.FlowerNum = netReader.readString();
					portalItem_StyleALL.Item_Style8.EggNum = netReader.readString();
					portalItem_StyleALL.Item_Style8.CollectAction = netReader.readString();
					portalItem_StyleALL.Item_Style8.ShareBookUrl = netReader.readString();
					portalItem_StyleALL.Item_Style8.BookOtherInfo = netReader.readString();
					portalItem_StyleALL.Item_Style8.HasFlower = netReader.readInt();
					portalItem_StyleALL.Item_Style8.HasEgg = netReader.readInt();
					portalItem_StyleALL.Item_Style8.ID = netReader.readString();
					portalItem_StyleALL.Item_Style8.TitleMessage = netReader.readString();
					
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style9 = ProtocolData.getInstance().new PortalItem_Style9();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style9.Img = netReader.readString();
					portalItem_StyleALL.Item_Style9.BookHref = netReader.readString();
					portalItem_StyleALL.Item_Style9.UserName = netReader.readString();
					portalItem_StyleALL.Item_Style9.UserNameHref = netReader.readString();
					portalItem_StyleALL.Item_Style9.SubTitle = netReader.readString();
					portalItem_StyleALL.Item_Style9.CommentTitle = netReader.readString();
					portalItem_StyleALL.Item_Style9.Content = netReader.readString();
					portalItem_StyleALL.Item_Style9.StatInfo = netReader.readString();
					portalItem_StyleALL.Item_Style9.Score = netReader.readInt();
					portalItem_StyleALL.Item_Style9.UpCount = netReader.readString();
					portalItem_StyleALL.Item_Style9.MsgCount = netReader.readString();
					portalItem_StyleALL.Item_Style9.RewardCoin = netReader.readString();
					portalItem_StyleALL.Item_Style9.IsClub = netReader.readInt();
					portalItem_StyleALL.Item_Style9.IsUp = netReader.readInt();
					portalItem_StyleALL.Item_Style9.Href = netReader.readString();
					portalItem_StyleALL.Item_Style9.ReplyHref = netReader.readString();
					portalItem_StyleALL.Item_Style9.MaxRows = netReader.readInt();
					portalItem_StyleALL.Item_Style9.IsCommentDetail = netReader.readInt();
					portalItem_StyleALL.Item_Style9.HasUpVote = netReader.readInt();
					// The same optional child rule applies as in the per-style Style 9 branch: a
					// positive flag means one nested child record, read before CommentID and ID.
					boolean bChildExist = ( netReader.readInt() > 0 ? true : false );
					if ( true == bChildExist )
					{
						portalItem_StyleALL.Item_Style9.ChildList = ProtocolData.getInstance().new PortalItem_Style9_Child();
						
						netReader.recordBegin();
						portalItem_StyleALL.Item_Style9.ChildList.Img = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.BookHref = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.UserName = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.UserNameHref = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.SubTitle = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.CommentTitle = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.Content = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.StatInfo = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.Score = netReader.readInt();
						portalItem_StyleALL.Item_Style9.ChildList.UpCount = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.MsgCount = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.RewardCoin = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.IsClub = netReader.readInt();
						portalItem_StyleALL.Item_Style9.ChildList.IsUp = netReader.readInt();
						portalItem_StyleALL.Item_Style9.ChildList.Href = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.ReplyHref = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.MaxRows = netReader.readInt();
						portalItem_StyleALL.Item_Style9.ChildList.IsCommentDetail = netReader.readInt();
						portalItem_StyleALL.Item_Style9.ChildList.HasUpVote = netReader.readInt();
						portalItem_StyleALL.Item_Style9.ChildList.CommentID = netReader.readString();
						portalItem_StyleALL.Item_Style9.ChildList.ID = netReader.readString();
						netReader.recordEnd();
					}
					portalItem_StyleALL.Item_Style9.CommentID = netReader.readString();
					portalItem_StyleALL.Item_Style9.ID = netReader.readString();
				
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style10 = ProtocolData.getInstance().new PortalItem_Style10();
					
					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style10.Img = netReader.readString();
					portalItem_StyleALL.Item_Style10.HeroStarImg = netReader.readString();
					portalItem_StyleALL.Item_Style10.HeroLevelImg = netReader.readString();
					portalItem_StyleALL.Item_Style10.HeroStar = netReader.readInt();
					portalItem_StyleALL.Item_Style10.UserAccount = netReader.readString();
					portalItem_StyleALL.Item_Style10.StatInfo = netReader.readString();
					portalItem_StyleALL.Item_Style10.RightInfo = netReader.readString();
					portalItem_StyleALL.Item_Style10.HeroAreaType = netReader.readInt();
					portalItem_StyleALL.Item_Style10.ID = netReader.readString();
					portalItem_StyleALL.Item_Style10.UserNameHref = netReader.readString();
					
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style11 = ProtocolData.getInstance().new PortalItem_Style11();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style11.ChildList = new ArrayList<ProtocolData.PortalItem_Style11_Child>();
					// This follows the same layout as the per-style Style 11 branch: the child
					// count and children come first, then the ID.
					int count_sub_11 = netReader.readInt();
					for ( int n = 0; n < count_sub_11; n++ )
					{					
						ProtocolData.PortalItem_Style11_Child style11_Sub_Item = ProtocolData.getInstance().new PortalItem_Style11_Child();
						
						netReader.recordBegin();
						
						style11_Sub_Item.LengthInfo = netReader.readString();
						style11_Sub_Item.MessageInfo = netReader.readString();
						style11_Sub_Item.TicketInfo = netReader.readString();
						
						netReader.recordEnd(); 
						portalItem_StyleALL.Item_Style11.ChildList.add(n, style11_Sub_Item);
					}
					
					portalItem_StyleALL.Item_Style11.ID = netReader.readString();
					
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style12 = ProtocolData.getInstance().new PortalItem_Style12();
					
					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style12.ID = netReader.readString();
					portalItem_StyleALL.Item_Style12.UserRewardMessageInfo = netReader.readString();
					portalItem_StyleALL.Item_Style12.UserRewardButtonCaption = netReader.readString();
					portalItem_StyleALL.Item_Style12.UserRewardActionUrl = netReader.readString();
					
					portalItem_StyleALL.Item_Style12.RewardItemList = new ArrayList<ProtocolData.PortalItem_Style12_Child>();
					// This follows the same layout as the per-style Style 12 branch: children sit
					// between UserRewardActionUrl and GiftDetailHref.
					int count_sub_12 = netReader.readInt();
					for ( int n = 0; n < count_sub_12; n++ )
					{					
						ProtocolData.PortalItem_Style12_Child style12_Sub_Item = ProtocolData.getInstance().new PortalItem_Style12_Child();
						
						netReader.recordBegin();
						
						style12_Sub_Item.Caption = netReader.readString();
						style12_Sub_Item.RewardImgType = netReader.readInt();
						style12_Sub_Item.GetCoinCount = netReader.readString();						
						
						netReader.recordEnd(); 
						portalItem_StyleALL.Item_Style12.RewardItemList.add(n, style12_Sub_Item);
					}
					
					portalItem_StyleALL.Item_Style12.GiftDetailHref = netReader.readString();
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style13 = ProtocolData.getInstance().new PortalItem_Style13();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style13.ID = netReader.readString();
					portalItem_StyleALL.Item_Style13.LeftIcon = netReader.readString();
					portalItem_StyleALL.Item_Style13.Left = netReader.readString();
					portalItem_StyleALL.Item_Style13.LeftHref = netReader.readString();
					portalItem_StyleALL.Item_Style13.RightIcon = netReader.readString();
					portalItem_StyleALL.Item_Style13.Right = netReader.readString();
					portalItem_StyleALL.Item_Style13.RightHref = netReader.readString();
					portalItem_StyleALL.Item_Style13.HasSort = netReader.readInt();
					portalItem_StyleALL.Item_Style13.AnimateTimer = netReader.readInt();
					portalItem_StyleALL.Item_Style13.AnimateOneScreenTimer = netReader.readInt();
					portalItem_StyleALL.Item_Style13.AnimateType = netReader.readInt();
				
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style14 = ProtocolData.getInstance().new PortalItem_Style14();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style14.ID = netReader.readString();
					portalItem_StyleALL.Item_Style14.Title = netReader.readString();
					portalItem_StyleALL.Item_Style14.Content = netReader.readString();
					portalItem_StyleALL.Item_Style14.Href = netReader.readString();
					portalItem_StyleALL.Item_Style14.MaxLength = netReader.readInt();
					portalItem_StyleALL.Item_Style14.MinLength = netReader.readInt();					
				
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style15 = ProtocolData.getInstance().new PortalItem_Style15();

					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style15.ID = netReader.readString();
					portalItem_StyleALL.Item_Style15.Title = netReader.readString();
					portalItem_StyleALL.Item_Style15.SubTitle = netReader.readString();
					portalItem_StyleALL.Item_Style15.Img = netReader.readString();
					portalItem_StyleALL.Item_Style15.Href = netReader.readString();
					portalItem_StyleALL.Item_Style15.Author = netReader.readString();
					portalItem_StyleALL.Item_Style15.ResID = netReader.readString();
					portalItem_StyleALL.Item_Style15.ResType = netReader.readString();
					portalItem_StyleALL.Item_Style15.Introduction = netReader.readString();
					portalItem_StyleALL.Item_Style15.TagCount = netReader.readInt();
					portalItem_StyleALL.Item_Style15.DefaultSelCount = netReader.readInt();
					portalItem_StyleALL.Item_Style15.AdminRecommendUrl = netReader.readString();
					
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style16 = ProtocolData.getInstance().new PortalItem_Style16();
					
					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style16.ID = netReader.readString();
					portalItem_StyleALL.Item_Style16.Href = netReader.readString();
					portalItem_StyleALL.Item_Style16.RecordCount = netReader.readInt();
					portalItem_StyleALL.Item_Style16.ChildList = new ArrayList<ProtocolData.PortalItem_Style16_Child>();										
					// The child count is separate from RecordCount above, just as in the per-style
					// Style 16 branch.
					int count_sub_16 = netReader.readInt();
					for ( int n = 0; n < count_sub_16; n++ )
					{					
						ProtocolData.PortalItem_Style16_Child style16_Sub_Item = ProtocolData.getInstance().new PortalItem_Style16_Child();
						
						netReader.recordBegin();
						
						style16_Sub_Item.Title = netReader.readString();
						style16_Sub_Item.Href = netReader.readString();
						style16_Sub_Item.IsPrivate = netReader.readInt();
						
						netReader.recordEnd(); 
						portalItem_StyleALL.Item_Style16.ChildList.add(n, style16_Sub_Item);
					}					
										
					netReader.recordEnd();
				}
				
				if ( netReader.readInt() > 0 )
				{
					portalItem_StyleALL.Item_Style17 = ProtocolData.getInstance().new PortalItem_Style17();
					
					netReader.recordBegin();
					
					portalItem_StyleALL.Item_Style17.ID = netReader.readString();
					portalItem_StyleALL.Item_Style17.Title = netReader.readString();
					portalItem_StyleALL.Item_Style17.SubTitle = netReader.readString();
					portalItem_StyleALL.Item_Style17.ExtendTitle = netReader.readString();
					portalItem_StyleALL.Item_Style17.Content = netReader.readString();
										
					netReader.recordEnd();
				}
				
				// This closes the combined entry opened before the flags. It runs even when every
				// flag was zero and no nested record was read.
				netReader.recordEnd();
								
				portalForm.DataItemList_Tmp.add(m, portalItem_StyleALL);
			}					
			
			
			//#########################################联合
			
			portalForm.FormNextUpdateTimeSpan = netReader.readInt();
			portalForm.FormNextUpdateInterfaceUrl = netReader.readString();
			portalForm.FormName = netReader.readString();
			
			// The form record closes only after its trailing update fields and name, which follow
			// both item lists in the stream.
			netReader.recordEnd();
				
			data.FormList.add(i, portalForm);
		}
		
		// FocusFormName follows the last form record, so it can only be read after every form has
		// been closed.
		data.FocusFormName = netReader.readString();
		
		// This closes the outer record opened after the leading int.
		netReader.recordEnd();
		
		// On success FormList is always assigned, though it may be empty.
		return data;
	}	
}
