/*
 * Binds a device by its serial number: the user types it or scans a QR code, and the number is
 * then checked with the server together with the account. When the check succeeds, the number is
 * passed on to EditUserInfoActivity. When it is refused, an already-activated device gets a popup
 * and any other reason gets a toast. The activity adds itself to the application's activity list
 * and implements the PopUtils listener with empty callbacks.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zbar.client.CaptureActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceActivity extends Activity implements View.OnClickListener ,PopUtils.selectInfoListener{
    private ImageView  left;
    private EditText bind_sn;
    private Button btn_bind_sn;
    private LinearLayout linear_next;
    private CustomDialog loadingDialog;
    private SecApiClientImp secApiClient;
    private TextView txt_scan_qr ;

    private PopUtils popUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root view is kept in a field because validateSn anchors its popup on it.
        view = View.inflate(this, R.layout.activity_binddevice, null);
        setContentView(view);
        SafeHeroApplication.getInstance().activities.add(this);
        secApiClient = new SecApiClientImp();
        initView();
    }
    View view ;
    public void initView(){
        loadingDialog = new CustomDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        popUtils = new PopUtils(this);
        popUtils.setSelectInfoListener(this);
        linear_next = (LinearLayout)findViewById(R.id.linear_next);

        txt_scan_qr = (TextView)findViewById(R.id.txt_scan_qr);
        bind_sn = (EditText)findViewById(R.id.bind_sn);
        btn_bind_sn = (Button)findViewById(R.id.btn_bind_sn);
        btn_bind_sn.setOnClickListener(this);
        txt_scan_qr.setOnClickListener(this);

        left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_sn:

                if(vaild()){
                    validateSn(); //验证二维码
                }
                break;
            case R.id.left:
                finish();
                break;
            case R.id.txt_scan_qr:
                Intent intent = new Intent(this,CaptureActivity.class);
                intent.putExtra("tag", "from_bind");
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // Request 100 is the scan started from txt_scan_qr. The scanned text fills bind_sn
                // and reveals linear_next, but validation still waits for the bind button.
                if(resultCode == Activity.RESULT_OK){ // 结果返回
                    if(data != null){
                        linear_next.setVisibility(View.VISIBLE);
                        bind_sn.setText(data.getStringExtra("result"));
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Returns true for any non-empty text. No format is checked, so a string of spaces passes.
     */
    public  boolean  vaild(){
        boolean valid=false;
        String bind_sn_txt = bind_sn.getText().toString();
        if(bind_sn_txt.equals("")
                || bind_sn_txt==null){
            T.showShort("未扫描获取到二维码");
        }else{
            valid=true;
        }
           return valid;
    }


    public void validateSn(){
        loadingDialog.setMessage("正在验证二维码...");
        loadingDialog.show();
        // Sends the entered number with the logged-in account. The dialog is shown first, and
        // onFinish dismisses it after success or failure.
        secApiClient.findSn(bind_sn.getText().toString(), SafeHeroApplication.user.getAccount(), new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    boolean status = response.getBoolean("success");
                    if(status){
                        String bind_sn_txt = bind_sn.getText().toString();
                        Intent intent = new Intent(BindDeviceActivity.this, EditUserInfoActivity.class);
                        intent.putExtra("bind_sn", bind_sn_txt);
                        startActivity(intent);
                    }else{
                        String msg=response.getString("msg");
                        // Only an exact match of the server's already-activated message opens the
                        // popup, anchored on the saved root view.
                        if("该设备已激活".equals(msg)){
                            popUtils.initPopupWindowTipNoCancel(view,getString(R.string.bind_tip));
                        }else{
                            T.showShort(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            // Only this JSON-object failure overload shows the error toast; the dialog is still
            // dismissed in onFinish.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort("二维码验证异常");
            }
        });
    }


    /**
     * These four PopUtils.selectInfoListener callbacks are all empty, so selections from the popup
     * change nothing here.
     */
    @Override
    public void takeEditContent(String content) {

    }
    @Override
    public void takeCycleSet(String content) {

    }

    @Override
    public void takeCycleTip(Boolean confirm) {

    }

    @Override
    public void takeSelect(String content) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recolors the status bar on every resume, including the return from the scanner.
        ImmersedNotificationBar tintManager = new ImmersedNotificationBar(this);
        tintManager.setStateBarColor(getResources().getColor(R.color.title_background));
    }
}
