/*
 * Shows a small popup where the reader types a page number to jump to. showForPage opens it for a
 * current page and a page count, and stores that count as the upper bound. The text watcher uses
 * the bound to clamp whatever is typed into 1..maxPage. Pressing OK parses the field, hands the
 * 1-based number to PageSelectListener and dismisses; cancel only dismisses. Hiding the menu also
 * closes the soft keyboard.
 */
package com.baidu.shucheng.reader.viewer.pdf;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;

class PageJumpMenu extends AbsPopupMenu {
    private final Activity activity;
    private EditText pageInput;
    /**
     * Upper bound for typed pages, assigned in showForPage and read by the clamp in
     * afterTextChanged.
     */
    private int maxPage;
    private TextView pageCountView;

    PageJumpMenu(Activity activity, final PageSelectListener listener) {
        super(activity, !ReaderSettings.isScreenControl());
        this.activity = activity;
        inflate(R.layout.rd_page_jump_menu);
        setupViews(listener);
    }

    private void setupViews(final PageSelectListener listener) {
        findView(R.id.cancel_button).setOnClickListener(v -> dismiss());
        pageCountView = (TextView) findView(R.id.page_count_text);
        pageInput = (EditText) findView(R.id.page_input);
        // Restricts the keyboard to plain digits, so minus signs and letters don't reach the
        // parser below.
        pageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    return;
                }
                int page;
                try {
                    // Digit strings too long for an int throw here, and the catch leaves the text
                    // as it was typed.
                    page = Integer.valueOf(editable.toString());
                } catch (Exception e) {
                    return;
                }
                // Keep the typed page number within 1..maxPage
                if (page < 1) {
                    // Clearing and inserting re-enter afterTextChanged: the cleared text returns
                    // early at the length check, and the inserted bound is in range, so the edits
                    // stop. With maxPage 120, typing 250 becomes 120 and typing 0 becomes 1.
                    editable.clear();
                    editable.insert(0, "1");
                } else if (page > maxPage) {
                    editable.clear();
                    editable.insert(0, String.valueOf(maxPage));
                }
            }
        });
        findView(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageString = pageInput.getText().toString();
                // An empty field does nothing and keeps the popup open; the hint showing the
                // current page is never submitted.
                if (!TextUtils.isEmpty(pageString)) {
                    int page = Integer.parseInt(pageString);
                    // The number is passed 1-based, as typed; PdfNavigationMenu subtracts one
                    // before selecting the page.
                    listener.onPageEntered(page);
                    dismiss();
                }
            }
        });
    }

    public void showForPage(int currentPage, int pageCount) {
        show();
        // The current page only appears as a hint, and the field is emptied so no earlier entry
        // remains; this reset hits the empty-text early return in the watcher.
        pageInput.setHint(String.valueOf(currentPage));
        pageInput.setText("");
        maxPage = pageCount;
        pageCountView.setText("/" + pageCount);
        // Requests the keyboard 10 ms later, after show() and the field reset have already run.
        Utils.showSoftInputDelayed(pageInput, 10L);
    }

    @Override
    public void setPageNavigator(PageNavigator navigator) {

    }

    @Override
    protected void onHideMenu() {
        // Closes the keyboard opened in showForPage whenever the menu hides, whichever button
        // caused it.
        Utils.hideSoftInput(pageInput);
    }

    @Override
    protected void onShowMenu() {

    }

    interface PageSelectListener {
        void onPageEntered(int pageNumber);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }
}
