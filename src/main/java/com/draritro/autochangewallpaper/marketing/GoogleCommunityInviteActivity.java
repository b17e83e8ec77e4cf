/*
 * Shows an invite screen with no title bar. The close control only finishes the screen. Tapping
 * the image records in preferences that it was clicked and opens a web page, leaving this screen
 * open.
 */
package com.draritro.autochangewallpaper.marketing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.draritro.autochangewallpaper.AppIntents;
import com.draritro.autochangewallpaper.MyApplication;
import com.draritro.autochangewallpaper.R;

public class GoogleCommunityInviteActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_google_community);
        setTitle("");

        findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.invite_friends_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is only set to true here; nothing on this screen clears it.
                MyApplication.prefs.edit().putBoolean("isGPlusclicked", true).commit();
                AppIntents.openUrl("https://www.facebook.com/pg/example-page/posts/", GoogleCommunityInviteActivity.this);
            }
        });
    }
}
