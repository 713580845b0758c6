/*
 * Gson model of a club colour scheme. asColorSettings converts it into a ColorSettings by parsing
 * each colour string with Color.parseColor. Darker and lighter shades are derived by passing
 * translucent black or white overlays to ThemeUtils.mixColors. Missing or invalid colour strings
 * become 0, so those colours and any shades mixed from them start from transparent black.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;

public class ColorSettingsJson {
    @SerializedName("schemeType")
    private int theme;
    @SerializedName("primary")
    private String primaryColor;
    @SerializedName("secondary")
    private String accentColor;
    @SerializedName("warning")
    private String warningColor;
    @SerializedName("background")
    private String windowBackgroundColor;
    @SerializedName("text")
    private String textPrimaryColor;
    @SerializedName("textgray")
    private String textSecondaryColor;
    @SerializedName("buttons")
    private int buttonType;
    private String buttonTextColor;
    @SerializedName("buttonBorder")
    private String buttonBorderColor;
    @SerializedName("buttonBackground")
    private String buttonBackgroundColor;

    /**
     * ARGB translucent black with alpha 0x33, used as the overlay for the primary and warning dark
     * shades and for dark-theme secondary-2 text.
     */
    private static final int COLOR_700_OVERLAY = 0x33000000;
    /**
     * ARGB translucent white with alpha 0x99, used as the overlay for the light accent shade.
     */
    private static final int COLOR_100_OVERLAY = 0x99FFFFFF;

    public ColorSettings.Theme getTheme() {
        // Only 1 maps to LIGHT. Any other value, including the 0 Gson leaves when the key is
        // missing, gives DARK.
        return theme == 1 ? ColorSettings.Theme.LIGHT : ColorSettings.Theme.DARK;
    }

    public int getWindowBackgroundColor() {
        return getColor(windowBackgroundColor);
    }

    public int getTextPrimaryColor() {
        return getColor(textPrimaryColor);
    }

    public int getTextSecondaryColor() {
        return getColor(textSecondaryColor);
    }

    public int getPrimaryColor() {
        return getColor(primaryColor);
    }

    public int getAccentColor() {
        return getColor(accentColor);
    }

    public int getWarningColor() {
        return getColor(warningColor);
    }

    public int getButtonTextColor() {
        return getColor(buttonTextColor);
    }

    public int getButtonBorderColor() {
        return getColor(buttonBorderColor);
    }

    public int getButtonBackgroundColor() {
        return getColor(buttonBackgroundColor);
    }

    private ColorSettings.ButtonType getButtonType() {
        // Only 2 selects TYPE2; any other value falls back to TYPE1.
        return buttonType == 2 ? ColorSettings.ButtonType.TYPE2 : ColorSettings.ButtonType.TYPE1;
    }

    /**
     * Returns 0 for null. For any string Color.parseColor rejects, such as "12ab34" without the
     * leading #, it logs the error and also returns 0.
     */
    public int getColor(String color) {
        int colorResult = 0;
        try {
            if (color != null) {
                colorResult = Color.parseColor(color);
            }
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
        return colorResult;
    }

    /**
     * Each getter re-parses its string on every call, so the primary, accent and warning strings
     * are parsed again for their derived shades.
     */
    public ColorSettings asColorSettings() {
        ColorSettings colorSettings = new ColorSettings();
        colorSettings.setTheme(getTheme());
        colorSettings.setPrimaryColor(getPrimaryColor());
        colorSettings.setPrimaryDarkColor(ThemeUtils.mixColors(getPrimaryColor(), COLOR_700_OVERLAY));
        colorSettings.setAccentColor(getAccentColor());
        colorSettings.setAccent100Color(ThemeUtils.mixColors(getAccentColor(), COLOR_100_OVERLAY));
        colorSettings.setWarningColor(getWarningColor());
        colorSettings.setWarningDarkColor(ThemeUtils.mixColors(getWarningColor(), COLOR_700_OVERLAY));
        colorSettings.setWindowBackgroundColor(getWindowBackgroundColor());
        colorSettings.setTextPrimaryColor(getTextPrimaryColor());
        colorSettings.setTextSecondaryColor(getTextSecondaryColor());
        // Only the secondary-2 text shade depends on the theme: LIGHT mixes with translucent
        // white, any other theme with the dark overlay.
        colorSettings.setTextSecondary2Color(
                getTheme() == ColorSettings.Theme.LIGHT
                        ? ThemeUtils.mixColors(getTextSecondaryColor(), 0x33FFFFFF)
                        : ThemeUtils.mixColors(getTextSecondaryColor(), COLOR_700_OVERLAY));
        colorSettings.setButtonTextColor(getButtonTextColor());
        colorSettings.setButtonBorderColor(getButtonBorderColor());
        colorSettings.setButtonBackgroundColor(getButtonBackgroundColor());
        colorSettings.setButtonType(getButtonType());
        return colorSettings;
    }
}
