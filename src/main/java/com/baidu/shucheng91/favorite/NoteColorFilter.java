/*
 * Lets the user choose which note colors to show and filters a note list by those choices. The
 * constructor walks one layout's children and binds each ThemeColorView, in order, to the next
 * NoteColors entry. It tags each view with that index and starts every color selected. A click
 * flips the flag at the view's tag, updates its check mark, then notifies the FilterListener.
 */
package com.baidu.shucheng91.favorite;

import android.view.View;
import android.widget.LinearLayout;

import com.baidu.pandareader.engine.bean.BookNoteData;
import com.baidu.pandareader.engine.note.NoteColors;
import com.baidu.shucheng.setting.popupmenu.ThemeColorView;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 笔记颜色筛选器
 */
class NoteColorFilter {

    /**
     * One flag per color index, all true at first; valid indexes run from 0 to 4, so view tags and
     * note color indexes must stay below 5.
     */
    private boolean[] selectedFlags = new boolean[5];
    private View.OnClickListener clickListener = v -> {
        Object tag = v.getTag();
        if(!(tag instanceof Integer)) return;
        if(!(v instanceof ThemeColorView)) return;
        int index = (int) tag;
        selectedFlags[index] = !selectedFlags[index];
        this.colorViews[index].setChecked(selectedFlags[index]);
        this.listener.onFilterChanged();
    };
    private FilterListener listener;
    private ThemeColorView[] colorViews;

    /**
     * @param view 外观容器
     * @param listener 筛选变化监听器
     */
    NoteColorFilter(View view, FilterListener listener) {
        ReadTheme theme = ThemeManager.getCurrentTheme();
        this.listener = listener;
        LinearLayout itemLayout = view.findViewById(R.id.a3v);
        Arrays.fill(selectedFlags, true);
        //设置颜色方块
        int[] colors = NoteColors.getColors();
        colorViews = new ThemeColorView[colors.length];
        int count = itemLayout.getChildCount();
        ReaderSettings.isDayMode();
        int roundCorner = Utils.dipToPx(11);
        int i = 0;
        // k walks every child, while i counts only ThemeColorView children, so other views are
        // skipped without using up a color. Example: children [ThemeColorView, divider,
        // ThemeColorView] get tags 0 and 1.
        for (int k = 0; k < count; k++) {
            View childView = itemLayout.getChildAt(k);
            if(!(childView instanceof ThemeColorView)) continue;
            ThemeColorView colorView = (ThemeColorView) childView;
            childView.setOnClickListener(clickListener);
            childView.setTag(i);
            colorView.setCircleBackgroundColor(colors[i]);
            colorView.setSelectedDrawable(theme.getSelectedDrawable());
            colorView.setChecked(selectedFlags[i]);
            colorView.setRoundCorner(roundCorner);
            colorViews[i] = colorView;
            i++;
        }
    }

    ArrayList<BookNoteData> filterNotes(ArrayList<BookNoteData> datas) {
        // Null or empty input returns null rather than an empty list. Otherwise a new list keeps,
        // in their original order, only the notes whose color flag is set; for example, after the
        // view tagged 2 is tapped, notes with color index 2 are dropped.
        if(datas == null || datas.isEmpty()) return null;
        ArrayList<BookNoteData> result = new ArrayList<>();
        for (BookNoteData data : datas) {
            if(selectedFlags[data.getColorIndex()]) {
                result.add(data);
            }
        }
        return result;
    }

    interface FilterListener {
        void onFilterChanged();
    }


}
