/*
 * A report dialog for a book chapter. show inflates a list of reasons from the report_reasons
 * string array into an AlertDialogBuilder dialog. Tapping a reason dismisses that dialog and sends
 * one network request carrying the book id, chapter id, 1-based reason number, source name and
 * source URL. The result is reported by toast. sendReport relies on the dialog field, so show must
 * have run first.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;

public class ReportPopupMenu {

    /**
     * The constructor arguments are kept as given and passed unchanged into the report URL.
     */
    private Context context;
    private String bookId;
    private String chapterId;
    private String sourceName;
    private String sourceUrl;

    private AlertDialogBuilder dialog;

    public ReportPopupMenu(Context context, String bookId, String chapterId, String
            sourceName, String sourceUrl) {
        this.context = context;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.sourceName = sourceName;
        this.sourceUrl = sourceUrl;
    }

    /**
     * Builds the dialog body: a vertical RecyclerView backed by a new ReasonAdapter.
     */
    private View createContentView() {
        View contentView = View.inflate(context, R.layout
                .fragment_report, null);
        RecyclerView list = contentView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new ReasonAdapter());
        return contentView;
    }

    /**
     * Each call builds a new dialog and replaces the field, so sendReport dismisses only the
     * latest one.
     */
    public void show() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);
        builder.setView(createContentView());
        dialog = builder.create();
        dialog.show();
    }

    class ReasonViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ReasonViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    class ReasonAdapter extends RecyclerView.Adapter<ReasonViewHolder> {
        /**
         * Read once per adapter from the application's base context, not from the dialog's
         * context.
         */
        private String[] reasons = ApplicationInit.baseContext.getResources().getStringArray(R
                .array.report_reasons);

        @Override
        public void onBindViewHolder(ReasonViewHolder holder, int position) {
            holder.titleView.setText(reasons[position]);
            // The reason number is 1-based, so the first row (position 0) sends 1.
            holder.itemView.setOnClickListener(v -> {
                sendReport(position + 1);
            });
        }

        @Override
        public int getItemCount() {
            return reasons.length;
        }

        @SuppressLint("InflateParams")
        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item, parent, false);
            return new ReasonViewHolder(view);
        }
    }

    /**
     * The dialog is dismissed before the request starts.
     */
    private void sendReport(int position) {
        dialog.dismiss();
        NetRequest request = new NetRequest();
        // Sends the reason number with the book, chapter and source values to
        // UrlBuilder.getReportUrl, expecting an ApiResponse back.
        request.pull(NetRequest.RequestType.ACT, 7001, UrlBuilder.getReportUrl(bookId, chapterId, position, sourceName, sourceUrl), ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int what, ApiResponse data, NetRequest.ResponseInfo responseInfo) {
                // The success toast appears only for code 0. Other codes show nothing.
                if (data.getCode() == 0) {
                    ToastUtil.show(R.string.report_success);
                }
            }

            @Override
            public void onError(int what, int code, NetRequest.ResponseInfo responseInfo) {
                // Any request error shows the failure toast.
                ToastUtil.show(R.string.report_failed);
            }
        }, true);
    }

}
