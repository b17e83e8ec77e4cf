/*
 * Hosts the app's main screen: a navigation drawer, a toolbar, a floating button that opens
 * FolderInfoActivity, and a content area where showFragment swaps in HomeFragment or
 * SettingsFragment. On creation it applies the dark theme from preferences. It then either runs
 * the spotlight intro on the floating button or shows the home fragment with a rating prompt. The
 * intro path sets the "isintroon" preference. The floating button reads that preference to open
 * FolderInfoActivity in its "intro" mode, and the intro's own click listener opens that activity
 * with the same action.
 */
package com.draritro.autochangewallpaper;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.draritro.autochangewallpaper.imaging.RateReminder;
import com.draritro.autochangewallpaper.marketing.aboutAppActivity;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate. showIntro targets it and the navigation handler toggles its
     * visibility, so neither may run before onCreate has found it.
     */
    FloatingActionButton fab;
    boolean introActive = false;

    /**
     * Wraps the floating button in a spotlight showing the intro title and subtitle. Tapping it
     * shows the home fragment and opens FolderInfoActivity with action "intro".
     */
    private void showIntro(SpotlightView.Builder builder, String usageId) {
        introActive = true;
        builder
                .target(fab)
                .introAnimationDuration(400)
                .enableRevalAnimation(true)
                .performClick(false)
                .fadeinTextDuration(400)
                .headingTvColor(Color.parseColor("#b29cda"))
                .headingTvSize(32)
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .maskColor(Color.parseColor("#80000000"))
                .lineAnimDuration(400)
                .lineAndArcColor(ContextCompat.getColor(this, R.color.colorAccent))
                .headingTvText(getString(R.string.intro_1_title))
                .subHeadingTvText(getString(R.string.intro_1_subtitle))
                .dismissOnTouch(true)
                .enableDismissAfterShown(false)
                .usageId(
                        usageId);
        // Showing is posted to the button's queue so it runs after the current layout pass, once
        // the button has a position to highlight. Because callers run on the main thread, the
        // listener set below is already attached when it shows.
        fab.post(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
        builder.setListener(new SpotlightListener() {
            @Override
            public void onUserClicked(String s) {
                showFragment(new HomeFragment(), MainActivity.this);
                Intent i = new Intent(MainActivity.this, FolderInfoActivity.class);
                i.setAction("intro");
                startActivity(i);
            }
        });

    }

    private void launchIntro() {
        introActive = false;
        // The flag is stored here as well, so the help item also makes later floating-button taps
        // open FolderInfoActivity in intro mode.
        MyApplication.prefs.edit().putBoolean("isintroon", true).commit();
        SpotlightView.Builder builder = new SpotlightView.Builder(this);
        if (!introActive) {
            showIntro(builder, "FolderInfoActivity");
        }
    }

    /**
     * Replaces whatever fragment is in content_main, under the tag "fragment", using the given
     * activity's fragment manager rather than this one's.
     */
    public void showFragment(Fragment fragment, AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_main, fragment, "fragment");
        fragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();

    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // The button is hidden first and only the home and help items turn it back on, so every
        // other item leaves it hidden.
        fab.setVisibility(View.GONE);
        if (id == R.id.nav_home) {
            showFragment(new HomeFragment(), this);
            fab.setVisibility(View.VISIBLE);
        } else if (id == R.id.nav_setting) {
            showFragment(new SettingsFragment(), this);
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, aboutAppActivity.class));
            fab.setVisibility(View.GONE);
        } else if (id == R.id.nav_share) {
            AppIntents.shareApp(this);
        } else if (id == R.id.nav_help) {
            // Help returns early: it closes the drawer itself, shows the home fragment with the
            // button visible and restarts the intro on it.
            showFragment(new HomeFragment(), this);
            fab.setVisibility(View.VISIBLE);
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            launchIntro();
            return true;
        } else if (id == R.id.nav_suggest) {
            AppIntents.sendSupportEmail();
        } else if (id == R.id.nav_moreapps) {
            AppIntents.openFamilyApp(this);
        } else if (id == R.id.nav_rateus) {
            AppIntents.openOwnMarketPage(this);
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer already closed does it go back as
        // usual.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the dark style applies
        // to the inflated views.
        if(MyApplication.prefs.getBoolean("isDarkTheme",false)==true){
            setTheme(R.style.ThemeBaseDark);
        }
        super.onCreate(savedInstanceState);

        // Bar colours can only be set from Lollipop on, and they need the system-bar-backgrounds
        // flag to take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }


        // Kept in a static field so other code can reach the visible activity.
        MyApplication.currentActivity = this;
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(MainActivity.this, FolderInfoActivity.class);
                i.putExtra("_id", 0);
                // While the intro flag is set, the folder screen is opened in its "intro" mode as
                // well.
                if (MyApplication.prefs.getBoolean("isintroon", false))
                    i.setAction("intro");
                // From Lollipop the button animates into the next screen through a shared-element
                // transition named by transition_app_icon. Older versions slide the new screen in
                // instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    String transitionName = getResources().getString(R.string.transition_app_icon);
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(MainActivity.this,
                                    view, transitionName);
                    startActivity(i, options.toBundle());
                } else {
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
                }


            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The link in the drawer header opens an external page through AppIntents.
        navigationView.findViewById(R.id.viewJoinGPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppIntents.openUrl("https://www.facebook.com/pg/example-page/posts/", MainActivity.this);
            }
        });
        navigationView.setNavigationItemSelectedListener(this);


        // The intro runs when this activity was started with action "intro" or when it has never
        // been shown. It sets the first-run and trial flags, so later plain launches take the else
        // branch. While the intro is on screen, the home fragment appears only after the user taps
        // the spotlight.
        if ((getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("intro")) ||
                MyApplication.prefs.getBoolean("firsttime_introshown", false) == false) {
            MyApplication.prefs.edit().putBoolean("trialmessageshown", true).commit();
            MyApplication.prefs.edit().putBoolean("firsttime_introshown", true).commit();
            MyApplication.prefs.edit().putBoolean("isintroon", true).commit();
            launchIntro();
        } else {
            RateReminder.maybeShowRatingPrompt(MainActivity.this);
            showFragment(new HomeFragment(), this);
        }


        // These run on every creation, whichever branch was taken above.
        AppIntents.maybeAskForRating(this);
        AppIntents.maybeInviteToCommunity(this);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Handled items still fall through to the superclass, so the method returns the
        // superclass's result rather than true.
        if (id == R.id.action_suggest) {
            AppIntents.sendSupportEmail();
        } else if (id == R.id.action_moreapps) {
            AppIntents.openFamilyApp(this);
        } else if (id == R.id.action_ad1) {
            AppIntents.openMarketListing("com.example.recentapps", this);
        }

        return super.onOptionsItemSelected(item);
    }


}
