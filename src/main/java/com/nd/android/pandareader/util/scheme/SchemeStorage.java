/*
 * Writes each colour scheme as a scheme.ini of key=value lines inside a subfolder named after the
 * scheme, under the storage's SettingScheme path. It also copies scheme.ini files in from another
 * folder. The array form of save calls the single form once per scheme. folder() is worked out
 * again on every call. importLegacy leaves alone any scheme whose scheme.ini already exists here.
 */
package com.nd.android.pandareader.util.scheme;

import com.nd.android.pandareader.setting.ColorScheme;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes colour schemes into the storage's SettingScheme folder, one folder a scheme holding its
 * scheme.ini (the line order the scheme screens read), and takes in an older version's folder.
 */
public final class SchemeStorage {

    private SchemeStorage() {
    }

    /** The folder the schemes are kept in. */
    public static File folder() {
        return new File(StorageUtils.getPathInfo("/SettingScheme/", 0L).getDefaultPath());
    }

    /**
     * The first scheme that throws ends the loop, so the schemes before it stay written and the
     * ones after it are never saved.
     */
    public static void save(ColorScheme[] schemes) throws IOException {
        for (ColorScheme scheme : schemes) {
            save(scheme);
        }
    }

    public static void save(ColorScheme scheme) throws IOException {
        File dir = new File(folder(), scheme.getName());
        // mkdirs is tried only when no directory is there yet, so an existing scheme folder
        // passes. A plain file with the scheme's name makes mkdirs fail and raises the
        // IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        // FileWriter replaces any earlier scheme.ini. Try-with-resources closes it even when a
        // write throws.
        try (Writer out = new FileWriter(new File(dir, "scheme.ini"))) {
            out.write("BackgroundType=" + scheme.getStyle() + "\n");
            // Only style 1 writes an image path. Any other style, for example 0, writes
            // BackgroundColor instead.
            if (scheme.getStyle() == 1) {
                out.write("BackgroundImagePath=" + scheme.getBackgroundImage() + "\n");
            } else {
                out.write("BackgroundColor=" + scheme.getBackgroundColor() + "\n");
            }
            out.write("TextColor=" + scheme.getTextColor() + "\nTextSize=" + scheme.getTextSize()
                    + "\nLineSpaces=" + scheme.getLineSpacing() + "\nParSpace=" + scheme.getParagraphSpacing()
                    + "\nChrSpace=" + scheme.getCharSpacing() + "\nNightBkg=" + scheme.getNightBackground()
                    + "\nNightTxtColor=" + scheme.getNightTextColor() + "\nFontFamily=" + scheme.getFontFace()
                    + "\nFileSizeKB=" + scheme.getFileSize() + "\nDisplayedName=" + scheme.getName() + "\n");
        }
    }

    /** Copies the scheme folders of an older version's folder that are not here yet. */
    public static void importLegacy(File legacy) {
        File target = folder();
        File[] dirs = legacy.listFiles();
        // listFiles gives null when legacy is not a readable directory. Comparing absolute paths
        // keeps the target folder from being copied onto itself.
        if (dirs == null || legacy.getAbsoluteFile().equals(target.getAbsoluteFile())) {
            return;
        }
        for (File dir : dirs) {
            File ini = new File(dir, "scheme.ini");
            File copy = new File(new File(target, dir.getName()), "scheme.ini");
            // The checks run in order: the source must be a file, no copy may exist yet, and
            // mkdirs must return true, which it does only when it creates the subfolder now.
            if (ini.isFile() && !copy.exists() && copy.getParentFile().mkdirs()) {
                try {
                    java.nio.file.Files.copy(ini.toPath(), copy.toPath());
                } catch (IOException e) {
                    // A failed copy is only logged, and the loop goes on to the next folder.
                    com.nd.android.pandareaderlib.util.Logger.e(e);
                }
            }
        }
    }
}
