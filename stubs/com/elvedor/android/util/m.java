// Stand-in for the 91pay SDK's obfuscated pay-type table: the SDK's server lists no pay types here.
package com.elvedor.android.util;

public class m {

    private static final m INSTANCE = new m();

    public static m a() {
        return INSTANCE;
    }

    /** The entry of a pay type by its name; none here. */
    public s b(String payType) {
        return null;
    }
}
