package com.zenbevio.secure.model;

/**
 * What the host hands to the pay screen; the result is read back from it.
 */
public class PayInfo {
    private final BasicInfo basicInfo;
    private final PayDetail payDetail;
    private PayResult payResult;

    public PayInfo(BasicInfo basicInfo, PayDetail payDetail) {
        this.basicInfo = basicInfo;
        this.payDetail = payDetail;
    }

    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public PayDetail getPayDetail() {
        return payDetail;
    }

    public PayResult getPayResult() {
        return payResult;
    }

    public void setPayResult(PayResult payResult) {
        this.payResult = payResult;
    }
}
