/*
 * Shows the app's about screen: its version name and rows for the website, mail and phone.
 * onCreate sets the layout and calls initView, which finds the views, fills the version label and
 * registers this activity as the click listener. onClick tells clicks apart by comparing the
 * clicked view with the fields initView stored. onResume recolours the status bar through the
 * notification bar that initView created.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.view.ImmersedNotificationBar;

public class AboutUsActivity extends Activity implements View.OnClickListener{

    private ImmersedNotificationBar notificationBar;
    private ImageView image_back;
    private TextView title;
    private TextView version;
    private View guanwang,mail,tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        initView();
    }

    public void initView() {
        notificationBar = new ImmersedNotificationBar(this);
        version = (TextView) findViewById(R.id.version);
        image_back = (ImageView) findViewById(R.id.image_back);
        title = (TextView) findViewById(R.id.title);
        title.setText("关于");
        image_back.setOnClickListener(this);
        
        // getVersionName can throw if the package lookup fails; catching it here still lets the
        // screen open, with the version label left as laid out.
        try {
			version.setText("版本: V" + getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        guanwang = findViewById(R.id.guanwang);
        mail = findViewById(R.id.mail);
        // The mail row is hidden, so it is not shown on screen even though a listener is attached
        // below.
        mail.setVisibility(View.GONE);
        tel = findViewById(R.id.tel);
        guanwang.setOnClickListener(this);
        mail.setOnClickListener(this);
        tel.setOnClickListener(this);
    }

    /**
     * 返回应用程序版本名称信息
     * @throws Exception 
     */
    private String getVersionName() throws Exception{
        PackageManager packageManager = getPackageManager();  
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);  
        return packInfo.versionName;
    }

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in initView, not by id.
		if(v == image_back){
			finish();
		}else if(guanwang == v){  // 浏览器
		        Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example/"));
		        startActivity(it);
		}else if(mail == v){
			Intent mailIntent=new Intent(Intent.ACTION_SENDTO);  
	        mailIntent.setData(Uri.parse("mailto:support@vendor.example"));  
	        startActivity(mailIntent);  
		}else if(tel == v){  //拨打电话
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The colour is applied again on every resume, not only once in onCreate.
		notificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
