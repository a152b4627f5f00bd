package com.nd.netprotocol.netreader;

import com.nd.netprotocol.netreader.ProtocolData.BaseProtocalData;
import com.nd.netprotocol.netreader.ProtocolData.BookPushInfo;
import com.nd.netprotocol.netreader.ProtocolData.PandaAdvInfo;
import com.nd.netprotocol.netreader.ProtocolData.PandaChapterInfo;
import com.nd.netprotocol.netreader.ProtocolData.PandaMulityWMLInfo;
import com.nd.netprotocol.netreader.ProtocolData.Response_1011;
import com.nd.netprotocol.netreader.ProtocolData.Response_1012;
import com.nd.netprotocol.netreader.ProtocolData.Response_1013;
import com.nd.netprotocol.netreader.ProtocolData.Response_1014;

import java.util.ArrayList;

/**
 * Reads protocol response bodies for the protocols 1011 to 1014 from a NetReader.
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class ProtocolParser
{
	private static BaseProtocalData parseProtocol_1011(NetReader inNetReader)
	{
		Response_1011 gResponse = null;
		if (inNetReader == null)
			return gResponse;
		int localReadInt = inNetReader.readInt();
		// A value of zero or less makes this return null after consuming only this int, the same
		// result as a null reader, so callers cannot tell the two cases apart.
		if (localReadInt > 0)
		{
			gResponse = ProtocolData.getInstance().new Response_1011();
			inNetReader.recordBegin();
			// Fields are read strictly in wire order, so reordering any read misaligns all later
			// fields.
			gResponse.ActionID = inNetReader.readString();
			gResponse.ApplicationID = inNetReader
					.readString();
			gResponse.NextUpdateTimeSpan = inNetReader.readInt();
			gResponse.PandaMulityWMLInfoList = new ArrayList<>();
			int localReadInt2 = inNetReader
					.readInt();
			// A count of zero or a negative count skips the loop and leaves an empty list rather
			// than null.
			for (int i = 0; i < localReadInt2; i++)
			{
				PandaMulityWMLInfo arrayClass = ProtocolData.getInstance().new PandaMulityWMLInfo();
				// Each element gets its own recordBegin/recordEnd pair nested inside the outer
				// pair, and every begin must be matched by an end.
				inNetReader.recordBegin();
				arrayClass.Name = inNetReader
						.readString();
				arrayClass.Value = inNetReader
						.readString();
				arrayClass.Discount = inNetReader
						.readString();
				arrayClass.Href = inNetReader
						.readString();
				inNetReader.recordEnd();
				// Here i always equals the current list size, so add(i, ...) simply appends.
				gResponse.PandaMulityWMLInfoList
						.add(i, arrayClass);
			}
			// In protocol 1011 Status comes after the whole list, so it must be read after the
			// loop and before the outer recordEnd; moving it would shift every read.
			gResponse.Status = inNetReader.readInt();
			inNetReader.recordEnd();
		}
		return gResponse;
	}

	private static BaseProtocalData parseProtocol_1012(NetReader inNetReader)
	{
		Response_1012 gResponse = null;
		if (inNetReader == null)
			return gResponse;
		int localReadInt = inNetReader.readInt();
		if (localReadInt > 0)
		{
			gResponse = ProtocolData.getInstance().new Response_1012();
			inNetReader.recordBegin();
			gResponse.ActionID = inNetReader.readString();
			gResponse.ApplicationID = inNetReader
					.readString();
			gResponse.NextUpdateTimeSpan = inNetReader.readInt();
			gResponse.PandaAdvInfoList = new ArrayList<>();
			int localReadInt2 = inNetReader
					.readInt();
			for (int i = 0; i < localReadInt2; i++)
			{
				PandaAdvInfo arrayClass = ProtocolData.getInstance().new PandaAdvInfo();
				inNetReader.recordBegin();
				arrayClass.ImgSrc = inNetReader
						.readString();
				arrayClass.BeginTime = inNetReader
						.readString();
				arrayClass.EndTime = inNetReader.readString();
				// Duration is the only int in this record, and the read type must match the wire
				// type.
				arrayClass.Duration = inNetReader.readInt();
				arrayClass.Href = inNetReader.readString();
				inNetReader.recordEnd();
				gResponse.PandaAdvInfoList.add(i, arrayClass);
			}
			inNetReader.recordEnd();
		}
		return gResponse;
	}

	private static BaseProtocalData parseProtocol_1013(NetReader inNetReader)
	{
		Response_1013 gResponse = null;
		if (inNetReader == null)
			return gResponse;
		int localReadInt = inNetReader.readInt();
		if (localReadInt > 0)
		{
			gResponse = ProtocolData.getInstance().new Response_1013();
			inNetReader.recordBegin();
			gResponse.ActionID = inNetReader.readString();
			gResponse.ApplicationID = inNetReader
					.readString();
			gResponse.NextUpdateTimeSpan = inNetReader.readInt();
			gResponse.PandaChapterInfoList = new ArrayList<>();
			int localReadInt2 = inNetReader
					.readInt();
			for (int i = 0; i < localReadInt2; i++)
			{
				PandaChapterInfo arrayClass = ProtocolData.getInstance().new PandaChapterInfo();
				inNetReader.recordBegin();
				arrayClass.BookID = inNetReader
						.readString();
				arrayClass.LastChapterID = inNetReader
						.readString();
				arrayClass.LastChapterName = inNetReader
						.readString();
				arrayClass.BookName = inNetReader
						.readString();
				arrayClass.Href = inNetReader
						.readString();
				arrayClass.IsFull = inNetReader
						.readString();
				arrayClass.LastUpdateTime = inNetReader
						.readString();
				arrayClass.ChapterNum = inNetReader
						.readString();
				inNetReader.recordEnd();
				gResponse.PandaChapterInfoList
						.add(i, arrayClass);
			}
			inNetReader.recordEnd();
		}
		return gResponse;
	}

	private static BaseProtocalData parseProtocol_1014(NetReader inNetReader)
	{
		Response_1014 gResponse = null;
		if (inNetReader == null)
			return gResponse;
		int localReadInt = inNetReader.readInt();
		if (localReadInt > 0)
		{
			gResponse = ProtocolData.getInstance().new Response_1014();
			inNetReader.recordBegin();
			gResponse.ActionID = inNetReader.readString();
			gResponse.ApplicationID = inNetReader
					.readString();
			gResponse.NextUpdateTimeSpan = inNetReader.readInt();
			gResponse.BookPushInfoList = new ArrayList<>();
			int localReadInt2 = inNetReader
					.readInt();
			for (int i = 0; i < localReadInt2; i++)
			{
				BookPushInfo arrayClass = ProtocolData.getInstance().new BookPushInfo();
				inNetReader.recordBegin();
				arrayClass.BookID = inNetReader
						.readString();
				// Status is read as an int between BookID and this record's recordEnd.
				arrayClass.Status = inNetReader.readInt();
				inNetReader.recordEnd();
				gResponse.BookPushInfoList.add(i, arrayClass);
			}
			inNetReader.recordEnd();
		}
		return gResponse;
	}

}
