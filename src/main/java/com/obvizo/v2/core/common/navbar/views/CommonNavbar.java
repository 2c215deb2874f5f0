/*
 * Abstract RelativeLayout base for the navbar templates. Each constructor inflates the layout
 * named by getLayoutID into this view and then calls inflateViews, where subclasses bind the
 * protected view fields. initNavbar then calls initNavbarUI and after it centerTitle. getLayoutID
 * and inflateViews run from this constructor, before the subclass's own field initialisers have
 * run.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * Base of the navbar templates: inflates the template's layout and initialises it for a section.
 */
public abstract class CommonNavbar extends RelativeLayout {

    /**
     * Bound by the subclass in inflateViews; null until then.
     */
    protected ImageView mBackground;
    protected GBTextView mTitle;
    protected ImageView mTitleImage;
    protected LinearLayout mButtonsLeftContainer;
    protected LinearLayout mButtonsRightContainer;
    protected ImageView mCircleBandArrow;
    protected View mBottomBorder;

    protected String mSectionId;
    /**
     * Set by subclasses in initNavbarUI. It stays 0 until then, which isNavbarTranslucent treats
     * as translucent.
     */
    protected int backgroundColor;
    protected GBSettingsGradient gradientBackground;
    protected boolean titleImageMode;
    /** The navbar's height in pixels. */
    protected int navbarHeight;

    /** Goes back to the app's home. */
    protected final OnClickListener onLogoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing
            // SplashscreenActivity in the task.
            getContext().startActivity(new Intent(getContext(), SplashscreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    };

    public CommonNavbar(Context context) {
        super(context);
        init();
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonNavbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Converts 160 dp to pixels: a density of 2.0 gives 320 and 3.0 gives 480, with the cast
        // truncating any fraction.
        navbarHeight = (int) (160 * getResources().getDisplayMetrics().density);
        // With this view as the root, the layout's views are added as its children, so
        // inflateViews can find them.
        inflate(getContext(), getLayoutID(), this);
        inflateViews();
    }

    /**
     * Initialises the navbar for a section.
     *
     * @param sectionId the section id
     * @param subsectionId the current subsection id, or -1
     */
    public void initNavbar(String sectionId, int subsectionId) {
        initNavbarUI(sectionId, subsectionId);
        // Runs after initNavbarUI, so the title text and views are already set when it is centred.
        centerTitle();
    }

    /** True where the navbar's background colour is not opaque. */
    public boolean isNavbarTranslucent() {
        // An alpha of 255 is opaque; a colour such as #80FFFFFF (alpha 128) counts as translucent.
        return Color.alpha(backgroundColor) < 255;
    }

    protected abstract void centerTitle();

    protected abstract void inflateViews();

    protected abstract void initNavbarUI(String sectionId, int subsectionId);

    public abstract void refreshNavbarState(int upid);

    public abstract void notifyScrollChanged(int l, int t, int oldt);

    public abstract void notifyLeftButtonShown();

    protected abstract int getTemplate();

    protected abstract int getLayoutID();

    public abstract void setBackgroundOverlayColor(int color);
}
