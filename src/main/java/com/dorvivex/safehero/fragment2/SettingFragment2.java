/*
 * Drives the watch settings screen: it shows the child's nickname, avatar and step count, opens
 * feature screens from a nine-item grid, and shows the watch serial as a QR code. onViewCreated
 * binds the views, registers a broadcast receiver, and registers this fragment with MainActivity
 * as its step callback. onResume fills the name and avatar from SafeHeroApplication.user, and the
 * receiver repeats that work when a refresh broadcast arrives. The step text is cached in shared
 * preferences under "step": SetOnStepRefreshCallBack writes it and onStart reads it back.
 * onDestroy unregisters the receiver that init registered.
 */
package com.dorvivex.safehero.fragment2;

import com.dorvivex.safehero.Constants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity.AddWatchActivity;
import com.dorvivex.safehero.activity.AlarmManagerctivity;
import com.dorvivex.safehero.activity.ChildInfoActivity;
import com.dorvivex.safehero.activity.ContextualModelActivity;
import com.dorvivex.safehero.activity.FamilyMembersActivity;
import com.dorvivex.safehero.activity.LBSModelActivity;
import com.dorvivex.safehero.activity.MoreSettingActivity;
import com.dorvivex.safehero.activity.RedFlowerActivity;
import com.dorvivex.safehero.activity.SysSettingActivity;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.adapter.SetGridViewAdapter;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.CommonUtil;
import com.dorvivex.safehero.utils.SharedPreferencesUtil;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CircleImageView;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.MyGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment2 extends Fragment implements View.OnClickListener,MainActivity.OnStepRefreshCallBack{

	private View view;
	private MyGridView setting_grid;
	private TextView setting_name;
	private TextView setting_step ;
	private CircleImageView setting_head;
	/**
	 * Process-wide loader singleton; init configures it with defaults before any displayImage call
	 * in this fragment.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private LinearLayout linear_top_head;
	private LinearLayout linear_qr;

	private CustomDialog qrDialog;
	private CustomDialog loadingDialog;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setting, container,false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		initGridData();
		/*******查询一次计步器数据*********************/
		getStep();
	}
	@Override
	public void onStart() {
		// Restores the last step value written by SetOnStepRefreshCallBack, so a recreated view
		// shows a count before any new callback arrives. setting_step is already bound here
		// because onViewCreated runs before onStart.
		setting_step.setText(SharedPreferencesUtil.getString(getActivity(), "step"));
		super.onStart();
	}	
	/**
	 * Sends a step request keyed by the watch serial. Its handlers do not update the screen, so
	 * the visible count comes only from the cached preference and the MainActivity callback.
	 */
	private void getStep(){
		SecApiClientImp secApiClient = new SecApiClientImp();
		secApiClient.getStep(SafeHeroApplication.user.getWatch().getSn(), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
			}
		
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	
	/**
	 * Must run before initData, onStart or any callback, because all of them dereference the view
	 * fields bound here.
	 */
	public void init(View view){
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// Built once and reused for every QR display; initTipWindow looks up its child views from
		// the pop_qr layout on each call.
		qrDialog = new CustomDialog(getActivity(), 300, 450, R.layout.pop_qr, R.style.Theme_dialog);
		
		loadingDialog = new CustomDialog(getActivity());
		loadingDialog.setCanceledOnTouchOutside(false);
		setting_grid = (MyGridView) view.findViewById(R.id.setting_grid);
		setting_name = (TextView) view.findViewById(R.id.setting_name);
		setting_step = (TextView) view.findViewById(R.id.setting_step);
		setting_head = (CircleImageView) view.findViewById(R.id.setting_head);
		linear_top_head=(LinearLayout) view.findViewById(R.id.linear_top_head);
		linear_qr=(LinearLayout) view.findViewById(R.id.linear_qr);
		linear_top_head.setOnClickListener(this);
		linear_qr.setOnClickListener(this);
		
		//创建一个过滤器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dorvivex.safehero.receiver.RefreshUIAction");//创建接收action
		intentFilter.addAction("com.dorvivex.safehero.receiver.RefreshUIStepAction");//创建接收action
		//关联广播接收者和过滤器
		getActivity().registerReceiver(refreshUiReciver,intentFilter);
		
		((MainActivity)getActivity()).setOnStepRefreshCallBack(this);
		}
	
	
	/**
	 * Reacts to both refresh actions in the same way, reloading the avatar and nickname from the
	 * login user.
	 */
	private BroadcastReceiver refreshUiReciver= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reads getLoginUser(), while initData reads SafeHeroApplication.user.
			User user = SafeHeroApplication.getInstance().getLoginUser();
			
			String badyicon = user.getWatch().getBadyicon();
			// The server can send the literal text "null" as well as an empty value; both show the
			// bundled default head instead of requesting a bad URL.
			if(TextUtils.isEmpty(badyicon)||badyicon.equals("null")){
				setting_head.setImageResource(R.drawable.default_head_big);	
			}else{
				// The avatar value is a server-relative path, so it is prefixed with
				// BASE_SERVICE_URL. If the download fails, the default head replaces whatever
				// image was shown.
				imageLoader.displayImage(Constants.BASE_SERVICE_URL + badyicon, setting_head, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setting_head.setImageResource(R.drawable.default_head_big);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});				
			}
			setting_name.setText(user.getWatch().getBadynick());
		}
	}; 	
		
	
	
	 /**
	  * Called from onResume, so the name and avatar are refreshed every time the screen comes back
	  * into view, not only on creation.
	  */
	 private void initData() {
		setting_name.setText(SafeHeroApplication.user.getWatch().getBadynick());
			String badyicon = SafeHeroApplication.user.getWatch().getBadyicon();
			// Uses the same rule as the receiver: an empty value or the string "null" means there
			// is no custom avatar.
			if(TextUtils.isEmpty(badyicon)||badyicon.equals("null")){
				setting_head.setImageResource(R.drawable.default_head_big);	
			}else{
				imageLoader.displayImage(Constants.BASE_SERVICE_URL + badyicon, setting_head, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setting_head.setImageResource(R.drawable.default_head_big);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});				
			}
		
		
	}
	 
	/**
	 * Each label's index must match a case in the click switch below, so reordering or inserting a
	 * label means renumbering those cases as well.
	 */
	private void initGridData() {
		List<String> nameList = new ArrayList<String>();
		nameList.add("联系人");
		nameList.add("免打扰");
		nameList.add("红花榜");
		nameList.add("闹钟设置");
		nameList.add("定位模式");
		nameList.add("话费查询");
		nameList.add("添加手表");
		nameList.add("系统设置");
		nameList.add("其他设置");
		setting_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Each cell is given one third of the screen width; for example, a 1080-pixel-wide screen
		// gives 360 pixels per item.
		SetGridViewAdapter gridAdapter = new SetGridViewAdapter(
				getActivity(), nameList, CommonUtil.getScreenWith(getActivity()) / 3);
		setting_grid.setAdapter(gridAdapter);
		setting_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				
				switch (position) {
				case 0:
					i.setClass(getActivity(), FamilyMembersActivity.class);
					break;		
				case 1:
					i.setClass(getActivity(), ContextualModelActivity.class);//勿扰模式
					break;
				case 2:
					i.setClass(getActivity(), RedFlowerActivity.class);
					break;
				case 3:
					i.setClass(getActivity(), AlarmManagerctivity.class);
					break;
				case 4:
					i.setClass(getActivity(), LBSModelActivity.class);
					break;
				// The balance item opens no screen. It shows a toast straight away and sends
				// command "102", then returns early so that startActivity is not called with an
				// Intent that has no target class.
				case 5:
					//话费查询
					T.showShort("查询指令已发送,请等待查询结果");
					getBill("102");
					return;
				case 6:
					i.setClass(getActivity(), AddWatchActivity.class);
					break;
				case 7:
					i.setClass(getActivity(), SysSettingActivity.class);
					break;
				case 8:
					i.setClass(getActivity(), MoreSettingActivity.class);
					break;
				
				}
				startActivity(i);
			}
		});
	}

	/**
	 * Sends the command for the current watch serial. When the reply has success true, a
	 * confirmation toast is shown; otherwise the server's msg text is shown. A reply without those
	 * keys is ignored silently.
	 */
	public void getBill(String command) {
		 ApiClient apiClient = new ApiClient();
			apiClient.getBill(SafeHeroApplication.user.getWatch().getSn(), command,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								boolean status= response.getBoolean("success");
								if(status){
									T.showShort("查询指令已发送,请等待查询结果");
								}else{
									T.showShort(response.getString("msg"));
								}
							} catch (JSONException e) {
							}

						}
					});
	}
	
	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		switch (v.getId()) {
		case R.id.linear_top_head:
			i.setClass(getActivity(), ChildInfoActivity.class);
			startActivity(i);
			break;

		case R.id.linear_qr:	
			// The QR code encodes the watch serial, the same value used by getStep and getBill.
			initTipWindow("二维码", SafeHeroApplication.user.getWatch().getSn());
			break;
		}
	}

	

	@Override
	public void onResume() {
		initData();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(refreshUiReciver!=null)
			getActivity().unregisterReceiver(refreshUiReciver);
	}
	
	
	
	/**
	 * Each call sets the title, the phone-number text, the bitmap and the cancel listener again on
	 * the shared dialog, so stale content from a previous show is overwritten before show().
	 */
	private void initTipWindow(final String title,final String qrContent) {
		TextView popupwindows_name = (TextView) qrDialog.findViewById(R.id.popupwindows_name);
		TextView imei_name=(TextView) qrDialog.findViewById(R.id.imei_name);
		Button btn_cancel = (Button) qrDialog.findViewById(R.id.btn_cancel);
		ImageView qr_img=(ImageView) qrDialog.findViewById(R.id.qr_img);
		popupwindows_name.setText(title);
		String watchphonenumber = SafeHeroApplication.user.getWatch().getWatchphonenumber();
		imei_name.setText("扫描二维码来绑定宝贝手表\n手表号码:"  + watchphonenumber);
		
		
		 // If encoding throws, the ImageView keeps whatever bitmap it had before and the dialog
		 // still opens.
		 try {
			 qr_img.setImageBitmap(createQRCode(qrContent));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qrDialog.dismiss();
			}
		});
		
		qrDialog.show();
	}
	
	
	////生成二维码
	 public Bitmap createQRCode(String content) throws WriterException {  
	        // 编码时指定大小,不要生成了图片以后再进行缩放 
	        BitMatrix matrix = new MultiFormatWriter().encode(content,  
	                BarcodeFormat.QR_CODE, 250, 250);  
	        // The encoder is asked for 250 by 250, so these dimensions are read back from the
	        // matrix instead of assumed.
	        int width = matrix.getWidth();  
	        int height = matrix.getHeight();  
	        // 二维矩阵转为一维像素数组  
	        int[] pixels = new int[width * height];  
	        // Flattens the matrix row by row: a cell at x=3, y=2 in a 250-wide matrix lands at
	        // index 2*250+3 = 503. Set cells become opaque black and clear cells opaque white.
	        for (int y = 0; y < height; y++) {  
	            for (int x = 0; x < width; x++) {  
	                if (matrix.get(x, y)) {  
	                    pixels[y * width + x] = 0xff000000;  
	                }else{
	                	 pixels[y * width + x] = 0xffffffff;  
	                }
	            }  
	        }  
	        // ARGB_8888 keeps the full 0xAARRGGBB values written above, so the alpha byte ff makes
	        // every pixel fully opaque.
	        Bitmap bitmap = Bitmap.createBitmap(width, height,  
	                Bitmap.Config.ARGB_8888);  
	        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
	        return bitmap;  
	    }  
	 
	 
	 
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void SetOnStepRefreshCallBack(String step) {
		// Writing the preference before updating the view lets onStart show this value again after
		// the view is recreated.
		SharedPreferencesUtil.putString(getActivity(), "step", step);
		setting_step.setText(step);
	}	 
	 
}
