/*
 * Shows a paged chat conversation in a pull-to-refresh list and sends text or image messages.
 * initData loads page 1 through getChatList(int). The first successful response builds a
 * ChatDetailListAdapter over the sorted chatDetailList, and later pages fetched by pull down are
 * merged into that same list and re-sorted; pull up drops the adapter and reloads from page 1.
 * Images come from the camera (takePhoto, request TAKE_PICTURE) or the album picker (request 293)
 * and pass through mDataList to uploadPic. Each upload result is sent by sendChatContent, whose
 * success appends a local copy of the message to the list.
 */
package com.mn.dameinong.technician;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.bean.ChatDetailListInfo;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.BitmapHelp;
import com.mn.dameinong.utils.DateTool;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.widget.photopicker.ImageBucketChooseActivity;
import com.mn.dameinong.widget.photopicker.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks in onClick, telling the widgets apart by comparing the clicked view with
 * the stored fields.
 */
public class ChatDetailListActivity extends Activity implements OnClickListener {

	private ImageView backBtn;
	private PullToRefreshListView chat_list_view;
	private ImageView topRightBtn;
	private PopupWindow mPopupWiondow;
	private Button send_content;
	private ChatDetailListAdapter chatDetailListAdapter;
	private Dialog progressDialog;
	private Context context;
	private EditText user_input;
	private ImageView take_photo;
	/**
	 * Request code for the camera capture; onActivityResult uses 293 for the album picker.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Static, so shared by every instance; holds the images about to be uploaded and is cleared at
	 * the start of each camera or album result.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	/**
	 * Page size sent as "size", and the divisor used to turn the loaded row count into the next
	 * page number.
	 */
	private final int SPLIT_COUNT = 50;
	private List<String> picpathlist = new ArrayList<String>();
	/**
	 * The list the adapter displays; getChatList() sorts it in place and hands out this same
	 * instance, so adds made here show after notifyDataSetChanged.
	 */
	private List<ChatDetailListInfo> chatDetailList;
	/**
	 * Output file of the latest camera capture, set by takePhoto and read when the capture result
	 * returns.
	 */
	private String path = "";
	/**
	 * uploadPic overwrites this with each image's source path; sendChatContent uses its own
	 * parameter of the same name, not this field.
	 */
	private String picPath = null;// 最近选中的本地图片路径

