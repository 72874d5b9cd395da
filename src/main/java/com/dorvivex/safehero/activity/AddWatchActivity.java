/*
 * Entry screen for adding a watch, laid out according to the "tag" extra from the starting intent.
 * With "from_main" the back button is hidden and a switch-account link is shown; with any other
 * value, or none, the back button shows and the link is hidden. The main button opens the scanner
 * activity. The switch-account link opens mobile-number verification and closes this screen.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.zbar.client.CaptureActivity;

/**
 * 添加二维码
 *
 */
public class AddWatchActivity extends Activity implements View.OnClickListener{
    private TextView title;
    private ImageButton image_back;
    private Button btn_has_open;
    private TextView tv_change_acc;
    /**
     * The default is replaced in onCreate by the intent extra, which is null when the caller sets
     * none.
     */
    private String tag = "from_other";   // 页面 跳转不同

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addwatch);
        Intent i = getIntent();
        tag = i.getStringExtra("tag");
        initView();
    }
    public void initView() {
        title = (TextView) findViewById(R.id.title);
        tv_change_acc = (TextView) findViewById(R.id.tv_change_acc);
        image_back =  (ImageButton) findViewById(R.id.image_back);
        btn_has_open =  (Button) findViewById(R.id.btn_has_open);
        
        // Calling equals on the literal keeps a null tag safe: it falls to the else branch and
        // shows the back button.
        if("from_main".equals(tag)){
        	image_back.setVisibility(View.GONE);
        	tv_change_acc.setVisibility(View.VISIBLE);
        }else{
        	image_back.setVisibility(View.VISIBLE);
        	tv_change_acc.setVisibility(View.GONE);
        }
        
        title.setText("添加手表");
        image_back.setOnClickListener(this);
        btn_has_open.setOnClickListener(this);
        tv_change_acc.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three clickable views share this listener and are told apart by resource id.
        switch (v.getId()) {
        case R.id.image_back:    //  返回
            finish();
            break;
        case R.id.btn_has_open:  // 二维码
            Intent i = new Intent(AddWatchActivity.this, CaptureActivity.class);
            startActivity(i);
            break;
        case R.id.tv_change_acc: //  切换账号
            Intent ic = new Intent(AddWatchActivity.this, VerifyMobileNumberActivity.class);
            startActivity(ic);
            // Finishing keeps this screen off the back stack after the user moves on to switch
            // accounts.
            finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new notification bar is built on each resume just to reapply the title colour to the
        // status bar.
        ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
        notificationBar.setStateBarColor(this.getResources().getColor(R.color.title_background));
    }
}
