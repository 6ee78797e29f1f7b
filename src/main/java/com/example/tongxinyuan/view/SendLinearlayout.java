/*
 * Sends the local user's outgoing chat messages from the right-hand chat row. A ChatEy whose desc2
 * is "1" is sent, and one of the public init methods is chosen per message kind. Text goes
 * straight over XMPP on a background task. Voice, picture, file and video are first uploaded by
 * multipart HTTP POST; only after the upload succeeds is the desc3 body sent over XMPP. The
 * ChatEy's in-memory sending flag is shared across these paths and blocks a second start until the
 * attempt ends. The desc1, desc2 and desc7 fields are rewritten and saved to T_CHAT through
 * DBConst. Ids containing "zkGroupChat" go through XmppService.sendChatMessage, while other ids
 * open a one-to-one Smack Chat.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.FileMessageBean;
import com.example.tongxinyuan.sqlite.DBConst;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.xmpp.XmppConnection;
import com.example.tongxinyuan.xmpp.XmppService;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovan.txy.bean.ChatEy;
import com.minovan.txy.utils.AbsAsyncTask;

import java.io.File;

import org.apache.http.Header;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * Row view for outgoing messages; the init methods may run again for a ChatEy that is already
 * uploading, which is why every start checks isSending first.
 */
public class SendLinearlayout extends LinearLayout {
	private Context context;
	protected static final String TAG = "SendLinearlayout";
	/**
	 * Account read from preferences once per view; it becomes from_username in every upload and is
	 * passed to each DBConst status call.
	 */
	private String mAccounts;
	private ProgressBar pb_send;
	private TextView tv_right_nosend;

	public SendLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public SendLinearlayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		// Read before any init method runs, so the upload params and DB calls all see the account.
		mAccounts = PrefsUtils.readPrefs(context, "mAccounts");
		// Inflating with this view as root attaches the row layout's children here, which the
		// findViewById calls below rely on.
		View.inflate(context, R.layout.item_chat_right, this);

		pb_send = (ProgressBar) findViewById(R.id.pb_send);

