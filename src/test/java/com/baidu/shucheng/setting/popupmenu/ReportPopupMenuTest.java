package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.shucheng91.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class ReportPopupMenuTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    private Dialog chooseSecondReason(Activity activity, String bookId) {
        new ReportPopupMenu(activity, bookId, "c7", "Chapter 7", "").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        return dialog;
    }

    @Test
    public void aChosenReasonIsReportedForTheChapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int before = service.service().store().rows("reports").size();

        Dialog dialog = chooseSecondReason(activity, "b100");

        assertFalse(dialog.isShowing());
        BookServiceRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> reports = service.service().store().rows("reports");
        assertEquals(before + 1, reports.size());
        JsonObject report = reports.get(reports.size() - 1);
        assertEquals("c7", report.get("chapterId").getAsString());
        assertEquals(2, report.get("reason").getAsInt());
    }
}
