/*
 * Handles the response to a later comment page requested by CommentPopupMenu.loadPage, and merges
 * it into the list already shown. It always clears the menu's loading guard first. On a non-empty
 * page it advances pageIndex, then either appends the notes (mode 0) or reverses and prepends them
 * (mode 1). An empty successful page ends paging, while a failed code or a transport error turns
 * the footer into a retry that resends this same page number through RetryNextPageListener.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.text.TextUtils;
import android.view.View;

import com.baidu.netprotocol.NoteIdeaBean;
import com.baidu.netprotocol.NoteIdeasBean;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.R;

import com.baidu.shucheng.net.model.ApiResponse;

import java.util.Collections;
import java.util.List;

class CommentNextPageCallback implements PullCallback<ApiResponse> {
    final CommentPopupMenu popupMenu;
    final String bookId;
    final String chapterId;
    final String chapterIds;
    /**
     * The page number this request asked for, kept so that a retry resends the same page.
     */
    final int pageIndex;

    CommentNextPageCallback(CommentPopupMenu popupMenu, String bookId, String chapterId, String chapterIds, int pageIndex) {
        this.popupMenu = popupMenu;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterIds = chapterIds;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onPulled(int what, ApiResponse result, NetRequest.ResponseInfo info) {
        // Cleared on every outcome so that loadPage accepts the next request; leaving it set would
        // stop all further paging.
        popupMenu.loading = false;
        final boolean success = result.getCode() == 0;
        if (success) {
            final String data = result.getData();
            if (!TextUtils.isEmpty(data)) {
                NoteIdeasBean noteIdeasBean = NoteIdeasBean.getIns(data);
                if (noteIdeasBean != null) {
                    List<NoteIdeaBean> notes = noteIdeasBean.getComment_list();
                    if (notes != null && !notes.isEmpty()) {
                        // Advanced only after data arrives. If page 3 fails, pageIndex stays at 2
                        // and the next attempt asks for page 3 again.
                        popupMenu.pageIndex++;
                        if (notes.size() < 10) {
                            popupMenu.hasMore = false;
                            popupMenu.footerView.setText("已显示全部");
                        } else {
                            // hasMore is left true here, because a full page of 10 may be followed
                            // by more.
                            popupMenu.footerView.setText(R.string.loading);
                        }
                        popupMenu.commentList.setVisibility(View.VISIBLE);
                        if (popupMenu.displayMode == 0) {
                            popupMenu.commentAdapter.appendNotes(notes);
                        } else {
                            // Reversed before prepending, so the new rows keep the same order the
                            // first page used in this mode.
                            Collections.reverse(notes);
                            popupMenu.commentAdapter.prependNotes(notes);
                        }
                        popupMenu.adapterWrapper.notifyDataSetChanged();
                        if (popupMenu.displayMode == 1) {
                            // hasMore is cleared while the view jumps, so onScrolled cannot start
                            // another load from the position change. The jump to notes.size() + 1
                            // moves past the loading view and the new rows to the note that was
                            // first before. A runnable is posted 100 ms later only when more pages
                            // remained.
                            boolean hasMore = popupMenu.hasMore;
                            popupMenu.hasMore = false;
                            popupMenu.layoutManager.scrollToPosition(notes.size() + 1);
                            if (hasMore) {
                                popupMenu.postDelayed(new ScrollToEndRunnable(this), 100);
                            }
                        }
                        return;
                    }
                }
            }
        }
        // An empty page ends the list; a failed page offers a retry of the same page.
        if (success) {
            popupMenu.hasMore = false;
            popupMenu.footerView.setText("已显示全部");
        } else {
            popupMenu.footerView.setText(R.string.list_data_error);
            popupMenu.footerView.setOnClickListener(new RetryNextPageListener(this));
        }
    }

    @Override
    public void onError(int what, int taskState, NetRequest.ResponseInfo info) {
        // Clears the guard and offers a tap-to-retry on the footer; pageIndex is unchanged, so no
        // page is skipped.
        popupMenu.loading = false;
        popupMenu.footerView.setText(R.string.list_data_error);
        popupMenu.footerView.setOnClickListener(new RetryNextPageListener(this));
    }
}
