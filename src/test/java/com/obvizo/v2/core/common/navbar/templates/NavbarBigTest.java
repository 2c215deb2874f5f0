/*
 * Robolectric tests of the NavbarBig template as SplashscreenActivity builds it, either from a
 * launcher intent or from a deep link that picks a section. Each call to open replaces the shared
 * activity field, so every later helper reads views from the newest activity only. Helpers find
 * views by id, and navbar reaches the template as the parent of containerNavBar. click performs a
 * click and returns whatever the click started, taken from the activity's shadow.
 */
package com.obvizo.v2.core.common.navbar.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.veronanews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavbarBigTest {

    /**
     * Set by open and read by every helper, so assertions after a second open see only the second
     * activity.
     */
    private SplashscreenActivity activity;

    private void open(Intent intent) {
        // setup() runs create, start and resume, so the navbar is filled in before any assertion
        // reads it.
        activity = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
    }

    private void open(String sectionId) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("veronanews://#!section=" + sectionId + "&item=7")));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private NavbarBig navbar() {
        // The cast assumes containerNavBar sits directly inside NavbarBig; any other nesting
        // throws ClassCastException here.
        return (NavbarBig) view(R.id.containerNavBar).getParent();
    }

    private static int color(View view) {
        // Only works for plain colour backgrounds; any other drawable makes the cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private Intent click(int id) {
        view(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue and gives null when
        // the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theLauncherShowsTheFirstSectionAndADeepLinkItsOwn() {
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("News", text(R.id.template_navbar_title));
        open("tv");
        assertEquals("TV", text(R.id.template_navbar_title));
        // An empty URI carries no section, so the activity falls back to the first section, as the
        // launcher does.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(""))); // the notification's link without ids
        assertEquals("News", text(R.id.template_navbar_title));
    }

    @Test
    public void aShownTitleWithItsBaselineActionButtonBannerAndBorder() {
        open("news");
        TextView title = view(R.id.template_navbar_title);
        assertEquals(View.GONE, view(R.id.template_navbar_title_image).getVisibility());
        // getTextSize reports pixels, so this compares the size after unit conversion.
        assertEquals(24f, title.getTextSize(), 0f);
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        // Besides the flat white text colour, the title paint carries a shader.
        assertNotNull(title.getPaint().getShader());
        assertEquals("Every day", text(R.id.template_navbar_baseline));
        TextView button = view(R.id.template_navbar_action_button);
        assertEquals("Radio", button.getText().toString());
        assertEquals(0xFF1E90FF, color(button));
        assertEquals(0xFFFFFFFF, button.getCurrentTextColor());
        BitmapDrawable banner = (BitmapDrawable) ((ImageView) view(R.id.template_navbar_banner)).getDrawable();
        assertEquals(640, banner.getBitmap().getWidth());
        assertEquals(88, banner.getBitmap().getHeight());
        assertEquals(4, view(R.id.bottom_border).getLayoutParams().height);
        assertEquals(0xFFFFD700, color(view(R.id.bottom_border)));

        open("tv");
        assertEquals(View.GONE, view(R.id.template_navbar_baseline).getVisibility());
        open("radio");
        assertEquals(View.GONE, view(R.id.template_navbar_action_button).getVisibility());
        // With no banner bitmap for this section, the banner view holds a ColorDrawable instead of
        // a BitmapDrawable.
        assertTrue(((ImageView) view(R.id.template_navbar_banner)).getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void aHiddenTitleShowsTheTitleImage() {
        open("radio");
        ImageView image = view(R.id.template_navbar_title_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, view(R.id.template_navbar_title).getVisibility());
    }

    @Test
    public void aSubsectionNamesTheTitleUnlessTheTemplateShowsIt() {
        open("news");
        // Reinitialises the existing navbar for subsection 1 without opening a new activity; under
        // news the title becomes the subsection's name.
        navbar().initNavbar("news", 1);
        assertEquals("Sport", text(R.id.template_navbar_title));
        navbar().initNavbar("tv", 1);
        // Under tv the title stays the section's own, so the subsection name is not shown.
        assertEquals("TV", text(R.id.template_navbar_title));
    }

    @Test
    public void theActionButtonOpensItsLink() {
        open("news");
        Intent internal = click(R.id.template_navbar_action_button);
        // An internal link is sent back to SplashscreenActivity as an explicit intent carrying the
        // deep link as data.
        assertEquals(SplashscreenActivity.class.getName(), internal.getComponent().getClassName());
        assertEquals("veronanews://#!section=radio", internal.getDataString());

        open("tv");
        Intent external = click(R.id.template_navbar_action_button);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.com/", external.getDataString());
        // An external link becomes an implicit ACTION_VIEW with no component, left for the system
        // to resolve.
        assertNull(external.getComponent());
    }

    @Test
    public void theTitleGoesHomeAndTheBackgroundRules() {
        open("news");
        Intent home = click(R.id.template_navbar_title);
        assertEquals(SplashscreenActivity.class.getName(), home.getComponent().getClassName());
        // Going home starts the splash activity with no data, the same as a launch without a deep
        // link.
        assertNull(home.getData());
        assertFalse(navbar().isNavbarTranslucent());
        navbar().setBackgroundOverlayColor(0x80FF0000);
        // The overlay colour, alpha included, becomes containerNavBar's background unchanged.
        assertEquals(0x80FF0000, color(view(R.id.containerNavBar)));

        open("radio");
        assertTrue(navbar().isNavbarTranslucent());
    }
}
