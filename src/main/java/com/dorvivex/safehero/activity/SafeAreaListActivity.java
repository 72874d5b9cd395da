/*
 * Lists the safe areas stored on the server for the logged-in user's watch and routes to
 * SafeAreaActivity to view, edit or add one. getSafeAreaList appends each returned object to
 * safeAreaList, the same list the adapter draws, so callers clear it first when reloading. A row
 * tap opens that area in view mode with its fields as extras, and the add title opens add mode. A
 * RESULT_OK from either reloads the whole list. A long press asks for confirmation and deletes the
 * area on the server by its saferegionid.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.User;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.SafeAreaAdapter;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.SafeAreaDeleteDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeAreaListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	// 安全区域展示列表
	private ListView safeArealistView;
	private SafeAreaAdapter safeAreaAdapter;
	
	/**
	 * Backing list shared with safeAreaAdapter; every change to it is followed by
	 * notifyDataSetChanged so the rows redraw.
	 */
	private List<JSONObject> safeAreaList;
	
	private ApiClient apiClient;
	private User user;
	
	 private TextView title_historylocus;
	 private ImageButton image_back;
	 private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_safearealist);
		
		this.safeAreaList=new ArrayList<JSONObject>();
		
		//服务请求要用到的类
		apiClient=new ApiClient();
		//当前登陆的用户
		user=SafeHeroApplication.getInstance().getLoginUser();		

		initView();
		this.getSafeAreaList();
	}

	@SuppressWarnings("static-access")
	public void initView() {
	    title=(TextView)this.findViewById(R.id.title);
	    title.setText("安全区域");
		
		// 选择安全区域
		safeArealistView = (ListView) this.findViewById(R.id.safeArealistView);
		safeArealistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The extra keys match those SafeAreaActivity reads in view mode, and isAdd false
				// keeps it from starting in edit mode.
				JSONObject safe=safeAreaList.get(position);
				Intent safeAreaIntent=new Intent(SafeAreaListActivity.this,SafeAreaActivity.class);
				 safeAreaIntent.putExtra("isAdd", false);
				 safeAreaIntent.putExtra("safename", safe.optString("saferegionname"));
				 safeAreaIntent.putExtra("saferegionaddress", safe.optString("saferegionaddress"));
				 safeAreaIntent.putExtra("radius", safe.optInt("radius"));
				 safeAreaIntent.putExtra("longitude", safe.optDouble("longitude"));
				 safeAreaIntent.putExtra("latitude", safe.optDouble("latitude"));
				 safeAreaIntent.putExtra("saferegionid", safe.optString("saferegionid"));
			 SafeAreaListActivity.this.startActivityForResult(safeAreaIntent, 0); 
				
			}
			
		});
		safeArealistView.setOnItemLongClickListener(this);
		safeAreaAdapter=new SafeAreaAdapter(this,safeAreaList);
		safeArealistView.setAdapter(safeAreaAdapter);
		image_back=(ImageButton)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
	     title_historylocus=(TextView)this.findViewById(R.id.title_historylocus);
	     title_historylocus.setOnClickListener(this);
	}

	/**
	 * 按钮事件
	 */
	@Override
	public void onClick(View v) {
		int vId=v.getId();
		if(vId==R.id.image_back){
			this.finish();
		}else if(vId==R.id.title_historylocus){
			 Intent safeAreaIntent=new Intent(this,SafeAreaActivity.class);
			 safeAreaIntent.putExtra("isAdd", true);
			 // onActivityResult ignores the request code and acts only on RESULT_OK, which
			 // SafeAreaActivity sets after a successful save.
			 startActivityForResult(safeAreaIntent,0); 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			//有操作，我们需要重新加载数据
			safeAreaList.clear();
			safeAreaAdapter.notifyDataSetChanged();
			this.getSafeAreaList();
		}
	}
	 /**
     * 获取安全区域信息
     */
    public void getSafeAreaList(){  
    	apiClient.getSafeAreaList(user.getWatch().getSn(), new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					super.onSuccess(statusCode, headers, response);
					int len=response.length();
					
					// An empty array leaves the list as it is, and so does a failed request, since
					// onFailure only calls super.
					if(len>0){
						
						for(int i=0;i<len;i++){
							safeAreaList.add(response.optJSONObject(i));
						}
						safeAreaAdapter.notifyDataSetChanged();
						
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String res, Throwable t) {
						super.onFailure(statusCode, headers, res, t);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
    		
    	});
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		//设置状态栏的颜色
		new ImmersedNotificationBar(this).setStateBarColor(this.getResources().getColor(R.color.title_background));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
			// The row is removed locally only after the server reports success, by the object it
			// held at confirm time, since a reload may have moved or replaced it meanwhile.
			final SafeAreaDeleteDialog safeAreaDeleteDialog=new SafeAreaDeleteDialog(this);
			// The row is looked up when OK is pressed, not at the long press. The dialog closes as
			// soon as the request is sent, whatever its outcome.
			safeAreaDeleteDialog.getBtnok().setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					try {
						final JSONObject safe=safeAreaList.get(position);
						// A missing saferegionid throws here, so no request goes out and only the
						// dialog is closed.
						apiClient.deleteSafeArea(safe.getString("saferegionid"), new JsonHttpResponseHandler(){
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers, response);
									try {
										boolean status=response.getBoolean("success");
										if(status){
											//更新数组的值
											safeAreaList.remove(safe);
											safeAreaAdapter.notifyDataSetChanged();
											
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
							}});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					safeAreaDeleteDialog.dimiss();
				}
				
			});
			safeAreaDeleteDialog.getBtncancle().setOnClickListener(new View.OnClickListener(){
			@Override
				public void onClick(View v) {
					safeAreaDeleteDialog.dimiss();
				}	
			});
		// Returning true consumes the long press, so the row's click listener does not also open
		// the area.
		return true;
	}

}
