/*
 * Shows the promoted apps. onCreate sets up the toolbar with an up arrow. loadApps parses the
 * bundled XML with a SAX AppListParser, and the parsed list goes to a PromoAdapter that is also
 * given this activity.
 */
package com.draritro.autochangewallpaper.marketing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.draritro.autochangewallpaper.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.xml.parsers.SAXParserFactory;

/**
 * "More apps" screen: the promoted apps listed in res/raw/app_list.xml, shown by PromoAdapter
 * with a slideshow header and a footer. timer is created by PromoAdapter for the slideshow and
 * cancelled here when the screen is destroyed.
 */
public class BhanuFamilyActivity extends AppCompatActivity {

    /**
     * Public so it can be set from outside this class. It stays null until then, which onDestroy
     * allows for.
     */
    public Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bhanu_family);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.txt_familyTitle);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PromoAdapter(loadApps(), this));
    }

    /**
     * A list that cannot be read or parsed gives no apps.
     */
    private List<PromotedApp> loadApps() {
        AppListParser parser = new AppListParser();
        // try-with-resources closes the raw stream whether parsing succeeds or throws.
        try (InputStream in = getResources().openRawResource(R.raw.app_list)) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
        } catch (Exception e) {
            // A failure partway through throws away any apps already read, not just the rest.
            return new ArrayList<>();
        }
        // A parser that returns null becomes an empty list, so the adapter never gets null.
        return parser.getApps() != null ? parser.getApps() : new ArrayList<PromotedApp>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy, so no later timer task runs against a destroyed
        // screen.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }
}
