// Stand-in for the spotlight library, which no registry serves: the shared settings of a series
// of spotlights. The stand-in draws no animations, so the durations and the reveal flag are kept
// only as settings.
package com.wooplr.spotlight;

import android.graphics.Color;

public class SpotlightConfig {

    long introAnimationDuration = 400;
    boolean revealAnimationEnabled = true;
    boolean performClick;
    long fadingTextDuration = 400;
    int headingTvColor = Color.WHITE;
    int headingTvSize = 24;
    int subHeadingTvColor = Color.WHITE;
    int subHeadingTvSize = 16;
    int maskColor = 0x99000000;
    long lineAnimationDuration = 300;
    int lineAndArcColor = Color.WHITE;
    boolean dismissOnTouch = true;

    public void setIntroAnimationDuration(long duration) { introAnimationDuration = duration; }

    public void setRevealAnimationEnabled(boolean enabled) { revealAnimationEnabled = enabled; }

    public void setPerformClick(boolean performClick) { this.performClick = performClick; }

    public void setFadingTextDuration(long duration) { fadingTextDuration = duration; }

    public void setHeadingTvColor(int color) { headingTvColor = color; }

    public void setHeadingTvSize(int sizeSp) { headingTvSize = sizeSp; }

    public void setSubHeadingTvColor(int color) { subHeadingTvColor = color; }

    public void setSubHeadingTvSize(int sizeSp) { subHeadingTvSize = sizeSp; }

    public void setMaskColor(int color) { maskColor = color; }

    public void setLineAnimationDuration(long duration) { lineAnimationDuration = duration; }

    public void setLineAndArcColor(int color) { lineAndArcColor = color; }

    public void setDismissOnTouch(boolean dismissOnTouch) { this.dismissOnTouch = dismissOnTouch; }

    /** A copy, so that one spotlight's own settings do not change the shared configuration. */
    SpotlightConfig copy() {
        SpotlightConfig c = new SpotlightConfig();
        c.introAnimationDuration = introAnimationDuration;
        c.revealAnimationEnabled = revealAnimationEnabled;
        c.performClick = performClick;
        c.fadingTextDuration = fadingTextDuration;
        c.headingTvColor = headingTvColor;
        c.headingTvSize = headingTvSize;
        c.subHeadingTvColor = subHeadingTvColor;
        c.subHeadingTvSize = subHeadingTvSize;
        c.maskColor = maskColor;
        c.lineAnimationDuration = lineAnimationDuration;
        c.lineAndArcColor = lineAndArcColor;
        c.dismissOnTouch = dismissOnTouch;
        return c;
    }
}
