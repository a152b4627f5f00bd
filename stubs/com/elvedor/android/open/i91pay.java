// Stand-in for the 91pay SDK's entry point: the SDK hands a recharge's outcome to its caller through
// setResult(code, message); here the last outcome is kept (code 0 success, -1 failure).
package com.elvedor.android.open;

public class i91pay {

    private static int lastCode = Integer.MIN_VALUE;
    private static String lastMessage;

    public static void setResult(int code, String message) {
        lastCode = code;
        lastMessage = message;
    }

    public static int getLastCode() {
        return lastCode;
    }

    public static String getLastMessage() {
        return lastMessage;
    }
}
