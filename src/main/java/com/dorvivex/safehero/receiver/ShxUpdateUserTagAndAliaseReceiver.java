/*
 * Starts the service intent from ShxUpdateJPushTagAndAliasIntentService.newUpdateTagAndAlias() for
 * every broadcast it receives, whatever the action.
 */
package com.dorvivex.safehero.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvivex.safehero.service.ShxUpdateJPushTagAndAliasIntentService;

public class ShxUpdateUserTagAndAliaseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent updateIntent = ShxUpdateJPushTagAndAliasIntentService.newUpdateTagAndAlias();
		context.startService(updateIntent);
	}
}
