/*
 * Shows the discover screen as four tappable rows and sends each tap to its own activity.
 * onCreateView inflates the layout, and onViewCreated passes that view to init. init looks up the
 * four rows and registers the fragment itself as their click listener. onClick matches the tapped
 * view by reference against those fields to choose the target class. init must run before any
 * click, since onClick compares against the fields it fills.
 */
package com.dorvivex.safehero.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.activity.GrowthAlbumActivity;
import com.dorvivex.safehero.activity.GrowthInteractionSuperActivity;
import com.dorvivex.safehero.activity.RedFlowerActivity;
import com.dorvivex.safehero.activity.SafeheroBookActivity;

public class DiscoverFragment2 extends Fragment implements View.OnClickListener{
     /**
      * Row views are kept so onClick can tell taps apart by identity; init fills them, and they
      * stay null until then.
      */
     private LinearLayout txt_hhb;
     private LinearLayout txt_czhd;
     private LinearLayout txt_czxc;
     private LinearLayout txt_aqxbd;
   
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_discover, container, false);  
    } 
    
    @Override  
    public void onViewCreated(View v,Bundle savedInstanceState) { 
    	init(v);
    	super.onViewCreated(v, savedInstanceState);  
    }  
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {  
    	super.onActivityCreated(savedInstanceState);  

        if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))  
        return;  
    }
    public void init(View v){
    	txt_hhb= (LinearLayout) v.findViewById(R.id.txt_hhb);
    	txt_czhd= (LinearLayout) v.findViewById(R.id.txt_czhd);
    	txt_czxc= (LinearLayout) v.findViewById(R.id.txt_czxc);
    	txt_aqxbd= (LinearLayout) v.findViewById(R.id.txt_aqxbd);
    	txt_hhb.setOnClickListener(this);
    	txt_czhd.setOnClickListener(this);
    	txt_czxc.setOnClickListener(this);
    	txt_aqxbd.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		if (v==txt_hhb) {
			i.setClass(getActivity(), RedFlowerActivity.class);
		}else if (v==txt_czhd) {
			i.setClass(getActivity(), GrowthInteractionSuperActivity.class);
		}else if (v==txt_czxc) {
			i.setClass(getActivity(), GrowthAlbumActivity.class);
		}else if (v==txt_aqxbd) {
			i.setClass(getActivity(), SafeheroBookActivity.class);
		}
		startActivity(i);
	}
	@Override
	public void onDestroyView() { 
        super.onDestroyView();  
	}

}
