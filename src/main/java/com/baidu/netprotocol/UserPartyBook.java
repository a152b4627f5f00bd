/*
 * Turns a JSON object holding boy and girl arrays of book entries into this class via Gson, and
 * hands back one of the arrays by sex code.
 */
package com.baidu.netprotocol;

import com.baidu.shucheng91.bookread.book.Book;
import com.google.gson.Gson;

 public class UserPartyBook {
     public UserPartyBookInfo[] boy;
     public UserPartyBookInfo[] girl;


     public static final int SEX_NONE = 0, SEX_BOY = 1, SEX_GIRL = 2;

     /**
      * SEX_NONE and any unknown code give null, as does a sex whose array was absent from the
      * JSON.
      */
     public UserPartyBookInfo[] getBooks(int sex) {
         switch (sex) {
             case SEX_BOY:
                 return boy;

             case SEX_GIRL:
                 return girl;
         }

         return null;
     }

     public static UserPartyBook getIns(String json) {
         Gson gson = new Gson();
         // Malformed JSON makes fromJson throw instead of returning.
         return gson.fromJson(json, UserPartyBook.class);
     }

     /**
          书籍相关的信息，对于依据该类来构造一个标准的Book
     */
     public static class UserPartyBookInfo{
         public String bookid;
         public String bookname; //书籍名
         public int is_epub; //是否是epub文件
         public String epub_part_url; //EPUB文件路径
         public String readUrl; //非EPUB文件路径

         public Book urlInfo; //书籍的url封装
     }
 }
