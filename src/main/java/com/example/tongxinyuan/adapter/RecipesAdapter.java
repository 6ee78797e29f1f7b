/*
 * Binds RecipesBean entries to rows grouped by day: each row shows the dine type, the food name
 * and its comma-separated images in a nested MyGridAdapter grid. The day header with weekday
 * appears only where a row's date differs from the previous row's, so grouping relies on entries
 * of the same day being adjacent. Tapping the dine type opens EditFoodActivity for a result unless
 * the adapter was built with type "1012".
 */
package com.example.tongxinyuan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.view.NoScrollGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.activity.EditFoodActivity;
import com.minovan.txy.bean.RecipesBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecipesAdapter extends BaseAdapter {
	private Context context;
	private List<RecipesBean> beans;
	/**
	 * Shared across calls and reassigned in every getView; it refers to the row being bound only
	 * for the duration of that call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Compared with "1012" in the dine-type click handler; any other value, including the default
	 * "", allows editing.
	 */
	private String type="";

	public RecipesAdapter(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * Keeps the caller's list by reference; null is allowed and shows no rows.
	 */
	public void setList(List<RecipesBean> recipesBeans) {
		beans = recipesBeans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (beans == null) ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_repices, null);
			viewHolder.tv_time_day = (TextView) convertView
					.findViewById(R.id.tv_time_day);
			viewHolder.dine_type = (TextView) convertView
					.findViewById(R.id.dine_type);
			viewHolder.food_name = (TextView) convertView
					.findViewById(R.id.food_name);
			viewHolder.iv_image = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_image);
			viewHolder.ll_title = (RelativeLayout) convertView
					.findViewById(R.id.ll_title);
			viewHolder.one_status_circle = (ImageView) convertView
					.findViewById(R.id.one_status_circle);
			viewHolder.gv_img_recipe = (NoScrollGridView) convertView
					.findViewById(R.id.gv_img_recipe);
			viewHolder.tv_gray = (TextView) convertView
					.findViewById(R.id.tv_gray);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is caught here, and the partly bound view is still returned.
		try {
			final RecipesBean bean = beans.get(position);
			String create_time = bean.getDATE();
			viewHolder.dine_type.setText(bean.getDINE_TYPE());
			viewHolder.food_name.setText(bean.getFOOD_NAME());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");

			try {
				// An empty DATE clears the label; otherwise its leading yyyy-MM-dd is parsed
				// (trailing text such as a time is ignored by parse) and shown in the 年月日 pattern
				// followed by the weekday from getWeekOfDate. A parse failure leaves the label
				// unchanged.
				if("".equals(create_time)){
					viewHolder.tv_time_day.setText(create_time);
				}else{
					viewHolder.tv_time_day
					.setText(format2.format(format.parse(create_time))
						+ " " + getWeekOfDate(format.parse(create_time)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String[] mThumbIds;
			// IMG_SRC "a.jpg,b.jpg" gives two paths and "a.jpg" gives one; an empty value gives
			// one empty path, but the grid is hidden below in that case.
			if (bean.getIMG_SRC().contains(",")) {
				mThumbIds = bean.getIMG_SRC().split(",");
			} else {
				mThumbIds = new String[] { bean.getIMG_SRC() };
			}
			ArrayList<String> list = new ArrayList<String>();
			LogUtils.i("TAG", mThumbIds.length + "營養食譜:" + bean.getIMG_SRC());
			for (int i = 0; i < mThumbIds.length; i++) {
				list.add(mThumbIds[i]);
			}
			if (!"".equals(bean.getIMG_SRC())) {
				viewHolder.gv_img_recipe.setVisibility(View.VISIBLE);
			} else {
				viewHolder.gv_img_recipe.setVisibility(View.GONE);
			}
			MyGridAdapter adapter = new MyGridAdapter(list, context);
			viewHolder.gv_img_recipe.setAdapter(adapter);

			// The first row always opens a day, so it gets the header and no gray divider above
			// it.
			if (position == 0) {
				viewHolder.ll_title.setVisibility(View.VISIBLE);
				viewHolder.tv_gray.setVisibility(View.GONE);
			} else {
				// Compares the first 10 characters (yyyy-MM-dd) of this row's DATE and the
				// previous row's. On the same day, both the header and the gray divider are
				// hidden; when a date is missing or short, both show.
				viewHolder.tv_gray.setVisibility(View.VISIBLE);
				viewHolder.ll_title.setVisibility(View.VISIBLE);
				try{
					if (!"".equals(beans.get(position - 1).getDATE())) {
						String dayCreateTime = beans.get(position - 1).getDATE()
								.substring(0, 10);
						String day = beans.get(position).getDATE()
								.substring(0, 10);
						if (("" + day).equals("" + dayCreateTime)) {
							viewHolder.tv_gray.setVisibility(View.GONE);
							viewHolder.ll_title.setVisibility(View.GONE);
						} else {
							viewHolder.tv_gray.setVisibility(View.VISIBLE);
							viewHolder.ll_title.setVisibility(View.VISIBLE);
						}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			}
						viewHolder.dine_type.setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Editing requires context to be an Activity, because the result
								// is requested through startActivityForResult with request code 1.
								if(!"1012".equals(type)){
									Intent intent = new Intent(context,EditFoodActivity.class);
									intent.putExtra("recipesBean", bean);
									((Activity)context).startActivityForResult(intent, 1);
								}
							}
						});
			}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
	 * weekDays directly: a Monday gives 2, index 1, "星期一".
	 */
	public String getWeekOfDate(Date dt) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	static class ViewHolder {
		public TextView tv_time_day;
		public TextView dine_type;
		public TextView food_name;
		public SimpleDraweeView iv_image;
		public RelativeLayout ll_title;
		public ImageView one_status_circle;
		public NoScrollGridView gv_img_recipe;
		public TextView tv_gray;
	}

	/**
	 * Shows one image per path, each prefixed with Constants.imageGrowPath; a null list gives no
	 * cells.
	 */
	class MyGridAdapter extends BaseAdapter {
		private ArrayList<String> paths;
		private LayoutInflater mLayoutInflater;
        public MyGridAdapter(ArrayList<String> paths, Context context) {
			this.paths = paths;
			mLayoutInflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			return (paths == null) ? 0 : paths.size();
		}

		@Override
		public String getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyGridViewHolder viewHolder;
			if (convertView == null) {
				
				viewHolder = new MyGridViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.gridview_item_recipe, parent, false);

				 viewHolder.imgView = (SimpleDraweeView)
				 convertView.findViewById(R.id.album_image);
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (MyGridViewHolder) convertView.getTag();
			}
			String url= Constants.imageGrowPath+paths.get(position);
			Uri uri = Uri.parse(url);
			viewHolder.imgView.setImageURI(uri);
			return convertView;
		}
	}

	static class MyGridViewHolder {
		SimpleDraweeView imgView;
	}
}
