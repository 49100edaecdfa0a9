package com.zenlero.sdk;

/**
 * 광고 결과를 받는 콜백
 */
public interface onZenleroListener {
    void adcallbackmessage(ZenleroResult result);
}
