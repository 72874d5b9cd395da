/*
 * Full-screen photo viewer. It pages through the image URLs passed in the starting Intent with a
 * MyGallery, starts at the given position and keeps an "n/total" counter in step with the
 * selection. Tapping an image closes the screen. The delete button is hidden only when photoid is
 * the empty string. Deleting first asks for confirmation through PopUtils, whose answer arrives in
 * takeCycleTip. A confirmed delete calls the server, broadcasts
 * GrowthAlbumActivity.TAG_ALBNUM_DELE on success and then closes the screen.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.adapter.ImageAdapter;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.CommonUtil;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.MyGallery;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示全屏图片的界面
 */
public class PhotoShowActivity extends Activity implements View.OnClickListener, PopUtils.selectInfoListener {
	private ImageButton tab_back;
	private ImageButton image_dele;
	private MyGallery mGallery;
	/**
	 * "".equals is null-tolerant, so a missing "photoid" extra leaves this null and the delete
	 * button visible.
	 */
	private String photoid;
	private List<String> pic_list;
	private PopUtils mPopUtils;
	/**
	 * Zero-based, while the counter shows it plus one. For example, pos 2 in a list of 5 reads
	 * "3/5".
	 */
	private int pos;/*当前位置*/
	private int sum;/*当前相册里所有图片数量*/
	private TextView pic_num;/*显示图片序号*/
	/**
	 * Kept so the confirmation popup can be handed the root view in onClick.
	 */
	View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		view=View.inflate(this, R.layout.activity_photo_show, null);
		setContentView(view);
		init();
		super.onCreate(savedInstanceState);
	}
	
	private void init(){
		mPopUtils=new PopUtils(this);
		mPopUtils.setSelectInfoListener(this);
		photoid=getIntent().getStringExtra("photoid");
		pos=getIntent().getIntExtra("position", 0);
		pic_list=getIntent().getStringArrayListExtra("pic_url");
		// pic_list must be present in the Intent, or size() throws. sum is read once and stays
		// fixed for the screen's life.
		sum=pic_list.size();
		pic_num=(TextView)findViewById(R.id.pic_num);
		pic_num.setText((pos+1)+"/"+sum);
		tab_back = (ImageButton) findViewById(R.id.image_back);
		image_dele = (ImageButton) findViewById(R.id.image_dele);
		if("".equals(photoid)){
			image_dele.setVisibility(View.GONE);
		}else{
			image_dele.setVisibility(View.VISIBLE);
		}
		mGallery  =  (MyGallery) findViewById(R.id.gallery);
		ImageAdapter mImageAdapter = new ImageAdapter(this,pic_list,CommonUtil.getScreenWith(this));
		mGallery.setAdapter(mImageAdapter);
		// The counter was already set from pos above, so the first display is correct whether or
		// not this selection fires the listener.
		mGallery.setSelection(pos);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pic_num.setText((position+1)+"/"+sum);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
					// Any tap on an image closes the viewer without deleting anything.
					finish();
				}
        });
		image_dele.setOnClickListener(this);
		tab_back.setOnClickListener(this);
	}
	
	/**删除相册*/
	protected void delPhotos() {
		ApiClient apiClient=new ApiClient();
		// The server deletes by photoid. Per the confirmation text, every photo published together
		// with this one goes too.
		apiClient.delPhotos(photoid, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getBoolean("success")) {
						T.showShort(response.getString("msg"));
						Intent intent = new Intent();
						// The broadcast carries key 0 under GrowthAlbumActivity's action, so
						// receivers of that action learn of the deletion. It is sent before this
						// screen closes.
						intent.putExtra("key", 0);
						intent.setAction(GrowthAlbumActivity.TAG_ALBNUM_DELE);
						sendBroadcast(intent);
						PhotoShowActivity.this.finish();
					}else
						T.showShort(response.getString("msg"));						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == tab_back){
			finish();
		}else if(v==image_dele){
			// Nothing is deleted here. The popup's answer comes back through takeCycleTip.
			mPopUtils.initPopupWindowTip(view, "与这张照片同时发布的一组照片都将会被删除。");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void takeCycleTip(Boolean confirm) {
		// A false answer does nothing, which leaves the viewer as it was.
		if(confirm){
			delPhotos();
		}
	}

	@Override
	public void takeEditContent(String content) {
		
	}

	@Override
	public void takeSelect(String target) {
		
	}

	@Override
	public void takeCycleSet(String value) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ImmersedNotificationBar mImmersedNotificationBar = new ImmersedNotificationBar(this);
		mImmersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}
	
}
