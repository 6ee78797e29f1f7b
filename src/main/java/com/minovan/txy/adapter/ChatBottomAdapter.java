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
 * Fixed grid of chat attachment options. Its contents depend only on the ONLINE flag given to the
 * constructor.
 */
public class ChatBottomAdapter extends BaseAdapter {
	private Context context;
	ArrayList<BottomBean> bottomList = new ArrayList<BottomBean>();
	private GridViewHolder gridViewHolder;
	

	public ChatBottomAdapter(Context context,String ONLINE) {
		super();
		this.context = context;
		// For "-1", picture, photo, video and attachment get type "2" and location keeps "1". Any
		// other value, including null, gives type "1" to all five.
		if ("-1".equals(ONLINE)) {
			BottomBean bb1 = new BottomBean();
			bb1.setPic(R.drawable.send_filepic);
			bb1.setText("图片");
			bb1.setType("2");
			BottomBean bb3 = new BottomBean();
			bb3.setPic(R.drawable.vediopag);
			bb3.setText("小视频");
			bb3.setType("2");
			BottomBean bb2 = new BottomBean();
			bb2.setPic(R.drawable.zx);
			bb2.setText("拍照");
			bb2.setType("2");
			BottomBean bb8 = new BottomBean();
			bb8.setPic(R.drawable.fileannx);
			bb8.setText("附件");
			bb8.setType("2");
			BottomBean bb6 = new BottomBean();
			bb6.setPic(R.drawable.weizi);
			bb6.setText("位置");
			bb6.setType("1");
			// Display order is picture, photo, video, location, attachment, which is not the order
			// the beans are built in.
			bottomList.add(bb1);
			bottomList.add(bb2);
			bottomList.add(bb3);
			bottomList.add(bb6);
			bottomList.add(bb8);
		}else {
			BottomBean bb1 = new BottomBean();
			bb1.setPic(R.drawable.send_filepic);
			bb1.setText("图片");
			bb1.setType("1");
			BottomBean bb3 = new BottomBean();
			bb3.setPic(R.drawable.vediopag);
			bb3.setText("小视频");
			bb3.setType("1");
			BottomBean bb2 = new BottomBean();
			bb2.setPic(R.drawable.zx);
			bb2.setText("拍照");
			bb2.setType("1");
			BottomBean bb6 = new BottomBean();
			bb6.setPic(R.drawable.weizi);
			bb6.setText("位置");
			bb6.setType("1");
			BottomBean bb8 = new BottomBean();
			bb8.setPic(R.drawable.fileannx);
			bb8.setText("附件");
			bb8.setType("1");
			bottomList.add(bb1);
			bottomList.add(bb2);
			bottomList.add(bb3);
			bottomList.add(bb6);
			bottomList.add(bb8);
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
		// Every item reports id 0, so ids cannot tell entries apart. Use the position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			gridViewHolder = new GridViewHolder();
			convertView = View.inflate(context, R.layout.item_send_file, null);
			gridViewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			gridViewHolder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(gridViewHolder);
		} else {
			// A reused view carries the holder that was set as its tag when it was first inflated.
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
