/*
 * Checks that a store page from the style endpoint is parsed into NdStyleFormData. The forms come
 * back in order: a tab row of button widgets, a mixed book list, then a comment list. Each item is
 * built as the StyleForm subclass matching its form's style. An unknown category gives result
 * state 10001, the service's error text and a null form list.
 */
package com.baidu.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bookservice.BookServiceRule;

import com.baidu.shucheng91.common.data.DataPullover;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdStyleFormDataTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * The query is appended unchanged after /zone/style? and pulled with action 2001.
     */
    private NdStyleFormData pull(String query) {
        return new DataPullover().pull(DataPullover.ActionType.ACT, 2001,
                service.url("/zone/style?" + query), NdStyleFormData.class);
    }

    @Test
    public void storePageBecomesFormsAndStyleItems() {
        // With ps=1 the book form holds one item while recordCount reports 2, so recordCount
        // counts every match, not the items in the list.
        NdStyleFormData page = pull("category=fantasy&pi=1&ps=1");

        assertEquals(10000, page.resultState);
        assertEquals("fantasy", page.title);
        assertEquals("books", page.focusFormName);
        FormEntity tabs = page.formList.get(0);
        assertEquals(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, tabs.style);
        // The casts rely on the parser building StyleForm7 for button-widget forms and StyleForm4
        // for mixed ones; another subclass would fail with ClassCastException.
        FormEntity.StyleForm7 fantasyTab = (FormEntity.StyleForm7) tabs.getStyleForm(0);
        assertEquals(NdDataConst.CheckFlag.CHECK, fantasyTab.checkFlag);
        FormEntity books = page.formList.get(1);
        assertEquals(NdDataConst.FormStyle.WIN_MIX, books.style);
        assertEquals(2, books.recordCount);
        assertEquals(1, books.dataItemList.size());
        FormEntity.StyleForm4 book = (FormEntity.StyleForm4) books.getStyleForm(0);
        assertEquals("The Lantern Road", book.title);
        assertEquals("ndaction:readbook(bookid=1001)", book.getMotionUrl());
        // Reads the second item of the third form, the comment list.
        FormEntity.StyleForm9 comment = (FormEntity.StyleForm9) page.formList.get(2).getStyleForm(1);
        assertEquals("Night Owl", comment.userName);
        assertEquals(1, comment.upCount);
    }

    @Test
    public void unknownCategoryGivesTheErrorAndNoForms() {
        NdStyleFormData page = pull("category=poetry");

        assertEquals(10001, page.resultState);
        assertEquals("no such category", page.errMsg);
        assertNull(page.formList);
    }
}
