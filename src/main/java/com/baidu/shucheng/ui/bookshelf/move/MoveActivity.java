/*
 * Screen for picking a destination folder when moving selected bookshelf files. One instance is
 * opened per folder level through start; each reads its folder from the "path" extra and lists it
 * with FileListAdapter. Tapping "move here" runs FileMover, which reports back through the
 * MoveCallback methods. The static moved flag ties the stack together: the screen that finishes
 * the move sets it, and every other instance then finishes in onResume. A new root-level screen
 * clears the flag again in refreshViews.
 */
package com.baidu.shucheng.ui.bookshelf.move;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.io.File;

public class MoveActivity extends SlidingBackActivity implements View.OnClickListener, MoveCallback {

    private String path;
    private TextView titleView;
    private View cancelButton;
    private View closeButton;
    private View confirmButton;
    private FileListAdapter adapter;
    /**
     * Shared by all instances. It is set in onMoveFinished and cleared only when a root-folder
     * screen runs refreshViews.
     */
    private static boolean moved = false;

    /**
     * Names longer than four characters become their first two characters, "...", and their last
     * character; for example, "Novels" gives "No...s". Null and short names pass through
     * unchanged.
     */
    private String abbreviateName(String name) {
        if (name != null && name.length() > 4) {
            return name.substring(0, 2) + "..." + name.substring(name.length() - 1);
        }
        return name;
    }

    private void initTitleViews() {
        titleView = findViewById(R.id.move_title);
        View backView = findViewById(R.id.move_here);
        backView.setOnClickListener(this);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.move_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileListAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void initButtons() {
        cancelButton = findViewById(R.id.move_cancel);
        closeButton = findViewById(R.id.move_close);
        confirmButton = findViewById(R.id.move_done);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void moveFiles() {
        FileMover.moveFiles(path, this);
    }

    /**
     * The folder goes in the "path" extra, which onCreate reads back into the path field.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, MoveActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    private void refreshViews() {
        // At the root, the close button stays while cancel and confirm are hidden. Below the root,
        // close is hidden and confirm is shown.
        if (TextUtils.equals(path, BookshelfConfig.rootPath)) {
            moved = false;
            titleView.setText(getString(R.string.move_title_format, getString(R.string.move_shelf_root)));
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.move_title_format, abbreviateName(BookNames.getDisplayName(path))));
        }
        adapter.setDirectory(new File(path));
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        initButtons();
        initRecyclerView();
        initTitleViews();
    }

    @Override
    public void showProgress() {
        showWaiting(true, 0);
    }

    /**
     * Also reached from the done button, in which case no files are moved but the chain of screens
     * still closes.
     */
    @Override
    public void onMoveFinished() {
        hideWaiting();
        // Two empty messages go to the bookshelf manager's handler when it has one; with no
        // handler they are skipped.
        Handler handler = BookshelfManager.getInstance().getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(103);
            handler.sendEmptyMessage(101);
        }
        // Set before finish, so the other screens of the chain close themselves in their onResume.
        moved = true;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isClickAllowed(300)) {
            return;
        }
        // Cancel and close finish only this one screen and leave moved unchanged.
        switch (v.getId()) {
            case R.id.move_cancel:
            case R.id.move_close:
                finish();
                break;
            case R.id.move_here:
                moveFiles();
                break;
            case R.id.move_done:
                onMoveFinished();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move);
        path = getIntent().getStringExtra("path");
        // Buttons, adapter and title view must exist before refreshViews, which uses all of them.
        initView();
        refreshViews();
        View v = findViewById(R.id.top_bar);
        updateTopView(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Close the remaining screens of the folder chain once a move has completed
        if (moved) {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
