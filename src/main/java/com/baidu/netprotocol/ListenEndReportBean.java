package com.baidu.netprotocol;

import com.baidu.shucheng.ui.listen.db.ListenEndReport;

import java.util.ArrayList;

/** The body of an end-of-listen report upload: {"data": [reports]}. */
public class ListenEndReportBean {

    private ArrayList<ListenEndReport> data;

    public void setData(ArrayList<ListenEndReport> data) {
        this.data = data;
    }

    public ArrayList<ListenEndReport> getData() {
        return data;
    }
}
