/*
 * Binds a list of ChatEy records to the rows of a chat screen, one recycled item_chat_info row per
 * record. Each row uses the right-hand widgets when the record's user equals mAccounts + "@" +
 * Constants.openfireIp, and the left-hand widgets otherwise. getView first separates ordinary
 * messages from the two system ids "智慧考勤" and "系统通知". For ordinary messages it then uses the type
 * code to show text with emoji, voice, a picture or location, an attachment or a video, picks an
 * attachment icon from the file's MIME type, and loads the avatar. Row listeners open other
 * activities, copy or delete text, resend failed messages through OnMessageCallBack, and play
 * voice clips through one MediaPlayer shared by all rows. getTime and deleteMessage change the
 * caller's list itself: getTime writes a timeShow flag on each item, and deleteMessage removes an
 * item together with its database row.
 */
package com.example.tongxinyuan.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.ChatActivity;
import com.example.tongxinyuan.activity.ChatPicturePreview;
import com.example.tongxinyuan.activity.MapDetailActivity;
import com.example.tongxinyuan.activity.SchoolInfomationDetailActivity;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.emoji.EmojiParser;
import com.example.tongxinyuan.emoji.ParseEmojiMsgUtil;
import com.example.tongxinyuan.entry.ChildEntry;
import com.example.tongxinyuan.entry.FileMessageBean;
import com.example.tongxinyuan.sqlite.DBConst;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.DipPxUtil;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.util.StartIntentUtil;
import com.example.tongxinyuan.view.MyChatPictureView;
import com.example.tongxinyuan.view.SendLinearlayout;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.minovan.txy.activity.AnnxActivity;
import com.minovan.txy.activity.ChatVedioPlayActivity;
import com.minovan.txy.activity.ParentIntellgentActivity;
import com.minovan.txy.bean.ChatEy;
import com.minovan.txy.utils.Util;
import com.minovan.txy.utils.VedioUntils;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The annotation suppresses lint warnings about passing resource ids as colors and about inflating
 * rows with a null parent. The adapter keeps the message list, the account and tenant read from
 * preferences when it is built, and the voice-playback state shared by every row.
 */
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class ChatInfoAdapter extends BaseAdapter {
	protected static final String TAG = "ChatInfoAdapter";
	// This is the same list object the caller passed in, not a copy; getTime sets timeShow on its
	// items and deleteMessage removes from it, so the caller sees both changes.
	private List<ChatEy> mList;
	private LayoutInflater inflater;
	private ChatActivity context;
	// The account name read once at construction; appending "@" and Constants.openfireIp to it
	// gives the user string that marks a message as one's own throughout getView.
	private String mAccounts;
	// One player serves every voice row, so only one clip can play at a time; playMusic resets and
	// reuses it instead of creating a new player per clip.
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	// The animation of the voice icon that was last started, kept so the next playMusic or
	// stopMusic call can halt it even when it belongs to another row.
	private AnimationDrawable viewAnimationDrawable;
	// The icon view paired with viewAnimationDrawable; it is restored to a static image whenever
	// playback moves elsewhere or stops.
	private ImageView saveVoiceImage;
	// Holds "r" or "l" from the last playMusic call, so stopMusic knows which side's idle icon to
	// put back.
	private String sign = "";
	// Overwritten on every getView call, so it holds the position of the row bound most recently,
	// not a selected row.
	private int itemposition;
	// The tenant id from preferences; it is part of every avatar URL and is passed to the
	// attendance screen.
	private String TENANT_ID;
	// Receives a failed message again when the user confirms a resend; the adapter itself does not
	// send anything.
	private OnMessageCallBack callBackMessage;

	// Reads the tenant and account from preferences before the first row is drawn, because getView
	// needs both for the own/other test and the avatar URLs.
	public ChatInfoAdapter(ChatActivity context, List<ChatEy> list,
			final String TYPE, OnMessageCallBack callBackMessage) {
		this.TENANT_ID = PrefsUtils.readPrefs(context, "TENANT_ID");
		this.callBackMessage = callBackMessage;
		this.context = context;
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
		this.mAccounts = PrefsUtils.readPrefs(context, "mAccounts");
		notifyDataSetChanged();

	}

	public List<ChatEy> getmList() {
		return mList;
	}

	// Replaces the list reference without refreshing; the caller has to call notifyDataSetChanged
	// afterwards for the rows to change.
	public void setmList(List<ChatEy> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	// The id is the list position itself, so ids shift when deleteMessage removes an earlier item.
	@Override
	public long getItemId(int position) {
		return position;
	}

	// Returns the position of the row bound last by getView; while the list scrolls this follows
	// the rows being drawn.
	public int itemPosition() {
		return itemposition;
	}

	// Caches the child views of one inflated row so a recycled row skips findViewById. Because
	// rows are reused for any message kind, each branch of getView has to set the visibility of
	// every widget it depends on, or a row keeps what the previous message showed.
	static class ViewHolder {
		public RelativeLayout layout_left; // 左侧布局
		public SimpleDraweeView iv_left_icon; // 左侧头像
		public TextView tv_left_infocontext; // 左侧文字内容
		public TextView tv_left_name; // 左侧昵称
		public TextView tv_left_time; // 左侧消息时间
		public TextView tv_left_timelength;//左侧语音长度
		public ImageView tv_left_sound;//左侧语音图标
		public SimpleDraweeView iv_left_img;//左侧图片
		public RelativeLayout rr_left_annx; // 左侧附件布局
		public TextView tv_left_filename; // 左侧附件名，
		public TextView tv_left_filesize; // 左侧文件大小
		public ImageView iv_left_fileimg;//左侧附件图标
		public TextView tv_left_nosend;//左侧消息未发送
		public RelativeLayout rr_left_vedio; // 左侧视频布局

		public SimpleDraweeView iv_left_vedioimg; // 左侧视频图片
		public ImageView iv_left_play_vedio; // 左侧视频播放
		public RelativeLayout rr_left_system_info; // 左侧系统消息布局
		public TextView tv_left_system_context; // 左侧系统消息内容
		public SimpleDraweeView iv_left_system_pic; // 左侧系统消息图片

		public SendLinearlayout layout_right; // 右侧布局
		public TextView tv_right_timelength;//右侧语音长度
		public TextView tv_right_infocontext; // 右侧文字内容
		public TextView tv_right_name; // 右侧昵称
		public TextView tv_time;//  消息时间
		public ImageView tv_right_sound;//右侧语音图标
		public SimpleDraweeView iv_right_icon; // 右侧头像
		public TextView tv_right_time; // 右侧消息时间
		public TextView tv_right_filename; // 右侧附件名，
		public TextView tv_right_nosend;//右侧消息未发送
		public TextView tv_right_filesize; // 右侧文件大小
		public ImageView iv_right_annx;//右侧附件图标
		public MyChatPictureView iv_right_img;//右侧图片
		public RelativeLayout rr_right_annx; // 右侧附件布局
		public RelativeLayout rr_right_vedio; // 右侧视频布局
		public SimpleDraweeView iv_right_vedioimg; // 右侧视频图片
		public ImageView iv_right_play_vedio;//右侧视频播放
	}

	// Returns the src value of the first <img> tag in the text, quoted with either ' or ", or null
	// when there is none. For example, <img alt="x" src='a/b.png'> yields a/b.png. Only the first
	// match is taken.
	private String getImgSrc(String src){
		String result = null;
		Pattern p = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
		Matcher m = p.matcher(src);
		if(m.find()){
			result =  m.group(1);
		}
		return result;
	}

	/**
	 * 聊天item布局填充
	 * */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder view = null;
		// A new row is inflated only when the list has none to recycle; its views are looked up
		// once and stored in the tag for later reuse.
		if (convertView == null) {
			view = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_chat_info, null);
			// 左侧控件
			view.layout_left = (RelativeLayout) convertView
					.findViewById(R.id.layout_left);// 左侧
			view.iv_left_icon = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_left_icon);// 左侧头像
			view.tv_left_infocontext = (TextView) convertView
					.findViewById(R.id.tv_left_infocontext);// 左侧文本内容
			view.tv_left_time = (TextView) convertView
					.findViewById(R.id.tv_left_time); // 左侧消息时间
			view.tv_left_sound=(ImageView) convertView
					.findViewById(R.id.tv_left_sound);//左侧语音
			view.tv_left_timelength=(TextView) convertView
					.findViewById(R.id.tv_left_timelength);//语音时间
			view.tv_left_name = (TextView) convertView
					.findViewById(R.id.tv_left_name); // 左侧昵称
			view.tv_left_nosend=(TextView) convertView
					.findViewById(R.id.tv_left_nosend);//左侧消息未发送
			view.iv_left_img=(SimpleDraweeView) convertView
					.findViewById(R.id.iv_left_img);//左侧图片
			view.iv_left_fileimg=(ImageView) convertView
					.findViewById(R.id.iv_left_fileimg);//左侧附件图标
			view.rr_left_annx=(RelativeLayout) convertView
					.findViewById(R.id.rr_left_annx); // 左侧附件布局
			view.tv_left_filename = (TextView) convertView
					.findViewById(R.id.tv_left_filename);// 文件名
			view.tv_left_filesize = (TextView) convertView
					.findViewById(R.id.tv_left_filesize);// 文件大小
			view.rr_left_system_info = (RelativeLayout) convertView
					.findViewById(R.id.rr_left_system_info);//左侧跳转到系统消息详情
			view.rr_left_vedio=(RelativeLayout) convertView
					.findViewById(R.id.rr_left_vedio); // 左侧视频布局
			view.iv_left_vedioimg = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_left_vedioimage); // 左侧视频图片
			view.iv_left_play_vedio = (ImageView) convertView
					.findViewById(R.id.iv_vedio_lefticon); // 左侧视频图片上面的播放按钮
			view.tv_left_system_context = (TextView) convertView
					.findViewById(R.id.tv_left_system_context); // 左侧系统消息内容文本
			view.iv_left_system_pic = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_left_system_pic); // 左侧系统消息图片

			// 右侧控件
			view.tv_right_filesize = (TextView) convertView
					.findViewById(R.id.tv_right_filesize);// 右侧文件大小
			view.tv_right_filename = (TextView) convertView
					.findViewById(R.id.tv_right_filename);// 右侧文件名
			view.layout_right = (SendLinearlayout) convertView
					.findViewById(R.id.layout_right);// 右侧
			view.iv_right_icon = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_right_icon);// 右侧头像
			view.tv_right_infocontext = (TextView) convertView
					.findViewById(R.id.tv_context);// 右侧文本内容
			view.tv_right_time = (TextView) convertView
					.findViewById(R.id.tv_right_time);// 右侧消息时间
			view.tv_right_sound=(ImageView) convertView
					.findViewById(R.id.tv_right_sound);//右侧语音
			view.iv_right_annx=(ImageView) convertView
					.findViewById(R.id.iv_right_annx);//右侧附件图标
			
			view.tv_right_timelength=(TextView) convertView
					.findViewById(R.id.tv_right_timelength);//语音时间
			view.tv_right_name = (TextView) convertView
					.findViewById(R.id.tv_right_name); // 右侧昵称
			view.tv_right_nosend=(TextView) convertView
					.findViewById(R.id.tv_right_nosend);//右侧消息未发送
			view.iv_right_img=(MyChatPictureView) convertView
					.findViewById(R.id.iv_right_img); //图片
			view.tv_time=(TextView) convertView.findViewById(R.id.tv_time);//消息时间
			view.rr_right_vedio=(RelativeLayout) convertView
					.findViewById(R.id.rr_right_vedio); // 右侧视频布局
			view.rr_right_annx=(RelativeLayout) convertView
					.findViewById(R.id.rr_right_annx);//右侧附件
			view.iv_right_vedioimg = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_right_vedioimage); // 右侧视频图片
			view.iv_right_play_vedio=(ImageView) convertView
					.findViewById(R.id.chat_vedio_righticon);//右侧视频播放
			
			 // Storing the holder in the tag is what lets the else branch below recover the cached
			 // views from a recycled row.
			 convertView.setTag(view); 
		} else {
			view = (ViewHolder) convertView.getTag();
		}

		// All fields are read once into finals because the listeners created below capture them; a
		// listener fires later with the values of the row as it was bound here.
		final ChatEy chatEy = mList.get(position);
		// 数据库字段信息
		final String user = chatEy.getUser(); // 聊天用户名
		final String info = chatEy.getInfo(); // 消息内容
		final String time = chatEy.getTime(); // 消息时间
		final String type = chatEy.getType(); // 消息类型
		final String id = chatEy.getId();//用作跳转识别
		final String desc1=chatEy.getDesc1();
		// 消息时间设置
		getTime(position, mList, view.tv_time);
		
		// 消息处理
		itemposition = position;
		// Ordinary chat messages take this branch; the attendance id and any other id fall through
		// to the two system branches at the end.
		if (!"智慧考勤".equals(id) && !"系统通知".equals(id)) {//不为系统消息
			// Ids containing "@zkGroupChat." are treated as group chats: the attachment list opens
			// with type "2" and the room id taken from the part before '@'.
			if (id.contains("@zkGroupChat.")) {
				view.rr_right_annx.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,AnnxActivity.class);
						intent.putExtra("type", "2");
						intent.putExtra("roomjid", id.split("@")[0]);
						intent.putExtra("operatorId", "");
						intent.putExtra("touserid", "");
						context.startActivity(intent);
					}
				});
			} else {
				view.rr_right_annx.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,AnnxActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("roomjid", "");
						// For one-to-one chats the operator id is the second '&'-separated piece
						// of the id, so the id has to contain '&'; the whole id is sent as
						// touserid.
						intent.putExtra("operatorId", id.split("&")[1]);
						intent.putExtra("touserid", id);
						context.startActivity(intent);
					}
				});
			}

			// The left attachment click repeats the group test at click time. In the one-to-one
			// case touserid is the id cut at its first '@', unlike the right-side listener, which
			// sends the whole id.
			view.rr_left_annx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (id.contains("@zkGroupChat.")) {
						Intent intent = new Intent(context,AnnxActivity.class);
						intent.putExtra("type", "2");
						intent.putExtra("roomjid", id.split("@")[0]);
						intent.putExtra("operatorId", "");
						intent.putExtra("touserid", "");
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,AnnxActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("roomjid", "");
						intent.putExtra("operatorId", id.split("&")[1]);
						// Same '&' requirement as the right-side listener: split("&")[1] needs at
						// least one '&' in the id.
						intent.putExtra("touserid", id.split("@")[0]);
						context.startActivity(intent);
					}
				}
			});
			
			// 复制信息
			view.tv_right_infocontext
					.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Only text types "1" and "2" get the copy/delete dialog; for other
							// types the long press does nothing here.
							if ("1".equals(type) || "2".equals(type)) {// 文本
								final AlertDialog dlg = new AlertDialog.Builder(
										context).create();
								// The dialog is shown before its window content is replaced, so
								// the custom dialog_copy layout is what ends up on screen.
								dlg.show();
								Window window = dlg.getWindow();
								View view = View.inflate(context,
										R.layout.dialog_copy, null);
								window.setContentView(view);// 为确认框设置内容
								TextView tv_copy = (TextView) view
										.findViewById(R.id.tv_copy);// 复制
								TextView tv_delete = (TextView) view
										.findViewById(R.id.tv_delete);// 删除消息
								Button bt_cancle = (Button) view
										.findViewById(R.id.bt_cancle);// 取消

								tv_copy.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// 剪切复制
										String content=chatEy.getInfo();
										Gson gson = new Gson();
										// The stored info is JSON; Gson maps it onto
										// FileMessageBean, and only its info field, the visible
										// text, is copied.
										FileMessageBean fileMessageBean = gson.fromJson(content, FileMessageBean.class);
										copy(fileMessageBean.getInfo(), context);
										dlg.dismiss();
									}
								});

								tv_delete.setOnClickListener(new OnClickListener() {// 删除消息
									@Override
									public void onClick(View v) {
										// The position captured when the row was bound is the one
										// deleted; deleteMessage refreshes the list, so the
										// positions of later rows shift.
										deleteMessage(position);// 删除消息
										dlg.dismiss();
									}
								});

								bt_cancle.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								});
							}
							// Returning false leaves the long press unconsumed, so it is not
							// marked as handled.
							return false;
						}
					});

			// 复制信息
			view.tv_left_infocontext
					.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Same dialog as for the right side: copy the JSON info text, delete
							// the message at this position, or cancel.
							if ("1".equals(type) || "2".equals(type)) {// 文本
								final AlertDialog dlg = new AlertDialog.Builder(
										context).create();
								dlg.show();
								Window window = dlg.getWindow();
								View view = View.inflate(context,
										R.layout.dialog_copy, null);
								window.setContentView(view);// 为确认框设置内容
								TextView tv_copy = (TextView) view
										.findViewById(R.id.tv_copy);// 复制
								TextView tv_delete = (TextView) view
										.findViewById(R.id.tv_delete);// 删除消息
								Button bt_cancle = (Button) view
										.findViewById(R.id.bt_cancle);// 取消

								tv_copy.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// 剪切复制
										String content=chatEy.getInfo();
										Gson gson = new Gson();
										FileMessageBean fileMessageBean = gson.fromJson(content, FileMessageBean.class);
										copy(fileMessageBean.getInfo(), context);
										dlg.dismiss();
									}
								});

								tv_delete.setOnClickListener(new OnClickListener() {// 删除消息
									@Override
									public void onClick(View v) {
										deleteMessage(position);// 删除消息
										dlg.dismiss();
									}
								});

								bt_cancle.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								});
							}
							return false;
						}
					});
			//消息失败时重新发送消息
			view.tv_right_nosend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// desc1 equal to "1" marks a message as sent; for any other value the failed
					// marker is tappable and offers a resend.
					if(!"1".equals(desc1)){
						
						new AlertDialog.Builder(context).setTitle("重新发送").setNegativeButton("取消", new 
								DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The resend goes ahead only with a network; otherwise a
										// "没有网络" toast is shown and the item is left unchanged.
										if(NetworkUtils.checkNet(context)){
											chatEy.setDesc2("1");
											chatEy.setDesc1("1");
											chatEy.setDesc7("0");
											// The flags are set before the callback, so the
											// callback receives an item already marked as sending
											// (desc2 "1") and sent (desc1 "1"), and the refresh
											// hides the failed marker.
											callBackMessage.callBackMessage(chatEy);
											
											notifyDataSetChanged();
										}else{
											Toast.makeText(context, "没有网络", Toast.LENGTH_SHORT).show();
										}
									}
								}).setMessage("重新发送?" ).show();
					}
					
				}
			});
			
			//消息类型(1)(2)文字(3)(4)语音(30000)附件(1000)图片(10000)地理位置信息(5)视频
			if("1000".equals(type) || "10000".equals(type)){
				
				//图片消息
				if((mAccounts + "@" + Constants.openfireIp).equals(user)){//如果是自己的
				
					// Own as for text messages: an exact "account@server" match.
					view.layout_left.setVisibility(View.GONE);
					// Own picture or location: every other right-side content widget is hidden so
					// that only the image bubble shows in a recycled row.
					view.layout_right.setVisibility(View.VISIBLE);
					view.tv_right_sound.setVisibility(View.GONE);//语音图标
					view.tv_right_timelength.setVisibility(View.GONE);//语音时长
					view.tv_right_infocontext.setVisibility(View.GONE);//文本消息
					view.rr_right_annx.setVisibility(View.GONE);//右边附件消息
					view.tv_right_time.setVisibility(View.GONE);//右侧消息时间
					view.rr_right_vedio.setVisibility(View.GONE);//右侧视频
					view.iv_right_img.setVisibility(View.VISIBLE);
				
					// The time label is placed to the left of the image, vertically centred, with
					// a 5 dp gap. The label itself stays GONE.
					RelativeLayout.LayoutParams params1=
							new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.LEFT_OF,R.id.iv_right_img);
					params1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					params1.setMargins(0, 0, DipPxUtil.dip2px(context, 5), 0);
					view.tv_right_time.setLayoutParams(params1);
					// Characters 10 to 15 of the time string are shown, so the string must be at
					// least 16 characters long or substring throws.
					view.tv_right_time.setText(time.substring(10, 16));//右侧消息时间
					// When the message is not marked sent, the failed marker is shown and placed
					// to the left of the time label.
					if("1".equals(desc1)){
						view.tv_right_nosend.setVisibility(View.GONE);
					}else{
						view.tv_right_nosend.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams params=
								new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.LEFT_OF,R.id.tv_right_time);
						params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
						view.tv_right_nosend.setLayoutParams(params);
					}
					// Type "10000" always shows the sender's nickname; type "1000" shows it only
					// in group chats.
					if("10000".equals(type)){
						view.tv_right_name.setVisibility(View.VISIBLE);
						view.tv_right_name.setText(chatEy.getNikeName());
					}else{
						if(id.contains("@zkGroupChat")){
							view.tv_right_name.setVisibility(View.VISIBLE);
							view.tv_right_name.setText(chatEy.getNikeName());
							
						}
					}
						
					String desc2= chatEy.getDesc2();
					// desc2 "0" switches the picture view into its uploading state; any other
					// value, including null, switches it off.
					if("0".equals(desc2)){
						view.iv_right_img.setUpload(true);
					}else{
						view.iv_right_img.setUpload(false);
					}
					
					Uri	uri =Uri.parse("file:///"+chatEy.getInfo());
					view.iv_right_img.setImageURI(uri);
					
					view.iv_right_img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(type.equals("1000") || type.equals("10000")){
								// desc10 decides the click target: "pic" opens the full-size
								// preview, and any value containing '-' opens the map detail with
								// the image path and that value.
								if(chatEy.getDesc10().equals("pic")){
									File filePath = new File(chatEy.getInfo());
									Intent intent = new Intent(context,ChatPicturePreview.class);
									intent.putExtra("picpath", filePath.getAbsolutePath());
									context.startActivity(intent);
									
								}else if(chatEy.getDesc10().contains("-")){
									Intent intent = new Intent(context,MapDetailActivity.class);										
									intent.putExtra("iamgePath", chatEy.getInfo());
									intent.putExtra("mictime", chatEy.getDesc10());
									context.startActivity(intent);
									
								}
							}
						}
					});
					// Hands the record and its image view to the row layout, which handles the
					// upload side of an own picture.
					view.layout_right.initPictureMessage(chatEy,view.iv_right_img);//发送的内容上传
				}else{//如果是别人的
					view.layout_right.setVisibility(View.GONE);
					view.layout_left.setVisibility(View.VISIBLE);
					view.tv_left_sound.setVisibility(View.GONE);
					view.tv_left_timelength.setVisibility(View.GONE);
					view.tv_left_infocontext.setVisibility(View.GONE);
					view.rr_left_annx.setVisibility(View.GONE);
					view.rr_left_vedio.setVisibility(View.GONE);
					if("1".equals(desc1)){
						view.tv_right_nosend.setVisibility(View.GONE);
					}else{
						view.tv_right_nosend.setVisibility(View.VISIBLE);
					}
					
					// The time label is kept GONE but still given text and a position to the right
					// of the image, 5 dp away.
					view.tv_left_time.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params2=
							new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.RIGHT_OF,R.id.iv_left_img);
					params2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					params2.setMargins(DipPxUtil.dip2px(context, 5), 0, 0, 0);
					view.tv_left_time.setLayoutParams(params2);
					view.iv_left_img.setVisibility(View.VISIBLE);
					view.tv_left_time.setText(time.substring(10, 16));
					//消息类型(10000)地理位置信息
					if("10000".equals(type)){
						view.tv_left_name.setVisibility(View.VISIBLE);
						view.tv_left_name.setText(chatEy.getNikeName());
					}else{
						if(id.contains("@zkGroupChat")){
							view.tv_left_name.setVisibility(View.VISIBLE);
							view.tv_left_name.setText(chatEy.getNikeName());
							
						}
					}
					String desc2= chatEy.getDesc2();
					if("0".equals(desc2)){
						view.iv_right_img.setUpload(true);
					}else{
						view.iv_right_img.setUpload(false);
					}
					
					Uri	uri =Uri.parse("file:///"+chatEy.getInfo());
					// Removes this URI from Fresco's disk and memory caches first, so the received
					// image is read again from its file instead of an older cached copy.
					changePhoto(uri);
					view.iv_left_img.setImageURI(uri);
					view.iv_left_img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {	
							
							if(type.equals("1000") || type.equals("10000")){
								if(chatEy.getDesc10().equals("pic")){
									File filePath = new File(chatEy.getInfo());
									Intent intent = new Intent(context,ChatPicturePreview.class);
									intent.putExtra("picpath", filePath.getAbsolutePath());
									context.startActivity(intent);
									
								}else if(chatEy.getDesc10().contains("-")){
									Intent intent = new Intent(context,MapDetailActivity.class);										
									intent.putExtra("iamgePath", chatEy.getInfo());
									intent.putExtra("mictime", chatEy.getDesc10());
									context.startActivity(intent);
									
								}
							}
							
						}
						
					});
				}
				
			}else if("30000".equals(type)){//附件消息

				// Own attachment: the right layout shows only the attachment box; the other
				// right-side content widgets are hidden.
				if((mAccounts + "@" + Constants.openfireIp).equals(user)){//如果是自己的
					view.layout_right.setVisibility(View.VISIBLE);
					view.rr_right_annx.setVisibility(View.VISIBLE);
					view.layout_left.setVisibility(View.GONE);
					//附件消息不显示
					view.tv_right_sound.setVisibility(View.GONE);//语音图标
					view.tv_right_timelength.setVisibility(View.GONE);//语音时长
					view.tv_right_infocontext.setVisibility(View.GONE);//文本消息
					view.tv_right_time.setVisibility(View.GONE);//右侧消息时间
					view.iv_right_img.setVisibility(View.GONE);//图片
					view.rr_right_vedio.setVisibility(View.GONE);//视频 
					RelativeLayout.LayoutParams params1=
							new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.LEFT_OF,R.id.rr_right_annx);
					params1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					params1.setMargins(0, 0, DipPxUtil.dip2px(context, 5), 0);
					view.tv_right_time.setLayoutParams(params1);
					if("1".equals(desc1)){
						view.tv_right_nosend.setVisibility(View.GONE);
					}else{
						view.tv_right_nosend.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams params=
								new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.LEFT_OF,R.id.rr_right_annx);
						params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
						view.tv_right_nosend.setLayoutParams(params);
					}
					
					if(id.contains("@zkGroupChat")){
						view.tv_right_name.setVisibility(View.VISIBLE);
						view.tv_right_name.setText(chatEy.getNikeName());
						
					}
					// For own attachments info is a plain local path; the name and the current
					// file length on disk are displayed.
					File file=new File(info);
					String filename=file.getName();
					view.tv_right_filename.setText(filename);
					// Util.convertStorage turns the byte count into a readable size; a missing
					// file gives a length of 0.
					view.tv_right_filesize.setText(Util.convertStorage(file.length()));//自己消息发送的附件大小
					view.layout_right.initAnnxMessage(chatEy);
					
				}else{//如果是别人的
			
					view.layout_right.setVisibility(View.GONE);
					view.layout_left.setVisibility(View.VISIBLE);
					view.tv_left_sound.setVisibility(View.GONE);
					view.tv_left_timelength.setVisibility(View.GONE);
					view.tv_left_infocontext.setVisibility(View.GONE);
					view.iv_left_img.setVisibility(View.GONE);
					view.rr_left_vedio.setVisibility(View.GONE);
					if("1".equals(desc1)){
						view.tv_right_nosend.setVisibility(View.GONE);
					}else{
						view.tv_right_nosend.setVisibility(View.VISIBLE);
					}
					view.rr_left_annx.setVisibility(View.VISIBLE);
					view.tv_left_time.setVisibility(View.GONE);
					view.tv_left_time.setText(time.substring(10, 16));
					RelativeLayout.LayoutParams params2=
							new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.RIGHT_OF,R.id.rr_left_annx);
					params2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					params2.setMargins(DipPxUtil.dip2px(context, 5), 0, 0, 0);
					view.tv_left_time.setLayoutParams(params2);
					if(id.contains("@zkGroupChat")){
						view.tv_left_name.setVisibility(View.VISIBLE);
						view.tv_left_name.setText(chatEy.getNikeName());
						
					}
					// For received attachments info is JSON: "info" holds the file path, and its
					// last path segment is shown as the name. If parsing fails, both labels stay
					// empty.
					String filename="";
					String filesize="";
					try {
						JSONObject  infoJsonObject = new JSONObject(info);
						String infoJson=infoJsonObject.getString("info");
						File file=new File(infoJson);
						 filename=file.getName();//文件名称
						 // The size text is read from the JSON "userID" key and shown unchanged.
						 filesize=infoJsonObject.getString("userID");//文件大小
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					view.tv_left_filename.setText(filename);
					view.tv_left_filesize.setText(filesize);//别人发送附件大小
					
				}
			
			}else if("5".equals(type)){//视频消息
				// Own video: the right layout shows only the video box with its thumbnail and play
				// button.
				if((mAccounts + "@" + Constants.openfireIp).equals(user)){//如果是自己的
					view.layout_right.setVisibility(View.VISIBLE);
					view.rr_right_annx.setVisibility(View.GONE);
					view.layout_left.setVisibility(View.GONE);
					//视频消息不显示
					view.tv_right_sound.setVisibility(View.GONE);//语音图标
					view.tv_right_timelength.setVisibility(View.GONE);//语音时长
					view.tv_right_infocontext.setVisibility(View.GONE);//文本消息
					view.tv_right_time.setVisibility(View.GONE);//右侧消息时间
					view.iv_right_img.setVisibility(View.GONE);//图片
					view.iv_right_vedioimg.setVisibility(View.VISIBLE);
					view.rr_right_vedio.setVisibility(View.VISIBLE);//视频  
					RelativeLayout.LayoutParams params1=
							new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.LEFT_OF,R.id.rr_right_vedio);
					params1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					params1.setMargins(0, 0, DipPxUtil.dip2px(context, 5), 0);
					view.tv_right_time.setLayoutParams(params1);
					if("1".equals(desc1)){
						view.tv_right_nosend.setVisibility(View.GONE);
					}else{
						view.tv_right_nosend.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams params=
								new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.LEFT_OF,R.id.rr_right_vedio);
						params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
						view.tv_right_nosend.setLayoutParams(params);
					}
					
					if(id.contains("@zkGroupChat")){
						view.tv_right_name.setVisibility(View.VISIBLE);
						view.tv_right_name.setText(chatEy.getNikeName());					
					}
					
					//视频缩略图
					final File file=new File(info);
					// The thumbnail is generated from the local video file by getDrawable each
					// time the row is bound.
					view.iv_right_vedioimg.setBackgroundDrawable(getDrawable(file.getPath()));
					
					// Lets the row layout handle the sending animation of this video message.
					view.layout_right.initVedioMessage(chatEy);//消息发送中的动画
					view.iv_right_play_vedio.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Plays the local file: vedioPath gets the absolute path, and type
							// "self" tells the player that the video is the user's own.
							if(type.equals("5")){
								File files = new File(chatEy.getInfo());
								Intent intent = new Intent(context, ChatVedioPlayActivity.class);
								intent.putExtra("vedioPath", files.getAbsolutePath());
								intent.putExtra("type", "self");
								intent.putExtra("info", chatEy.getInfo());
								context.startActivity(intent);
							}				
						}
					});
				}else{//如果是别人的
			
					view.layout_right.setVisibility(View.GONE);
					view.layout_left.setVisibility(View.VISIBLE);
					view.tv_left_sound.setVisibility(View.GONE);
					view.tv_left_timelength.setVisibility(View.GONE);
					view.tv_left_infocontext.setVisibility(View.GONE);
					view.iv_left_img.setVisibility(View.GONE);
					view.rr_left_annx.setVisibility(View.GONE);
					view.rr_right_vedio.setVisibility(View.GONE);
					view.rr_left_vedio.setVisibility(View.VISIBLE);
					if("1".equals(desc1)){
						view.tv_right_nosend.setVisibility(View.GONE);
					}else{
						view.tv_right_nosend.setVisibility(View.VISIBLE);
					}
					view.tv_left_time.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params2=
							new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.RIGHT_OF,R.id.rr_right_vedio);
					params2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					params2.setMargins(DipPxUtil.dip2px(context, 5), 0, 0, 0);
					view.tv_left_time.setLayoutParams(params2);
					view.tv_left_time.setText(time.substring(10, 16));
					if(id.contains("@zkGroupChat")){
						view.tv_left_name.setVisibility(View.VISIBLE);
						view.tv_left_name.setText(chatEy.getNikeName());					
					}			
					// The thumbnail of a received video is fetched from Constants.vedioPicPath +
					// "/" + fromUser + "/" + messageId + ".jpg", with both values read from the
					// info JSON; a parse failure leaves the previous image in place.
					try {
						JSONObject  infoJsonObject = new JSONObject(info);
						String fromUser=infoJsonObject.getString("fromUser");
						String messageId=infoJsonObject.getString("messageId");
						Uri uri = Uri.parse(Constants.vedioPicPath + "/" + fromUser + "/" + messageId + ".jpg");
						LogUtils.e("视频路径", uri.toString());
						view.iv_left_vedioimg.setImageURI(uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// A received video is started with an empty vedioPath and type; the player
					// gets only the JSON info to locate it.
					view.iv_left_play_vedio.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(type.equals("5")){
								File file=new File(chatEy.getInfo());
								Intent intent = new Intent(context, ChatVedioPlayActivity.class);
								intent.putExtra("vedioPath","");
								intent.putExtra("info", chatEy.getInfo());//网络视频播放路径
								intent.putExtra("type","");
								context.startActivity(intent);
							}				
						}
					});
			
				}
			
			}else if("3".equals(type) || "4".equals(type)){
				
				//声音消息（3,4）
				
				if ((mAccounts + "@" + Constants.openfireIp).equals(user)) {
				
					// Own voice message: picture, attachment and video are hidden, and the sound
					// icon, duration and text bubble are shown.
					view.layout_left.setVisibility(View.GONE);
					view.layout_right.setVisibility(View.VISIBLE);
					view.iv_right_img.setVisibility(View.GONE);
					view.rr_right_annx.setVisibility(View.GONE);
					view.rr_right_vedio.setVisibility(View.GONE);
					if("1".equals(desc1)){
						view.tv_right_nosend.setVisibility(View.GONE);
					}else{
						view.tv_right_nosend.setVisibility(View.VISIBLE);
						view.tv_right_nosend.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams params=
								new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.LEFT_OF,R.id.tv_right_time);
						params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
						view.tv_right_nosend.setLayoutParams(params);
					}
					view.tv_right_time.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params1=
							new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.LEFT_OF,R.id.tv_context);
					params1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					params1.setMargins(0, 0, DipPxUtil.dip2px(context, 5), 0);
					view.tv_right_time.setLayoutParams(params1);
					view.tv_right_time.setText(time.substring(10, 16));//右侧消息时间
					
					view.tv_right_timelength.setVisibility(View.VISIBLE);
					view.tv_right_sound.setVisibility(View.VISIBLE);
					view.tv_right_infocontext.setVisibility(View.VISIBLE);
					// The bubble carries ten spaces instead of message text, so it still has width
					// behind the sound icon.
					view.tv_right_infocontext.setText("          ");
				
					if(id != null && id.contains("zkGroupChat")){
						view.tv_right_name.setVisibility(View.VISIBLE);
						view.tv_right_name.setText(chatEy.getNikeName());
					}
				
					// getMicTime supplies the duration label shown beside the icon.
					view.tv_right_timelength.setText(chatEy.getMicTime());
					view.tv_right_sound.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// "r" or "l" selects which side's animation and idle icons playMusic
							// uses.
							playMusic(info, v,"r");
						}
					});
				
					// Type "4" always shows the nickname; type "3" shows it only when the id
					// contains "zkGroupChat".
					if ("4".equals(type)) {
						view.tv_right_name.setVisibility(View.VISIBLE);
						view.tv_right_name.setText(chatEy.getNikeName());
					}
				
					// Lets the row layout handle the send state of this voice message.
					view.layout_right.initAmrMessage(chatEy);
				}else{
					
					view.layout_right.setVisibility(View.GONE);
					view.layout_left.setVisibility(View.VISIBLE);
					view.iv_left_img.setVisibility(View.GONE);
					view.rr_left_annx.setVisibility(View.GONE);
					view.rr_left_vedio.setVisibility(View.GONE);
					if("1".equals(desc1)){
						view.tv_right_nosend.setVisibility(View.GONE);
					}else{
						view.tv_right_nosend.setVisibility(View.VISIBLE);
					}
					view.tv_left_time.setVisibility(View.GONE);
					view.tv_left_time.setText(time.substring(10, 16));
					view.tv_left_timelength.setVisibility(View.VISIBLE);
					view.tv_left_sound.setVisibility(View.VISIBLE);
					view.tv_left_infocontext.setVisibility(View.VISIBLE);
					view.tv_left_infocontext.setText("          ");
					//别人的消息
					view.tv_left_timelength.setText(chatEy.getMicTime());
					RelativeLayout.LayoutParams params2=
							new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.RIGHT_OF,R.id.tv_left_infocontext);
					params2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					params2.setMargins(DipPxUtil.dip2px(context, 5), 0, 0, 0);
					view.tv_left_time.setLayoutParams(params2);
					if(id != null && id.contains("zkGroupChat")){
						view.tv_left_name.setVisibility(View.VISIBLE);
						view.tv_left_name.setText(chatEy.getNikeName());
					}
					view.tv_left_sound.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// info is used as the data source for the player; the "l" flag makes
							// playMusic use the left-side icons.
							playMusic(info, v,"l");
							LogUtils.i("TAG", "语音：" + info);
						
						}
					});
				
				}
			}else if ("1".equals(type) || "2".equals(type)) {
				// 文本消息
				
				if ((mAccounts + "@" + Constants.openfireIp).equals(user)) {// 如果是自己的
					// Own text message: only the text bubble stays visible on the right; the
					// nickname is hidden unless type is "2".
					view.layout_left.setVisibility(View.GONE);
					view.layout_right.setVisibility(View.VISIBLE);
					view.tv_right_sound.setVisibility(View.GONE);
					view.tv_right_timelength.setVisibility(View.GONE);
					view.tv_right_infocontext.setVisibility(View.VISIBLE);
					view.rr_right_annx.setVisibility(View.GONE);
					view.iv_right_img.setVisibility(View.GONE);
					view.tv_right_name.setVisibility(View.GONE);
					view.rr_right_vedio.setVisibility(View.GONE);
					if("1".equals(desc1)){
						view.tv_right_nosend.setVisibility(View.GONE);
					}else{
						view.tv_right_nosend.setVisibility(View.VISIBLE);
						view.tv_right_nosend.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams params=
								new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.LEFT_OF,R.id.tv_right_time);
						params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
						view.tv_right_nosend.setLayoutParams(params);
					}
					view.tv_right_time.setVisibility(View.GONE);//时间图标
					RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.LEFT_OF,R.id.tv_context);
					params1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					params1.setMargins(0, 0, DipPxUtil.dip2px(context, 5), 0);
					view.tv_right_time.setLayoutParams(params1);
					view.tv_right_time.setText(time.substring(10, 16));

					view.tv_right_infocontext.setText(""); // 加载自己消息
					String infoJson="";
					
					// The text is the "info" field of the stored JSON; if parsing fails, an empty
					// string is shown.
					try {
						JSONObject  infoJsonObject = new JSONObject(info);
						infoJson=infoJsonObject.getString("info");
					} catch (Exception e) {
						e.printStackTrace();
					}
					//表情
					String unicode =EmojiParser.getInstance(context).parseEmoji(infoJson);
					// Emoji are first converted by EmojiParser and then turned into image spans by
					// ParseEmojiMsgUtil before being shown.
					SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, unicode);
					view.tv_right_infocontext.setText(spannableString);

					// Type "2" adds the sender's nickname; type "1" leaves it hidden.
					if ("2".equals(type)) {
						view.tv_right_name.setVisibility(View.VISIBLE);
						view.tv_right_name.setText(chatEy.getNikeName());
					}

					// 文本内容显示
					view.layout_right.initTextMessage(chatEy);

				} else {// 别人消息 发送文字别人接受留在layout_left上
					// Received text: the left layout shows only the text bubble, with the nickname
					// hidden unless type is "2".
					view.layout_right.setVisibility(View.GONE);
					view.layout_left.setVisibility(View.VISIBLE);
					view.iv_left_img.setVisibility(View.GONE);
					view.iv_left_img.setVisibility(View.GONE);
					view.rr_left_annx.setVisibility(View.GONE);
					view.rr_left_vedio.setVisibility(View.GONE);
					view.tv_left_timelength.setVisibility(View.GONE);
					view.tv_left_sound.setVisibility(View.GONE);
					view.tv_left_name.setVisibility(View.GONE);
					if("1".equals(desc1)){
						view.tv_right_nosend.setVisibility(View.GONE);
					}else{
						view.tv_right_nosend.setVisibility(View.VISIBLE);
					}
					view.layout_left.setVisibility(View.VISIBLE);
					view.tv_left_infocontext.setVisibility(View.VISIBLE);
					view.tv_left_time.setVisibility(View.GONE);//时间图标
					view.tv_left_time.setText(time.substring(10, 16));
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.RIGHT_OF,R.id.tv_left_infocontext);
					params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					params.setMargins(DipPxUtil.dip2px(context, 5), 0, 0, 0);
					view.tv_left_time.setLayoutParams(params);
					
					view.tv_left_infocontext.setText(""); // 加载别人消息
					String infoJson="";
					
					try {
						JSONObject  infoJsonObject = new JSONObject(info);
						infoJson=infoJsonObject.getString("info");
				
					} catch (Exception e) {
						e.printStackTrace();
					}
					//表情
					String unicode =EmojiParser.getInstance(context).parseEmoji(infoJson);
					SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, unicode);
					view.tv_left_infocontext.setText(spannableString);
					
					if ("2".equals(type)) {
						view.tv_left_name.setVisibility(View.VISIBLE);
						view.tv_left_name.setText(chatEy.getNikeName());
					}
				}
			}
			//别人文件
			String fileType = null;
			// The file type is worked out for every ordinary message, not only attachments, so
			// that the icon chain below always has a value to test.
			if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
				try {
					// Received info that starts with '{' and ends with '}' is parsed as JSON and
					// its "info" path is used; otherwise info itself is treated as the path. An
					// empty info throws at charAt(0), which is caught, and fileType stays null.
					if(('{' == info.charAt(0)) && ('}' ==info.charAt(info.length()-1))){
						JSONObject rootJson = new JSONObject(info);
						fileType = StartIntentUtil.getFileType(rootJson.getString("info"));//文件类型
					}else{
						fileType = StartIntentUtil.getFileType(info);//文件类型
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{//自己文件
				// For own messages info is passed directly as the path.
				fileType=StartIntentUtil.getFileType(info); 
			}
			//文件类型图标显示
			if ("application/rar".equals(fileType) || "application/zip".equals(fileType)) {//rar
				// Each MIME type maps to one icon, set on the left attachment icon for received
				// messages or on the right one for own messages; zip shares the rar icon, and png
				// shares the jpg icon.
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.rar);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.rar);
				}

			} else if ("application/pdf".equals(fileType)) {// pdf
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.pdf);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.pdf);
				}

			} else if ("image/jpeg".equals(fileType) || "image/png".equals(fileType)) {// jpg
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.jpg);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.jpg);
				}
	
			}else if ("application/vnd.ms-excel".equals(fileType)) {
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.xls);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.xls);
				}
	
			}  else if ("application/msword".equals(fileType)) {
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.doc);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.doc);
				}

			} else if ("text/plain".equals(fileType)) {
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.txt);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.txt);
				}
	
			}else if ("pplication/vnd.ms-excel".equals(fileType)) {
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.xls);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.xls);
				}

			}else if ("audio/x-wav".equals(fileType)) {
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.wav);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.wav);
				}
	
			}else if ("audio/mpeg".equals(fileType)) {
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.wav);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.wav);
				}
	
			}else if ("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(fileType)){
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.doc);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.doc);
				}
	
			} else if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(fileType)){
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.xls);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.xls);
				}

			} else if ("application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(fileType)){
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.ppt);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.ppt);
				}
	
			} else if ("application/vnd.ms-powerpoint".equals(fileType)){
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.ppt);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.ppt);
				}	
			} else if ("application/vnd.android.package-archive".equals(fileType)){
				if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
					view.iv_left_fileimg.setImageResource(R.drawable.txt);
				}else{
					view.iv_right_annx.setImageResource(R.drawable.txt);
				}
	
			} else {
				// Unknown types, including null, set the txt icon on both sides, so a recycled row
				// never keeps an icon from a previous file.
				view.iv_right_annx.setImageResource(R.drawable.txt);
				view.iv_left_fileimg.setImageResource(R.drawable.txt);
			}
			
			// Received avatars are loaded from Constants.headicon + TENANT_ID + "/" + the user
			// name before '@' + ".jpg".
			if (!(mAccounts + "@" + Constants.openfireIp).equals(user)) {
				//对方头像设置
				Uri uri = Uri.parse(Constants.headicon+TENANT_ID+"/"+user.split("@")[0]+".jpg");
				view.iv_left_icon.setImageURI(uri);
				// The controller reuses the view's old controller and adds tap-to-retry, so a
				// failed avatar download can be retried by tapping.
				DraweeController  controller = Fresco.newDraweeControllerBuilder().setUri(uri)
					.setTapToRetryEnabled(true)
					.setOldController(view.iv_left_icon.getController()).build();
				view.iv_left_icon.setController(controller);
			}else{
				//自己头像设置
				Uri uri = Uri.parse(Constants.headicon+TENANT_ID+"/"+mAccounts+".jpg");
				// The own avatar uses the same URL pattern with mAccounts in place of the sender's
				// name.
				view.iv_right_icon.setImageURI(uri); 
			}
		//系统消息
		}else if ("智慧考勤".equals(id)) {
			// Attendance notice: a plain left text bubble with the launcher icon as avatar; the
			// system-notice block and every media widget are hidden.
			view.rr_left_system_info.setVisibility(View.GONE);
			view.layout_right.setVisibility(View.GONE);
			view.layout_left.setVisibility(View.VISIBLE);
			view.iv_left_img.setVisibility(View.GONE);
			view.iv_left_img.setVisibility(View.GONE);
			view.tv_left_name.setVisibility(View.GONE);
			view.tv_left_sound.setVisibility(View.GONE);
			view.tv_left_timelength.setVisibility(View.GONE);
			view.rr_left_annx.setVisibility(View.GONE);
			view.rr_right_vedio.setVisibility(View.GONE);
			view.rr_left_vedio.setVisibility(View.GONE);
			view.layout_left.setVisibility(View.VISIBLE);
			view.tv_left_infocontext.setVisibility(View.VISIBLE);
			view.tv_left_time.setVisibility(View.GONE);//时间图标
			view.tv_left_time.setText(time.substring(10, 16));
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF,R.id.tv_left_infocontext);
			params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			params.setMargins(DipPxUtil.dip2px(context, 5), 0, 0, 0);
			view.tv_left_time.setLayoutParams(params);
			view.tv_left_infocontext.setText(""); // 加载别人消息
			String infoJson="";
			// The bubble shows the JSON "info" field, or nothing if info is not valid JSON.
			try {
				JSONObject  infoJsonObject = new JSONObject(info);
				infoJson=infoJsonObject.getString("info");
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.tv_left_infocontext.setText(infoJson); // 加载别人消息
			view.iv_left_icon.setImageResource(R.drawable.ic_launcher);
			//进入考勤
			view.tv_left_infocontext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Only the two PTITLE values tested here may open the attendance screen; any
					// other value gets a "没有权限" toast.
					String  PTitle = PrefsUtils.readPrefs(context, "PTITLE");
					String   nikeName = PrefsUtils.readPrefs(context, "nikeName");
					if ("140520102558150124".equals(PTitle)|| "140520102558150126".equals(PTitle)) {
						final Intent intent = new Intent(context, ParentIntellgentActivity.class);
						// Children come from the local "child" database; their count decides
						// whether a child is picked automatically, chosen from a dialog, or left
						// out.
						DBManager dbInstance = DBManager.getDbInstance(context,"child");
						final List<ChildEntry> childEntry = dbInstance.queryChildDesc1();
						intent.putExtra("name", nikeName);
						intent.putExtra("TENANT_ID", TENANT_ID);
						// With one child, its CHILDORG and SNUMBER are sent directly; with two or
						// more, a list dialog lets the user choose which one to send.
						if(childEntry.size() != 0){
							if(childEntry.size() !=1){
								// 多个孩子弹窗
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setIcon(R.drawable.ic_launcher);
								builder.setTitle("选择一个孩子");
								// The dialog items are the children's SNAME values, in the same
								// order as childEntry, so the index a tap returns indexes
								// childEntry directly.
								String [] array = new String[childEntry.size()];
								for(int i=0;i<childEntry.size();i++){
									array [i] = childEntry.get(i).getSNAME();
								}
								builder.setItems(array,new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The intent was built before the dialog opened; each
										// choice adds that child's snumber and orgId to the same
										// intent and starts the activity.
										String childorg = childEntry.get(which).getCHILDORG();
										String snumber = childEntry.get(which).getSNUMBER();
										intent.putExtra("snumber", snumber);
										intent.putExtra("orgId", childorg);
										intent.putExtra("TENANT_ID", TENANT_ID);
										context.startActivity(intent);
									}
								});
								builder.show();
							}else{
								String childorg = childEntry.get(0).getCHILDORG();
								String snumber = childEntry.get(0).getSNUMBER();
								intent.putExtra("snumber", snumber);
								intent.putExtra("orgId", childorg);
								intent.putExtra("TENANT_ID", TENANT_ID);
								context.startActivity(intent);
							}
						}else{
							// With no children, the screen opens with only name and TENANT_ID.
							context.startActivity(intent);
						}
							
					} else {
						Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else {//系统消息
		
			// Any other system id is shown as a notice card; the left layout ends up visible with
			// its text bubble hidden and the card shown.
			view.layout_right.setVisibility(View.GONE);
			view.layout_left.setVisibility(View.GONE);
			view.iv_left_img.setVisibility(View.GONE);
			view.iv_left_img.setVisibility(View.GONE);
			view.tv_left_name.setVisibility(View.GONE);
			view.tv_left_sound.setVisibility(View.GONE);
			view.tv_left_timelength.setVisibility(View.GONE);
			view.rr_left_annx.setVisibility(View.GONE);
			view.rr_right_vedio.setVisibility(View.GONE);
			view.rr_left_vedio.setVisibility(View.GONE);
			view.layout_left.setVisibility(View.VISIBLE);
			view.tv_left_infocontext.setVisibility(View.GONE);
			view.tv_left_time.setVisibility(View.GONE);//时间图标
			view.tv_left_time.setText(time.substring(10, 16));
			view.rr_left_system_info.setVisibility(View.VISIBLE);//消息（标题，内容）
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF,R.id.tv_left_infocontext);
			params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			params.setMargins(DipPxUtil.dip2px(context, 5), 0, 0, 0);
			view.tv_left_time.setLayoutParams(params);
			view.tv_left_infocontext.setText(""); // 加载别人消息
			String infoJson="";
			String infoJsoninfo="";
			// The card expects JSON with "title" and "content". The title becomes the text, and
			// the first <img> in the content, if any, becomes a picture.
			try {
				JSONObject  infoJsonObject = new JSONObject(info);
				infoJson=infoJsonObject.getString("title");
				// If content has no <img> tag, the picture view is hidden so that a recycled card
				// does not keep an older picture.
				String imgSrc = getImgSrc(infoJsonObject.getString("content"));
				if(imgSrc == null){
					view.iv_left_system_pic.setVisibility(View.GONE);
				}else{
					Uri imgUri;
					if(imgSrc.contains("http://") || imgSrc.contains("https://")){
						imgUri = Uri.parse(imgSrc);
						view.iv_left_system_pic.setImageURI(imgUri);
					}else{
						imgUri=Uri.parse(Constants.PicturePath + imgSrc);
						view.iv_left_system_pic.setImageURI(imgUri);
					}
					view.iv_left_system_pic.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// If title, content or the whole JSON fails, the JSON "info" field is read
				// instead. A non-empty info then wins over any title that was already read.
				try {
					JSONObject  infoJsonObject = new JSONObject(info);
					infoJsoninfo=infoJsonObject.getString("info");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			// A notice given only as plain "info" text shows that text, the launcher icon and no
			// picture, and it gets no detail link.
			if(!"".equals(infoJsoninfo)){
				view.tv_left_system_context.setText(infoJsoninfo);
				view.tv_left_system_context.setVisibility(View.VISIBLE);
				view.iv_left_system_pic.setVisibility(View.GONE);//系统消息不显示图标
				view.iv_left_icon.setImageResource(R.drawable.ic_launcher);
				// A recycled row may still hold the detail link of the notice it showed before.
				view.rr_left_system_info.setOnClickListener(null);
			}else{
				// A titled notice shows its title, and tapping the card opens the detail screen
				// with the full JSON.
				view.tv_left_system_context.setText(infoJson);
				view.tv_left_system_context.setVisibility(View.VISIBLE);
				view.iv_left_icon.setImageResource(R.drawable.ic_launcher);
				//进入系统消息详情界面	
				view.rr_left_system_info.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SchoolInfomationDetailActivity.class);
						intent.putExtra("info", info);
						LogUtils.i("TAG", "系統通知：" + info);
						context.startActivity(intent);
					}
				});
				
			}	
		
		}

		// Returns the same row view, new or recycled, that was filled in above.
		return convertView;
	}

	//视频缩略图
	private Drawable getDrawable(String path) { 
		// Builds a thumbnail bitmap from the video at the path and wraps it as a background
		// drawable.
		Bitmap bitmap = VedioUntils.createVideoThumbnail(path); 
		BitmapDrawable bd = new BitmapDrawable(bitmap); 
		// Repeat tiling lets the bitmap fill the whole view when the view is larger than the
		// thumbnail.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT); 
		bd.setDither(true); 
		return bd; 
	} 

	/**
	 * 语音，开始播放效果
	 * 
	 * @param v
	 * @param name
	 */
	private void playMusic(String name, View v, final String sign) {
		// Playback toggles: if the shared player is already playing, the tap only stops it and
		// shows the idle icon; otherwise the clip at the given path is prepared and started. Any
		// exception, such as an unreadable path, is printed and leaves the player as it was.
		try {
			this.sign = sign;
			// Any previously animating icon is reset first, so at most one row shows the playing
			// animation.
			if (viewAnimationDrawable != null && !"".equals(viewAnimationDrawable)
					&& saveVoiceImage != null) {
				viewAnimationDrawable.stop(); // 停止动画
				saveVoiceImage.setImageResource(R.drawable.sound);
			}

			// The tapped view must be an ImageView whose drawable, after the resource is set, is
			// an AnimationDrawable, or the cast below throws and the exception is swallowed.
			final ImageView voiceImageView = (ImageView) v;

			if ("r".equals(sign)) {
				voiceImageView.setImageResource(R.drawable.audio_list_r);
			} else {
				voiceImageView.setImageResource(R.drawable.audio_list_l);
			}

			saveVoiceImage = voiceImageView;
			final AnimationDrawable animationDrawable = (AnimationDrawable) voiceImageView
					.getDrawable();
			viewAnimationDrawable = animationDrawable;
			// A tap while playing stops the player, whichever row's clip it was, and does not
			// start the tapped clip.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				animationDrawable.stop();
				if ("r".equals(sign)) {
					voiceImageView.setImageResource(R.drawable.audio3_r);

				} else {
					voiceImageView.setImageResource(R.drawable.audio3_l);
				}
			} else {
				// reset is needed before setDataSource because the player may still hold the
				// previous clip; prepare runs synchronously before start.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(name);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}

			// The completion and prepared listeners replace those of the previous call and capture
			// this call's icon, animation and side, so the clip ending restores the right icon.
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							animationDrawable.stop();
							if ("r".equals(sign)) {
								voiceImageView.setImageResource(R.drawable.audio3_r);
							} else {
								voiceImageView.setImageResource(R.drawable.audio3_l);
							}
						}
					});
			// Starts this icon's animation when the player reports that it is prepared.
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							animationDrawable.start();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 停止播放
	public void stopMusic() {
		// Stops the shared player and returns the last animated icon to its idle image for the
		// side recorded in sign.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		if (viewAnimationDrawable != null && !"".equals(viewAnimationDrawable)
				&& saveVoiceImage != null) {
			viewAnimationDrawable.stop(); // 停止动画
			saveVoiceImage.setImageResource(R.drawable.sound);
			// The generic sound image set just above is replaced by the side-specific idle image
			// when sign is "r" or "l".
			if ("r".equals(sign)) {
				saveVoiceImage.setImageResource(R.drawable.audio3_r);
			} else if ("l".equals(sign)) {
				saveVoiceImage.setImageResource(R.drawable.audio3_l);
			}
		}
	}

	// Implemented by the screen; it receives a message flagged for resending.
	public interface OnMessageCallBack{
		void callBackMessage(ChatEy chatMessage);
	}

	/**
	 * 复制内容
	 * 
	 * @param content
	 *            ,context
	 */
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Puts the trimmed text on the clipboard through the text-only clipboard manager.
		cmb.setText(content.trim());
	}

	/**
	 * 删除信息
	 */
	private void deleteMessage(int position) {
		// The item is removed from the shared list first, then its row is deleted from the
		// database by _id, then the view is refreshed.
		ChatEy chatEy = mList.remove(position);
		DBConst.deleteMessage(context,chatEy.get_id());
		notifyDataSetChanged();
	}

	// Decides whether the time header of the row at position is shown and stores the decision in
	// the item's timeShow flag. The first item always shows it; any later item shows it when its
	// first 14 characters differ from those of the previous item, or when its minute is greater.
	private void getTime(int position, List<ChatEy> mList, TextView tv_time) {
		String prudentTime = DateUtil.formatDateTime(mList.get(position)
				.getTime());
		int mRightIndex = position;
		tv_time.setText(prudentTime);
		if (mRightIndex - 1 >= 0) {
			// Characters 0 to 13 are compared as a block, and characters 14 and 15 are parsed as
			// the minute, so every time string needs at least 16 characters with digits at 14 and
			// 15.
			String dateHour = mList.get(mRightIndex).getTime().substring(0, 14);
			String previousDateHour = mList.get(mRightIndex - 1).getTime()
					.substring(0, 14);

			int minute = Integer.parseInt(mList.get(mRightIndex).getTime()
					.substring(14, 16));
			int previousMinute = Integer.parseInt(mList.get(mRightIndex - 1).getTime()
					.substring(14, 16));
			// Example: with the same first 14 characters, minutes "25" after "23" give 25 > 23 and
			// the header shows; "23" after "23" hides it.
			if (dateHour.equals(previousDateHour)) {
				if (minute > previousMinute) {
					mList.get(mRightIndex).setTimeShow(true);
				} else {
					mList.get(mRightIndex).setTimeShow(false);
				}

			} else {
				mList.get(mRightIndex).setTimeShow(true);
			}

		} else {
			// The first item has no predecessor, so its header is always shown.
			mList.get(mRightIndex).setTimeShow(true);
			tv_time.setText(prudentTime);
		}

		if (mList.get(mRightIndex).isTimeShow()) {
			tv_time.setVisibility(View.VISIBLE);

			// 消息的发送时间
		} else {
			tv_time.setVisibility(View.GONE);
		}
	}

	/**
	 * 清除该图片在Fresco中的磁盘和内存缓存
	 * */
	private void changePhoto(Uri uri) {
		// Removes the image at this URI from Fresco's main disk cache, small-image disk cache and
		// memory cache, so the next load reads it from its source again.
		Fresco.getImagePipelineFactory().getMainDiskStorageCache()
				.remove(new SimpleCacheKey(uri.toString()));
		Fresco.getImagePipelineFactory().getSmallImageDiskStorageCache()
				.remove(new SimpleCacheKey(uri.toString()));
		Fresco.getImagePipeline().evictFromMemoryCache(uri);
	}

}
