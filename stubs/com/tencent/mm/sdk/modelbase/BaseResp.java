// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, obfuscated names) answer: a is the error code
// (0 done, -2 cancelled), b the transaction, a() the command type (5 = pay).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int a;
    public String b;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int a() {
        return type;
    }
}
