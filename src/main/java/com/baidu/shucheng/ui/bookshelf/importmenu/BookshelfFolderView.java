/*
 * Slide-in panel that shows the books of one shelf folder as a draggable grid over the bookshelf
 * fragment. show inflates the panel and wraps it in a full-screen FrameLayout holding a
 * right-sliding SlidingFrameLayout. It then adds the wrapper to the fragment's root view and sets
 * up the grid, the top bar and the edit state, in that order. Sliding callbacks dim or whiten the
 * wrapper and close the folder when the panel slides out, while close detaches the wrapper. The
 * adapter is created on the first show and reused afterwards.
 */
package com.baidu.shucheng.ui.bookshelf.importmenu;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.DragGridView;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfEmptyChecker;
import com.baidu.shucheng.ui.bookshelf.adapter.BookshelfAdapter;
import com.baidu.shucheng.ui.bookshelf.panel.BookshelfEditManager;
import com.baidu.shucheng.ui.bookshelf.panel.BookshelfPanel;
import com.baidu.shucheng.ui.bookshelf.drag.BaseDragHandler;
import com.baidu.shucheng.ui.main.MainHost;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.view.slideexpandable.SlidingFrameLayout;

import app.core.base.ui.fragment.BaseFragment;

import java.io.File;

/**
 * 书架中文件夹的滑动面板
 */
public class BookshelfFolderView extends BookshelfPanel implements View.OnClickListener, SlidingFrameLayout.SlidingListener {

    private ImageButton closeButton;
    private TextView manageButton;

    /**
     * Full-screen container added to the fragment's root; its background carries the dimming, and
     * close removes it.
     */
    private FrameLayout wrapper;

    public BookshelfFolderView(BaseFragment activity) {
        this.fragment = activity;
        this.context = activity.getHostActivity();
    }

