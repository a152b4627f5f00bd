// Stand-in for the 91pay SDK's obfuscated order answer: e is WeChat's prepay request.
package com.elvedor.android.protocol;

public class f {
    public String e;
}
