package com.baidu.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bookservice.NetWriter;

import org.junit.Test;

public class NdSearchFilterDataTest {

    @Test
    public void readsFiltersAndTheirChoices() {
        NetWriter w = new NetWriter(5002);
        w.writeInt(1).recordBegin().writeStrings("5002", "app").writeInt(0);
        w.writeInt(1).recordBegin().writeString("Status").writeInt(1).writeInt(0);
        w.writeInt(2);
        w.recordBegin().writeStrings("Finished", "12", "ndaction:filter(1)").recordEnd();
        w.recordBegin().writeStrings("Ongoing", "30", "ndaction:filter(2)").recordEnd();
        w.writeString("1,3").recordEnd();
        w.writeString("Pick one").recordEnd();

        NdSearchFilterData data = new NdSearchFilterData(w.toByteArray());

        assertEquals(10000, data.resultState);
        assertEquals("Pick one", data.toolTip);
        NdSearchFilterData.SearchFilter filter = data.searchFilters.get(0);
        assertEquals(NdDataConst.DisplayModel.TILE, filter.displayModel);
        assertEquals("Ongoing", filter.searchFilterInfos.get(1).name);
        assertEquals(true, NdDataConst.ShowFormName.is(filter.showFormName, NdDataConst.ShowFormName.toShowFormName("3")));
    }

    @Test
    public void emptyBodyLeavesNoFilters() {
        NdSearchFilterData data = new NdSearchFilterData(new NetWriter(5002).writeInt(0).toByteArray());

        assertEquals(10000, data.resultState);
        assertNull(data.searchFilters);
    }
}
