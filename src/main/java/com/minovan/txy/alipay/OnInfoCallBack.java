/*
 * Lets a record list report a finished load to its host screen.
 */
package com.minovan.txy.alipay;

/** A wallet record list tells its screen what it loaded: its type, whether it was a refresh, the rows. */
public interface OnInfoCallBack {
	void onInfoCallBack(String type, boolean isUp, int count);
}
