package com.nd.netprotocol.netreader;

import java.util.ArrayList;

/**
 * 
 *返回消息对象
 * 
 */
public class ProtocolParser {
	/**
	 * Builds the failure result: result is false and the reader's error message and action id, as
	 * a string, are copied in.
	 */
	public static ProtocolData.BaseProtocalData getErrorData(NetReader reader) {
		new ProtocolData();
		ProtocolData.BaseProtocalData bpd = ProtocolData.getInstance().new BaseProtocalData();
		bpd.result = false;
		bpd.errorMsg = reader.getErrorMsg();
		bpd.ActionID = Integer.toString(reader.getActionId());
		return bpd;
	}

	/**
	 * The action id picks the parser only when the header check passes. A failed check or an
	 * unlisted id gives error data. A parser that returns null passes that null back unchanged.
	 */
	public static ProtocolData.BaseProtocalData parseProtocal(NetReader reader) {
		boolean headCheck = reader.headCheck();
		if (headCheck) {
			int id = reader.getActionId();
			switch (id) {
				case 1001:
					return parseProtocol_1001(reader);
				case 1002:
						return parseProtocol_1002(reader);
				case 1003:
					return parseProtocol_1003(reader);
				case 1004:
					return parseProtocol_1004(reader);
				case 1011:
					return parseProtocol_1011(reader);
				case 1012:
					return parseProtocol_1012(reader);
				case 1013:
					return parseProtocol_1013(reader);
				case 1014:
					return parseProtocol_1014(reader);
				case 2001:
					return parseProtocol_2001(reader);
				case 2002:
					return parseProtocol_2002(reader);
				case 2003:
					return parseProtocol_2003(reader);
				case 2004:
					return parseProtocol_2004(reader);
				case 2005:
					return parseProtocol_2005(reader);
				case 2006:
					return parseProtocol_2006(reader);
				case 2007:
					return parseProtocol_2007(reader);
				case 2008:
					return parseProtocol_2008(reader);
				case 2011:
					return parseProtocol_2011(reader);
				case 3001:
					return parseProtocol_3001(reader);
				case 4001:
					return parseProtocol_4001(reader);
				case 5001:
					return parseProtocol_5001(reader);
				case 5002:
					return parseProtocol_5002(reader);
				case 5003:
					return parseProtocol_5003(reader);
				case 6010:
					return parseProtocol_6010(reader);
				case 7001:
					return parseProtocol_7001(reader);
				case 8001:
					return parseProtocol_8001(reader);
				case 9001:
					return parseProtocol_9001(reader);
				case 9002:
					return parseProtocol_9002(reader);
			}
		}
		return getErrorData(reader);
	}

