/*
 * Builds a fixed list of five attachment entries in the constructor and binds each one to a grid
 * cell that shows its icon and label. Inflated cells are reused through a holder stored in the
 * view's tag. Both constructor branches add the entries in the same order: picture, photo, video,
 * place, attachment. A position therefore means the same option in either chat type; the branches
 * differ only in the type string each entry carries.
 */
package com.minovan.txy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.entry.BottomBean;

import java.util.ArrayList;

/**
 * Fixed grid of chat attachment options. Its contents depend only on the chat type given to the
 * constructor ("-1" for a group).
 */
public class ChatBottomAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Filled only in the constructor, so getCount is 5 for every instance.
	 */
	ArrayList<BottomBean> bottomList = new ArrayList<BottomBean>();
	private GridViewHolder gridViewHolder;
	

	public ChatBottomAdapter(Context context,String type) {
		super();
		this.context = context;
		// For "-1", every entry except place gets type "2" and place gets "1"; any other value,
		// null included, gives all five entries "1".
		if ("-1".equals(type)) {
			BottomBean picture = new BottomBean();
			picture.setPic(R.drawable.send_filepic);
			picture.setText("图片");
			picture.setType("2");
			BottomBean video = new BottomBean();
			video.setPic(R.drawable.vediopag);
			video.setText("小视频");
			video.setType("2");
			BottomBean photo = new BottomBean();
			photo.setPic(R.drawable.zx);
			photo.setText("拍照");
			photo.setType("2");
			BottomBean annx = new BottomBean();
			annx.setPic(R.drawable.fileannx);
			annx.setText("附件");
			annx.setType("2");
			BottomBean place = new BottomBean();
			place.setPic(R.drawable.weizi);
			place.setText("位置");
			place.setType("1");
			// Added in a different order than created: place goes before the attachment, which
			// matches the order of the other branch.
			bottomList.add(picture);
			bottomList.add(photo);
			bottomList.add(video);
			bottomList.add(place);
			bottomList.add(annx);
		}else {
			BottomBean picture = new BottomBean();
			picture.setPic(R.drawable.send_filepic);
			picture.setText("图片");
			picture.setType("1");
			BottomBean video = new BottomBean();
			video.setPic(R.drawable.vediopag);
			video.setText("小视频");
			video.setType("1");
			BottomBean photo = new BottomBean();
			photo.setPic(R.drawable.zx);
			photo.setText("拍照");
			photo.setType("1");
			BottomBean place = new BottomBean();
			place.setPic(R.drawable.weizi);
			place.setText("位置");
			place.setType("1");
			BottomBean annx = new BottomBean();
			annx.setPic(R.drawable.fileannx);
			annx.setText("附件");
			annx.setType("1");
			bottomList.add(picture);
			bottomList.add(photo);
			bottomList.add(video);
			bottomList.add(place);
			bottomList.add(annx);
		}
		
		
	}
	@Override
	public int getCount() {
		return bottomList.size();
	}

	@Override
	public Object getItem(int position) {
		return bottomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, whatever its position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated only when no recycled view is offered; otherwise its holder is
		// read back from the tag.
		if (convertView == null) {
			gridViewHolder = new GridViewHolder();
			convertView = View.inflate(context, R.layout.item_send_file, null);
			gridViewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			gridViewHolder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(gridViewHolder);
		} else {
			gridViewHolder = (GridViewHolder) convertView.getTag();
		}
		BottomBean b = bottomList.get(position);
		gridViewHolder.iv_icon.setImageResource(b.getPic());
		gridViewHolder.tv_text.setText(b.getText());
		return convertView;
	}
	
	static class GridViewHolder {
		public ImageView iv_icon;
		public TextView tv_text;
	}

}
