package com.example.tongxinyuan.view;

/** Called by PullListView when the list is pulled down to refresh or asks for the next page. */
public interface OnRefreshListViewListener extends AbOnListViewListener {
}
