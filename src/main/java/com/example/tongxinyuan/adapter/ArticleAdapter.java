/*
 * Binds a list of string maps to list rows: position 0 becomes a header with a featured image,
 * today's date, an age worked out from a saved birthday and shortcut buttons, and every later
 * position becomes an article row with title, author, view and comment counts, time and either one
 * image or a grid of images. Callers pass data through setLists, whose notifyDataSetChanged makes
 * getCount and getView read it again. Each row caches its views in a Holder kept as the view's
 * tag, so a recycled view keeps its earlier visibility and listeners unless they are set again.
 * The doctor and education shortcuts call getLoginStatus before building a web URL from the
 * constructor's account and password, and the nested PhotoAdapter fills the image grid.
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
import android.widget.RelativeLayout;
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

public class ArticleAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stays null until setLists is called, and getCount reports 0 until then; each map is read by
	 * keys such as TITLE, IMG_SRC, AUTHOR, CLICKNUM, COMMENTNUM, CREATE_TIME and CUID.
	 */
	private ArrayList<HashMap<String, String>> lists;
	/**
	 * The account and password are read only when building the login key for the doctor and
	 * education URLs.
	 */
	private String mAccounts;
	private String mPassword;
	protected static final String TAG = "NewsAdapter";

	public ArticleAdapter(Context context,String mAccounts,String mPassword) {
		this.mContext = context;
		this.mAccounts = mAccounts;
		this.mPassword = mPassword;
	}

	public void setLists(ArrayList<HashMap<String, String>> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	/**
	 * The row id is just the position, so ids change when the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Chooses the header layout or the article layout inside one inflated view by toggling
	 * ll_first and ll_second, so a single view type serves both kinds of row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> item = lists.get(position);
		final Holder holder;
		// The findViewById lookups run once per inflated view, and later binds reuse the Holder
		// from the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_read, null);
			holder = new Holder();
			holder.iv_item = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_item);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_from = (TextView) convertView
					.findViewById(R.id.tv_from);
			holder.tv_eyes = (TextView) convertView
					.findViewById(R.id.tv_eyes);
			holder.gv_imgs = (GridView) convertView.findViewById(R.id.gv_imgs);
			holder.ll_first = (LinearLayout) convertView
					.findViewById(R.id.ll_first);
			holder.ll_second = (LinearLayout) convertView
					.findViewById(R.id.ll_second);
			holder.sv_headimg = (SimpleDraweeView) convertView.findViewById(R.id.sv_headimg);
			holder.tv_song = (TextView) convertView.findViewById(R.id.tv_song);
			holder.tv_doctor = (TextView) convertView.findViewById(R.id.tv_doctor);
			holder.tv_edu = (TextView) convertView.findViewById(R.id.tv_edu);
			holder.tv_story = (TextView) convertView.findViewById(R.id.tv_story);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_headtitle = (TextView) convertView.findViewById(R.id.tv_headtitle);
			holder.tv_com = (TextView) convertView.findViewById(R.id.tv_com);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_tab = (LinearLayout) convertView.findViewById(R.id.ll_tab);
			holder.rl_dateinfo = (RelativeLayout) convertView.findViewById(R.id.rl_dateinfo);
			// These two views are hidden only here and no later branch shows them, so they stay
			// hidden for the life of the row view.
			holder.ll_tab.setVisibility(View.GONE);
			holder.rl_dateinfo.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The header reads the first map's TITLE and IMG_SRC, so the first list entry doubles as
		// the featured article.
		if(position == 0){
			holder.ll_first.setVisibility(View.VISIBLE);
			holder.ll_second.setVisibility(View.GONE);
			// a recycled article row's click would open that article
			convertView.setOnClickListener(null);
			try {
				holder.tv_headtitle.setText(item.get("TITLE"));
				String imgs = item.get("IMG_SRC");
				// An empty IMG_SRC leaves the header image unset; for a comma list only the first
				// URL is shown, so "a.jpg,b.jpg" shows a.jpg.
				if(!"".equals(imgs)){
					if (imgs.contains(",")) {
						Uri uri = Uri.parse(imgs.split(",")[0]);
						holder.sv_headimg.setImageURI(uri);
					}else{
						Uri uri = Uri.parse(imgs);
						holder.sv_headimg.setImageURI(uri);
					}
				}
				// init_age must be in yyyy-MM-dd form; the date label is set before parsing, so a
				// bad stored value still shows today's date and only the age is skipped by the
				// catch.
				String date_str = PrefsUtils.readPrefs(mContext, "init_age");
				SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
				holder.tv_date.setText("今日必读："+dateFormat.format(new Date()));
				Date date = dateFormat.parse(date_str);
				holder.tv_age.setText(DateUtil.getAgeByBirthday(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The header image opens the detail screen with the full IMG_SRC string, including
			// every comma-separated URL.
			holder.sv_headimg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,TodayReadDetailActivity.class);
			    	intent.putExtra("cuid", item.get("CUID"));
			    	intent.putExtra("IMG_SRC", item.get("IMG_SRC"));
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
					// A failed login check shows a toast and opens the login screen instead of the
					// web page.
					if(!getLoginStatus()){
						Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
						mContext.startActivity(new Intent(mContext,LoginActivity.class));
					}else{
						String url = "";
						try {
							// The encoded login key is URL-decoded and then appended to
							// Constants.doctorUrl; if encoding throws, url stays "" and the bare
							// base URL is opened.
							url = SoapHeader.encodeLoginKey(mAccounts,mPassword);
							url = URLDecoder.decode(url, "utf-8");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						String mallurl = Constants.doctorUrl + url;
						Intent intent = new Intent(mContext, WebViewActivity2.class);
						intent.putExtra("url", mallurl);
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
						String url = "";
						try {
							// Same key building as the doctor button, but appended to
							// Constants.eduUrl.
							url = SoapHeader.encodeLoginKey(mAccounts,mPassword);
							url = URLDecoder.decode(url, "utf-8");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						String mallurl = Constants.eduUrl + url;
						Intent intent = new Intent(mContext, WebViewActivity2.class);
						intent.putExtra("url", mallurl);
						intent.putExtra("activity", "ReadAdapter");
						mContext.startActivity(intent);
					}
				}
			});
		}else{
			// Article rows show ll_second and hide the header block that a recycled header view
			// may still display.
			holder.ll_first.setVisibility(View.GONE);
			holder.ll_second.setVisibility(View.VISIBLE);
			holder.tv_title.setText(item.get("TITLE"));
			String TITLECOLOR = item.get("TITLECOLOR");
			// An empty TITLECOLOR gives the layout's text color. Color.parseColor accepts forms
			// like "#RRGGBB" and throws on other strings.
			if(!"".equals(TITLECOLOR)){
				holder.tv_title.setTextColor(Color.parseColor(TITLECOLOR));
			}else{
				holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.text_dark));
			}
			// An empty AUTHOR is shown as a fixed placeholder name.
			if("".equals(item.get("AUTHOR"))){
				holder.tv_from.setText("佚名");
			}else{
				holder.tv_from.setText(item.get("AUTHOR"));
			}
			// num stays 0 when CLICKNUM is empty or not an integer, and the shown count is num +
			// 968, so "12" shows 980 and "" shows 968.
			int num = 0;
			try {
				if(!"".equals(item.get("CLICKNUM")))
					num = Integer.parseInt(item.get("CLICKNUM")); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.tv_eyes.setText((num+968) + "");
			// An empty COMMENTNUM is shown as "0".
			if("".equals(item.get("COMMENTNUM"))){
				holder.tv_com.setText("0");
			}else{
				holder.tv_com.setText(item.get("COMMENTNUM"));
			}
			holder.tv_time.setText(DateUtil
					.formatDateTime3(item.get("CREATE_TIME")));
			// A new PhotoAdapter is made on every bind, so the grid starts empty and gets cells
			// only when IMG_SRC holds a comma list; "a.jpg,b.jpg,c.jpg" gives three cells and
			// hides iv_item.
			PhotoAdapter photoAdapter = new PhotoAdapter(mContext);
			holder.gv_imgs.setAdapter(photoAdapter);
			final String imgs = item.get("IMG_SRC");
			if(!"".equals(imgs)){
				if(imgs.contains(",")){
					photoAdapter.setLists(imgs.split(","));
					holder.iv_item.setVisibility(View.GONE);
				}else{
					// a recycled row may have hidden the single image view
					holder.iv_item.setVisibility(View.VISIBLE);
					Uri uri = Uri.parse(imgs);
					holder.iv_item.setImageURI(uri);
				}
			}else{
				holder.iv_item.setVisibility(View.GONE);
			}
			// The row's click listener is replaced on each bind, so a recycled view opens the
			// current article; it checks the network first and shows a toast instead when offline.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(NetworkUtils.checkNet(mContext)){
						Intent intent = new Intent(mContext,TodayReadDetailActivity.class);
				    	intent.putExtra("cuid", item.get("CUID"));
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
	 * The first group of fields serves the article layout and the group after the blank line
	 * serves the header layout.
	 */
	class Holder {
		SimpleDraweeView iv_item;
		TextView tv_title;
		TextView tv_from;
		TextView tv_eyes;
		GridView gv_imgs ;
		LinearLayout ll_first;
		LinearLayout ll_second;
		
		LinearLayout ll_tab;
		SimpleDraweeView sv_headimg;
		TextView tv_date;
		TextView tv_headtitle;
		TextView tv_song;
		TextView tv_doctor;
		TextView tv_edu;
		TextView tv_story;
		TextView tv_age;
		TextView tv_com;
		TextView tv_time;
		RelativeLayout rl_dateinfo;
	}

	/**
	 * Shows one grid cell per URL in the array passed to setLists and reports 0 cells until it is
	 * called.
	 */
	class PhotoAdapter extends BaseAdapter {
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

		public int getCount() {
			 return lists != null ? lists.length : 0;
		}

		public Object getItem(int position) {
			return lists[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each array entry is parsed as-is, so URLs from IMG_SRC keep any spaces left around
			// the commas.
			final String imgSrc = lists[position];
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_album_photo, null);
				holder = new Holder();
				holder.sv_album = (SimpleDraweeView) convertView.findViewById(R.id.sv_album);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Uri uri = Uri.parse(imgSrc);
			holder.sv_album.setImageURI(uri);
			return convertView;
		}

		class Holder {
			SimpleDraweeView sv_album;
		}
	}
	
	/**
	 * Returns true only when the saved account and password both pass StringUtilsTxy.isNull, the
	 * network check passes and LOGOUT is exactly "false"; with no network it returns false even
	 * with saved credentials, so the shortcuts then open the login screen.
	 */
	public boolean getLoginStatus() {
		boolean b = false;
		String accounts = PrefsUtils.readPrefs(mContext, "mAccounts");
		String password = PrefsUtils.readPrefs(mContext, "password");
		if (!StringUtilsTxy.isNull(accounts)&& !StringUtilsTxy.isNull(password)) {
			if (NetworkUtils.checkNet(mContext)) {
				String LOGOUT = PrefsUtils.readPrefs(mContext, "LOGOUT");
				if (("false").equals(LOGOUT)) {
					b = true;
				} else {
					b = false;
				}
			}
		}
		return b;
	}
}
