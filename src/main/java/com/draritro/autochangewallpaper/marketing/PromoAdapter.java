/*
 * Fills a list of promoted apps, with a header and footer around the app rows, through the
 * HeaderFooterAdapter base class. App rows show the name, the description and an icon loaded with
 * Glide. Both the row and its install button open the app's store listing by domain name. The
 * header runs a slideshow that loads the next app's first header image every six seconds, cycling
 * through the list. The footer shows underlined website and support-email links.
 */
package com.draritro.autochangewallpaper.marketing;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.draritro.autochangewallpaper.AppIntents;
import com.draritro.autochangewallpaper.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PromoAdapter extends HeaderFooterAdapter<PromotedApp> {
    private BhanuFamilyActivity activity;
    private List<PromotedApp> apps;
    /**
     * Position of the next app in the slideshow. It lives on the adapter, so a restarted slideshow
     * continues where the last one stopped.
     */
    int slideIndex = 0;

    public PromoAdapter(List<PromotedApp> apps, BhanuFamilyActivity activity) {
        super(apps, true, true);
        this.apps = apps;
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new AppViewHolder(inflater.inflate(R.layout.lib_bhanu_app_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            final PromotedApp app = getItem(position);
            appViewHolder.appNameView.setText(app.getName());
            appViewHolder.descriptionView.setText(app.getDesc());

            Glide.with(activity).load(app.getIconUrl()).into(appViewHolder.iconView);
            // Copied to a final local so the click listeners below can capture it.
            final String domain = app.getDomainName();
            appViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppIntents.openMarketListing(domain, activity);
                }
            });
            appViewHolder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppIntents.openMarketListing(domain, activity);
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Every bind of the header restarts the slideshow on that header's image.
            startSlideshow(headerViewHolder.headerImage);
        } else if (holder instanceof FooterViewHolder) {
            SpannableString websiteText = new SpannableString("www.studio.example");
            // The span covers characters 0 to 18, the whole 18-character text, so the full link is
            // underlined; a different text length needs a different end.
            websiteText.setSpan(new UnderlineSpan(), 0, 18, 0);
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.websiteView.setText(websiteText);
            footerViewHolder.websiteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketingHub.openWebsite("http://www.studio.example");
                }
            });

            SpannableString emailText = new SpannableString("dev@studio.example");
            // Uses the same 0 to 18 span, which matches this text's 18 characters.
            emailText.setSpan(new UnderlineSpan(), 0, 18, 0);
            footerViewHolder.emailView.setText(emailText);
            footerViewHolder.emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppIntents.sendSupportEmail(activity);
                }
            });
        }
    }

    /**
     * Starts a repeating slideshow on the given header image. The Timer thread only posts the
     * runnable to a Handler made on the thread that called this method, so each image load runs on
     * that thread rather than the Timer thread.
     */
    public void startSlideshow(final ImageView headerImage) {
        // Create runnable for posting
        final Handler mHandler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                // The index wraps before it is read: with three apps the ticks show indices 0, 1,
                // 2, then 0 again.
                if (slideIndex == apps.size()) {
                    slideIndex = 0;
                }
                // Post-increment reads the current index and leaves slideIndex pointing at the
                // next app.
                PromotedApp app = apps.get(slideIndex++);
                // Only each app's first header image is shown, with a cross-fade from the previous
                // picture.
                Glide.with(activity).load(app.getImgHeader1()).transition(new DrawableTransitionOptions().crossFade()).into(headerImage);
            }
        };

        // Create a timer to wake Handler. The Timer is kept on the activity; a call here cancels
        // the earlier one and its task, so one slideshow runs.
        if(activity.timer != null)
            activity.timer.cancel();
        activity.timer = new Timer();
        // schedule(task, 6000, 6000) gives the first tick after six seconds, then one every six
        // seconds until the timer is cancelled.
        activity.timer.schedule(new TimerTask() {
            public void run() {
                mHandler.post(runnable);
            }
        }, 6000, 6000);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.lib_item_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new FooterViewHolder(inflater.inflate(R.layout.lib_item_footer, parent, false));
    }

    /**
     * Holds the views of one app row, looked up once when the row view is inflated.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        TextView appNameView;
        TextView descriptionView;
        ImageView iconView;
        Button installButton;
        LinearLayout itemLayout;

        public AppViewHolder(View itemView) {
            super(itemView);
            appNameView = (TextView) itemView.findViewById(R.id.txtItemAppName);
            descriptionView = (TextView) itemView.findViewById(R.id.txtItemAppDescription);
            iconView = (ImageView) itemView.findViewById(R.id.imgItemAppIcon);
            installButton = (Button) itemView.findViewById(R.id.imgItemInstall);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.viewItem);
        }
    }

    /**
     * Holds the header image that the slideshow loads into.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerImage = (ImageView) itemView.findViewById(R.id.imgHeader);
        }
    }

    /**
     * Holds the footer's email and website text views.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView emailView;
        TextView websiteView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            emailView = (TextView) itemView.findViewById(R.id.txtEmail);
            websiteView = (TextView) itemView.findViewById(R.id.txtWebsiteLink);
        }
    }
}