	private static ProtocolData.BaseProtocalData parseProtocol_1001(NetReader reader) {
		ProtocolData.Response_1001 back = null;
		// The leading int works as a presence flag. Zero or a negative value skips the body and
		// returns null.
		if (null != reader && reader.readInt() > 0) {
			ProtocolData.Response_1001 obj = back =ProtocolData.getInstance().new Response_1001();
			// Each recordBegin must be matched by one recordEnd, including those of nested
			// records, or later reads go out of step.
			reader.recordBegin();
			// Fields are read in a fixed wire order. Moving, adding or dropping one read shifts
			// every read after it.
			obj.ActionID = reader.readString();
			obj.ApplicationID = reader.readString();
			obj.NextUpdateTimeSpan = reader.readInt();
			obj.PandaIndexUrl = reader.readString();
			obj.NovelIndexUrl = reader.readString();
			obj.EBookIndexUrl = reader.readString();
			obj.EZineIndexUrl = reader.readString();
			obj.CartoonIndexUrl = reader.readString();
			obj.DetailUrl = reader.readString();
			obj.SearchUrl = reader.readString();
			obj.ClientReadCommentUrl = reader.readString();
			obj.CommentMaxLength = reader.readInt();
			obj.RewardCommentMaxLength = reader.readInt();
			obj.NotesCommentMaxLength = reader.readInt();
			obj.MonthTicketCommentMaxLength = reader.readInt();
			obj.UserMessageContentMaxLength = reader.readInt();
			obj.RewardCoinMin = reader.readInt();
			obj.ClientFrame = new ArrayList<ProtocolData.ClientFrame>();
			// The list is prefixed with its count. Zero or a negative count leaves the list empty.
			int size1 = reader.readInt();
			for (int i1 = 0; i1 < size1; i1++) {
				ProtocolData.ClientFrame obj1 = ProtocolData.getInstance().new ClientFrame();
				reader.recordBegin();
				obj1.FrameName = reader.readString();
				obj1.FrameTabList = new ArrayList<ProtocolData.ClientFrameTab>();
				int size2 = reader.readInt();
				for (int i2 = 0; i2 < size2; i2++) {
					ProtocolData.ClientFrameTab obj2 = ProtocolData.getInstance().new ClientFrameTab();
					reader.recordBegin();
					obj2.Title = reader.readString();
					obj2.TabID = reader.readInt();
					obj2.Href = reader.readString();
					reader.recordEnd();
					// i2 always equals the current list size, so add(i2, ...) appends in wire
					// order.
					obj1.FrameTabList.add(i2, obj2);
				}
				reader.recordEnd();
				obj.ClientFrame.add(i1, obj1);
			}
			// These fields follow the closed ClientFrame records, so they belong to the outer
			// record.
			obj.ClientFrameType = reader.readInt();
			obj.ReaderHeroScoreUrl = reader.readString();
			obj.ZeroListUrl = reader.readString();
			obj.InitRecommandUrl = reader.readString();
			obj.PandaMulityWMLUrl = reader.readString();
			obj.PandaMulityWMLAutoUrl = reader.readString();
			obj.PandaMulityWMLAutoActionUrl = reader.readString();
			obj.PandaMulityWMLListUrl = reader.readString();
			obj.IsAutoPandaMulityWML = reader.readInt();
			obj.PandaInitAdvUrl=reader.readString();
            obj.PandaPYHUrl=reader.readString();
            obj.PandaAndroidPushUrl=reader.readString();
            obj.PandaPYHNewSectionUrl=reader.readString();
            obj.PandaIphonePushListUrl=reader.readString();
            obj.PandaIphonePushActionUrl=reader.readString();
			reader.recordEnd();
		}
		return back;
	}

	private static ProtocolData.BaseProtocalData parseProtocol_1002(NetReader reader) {
		ProtocolData.Response_1002 back = null;
		// Same presence flag as 1001: a value of zero or less returns null.
		if (null != reader && reader.readInt() > 0) {
			ProtocolData.Response_1002 obj = back =ProtocolData.getInstance().new Response_1002();
			reader.recordBegin();
			obj.ActionID = reader.readString();
			obj.ApplicationID = reader.readString();
			obj.NextUpdateTimeSpan = reader.readInt();
			obj.FrameList = new ArrayList<ProtocolData.ServerFrame>();
			// Count-prefixed frame list, where each frame holds its own count-prefixed tab list.
			int size1 = reader.readInt();
			for (int i1 = 0; i1 < size1; i1++) {
				ProtocolData.ServerFrame obj1 = ProtocolData.getInstance().new ServerFrame();
				reader.recordBegin();
				obj1.FrameName = reader.readString();
				obj1.FrameTabList = new ArrayList<ProtocolData.FrameTab>();
				int size2 = reader.readInt();
				for (int i2 = 0; i2 < size2; i2++) {
					ProtocolData.FrameTab obj2 = ProtocolData.getInstance().new FrameTab();
					reader.recordBegin();
					obj2.Title = reader.readString();
					obj2.TabID = reader.readInt();
					obj2.Href = reader.readString();
					reader.recordEnd();
					obj1.FrameTabList.add(i2, obj2);
				}
				reader.recordEnd();
				obj.FrameList.add(i1, obj1);
			}
			reader.recordEnd();
		}
		return back;
	}

}
