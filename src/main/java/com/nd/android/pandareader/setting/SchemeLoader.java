/*
 * Builds new ColorScheme objects on each call. Default and current schemes come from the reader's
 * backgrounds through a shared helper that sets the fixed fields. A folder scheme is parsed from
 * its scheme.ini line by line.
 */
package com.nd.android.pandareader.setting;

import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.core.book.reader.background.BackgroundManager;
import lib.core.book.reader.background.BackgroundStyle;
import lib.core.book.reader.background.BackgroundType;

/** Colour schemes for the theme screen: the defaults, the reader's current one, and one read from its folder. */
final class SchemeLoader {

    private SchemeLoader() {
    }

    /** One scheme a colour background of the reader, with the reader's text size. */
    static ColorScheme[] loadDefaultSchemes() {
        List<ColorScheme> list = new ArrayList<>();
        // Non-colour backgrounds are skipped, so only colour schemes are returned, in the
        // catalogue's order.
        for (BackgroundStyle style : BackgroundStyle.BACKGROUNDS) {
            if (style.getType() == BackgroundType.color) {
                list.add(scheme(style.getName(), style.getColor(), style.getTextColor()));
            }
        }
        return list.toArray(new ColorScheme[0]);
    }

    /** The reader's current background and text size under the current mode's scheme name. */
    static ColorScheme loadCurrentScheme() {
        BackgroundStyle current = BackgroundManager.getCurrent();
        // The name is the stored day or night scheme name for the reader's current mode, not the
        // background's own name.
        return scheme(SettingManager.getInstance().getCurrentSchemeName(), current.getColor(), current.getTextColor());
    }

    private static ColorScheme scheme(String name, int background, int text) {
        ColorScheme scheme = new ColorScheme();
        scheme.setName(name);
        // Any style other than 1 makes ColorScheme.apply take its colour branch.
        scheme.setStyle(2);
        scheme.setBackgroundColor(background);
        scheme.setTextColor(text);
        scheme.setTextSize(ReaderSettings.getFontSize());
        scheme.setLineSpacing(4);
        return scheme;
    }

    /** The scheme of a scheme folder (its scheme.ini, key=value lines); what could not be read stays unset. */
    static ColorScheme loadScheme(File dir) {
        ColorScheme scheme = new ColorScheme();
        // The folder name is the fallback; a DisplayedName line replaces it.
        scheme.setName(dir.getName());
        try (BufferedReader in = new BufferedReader(new FileReader(new File(dir, "scheme.ini")))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Only the first '=' splits a line, e.g. "FontFamily=a=b" gives key FontFamily and
                // value "a=b"; lines without '=' are skipped.
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq);
                String value = line.substring(eq + 1);
                // For the string fields, the literal text null means no value; numeric fields
                // parse the raw value.
                String text = "null".equals(value) ? null : value;
                // A bad number drops only that key: it is logged and the loop goes on to the next
                // line.
                try {
                switch (key) {
                    case "BackgroundType": scheme.setStyle(Integer.parseInt(value)); break;
                    case "BackgroundImagePath": scheme.setBackgroundImage(text); break;
                    case "BackgroundColor": scheme.setBackgroundColor(Integer.parseInt(value)); break;
                    case "TextColor": scheme.setTextColor(Integer.parseInt(value)); break;
                    case "TextSize": scheme.setTextSize(Integer.parseInt(value)); break;
                    case "LineSpaces": scheme.setLineSpacing(Integer.parseInt(value)); break;
                    case "ParSpace": scheme.setParagraphSpacing(Integer.parseInt(value)); break;
                    case "ChrSpace": scheme.setCharSpacing(Integer.parseInt(value)); break;
                    case "NightBkg": scheme.setNightBackground(text); break;
                    case "NightTxtColor": scheme.setNightTextColor(text); break;
                    case "FontFamily": scheme.setFontFace(text); break;
                    case "FileSizeKB": scheme.setFileSize(Long.parseLong(value)); break;
                    case "DisplayedName": scheme.setName(value); break;
                    // Unknown keys are ignored, and when a key is repeated its last value wins.
                    default: break;
                }
                } catch (NumberFormatException e) {
                    Logger.e(e);
                }
            }
        } catch (IOException | NumberFormatException e) {
            // A missing or unreadable file is logged, and the scheme comes back with its folder
            // name plus whatever was read before the failure.
            Logger.e(e);
        }
        return scheme;
    }
}
