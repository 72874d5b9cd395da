/*
 * Inflates the activity_news layout, without attaching it, as the page's whole view; the fragment
 * adds no behaviour beyond that.
 */
package com.dorvivex.safehero.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltador.etshx2.R;

/**
 * 常见问题：客服中心的第二页，显示常见问题与解答
 */
public class CJWTFragment2 extends Fragment {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_news, container, false);
		return view;
	}
}
