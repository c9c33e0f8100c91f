/*
 * Holds total and productive call counts with a ratio and a percentage, all boxed Doubles set from
 * outside; the class only formats ratio and percentage, it never computes them.
 */
package com.fenlaro.sfmlite.model;

import java.text.DecimalFormat;

public class TCPCCall {
    private Double totalCall;

    private Double productiveCall;

    private Double ratio;

    private  Double percentage;


    public Double getTotalCall() {
        return totalCall;
    }

    public void setTotalCall(Double totalCall) {
        this.totalCall = totalCall;
    }

    public Double getProductiveCall() {
        return productiveCall;
    }

    public void setProductiveCall(Double productiveCall) {
        this.productiveCall = productiveCall;
    }

    /**
     * Uses pattern #.## in the default locale, so 2.456 gives 2.46 and 3.0 gives 3; a null ratio
     * makes format throw.
     */
    public String getRatio() {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(ratio);
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public String getPercentage() {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(percentage);
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    /**
     * Truncates toward zero, so 66.67 becomes 66; unboxing throws if percentage is null.
     */
    public int getProgress(){
        return percentage.intValue();
    }
}
