// Stand-in for the jiguang verification SDK: the answer of a one-key login.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String token, String operator);
}