    @Override
    protected void updateEditState() {
        // When the check on the manager's current state passes, the done and manage buttons take
        // the title's place.
        if (BookshelfEmptyChecker.check(BookshelfManager.getInstance().getState())) {
            doneButton.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            doneButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void initDragGrid() {
        dragGrid = rootView.findViewById(2131297314);
        // The adapter is built from the folder's books only once; a later call only notifies it
        // and does not reload the book list.
        if (this.adapter == null) {
            this.adapter = new BookshelfAdapter(context, BookNames.listBooks(folder), true);
            bindAdapter();

            dragGrid.setAdapter(this.adapter);
            dragGrid.setDragViewProcess(new BaseDragHandler() {
                @Override
                public String getFolderPath() {
                    // Returns an empty path when no folder is set.
                    return folder == null ? "" : folder.getAbsolutePath();
                }

                /**
                 * 文件夹里不拖入文件夹
                 * @param position int
                 * @return boolean
                 */
                @Override
                public boolean canDropIntoFolder(int position) {
                    return false;
                }

                /**
                 * 文件夹里拖出去放到书架
                 * @return boolean
                 */
                @Override
                public boolean canDragOut() {
                    return true;
                }
            });

        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void initTopBar() {
        // The folder's display name is kept in folderName, which the rename dialog prefills.
        folderName = BookNames.getName(folder);

        titleView = rootView.findViewById(2131297315);
        titleView.setText(folderName);
        titleView.setOnClickListener(this);

        closeButton = rootView.findViewById(2131299515);
        closeButton.setOnClickListener(this);

        doneButton = rootView.findViewById(2131299517);
        doneButton.setOnClickListener(this);

        manageButton = rootView.findViewById(2131299516);
        manageButton.setOnClickListener(this);

        // The top area is also a click target, but onClick has no case for its id, so clicks there
        // only pass the throttle.
        rootView.findViewById(2131298589).setOnClickListener(this);
    }

    private void showRenameDialog() {
        View renameView = View.inflate(context, 2131427452, null);
        final EditText nameView = renameView.findViewById(2131299518);
        nameView.setText(folderName);
        // Places the caret after the current name.
        nameView.setSelection(folderName.length());
        renameView.findViewById(2131296845).setOnClickListener(v -> {
            if (!Utils.isClickAllowed(300)) {
                return;
            }
            nameView.getText().clear();
        });
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);
        builder.setTitle(2131625584);
        builder.setView(renameView);
        builder.setPositiveButton(2131624381, (dialog, which) -> {
            String newName = nameView.getText().toString();
            // The entered text goes to renameFolder and then updateFolderName exactly as typed,
            // including an empty string.
            renameFolder(newName);
            updateFolderName(newName);
            dialog.dismiss();
            // Hides the keyboard through the edit field after the dialog is dismissed.
            Utils.hideSoftInput((View) nameView);
        });
        builder.setNegativeButton(2131624260, (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void close() {
        ((MainHost) fragment).getBookshelfController().onFolderClosed();
        // Touch interception is re-enabled on the parent before the wrapper is removed, because
        // after removal getParent no longer returns that parent.
        wrapper.getParent().requestDisallowInterceptTouchEvent(false);
        ((ViewGroup) wrapper.getParent()).removeView(wrapper);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onClick(View v) {
        if (!Utils.isClickAllowed(300)) {
            return;
        }
        switch (v.getId()) {
            case 2131297315:
                showRenameDialog();
                break;
            case 2131299517:
                exitEditMode();
                break;
            case 2131299516:
                // The manage request is sent as message 103 to the manager's handler; nothing
                // happens when no handler is registered.
                Handler manageHandler = BookshelfManager.getInstance().getHandler();
                if (manageHandler != null) {
                    manageHandler.sendEmptyMessage(103);
                }

                break;
            case 2131299515:
                BookshelfEditManager.getInstance().closeFolder();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSliding(float range) {
        try {
            // Alpha falls linearly with range: 0 gives 0x55 (85), 0.5 gives 42 after the int cast,
            // and 1 gives a fully clear background.
            wrapper.setBackgroundColor(Color.argb((int) (0x55 * (1 - range)), 0, 0, 0));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSlidingIn() {
        try {
            // Once the panel is fully in, the dimmed overlay is replaced by an opaque white
            // background.
            wrapper.setBackgroundColor(0xffffffff);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSlidingOut() {
        // Sliding the panel out closes the folder the same way the close button does.
        BookshelfEditManager.getInstance().closeFolder();
    }

    @Override
    public void show(File folder) {
        this.folder = folder;
        rootView = (LinearLayout) View.inflate(context, 2131427453, null);
        // Lets the activity adjust the panel's top area for its fixed-height top view.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).updateTopViewForFixedHeight(rootView.findViewById(2131298589));
        }

        ViewGroup rootLayout = (ViewGroup) fragment.getView();
        // Without a fragment view the panel is inflated but never attached, and the wrapper stays
        // unset.
        if (rootLayout == null) {
            return;
        }

        /**
         * 将rootView放入浮动窗口中
         */
        rootLayout.addView(this.wrapper = wrapInSlidingLayer(rootView));

        // initTopBar must come before updateEditState, because the latter toggles the views the
        // former looks up.
        initDragGrid();
        initTopBar();
        refreshView();
        updateEditState();
    }

    private FrameLayout wrapInSlidingLayer(View view) {
        // Also assigns the wrapper field, so the field is set even before show stores the return
        // value.
        this.wrapper = new FrameLayout(context);
        FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.wrapper.setLayoutParams(wrapParams);

        SlidingFrameLayout slidingLayout = (SlidingFrameLayout)
                View.inflate(context, 2131427407, null);
        slidingLayout.setContentView(view);
        // The panel slides out to the right, starts in the not-opened state, and reports back to
        // this class through the sliding listener.
        slidingLayout.setSliding2Right(true);
        slidingLayout.setShadowDrawable(2131232753);
        slidingLayout.setShadowWidthRes(2131165607);
        slidingLayout.setSlidingListener(this);
        slidingLayout.setFadeDegree(0.33f);
        slidingLayout.setSlidingEnable(true);
        slidingLayout.setNextSlidingActionEnable(true);
        slidingLayout.setOpened(false);

        this.wrapper.addView(slidingLayout);
        return this.wrapper;
    }
}
