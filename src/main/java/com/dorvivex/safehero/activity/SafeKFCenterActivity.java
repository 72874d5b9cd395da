/*
 * Hosts a two-page customer-service screen in a CustomerViewPager, with KfFragment2 on page 0 and
 * CJWTFragment2 on page 1. Tapping a tab label moves the pager without animation and swaps the
 * labels' red and white colors. type records the page last chosen by a tab, so tapping the current
 * tab does nothing.
 */
package com.dorvivex.safehero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.adapter.MainPagerAdapter;
import com.dorvivex.safehero.fragment2.CJWTFragment2;
import com.dorvivex.safehero.fragment2.KfFragment2;
import com.dorvivex.safehero.view.CustomerViewPager;
import com.dorvivex.safehero.view.ImmersedNotificationBar;

import java.util.ArrayList;
import java.util.List;

public class SafeKFCenterActivity extends BaseActivity implements View.OnClickListener {
	ImageButton igb_back;
	TextView tv_lxkf,tv_cjwt;
	//显示类型
	private int type=0;
	//操作Fragment
	private KfFragment2 kfFragment2;
	private CJWTFragment2 cJWTFragment2;
	CustomerViewPager kf_ViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_kf_center);
		
		igb_back=(ImageButton)this.findViewById(R.id.igb_back);
		tv_lxkf=(TextView)this.findViewById(R.id.tv_lxkf);
		tv_cjwt=(TextView)this.findViewById(R.id.tv_cjwt);
		kf_ViewPager=(CustomerViewPager)this.findViewById(R.id.kf_ViewPager);
		
		igb_back.setOnClickListener(this);
		tv_lxkf.setOnClickListener(this);
		tv_cjwt.setOnClickListener(this);
		
		initViewPager();
		
	}
	
	public void initViewPager(){
		// A limit of 2 keeps both pages alive, so switching tabs does not recreate either
		// fragment.
		kf_ViewPager.setOffscreenPageLimit(2);
	   //加载显示不同的列表Fragment
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		kfFragment2 = new KfFragment2();
		cJWTFragment2 =new CJWTFragment2();
		
		// The list order fixes the page indexes that onClick passes to setCurrentItem: 0 for
		// tv_lxkf and 1 for tv_cjwt.
		fragmentList.add(kfFragment2); //联系客服
		fragmentList.add(cJWTFragment2); //常见问题
		
		//绑定数据到ViewPager中去
		kf_ViewPager.setAdapter(new MainPagerAdapter(this.getSupportFragmentManager(), fragmentList));
		kf_ViewPager.requestDisallowInterceptTouchEvent(true);
		//默认加载显示第0页数据
		kf_ViewPager.setCurrentItem(0);
	}
	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//设置状态栏的颜色
		new ImmersedNotificationBar(this).setStateBarColor(this.getResources().getColor(R.color.title_background));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.igb_back: //返回
				this.finish();
				break;
			case R.id.tv_lxkf: //联系客服
				// type starts at 0 to match the first page shown, so a first tap on tv_lxkf
				// changes nothing.
				if(type!=0){
					type =0;
					tv_lxkf.setTextColor(this.getResources().getColor(R.color.red));
					tv_cjwt.setTextColor(this.getResources().getColor(R.color.white));
					
					kf_ViewPager.setCurrentItem(type,false); //不添加跳转动画
				}
				break;
			case R.id.tv_cjwt: //常见问题
				if(type!=1){
					type=1;
					tv_lxkf.setTextColor(this.getResources().getColor(R.color.white));
					tv_cjwt.setTextColor(this.getResources().getColor(R.color.red));
					kf_ViewPager.setCurrentItem(type,false); //不添加跳转动画
				}
				break;
		}
		
	}

}
