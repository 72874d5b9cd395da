package com.dorvivex.safehero.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 含Fragment页面的基类
 */
public class BaseActivity extends FragmentActivity {
}
