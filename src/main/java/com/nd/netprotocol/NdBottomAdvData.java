/*
 * Parses a binary bottom-advert response into dataList using NetReader. After a passing head check
 * it records the result state. A non-zero flag int then opens a record with the action and
 * application ids, the next update interval and a counted list of entries. Each entry is read as
 * its own nested record in a fixed field order. A failed head check keeps only the result state
 * and error message. Date strings become epoch milliseconds through getTime.
 */
package com.nd.netprotocol;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.DebugLog;
import com.nd.netprotocol.netreader.NetReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/*
    页底广告
 	具体逻辑类
 */
public class NdBottomAdvData extends SuperByteNdData {
    private static final long serialVersionUID = 1L;
    public ArrayList<BottomAdvInfo> dataList;

    public NdBottomAdvData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {
        NetReader r = new NetReader(data);
        if (r.headCheck()) {
            this.resultState = r.getResult();

            // A zero flag means no payload follows, so dataList stays null rather than empty, just
            // as it does after a failed head check.
            if (0 != r.readInt()) {
                r.recordBegin();
                actionId = r.readString();
                applicationId = r.readString();
                nextUpdateTimeSpan = r.readInt();
                dataList = new ArrayList<BottomAdvInfo>();

                int icSubItem = r.readInt();
                for (int i = 0; i < icSubItem; i++) {
                    // Each entry is bracketed by recordBegin and recordEnd like the outer record,
                    // and the reads below must keep the order in which the fields were written.
                    r.recordBegin();
                    BottomAdvInfo info = new BottomAdvInfo(this);
                    info.ImgSrc = r.readString();
                    info.BeginTime = getTime(r.readString());
                    info.EndTime = getTime(r.readString());
                    info.Duration = r.readInt();
                    info.Href = r.readString();
                    info.ID = r.readInt();
                    info.Content = r.readString();
                    info.GoText = r.readString();
                    info.CancelText = r.readString();
                    info.NeedLogin = r.readInt();
                    info.BackGroundHref = r.readString();
                    info.Type = r.readInt();
                    info.GoTooltip = r.readString();
                    info.CancelTooltip = r.readString();
                    dataList.add(info);
                    r.recordEnd();
                }
                r.recordEnd();
            }
        } else {
            this.resultState = r.getResult();
            this.errMsg = r.getErrorMsg();
        }
    }

    /**
     * Returns 0 for null, empty or unparsable text and logs parse errors; text in yyyy-MM-dd
     * HH:mm:ss form is read in the device's default time zone.
     */
    private long getTime(String t) {
        long time = 0;
        try {
            if (TextUtils.isEmpty(t)) {
                return time;
            }

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (null != df.parse(t)) {
                time = df.parse(t).getTime();
            }
        } catch (ParseException e) {
            DebugLog.e(e);
        }

        return time;
    }

}
