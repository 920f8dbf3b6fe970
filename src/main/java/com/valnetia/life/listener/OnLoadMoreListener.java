/*
 * Callback interface with one no-argument method, onLoadMore.
 */
package com.valnetia.life.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}
