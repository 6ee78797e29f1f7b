/*
 * Runs the splash screen: it draws a low-memory background, asks a web service for the latest
 * version and an ad, and then either offers an update or shows the ad with a countdown before
 * routing onward. startUpdate decides the branch. The update branch goes through showUpdateDialog
 * and startLoad, then the download callbacks, a signature check and the package installer. The ad
 * branch posts to hd, whose worker thread fills btn_next and then calls goLoginActivity.
 * goLoginActivity posts to mHandler, which opens the next screen. The fields isGo, progress and
 * countdowns are shared between the UI thread and the countdown threads so that the screen routes
 * only once.
 */
package com.example.tongxinyuan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.download.ApkDownloader;
import com.example.tongxinyuan.download.AsyncDownLoadManager;
import com.example.tongxinyuan.download.WebResource;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.DeviceUtils;
import com.example.tongxinyuan.util.KeyUtil;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.util.StringUtilsTxy;
import com.example.tongxinyuan.view.RoundProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.minovan.txy.activity.InitYuErActivity;
import com.minovan.txy.activity.WebViewActivity;
import com.minovan.txy.bean.LatestVersion;
import com.minovan.txy.bean.UpdateRes;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 欢迎界面和启动界面
 *
 */
public class WelcomeActivity extends Activity implements
		AsyncDownLoadManager.OnDownLoadListener {

	protected static final String TAG = "WelcomeActivity";
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// handleMessage never reads msg.what, so 1005 and 1006 route the same way. The codes exist
		// only so that callers can remove pending jumps before posting a new one.
		public void handleMessage(Message msg) {
			String sex = PrefsUtils.readPrefs(WelcomeActivity.this, "init_sex");
			String age = PrefsUtils.readPrefs(WelcomeActivity.this, "init_age");
			// If either stored profile value is empty, the user goes to the setup screen first.
			// Otherwise the user goes to the main screen.
			if("".equals(sex) || "".equals(age)) {
				startActivity(new Intent(WelcomeActivity.this,
								InitYuErActivity.class));
			} else {
				startActivity(new Intent(WelcomeActivity.this,
						MainActivity.class));
			}
			// Finishing the splash screen keeps it out of the back stack once it has routed.
			finish();
		};
	};
	/**
	 * Holds the most recently created splash screen; onCreate sets it.
	 */
	public static WelcomeActivity instance = null;
	/**
	 * Shared with the cancel button of the download dialog, which reaches it through the class
	 * name.
	 */
	public static ProgressDialog updateDialog;
	/**
	 * Closes the splash screen when the "android.intent.action.close" broadcast arrives. It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver closeBroastCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			finish();
		}
	};
	private RelativeLayout rl_adimg;
	private SimpleDraweeView iv_item;
	/**
	 * Filled from the server reply and read when the ad image is tapped.
	 */
	String adUrl ="";
	private RoundProgressBar btn_next;
	/**
	 * Countdown fill, from 0 up to 102. onResume resets it.
	 */
	private int progress = 0;
	/**
	 * True while the automatic jump is still allowed. Tapping skip, tapping the ad or pressing
	 * BACK clears it.
	 */
	private boolean isGo = true;
	/**
	 * Countdown generation. Each new countdown increments it, and an older worker stops once it no
	 * longer matches. It is volatile because worker threads read it.
	 */
	private volatile int countdowns = 0;

	/**
	 * Returns the integer versionCode as text. For example, 12 becomes "12", which the server's
	 * trimmed VERSION_ID must equal.
	 */
	private String getVersionCode() throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				getPackageName(), 0);
		return packInfo.versionCode + "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		// The window feature must be requested before setContentView; the platform rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		 btn_next = (RoundProgressBar) this.findViewById(R.id.btn_next);//圆形进度条
		 iv_item = (SimpleDraweeView) findViewById(R.id.iv_item);//广告页上的图片
		 rl_adimg = (RelativeLayout) findViewById(R.id.rl_adimg);//广告页父布局
		 instance = WelcomeActivity.this;//初始化activity
		RelativeLayout rela_bg = (RelativeLayout) findViewById(R.id.rr_welcome_bg);
		
		//将启动页背景设量最低
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, so the full-screen
		// splash image takes half the memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		Bitmap bm = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.splash), null, opt);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		rela_bg.setBackgroundDrawable(bd);
		
		
		IntentFilter closeBroastCast = new IntentFilter("android.intent.action.close");
		registerReceiver(closeBroastCastReceiver, closeBroastCast);
		startUpdate();//加载广告页
		initListener();
	}

	private void initListener() {
		//圆形进度条的点击事件
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Waits 1.5 s before routing, and stops the countdown and any routing already pending so
				// that the screen is routed once, however often the button is tapped.
				hd.removeMessages(0);
				isGo = false;
				mHandler.removeMessages(1005);
				mHandler.removeMessages(1006);
				mHandler.sendEmptyMessageDelayed(1005, 1500);
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		ProjectApplication.activitys.remove(this);
		unregisterReceiver(closeBroastCastReceiver);
		super.onDestroy();
	}
	
	/**
	 * 加载广告页
	 */
	private void startUpdate() {
		// Without a network, no version or ad check is made, and the setup or main screen opens
		// after 1.5 s without the credential check.
		if (NetworkUtils.checkNet(this)) {
			JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(
					new WebServiceListenerXml() {

						@Override
						public void onComplete(String result) {
							String adimgpath = "";
							// A null reply leaves adimgpath empty, so the code below routes at
							// once.
							if (result != null) {
								try {
									UpdateRes updateRes = new Gson().fromJson(
											result, UpdateRes.class);
									String resultCode = updateRes.getReturnCode();
									// "000" marks success. A null code throws inside the try and
									// is caught below, so the ad step still runs.
									if (resultCode.trim().equals("000")) {
										List<LatestVersion> selectLastVersion = updateRes
												.getSelectLastVersion();
										if ((selectLastVersion != null)
												&& (!selectLastVersion.isEmpty())) {
											LatestVersion latestVersion = selectLastVersion
													.get(0);
											adimgpath = latestVersion.getADIMG();//广告页的大图
											adUrl = latestVersion.getADURL();//广告页的跳转链接
											// When the server version differs from the installed
											// one, the update prompt takes over. The return skips
											// the ad and the countdown, so routing then depends on
											// the dialog buttons.
											if (!latestVersion.getVERSION_ID()
													.trim()
													.equals(getVersionCode())) {
												// 需要升级
												showUpdateDialog(
														getVersionCode(),
														latestVersion
																.getVERSION_ID(),
														latestVersion
																.getFILE_PATH(),
														latestVersion
																.getREMARK());
												return;
											}
										}
									} else {
										Toast.makeText(getApplicationContext(),
												"版本更新失败", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									// A parse or version lookup failure is only logged. The ad
									// step continues with whatever adimgpath held when the failure
									// happened.
									e.printStackTrace();
								}
							}
							//加载广告页上的大图和跳转链接
							if(!"".equals(adimgpath)) {
								Uri uri = Uri.parse(adimgpath);
								iv_item.setImageURI(uri);
								iv_item.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(!"".equals(adUrl)) {
											// Opening the ad stops the countdown and the automatic
											// jump. onResume restarts both when the user comes
											// back.
											hd.removeMessages(0);
											isGo = false;
											Intent intent = new Intent(
													WelcomeActivity.this,
													WebViewActivity.class);
											intent.putExtra("url", adUrl);
											intent.putExtra("activity", "WelcomeActivity");
											startActivity(intent);
										}
									}
								});
								hd.sendEmptyMessageDelayed(0, 1000);
							}else {
								goLoginActivity();
							}
						}

					}, getApplicationContext(), false, false);
			jsonAsynTask.setArg0("TxyVersion");
			jsonAsynTask.setArg1("selectLastVersionService");

			// input param
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// The request carries the screen size, brand, model, device identifiers, OS version
			// and the fixed platform value "android".
			hashMap.put("cuid", KeyUtil.getTableID() + "");
			hashMap.put("pwidth", DeviceUtils.getWidth(this));
			hashMap.put("pheight", DeviceUtils.getHeight(this));
			hashMap.put("pbrand", DeviceUtils.getBrand());
			hashMap.put("pmodel", DeviceUtils.getModel());
			hashMap.put("imei", DeviceUtils.getImei(this));
			hashMap.put("version", DeviceUtils.getOsVersion());
			hashMap.put("mac", DeviceUtils.getMacAddress(this) );
			hashMap.put("imsi", DeviceUtils.getImsi(this));
			hashMap.put("resource", "android");
			jsonAsynTask.setParams(hashMap);
			jsonAsynTask.execute();
		} else {
			mHandler.sendEmptyMessageDelayed(1005, 1500);
		}
	}
	
	/*
	 * 更新APP
	 */
	private void showUpdateDialog(final String currentVersionCode,
			final String latestVersionCode, final String url, String mark) {
		// This local dialog shadows the static updateDialog field, so in this method the name
		// refers to the prompt and not to the download progress dialog.
		final AlertDialog updateDialog = new AlertDialog.Builder(this)
				.create();
		// show() runs before setContentView on the window, so the custom layout replaces the one
		// the dialog builds when it is shown.
		updateDialog.show();
		Window window = updateDialog.getWindow();
		window.setContentView(R.layout.update_dialog);
		// Because the prompt cannot be cancelled, only its two buttons can close it.
		updateDialog.setCancelable(false);

		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);// 继续使用
																			// 不更新
		TextView tv_update = (TextView) window.findViewById(R.id.tv_update);
		TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
		tv_message.setText("新版本说明： \r\n" + mark);
		tv_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the download with a progress dialog and then removes the prompt.
				startLoad(url);
				updateDialog.cancel();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining the update continues the normal routing.
				goLoginActivity();
				// 关闭当前对话框
				updateDialog.dismiss();
			}
		});

	}

	/*
	 * 更新APP
	 */
	private void startLoad(String url) {
		
		// The static ProgressDialog is created once for each splash screen and reused. Its max of 100
		// matches the percent values given to onUpdataDownLoadProgross.
		if (updateDialog == null || updateDialog.getOwnerActivity() != this) {
			updateDialog = new ProgressDialog(this);
			updateDialog.setOwnerActivity(this);
		}
		
		// 水平进度条
		updateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updateDialog.setMax(100);
		updateDialog.setIcon(android.R.drawable.ic_dialog_info);
		// 设置对话框标题
		updateDialog.setTitle("温馨提示");
		// 设置对话框按下返回键不能取消对话框
		updateDialog.setCancelable(false);
		updateDialog.setMax(100);
		updateDialog.setButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						
						// Cancelling routes onward and closes the progress dialog.
						goLoginActivity();
						WelcomeActivity.updateDialog.dismiss();
					}
				});
		updateDialog.show();
		// This screen implements the download listener and is passed to downLoadApp, so it can
		// receive the progress and completion callbacks below.
		ApkDownloader appDownLoad = new ApkDownloader(this, url,R.drawable.ic_launcher, "示例应用", "2");
		appDownLoad.downLoadApp(this);
	}
	

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {

		default:
			break;

		}
	}


	/**
	 * 启动后判断用户是否登录
	 */
	public void goLoginActivity() {
		// Routing depends on whether both an account and a password are stored.
		String accounts = PrefsUtils.readPrefs(this, "mAccounts");
		String password = PrefsUtils.readPrefs(this, "password");
		if (!StringUtilsTxy.isNull(accounts) && !StringUtilsTxy.isNull(password)) {
			// If credentials exist but there is no network, only a toast appears and no jump is
			// posted, so the user stays on the splash screen.
			if (NetworkUtils.checkNet(this)) {
				Message msg = Message.obtain();
				msg.what = 1006;
				mHandler.sendMessageDelayed(msg, 100);
	        } else {
				Toast.makeText(this, "网络不好,请设置您的网络!",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			mHandler.sendEmptyMessageDelayed(1005, 100);
		}
	}

	/*
	 * 安装app
	 */
	public void installApk(String file) {
		// The installer is opened only for a package with this app's name and signatures.
		if (!isSignedLikeThisApp(new File(file))) {
			Toast.makeText(getApplicationContext(),
					"版本更新失败", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onUpdataDownLoadProgross(
			 WebResource resource, int progross) {
		// progross is a percentage and matches the dialog's max of 100.
		updateDialog.setMessage("已下载" + progross + " %");
		updateDialog.setProgress(progross);

	}
	@Override
	public void onFinshDownLoad( WebResource resource) {
		// The two parts are joined with no separator, so filePath must end with one. For example,
		// "/sdcard/dl/" + "app.apk".
		File appFile = new File(resource.filePath+resource.fileName);
		if (isSignedLikeThisApp(appFile)) {
			openFile(appFile);
		} else {
			// A package that fails the signature check is deleted and routing continues as if the
			// update had been declined.
			appFile.delete();
			Toast.makeText(getApplicationContext(),
					"版本更新失败", Toast.LENGTH_SHORT)
					.show();
			goLoginActivity();
		}
		// The progress dialog closes whether the install starts or not.
		updateDialog.dismiss();
		
	}

	/**
	 * Returns true only if the archive parses and has at least one signature, the installed app
	 * has signatures, the package names match, and both signature arrays are equal. Arrays.equals
	 * compares them element by element, so the count and order must match. For example, an archive
	 * signed with the same single key as the installed app gives true. If the package lookup
	 * fails, the method returns false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	@Override
	public void onError(String message) {
	}



	
	
	private void openFile(File f) {
		Intent intent = new Intent();  
	    // The new-task flag lets the installer or viewer start its own task.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    intent.setAction(Intent.ACTION_VIEW);  
	    String type = getMIMEType(f);  
	    intent.setDataAndType(Uri.fromFile(f), type);  
	    startActivity(intent);
	 
	}
 
	
	private String getMIMEType(File f) {  
	    String type="";  
	    String fName=f.getName();  
	    /* 取得扩展名 */  
	    String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();   
	    /* 依扩展名的类型决定MimeType */  
	    if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||  
	            end.equals("xmf")||end.equals("ogg")||end.equals("wav")){  
	        type = "audio"; //音频  
	    }else if(end.equals("3gp")||end.equals("mp4")){  
	        type = "video"; //视频  
	    }else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||  
	            end.equals("jpeg")||end.equals("bmp")){  
	        type = "image"; //图片  
	    }else if(end.equals("apk")){  
	        type = "application/vnd.android.package-archive"; //安装包  
	    }else{  
	        type="*";  
	    }  
	    //如果无法直接打开，就跳出软件列表给用户选择    
	    if(!end.equals("apk")) {  
	        type += "/*";   
	    }     
	    return type;  
	} 

	/**
	 * Returns null if the stream cannot be opened or decoded; the exception is only logged.
	 */
	public static Bitmap getBitmapByUri(Uri uri, ContentResolver cr) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	//圆形进度条线程处理
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 shows the ad layout and starts a countdown thread.
			rl_adimg.setVisibility(View.VISIBLE);//子布局显示
			// The generation is captured so this worker can tell whether a newer countdown has
			// replaced it.
			final int countdown = ++countdowns;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The loop adds 3 every 100 ms until progress passes 100: 0, 3, …, 102, which
					// is 34 steps, about 3.4 s. isGo is read only after the loop, so tapping the
					// ad in the meantime cancels the automatic jump. A countdown started later
					// (on coming back from the ad) ends this one, so only one of them routes.
					while (progress <= 100 && countdown == countdowns) {
						progress+=3;
						btn_next.setProgress(progress);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//跳转页面
					if(isGo && countdown == countdowns)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							goLoginActivity();
						}
					});
				}
			}).start();
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// When the jump was cancelled, for example after returning from the ad, the countdown
		// starts again from 0 after 1 s. On the first resume isGo is still true, so nothing is
		// posted.
		if(!isGo) {
			isGo = true;
			progress = 0;
			hd.sendEmptyMessageDelayed(0, 1000);
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A BACK press drops the pending delayed jumps and the countdown's, and closes the screen.
        boolean flag = false;
        // The repeat-count check handles a held BACK key only once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            
            hd.removeMessages(0);
            mHandler.removeMessages(1005);
            mHandler.removeMessages(1006);
            isGo = false;
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
