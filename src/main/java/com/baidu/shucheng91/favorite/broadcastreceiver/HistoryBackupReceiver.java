/*
 * Turns the reading history into an XML string for backup. onReceive hands this receiver to a
 * HistoryBackupTask. buildHistoryXml queries ReadHistoryDb and writes one <item> per cursor row
 * inside <data>, using the same element names that HistoryRestoreReceiver.restoreHistory reads
 * back.
 */
package com.baidu.shucheng91.favorite.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.baidu.shucheng91.bookread.data.ReadHistoryDb;
import com.baidu.shucheng91.util.StorageUtils;

public class HistoryBackupReceiver extends BroadcastReceiver{

    static final String queryPendingPath=StorageUtils.backupDir+"query.p";
    static final String querySuccessPath=StorageUtils.backupDir+"query.s";
    static final String queryFailPath=StorageUtils.backupDir+"query.f";
    static final String historyFilePath=StorageUtils.backupDir+"history.xml";
    @Override
    public void onReceive(Context context, Intent intent) {
        new HistoryBackupTask(this).execute(0);
    }

    final String buildHistoryXml(){
        ReadHistoryDb dao=new ReadHistoryDb();
        dao.open();
        Cursor cursor=dao.queryForBackup();

        String historyXmlString="<data>";
        int count=cursor.getCount();
        cursor.moveToFirst();
        // With no rows, the cursor and database are closed and null is returned instead of an
        // empty document, so callers must handle null.
        if(count==0){
            cursor.close();
            dao.close();
            return null;
        }

        for(int i=0;i<count;i++){
            historyXmlString+="<item>";
            historyXmlString+="<rowid>";
            // rowid is a 1-based position within this result, not a database key: the third row
            // gets 3.
            historyXmlString+=i+1;
            historyXmlString+="</rowid>";

            //book name
            historyXmlString+="<bookname>";
            // bookname (column 0) and chaptername (column 8) are trimmed with no null check, so a
            // null in either throws; column 4 is not read.
            historyXmlString+=escapeXml(cursor.getString(0).trim());
            historyXmlString+="</bookname>";

            //chapter name
            historyXmlString+="<chaptername>";
            historyXmlString+=escapeXml(cursor.getString(8).trim());
            historyXmlString+="</chaptername>";

            //content snapshot
            historyXmlString+="<contentsnap>";
            // A null snapshot leaves an empty contentsnap element, which restoreHistory reads back
            // as an empty string.
            if(cursor.getString(1)!=null)
                historyXmlString+=escapeXml(cursor.getString(1).trim());
            historyXmlString+="</contentsnap>";

            //offset
            historyXmlString+="<markexcursion>";
            // Numeric columns are appended as decimal text without escaping.
            historyXmlString+=cursor.getLong(2);
            historyXmlString+="</markexcursion>";

            historyXmlString+="<sectoffset>";
            historyXmlString+=cursor.getInt(3);
            historyXmlString+="</sectoffset>";

            //上次阅读时间
            historyXmlString+="<lastreadtimer>";
            historyXmlString+=cursor.getLong(5);
            historyXmlString+="</lastreadtimer>";

            //阅读次数
            historyXmlString+="<times>";
            historyXmlString+=cursor.getInt(6);
            historyXmlString+="</times>";

            //百分比
            historyXmlString+="<percent>";
            historyXmlString+=cursor.getInt(7);
            historyXmlString+="</percent>";

            //接下一项
            historyXmlString+="</item>";
            cursor.moveToNext();
        }
        cursor.close();
        historyXmlString+="</data>";
        dao.close();
        return historyXmlString;
    }
    /**
     * None of the five characters is special in a regex pattern, and the replacements contain no $
     * or backslash, so replaceAll acts as a literal replace. A null argument throws.
     */
    public String escapeXml(String str)
    {
        // & must be replaced first, because doing it later would turn the &lt; made below into
        // &amp;lt;; for example, "a<b&c" becomes "a&lt;b&amp;c".
        if (str.contains("&"))
        {
            str = str.replaceAll("&", "&amp;");
        }
        if (str.contains("\""))
        {
            str = str.replaceAll("\"", "&quot;");
        }
        if (str.contains("'"))
        {
            str = str.replaceAll("'", "&apos;");
        }
        if (str.contains("<"))
        {
            str = str.replaceAll("<", "&lt;");
        }
        if (str.contains(">"))
        {
            str = str.replaceAll(">", "&gt;");
        }
        return str;
    }
}
