/*
 * Resolves an audio book from the NDL descriptor found for the book's file path. It copies the
 * descriptor's read URL, name and id into the progress and reports the audio type. A missing
 * descriptor or an empty read URL ends loading with an audio-file-missing error.
 */
package com.baidu.shucheng.reader.impl;

import android.text.TextUtils;

import com.baidu.netprotocol.NdlFile;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.nd.android.pandareader.R;

class AudioInformation extends NdlInformation {

    @Override
    public BookType loadContent() throws ReaderMessageException {
        NdlFile ndl = BookFileValidator.findNdlFile(getCoverUrl());
        if (ndl == null) {
            throw new ReaderMessageException(getContext().getString(R.string.audio_book_file_missing), getCoverUrl());
        }
        BookProgress progress = getProgress();
        progress.setReadUrl(ndl.getReadUrl());
        progress.setBookName(ndl.getBookName());
        progress.setBookId(ndl.getBookId());
        // This check runs after copying, so a descriptor that exists but has no read URL still
        // fails; the progress must already be set.
        if (TextUtils.isEmpty(getProgress().getReadUrl())) {
            throw new ReaderMessageException(getContext().getString(R.string.audio_book_file_missing), getCoverUrl());
        }
        return BookType.AUDIO;
    }
}
