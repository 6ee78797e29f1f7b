/*
 * Binds a list of string maps to a list view whose first row is a daily header and whose other
 * rows are articles. getView reuses one inflated layout that holds both sections and toggles
 * ll_first and ll_second by position, so any recycled view can serve either kind of row. The
 * header shows today's date, an age computed from the stored "init_age" date, a lead image and
 * buttons that open song, story, doctor and education screens. The doctor and education buttons
 * require getLoginStatus and append a login key built from the constructor's account and password.
 * Article rows show title, author, counts and images, and several images are handed to a nested
 * PhotoAdapter grid.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.LoginActivity;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.net.SoapHeader;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.util.StringUtilsTxy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.activity.SongActivity;
import com.minovan.txy.activity.StoryActivity;
import com.minovan.txy.activity.TodayReadDetailActivity;
import com.minovan.txy.activity.WebViewActivity2;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReadAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Rows as key-to-text maps (TITLE, IMG_SRC, CUID, AUTHOR, CLICKNUM, COMMENTNUM, CREATE_TIME,
	 * TITLECOLOR); null until setLists is called.
	 */
	private ArrayList<HashMap<String, String>> lists;
	protected static final String TAG = "NewsAdapter";
	private String mAccounts,mPassword;
	/**
	 * The account and password are used only as input to SoapHeader.encodeLoginKey when the doctor
	 * and education links are built.
	 */
	public ReadAdapter(Context context,String mAccounts,String mPassword) {
		this.mContext = context;
		this.mAccounts=mAccounts;
		this.mPassword=mPassword;
	}

	/**
	 * Stores the caller's list by reference and redraws; later changes to that list show only
	 * after another call or notifyDataSetChanged.
	 */
	public void setLists(ArrayList<HashMap<String, String>> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for any position before setLists.
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> hm = lists.get(position);
		 Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_read, null);
			holder = new Holder();
			holder.iv_item = (SimpleDraweeView) convertView.findViewById(R.id.iv_item);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
			holder.tv_eyes = (TextView) convertView.findViewById(R.id.tv_eyes);
			holder.gv_imgs = (GridView) convertView.findViewById(R.id.gv_imgs);
			holder.ll_first = (LinearLayout) convertView.findViewById(R.id.ll_first);
			holder.ll_second = (LinearLayout) convertView.findViewById(R.id.ll_second);
			holder.sv_headimg=(SimpleDraweeView) convertView.findViewById(R.id.sv_headimg);
			holder.tv_song=(TextView) convertView.findViewById(R.id.tv_song);
			holder.tv_doctor = (TextView) convertView.findViewById(R.id.tv_doctor);
			holder.tv_edu = (TextView) convertView.findViewById(R.id.tv_edu);
			holder.tv_story = (TextView) convertView.findViewById(R.id.tv_story);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_headtitle = (TextView) convertView.findViewById(R.id.tv_headtitle);
			holder.tv_com = (TextView) convertView.findViewById(R.id.tv_com);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder =(Holder) convertView.getTag();
		}
		// Row 0 is always the header, whatever its map holds; its map still supplies TITLE,
		// IMG_SRC and CUID.
		if (position==0) {
			holder.ll_first.setVisibility(View.VISIBLE);
			holder.ll_second.setVisibility(View.GONE);
			// a recycled article row's click would open that article
			convertView.setOnClickListener(null);
			try {
				holder.tv_headtitle.setText(hm.get("TITLE"));
				String imgs =hm.get("IMG_SRC");
				if(!"".equals(imgs)){
					// With comma-separated URLs the header shows only the first one; an empty
					// IMG_SRC leaves the image as it was.
					if(imgs.contains(",")){
					    Uri uri = Uri.parse(imgs.split(",")[0]);
			            holder.sv_headimg.setImageURI(uri);
					}else{
					    Uri uri = Uri.parse(imgs);
			            holder.sv_headimg.setImageURI(uri);
					}
				}
				String date_str = PrefsUtils.readPrefs(mContext, "init_age");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// The date label is set before parsing, so when "init_age" fails to parse today's
				// date still shows and only the age is skipped.
				holder.tv_date.setText("今日必读："+dateFormat.format(new Date()));
				Date date = dateFormat.parse(date_str);
				holder.tv_age.setText(DateUtil.getAgeByBirthday(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The whole IMG_SRC string, commas included, is passed on to the detail screen.
			holder.sv_headimg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,TodayReadDetailActivity.class);
					intent.putExtra("cuid", hm.get("CUID"));
					intent.putExtra("IMG_SRC", hm.get("IMG_SRC"));
					mContext.startActivity(intent);
				}
			});
			holder.tv_song.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext,SongActivity.class));
				}
			});
			holder.tv_story.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext,StoryActivity.class));
				}
			});
			holder.tv_doctor.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without a stored, not-logged-out login and a network connection, the user is
					// sent to LoginActivity instead of the doctor page.
					if(!getLoginStatus()){
						Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
						mContext.startActivity(new Intent(mContext,LoginActivity.class));
					}else{
						// The login key from SoapHeader.encodeLoginKey is URL-decoded as UTF-8. If
						// either step throws, url stays "" and the page opens with
						// Constants.doctorUrl alone.
						String url="";
						try {
							 url=SoapHeader.encodeLoginKey(mAccounts, mPassword);
							 url=URLDecoder.decode(url, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent=new Intent(mContext,WebViewActivity2.class);
						intent.putExtra("url", Constants.doctorUrl+url);
						intent.putExtra("activity", "ReadAdapter");
						mContext.startActivity(intent);
					}
				}
			});
			holder.tv_edu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!getLoginStatus()){
						Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
						mContext.startActivity(new Intent(mContext,LoginActivity.class));
					}else{
						// Same key building as the doctor link, appended to Constants.eduUrl
						// instead.
						String url="";
						try {
							 url=SoapHeader.encodeLoginKey(mAccounts, mPassword);
							 url=URLDecoder.decode(url, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent=new Intent(mContext,WebViewActivity2.class);
						intent.putExtra("url", Constants.eduUrl+url);
						intent.putExtra("activity", "ReadAdapter");
						mContext.startActivity(intent);
					}
				}
			});
		}else{
			holder.ll_first.setVisibility(View.GONE);
			holder.ll_second.setVisibility(View.VISIBLE);
			holder.tv_title.setText(hm.get("TITLE"));
			String TITLECOLOR=hm.get("TITLECOLOR");
			// A non-empty TITLECOLOR must be a string Color.parseColor accepts, such as "#RRGGBB";
			// the else branch restores the default so a recycled row does not keep another
			// article's color.
			if(!"".equals(TITLECOLOR)){
				holder.tv_title.setTextColor(Color.parseColor(TITLECOLOR));
			}else{
				holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.text_dark));
			}
			if("".equals(hm.get("AUTHOR"))){
				holder.tv_from.setText("佚名");
			}else{
				holder.tv_from.setText(hm.get("AUTHOR"));
			}
			// Shown views are CLICKNUM plus 968: "32" gives "1000", while an empty or non-numeric
			// value leaves num at 0 and shows "968".
			int num=0;
			try{
				if(!"".equals(hm.get("CLICKNUM"))){
					num=Integer.parseInt(hm.get("CLICKNUM"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			holder.tv_eyes.setText((num+968)+"");
			if("".equals(hm.get("COMMENTNUM"))){
				holder.tv_com.setText("0");
			}else{
				holder.tv_com.setText(hm.get("COMMENTNUM"));
			}
			holder.tv_time.setText(DateUtil.formatDateTime3(hm.get("CREATE_TIME")));
			// A fresh PhotoAdapter is set on every bind, so a recycled grid never keeps the
			// previous article's photos; for zero or one image its array stays null and the grid
			// has no cells.
			final PhotoAdapter photoAdapter= new PhotoAdapter(mContext);
			holder.gv_imgs.setAdapter(photoAdapter);
			final String imgs =hm.get("IMG_SRC");
			if(!"".equals(imgs)){
				// Several images go into the grid and hide the single image view; exactly one
				// image goes into iv_item instead.
				if(imgs.contains(",")){
					photoAdapter.setLists(imgs.split(","));
					holder.iv_item.setVisibility(View.GONE);
				}else{
				    Uri uri = Uri.parse(imgs);
				    holder.iv_item.setVisibility(View.VISIBLE);
		            holder.iv_item.setImageURI(uri);
				}
			}else{
				holder.iv_item.setVisibility(View.GONE);
			}
			// Replaces whatever listener the recycled view had; the detail screen opens only when
			// NetworkUtils.checkNet reports a connection.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(NetworkUtils.checkNet(mContext)){
						Intent intent=new Intent(mContext,TodayReadDetailActivity.class);
						intent.putExtra("cuid", hm.get("CUID"));
						intent.putExtra("IMG_SRC", imgs);
						mContext.startActivity(intent);
					}else{
						Toast.makeText(mContext, "没有网络", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Caches the views of one inflated item_read row through setTag; every holder gets both header
	 * and article fields because the layout holds both sections.
	 */
	class Holder{
		SimpleDraweeView iv_item;
		TextView tv_title;
		TextView tv_from;
		TextView tv_eyes;
		GridView gv_imgs;
		LinearLayout  ll_first;
		LinearLayout  ll_second;
		SimpleDraweeView   sv_headimg;
		TextView tv_song;
		TextView tv_doctor;
		TextView tv_edu;
		TextView tv_story;
		TextView tv_age;
		TextView tv_date;
		TextView tv_headtitle;
		TextView tv_com;
		TextView tv_time;
		
	}
	
	/**
	 * Shows each URL of a comma-split IMG_SRC as one image cell; a null array gives zero cells.
	 */
	class PhotoAdapter extends BaseAdapter{
		private Context mContext;
		private String[] lists;
		protected static final String TAG = "NewsAdapter";
		public PhotoAdapter(Context context) {
			this.mContext = context;
		}

		public void setLists(String[] lists) {
			this.lists = lists;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return lists != null ? lists.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return lists[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String url = lists[position];
			 Holder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_album_photo, null);
				holder = new Holder();
				holder.sv_album = (SimpleDraweeView) convertView.findViewById(R.id.sv_album);
				convertView.setTag(holder);
			}else{
				holder =(Holder) convertView.getTag();
			}
			final Uri uri = Uri.parse(url);
			holder.sv_album.setImageURI(uri);
			return convertView;
		}
		
		class Holder{
			SimpleDraweeView sv_album;
		}
		
	}
	
	/**
	 * Reads the login state from preferences, not from the constructor's fields: true only when
	 * neither stored account nor password is reported null by StringUtilsTxy.isNull, the network
	 * is up and "LOGOUT" is exactly "false"; any other LOGOUT value counts as logged out.
	 */
	public boolean getLoginStatus() {// 获取用户登录状态
		final String accounts = PrefsUtils.readPrefs(mContext, "mAccounts");
		final String password = PrefsUtils.readPrefs(mContext, "password");
		boolean status = false;
		if (!StringUtilsTxy.isNull(accounts) && !StringUtilsTxy.isNull(password) && NetworkUtils.checkNet(mContext)) {
			String LOGOUT = PrefsUtils.readPrefs(mContext, "LOGOUT");
			if ("false".equals(LOGOUT)) {
				status = true;
			} else {
				status = false;
			}
		} else {
			status = false;
		}

		return status;
	}
}
