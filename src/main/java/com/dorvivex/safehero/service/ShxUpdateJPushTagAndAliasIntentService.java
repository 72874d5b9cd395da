/*
 * IntentService that registers the logged-in user with JPush, using the username as the alias and
 * the serial numbers of the user's watches as the tag set. newUpdateTagAndAlias builds the start
 * intent, and onHandleIntent acts only on that action. It collects the tags on the worker thread,
 * then posts them to a Handler that calls JPushInterface.setAliasAndTags. The callback only prints
 * the outcome.
 */
package com.dorvivex.safehero.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.Watch;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.utils.ExampleUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class ShxUpdateJPushTagAndAliasIntentService extends IntentService {

	/**
	 * Only intents carrying this action trigger an update; any other intent is ignored.
	 */
	private static final String ACTION_UPDATE_TAG_ALIAS = "com.dorvivex.safehero.service:updateTagAndAlias";
	
	/**
	 * The what code of the Handler message that carries the tag set.
	 */
	private static final int MSG_SET_TAGS_TAG = 1002;
	
	
	public ShxUpdateJPushTagAndAliasIntentService() {
		super("UpdateJPushTagAndAliasIntentService");
		
	}

	public static Intent newUpdateTagAndAlias(){
		Intent  intent = new Intent(SafeHeroApplication.getInstance(),ShxUpdateJPushTagAndAliasIntentService.class);
		intent.setAction(ACTION_UPDATE_TAG_ALIAS);
		return intent;
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE_TAG_ALIAS.equals(action)) {
                updateTagAndAlias();
            }
        }
	}
	
	public void updateTagAndAlias(){
		User user = SafeHeroApplication.getInstance().getLoginUser();
		// LinkedHashSet drops duplicate serials and keeps the watches' order.
		Set<String> tagSet = new LinkedHashSet<String>();
    	// A single unusable serial cancels the whole update, so neither the alias nor any tag is
    	// sent, e.g. with three watches where the second fails the check, nothing is registered.
    	for(Watch watch:user.getWatchs()){
    		if (!ExampleUtil.isValidTagAndAlias(watch.getSn())) {
                // 手表设备编号不能作为标签时放弃更新
				return;
            }
    		tagSet.add(watch.getSn());
    	}
    	
        // An empty watch list still sends the alias with an empty tag set.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS_TAG, tagSet));
        
        
	}
	
	/**
	 * Created while the service object is constructed, so it is bound to the looper of the
	 * constructing thread rather than the IntentService worker, and the JPush call runs there.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            

            switch (msg.what) {
                case MSG_SET_TAGS_TAG:
                	// The login user is read again after the hop to the handler's thread, so the
                	// alias is whoever is logged in when the message is handled.
                	User user = SafeHeroApplication.getInstance().getLoginUser();
                	Set<String> tagSet = (Set<String>) msg.obj;
                	
                	JPushInterface.setAliasAndTags(getApplicationContext(), user.getUsername(), tagSet, mTagAliasCallback);
                    break;

                default:
                    
            }
        }
    };
    
    private final TagAliasCallback mTagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            // The outcome is only printed, and no retry is scheduled, even for the timeout code
            // 6002.
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                break;
                
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                ExampleUtil.isConnected(getApplicationContext());
                break;
            
            default:
                logs = "Failed with errorCode = " + code;
            }
            System.out.println(logs);
        }
    };

}
