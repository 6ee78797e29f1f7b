/*
 * Links the notice composer and the shared picture picker: it seeds the picker with the composer's
 * current paths and, when done, wraps the picked paths back into PictureBean objects.
 */
package com.minovan.txy.activity;

import android.content.Intent;

import com.example.tongxinyuan.activity.SelectPictureActivity;
import com.minovan.txy.bean.PictureBean;

import java.util.ArrayList;

/**
 * The gallery for a notice's pictures: starts from the composer's pictures ("piclist", its add
 * tile included) and returns the new choice as "checklist", the list it got as "yuanpath".
 */
public class TongzhiSelectPictureActivity extends SelectPictureActivity {

	/**
	 * Reads the extra anew on each call; the add tile is still in it, so chosen() filters it out.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<PictureBean> piclist() {
		return (ArrayList<PictureBean>) getIntent().getSerializableExtra("piclist");
	}

	@Override
	protected ArrayList<String> chosen() {
		ArrayList<String> chosen = new ArrayList<String>();
		for (PictureBean bean : piclist()) {
			if (!bean.isAdd()) {
				chosen.add(bean.getPicturePath());
			}
		}
		return chosen;
	}

	@Override
	protected void done() {
		ArrayList<PictureBean> checklist = new ArrayList<PictureBean>();
		// Iterates the inherited list of picked paths, each becoming a bean marked as checked.
		for (String path : chosen) {
			PictureBean bean = new PictureBean();
			bean.setPicturePath(path);
			bean.setCheck(true);
			checklist.add(bean);
		}
		setResult(RESULT_OK, new Intent().putExtra("checklist", checklist).putExtra("yuanpath", piclist()));
		finish();
	}
}
