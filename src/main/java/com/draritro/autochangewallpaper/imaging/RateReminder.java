/*
 * Decides on each counted launch whether to ask the user to review the app, keeping its counters
 * in the default shared preferences. maybeShowRatingPrompt increments a launch count, records the
 * first-launch time and, once eight launches are reached, calls showRatingDialog. The dialog
 * either opens the store page and marks the prompt as answered, or resets the count so that eight
 * more launches are needed, with an added eight-day wait after the first launch.
 */
package com.draritro.autochangewallpaper.imaging;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.draritro.autochangewallpaper.MyApplication;
import com.draritro.autochangewallpaper.R;

public class RateReminder {
	
	public static void maybeShowRatingPrompt(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean showRateDialog = false;
		
	    // Once "dontshowagain" is true, nothing is counted or stored and no prompt appears.
	    if (!prefs.getBoolean("dontshowagain", false)){ 
	    	
	    	int launches_until_prompt = 8;
	    	
	    	long launch_interval = 0;
	    	// Eight days in milliseconds is 8 × 86,400,000 = 691,200,000, which fits in an int
	    	// before it is widened to long.
	    	long interval = 8 * (24 * 60 * 60 *1000);
	    	
	    	SharedPreferences.Editor editor = prefs.edit();
	    	
	    	// Increment launch counter
	    	long launch_count = prefs.getLong("launch_count", 0) + 1;
	    	editor.putLong("launch_count", launch_count);

	    	// Get date of first launch
	    	Long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
	    	// The first-launch time is written only while the stored value is 0, so it stays fixed
	    	// at the first counted launch.
	    	if (date_firstlaunch == 0) {
	    		date_firstlaunch = System.currentTimeMillis();
	    		editor.putLong("date_firstlaunch", date_firstlaunch);
	    	}

	    	// Require enough launches and elapsed time before asking
	    	if (launch_count >= launches_until_prompt) {
	    		// launch_interval is 0, so this test holds on any launch once the count is
	    		// reached.
	    		if (System.currentTimeMillis() >= date_firstlaunch + launch_interval) {
	    			// After "remind me", eight days must also have passed since the first launch;
	    			// e.g. a first launch on day 0 lets the prompt return from day 8, and only
	    			// after eight more launches since the reset.
	    			if (prefs.getBoolean("isSecondTime", false))
	    			{
	    				// on a repeated request, wait 8 days after the first launch
	    				if (System.currentTimeMillis() >= date_firstlaunch + interval)
	    				{
	    					showRateDialog = true;
	    				} 
	    			} 
	    			else
	    				showRateDialog = true;
	    		}
	    	} 

	    	if (showRateDialog)
	    	{
	    		showRatingDialog(context, editor);
	    	}

	    	// AlertDialog.show returns without waiting for a click, so this commit lands before
	    	// either button handler runs, and the handlers' own commits, such as the count reset,
	    	// are not overwritten.
	    	editor.commit();
	    }
	}

	public static void showRatingDialog(final Context context, final SharedPreferences.Editor editor)
	{
		final SharedPreferences prefs = MyApplication.prefs;
		
		// Once the review button has been pressed, the dialog is never built again, even when the
		// launch conditions hold.
		if (prefs.getBoolean("isRateclicked", false))
			return;
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    
        builder.setTitle(context.getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);

	    builder.setMessage(context.getString(R.string.txt_ReviewDesc))
	    .setPositiveButton(context.getString(R.string.txt_Review),
	    		new DialogInterface.OnClickListener()
	    {
	    	public void onClick(DialogInterface dialog, int id)
	    	{
				final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
				final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
				
				// The flag is stored before the store is opened, so it stays set even when no app
				// handles the market link and only the toast appears.
				prefs.edit().putBoolean("isRateclicked", true).commit();
				
	                try
	                {
	                    context.startActivity(rateAppIntent);
	                } catch (final ActivityNotFoundException e)
	                {
	                    Toast.makeText(context,
	                    		context.getString(R.string.txt_MarketNA),
	                            Toast.LENGTH_LONG).show();
	                }
	    	}
	    })
	    .setNegativeButton(context.getString(R.string.txt_RemindMe),
	    		new DialogInterface.OnClickListener()
	    {
	    	public void onClick(DialogInterface dialog, int id)
	    	{
		    
		        // Resetting launch_count to 0 means eight more launches are needed before the
		        // isSecondTime branch is reached.
		        prefs.edit().putBoolean("isSecondTime", true).commit();
		        prefs.edit().putLong("launch_count", 0).commit();
		        
	    	}
	    });
	    
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();    
	}
}
