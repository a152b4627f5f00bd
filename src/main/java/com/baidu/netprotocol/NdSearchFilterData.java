/*
 * Decodes a search-filter reply: a header, then filter groups, then a tool tip. Each group carries
 * a display mode, a select mode, a list of options and a bit set of forms. Every value is read in
 * wire order from one NetReader, so moving any read shifts all the reads after it.
 */
package com.baidu.netprotocol;

import com.baidu.netprotocol.NdDataConst.DisplayModel;
import com.baidu.netprotocol.NdDataConst.SelectModel;
import com.baidu.netprotocol.NdDataConst.ShowFormName;
import com.nd.netprotocol.SuperByteNdData;
import com.nd.netprotocol.netreader.NetReader;

import java.util.ArrayList;

/**
 * 搜索筛选返回结果
 */
@SuperTable(version = 3)
public class NdSearchFilterData extends SuperByteNdData {

    private static final long serialVersionUID = 1332420995282622383L;
    public String toolTip;
    public ArrayList<SearchFilter> searchFilters;

    public NdSearchFilterData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {
        NetReader reader = new NetReader(data);
        // When the head check fails, nothing below is set and resultState is left untouched; only
        // formInfo is still read.
        if (reader.headCheck()) {
            resultState = 10000;
            // A zero here means the body is absent, so the fields keep their defaults.
            if ((reader.readInt()) != 0) {
                reader.recordBegin();
                actionId = reader.readString();
                applicationId = reader.readString();
                nextUpdateTimeSpan = reader.readInt();
                int fsCount = reader.readInt();
                // Unlike the frame parser, the filter list and each option list are created even
                // when the count is zero, so they end up empty rather than null.
                searchFilters = new ArrayList<NdSearchFilterData.SearchFilter>();
                for (int fIndex = 0; fIndex < fsCount; fIndex++) {
                    reader.recordBegin();
                    SearchFilter filter = new SearchFilter();
                    filter.title = reader.readString();
                    // Unknown codes fall back to LIST and RADIO.
                    filter.displayModel = DisplayModel.toDisplayModel(reader.readInt());
                    filter.selectModel = SelectModel.toSelectModel(reader.readInt());
                    int fiCount = reader.readInt();
                    filter.searchFilterInfos = new ArrayList<NdSearchFilterData.SearchFilterInfo>();
                    for (int fiIndex = 0; fiIndex < fiCount; fiIndex++) {
                        reader.recordBegin();
                        SearchFilterInfo filterInfo = new SearchFilterInfo();
                        filterInfo.name = reader.readString();
                        filterInfo.count = reader.readString();
                        filterInfo.href = reader.readString();
                        filter.searchFilterInfos.add(filterInfo);
                        reader.recordEnd();
                    }
                    // The form set is read after the options; the text "1,3" becomes 10, with bits
                    // 1 and 3 set.
                    filter.showFormName = ShowFormName.toShowFormName(reader.readString());
                    searchFilters.add(filter);
                    reader.recordEnd();
                }
                toolTip = reader.readString();
                reader.recordEnd();
            }
        }
        // Read after the body whether or not the head check passed.
        formInfo = reader.readFormInfo();
    }

    public static class SearchFilter extends Args {
        private static final long serialVersionUID = 1L;
        public String title;
        public DisplayModel displayModel;
        public SelectModel selectModel;
        public ArrayList<SearchFilterInfo> searchFilterInfos;
        public int showFormName;
    }

    public static class SearchFilterInfo extends Args {
        private static final long serialVersionUID = 1L;
        public String name;
        public String count;
        public String href;
        /**
         * Not read from the wire; it starts false and only changes when code outside this parser
         * sets it.
         */
        public boolean isSelected = false;   //是否是选中的项

        public SearchFilterInfo() {

        }

        public SearchFilterInfo(String aName, String aCount, String aHref) {
            name = aName;
            count = aCount;
            href = aHref;
        }

        @Override
        public String toString() {
            return "SearchFilterInfo [name=" + name + ", count=" + count + ", href=" + href + "]";
        }

    }
}
