/*
 * Restores reading history from the XML that HistoryBackupReceiver builds. onReceive hands this
 * receiver to a HistoryRestoreTask. restoreHistory parses the string, builds a BookHistoryItem for
 * each <item> element and adds it to ReadHistoryDb. The database is closed in a finally block even
 * when a value fails partway, and in that case the items added before the failure remain.
 */
package com.baidu.shucheng91.favorite.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.pandareader.engine.model.BookHistoryItem;
import com.baidu.shucheng91.bookread.data.ReadHistoryDb;
import com.baidu.shucheng91.util.StorageUtils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HistoryRestoreReceiver extends BroadcastReceiver{

    static final String addPendingPath=StorageUtils.backupDir+"addhistory.p";
    static final String addSuccessPath=StorageUtils.backupDir+"addhistory.s";
    static final String addFailPath=StorageUtils.backupDir+"addhistory.f";
    static final String historyFilePath=StorageUtils.backupDir+"history.xml";
    @Override
    public void onReceive(Context context, Intent intent) {
        new HistoryRestoreTask(this).execute(0);
    }
    final void restoreHistory(String historyXmlString) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new InputSource(new StringReader(historyXmlString)));
        NodeList items = doc.getElementsByTagName("item");
        int len=items.getLength();
        ReadHistoryDb dao=new ReadHistoryDb();
        dao.open();
        try{
        for(int i=0;i<len;i++){
            BookHistoryItem historyItem=new BookHistoryItem();
            Element onebook=(Element) items.item(i);
            NodeList singleItem;
            String value=null;
            // On each pass, the first switch fetches one of the nine child tags by index j and the
            // second stores its text through the matching setter, so both switches must keep the
            // same numbering.
            for(int j=0;j<9;j++){
                switch((j)){
                    case 0:{
                        singleItem=onebook.getElementsByTagName("rowid");
                        break;
                    }
                    case 1:{
                        singleItem=onebook.getElementsByTagName("bookname");
                        break;
                    }
                    case 2:{
                        singleItem=onebook.getElementsByTagName("chaptername");
                        break;
                    }
                    case 3:{
                        singleItem=onebook.getElementsByTagName("contentsnap");
                        break;
                    }
                    case 4:{
                        singleItem=onebook.getElementsByTagName("markexcursion");
                        break;
                    }
                    case 5:{
                        singleItem=onebook.getElementsByTagName("sectoffset");
                        break;
                    }
                    case 6:{
                        singleItem=onebook.getElementsByTagName("lastreadtimer");
                        break;
                    }
                    case 7:{
                        singleItem=onebook.getElementsByTagName("times");
                        break;
                    }
                    case 8:{
                        singleItem=onebook.getElementsByTagName("percent");
                        break;
                    }
                    // This case is unreachable while j stays below 9, but it gives singleItem a
                    // value on every path, which Java's definite-assignment rule requires before
                    // the use below.
                    default:
                        singleItem=null;
                }
                // A tag missing from the item makes item(0) null, and this line then throws a
                // NullPointerException outside the inner try, so all nine tags must be present.
                NodeList childNodes=((Element)singleItem.item(0)).getChildNodes();
                try{
                    value=childNodes.item(0).getNodeValue();
                }catch (Exception e){
                    // an empty tag has no text node
                    value="";
                }
                switch(j){
                    case 0:{
                        // rowid is read but not stored; the item is added without it.
                        break;
                    }
                    case 1:{
                        historyItem.setBookName(value);
                        break;
                    }
                    case 2:{
                        historyItem.setChapterName(value);
                        break;
                    }
                    case 3:{
                        // An empty tag reaches the setters as "", so a snapshot that was null at
                        // backup comes back as an empty string.
                        historyItem.setContentSnap(value);
                        break;
                    }
                    case 4:{
                        // The numeric fields reject the "" fallback: an empty markexcursion,
                        // sectoffset, lastreadtimer or percent throws NumberFormatException, which
                        // ends the whole restore.
                        historyItem.setMarkExcursion((Long.valueOf(value)).longValue());
                        break;
                    }
                    case 5:{
                        historyItem.setSectOffset(Integer.parseInt(value));
                        break;
                    }
                    case 6:{
                        historyItem.setLastReadTime(Long.parseLong(value));
                        break;
                    }
                    case 7:{
                        // times is kept as the raw string, so an empty tag stores "" rather than
                        // failing.
                        historyItem.setReadTimes(value);
                        break;
                    }
                    case 8:{
                        historyItem.setPercent(Integer.parseInt(value));
                        break;
                    }
                }

            }
            // Each item is passed to add as soon as all nine values are read, with one call per
            // <item>.
            dao.add(historyItem);
        }
        }finally{
            dao.close();
        }
    }
}
