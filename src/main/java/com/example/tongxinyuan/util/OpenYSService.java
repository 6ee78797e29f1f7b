/*
 * Holds only a callback interface that receives an int result.
 */
package com.example.tongxinyuan.util;

/** Opening the school's video service (萤石): its listener, which VideoListActivity implements. */
public class OpenYSService {

	public interface OpenYSServiceListener {
		void onOpenYSService(int result);
	}
}
