/*
 * Serves as a form for a watch's contact list in three modes, chosen by the "from" extra: 0 edits
 * an existing entry prefilled from the intent, 1 adds a contact with a permission type, and 2 adds
 * a watch friend with no type row. Name and phone are edited in PopUtils popups that call back
 * into takeEditContent, the type comes back through takeSelect, and the avatar comes from
 * MemberHeadSelectActivity through onActivityResult. After each change, vaild() enables or
 * disables the confirm button. Pressing confirm calls addMaillist or updateMaillist, and the
 * screen closes once the server reports success.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CircleImageView;
import com.dorvivex.safehero.view.CustomDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoEditActivity extends Activity implements
        View.OnClickListener, PopUtils.selectInfoListener {

    private TextView title;
    private ImageButton imgBack;
    private CircleImageView img_head;
    /**
     * The request code that links the avatar picker launched in onClick to its result in
     * onActivityResult.
     */
    public static final int REQUEST_HEAD = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        parent = View.inflate(this, R.layout.activity_memberinfoedit, null);
        setContentView(parent);
        initView();
        super.onCreate(savedInstanceState);
    }

    private View parent;
    private int from = 0;// 0是编辑，1是添加平台用户，2是添加手表好友
    private String maillistid;
    private Button btn_edit_sure;
    private TextView setting_nickname;
    private TextView setting_phone;
    private TextView setting_type;

    private LinearLayout linear_nickname;
    private LinearLayout linear_phone;
    private LinearLayout linear_type;
    private LinearLayout linear_top_head;

    /**
     * These hold the values the entry had when the screen opened. In edit mode, vaild() compares
     * against them to tell whether anything changed.
     */
    private String temPhone;
    private String tempName;
    /**
     * This is the avatar index that is shown, sent to the server and passed to the picker. It
     * starts at 7 when the intent carries no "iconpath".
     */
    private int curSelect = 7;
    private int tempSelect;
    /**
     * Records which field the last edit popup was opened for, and takeEditContent reads it to
     * decide where the text goes.
     */
    private int editType = 0;// 0名字，1手机号

    private PopUtils mPopUtils;
    private CustomDialog loadingDialog;

    private SecApiClientImp secApiClientImp;

    private void initView() {
        // Starting both avatar values equal means an edit counts as unchanged until a new avatar
        // is picked.
        curSelect = tempSelect = getIntent().getIntExtra("iconpath", 7);
        from = getIntent().getIntExtra("from", 0);

        loadingDialog = new CustomDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        mPopUtils = new PopUtils(this);
        mPopUtils.setSelectInfoListener(this);

        secApiClientImp = new SecApiClientImp();

        title = (TextView) findViewById(R.id.title);
        setting_nickname = (TextView) findViewById(R.id.setting_nickname);
        setting_phone = (TextView) findViewById(R.id.setting_phone);
        setting_type = (TextView) findViewById(R.id.setting_type);
        imgBack = (ImageButton) findViewById(R.id.image_back);
        btn_edit_sure = (Button) findViewById(R.id.btn_edit_sure);
        img_head = (CircleImageView) findViewById(R.id.member_img_head);
        linear_top_head = (LinearLayout) findViewById(R.id.linear_top_head);
        linear_nickname = (LinearLayout) findViewById(R.id.linear_nickname);
        linear_phone = (LinearLayout) findViewById(R.id.linear_phone);
        linear_type = (LinearLayout) findViewById(R.id.linear_type);

        if (from == 1) {
            // 从添加联系人那里过来
            title.setText("添加联系人");
            btn_edit_sure.setText("确认添加");
        } else if (from == 0) {
            // 从每个item那边过来
            // 联系人类型不可选择
            linear_type.setClickable(false);
            linear_type.setEnabled(false);

            title.setText("编辑联系人");
            btn_edit_sure.setText("保存修改");
            maillistid = getIntent().getStringExtra("maillistid");
            tempName = getIntent().getStringExtra("membername");
            temPhone = getIntent().getStringExtra("mobilenumber");
            // "1" is shown as call-only, and any other value, including null, is shown as location
            // plus call. name and phone are seeded from the originals so vaild() starts with
            // nothing changed.
            authority = getIntent().getStringExtra("authority");
            name = tempName;
            phone = temPhone;
            setting_nickname.setText(tempName);
            setting_phone.setText(temPhone);
            if ("1".equals(authority)) {
                setting_type.setText("仅打电话");
            } else {
                setting_type.setText("定位+打电话");
            }
        } else {
            // 添加手表好友
            title.setText("添加手表好友");
            // 隐藏联系人类型
            linear_type.setVisibility(View.GONE);
            btn_edit_sure.setText("确认添加");
        }

        // The index is turned into a drawable by the application's getHeadIntIcon.
        img_head.setImageResource(SafeHeroApplication.getInstance()
                .getHeadIntIcon(curSelect));

        imgBack.setOnClickListener(this);
        btn_edit_sure.setOnClickListener(this);
        linear_top_head.setOnClickListener(this);
        linear_nickname.setOnClickListener(this);
        linear_phone.setOnClickListener(this);
        linear_type.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.image_back:
                finish();
                break;
            case R.id.linear_top_head:
                Intent intent = new Intent(MemberInfoEditActivity.this,
                        MemberHeadSelectActivity.class);
                // Passes the current icon so the picker marks it. The result comes back to
                // onActivityResult under REQUEST_HEAD.
                intent.putExtra("curSelect", curSelect);
                startActivityForResult(intent, REQUEST_HEAD);
                break;
            case R.id.linear_nickname:
                editType = 0;
                mPopUtils.initPopupWindowEdit(parent, "填写关系", setting_nickname
                        .getText().toString(), false);
                break;
            case R.id.linear_phone:
                editType = 1;
                mPopUtils.initPopupWindowEdit(parent, "电话号码", setting_phone
                        .getText().toString(), true);
                break;
            case R.id.linear_type:
                // The chosen label comes back through takeSelect, which maps it to an authority
                // code.
                mPopUtils.initPopupWindowSelect(parent, "定位+打电话", "仅打电话");
                break;
            case R.id.btn_edit_sure:
                // Clicks only arrive while the button is enabled, and this call refreshes that
                // state from the current values.
                vaild();
                // The type argument is sent alongside this.authority. For watch friends the
                // field is forced to "1" first.
                if (from == 1) {
                    addMaillist("1");
                } else if (from == 2) {
                    authority = "1";
                    addMaillist("2");
                } else {
                    updateMaillist();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 判断参数是否非空或改变
     */
    private String phone = "";
    private String name = "";
    private String authority = "0";// 默认是无

    /**
     * In mode 1, the button is enabled only when name, phone and a type are all set. In mode 2,
     * name and phone are enough. Otherwise it is enabled when the name, phone or avatar differs
     * from its value at open. Example: editing with only the avatar changed from 7 to 3 enables
     * the button.
     */
    private void vaild() {

        switch (from) {
            // 从添加联系人那里过来
            case 1:
                if (name.equals("") || phone.equals("") || authority.equals("0")) {
                    btn_edit_sure.setEnabled(false);
                    btn_edit_sure
                            .setBackgroundResource(R.drawable.button_bg_disabled);
                } else {
                    btn_edit_sure.setEnabled(true);
                    btn_edit_sure.setBackgroundResource(R.drawable.bg_blue);
                }

                break;
            case 2:
                // 添加手表好友
                if (name.equals("") || phone.equals("")) {
                    btn_edit_sure.setEnabled(false);
                    btn_edit_sure
                            .setBackgroundResource(R.drawable.button_bg_disabled);
                } else {
                    btn_edit_sure.setEnabled(true);
                    btn_edit_sure.setBackgroundResource(R.drawable.bg_blue);
                }

                break;
            default:
                // The default branch covers mode 0 and any other value of from.
                if (name.equals(tempName) && phone.equals(temPhone)
                        && curSelect == tempSelect) {
                    btn_edit_sure.setEnabled(false);
                    btn_edit_sure
                            .setBackgroundResource(R.drawable.button_bg_disabled);
                } else {
                    btn_edit_sure.setEnabled(true);
                    btn_edit_sure.setBackgroundResource(R.drawable.bg_blue);
                }

                break;
        }
    }

    /**
     * Sends the logged-in user's watch id, the phone, the name, the avatar index as text, the
     * authority and the type. If building the call throws, for example on a null user or watch,
     * the exception is caught here and printed.
     */
    private void addMaillist(String type) {
        loadingDialog.show();
        try {
            secApiClientImp.addMaillist(SafeHeroApplication.getInstance()
                            .getLoginUser().getWatch().getWatchid(), phone, name,
                    curSelect + "", this.authority, type,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            loadingDialog.dismiss();
                            try {
                                // Both outcomes show the server's "msg", but only success closes
                                // the form. If the response has no "success" or "msg" key, the
                                // exception is printed and the form stays open.
                                if (response.getBoolean("success")) {
                                    T.showShort(response.getString("msg"));
                                    finish();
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
     * Updates the entry named by maillistid with the phone, name and avatar index. No authority is
     * sent, which fits the type row being locked in edit mode.
     */
    private void updateMaillist() {
        loadingDialog.show();
        try {
            secApiClientImp.updateMaillist(maillistid, phone, name, curSelect + "",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            loadingDialog.dismiss();
                            try {
                                if (response.getBoolean("success")) {
                                    T.showShort(response.getString("msg"));
                                    finish();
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_HEAD:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // If the extra is missing, the avatar falls back to 7, and vaild() runs
                        // again because a changed avatar alone can enable saving.
                        curSelect = data.getIntExtra("name", 7);
                        img_head.setImageResource(SafeHeroApplication
                                .getInstance().getHeadIntIcon(curSelect));
                        vaild();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeEditContent(String content) {

        // The text goes to the field chosen in onClick. Empty text is accepted here and left for
        // vaild() to reject.
        switch (editType) {
            case 0:
                name = content;
                setting_nickname.setText(content);
                vaild();
                break;
            case 1:
                phone = content;
                setting_phone.setText(content);
                vaild();
                break;
            default:
                break;
        }

    }

    /**
     * Only takeEditContent and takeSelect are used on this screen. These callbacks do nothing.
     */
    @Override
    public void takeCycleSet(String content) {

    }

    @Override
    public void takeCycleTip(Boolean confirm) {

    }

    @Override
    public void takeSelect(String content) {
        setting_type.setText(content);
        // The label maps to an authority code: "定位+打电话" becomes "2", and any other label becomes
        // "1". This matches how initView displays those codes.
        if ("定位+打电话".equals(content)) {
            authority = "2";
        } else {
            authority = "1";
        }
        vaild();
    }
}
