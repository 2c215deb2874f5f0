package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.obvizo.v2.core.common.navbar.NavbarSettings;

public final class IntentUtils {

    private IntentUtils() {
    }

    /** Opens the URL in a Custom Tab whose toolbar has the section's navbar background colour. */
    public static void startCustomBrowser(Activity activity, String url, String sectionId) {
        new CustomTabsIntent.Builder()
                .setToolbarColor(NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId))
                .build()
                .launchUrl(activity, Uri.parse(url));
    }
}
