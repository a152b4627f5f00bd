// Stand-in for the WeChat open SDK, which is not served: a payment request to WeChat. WeChat never
// answers it here (see WXAPIFactory), so no payment completes.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
