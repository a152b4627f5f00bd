// Stand-in for the WeChat open SDK, which is not served: a message to share to WeChat.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** The content of a message (a web page, ...). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
