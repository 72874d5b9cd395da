/*
 * Shows a watch's contextual modes, fetched from the server by the watch SN, and turns each
 * encoded "settingcontent" string into a Model row for ModelAdapter. New modes come back from
 * ContextualModelEditActivity through onActivityResult. Edits, reloads and enable toggles arrive
 * as TAG_REFRESH broadcasts, and both paths read the Model from SafeHeroApplication. Each path
 * encodes that Model into the settingcontent field and then calls saveSetting or updateSetting,
 * whose success re-fetches the list. modelList is shared with the adapter and the editor, and
 * loadingDialog is shown before requests and dismissed in each onFinish.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.ModelAdapter;
import com.dorvivex.safehero.data.Model;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.DateUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 情景模式
 */
public class ContextualModelActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Action the receiver listens for; senders add an int "model_type" extra where 0 means update,
	 * 1 means reload and 2 means an enable toggle.
	 */
	public static final String TAG_REFRESH = "action_refresh_model";

	private ImageButton tab_back, image_more;
	private TextView title, txt_tips;
	private ListView photo_listView;
	private ModelAdapter modelAdapter;
	private CustomDialog loadingDialog;
	private Model model;
	/**
	 * settingcontent holds the encoded string built in onActivityResult or the receiver;
	 * saveSetting and updateSetting read this field, so it must be assigned before either is
	 * called.
	 */
	private String Usertype, equipmentId, settingcontent;
	ReceiveBroadCast refreshReceiver;
	/**
	 * Same list instance handed to modelAdapter; fetches clear and refill it in place, so the
	 * adapter only needs notifyDataSetChanged to show new data.
	 */
	ArrayList<Model> modelList = new ArrayList<Model>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initData sets Usertype, which init reads, and init creates the views,
		// adapter and dialog that the getProfilesList callback touches.
		setContentView(R.layout.activity_family_members);
		initData();
		init();
		getProfilesList();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		// This first display of the dialog is dismissed by the onFinish of getProfilesList.
		loadingDialog.show();
		title = (TextView) findViewById(R.id.title);
		txt_tips = (TextView) findViewById(R.id.txt_tips);
		tab_back = (ImageButton) findViewById(R.id.image_back);
		image_more = (ImageButton) findViewById(R.id.image_more);
		photo_listView = (ListView) findViewById(R.id.photo_listView);
		photo_listView.setDividerHeight(20);// 分隔线的高度。
		modelAdapter = new ModelAdapter(this, modelList);
		photo_listView.setAdapter(modelAdapter);
		// Only Usertype "1" gets an add button; every other type sees the list without it.
		if ("1".equals(Usertype)) {
			image_more.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_add_person));
			image_more.setVisibility(View.VISIBLE);
		} else {
			image_more.setVisibility(View.GONE);
		}

		title.setText("免打扰");
		txt_tips.setText(getString(R.string.txt_tip2));
		tab_back.setOnClickListener(this);
		image_more.setOnClickListener(this);
	}

	/**
	 * 初始化Data
	 */
	private void initData() {
		// equipmentId is the watch SN that getProfilesList and saveSetting send to the server.
		equipmentId = SafeHeroApplication.user.getWatch().getSn();
		Usertype = SafeHeroApplication.user.getWatch().getUsertype();
		/*********************** 注册接收消息广播 *********************/
		refreshReceiver = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TAG_REFRESH);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(refreshReceiver, filter);
		/*********************** end **********************/
	}

	/**
	 * 获取情景模式列表
	 */
	private void getProfilesList() {
		try {
			new ApiClient()
					.getProfilesList(equipmentId, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							// Clearing first makes a reload replace the entries instead of
							// appending duplicates.
							modelList.clear();
							int len = response.length();
							if (len > 0) {
								photo_listView.setVisibility(View.VISIBLE);
								// Three or more modes hide the add button, the same limit onClick
								// enforces; below that only Usertype "1" gets it back.
								if (len >= 3) {
									image_more.setVisibility(View.GONE);
								} else {
									if ("1".equals(Usertype)) {
										image_more.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_person));
										image_more.setVisibility(View.VISIBLE);
									}
								}

								for (int i = 0; i < len; i++) {
									try {
										JSONObject json = response
												.getJSONObject(i);
										Model model = new Model();
										/*
										 * 格式：时间段_模式名。前四位代表开启时间，5-8位代表关闭时间，
										 * 9-22位为星期（每两位一组，如11、21表示周一、周二生效）。
										 * 睡眠模式跨越0点时以逗号分成两段，开启时间取第一段，关闭时间取第二段。
										 */
										String[] settingcontent = json
												.getString("settingcontent")
												.split("_");
										// Plain example: "0800120011213141516171_name" splits into
										// start "0800", end "1200", cycle "11213141516171" and
										// model code "name".
										model.setSettingId(json
												.getString("settingid"));
										model.setSettinginvalid(json
												.getString("settinginvalid"));
										model.setModel_code(settingcontent[1]);
										// For the "睡眠" code, a midnight-crossing range is stored
										// as two comma-separated segments: start comes from chars
										// 0-3 of the first and end from chars 4-7 of the second,
										// so "22002359C,00000700C" gives 2200 and 0700. A value
										// ending in a bare comma splits into one part, because
										// split drops trailing empty strings, so it takes the else
										// branch.
										if ("睡眠".equals(settingcontent[1])) {
											String[] settingcontentS = settingcontent[0]
													.split(",");
											if (settingcontentS.length == 2) {
												model.setStartTime(settingcontentS[0]
														.substring(0, 4));
												model.setEndTime(settingcontentS[1]
														.substring(4, 8));
											} else {
												model.setStartTime(settingcontent[0]
														.substring(0, 4));
												model.setEndTime(settingcontent[0]
														.substring(4, 8));
											}
										} else {
											model.setStartTime(settingcontent[0]
													.substring(0, 4));
											model.setEndTime(settingcontent[0]
													.substring(4, 8));
										}

										// The cycle is always read from chars 8-21 of the whole
										// first part, so the string needs at least 22 characters;
										// in the two-segment case this is the first segment's
										// cycle.
										String cy = settingcontent[0]
												.substring(8, 22);
										model.setCycle(cy);
										String[] cys = splitStringBy2(cy);
										String cy_name = "";
										ArrayList<String> cycleList = new ArrayList<String>();
										// Position j is matched only against its own weekday code
										// ("11" at 0 through "71" at 6); any other pair at that
										// position leaves the day out.
										for (int j = 0; j < cys.length; j++) {
											switch (j) {
											case 0:
												if ("11".equals(cys[j])) {
													cycleList.add("周一");
													// Position 0 assigns while later days append with a
													// leading comma, so if Monday is absent the name
													// starts with a comma; e.g. "00213141510000" gives
													// ",周二,周三,周四,周五", which is trimmed below.
													cy_name = "周一";
												}
												break;
											case 1:
												if ("21".equals(cys[j])) {
													cycleList.add("周二");
													cy_name += ",周二";
												}
												break;
											case 2:
												if ("31".equals(cys[j])) {
													cycleList.add("周三");
													cy_name += ",周三";
												}
												break;
											case 3:
												if ("41".equals(cys[j])) {
													cycleList.add("周四");
													cy_name += ",周四";
												}
												break;
											case 4:
												if ("51".equals(cys[j])) {
													cycleList.add("周五");
													cy_name += ",周五";
												}
												break;
											case 5:
												if ("61".equals(cys[j])) {
													cycleList.add("周六");
													cy_name += ",周六";
												}
												break;
											case 6:
												if ("71".equals(cys[j])) {
													cycleList.add("周日");
													cy_name += ",周日";
												}
												break;

											default:
												break;
											}
										}
										model.setCycleList(cycleList);
										// Only an exact Monday-to-Friday set or the full seven-day
										// set gets a summary label; any other combination keeps
										// the joined day names.
										if ("周一,周二,周三,周四,周五".equals(cy_name)) {
											model.setCycleName("周一到周五");
										} else if ("周一,周二,周三,周四,周五,周六,周日".equals(cy_name)) {
											model.setCycleName("每天");
										} else {
											if (cy_name.startsWith(",")) {
												cy_name = cy_name.substring(1,
														cy_name.length());
											}
											model.setCycleName(cy_name);
										}
										// A JSON error skips only this entry; the loop goes on
										// with the remaining ones.
										modelList.add(model);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								modelAdapter.notifyDataSetChanged();
							} else {
								// With no modes the list's visibility is not changed, and for
								// Usertype "1" the add button reappears with the icon set in init.
								if ("1".equals(Usertype)) {
									image_more.setVisibility(View.VISIBLE);
								}
								modelAdapter.notifyDataSetChanged();
							}
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						@Override
						public void onFinish() {
							// onFinish runs after success or failure, so the dialog is dismissed
							// either way.
							loadingDialog.dismiss();
							super.onFinish();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 情景模式保存
	 */
	private void saveSetting() {
		System.out.println("settingcontent:" + settingcontent);
		loadingDialog.show();
		try {
			new ApiClient().saveSetting(
					equipmentId, settingcontent, "1",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								if (response.getBoolean("success")) {
									// A successful save reloads the list, which shows the dialog's
									// state again until that fetch's onFinish dismisses it.
									getProfilesList();
									T.showShort(response.getString("msg"));
								} else {
									T.showShort(response.getString("msg"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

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
	 * 更改模式设置
	 */
	private void updateSetting(String settingid) {
		// The update sends the settingid of the Model taken from SafeHeroApplication together with
		// the freshly encoded settingcontent.
		System.out.println(settingcontent);
		loadingDialog.show();
		try {
			new ApiClient().updateSetting(
					settingid, settingcontent, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								if (response.getBoolean("success")) {
									getProfilesList();
									T.showShort(response.getString("msg"));
								} else {
									T.showShort(response.getString("msg"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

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
	 * 设置情景模式是否生效
	 */
	private void updateSettingInvalid(String settingid, String settinginvalid) {
		// No dialog and no reload here; the new enabled value is sent as read from the shared
		// Model and the list is not refreshed afterwards.
		try {
			new ApiClient()
					.updateSettingInvalid(settingid, settinginvalid,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									try {
										if (response.getBoolean("success")) {
											T.showShort(response
													.getString("msg"));
										} else {
											T.showShort(response
													.getString("msg"));
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
									super.onSuccess(statusCode, headers,
											response);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {
									super.onFailure(statusCode, headers,
											responseString, throwable);
								}

								@Override
								public void onFinish() {
									super.onFinish();
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 字符串按两位分隔返回字符数组
	 * 
	 * @param number
	 * @return
	 */
	public String[] splitStringBy2(String number) {
		// Pieces are two characters each, plus one final single character if the length is odd:
		// "12345" gives group 2 and {"12","34","5"}, and a 14-char cycle gives 7 pieces. An empty
		// string yields an empty array, while a one-char string yields a one-element array left
		// null because the loop never runs.
		int length = number.length();
		String[] pieces;
		int group = length / 2;
		if (length % 2 == 0) {
			pieces = new String[group];
		} else {
			pieces = new String[group + 1];
		}

		for (int i = 0, j = 0; i < group; i++, j = j + 2) {
			pieces[i] = number.substring(j, j + 2);
			if (i == group - 1 && 1 == length % 2) {
				pieces[i + 1] = number.substring(length - 1, length);
			}
		}
		return pieces;
	}

	@Override
	public void onClick(View v) {
		if (v == tab_back) {
			finish();
		} else if (v == image_more) {
			// The cap of 3 matches the add-button hiding in getProfilesList.
			if (modelList.size() == 3) {
				T.showShort("最多设置3个情景模式 ！");
			} else {
				Intent i = new Intent(this, ContextualModelEditActivity.class);
				i.putExtra("tag", "add");
				// The current list goes along so the editor can see the modes already set.
				i.putExtra("list", modelList);
				startActivityForResult(i, 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// The editor returns its Model through SafeHeroApplication rather than the result
			// Intent, so data is not read.
			if (resultCode == 0) {
				model = SafeHeroApplication.getInstance().getModel();
				// When DateUtils.SubOfTwoTime gives a non-negative value, the range is split at
				// midnight: start 2200, end 0700 and cycle C give "22002359C,00000700C_睡眠".
				// Otherwise a single segment is written with a trailing comma, which the parser in
				// getProfilesList reads back as one part.
				if (model.getModel_code().equals("睡眠")) {
					String StartTime = model.getStartTime().substring(0, 2)
							+ ":" + model.getStartTime().substring(2, 4);
					String EndTime = model.getEndTime().substring(0, 2) + ":"
							+ model.getEndTime().substring(2, 4);
					long d = DateUtils.SubOfTwoTime(StartTime, EndTime);
					if (d >= 0) {
						String contentB = model.getStartTime() + "2359"
								+ model.getCycle();
						String contentA = "0000" + model.getEndTime()
								+ model.getCycle();
						settingcontent = contentB + "," + contentA + "_"
								+ model.getModel_code();
					} else {
						settingcontent = model.getStartTime()
								+ model.getEndTime() + model.getCycle()
								+ ",_" + model.getModel_code();
					}
				} else {
					settingcontent = model.getStartTime() + model.getEndTime()
							+ model.getCycle() + "_" + model.getModel_code();
				}
				saveSetting();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 接收刷新情景模式的广播
	 * 
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0 and so takes the update path.
			int model_type = intent.getIntExtra("model_type", 0);
			switch (model_type) {
			case 0:
				// Same encoding as onActivityResult; both must stay in step with the parsing in
				// getProfilesList.
				model = SafeHeroApplication.getInstance().getModel();
				if (model.getModel_code().equals("睡眠")) {
					String StartTime = model.getStartTime().substring(0, 2)
							+ ":" + model.getStartTime().substring(2, 4);
					String EndTime = model.getEndTime().substring(0, 2) + ":"
							+ model.getEndTime().substring(2, 4);
					long d = DateUtils.SubOfTwoTime(StartTime, EndTime);
					if (d >= 0) {
						String contentB = model.getStartTime() + "2359"
								+ model.getCycle();
						String contentA = "0000" + model.getEndTime()
								+ model.getCycle();
						settingcontent = contentB + "," + contentA + "_"
								+ model.getModel_code();
					} else {
						settingcontent = model.getStartTime()
								+ model.getEndTime() + model.getCycle()
								+ ",_" + model.getModel_code();
					}
				} else {
					settingcontent = model.getStartTime() + model.getEndTime()
							+ model.getCycle() + "_" + model.getModel_code();
				}
				updateSetting(model.getSettingId());
				break;
			case 1:
				getProfilesList();
				break;
			case 2:
				// The shared Model is expected to already hold the toggled settinginvalid value
				// when this broadcast arrives.
				model = SafeHeroApplication.getInstance().getModel();
				updateSettingInvalid(model.getSettingId(),
						model.getSettinginvalid());
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initData; the receiver cannot be unregistered twice.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back only closes this screen, with no result set.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The status bar color is reapplied each time the activity resumes.
		new ImmersedNotificationBar(this)
				.setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
