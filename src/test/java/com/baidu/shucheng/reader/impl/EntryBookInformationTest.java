/*
 * Tests that the factory turns an online book's shelf entry, a small JSON file, into the right
 * information object. A .ndc entry becomes a CartoonInformation and a .nda entry becomes an
 * AudioInformation. Each must load the book id and name, plus for audio the read link, into its
 * progress. An audio entry with no readUrl is refused when its content loads.
 */
package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.error.ReaderMessageException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The shelf entries of online books: a comic's (.ndc) and an audio book's (.nda) entry file name the book to open. */
@RunWith(RobolectricTestRunner.class)
public class EntryBookInformationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An entry file as the shelf writes it (BookFileValidator: the entry's JSON). */
    private BookInformation entry(String name, String json) throws Exception {
        // Both entries go through the same factory call; only the file name's extension and the
        // JSON differ.
        File file = folder.newFile(name);
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return BookInformationFactory.createInformation(RuntimeEnvironment.getApplication(), file.getAbsolutePath(),
                new BookProgress());
    }

    @Test
    public void aComicAndAnAudioBookEntryGiveTheBookToOpen() throws Exception {
        BookInformation comic = entry("Paper Kites.ndc",
                "{\"bookId\":\"2001\",\"bookName\":\"Paper Kites\",\"readUrl\":\"ndaction:readcomic(/ndb/comic?bookid=2001)\"}");
        assertTrue(comic instanceof CartoonInformation);
        assertEquals(BookType.CARTOON, comic.loadContent());
        // The progress carries the id and name from the JSON once loadContent has run.
        assertEquals("2001", comic.getProgress().getBookId());
        assertEquals("Paper Kites", comic.getProgress().getBookName());

        BookInformation audio = entry("Winter Garden.nda",
                "{\"bookId\":\"3103\",\"bookName\":\"Winter Garden\",\"readUrl\":\"ndaction:listenbook(/listen?bookid=3103)\"}");
        assertTrue(audio instanceof AudioInformation);
        assertEquals(BookType.AUDIO, audio.loadContent());
        assertEquals("3103", audio.getProgress().getBookId());
        assertEquals("ndaction:listenbook(/listen?bookid=3103)", audio.getProgress().getReadUrl());
    }

    @Test(expected = ReaderMessageException.class)
    public void anAudioBookEntryWithoutItsLinkIsRefused() throws Exception {
        // The JSON has bookId and bookName but no readUrl, so loadContent must throw
        // ReaderMessageException.
        entry("Silent.nda", "{\"bookId\":\"3199\",\"bookName\":\"Silent\"}").loadContent();
    }
}
