// Stand-in for the spotlight library, which no registry serves: show() lays a full-screen overlay
// in the mask colour over the activity, rings the target in the line colour and puts the heading
// and subheading next to it. A click or touch removes the overlay, clicks the target when
// performClick is set, and calls the listener (read at that moment) with the usage id. No
// animations are drawn, so the durations and enableDismissAfterShown have nothing to act on.
package com.wooplr.spotlight;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {

    private final Builder builder;
    private final View texts;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dismissed;

    SpotlightView(Activity activity, Builder builder, View texts) {
        super(activity);
        this.builder = builder;
        this.texts = texts;
        setWillNotDraw(false);
        setClickable(true);
        // The mask covers the whole screen, the target included, whereas the Spotlight library
        // cuts a clear circle in its mask so the target shows through.
        setBackgroundColor(builder.config.maskColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(builder.config.lineAndArcColor);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** The target's bounds in this overlay now (it may have been laid out or scrolled since show), or null. */
    private Rect targetRect() {
        if (builder.target == null) return null;
        int[] pos = new int[2], own = new int[2];
        builder.target.getLocationInWindow(pos);
        getLocationInWindow(own);
        int x = pos[0] - own[0], y = pos[1] - own[1];
        return new Rect(x, y, x + builder.target.getWidth(), y + builder.target.getHeight());
    }

    /**
     * Rings the target and puts the texts below a target in the upper half, above one in the
     * lower half, centred with no target; read at each draw so they follow the target.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect r = targetRect();
        float y = (getHeight() - texts.getHeight()) / 2f;
        if (r != null) {
            float pad = 8 * getResources().getDisplayMetrics().density;
            canvas.drawRoundRect(new RectF(r.left - pad, r.top - pad, r.right + pad, r.bottom + pad), pad, pad, ringPaint);
            y = r.centerY() < getHeight() / 2 ? r.bottom + pad : r.top - pad - texts.getHeight();
        }
        if (texts.getY() != y) texts.setY(y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is taken so nothing under the overlay reacts; lifting the finger dismisses.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect r = targetRect();
            boolean onTarget = r != null && r.contains((int) event.getX(), (int) event.getY());
            if (builder.config.dismissOnTouch || onTarget) dismiss();
        }
        return true;
    }

    /** Removes the overlay once and hands the tap on. */
    public void dismiss() {
        if (dismissed) return;
        dismissed = true;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (builder.config.performClick && builder.target != null) builder.target.performClick();
        if (builder.listener != null) builder.listener.onUserClicked(builder.usageId);
    }

    public static class Builder {

        private final Activity activity;
        SpotlightConfig config = new SpotlightConfig();
        View target;
        String usageId;
        SpotlightListener listener;
        private CharSequence headingText = "";
        private CharSequence subHeadingText = "";
        private boolean dismissAfterShown;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setConfiguration(SpotlightConfig configuration) {
            if (configuration != null) config = configuration.copy();
            return this;
        }

        public Builder target(View view) { target = view; return this; }

        public Builder usageId(String id) { usageId = id; return this; }

        public Builder setListener(SpotlightListener l) { listener = l; return this; }

        public Builder headingTvText(CharSequence text) { headingText = text; return this; }

        public Builder subHeadingTvText(CharSequence text) { subHeadingText = text; return this; }

        public Builder introAnimationDuration(long d) { config.introAnimationDuration = d; return this; }

        public Builder enableRevalAnimation(boolean b) { config.revealAnimationEnabled = b; return this; }

        public Builder performClick(boolean b) { config.performClick = b; return this; }

        public Builder fadeinTextDuration(long d) { config.fadingTextDuration = d; return this; }

        public Builder headingTvColor(int color) { config.headingTvColor = color; return this; }

        public Builder headingTvSize(int sizeSp) { config.headingTvSize = sizeSp; return this; }

        public Builder subHeadingTvColor(int color) { config.subHeadingTvColor = color; return this; }

        public Builder subHeadingTvSize(int sizeSp) { config.subHeadingTvSize = sizeSp; return this; }

        public Builder maskColor(int color) { config.maskColor = color; return this; }

        public Builder lineAnimDuration(long d) { config.lineAnimationDuration = d; return this; }

        public Builder lineAndArcColor(int color) { config.lineAndArcColor = color; return this; }

        public Builder dismissOnTouch(boolean b) { config.dismissOnTouch = b; return this; }

        public Builder enableDismissAfterShown(boolean b) { dismissAfterShown = b; return this; }

        /** Adds a new overlay to the activity's decor view; every call shows one. */
        public SpotlightView show() {
            // Nothing records the usage id, so a spotlight with an id that was already shown
            // appears again on every call, unlike the Spotlight library, which shows each usage id
            // only once.
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            texts.setPadding(pad, pad, pad, pad);
            // Mask once more behind the texts, so the screen under them does not show through.
            texts.setBackgroundColor(config.maskColor);
            TextView heading = new TextView(activity);
            heading.setText(headingText);
            heading.setTextColor(config.headingTvColor);
            heading.setTextSize(config.headingTvSize);
            TextView subHeading = new TextView(activity);
            subHeading.setText(subHeadingText);
            subHeading.setTextColor(config.subHeadingTvColor);
            subHeading.setTextSize(config.subHeadingTvSize);
            texts.addView(heading);
            texts.addView(subHeading);
            SpotlightView overlay = new SpotlightView(activity, this, texts);
            overlay.addView(texts, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            decor.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlay.bringToFront();
            return overlay;
        }
    }
}
