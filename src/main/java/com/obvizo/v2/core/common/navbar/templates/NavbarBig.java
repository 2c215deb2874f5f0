package com.obvizo.v2.core.common.navbar.templates;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBButton;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.veronanews.R;

/**
 * Navbar Template: Big image (option 2)
 *
 * Responsible of handling all UI operation on the navbar. Import settings and apply it
 * in order to be able to display the associated template within a generic framework.
 * Template used: big banner image.
 *
 */
public class NavbarBig extends CommonNavbar {
    /** Log tag. */
    private static final String TAG = "NavbarBig";

    private RelativeLayout container;

    /**
     * A value of 2 makes this navbar report itself as translucent.
     */
    public int mNavbarEffect = 0;
    private GBButton mActionButton;
    private GBTextView mBaseline;


    /**
     * Instantiates a new navbar big.
     *
     * @param context the context
     */
    public NavbarBig(Context context){
        super(context);
    }

    /**
     * Instantiates a new navbar big.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public NavbarBig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new navbar big.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public NavbarBig(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Intentionally empty: the title position comes from the navbar_big layout.
     */
    @Override
    protected void centerTitle() {
    }

    /**
     * Inflate the views (xml) with the Java variables (views).
     */
    protected void inflateViews() {
        // Every id must exist in R.layout.navbar_big with the field's type, or findViewById returns
        // null and the later setup fails.
        mBackground = findViewById(R.id.template_navbar_banner);
        mTitle = findViewById(R.id.template_navbar_title);
        mTitleImage = findViewById(R.id.template_navbar_title_image);
        mButtonsLeftContainer = findViewById(R.id.template_navbar_buttons_left);
        mButtonsRightContainer = findViewById(R.id.template_navbar_buttons_right);
        container = findViewById(R.id.containerNavBar);
        mCircleBandArrow = findViewById(R.id.template_navbar_arrow);
        mBaseline = findViewById(R.id.template_navbar_baseline);
        mActionButton = findViewById(R.id.template_navbar_action_button);
    }

    /**
     * Gets the navbar container view.
     *
     * @return the container
     */
    public View getContainer(){
        return container;
    }

    /**
     * Initialize the general navbar UI.
     *
     * @param sectionId the section id
     * @param subsectionId The current subsection id
     */
    protected void initNavbarUI(String sectionId, int subsectionId) {
        // Set first: the lookups below and the action button click listener read mSectionId.
        mSectionId = sectionId;

        backgroundColor = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId);
        gradientBackground = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolorgradient(sectionId);
        mNavbarEffect = NavbarSettings.getGbsettingsSectionsNavbarEffect(sectionId);

