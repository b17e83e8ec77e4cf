/*
 * Shows the feedback popup without a title bar and resets the saved launch count to 0 when it
 * opens. Its close control shows a thanks toast at the top of the screen, then finishes the popup.
 */
package com.draritro.autochangewallpaper.marketing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.draritro.autochangewallpaper.MyApplication;
import com.draritro.autochangewallpaper.R;

public class FeedbackPopupActivity extends Activity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_popup);

        // The count is reset as soon as the popup is created, whether or not the user taps close.
        MyApplication.prefs.edit().putLong("launch_count", 0).commit();

        findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(FeedbackPopupActivity.this, getString(R.string.txt_Thanks) , Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                finish();
            }
        });
    }
}
