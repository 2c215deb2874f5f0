package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvizo.v2.core.common.navbar.templates.NavbarBig;
import com.obvizo.v2.data.Settings;

/**
 * The launcher, and the target of the app's deep links ("veronanews://#!section=S&amp;item=I"):
 * shows the navbar of the section that the link names, else of the first section.
 */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSection(getIntent().getData());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showSection(intent.getData());
    }

    private void showSection(Uri link) {
        String sectionId = link == null ? null : sectionOf(link.getFragment());
        if (sectionId == null) {
            sectionId = Settings.getFirstSectionId();
        }
        NavbarBig navbar = new NavbarBig(this);
        navbar.initNavbar(sectionId, -1);
        setContentView(navbar, navbar.getLayoutParams());
    }

    /** S of a deep link's fragment "!section=S&amp;item=I", or null. */
    private static String sectionOf(String fragment) {
        if (fragment != null) {
            for (String param : fragment.split("[!&]")) {
                if (param.startsWith("section=")) {
                    return param.substring("section=".length());
                }
            }
        }
        return null;
    }
}
