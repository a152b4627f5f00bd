/*
 * Binds the grid tile that adds a new custom cover. It shows a fixed image and the pair's title,
 * and hides the action button and check text. A click asks for storage permissions. When they are
 * granted, the tile is reported to the host as the add type, which clears any selection; the next
 * free custom cover file name is computed from the host's cover list and stored on the host; and
 * image picking starts. The host reads that name back when the picked image returns, and denial
 * ends in a toast.
 */
package com.baidu.shucheng.ui.bookshelf.updatecover;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.ui.bookshelf.BookshelfRefresher;
import com.baidu.shucheng.util.ImageCropUtils;
import com.baidu.shucheng.util.permission.PermissionDialog;
import com.baidu.shucheng.util.permission.PermissionUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.Utils;

import java.util.List;

class AddCoverItemBinder implements CoverItemBinder {
    @Override
    public void bind(final CoverItemState state) {
        state.holder.coverImage.setImageResource(R.drawable.ahb);
        state.holder.actionButton.setVisibility(View.GONE);
        state.holder.checkText.setVisibility(View.GONE);
        state.holder.titleText.setText(state.pair.first);
        state.holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Taps on the same view within 500 ms are ignored, so a quick double tap cannot
                // start two permission requests.
                if (!Utils.checkClickInterval(view.hashCode(), 500)) {
                    return;
                }
                PermissionUtils permissionUtils = PermissionUtils.forPermissions(
                        PermissionUtils.STORAGE_PERMISSIONS);
                permissionUtils.setCallback(new PermissionUtils.PermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions) {
                        ((CoverSelectorHost) view.getContext()).onCoverChosen(state.pair, CoverConfig.VIEW_TYPE_ADD);
                        // The context is cast to both CoverSelectorHost and Activity, so this
                        // binder only works inside an activity that implements the host interface.
                        // The file name must be stored before pickImage, because the host's result
                        // handling reads it.
                        assignNextCustomCoverName((CoverSelectorHost) view.getContext());
                        ImageCropUtils.pickImage((Activity) view.getContext());
                        BookshelfRefresher.onPickImageRequested();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions, boolean hasCover) {
                        // hasCover only decides whether a rationale dialog comes before the toast;
                        // both paths end with the same message.
                        if (hasCover) {
                            PermissionDialog.showPermissionDialog(deniedPermissions, (Activity) view.getContext(),
                                    PermissionUtils.getRationaleMessages(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ToastUtil.show(R.string.aek);
                                        }
                                    });
                        } else {
                            ToastUtil.show(R.string.aek);
                        }
                    }

                });

                // The request is started only after the callback is set, so the result always
                // reaches the handlers above.
                permissionUtils.requestPermissions();

            }
        });
    }

    /**
     * 扫描现有自定义封面名的编号，确定新封面名
     */
    private void assignNextCustomCoverName(CoverSelectorHost coverSelectorHost) {
        // The list holds titles without the directory prefix, while the name built below includes
        // COVER_DIR.
        List<Pair<String, Bitmap>> coverList = coverSelectorHost.getCoverList();
        int maxCustomNum = 0;
        for (Pair<String, Bitmap> item : coverList) {
            String title = item.first;
            // Skips titles without the custom prefix and the bare placeholder title, which carries
            // no number.
            if (!title.startsWith(CoverConfig.COVER_CUSTOM)
                    || TextUtils.equals(title, CoverConfig.COVER_CUSTOM)) {
                continue;
            }
            // Strips the prefix and keeps the digits, so a title of the prefix plus "2" yields 2.
            int customNumber = Integer.valueOf(title.replace(CoverConfig.COVER_CUSTOM, ""));
            maxCustomNum = maxCustomNum < customNumber ? customNumber : maxCustomNum;
        }

        // Example: with titles numbered 1 and 3 the maximum is 3, so the new name is COVER_DIR +
        // prefix + 4. With no custom titles it is prefix + 1.
        String newCover = CoverConfig.COVER_DIR + CoverConfig.COVER_CUSTOM + (++maxCustomNum);
        coverSelectorHost.setCustomCoverFileName(newCover);
    }
}
