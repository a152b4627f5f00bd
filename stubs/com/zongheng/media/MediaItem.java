// Stand-in for the audio player SDK com.zongheng.media (not served): one playable episode.
package com.zongheng.media;

/** An episode to play: its ids and title, the stream url and the downloaded file (if any). */
public class MediaItem {
    public String id;
    public String bookId;
    public String bookName;
    public String title;
    public String url;
    public String filePath;
}
