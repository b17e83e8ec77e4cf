/*
 * Shows the about screen: colours the status and navigation bars on Android 5.0 and later, enables
 * the up button, loads a promotional image and shows the installed version name. Taps on its
 * buttons, icons, link and promo card all go through one click handler. Each tap opens a store
 * page, the screen from AppIntents.openFamilyApp, or a web page.
 */
package com.draritro.autochangewallpaper.marketing;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draritro.autochangewallpaper.AppIntents;
import com.draritro.autochangewallpaper.R;

public class aboutAppActivity extends AppCompatActivity implements View.OnClickListener{

    Button rateUsButton, shareButton;
    ImageView adImage, facebookIcon, twitterIcon;
    CardView cardAd;

    TextView websiteLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the check. The
        // bar-backgrounds flag lets the window draw these colours.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarColor = getResources().getColor(R.color.colorPrimaryDark);
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(statusBarColor);
        }
        setContentView(R.layout.aboutapp_layout);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // Needs a theme with an action bar, since getSupportActionBar returns null otherwise.
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.txt_Aboutapp);

        adImage = (ImageView) findViewById(R.id.imgAd1);
        adImage.setOnClickListener(this);
        Glide.with(this).load("https://i.imgur.com/Y87yuPU.png").into(adImage);

        cardAd = (CardView) findViewById(R.id.viewAd1);
        cardAd.setOnClickListener(this);


        rateUsButton = (Button) findViewById(R.id.btnRateUs);
        rateUsButton.setOnClickListener(this);
        shareButton = (Button) findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);

        websiteLink = (TextView) findViewById(R.id.txtYogeshDama);
        websiteLink.setOnClickListener(this);

        facebookIcon = (ImageView) findViewById(R.id.imgFB);
        facebookIcon.setOnClickListener(this);
        twitterIcon = (ImageView) findViewById(R.id.imgTweeter);
        twitterIcon.setOnClickListener(this);

        //version
        TextView versionTextView = (TextView) findViewById(R.id.txtVersion);
        try {
            // Flag 0 asks only for basic package info. The version name comes from the installed
            // package, and "Version: ?" is shown if the lookup fails.
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            String version = pInfo.versionName;
            versionTextView.setText("Version: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            versionTextView.setText("Version: ?");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; each view set up in onCreate uses this activity
        // as its listener.
        switch (v.getId()) {
            case R.id.btnRateUs:
                AppIntents.openOwnMarketPage(this);
                break;
            case R.id.btnShare:
                AppIntents.openFamilyApp(this);
                break;
            case R.id.imgFB:
                // Both social-network URLs are built from a string resource with this app's
                // package name appended.
                String facebookUrl = getString(R.string.txt_url_facebook) + getPackageName();
                AppIntents.openUrl(facebookUrl, this);
                break;
            case R.id.imgTweeter:
                AppIntents.openUrl(getString(R.string.txt_url_tweeter) + getPackageName(), this);
                break;
            case R.id.txtYogeshDama:
                AppIntents.openUrl("http://www.studio.example", this);
                break;
            case R.id.viewAd1:
                // This case has no break and falls into default, which does nothing more.
                AppIntents.openMarketListing("com.greatapps.appssalesfree", this);
            default:
                //do nothing
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
