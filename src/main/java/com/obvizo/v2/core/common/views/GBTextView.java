package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * A TextView styled by the settings.
 */
public class GBTextView extends TextView {

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        applyFont(this, font);
    }

    /** Paints the text from the gradient's start colour at its top to its end colour below. */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        getPaint().setShader(new LinearGradient(0, 0, 0, getTextSize(),
                gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.CLAMP));
        invalidate();
    }

    /** Sets a view's text size and colour from a font, where there is one. */
    static void applyFont(TextView view, GBSettingsFont font) {
        if (font != null) {
            view.setTextSize(font.getSize());
            view.setTextColor(font.getColor());
        }
    }
}
