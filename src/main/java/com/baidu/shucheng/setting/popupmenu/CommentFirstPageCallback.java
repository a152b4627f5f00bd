/*
 * Handles the response to the first comment page request for a CommentPopupMenu and writes the
 * result straight into the menu's package-private views and paging fields. A non-empty page
 * replaces the adapter's notes, resets pageIndex to 1 and uses its size to decide whether more
 * pages exist. An empty or unreadable reply shows a no-result message. A transport error hides the
 * list and turns the status view into a retry. The stored request and ids let
 * RetryFirstPageListener resend the identical request.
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

class CommentFirstPageCallback implements PullCallback<ApiResponse> {
    final CommentPopupMenu popupMenu;
    /**
     * Kept so that a retry reuses the same NetRequest the menu sent the first request with.
     */
    final NetRequest request;
    final String bookId;
    final String chapterId;
    final String chapterIds;

    CommentFirstPageCallback(CommentPopupMenu popupMenu, NetRequest request, String bookId, String chapterId, String chapterIds) {
        this.popupMenu = popupMenu;
        this.request = request;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterIds = chapterIds;
    }

    @Override
    public void onPulled(int what, ApiResponse result, NetRequest.ResponseInfo info) {
        final boolean success = result.getCode() == 0;
        if (success) {
            final String data = result.getData();
            if (!TextUtils.isEmpty(data)) {
                // Reset here so that a refresh after paging counts from the first page again; the
                // next scroll-triggered load then asks for page 2.
                popupMenu.pageIndex = 1;
                NoteIdeasBean noteIdeasBean = NoteIdeasBean.getIns(data);
                if (noteIdeasBean != null) {
                    List<NoteIdeaBean> notes = noteIdeasBean.getComment_list();
                    if (notes != null && !notes.isEmpty()) {
                        // Pages are requested 10 at a time, so a short page means nothing more is
                        // coming: 7 notes ends the list, while exactly 10 leaves it open.
                        if (notes.size() < 10) {
                            popupMenu.hasMore = false;
                            popupMenu.footerView.setText("已显示全部");
                        } else {
                            popupMenu.hasMore = true;
                            popupMenu.footerView.setText(R.string.loading);
                        }

                        popupMenu.statusView.setVisibility(View.INVISIBLE);
                        popupMenu.statusView.setText("");
                        popupMenu.commentList.setVisibility(View.VISIBLE);
                        if (popupMenu.displayMode == 1) {
                            // In mode 1 the list is stacked from the end, so the page is reversed
                            // before display. setNotes keeps this very list object, and later
                            // pages are added into it.
                            Collections.reverse(notes);
                        }
                        popupMenu.commentAdapter.setNotes(notes);
                        popupMenu.adapterWrapper.notifyDataSetChanged();
                        if (popupMenu.displayMode == 1) {
                            // Jumps to the last row so that the stacked-from-end list opens at its
                            // end rather than at the loading view above the notes.
                            popupMenu.layoutManager.scrollToPosition(notes.size());
                        }
                        popupMenu.clearIfNotScrollable(popupMenu.footerView, notes.size());
                        return;
                    }
                }
            }
        }
        // Reached for a nonzero code, empty data, an unparsable body or an empty list; the list's
        // visibility is left as it was.
        popupMenu.statusView.setVisibility(View.VISIBLE);
        popupMenu.statusView.setText(R.string.no_result);
    }

    @Override
    public void onError(int what, int taskState, NetRequest.ResponseInfo info) {
        // The status view takes over as a tappable retry, and the list is hidden so the error is
        // shown alone.
        popupMenu.commentList.setVisibility(View.INVISIBLE);
        popupMenu.statusView.setVisibility(View.VISIBLE);
        popupMenu.statusView.setText(R.string.list_data_error);
        popupMenu.statusView.setOnClickListener(new RetryFirstPageListener(this));
    }
}
