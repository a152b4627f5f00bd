// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, obfuscated field names) request: b is the openid.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
    public String b;
}
