/*
 * Lists, adds, edits and deletes the family phone numbers stored on the server for the current
 * watch. onCreate reads the watch SN and user type, builds the views and loads the list. Each
 * entry's settingcontent is split into a number and a relation code, and the rows are held in
 * numberList while the relation names go into relations. Tapping a row or the add button opens a
 * PopUtils popup, whose takeSelect and takeEditContent callbacks use clickTag to choose update,
 * delete or save. Every successful change reloads the list from the server.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.NumbersAdapter;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:设置---亲情号码
 */
public class FamilyNumberActivity extends Activity implements View.OnClickListener,
		PopUtils.selectInfoListener {
	/**
	 * Popup helper that calls back into this activity through takeSelect and takeEditContent,
	 * because the activity registers itself as its listener in init.
	 */
	private PopUtils mPopUtils;
	// 标题
	private TextView title;
	// 提示文字
	private TextView txt_tips;
	// 标题返回按键
	private ImageButton tab_back;
	// 添加号码按键
	private ImageButton image_more;
	// 根布局view
	private View view;
	/**
	 * Rows come from numberList through NumbersAdapter, so a click position indexes numberList
	 * directly.
	 */
	private ListView photo_listView;
	// 存储数据Map
	ArrayList<Map<String, String>> numberList = new ArrayList<Map<String, String>>();

	/**
	 * The four curr fields are copied from the last tapped row; the edit popup reads the name,
	 * code and number, and updateSetting and deleteSetting send the settingid.
	 */
	private String currNick;
	private String currNick_num;
	private String currNumber;
	private String currSettingid;
	// 设置内容
	private String settingcontent;
	//已设置的亲情关系
	private ArrayList<String> relations = new ArrayList<String>();
	//用户类型
	private String Usertype;
	/**
	 * Watch SN; it selects which list getFamilyNumberList loads and which device saveSetting adds
	 * to.
	 */
	private String equipmentId;
	//点击标识
	private String clickTag;
	// 等待框
	private CustomDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated root is kept in view because every popup is anchored to it.
		view = View.inflate(this, R.layout.activity_family_members, null);
		setContentView(view);
		// initData must run before init, since init reads Usertype to decide whether the add
		// button is shown and rows respond.
		initData();
		init();
		// The list request starts only after init, because its callbacks use loadingDialog and
		// photo_listView.
		getFamilyNumberList();
		super.onCreate(savedInstanceState);
	}
	/**
	 * 初始化View
	 */
    private void init(){
    	mPopUtils = new PopUtils(this);
		mPopUtils.setSelectInfoListener(this);
    	loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
    	title = (TextView)findViewById(R.id.title);
    	txt_tips = (TextView)findViewById(R.id.txt_tips);
		tab_back = (ImageButton)findViewById(R.id.image_back);
		image_more = (ImageButton)findViewById(R.id.image_more);
		photo_listView = (ListView)findViewById(R.id.photo_listView);
		photo_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
				// Only user type "1" may manage numbers; for any other type a row tap does
				// nothing.
				if("1".equals(Usertype)){
					currNick = numberList.get(position).get("relationship");
					currNick_num = numberList.get(position).get("relationship_num");
					currNumber = numberList.get(position).get("mobilenumber");
					currSettingid = numberList.get(position).get("settingid");
					//PopupWindows提示 选择“编辑” “删除”
					mPopUtils.initPopupWindowSelect(view,"编辑","删除");
				}
			}
		});
		//用户类型为1时显示添加号码按键，否则隐藏
		if("1".equals(Usertype)){
			image_more.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_person));
			image_more.setVisibility(View.VISIBLE);
		}else{
			image_more.setVisibility(View.GONE);
		}
		title.setText("亲情号码");
		txt_tips.setText(getString(R.string.txt_tip1));
		tab_back.setOnClickListener(this);
		image_more.setOnClickListener(this);
    }
    /**
     * 获取设备SN与用户类型
     */
    private void initData(){
    	// Both values come from the watch on the shared application user and are read once per
    	// screen creation.
    	equipmentId = SafeHeroApplication.user.getWatch().getSn();
    	Usertype = SafeHeroApplication.user.getWatch().getUsertype();
    }
    /**
     * 获取当前SN下保存的亲情号码
     */
	private void getFamilyNumberList() {
		// Shown before the request and dismissed in onFinish, which runs after both success and
		// failure.
		loadingDialog.show();
		try {
		new ApiClient().getFamilyNumberList(equipmentId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				System.out.println(response.toString());
				try {
					// An empty array (e.g. after the last number is deleted) empties the list and shows a toast.
					if(!"[]".equals(response.toString())){
						photo_listView.setVisibility(View.VISIBLE);
						JSONObject json;
						int len = response.length();
						//清空已保存的亲情关系集合
						relations.clear();
						ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
						for (int i = 0; i < len; i++) {
							json = response.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// 号码和关系用_分割开
							String[] settingcontents = json.getString("settingcontent").split("_");
							map.put("settingid", json.getString("settingid"));
							//获取到电话号码
							map.put("mobilenumber", settingcontents[0]);
							String rela = settingcontents[1];
							//获取到联系人的称呼以及称呼数字
							//服务器存储的rela为1、2、3，表示：1--爸爸，2--妈妈，3--家人，其余为玩伴
							if("1".equals(rela)){
								//显示该称呼
								map.put("relationship", "爸爸");
								//将该已存储的称呼放入亲情关系集合中，以便后期使用
								relations.add("爸爸");
							}else if("2".equals(rela)){
								//显示该称呼
								map.put("relationship", "妈妈");
								//将该已存储的称呼放入亲情关系集合中，以便后期使用
								relations.add("妈妈");
							}else if("3".equals(rela)){
								//显示该称呼
								map.put("relationship", "家人");
								//将该已存储的称呼放入亲情关系集合中，以便后期使用
								relations.add("家人");
							}else{
								//显示该称呼
								map.put("relationship", "玩伴");
								//将该已存储的称呼放入亲情关系集合中，以便后期使用
								relations.add("玩伴");
							}
							// The raw code is kept beside the display name so the edit popup can
							// be given the code (currNick_num) as well.
							map.put("relationship_num", settingcontents[1]);
							list.add(map);
						}
						// Row clicks index into numberList, so numberList and the adapter must hold the same
						// list.
						numberList = list;
						// 自定义适配器NumbersAdapter,传当前上下文以及list集合作为参数
						NumbersAdapter mNumbersAdapter = new NumbersAdapter(FamilyNumberActivity.this,numberList);
						photo_listView.setAdapter(mNumbersAdapter);
					}else{
						relations.clear();
						numberList = new ArrayList<Map<String, String>>();
						photo_listView.setAdapter(new NumbersAdapter(FamilyNumberActivity.this, numberList));
						T.showShort("还没添加亲情号码！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			};
			@Override
			public void onFinish() {
				// Dismissing here covers every outcome, so the waiting dialog never stays open
				// after a response.
				loadingDialog.dismiss();
				super.onFinish();
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 添加号码
	 */
	private void saveSetting() {
		// Sends the popup's settingcontent under equipmentId as a new entry; settingcontent must
		// already be set by takeEditContent.
		loadingDialog.show();
		try {
		new ApiClient().saveSetting(equipmentId, settingcontent, "2", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getBoolean("success")) {
						// The list is reloaded after a successful save so that numberList and relations
						// match the server again.
						getFamilyNumberList();
						// The toast shows the server's own message for success and for refusal
						// alike.
						T.showShort(response.getString("msg"));
					} else {
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			};
			@Override
			public void onFinish() {
				loadingDialog.dismiss();
				super.onFinish();
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 修改号码
	 */
	private void updateSetting() {
		loadingDialog.show();
		try {
		// Updates the entry chosen by the last row tap, so currSettingid must be set by the click
		// listener first.
		new ApiClient().updateSetting(currSettingid, settingcontent, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getBoolean("success")) {
						getFamilyNumberList();
						T.showShort(response.getString("msg"));
					} else {
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			};
			@Override
			public void onFinish() {
				loadingDialog.dismiss();
				super.onFinish();
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除号码
	 */
	private void deleteSetting() {
		loadingDialog.show();
		try {
		// Deletes the entry of the last tapped row, identified by currSettingid.
		new ApiClient().deleteSetting(currSettingid,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getBoolean("success")) {
						getFamilyNumberList();
						T.showShort(response.getString("msg"));
					} else {
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			};
			@Override
			public void onFinish() {
				loadingDialog.dismiss();
				super.onFinish();
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference against the fields set up in init.
		if (v == tab_back) {
			//返回按钮
			finish();
		} else if(v == image_more){
			//添加号码按钮
			clickTag = "添加";
			//判断添加了几个亲情号码
			if(numberList.size() == 8){
				//最多设置8个号码
				T.showShort("最多设置8个 亲情号码！");
			}else{
				//当前设置号码列表不为空
				if(relations.size() > 0){
					//弹出添加联系人窗口，并传递集合----非空项用户选择（服务器端已设置号码）
					if(!relations.contains("爸爸")){
						// The new entry suggests the first of 爸爸 and 妈妈 not yet used, else 家人;
						// e.g. relations [爸爸] suggests 妈妈 with code "2". The number starts empty.
						mPopUtils.initPopupWindowNumEdit(view,"添加",relations,"爸爸", "1", "");
					}else if(!relations.contains("妈妈")){
						mPopUtils.initPopupWindowNumEdit(view,"添加",relations,"妈妈", "2", "");
					}else{
						mPopUtils.initPopupWindowNumEdit(view,"添加",relations,"家人", "3", "");
					}
				}else{
					//当前设置号码列表为空，默认引导添加号码列表中第一个号码
					//弹出添加联系人窗口，并传递集合----空项用户选择（用户未设置号码）
					mPopUtils.initPopupWindowNumEdit(view,"添加",relations,"爸爸", "1", "");
				}
			}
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

	/**
	 * clickTag decides the request: "编辑" from takeSelect means update, and "添加" from the add
	 * button means save.
	 */
	@Override
	public void takeEditContent(String content) {
		//点击确定按钮后提交服务器让接口去保存、更新用户设置的亲情号码
		settingcontent = content;
		//编辑
		if("编辑".equals(clickTag)){
			updateSetting();
		}else{
			//添加号码
			saveSetting();
		}
	}
	// 选择“编辑”“删除”后的回调
	@Override
	public void takeSelect(String content) {
		// Stored so a later takeEditContent knows this came from an edit; any choice other than
		// "编辑" deletes at once.
		clickTag = content;
		if("编辑".equals(content)){
			//弹出当前联系人编辑窗口,并给出原电话号码与称谓
			mPopUtils.initPopupWindowNumEdit(view,"编辑",relations,currNick, currNick_num, currNumber);
		}else{
			//删除
			deleteSetting();
		}
	}

	@Override
	public void takeCycleSet(String num) {}

	@Override
	public void takeCycleTip(Boolean confirm) {}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume so the status bar matches the title color again after returning to
		// this screen.
		new ImmersedNotificationBar(this).setStateBarColor(getResources()
				.getColor(R.color.title_background));// 设置状态栏的颜色
	}

}
