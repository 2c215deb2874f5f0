/*
 * A Button that takes its text size and colour from a settings font, through GBTextView.applyFont,
 * and its background from a flat colour or a vertical two-colour gradient.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * A Button styled by the settings.
 */
public class GBButton extends Button {

    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        GBTextView.applyFont(this, font);
    }

    /** Colours the background, with the gradient where one is given and enabled, and the text. */
    public void styleButton(int backgroundColor, GBSettingsGradient backgroundGradient, int textColor) {
        // A null or disabled gradient falls back to the flat colour. An enabled gradient replaces
        // backgroundColor completely, painting startColor at the top through to endColor at the
        // bottom.
        if (backgroundGradient != null && backgroundGradient.isEnabled()) {
            setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {backgroundGradient.getStartColor(), backgroundGradient.getEndColor()}));
        } else {
            setBackgroundColor(backgroundColor);
        }
        setTextColor(textColor);
    }
}
