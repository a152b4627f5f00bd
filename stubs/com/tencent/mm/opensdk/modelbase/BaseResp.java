// Stand-in for the WeChat open SDK: WeChat's answer to a request (0 done, -2 cancelled).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;
}
