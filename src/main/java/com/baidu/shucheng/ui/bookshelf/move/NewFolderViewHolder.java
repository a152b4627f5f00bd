/*
 * List row that creates a folder inside the directory being shown and moves the selection into it.
 * A tap opens a dialog asking for the name. The name is checked, then the folder is made with
 * mkdir. Only if mkdir succeeds is FileMover started, with the row's context as the MoveCallback,
 * so that context must implement MoveCallback.
 */
package com.baidu.shucheng.ui.bookshelf.move;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.io.File;
import java.util.List;

class NewFolderViewHolder extends FileViewHolder {

    NewFolderViewHolder(View itemView) {
        super(itemView);
    }

    private boolean validateName(String parent, String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(itemView.getContext(), R.string.new_folder_empty, Toast.LENGTH_LONG).show();
            return false;
        }
        if (!name.matches("[0-9a-zA-Z\\u4e00-\\u9fa5]*")) {
            Toast.makeText(itemView.getContext(), R.string.new_folder_bad_chars, Toast.LENGTH_LONG).show();
            return false;
        }
        if (name.length() >= 15) {
            Toast.makeText(itemView.getContext(), R.string.name_too_long, Toast.LENGTH_LONG).show();
            return false;
        }
        if (new File(parent + File.separator + name).exists()) {
            Toast.makeText(itemView.getContext(), R.string.new_folder_exists, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    void bind(final File file, List<String> files) {
        itemView.setOnClickListener(v -> {
            if (!Utils.isClickAllowed(300)) {
                return;
            }
            showNameDialog(file.getAbsolutePath());
        });
    }

    private void showNameDialog(String path) {
        View view = View.inflate(itemView.getContext(), R.layout.dialog_new_folder, null);
        EditText nameView = view.findViewById(R.id.new_folder_name);
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(itemView.getContext());
        builder.setTitle(R.string.new_folder_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.new_folder_ok, (dialog, which) -> {
            String name = nameView.getText().toString();
            // The dialog is dismissed and the keyboard hidden only after the name passes
            // validateName.
            if (validateName(path, name)) {
                dialog.dismiss();
                Utils.hideSoftInput(nameView);
                createFolder(path, name);
            }
        });
        builder.setNegativeButton(R.string.move_cancel, (dialog, which) -> {
            dialog.cancel();
        });
        builder.create().show();
    }

    private void createFolder(String parent, String name) {
        String path = parent + File.separator + name;
        // When mkdir returns false, nothing is moved and no message is shown.
        if (new File(path).mkdir()) {
            FileMover.moveFiles(path, (MoveCallback) itemView.getContext());
        }
    }
}
