/*
 * Forwards every broadcast it gets, with the same action and extras, to
 * RWGWallpaperChangerService, starting it as a foreground service from Oreo on.
 */
package com.draritro.autochangewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class WallpaperServiceCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("clarotag", intent.getAction());
		Intent service = new Intent(context, RWGWallpaperChangerService.class);
		service.setAction(intent.getAction());
		if (intent.getExtras() != null)
			service.putExtras(intent.getExtras());
		// From Oreo, background starts need startForegroundService, and the service then calls
		// startForeground itself.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			context.startForegroundService(service);
		}
		else{
			context.startService(service);
		}

	}

}
