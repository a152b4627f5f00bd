/*
 * Turns the paragraph stream of a provider made by TextProviderFactory into pages of about 260
 * characters for speech, and tracks the clause being spoken. fillChunks buffers paragraphs as
 * chunks until more than 260 unconsumed characters are held, buildPageText cuts the next page from
 * them, and readNextText returns that page with a status. The caller reports spoken progress
 * through seekTo and commits it with advanceSlice; while text of the page remains, readNextText
 * returns that remainder instead of a new page.
 */
package com.baidu.shucheng.reader.tts.text;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.tts.provider.TextProviderFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BufferedTextProvider extends DelegatingTextProvider {

    private int status;
    private TextSlice currentSlice;
    private TextSlice highlightSlice;
    private List<TextChunk> chunks = new ArrayList<>();
    private TextChunk lastChunk;
    /**
     * Read cursor: chunks with an id below startChapterId are consumed, and startOffset is the
     * position inside the chunk whose id equals it. Ids are each paragraph's read offset, or -1
     * for a chapter name, so they rise in read order.
     */
    private long startChapterId;
    private int startOffset;

    public BufferedTextProvider(BookInformation bookInformation) {
        super(TextProviderFactory.create(bookInformation));
        reset();
    }

    private void reset() {
        chunks.clear();
        startChapterId = 0L;
        startOffset = 0;
        status = -2;

        currentSlice = new TextSlice();
        highlightSlice = new TextSlice();
    }

    private String buildPageText() {
        if (!currentSlice.hasMore()) {
            if (!chunks.isEmpty()) {
                System.currentTimeMillis();
                StringBuilder sb = new StringBuilder();
                long chapterId = 0L;
                int startPos = startOffset;
                for (TextChunk chunk : chunks) {
                    if (sb.length() == 0) {
                        // The first chunk is cut from the cursor with a 260-character limit; if it
                        // is used up, the cursor moves past it and later chunks are added.
                        TextSlice slice = chunk.getSlice(startOffset, 260);
                        sb.append(slice.text);
                        chapterId = chunk.getChapterId();
                        if (slice.endIndex >= chunk.getLength()) {
                            startChapterId = chunk.getChapterId() + 1;
                            startOffset = 0;
                            continue;
                        } else {
                            startChapterId = chunk.getChapterId();
                            startOffset = slice.endIndex;
                            break;
                        }
                    } else {
                        // Example: with 100 characters on the page, a 150-character chunk fits and
                        // is appended whole. A 200-character chunk would give 300, and since 100 <
                        // 240 it is split to at most 160 characters. With 250 already on the page,
                        // the chunk starts the next page instead.
                        if (sb.length() + chunk.getLength() <= 260) {
                            // the paragraph is consumed
                            sb.append(chunk.getText());
                            startChapterId = chunk.getChapterId() + 1;
                            startOffset = 0;
                            continue;
                        } else if (sb.length() < 240) {
                            // paragraph too large for the remaining room, split it.
                            TextSlice slice = chunk.getSlice(0, 260 - sb.length());
                            sb.append(slice.text);
                            startChapterId = chunk.getChapterId();
                            startOffset = slice.endIndex;
                            break;
                        } else {
                            // good enough, don't split yet
                            startChapterId = chunk.getChapterId();
                            startOffset = 0;
                            break;
                        }
                    }
                }

                currentSlice = new TextSlice(chapterId, startPos, sb.toString());
            } else {
                return null;
            }
        }
        return currentSlice.takeText();
    }

    private boolean hasPendingText() {
        return currentSlice.hasMore();
    }

    private int fillChunks() {
        System.currentTimeMillis();
        int total = 0;
        for (Iterator<TextChunk> it = chunks.iterator(); it.hasNext();) {
            TextChunk chunk = it.next();
            if (chunk.getChapterId() < startChapterId) {
                // the chunk is consumed
                it.remove();
            } else if (chunk.getChapterId() == startChapterId) {
                total += chunk.getLength() - startOffset;
            } else {
                total += chunk.getLength();
            }

        }

        // Buffered text is played out before a status other than 1 is acted on, so an
        // end-of-chapter status waits until the buffer is empty.
        if (!chunks.isEmpty() && status != 1) {
            return 1;
        }

        if (status == 4) {
            // chapter finished and a next one exists: move on to it
            turnNextChapter();
            status = -2;
        }

        while (total <= 260) {
            Pair<Integer, String> result = super.readNextText();
            if (result.first != 1) {
                status = result.first;
                break;
            } else {
                String namePara = getCurrentText();
                // Before a chapter's first paragraph (read offset 0), the chapter name is queued
                // as a chunk with id -1, except when getBookFormat equals "epub".
                if (getReadOffset() == 0 && !TextUtils.isEmpty(namePara) && !"epub".equals(getBookFormat())) {
                    total += namePara.length() + 1;
                    chunks.add(new TextChunk(namePara + "", -1L));
                }
                if (!TextChunk.isBlank(result.second)) {
                    // blank paragraphs are skipped
                    total += result.second.length();
                    chunks.add(new TextChunk(result.second, getReadOffset()));
                }
                status = 1;
            }
        }

        // With nothing buffered, the delegate's status is returned, except that 4 is reported as
        // 0, since the next fillChunks call turns the chapter.
        if (chunks.isEmpty()) {
            if (status == 4) {
                return 0;
            } else {
                return status;
            }
        } else {
            return 1;
        }
    }

    @Override
    public boolean turnNextChapter() {
        if (super.turnNextChapter()) {
            reset();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean turnPrevChapter() {
        if (super.turnPrevChapter()) {
            reset();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Pair<Integer, String> readNextText() {
        int status;
        if (hasPendingText()) {
            status = 1;
        } else {
            status = fillChunks();
            if (status == 3) {
                // At the end of the book the highlight collapses to an empty range at its start.
                highlightSlice.endIndex = highlightSlice.startIndex;
                highlightSlice.pendingSkip = 0;
                highlightSlice.text = "";
            }
        }
        return new Pair<>(status, buildPageText());
    }

    public TextSlice getHighlightSlice() {
        return highlightSlice;
    }

    public TextSlice getCurrentSlice() {
        return currentSlice;
    }

    public void advanceSlice() {
        currentSlice.advance();
    }

    /**
     * offset counts from the slice's committed offset. Example: a page starts at 100 in a
     * 150-character chunk followed by a 300-character chunk; seekTo(80) gives position 180, which
     * maps to 30 in the second chunk. The highlight then becomes the segment of that chunk
     * containing 30.
     */
    public void seekTo(int offset) {
        currentSlice.setPendingSkip(offset);

        int absOffset = currentSlice.getPosition();
        if (currentSlice.isAtOrPastEnd(absOffset)) {
            return;
        }

        TextChunk target = null;
        for (TextChunk chunk : chunks) {
            if (absOffset <= chunk.getLength()) {
                target = chunk;
                break;
            } else {
                absOffset -= chunk.getLength();
            }
        }

        if (target == null) {
            return;
        }

        if (lastChunk != target) {
            highlightSlice = target.getSlice(0, 0);
            lastChunk = target;
        } else if (highlightSlice.isAtOrPastEnd(absOffset)) {
            // Still in the same chunk but past the highlighted segment, so the highlight moves on
            // to the segment that starts where the old one ended.
            highlightSlice = target.getSlice(highlightSlice.endIndex, 0);
        }

        highlightSlice.pendingSkip = absOffset - highlightSlice.startIndex;
    }
}
