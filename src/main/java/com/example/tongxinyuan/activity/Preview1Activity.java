/*
 * In load, fills the superclass's paths with the article's picture paths. In done, prunes the
 * shared selection down to whatever paths still holds.
 */
package com.example.tongxinyuan.activity;

import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.SelectPictureBean;
import com.minovan.txy.activity.PicturePreviewActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An article's pictures one at a time ("temp" with the add tile, "position"); the pictures
 * deleted here leave ProjectApplication.tempSelectPictureBean, which the composer shows again.
 */
public class Preview1Activity extends PicturePreviewActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected String load(int position) {
		ArrayList<SelectPictureBean> temp = (ArrayList<SelectPictureBean>) getIntent().getSerializableExtra("temp");
		for (SelectPictureBean bean : temp) {
			// The add tile and videos are skipped, so paths can be shorter than temp, and their
			// indexes need not match.
			if (!bean.isAdd() && !bean.isVideo()) {
				paths.add(bean.getPathString());
			}
		}
		// The starting picture is looked up in temp itself, add tile included, by the incoming
		// position.
		return temp.get(position).getPathString();
	}

	@Override
	protected void done() {
		Iterator<SelectPictureBean> it = ProjectApplication.tempSelectPictureBean.iterator();
		while (it.hasNext()) {
			SelectPictureBean bean = it.next();
			// Only pictures are pruned; the add tile and any video stay whatever paths holds.
			if (!bean.isAdd() && !bean.isVideo() && !paths.contains(bean.getPathString())) {
				it.remove();
			}
		}
	}
}