		tv_right_nosend=(TextView) findViewById(R.id.tv_right_nosend);
	}

	/**
	 * Voice messages start an upload only when desc2 is "1", choosing the group or one-to-one path
	 * by the id. The progress bar then follows desc7: desc7 "0" shows it and any other value hides
	 * it.
	 */
	public void initAmrMessage(final ChatEy chatEy) {
		if ("1".equals(chatEy.getDesc2())) {
			if (chatEy.getId().contains("zkGroupChat")) {
				sendGroupAmrMessage(chatEy);
			} else {
				sendChatAmrMessage(chatEy);
			}
		}
		if ("0".equals(chatEy.getDesc7())) {
			pb_send.setVisibility(View.VISIBLE);
		} else {
			pb_send.setVisibility(View.GONE);
		}
		// A visible not-sent marker wins over desc7, so the spinner and the marker never show
		// together.
		if(tv_right_nosend.getVisibility()==View.VISIBLE){
			pb_send.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs desc2 "1" and desc1 other than "0". Because uploadFailed sets desc1 to "0", a picture
	 * whose upload failed is not restarted when the row is bound again. The img, when not null,
	 * receives upload progress. Unlike the other init methods, this one never sets the spinner
	 * from desc7.
	 */
	public void initPictureMessage(final ChatEy c,final MyChatPictureView img) {
		if ("1".equals(c.getDesc2()) && !"0".equals(c.getDesc1())) {
			// The in-memory sending flag stops a second upload when the same ChatEy is bound again
			// mid-upload. It is set here and cleared in onSuccess or onFailure, or again by the
			// group helpers.
			if (!c.isSending()) {
				// desc2 is tested again alongside the network check. With no network, nothing
				// starts and the flag stays false, so a later bind can try again.
				if ("1".equals(c.getDesc2()) && NetworkUtils.checkNet(context)) {
					c.setSending(true);
					AsyncHttpClient httpClient = new AsyncHttpClient();
					// 300 * 1000 = 300000 ms, a five-minute limit for both connecting and waiting
					// on the response.
					httpClient.setResponseTimeout(300 * 1000);
					httpClient.setTimeout(300 * 1000);

					String filePath = c.getInfo();
					final File uploadFile = new File(filePath);
					final RequestParams params = new RequestParams();

					// If the file cannot be added, the error is only printed and the POST still
					// goes out without a file part.
					try {
						params.put("file", uploadFile);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String body = c.getDesc3();
					// 得到生成的消息id
					Gson gson = new Gson();
					// desc3 must hold JSON that FileMessageBean parses from. The same desc3 string
					// is also sent raw as msg_str and later as the XMPP body.
					FileMessageBean fileMessageBean = gson.fromJson(body,
							FileMessageBean.class);
					// Group uploads send type "10000", an empty file_str and the full id as
					// to_username. One-to-one uploads send type "1000" and the bean's type as
					// file_str.
					if (c.getId().contains("zkGroupChat")) {
						params.put("cuid", fileMessageBean.getMessageId());
						//CUID
						params.put("type", "10000");
						params.put("msg_str",c.getDesc3());
						params.put("file_str", "");
						params.put("file_name", uploadFile.getName());
						params.put("from_username", mAccounts);
						params.put("to_username", c.getId());
						params.put("file_flag", ".jpg");
					} else {
						//CUID
						params.put("cuid",  fileMessageBean.getMessageId());
						params.put("type", "1000");
						params.put("msg_str",c.getDesc3());
						params.put("file_str", fileMessageBean.getType());
						params.put("file_name", uploadFile.getName());
						params.put("from_username", mAccounts);
						// Only the text before the first "@" is sent, e.g. "alice@host" gives
						// "alice"; an id without "@" is sent whole.
						String[] split = c.getId().split("@");
						params.put("to_username", split[0]);
						params.put("file_flag", ".jpg");
					}
					
					// All callbacks below read and write the same ChatEy c, so the flag and desc
					// fields set there are the ones the row sees on its next bind.
					httpClient.post(Constants.servletIp, params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									// connectAndLogin runs here and again below. The message is
									// sent only when the connection has an id and the second login
									// returns true. With no id, nothing is sent or marked failed,
									// but the broadcast and the flag reset still run.
									XMPPConnection connection = XmppConnection.getConnection();
									ProjectApplication.connectAndLogin();
									if (connection.getConnectionID() != null) {
										boolean success = ProjectApplication.connectAndLogin();
										if (success) {
											// Non-group ids go straight through Smack's
											// ChatManager; group ids go through XmppService.
											if (!c.getId().contains("zkGroupChat")) {
												sendChatPictureInfo(c,
														connection);
											} else {
												sendGroupChatPictureInfo(c,
														connection);
											}

										} else {
											// A failed login after a good upload is marked like a
											// failed upload: desc2, desc1 and desc7 all become "0"
											// and the row is saved as failed.
											c.setDesc2("0");
											// 重新发送图片
											c.setDesc1("0");
											c.setDesc7("0");
											DBConst.changeFailStatusSending(
													context, c, mAccounts,
													"T_CHAT");
										}
									}

									// Tells listeners for the messagesend action to refresh,
									// whether the send worked or not.
									Intent intentChat = new Intent();
									intentChat.setAction("android.intent.action.messagesend");
									context.sendBroadcast(intentChat);

									// 将内存标误设为false
									c.setSending(false);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									// Every upload path ends in uploadFailed on HTTP failure,
									// which also broadcasts and clears the flag.
									uploadFailed(c);
								}

								@Override
								public void onProgress(int byteSent,
										int byteTotal) {
									super.onProgress(byteSent, byteTotal);
									
									// Skips progress when there is no picture view or when the
									// sent count passes the total.
									if (img == null
											|| byteSent > byteTotal) {
										return;
									}
									// Example: 512 of 2048 bytes gives k = 0.25, logged as
									// "25.0%". When k reaches exactly 1.0f, the view is switched
									// to its uploaded state.
									float k = byteSent*1.0f / byteTotal;
									LogUtils.e("ddddddddddd",100*k+"%");
									img.setProgress(k);
									if(k==1.0f){
										img.setUpload(true);
										return;
									}
									
								}

							});
				}

			}

		}

		// Only the spinner-hiding rule is applied for pictures; the picture view carries its own
		// progress.
		if(tv_right_nosend.getVisibility()==View.VISIBLE){
			pb_send.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the desc3 body to the group id under the ChatEy's message id. On success it clears the
	 * flag, sets desc2 "0" and desc1 "1", and saves. Any exception is only printed and leaves the
	 * desc fields as they were.
	 */
	private void sendGroupChatPictureInfo(ChatEy c,
			XMPPConnection connection) {
		try {
			XmppService.sendChatMessage(c.getId(),
					c.getDesc3(),c.getMessageId(),context);

			// 将内存标误设为false
			c.setSending(false);
			// 将图片显示状态进行改变
			c.setDesc2("0");
			c.setDesc1("1");
			// 更新数据库的显示状态
			DBConst.changeStatusSending(context, c, mAccounts, "T_CHAT");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Group voice upload: the same parameters as a group picture, except file_flag is ".amr".
	 * Unlike the picture path, only the login result decides between sending and marking failure.
	 */
	private void sendGroupAmrMessage(final ChatEy chatEy) {

		if (!chatEy.isSending()) {
			if ("1".equals(chatEy.getDesc2()) && NetworkUtils.checkNet(context)) {
				chatEy.setSending(true);
				AsyncHttpClient httpClient = new AsyncHttpClient();
				httpClient.setResponseTimeout(300 * 1000);
				httpClient.setTimeout(300 * 1000);

				String filePath = chatEy.getInfo();
				final File uploadFile = new File(filePath);
				RequestParams params = new RequestParams();

				try {
					params.put("file", uploadFile);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String body = chatEy.getDesc3();
				// 得到生成的消息id
				Gson gson = new Gson();
				FileMessageBean fileMessageBean = gson.fromJson(body,
						FileMessageBean.class);
				// CUID
				params.put("cuid", fileMessageBean.getMessageId());
				params.put("type", "10000");
				params.put("msg_str",chatEy.getDesc3());
				params.put("file_str", "");
				params.put("file_name", uploadFile.getName());
				params.put("from_username", mAccounts);
				params.put("to_username", chatEy.getId());
				params.put("file_flag", ".amr");
				httpClient.post(Constants.servletIp, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								XMPPConnection connection = XmppConnection
										.getConnection();
								// The connection is fetched before login and handed to the helper,
								// which sends through XmppService instead of using it.
								boolean success = ProjectApplication
										.connectAndLogin();
								if (success) {
									sendGroupChatAmrInfo(chatEy, connection);
								} else {
									chatEy.setDesc2("0");
									chatEy.setDesc1("0");
									chatEy.setDesc7("0");

									DBConst.changeFailStatusSending(context,
											chatEy, mAccounts, "T_CHAT");
								}

								Intent intentChat = new Intent();
								intentChat.setAction("android.intent.action.messagesend");
								context.sendBroadcast(intentChat);
								// 将内存标误设为false
								chatEy.setSending(false);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								uploadFailed(chatEy);
							}

						});

			}

		}
	}

	/**
	 * Unlike the group picture helper, this one leaves the sending flag to the calling callback,
	 * which clears it after broadcasting.
	 */
	private void sendGroupChatAmrInfo(ChatEy chatEy, XMPPConnection connection) {

		try {
			XmppService.sendChatMessage(chatEy.getId(), chatEy.getDesc3(),chatEy.getMessageId(),context);
			chatEy.setDesc2("0");
			chatEy.setDesc1("1");
			// 更新数据库的显示状态
			DBConst.changeStatusSending(context, chatEy, mAccounts,
					"T_CHAT");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One-to-one voice upload. sendChatAmrInfo throws instead of catching, so a failed XMPP send
	 * after a good upload is marked failed here.
	 */
	private void sendChatAmrMessage(final ChatEy chatEy) {
		if (!chatEy.isSending()) {
			if ("1".equals(chatEy.getDesc2()) && NetworkUtils.checkNet(context)) {
				chatEy.setSending(true);
				AsyncHttpClient httpClient = new AsyncHttpClient();
				httpClient.setResponseTimeout(300 * 1000);
				httpClient.setTimeout(300 * 1000);

				String filePath = chatEy.getInfo();
				final File uploadFile = new File(filePath);
				RequestParams params = new RequestParams();

				try {
					params.put("file", uploadFile);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String body = chatEy.getDesc3();
				// 得到生成的消息id
				Gson gson = new Gson();
				FileMessageBean fileMessageBean = gson.fromJson(body,
						FileMessageBean.class);
				// CUID
				params.put("cuid", fileMessageBean.getMessageId());
				params.put("type", "1000");
				params.put("msg_str", chatEy.getDesc3());
				params.put("file_str", fileMessageBean.getType());
				params.put("file_name", uploadFile.getName());
				params.put("from_username", mAccounts);
				String[] split = chatEy.getId().split("@");
				params.put("to_username", split[0]);
				params.put("file_flag", ".amr");
				httpClient.post(Constants.servletIp, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								XMPPConnection connection = XmppConnection
										.getConnection();
								boolean success = ProjectApplication
										.connectAndLogin();
								if (success) {
									// Catching here turns an XMPP error into the same failure
									// marking as a failed login.
									try {
										sendChatAmrInfo(chatEy, connection);
									} catch (Exception e) {
										e.printStackTrace();
										chatEy.setDesc2("0");
										chatEy.setDesc1("0");
										chatEy.setDesc7("0");
										DBConst.changeFailStatusSending(
												context, chatEy, mAccounts,
												"T_CHAT");
									}
								} else {
									chatEy.setDesc2("0");
									chatEy.setDesc1("0");
									chatEy.setDesc7("0");
									DBConst.changeFailStatusSending(context,
											chatEy, mAccounts, "T_CHAT");
								}
								Intent intentChat = new Intent();
								intentChat.setAction("android.intent.action.messagesend");
								context.sendBroadcast(intentChat);
								// 将内存标误设为false
								chatEy.setSending(false);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								uploadFailed(chatEy);
							}

						});

			}

		}
	}

	/**
	 * Opens a one-to-one Smack chat and sends desc3 with a delivery receipt request. Errors are
	 * only printed, so the row keeps desc2 "1".
	 */
	private void sendChatPictureInfo(ChatEy c, XMPPConnection connection) {
		try {
			ChatManager chatmanager = connection.getChatManager();

			// Keeps only the text before the first "&", e.g. "a@b&c" gives "a@b"; an id without
			// "&" is used whole.
			String id = c.getId().split("&")[0];

			Chat newChat = chatmanager.createChat(id, null);
			Message msg = new Message();
			// Using the stored message id as the packet id lets a delivery receipt for this packet
			// be matched back to the row.
			msg.setPacketID(c.getMessageId());
			msg.setBody(c.getDesc3());
			// Request for delivery receipts
			DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
			newChat.sendMessage(msg);
			// 更新数据
			DBConst.changeStatusSending(context, c, mAccounts, "T_CHAT");
			c.setDesc2("0");
			c.setDesc1("1");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same send as sendChatPictureInfo, but it throws XMPPException so its caller can mark the row
	 * failed. Here desc2 and desc1 are set before the save call.
	 */
	private void sendChatAmrInfo(ChatEy chatEy, XMPPConnection connection)
			throws XMPPException {
		ChatManager chatmanager = connection.getChatManager();

		String id = chatEy.getId().split("&")[0];
		Chat newChat = chatmanager.createChat(id, null);
		Message msg = new Message();
		msg.setBody(chatEy.getDesc3());
		// Add the ID
		msg.setPacketID(chatEy.getMessageId());
		// Request for delivery receipts
		DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
		newChat.sendMessage(msg);

		chatEy.setDesc2("0");
		chatEy.setDesc1("1");
		// 更新数据
		DBConst.changeStatusSending(context, chatEy, mAccounts, "T_CHAT");
	}

	/**
	 * Text messages need no upload: the XMPP send runs in doInBackground off the UI thread. The
	 * spinner is updated at once from desc7.
	 */
	public void initTextMessage(final ChatEy chatEy) {
		// 文字
		if ("1".equals(chatEy.getDesc2()) && !chatEy.isSending()) {
			// The flag is set here, on the UI thread, so that binds of the row while the task runs
			// start no second task.
			chatEy.setSending(true);
			AbsAsyncTask<ChatEy, Void, ChatEy> t = new AbsAsyncTask<ChatEy, Void, ChatEy>() {
				@Override
				protected void onPostExecute(ChatEy result) {
					super.onPostExecute(result);
					// The flag is cleared even when the background step skipped the send, e.g.
					// with no network, so a later bind retries.
					if (result != null) {
						result.setSending(false);
					}
				}

				@Override
				protected ChatEy doInBackground(ChatEy... params) {
					ChatEy c = params[0];
					// Set by initTextMessage when it started this task.
					if (c.isSending()) {
						// With no network, the row is neither sent nor marked failed, and no
						// broadcast goes out; desc2 stays "1" for a later try.
						if ("1".equals(c.getDesc2())
								&& NetworkUtils.checkNet(context)) {
							XMPPConnection connection = XmppConnection
									.getConnection();
							boolean success = ProjectApplication
									.connectAndLogin();
							if (success) {
								try {
									sendTextMessage(c, connection);
								} catch (Exception e) {
									e.printStackTrace();
									c.setDesc2("0");
									c.setDesc1("0");
									c.setDesc7("0");
									DBConst.changeFailStatusSending(context, c,
											mAccounts, "T_CHAT");
								}
							} else {
								c.setDesc2("0");
								c.setDesc1("0");
								c.setDesc7("0");
								DBConst.changeFailStatusSending(context, c,
										mAccounts, "T_CHAT");
							}
							Intent intentChat = new Intent();
							intentChat.setAction("android.intent.action.messagesend");
							context.sendBroadcast(intentChat);

							// 将内存标误设为false
							c.setSending(false);
						}
					}
					return c;
				}

			};
			t.execute(chatEy);
		}

		if ("0".equals(chatEy.getDesc7())) {
			pb_send.setVisibility(View.VISIBLE);
		} else {
			pb_send.setVisibility(View.GONE);
		}
		
		if(tv_right_nosend.getVisibility()==View.VISIBLE){
			pb_send.setVisibility(View.GONE);
		}
	}

	private void sendTextMessage(ChatEy c, XMPPConnection connection)
			throws XMPPException {
		// Type "1" sends to the id before the first "&"; any other type sends to the whole id.
		// Text bodies come from getInfo, not desc3.
		if ("1".equals(c.getType())) {
			String[] split = c.getId().split("&");
			XmppService.sendChatMessage(split[0], c.getInfo(),c.getMessageId(),context);
			c.setDesc2("0");
			c.setDesc1("1");
		} else {
			XmppService.sendChatMessage(c.getId(), c.getInfo(),c.getMessageId(),context);
			c.setDesc2("0");
			c.setDesc1("1");
		}

		// 更新数据
		DBConst.changeStatusSending(context, c, mAccounts, "T_CHAT");
	}

	/**
	 * File attachments: the spinner is set from desc7 before any upload starts, the reverse of the
	 * voice and text order.
	 */
	public void initAnnxMessage(final ChatEy c) {
		if ("0".equals(c.getDesc7())) {
			pb_send.setVisibility(View.VISIBLE);
		} else {
			pb_send.setVisibility(View.GONE);
		}
		
		if(tv_right_nosend.getVisibility()==View.VISIBLE){
			pb_send.setVisibility(View.GONE);
		}

		// 文件
		if ("1".equals(c.getDesc2())) {
			if (!c.isSending()) {
				if ("1".equals(c.getDesc2()) && NetworkUtils.checkNet(context)) {
					c.setSending(true);
					AsyncHttpClient httpClient = new AsyncHttpClient();
					httpClient.setResponseTimeout(300 * 1000);
					httpClient.setTimeout(300 * 1000);

					String filePath = c.getInfo();
					final File uploadFile = new File(filePath);
					final RequestParams params = new RequestParams();

					try {
						params.put("file", uploadFile);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String body = c.getDesc3();
					// 得到生成的消息id
					Gson gson = new Gson();
					FileMessageBean fileMessageBean = gson.fromJson(body,
							FileMessageBean.class);
					// 发送文件消息
					if (c.getId().contains("zkGroupChat")) {
						// CUID
						params.put("cuid", fileMessageBean.getMessageId());
						params.put("type", "10000");
						params.put("msg_str", c.getDesc3());
						params.put("file_str", "");
						params.put("file_name", uploadFile.getName());
						params.put("from_username", mAccounts);
						params.put("to_username", c.getId());
						// file_flag comes from FileUtils.getFilePrefix on the file name, not a
						// fixed extension as in the voice and picture paths.
						params.put("file_flag", FileUtils.getFilePrefix(new File(c.getInfo()).getName()));
					} else {
						// CUID
						params.put("cuid", fileMessageBean.getMessageId());
						params.put("type", "1000");
						params.put("msg_str",c.getDesc3());
						params.put("file_str", fileMessageBean.getType());
						params.put("file_name", uploadFile.getName());
						params.put("from_username", mAccounts);
						String[] split = c.getId().split("@");
						params.put("to_username", split[0]);
						params.put("file_flag", FileUtils.getFilePrefix(new File(c.getInfo()).getName()));
					}
					httpClient.post(Constants.servletIp, params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									XMPPConnection connection = XmppConnection
											.getConnection();
									boolean success = ProjectApplication
											.connectAndLogin();
									if (success) {
										if (!c.getId().contains("zkGroupChat")) {
											sendChatAnnxInfo(c, connection);
										} else {
											sendGroupChatAnnxInfo(c, connection);
										}
									} else {
										c.setDesc2("0");
										c.setDesc1("0");
										c.setDesc7("0");
										DBConst.changeFailStatusSending(
												context, c, mAccounts,
												"T_CHAT");
									}
									Intent intentChat = new Intent();
									intentChat.setAction("android.intent.action.messagesend");
									context.sendBroadcast(intentChat);
									// 将内存标误设为false
									c.setSending(false);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									uploadFailed(c);
								}

							});
				}

			}

		}
	}

	/**
	 * Same one-to-one send as for pictures; errors are only printed and leave desc2 "1".
	 */
	private void sendChatAnnxInfo(ChatEy c, XMPPConnection connection) {
		try {
			ChatManager chatmanager = connection.getChatManager();

			String id = c.getId().split("&")[0];

			Chat newChat = chatmanager.createChat(id, null);
			Message msg = new Message();
			msg.setPacketID(c.getMessageId());
			msg.setBody(c.getDesc3());
			// Request for delivery receipts
			DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
			newChat.sendMessage(msg);

			// 更新数据
			DBConst.changeStatusSending(context, c, mAccounts, "T_CHAT");
			c.setDesc2("0");
			c.setDesc1("1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Group file send; it clears the flag itself, and the callback clears it again after
	 * broadcasting.
	 */
	private void sendGroupChatAnnxInfo(ChatEy c, XMPPConnection connection) {
		try {
			XmppService.sendChatMessage(c.getId(),
					c.getDesc3(),c.getMessageId(),context);
			// 将内存标误设为false
			c.setSending(false);
			c.setDesc2("0");
			c.setDesc1("1");
			// 更新数据库的显示状态
			DBConst.changeStatusSending(context, c, mAccounts, "T_CHAT");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Video posts to Constants.vedioServletIp with only cuid, file_name, from_username and
	 * file_flag. Group or one-to-one routing is decided only after the upload succeeds.
	 */
	public void initVedioMessage(final ChatEy c) {
		if ("0".equals(c.getDesc7())) {
			pb_send.setVisibility(View.VISIBLE);
		} else {
			pb_send.setVisibility(View.GONE);
		}
		
		if(tv_right_nosend.getVisibility()==View.VISIBLE){
			pb_send.setVisibility(View.GONE);
		}
		
		// 文件
		if ("1".equals(c.getDesc2())) {
			if (!c.isSending()) {
				if ("1".equals(c.getDesc2()) && NetworkUtils.checkNet(context)) {
					c.setSending(true);
					AsyncHttpClient httpClient = new AsyncHttpClient();
					httpClient.setResponseTimeout(300 * 1000);
					httpClient.setTimeout(300 * 1000);

					String filePath = c.getInfo();
					final File uploadFile = new File(filePath);
					final RequestParams params = new RequestParams();

					try {
						params.put("file", uploadFile);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String body = c.getDesc3();
					// 得到生成的消息id
					Gson gson = new Gson();
					FileMessageBean fileMessageBean = gson.fromJson(body,
							FileMessageBean.class);
					// 发送文件消息

					params.put("cuid", fileMessageBean.getMessageId());
					params.put("file_name", uploadFile.getName());
					params.put("from_username", mAccounts);
					params.put("file_flag", FileUtils.getFilePrefix(new File(c.getInfo()).getName()));
					// The video endpoint is separate from servletIp, used by the voice, picture
					// and file uploads.
					httpClient.post(Constants.vedioServletIp, params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									XMPPConnection connection = XmppConnection
											.getConnection();
									boolean success = ProjectApplication
											.connectAndLogin();
									if (success) {
										if (!c.getId().contains("zkGroupChat")) {
											sendChatVedio(c, connection);
										} else {
											sendGroupChatvedio(c, connection);
										}
									} else {
										c.setDesc2("0");
										c.setDesc1("0");
										c.setDesc7("0");
										DBConst.changeFailStatusSending(
												context, c, mAccounts,
												"T_CHAT");
									}
									Intent intentChat = new Intent();
									intentChat.setAction("android.intent.action.messagesend");
									context.sendBroadcast(intentChat);
									// 将内存标误设为false
									c.setSending(false);

								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									uploadFailed(c);
								}

							});
				}

			}

		}

	}

	/**
	 * Group video send through XmppService: on success the flag is cleared, desc2 becomes "0" and
	 * desc1 "1", and the row is saved.
	 */
	protected void sendGroupChatvedio(ChatEy c, XMPPConnection connection) {
		try {
			XmppService.sendChatMessage(c.getId(),
					c.getDesc3(), c.getMessageId(), context);
			// 将内存标误设为false
			c.setSending(false);
			c.setDesc2("0");
			c.setDesc1("1");
			// 更新数据库的显示状态
			DBConst.changeStatusSending(context, c, mAccounts, "T_CHAT");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * One-to-one video send, the same as the picture and file helpers; it uses the id before "&"
	 * and requests a delivery receipt.
	 */
	protected void sendChatVedio(ChatEy c, XMPPConnection connection) {
		try {
			ChatManager chatmanager = connection.getChatManager();

			String id = c.getId().split("&")[0];

			Chat newChat = chatmanager.createChat(id, null);
			Message msg = new Message();
			msg.setPacketID(c.getMessageId());
			msg.setBody(c.getDesc3());
			// Request for delivery receipts
			DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
			newChat.sendMessage(msg);
			// 更新数据
			DBConst.changeStatusSending(context, c, mAccounts, "T_CHAT");
			c.setDesc2("0");
			c.setDesc1("1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A failed upload: the row is marked not sent, as after a failed login, and may be sent again. */
	private void uploadFailed(ChatEy c) {
		c.setDesc2("0");
		c.setDesc1("0");
		c.setDesc7("0");
		DBConst.changeFailStatusSending(context, c, mAccounts, "T_CHAT");
		// The flag is cleared last, after the save and the broadcast, so a bind triggered by the
		// broadcast can find the flag still set.
		context.sendBroadcast(new Intent("android.intent.action.messagesend"));
		c.setSending(false);
	}

}