        // Title
        mTitle.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarTitlefont(sectionId));
        mTitle.setIncludeFontPadding(false);
        GBSettingsGradient gradientTitle = NavbarSettings.getGbsettingsSectionsNavbarTitlefontColorgradient(sectionId);
        if(gradientTitle.isEnabled()){
            mTitle.setGBSettingsGradient(gradientTitle);
        }

        String titleImage = NavbarSettings.getGbsettingsSectionsNavbarTitleimageImageUrl(sectionId);

        // Showing the title takes priority over the title image. If neither applies, both views
        // keep their current visibility.
        if(NavbarSettings.getGbsettingsSectionsNavbarShowTitle(mSectionId)){
            titleImageMode = false;
            mTitle.setVisibility(View.VISIBLE);
            mTitleImage.setVisibility(View.GONE);

            SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(sectionId);
            String title;
            if (categoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND
                    || categoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
                title = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
            } else {
                // Update title from subsections service if any
                if (Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId) &&
                        Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1) {
                    if (subsectionId != -1) {
                        title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionId);
                    } else {
                        title = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
                    }
                } else {
                    title = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
                }
            }

            // An invalid title leaves the previous text in place.
            if (Utils.isStringValid(title)) {
                mTitle.setText(title);
            }
        } else if(titleImage != null && !"".equals(titleImage)){
            titleImageMode = true;
            mTitle.setVisibility(View.GONE);
            mTitleImage.setVisibility(View.VISIBLE);
            mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(titleImage));
        }

        // Baseline
        String baseline = NavbarSettings.getGbsettingsSectionsNavbarBaseline(mSectionId);
        if(Utils.isStringValid(baseline)){
            mBaseline.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarBaselineFont(mSectionId));
            mBaseline.setText(baseline);
            mBaseline.setVisibility(View.VISIBLE);
        } else {
            mBaseline.setVisibility(View.GONE);
        }

        // Action button
        final String actionButtonTitle = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitle(mSectionId);
        if(Utils.isStringValid(actionButtonTitle)) {
            mActionButton.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId));
            mActionButton.setText(actionButtonTitle);
            mActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read at click time, not when the button is set up. Internal links
                    // are tried first; otherwise the browser opens. The context must be an
                    // Activity.
                    String url = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonUrl(mSectionId);
                    // Process internal links
                    if (!GBLinksManager.instance().processInternalLink(
                            url, GBLinkContextBundle.createSectionContext(getContext(), url, mSectionId))) {
                        // Open url in a web browser
                        IntentUtils.startCustomBrowser((Activity) getContext(), url, mSectionId);
                    }
                }
            });
            // The button text color comes from the title font color.
            mActionButton.styleButton(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(mSectionId),
                    null,
                    NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId).getColor());
            mActionButton.setVisibility(View.VISIBLE);
        } else {
            mActionButton.setVisibility(View.GONE);
        }

        // Size
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navbarHeight));

        // Image
        GBLog.i(TAG, "isImage");
        String backgroundImage = NavbarSettings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId);

        GBLog.i(TAG, "backgroundImage " + backgroundImage);
        Drawable banner = DataManager.getDefaultDrawableResized(backgroundImage, backgroundColor, 0, 40, 640, 88);

        mBackground.setImageDrawable(banner);
        initBottomBorder();

        // Both title views share the logo listener, so a tap works in either title mode.
        mTitle.setOnClickListener(onLogoClickListener);
        mTitleImage.setOnClickListener(onLogoClickListener);
    }

    /**
     * Initialise the bottom border of the navbar
     */
    private void initBottomBorder() {
        mBottomBorder = findViewById(R.id.bottom_border);

        // The cast requires bottom_border to be a direct child of a RelativeLayout.
        RelativeLayout.LayoutParams bottomBorderLayoutParams = (RelativeLayout.LayoutParams)mBottomBorder.getLayoutParams();
        bottomBorderLayoutParams.height = NavbarSettings.getGbsettingsSectionsNavbarBorderheight(mSectionId);
        mBottomBorder.setLayoutParams(bottomBorderLayoutParams);
        mBottomBorder.setBackgroundColor(NavbarSettings.getGbsettingsSectionsNavbarBorderColor(mSectionId));
    }

    /**
     * Update the navbar with the current up item.
     *
     * @param upid the upid
     */
    @Override
    public void refreshNavbarState(int upid){
    }

    @Override
    public void notifyScrollChanged(int l, int t, int oldt) {
    }

    @Override
    public void notifyLeftButtonShown() {
    }

    /**
     * Gets the template.
     *
     * @return the template id
     */
    @Override
    protected int getTemplate(){
        // Matches "option 2" in the class description.
        return 2;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.navbar_big;
    }

    @Override
    public boolean isNavbarTranslucent() {
        return super.isNavbarTranslucent() || mNavbarEffect == 2;
    }

    /**
     * Set the color for the overlay of the background of the navbar, applied to the container view.
     *
     * @param color the overlay color
     */
    @Override
    public void setBackgroundOverlayColor(int color){
        // The overlay goes on the container behind the banner ImageView, not on the image itself.
        container.setBackgroundColor(color);
    }
}
