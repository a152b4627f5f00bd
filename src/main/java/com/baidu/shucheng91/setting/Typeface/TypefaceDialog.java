/*
 * Lists the built-in font followed by the font files found in the fonts folder as a single-choice
 * list, with the saved font checked. A tap saves the chosen name, broadcasts action.refreshFont
 * and closes. The built-in entry is the localized default_font_style string at position 0, so
 * choosing it stores that string as the font name.
 */
package com.baidu.shucheng91.setting.Typeface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the reading font among the built-in one and the fonts already in the fonts folder. The
 * choice is saved in AppSettings and announced with the "action.refreshFont" broadcast.
 */
public class TypefaceDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.typeface_dialog);
        final List<String> names = new ArrayList<>();
        names.add(getString(R.string.default_font_style));
        names.addAll(localFonts(StorageUtils.getAbsolutePath(getString(R.string.global_fonts_subpath))));
        ListView list = findViewById(R.id.typeface_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // A saved name not in the list gives indexOf -1, so max falls back to the built-in entry
        // at 0.
        list.setItemChecked(Math.max(0, names.indexOf(AppSettings.getTypefaceName())), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppSettings.setTypefaceName(names.get(position));
                sendBroadcast(new Intent("action.refreshFont"));
                finish();
            }
        });
    }

    /**
     * The names (file names without extension) of the font files in the folder, sorted.
     */
    static List<String> localFonts(String dirPath) {
        List<String> fonts = new ArrayList<>();
        // A null path, a missing folder or an unreadable one all leave files null and give an
        // empty list.
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files != null) {
            // File sorts by path, and all the files share one folder, so the order is by file
            // name.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                String lower = name.toLowerCase();
                // The extension check ignores case, so Song.TTF counts; folders named like fonts
                // are skipped.
                if (file.isFile() && (lower.endsWith(".ttf") || lower.endsWith(".otf"))) {
                    // Cuts at the last dot, so my.font.ttf gives my.font.
                    fonts.add(name.substring(0, name.lastIndexOf('.')));
                }
            }
        }
        return fonts;
    }
}
