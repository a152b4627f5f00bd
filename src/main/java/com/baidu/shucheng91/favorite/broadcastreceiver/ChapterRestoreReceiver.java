/*
 * Imports per-book chapter lists from an XML string into the chapter database. onReceive stores
 * the context and the intent's "filePath" extra in fields and, only when that extra is present,
 * hands this receiver to a ChapterRestoreTask. importChapterXml opens the DAO with this.context,
 * so onReceive must have run first.
 */
package com.baidu.shucheng91.favorite.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.shucheng91.common.db.ChapterInfoDao;
import com.baidu.shucheng91.util.StorageUtils;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChapterRestoreReceiver extends BroadcastReceiver{

    /**
     * Three sibling paths under the storage root that differ only in their .p, .s and .f suffix.
     */
    static final String pendingPath=StorageUtils.getStorageRoot()+"/nd/pandareader/chapterInfo/cmd/addchapterInfo.p";
    static final String successPath=StorageUtils.getStorageRoot()+"/nd/pandareader/chapterInfo/cmd/addchapterInfo.s";
    static final String failPath=StorageUtils.getStorageRoot()+"/nd/pandareader/chapterInfo/cmd/addchapterInfo.f";

    private Context context;
    String filePath=null;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Chapter", "Receive");
        this.context=context;
        filePath=intent.getStringExtra("filePath");
        if(filePath!=null){
            new ChapterRestoreTask(this).execute(0);
        }
    }

    final void importChapterXml(String xmlString) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
        DocumentBuilder db=dbf.newDocumentBuilder();
        org.w3c.dom.Document doc =db.parse(new InputSource(new StringReader(xmlString)));

        NodeList globalInfoList=doc.getElementsByTagName("ebook");
        int book_num=globalInfoList.getLength();
        ChapterInfoDao dao=new ChapterInfoDao();
        dao.open(this.context);
        try{
        // Each <ebook> is written as beginBook, one addChapter per chapInfo, endBook, then
        // updateBook with status 2. If a later book fails, the books already finished stay
        // written, and the finally block only closes the DAO.
        for(int i=0;i<book_num;i++){

            Element ebook=(Element)globalInfoList.item(i);
            String bookpath=ebook.getAttribute("path");
            // A missing book file aborts the whole import. The message is the path with "not
            // exist" appended directly, with no space between them.
            if(!new File(bookpath).exists()){
                throw new Exception(bookpath+"not exist");
            }
            dao.beginBook(bookpath);

            NodeList cList=ebook.getElementsByTagName("chapInfo");
            int chapterNum=cList.getLength();
            for(int j=0;j<chapterNum;j++){
                Element chapInfo=(Element)cList.item(j);
                Element onechap=null;
                //取章节名字
                onechap=(Element)(chapInfo.getElementsByTagName("chaptername").item(0));
                // chaptername, offset and percent must each be present with a text child. A
                // missing or empty element causes a NullPointerException that ends the import.
                String chaptername=(onechap.getChildNodes().item(0).getNodeValue());
                //取偏移量
                onechap=(Element)(chapInfo.getElementsByTagName("offset").item(0));
                long offset=Long.valueOf(onechap.getChildNodes().item(0).getNodeValue()).longValue();
                //取百分比
                onechap=(Element)(chapInfo.getElementsByTagName("percent").item(0));
                String percentStr=onechap.getChildNodes().item(0).getNodeValue();
                // The last character is dropped before parsing, so "45%" becomes 45; a value with
                // no suffix loses a digit, so "45" becomes 4.
                int percent=Integer.valueOf(percentStr.substring(0,percentStr.length()-1));

                //存章节信息
                dao.addChapter(bookpath,chaptername,offset,0,null,percent);
            }
            dao.endBook(bookpath);
            dao.updateBook(bookpath,null,2);
        }
        }finally{
        dao.close();
        }
    }

}
