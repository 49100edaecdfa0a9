package com.zenlero.sdk;

/**
 * reloadAdStatus 의 AD 상태 확인 요청이 끝나면 불리는 콜백
 */
public interface onReloadListener {
    void onReloadFinish();
}
