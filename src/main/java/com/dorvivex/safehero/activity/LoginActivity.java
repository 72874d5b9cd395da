/*
 * Runs the login screen: it shows the phone number passed in the "phone" extra, checks that both
 * fields are filled, and sends them through SecApiClientImp.userLoginFor2. When the server reports
 * success, the credentials and the response go into the SafeHeroApplication singleton, push is
 * resumed if it was stopped, ShxUpdateUserTagAndAliaseReceiver is broadcast to, and MainActivity
 * replaces this screen. A second path starts when PopUtils calls back through takeCycleSet: it
 * posts a relationship update and calls login() again once the server accepts it. The single
 * loading dialog is shown for every request and dismissed from the response callbacks.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.receiver.ShxUpdateUserTagAndAliaseReceiver;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
        PopUtils.selectInfoListener {
    private SecApiClientImp secApiClient;
    private Button btn_login;
    private TextView forgetPwd;
    private ImageButton image_back;
    private EditText pwd;
    private EditText phone;
    private TextView title;
    private CustomDialog loadingDialog;
    private View view;
    private PopUtils popUtils;
    /**
     * Filled from the "phone" extra and may be null when the caller sends no number.
     */
    private String mobileNumber = null;
    private SafeHeroApplication mApplication;
    /**
     * userId and watchId are sent by updateRelationship.
     */
    private String userId;
    private String watchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.activity_login, null);
        setContentView(view);
        mApplication = SafeHeroApplication.getInstance();
        // Registers this screen in the application's shared activities list.
        mApplication.activities.add(this);
        mobileNumber = getIntent().getStringExtra("phone");

        secApiClient = new SecApiClientImp();
        initView();
    }

    private void initView() {
        // Touching outside the dialog does not cancel it, so a request in progress cannot be
        // hidden by a stray tap.
        loadingDialog = new CustomDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        popUtils = new PopUtils(this);
        popUtils.setSelectInfoListener(this);

        pwd = (EditText) findViewById(R.id.pwd);
        phone = (EditText) findViewById(R.id.phone);
        image_back = (ImageButton) findViewById(R.id.image_back);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        image_back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        forgetPwd = (TextView) findViewById(R.id.forgetPwd);
        forgetPwd.setOnClickListener(this);

        phone.setText(mobileNumber);
        title.setText("登录守护星");

        // The keyboard's Done key runs the same check-then-login path as the button. It reports
        // Done as handled even when validation fails, and returns false for any other action so
        // default handling goes on.
        pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (vaild()) {
                        login();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (vaild()) {
                    login();
                }
                break;
            case R.id.forgetPwd:
                // Forgotten passwords go to the verification-code screen, and this screen stays on
                // the back stack.
                Intent intent = new Intent(this, GetVerifyCodeByMobileActivity.class);
                startActivity(intent);
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

    /**
     * Checks the phone first, then the password, so only the first empty field is reported.
     * Example: both empty shows login_phone_null only. Text that is only spaces counts as filled.
     */
    public boolean vaild() {
        boolean valid = false;
        String phone_txt = phone.getText().toString();
        String pwd_txt = pwd.getText().toString();

        if (phone_txt.equals("")) {
            T.showShort(R.string.login_phone_null);
        } else if (pwd_txt.equals("")) {
            T.showShort(R.string.login_pwd_null);
        } else {
            valid = true;
        }

        return valid;
    }


    /**
     * Reads both fields when called. The final copies are what the callbacks store in the
     * application, even if the fields are edited while the request runs.
     */
    public void login() {
        // 请求网络逻辑
        loadingDialog.setMessage("正在登录...");
        loadingDialog.show();
        final String phone_txt = phone.getText().toString();
        final String pwd_txt = pwd.getText().toString();
        secApiClient.userLoginFor2(phone_txt, pwd_txt,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            // A missing key throws JSONException, which shows login_error.
                            // onFinish still dismisses the dialog.
                            boolean status = response.getBoolean("success");
                            if (status == true) {
                                // The credentials are stored before the response is cached and
                                // before the main screen starts.
                                mApplication.setUserName(phone_txt);
                                mApplication.setPassword(pwd_txt);
                                // If push delivery was stopped, it is turned back on for the user
                                // now logged in.
                                if (JPushInterface.isPushStopped(LoginActivity.this)) {
                                    JPushInterface.resumePush(LoginActivity.this);
                                }
                                mApplication.cacheSaveUserInfo(response);
                                // An explicit broadcast aimed only at
                                // ShxUpdateUserTagAndAliaseReceiver.
                                sendBroadcast(new Intent(LoginActivity.this,
                                        ShxUpdateUserTagAndAliaseReceiver.class));
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                // Finishing here keeps the login screen off the back stack under
                                // MainActivity.
                                finish();
                            } else {
                                // The dialog is dismissed before the server's message is shown,
                                // and onFinish dismisses it again.
                                loadingDialog.dismiss();
                                // If "msg" is missing, the JSONException falls to the generic
                                // login_error message.
                                T.showShort(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showShort(R.string.login_error);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after either onSuccess or onFailure, so the dialog closes whichever
                        // way the request ends.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        loadingDialog.dismiss();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        T.showShort(R.string.login_error);
                    }
                });
    }

    /**
     * 更新关系
     *
     * @param relationShip
     */
    private void updateRelationship(String relationShip) {
        // On success this calls login(), which shows the dialog again and logs in with whatever
        // the fields hold now. On a rejection the relationship popup reopens with "爸爸" and "bind".
        // A malformed response is only printed.
        loadingDialog.show();
        ApiClient api = new ApiClient();
        api.updateRelationship(userId, watchId, relationShip, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        T.showShort("设置关系成功");
                        login();
                    } else {
                        T.showShort(response.getString("msg"));
                        popUtils.initPopupWindowRelation(view, "爸爸", "bind");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
                super.onFinish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key closes any open popup before finishing, and the event still goes on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popUtils.dismiss();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only takeCycleSet is used on this screen. The other PopUtils callbacks do nothing.
     */
    @Override
    public void takeEditContent(String content) {

    }

    @Override
    public void takeCycleSet(String content) {
        // The chosen relationship text is sent to the server as it is.
        updateRelationship(content);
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
        // The status bar is recoloured on every resume, not only on creation.
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
    }
}
