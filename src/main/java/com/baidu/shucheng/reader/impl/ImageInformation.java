/*
 * Treats an image file as a book whose pages are the images in its directory. initFromIntent lists
 * the sibling files whose names end in one of the configured image extensions, sorts them by file
 * name and puts their absolute paths into the intent as "fileList". loadContent always reports the
 * image type.
 */
package com.baidu.shucheng.reader.impl;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng91.common.comparator.FileNameComparator;
import com.nd.android.pandareader.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

class ImageInformation extends AbstractBookInformation {
    public static final Parcelable.Creator<ImageInformation> CREATOR = new Parcelable.Creator<ImageInformation>() {
        @Override
        public ImageInformation createFromParcel(Parcel in) {
            return new ImageInformation(in);
        }

        @Override
        public ImageInformation[] newArray(int size) {
            return new ImageInformation[size];
        }
    };

    @Override
    public BookType loadContent() {
        return BookType.IMAGE;
    }

    @Override
    public void initFromIntent(Intent intent) {
        super.initFromIntent(intent);
        // The directory is the parent of the file path; the context must already be set for the
        // resource lookup below.
        File dir = new File(getCoverUrl()).getParentFile();
        ArrayList<String> files = listImages(dir, getContext()
                .getResources().getStringArray(R.array.file_types_image));
        intent.putExtra("fileList", files);
    }

    ImageInformation() {
    }

    private ImageInformation(Parcel in) {
        super(in);
    }

    private ArrayList<String> listImages(File dir, final String[] extensions) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                for (String extension : extensions) {
                    // Names are lowercased with the default locale before matching, so extensions
                    // in the resource array must be lowercase; if it holds ".jpg", "PIC.JPG"
                    // matches.
                    if (pathname.getName().toLowerCase(Locale.getDefault()).endsWith(extension)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // listFiles returns null when dir cannot be listed, and an empty list is sent instead.
        if (files == null) {
            files = new File[0];
        }
        // Sorting by FileNameComparator fixes the page order.
        Arrays.sort(files, new FileNameComparator());
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }
}
