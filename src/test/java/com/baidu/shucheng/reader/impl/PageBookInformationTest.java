/*
 * Checks which BookInformation subclass BookInformationFactory.createInformation picks from a
 * file's extension and what loadContent reports for each. For a picture, applyIntent puts every
 * picture in its folder under "fileList", matching extensions regardless of case and leaving other
 * files out. The comic, NDD and PDF files are empty, so they are recognised by their extension
 * alone, and none of them has a chapter at index 0. describe gives each file a fresh BookProgress.
 */
package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.ReaderLauncher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The books of pictures and pages: a picture (its folder's pictures), a comic archive, an NDD and a PDF. */
@RunWith(RobolectricTestRunner.class)
public class PageBookInformationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static BookInformation describe(File file) {
        return BookInformationFactory.createInformation(RuntimeEnvironment.getApplication(), file.getAbsolutePath(),
                new BookProgress());
    }

    @Test
    public void aPictureOpensWithItsFoldersPicturesInNameOrder() throws Exception {
        File page2 = folder.newFile("page2.png");
        File page10 = folder.newFile("page10.JPG");
        File page1 = folder.newFile("page1.gif");
        folder.newFile("notes.txt");

        BookInformation info = describe(page2);
        assertTrue(info instanceof ImageInformation);
        assertEquals(BookType.IMAGE, info.loadContent());
        // the reader hands its intent to the book when it reopens it at a place
        Intent intent = new Intent();
        info.applyIntent(intent);
        // The expected order page1, page2, page10 means the numbers in the names are compared as
        // numbers; a plain character comparison would put page10 before page2. notes.txt is absent
        // from the list because it is not a picture.
        assertEquals(Arrays.asList(page1.getAbsolutePath(), page2.getAbsolutePath(), page10.getAbsolutePath()),
                intent.getStringArrayListExtra("fileList"));
    }

    @Test
    public void aComicArchiveAnNddAndAPdfAreKnownByTheirKindAlone() throws Exception {
        BookInformation comic = describe(folder.newFile("volume.cbz"));
        assertTrue(comic instanceof ComicInformation);
        assertEquals(BookType.COMIC, comic.loadContent());
        // For these book kinds getChapter(0) returns null instead of throwing, unlike the text
        // book in TextInformationTest.
        assertNull(comic.getChapter(0));

        BookInformation ndd = describe(folder.newFile("issue.ndd"));
        assertTrue(ndd instanceof NddInformation);
        assertEquals(BookType.NDD, ndd.loadContent());
        assertNull(ndd.getChapter(0));

        File pdf = folder.newFile("manual.pdf");
        BookInformation pages = describe(pdf);
        assertTrue(pages instanceof PdfInformation);
        assertEquals(BookType.PDF, pages.loadContent());
        assertNull(pages.getChapter(0));
        // a PDF is read page by page in the PDF viewer
        assertEquals(ReaderLauncher.PDF_ACTIVITY,
                ReaderLauncher.createIntent(RuntimeEnvironment.getApplication(), pdf.getAbsolutePath()).getComponent().getClassName());
    }
}
