/*
 * Reads a counted list of frames, each holding a counted list of tabs, from a NetReader into
 * frameList, and prints them as text. Subclasses call parseFrameListData at the point in their own
 * parse where the frame block begins, because the reader is consumed strictly in order.
 * FrameEntity and FrameTabEntity only hold the values read.
 */
package com.baidu.netprotocol;

import com.nd.netprotocol.SuperByteNdData;
import com.nd.netprotocol.netreader.NetReader;

import java.util.ArrayList;

/**
 * 含有frame数据的数据集合
 */
public abstract class AbstractNdFrameData extends SuperByteNdData {
    public AbstractNdFrameData(byte[] data) {
        super(data);
    }

    private static final long serialVersionUID = 1L;
    /**
     * Stays null until parseFrameListData reads a positive frame count, so a count of zero or less
     * leaves it null rather than empty.
     */
    public ArrayList<FrameEntity> frameList;

    protected void parseFrameListData(NetReader reader) {
        // A null reader returns at once and leaves frameList as it was.
        if (reader == null) {
            return;
        }

        int frameCount = reader.readInt();
        if (frameCount > 0) {
            frameList = new ArrayList<FrameEntity>();

            for (int i = 0; i < frameCount; i++) {
                // Each frame, and each tab inside it, is read between a recordBegin and its
                // matching recordEnd, so the calls must stay paired and nested.
                reader.recordBegin();
                FrameEntity frameEntity = new FrameEntity();
                frameList.add(frameEntity);

                // Wire order is the frame name, then the tab count, then each tab's title, tabId
                // and href.
                frameEntity.frameName = reader.readString();
                int frameTabCount = reader.readInt();
                // A frame with no tabs keeps frameTabList null, which isEmpty treats the same as
                // an empty list.
                if (frameTabCount > 0) {
                    frameEntity.frameTabList = new ArrayList<FrameTabEntity>();

                    for (int j = 0; j < frameTabCount; j++) {
                        reader.recordBegin();
                        FrameTabEntity frameTabEntity = new FrameTabEntity();
                        frameTabEntity.title = reader.readString();
                        frameTabEntity.tabId = reader.readInt();
                        frameTabEntity.href = reader.readString();

                        frameEntity.frameTabList.add(frameTabEntity);
                        reader.recordEnd();
                    }
                }

                reader.recordEnd();
            }
        }
    }

    @Override
    public String toString() {
        // Starts from the superclass text and appends one block per frame.
        StringBuilder sb = new StringBuilder(super.toString());

        if (frameList != null) {
            int length = frameList.size();
            FrameEntity frameEntity;
            for (int i = 0; i < length; i++) {
                frameEntity = frameList.get(i);
                if (frameEntity != null) {
                    sb.append(frameEntity.toString());
                }

                // Separators go only between entries, so three frames give two dash lines, and a
                // null entry still gets its separator.
                if (i < length - 1) {
                    sb.append("--------\n");
                }
            }
        }

        return sb.toString();
    }

    public static class FrameEntity extends Args {
        private static final long serialVersionUID = 1L;
        public String frameName;
        public ArrayList<FrameTabEntity> frameTabList;

        @Override
        public boolean isEmpty() {
            // True for a null or empty tab list, so a frame that has a name but no tabs still
            // counts as empty.
            return frameTabList == null || frameTabList.isEmpty();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("frameName: ").append(frameName).append(":\n");

            if (frameTabList != null) {
                for (FrameTabEntity tabEntity : frameTabList) {
                    sb.append("  ").append(tabEntity.toString());
                }
            }

            return sb.toString();
        }
    }


    public static class FrameTabEntity extends Args {
        private static final long serialVersionUID = 1L;
        public String title;
        public int tabId;
        public String href;

        @Override
        public String toString() {
            return "title: " + title + ", tabId: " + tabId + ", href: " + href + "\n";
        }
    }
}