	/**
	 * initView must run first, because initListener and the load started in initData use the
	 * widgets it looks up.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.technician_chat_list_layout);
		initView();
		initData();
		initListener();
	};

	private void initListener() {
		backBtn.setOnClickListener(this);
		send_content.setOnClickListener(this);
		take_photo.setOnClickListener(this);
		topRightBtn.setOnClickListener(this);
		chat_list_view
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					// Pulling down fetches the next page and merges it into the current list.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						chat_list_view.getLoadingLayoutProxy().setRefreshingLabel(
								"正在加载");
						chat_list_view.getLoadingLayoutProxy().setPullLabel("下拉加载更多");
						chat_list_view.getLoadingLayoutProxy().setReleaseLabel(
								"松开开始加载");
						int page = 1;
						// When the loaded count is an exact multiple of SPLIT_COUNT, the next page
						// is count / 50 + 1, e.g. 100 items loaded gives page 3; otherwise the last
						// page was short and the next is count / 50 + 2, e.g. 120 items gives page 4.
						if (chatDetailListAdapter != null
								&& chatDetailListAdapter.getCount() % SPLIT_COUNT == 0) {
							page = (chatDetailListAdapter.getCount() / SPLIT_COUNT + 1);
						} else if (chatDetailListAdapter != null) {
							page = (chatDetailListAdapter.getCount()
									/ SPLIT_COUNT + 2);
						}
						getChatList(page);
					}

					// Pulling up clears the adapter so the page-1 response takes the first-load
					// path, replacing the list and binding a new adapter.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						chat_list_view.getLoadingLayoutProxy().setRefreshingLabel(
								"正在加载");
						chat_list_view.getLoadingLayoutProxy().setPullLabel("上拉刷新");
						chat_list_view.getLoadingLayoutProxy().setReleaseLabel(
								"松开开始刷新");
						chatDetailListAdapter = null;
						getChatList(1);
					}// 上拉刷新结束
				});
	}

	/**
	 * The progress dialog exists before the first request so both callbacks can dismiss it.
	 */
	private void initData() {
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"努力加载中...");
		getChatList(1);
		chatDetailList = new ArrayList<ChatDetailListInfo>();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		chat_list_view = (PullToRefreshListView) findViewById(R.id.chat_list_view);
		topRightBtn = (ImageView) findViewById(R.id.topRightBtn);
		send_content = (Button) findViewById(R.id.send_content);
		take_photo = (ImageView) findViewById(R.id.take_photo);
		user_input = (EditText) findViewById(R.id.user_input);
	}

	/**
	 * @param number
	 *            开始请求的页码
	 */
	private void getChatList(final int number) {
		// Request parameters: page number, page size SPLIT_COUNT, the stored user id and user type
		// from preferences, and fixed order_by and direction values.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(number));
		map.put("size", String.valueOf(SPLIT_COUNT));
		map.put("q_mobile_users_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("user_type", PreferencesUtil.getString(AppApplication.getApp(), "userType"));
		map.put("order_by", "0");
		map.put("direction", "1");
		TemporaryAllHttpMethod.getChatList(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String result) {
				ChatDetailListActivity.this.progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject jsonObject = new JSONObject(result);
					// Only code "200" changes the list; any other code leaves it as it was and
					// just ends the refresh.
					if (jsonObject.getString("code").equals("200")) {
						String datajson = jsonObject.getString("data");
						List<ChatDetailListInfo> mInfos = gson.fromJson(datajson,
								new TypeToken<List<ChatDetailListInfo>>() {
								}.getType());
						// No adapter means a first load or a reload after pull up: the page
						// replaces the list and a new adapter is bound to the sorted result.
						if (chatDetailListAdapter == null) {
							setChatListData(mInfos);
							chatDetailListAdapter = new ChatDetailListAdapter(
									context, getChatList());
							chat_list_view.setAdapter(chatDetailListAdapter);
							chat_list_view.getRefreshableView().setSelection(chatDetailList.size());
						} else {
							// With an adapter in place, the page is merged into the shared list,
							// which the adapter reads directly.
							appendChatListData(mInfos);
							chatDetailListAdapter.notifyDataSetChanged();
						}
					}
					// Any response ends the pull-to-refresh animation.
					chat_list_view.onRefreshComplete();
				} catch (JSONException e) {
					// A parse error also ends the refresh animation, leaving the list unchanged.
					e.printStackTrace();
					chat_list_view.onRefreshComplete();
				}
			}

			@Override
			public void onFail(String e) {
				// Failure only dismisses the dialog and stops the refresh.
				ChatDetailListActivity.this.progressDialog.dismiss();
				chat_list_view.onRefreshComplete();
			}
		});

	}

	/**
	 * Sorts in place by ChatDetailListInfo's own ordering and returns the same list, not a copy,
	 * so the adapter and this activity share it.
	 */
	public List<ChatDetailListInfo> getChatList() {
		Collections.sort(chatDetailList);
		return chatDetailList;
	}

	private void setChatListData(List<ChatDetailListInfo> mInfos) {
		this.chatDetailList = mInfos;
	}

	private void appendChatListData(List<ChatDetailListInfo> mInfos) {
		// An empty page shows the no-more-data hint; the add below then adds nothing.
		if (mInfos.size() == 0) {
			Toast.makeText(context,
					getString(R.string.xlistview_footer_hint_nomore),
					Toast.LENGTH_SHORT).show();
		}
		// Sorting after the add places the new rows among the existing ones by
		// ChatDetailListInfo's ordering instead of leaving them at the end.
		this.chatDetailList.addAll(mInfos);
		Collections.sort(chatDetailList);
	}

	/**
	 * 发送信息
	 */
	private void sendChatContent(final String sendContent,final String picPath) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("contents", sendContent);
		// content_type "1" marks text; "2" marks an image and adds img_url from the picPath
		// parameter, which uploadPic fills with the upload's result string.
		if (picPath == null) {
			map.put("content_type", "1");
		} else {
			map.put("content_type", "2");
			map.put("img_url", picPath);
		}
		
		map.put("q_mobile_users_id",PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		TemporaryAllHttpMethod.sendChatContent(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String result) {
				ChatDetailListActivity.this.progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("code").equals("200")) {
						ChatDetailListInfo info = new ChatDetailListInfo();
						// A random UUID gives the local copy an id, since none is read from the
						// response.
						info.setId(UUID.randomUUID().toString());
						// Contents are read from the input box, not from sendContent; the box is
						// cleared below.
						info.setContents(user_input.getText().toString());
						// Role "1" makes the adapter draw the row on the right, as it does for any
						// role other than "2".
						info.setRole_type("1");
						if (picPath == null) {
							info.setContent_type("1");
						} else {
							info.setContent_type("2");
							info.setImg_url(picPath);
						}
						info.setCreate_time(DateTool.getCurrentTime("yyyy-MM-dd HH:mm:ss:SS"));
						// Appended without sorting, so it stays last until the next sort. With no
						// adapter (the list is not loaded yet, or reloading) the next load shows it.
						if (chatDetailListAdapter != null) {
							chatDetailList.add(info);
							chatDetailListAdapter.notifyDataSetChanged();
						}
						user_input.setText("");
						chat_list_view.getRefreshableView().setSelection(chatDetailList.size());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String e) {
				ChatDetailListActivity.this.progressDialog.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by identity against the widgets found in initView.
		if (v == backBtn) {
			finish();
		} else if (v == topRightBtn) {
			popWindowShow(topRightBtn);
		} else if (v == send_content) {
			// Whitespace-only input counts as empty and is rejected with a toast.
			String sendContent = user_input.getText().toString().trim();
			 if (TextUtils.isEmpty(sendContent)) {
				 Toast.makeText(context, "请输入要发送的内容", Toast.LENGTH_SHORT).show();
			 }else{
				 // A fresh dialog is assigned to the field so the send callback's dismiss closes
				 // this one.
				 progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
				 sendChatContent(sendContent,null);
			 } 
		} else if (v == take_photo) {
			// The PopupWindows constructor shows itself, so the new instance need not be kept.
			new PopupWindows(context, chat_list_view);

		}
	}

	/**
	 * Bottom sheet with camera, album and cancel buttons; it is shown from its own constructor.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			// Full-screen, focusable and closable by outside touches, shown at the bottom of
			// parent.
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photoButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			cameraButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Camera: takePhoto starts the capture and the sheet closes.
					takePhoto();
					dismiss();
				}
			});
			photoButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Album: the picker gets a tag naming this screen and a limit of 4 images; its
					// result is read in onActivityResult as image_list under request code 293.
					Intent intent = new Intent(ChatDetailListActivity.this,
							ImageBucketChooseActivity.class);
					intent.putExtra("tag", "ChatDetailListActivity");
					intent.putExtra("can_add_image_size",4);
					startActivityForResult(intent, 293);
					dismiss();
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 相机
		case TAKE_PICTURE:
			// The shared list is emptied so only this capture is uploaded.
			mDataList.clear();
			// A cancelled capture uploads nothing.
			if (mDataList.size() < 4 && resultCode == RESULT_OK) {
				// path is set by takePhoto; an empty path uploads nothing.
				if (!TextUtils.isEmpty(path)) {
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					mDataList.add(item);
					progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
					uploadPic();
				}
			}
			break;
		// 从图库选择的图片
		case 293:
			// A null result intent or a missing image_list uploads nothing.
			if (data != null) {
				mDataList.clear();
				@SuppressWarnings("unchecked")
				List<ImageItem> dataList = (List<ImageItem>) data.getSerializableExtra("image_list");
				if (dataList != null) {
					// The picked images replace the shared list and are all uploaded.
					mDataList.addAll(dataList);
					progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
					uploadPic();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 上传图片到服务器的返回一个图片路径
	 */
	private void uploadPic() {
		// Each image is saved through BitmapHelp.saveToSDCard and the saved file is uploaded; each
		// successful upload sends its own image message, so three picked images give three
		// messages.
		for (int i = 0; i < mDataList.size(); i++) {
			picPath = mDataList.get(i).sourcePath;
			String withThump = BitmapHelp.saveToSDCard(picPath, context);
			TemporaryAllHttpMethod.uploadpic(withThump, new OnHttpCallBack() {
				@Override
				public void onSuccess(String result) {
					// The upload result goes out as the image path, with no text content.
					sendChatContent(null,result);
				}

				@Override
				public void onFail(String e) {
					// One failed upload dismisses the dialog and shows a toast, while the other
					// uploads started by the loop go on.
					progressDialog.dismiss();
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture goes to a new file in the myimage folder of external storage, named by
		// System.currentTimeMillis() plus ".jpg".
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		// A new file name gets its folder created; an existing file with the same name is deleted
		// so the camera writes a fresh one.
		if (!file.exists()) {
			File vFile = file.getParentFile(); // 获取文件上一层文件夹和目录，创建路径需要
			vFile.mkdirs(); // 按照指定的路径创建文件夹
		} else {
			if (file.exists()) {
				file.delete();
			}
		}
		// Kept for onActivityResult, because EXTRA_OUTPUT makes the camera write the photo to this
		// file.
		path = file.getPath();// 获取图片路径

		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Drops a menu just below the anchor view: one option only closes the menu, the other opens
	 * ProblemListActivity and finishes this screen.
	 */
	private void popWindowShow(View view) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.technician_popwindow_layout,
				null);
		TextView askTechnician = (TextView) popView
				.findViewById(R.id.ask_technician);
		TextView problemList = (TextView) popView
				.findViewById(R.id.problem_list);
		askTechnician.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWiondow.dismiss();
			}
		});
		problemList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatDetailListActivity.this,
						ProblemListActivity.class);
				startActivity(intent);
				mPopupWiondow.dismiss();
				finish();
			}
		});
		// Focusable popup sized to its content.
		mPopupWiondow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWiondow.setTouchable(true);
		mPopupWiondow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWiondow.setOutsideTouchable(true);
		mPopupWiondow.setBackgroundDrawable(new BitmapDrawable());
		// Colour value 0 is fully transparent, so the popup has a background set but none is
		// visible.
		ColorDrawable drawable = new ColorDrawable(0x00000);
		mPopupWiondow.setBackgroundDrawable(drawable);
		// The popup sits at the anchor's screen position shifted down by its height: an anchor at
		// x 600, y 40 with height 96 puts it at 600, 136.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mPopupWiondow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
				location[1] + view.getHeight());
	}

}
