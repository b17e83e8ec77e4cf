/*
 * Shows a rating popup without a title bar and resets the saved launch count to 0 when it opens
 * and again on close. Any rating change records that rating was used. It then opens either this
 * app's store page or the feedback popup, and finishes this popup.
 */
package com.draritro.autochangewallpaper.marketing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

import com.draritro.autochangewallpaper.AppIntents;
import com.draritro.autochangewallpaper.MyApplication;
import com.draritro.autochangewallpaper.R;

public class RatingPopupActivity extends Activity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_popup);

        MyApplication.prefs.edit().putLong("launch_count", 0).commit();

        findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.prefs.edit().putLong("launch_count", 0).commit();
                finish();
            }
        });

        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                MyApplication.prefs.edit().putBoolean("isRateclicked", true).commit();

                // Only a rating set by the user and above 2 goes to the store page. A rating of 2
                // or below, or a change not made by the user, opens the feedback popup.
                if(fromUser && rating>2) {
                    AppIntents.openOwnMarketPage(RatingPopupActivity.this);
                }else{
                    // The feedback popup is started from the activity held in
                    // MyApplication.currentActivity rather than from this one.
                    AppIntents.openFeedbackPopup(MyApplication.currentActivity);
                }
                finish();
            }
        });
    }
}
