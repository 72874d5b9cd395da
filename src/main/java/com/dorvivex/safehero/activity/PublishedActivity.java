/*
 * Composes a post of text and up to MAX_NUM local images and sends it either as album photos or as
 * an interaction post, depending on TAG_FROM. The image list and the unsent text live in static
 * fields, so they survive this screen being finished for picking and reopened later by
 * ImageGridActivity. The plus cell saves the text and leaves to pick images, and a tap on an image
 * asks before removing it. send checks the input, turns the paths into files and calls ApiClient
 * with one handler. Success, cancel and Back all clear the shared state.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表：文字加图片。TAG_FROM为"TAG_ALBUM"时上传到成长相册(uploadPhotos)，
 * 否则发表成长互动动态(interactionAdd)。
 * 选图时本界面关闭，经ScanPicActivity、ImageGridActivity后重新打开，
 * 所以已选图片和已输入的文字放在静态变量里。
 */
public class PublishedActivity extends Activity implements View.OnClickListener {
	// 最多可选图片数
	public static final int MAX_NUM = 9;
	// 已选图片的路径
	public static final ArrayList<String> selectedPaths = new ArrayList<String>();
	// 未发送的文字
	private static String draftText = "";

	private TextView activity_selectimg_cancel, activity_selectimg_send, title;
	private EditText edit_content;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private CustomDialog loadingDialog;
	/**
	 * isAlbum compares this with "TAG_ALBUM"; any other value means an interaction post.
	 */
	private String TAG_FROM = "TAG_INTERNATION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		String from = getIntent().getStringExtra("TAG_FROM");
		if (from != null) {
			TAG_FROM = from;
		}
		initView();
	}

	private void initView() {
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		title = (TextView) findViewById(R.id.title);
		activity_selectimg_cancel = (TextView) findViewById(R.id.activity_selectimg_cancel);
		activity_selectimg_send = (TextView) findViewById(R.id.activity_selectimg_send);
		edit_content = (EditText) findViewById(R.id.edit_content);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		if (isAlbum()) {
			title.setText("上传照片");
			edit_content.setHint("给照片写点描述吧…");
		} else {
			title.setText("发表动态");
			edit_content.setHint("这一刻的想法…");
		}
		// Restores text saved when the user left to pick images, with the cursor placed at its
		// end.
		edit_content.setText(draftText);
		edit_content.setSelection(edit_content.getText().length());
		activity_selectimg_cancel.setOnClickListener(this);
		activity_selectimg_send.setOnClickListener(this);

		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The plus cell sits at index selectedPaths.size() and exists only while fewer
				// than MAX_NUM images are chosen; with 9 chosen, every position is an image.
				if (position == selectedPaths.size()) {
					// 加号：去选图片
					draftText = edit_content.getText().toString();
					Intent intent = new Intent(PublishedActivity.this, ScanPicActivity.class);
					intent.putExtra("TAG_FROM", TAG_FROM);
					startActivity(intent);
					// This screen is finished here, so the text must already be in draftText; a
					// new instance is opened after picking.
					finish();
				} else {
					confirmRemove(position);
				}
			}
		});
	}

	private boolean isAlbum() {
		return "TAG_ALBUM".equals(TAG_FROM);
	}

	/**
	 * 点已选的图片：确认后从已选中去掉
	 */
	private void confirmRemove(final int position) {
		new AlertDialog.Builder(this).setMessage("不发送这张图片？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checks the index again so that a position no longer in the list is not
						// removed.
						if (position < selectedPaths.size()) {
							selectedPaths.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onClick(View v) {
		if (v == activity_selectimg_cancel) {
			cancel();
		} else if (v == activity_selectimg_send) {
			send();
		}
	}

	private void send() {
		String content = edit_content.getText().toString().trim();
		// An album upload needs at least one photo; its text is optional.
		if (isAlbum() && selectedPaths.isEmpty()) {
			T.showShort("请选择照片");
			return;
		}
		// An interaction post needs trimmed text or an image, so spaces alone with no image are
		// refused.
		if (!isAlbum() && TextUtils.isEmpty(content) && selectedPaths.isEmpty()) {
			T.showShort("请输入内容或选择图片");
			return;
		}
		List<File> files = new ArrayList<File>();
		for (String path : selectedPaths) {
			files.add(new File(path));
		}
		String userid = SafeHeroApplication.getInstance().getLoginUser().getUserid();
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response.optBoolean("success")) {
					T.showShort(isAlbum() ? "上传成功" : "发表成功");
					published();
				} else {
					// Shows the server's message when there is one, otherwise a fixed failure text
					// for the current mode.
					T.showShort(response.optString("msg", isAlbum() ? "上传失败" : "发表失败"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Failures with a JSON body and failures with a text body give the same toast.
				T.showShort(getString(R.string.login_error));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				T.showShort(getString(R.string.login_error));
			}

			@Override
			public void onFinish() {
				// Runs after either outcome, so the dialog closes once the request ends.
				loadingDialog.dismiss();
				super.onFinish();
			}
		};
		loadingDialog.show();
		try {
			ApiClient client = new ApiClient();
			if (isAlbum()) {
				client.uploadPhotos(files, userid, content, handler);
			} else {
				client.interactionAdd(files, userid, content, handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
			T.showShort(isAlbum() ? "上传失败" : "发表失败");
		}
	}

	/**
	 * 发送成功：清空已选，通知列表刷新，关闭
	 */
	private void published() {
		// Clearing the static state makes the next compose screen start empty.
		selectedPaths.clear();
		draftText = "";
		// getCallingActivity is null when this screen was started with plain startActivity, as
		// ImageGridActivity does, so the list is refreshed by broadcast instead of by result.
		if (getCallingActivity() == null) {
			// 经选图重新打开的界面，打开发表页的列表收不到结果，用广播刷新
			Intent i = new Intent();
			if (isAlbum()) {
				i.setAction(GrowthAlbumActivity.TAG_ALBNUM_DELE);
				i.putExtra("key", 0);
			} else {
				i.setAction(GrowthInteractionSuperActivity.TAG_REFRESH_LIKE);
				i.putExtra("key", GrowthInteractionSuperActivity.TAG_REFRESH_PUB);
			}
			sendBroadcast(i);
		}
		// Set in both cases, so a caller that used startActivityForResult gets RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 放弃发表
	 */
	private void cancel() {
		// Cancelling discards the chosen images and the text, so the next compose starts empty.
		selectedPaths.clear();
		draftText = "";
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back behaves as cancel, not as a plain close that would keep the draft.
		cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//沉浸式
		ImmersedNotificationBar mImmersedNotificationBar = new ImmersedNotificationBar(this);
		mImmersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}

	/**
	 * 已选图片，最后一格是加号(已满MAX_NUM张时没有)
	 */
	private class GridAdapter extends BaseAdapter {
		private ImageLoader imageLoader;

		GridAdapter() {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(PublishedActivity.this));
		}

		@Override
		public int getCount() {
			// 3 chosen gives 4 cells (3 images and the plus); 9 chosen gives 9 cells and no plus.
			return selectedPaths.size() < MAX_NUM ? selectedPaths.size() + 1 : MAX_NUM;
		}

		@Override
		public Object getItem(int position) {
			// The plus cell has no item, so null is returned for it.
			return position < selectedPaths.size() ? selectedPaths.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView item_grida_image = ViewHolder.get(convertView, R.id.item_grida_image);
			if (position < selectedPaths.size()) {
				imageLoader.displayImage("file://" + selectedPaths.get(position), item_grida_image,
						SafeHeroApplication.getInstance().getOptions());
			} else {
				// Cancels any pending load for a recycled view, so an earlier image cannot arrive
				// late and replace the plus icon.
				imageLoader.cancelDisplayTask(item_grida_image);
				item_grida_image.setImageResource(R.drawable.icon_addpic_unfocused);
			}
			return convertView;
		}
	}
}
