/*
 * After each call the list stays busy until the listener calls stopRefresh or stopLoadMore.
 */
package com.example.tongxinyuan.view;

/** Called by AbPullListView when the list is pulled down to refresh or asks for the next page. */
public interface AbOnListViewListener {

    void onRefresh();

    void onLoadMore();
}
