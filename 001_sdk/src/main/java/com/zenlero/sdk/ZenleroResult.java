package com.zenlero.sdk;

/**
 * Result of an ad request or playback, as reported to onZenleroListener. The implementation
 * sends them as codes 0 SUCCESS, 1 NOAD, 2 ERROR, 3 SKIP, 4 ADREADY.
 */
public enum ZenleroResult {
    SUCCESS,
    NOAD,
    ERROR,
    SKIP,
    ADREADY
}
