// Stand-in for the MuPDF fork's page-thumbnail adapter (com.artifex.mupdflib.PdfPreviewAdapter):
// one holder a page, each given the core's blank page at the preview size.
package com.artifex.mupdflib;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class PdfPreviewAdapter extends BaseAdapter {
    private final MuPDFCore core;
    private int currentViewing;

    public abstract static class AdapterViewHolder {
        public abstract View getView();

        public abstract void setBitmap(android.graphics.Bitmap bitmap);

        public abstract void setLoading();

        public abstract void setSelected(boolean selected);
    }

    public PdfPreviewAdapter(Context context, MuPDFCore core) {
        this.core = core;
    }

    protected abstract Point getPreviewSize();

    protected abstract AdapterViewHolder getViewHolder();

    public int getThumbnailRoundCorner() {
        return 0;
    }

    public void setCurrentViewing(int page) {
        currentViewing = page;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return core == null ? 0 : core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder holder;
        if (convertView == null) {
            holder = getViewHolder();
            convertView = holder.getView();
            convertView.setTag(holder);
        } else {
            holder = (AdapterViewHolder) convertView.getTag();
        }
        holder.setLoading();
        Point size = getPreviewSize();
        holder.setBitmap(core.drawPage(position, size.x, size.y));
        holder.setSelected(position == currentViewing);
        return convertView;
    }
}
