// Stand-in for the 91pay SDK's obfuscated pay-type entry.
package com.elvedor.android.util;

public class s {
    public String PayType;
    public String PayId;
}
