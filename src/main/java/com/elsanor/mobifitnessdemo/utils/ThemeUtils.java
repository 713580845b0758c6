package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.elsanor.mobifitnessdemo.api.models.ColorSettings;

/**
 * Colours and drawables derived from the current colour scheme (Prefs.getColorSettings).
 */
public class ThemeUtils {

    private static final int PRESSED_OVERLAY = 0x33000000;

    /**
     * Draws overlay over base with the overlay's alpha. For example, 0x33000000 over an opaque
     * colour darkens it by 20%.
     */
    public static int mixColors(int base, int overlay) {
        float overlayAlpha = Color.alpha(overlay) / 255f;
        float baseAlpha = Color.alpha(base) / 255f;
        float alpha = overlayAlpha + baseAlpha * (1 - overlayAlpha);
        if (alpha == 0) {
            return Color.TRANSPARENT;
        }
        int red = mixChannel(Color.red(base), baseAlpha, Color.red(overlay), overlayAlpha, alpha);
        int green = mixChannel(Color.green(base), baseAlpha, Color.green(overlay), overlayAlpha, alpha);
        int blue = mixChannel(Color.blue(base), baseAlpha, Color.blue(overlay), overlayAlpha, alpha);
        return Color.argb(Math.round(alpha * 255), red, green, blue);
    }

    private static int mixChannel(int base, float baseAlpha, int overlay, float overlayAlpha, float alpha) {
        return Math.round((overlay * overlayAlpha + base * baseAlpha * (1 - overlayAlpha)) / alpha);
    }

    /**
     * Badge background; drawn as a circle when its bounds are square.
     */
    public static Drawable getNotificationCounterBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Larger than any badge, so the ends are fully round.
        drawable.setCornerRadius(1000);
        drawable.setColor(Prefs.getColorSettings().getWarningColor());
        return drawable;
    }

    public static int getPrizeCardBackground() {
        ColorSettings colorSettings = Prefs.getColorSettings();
        return colorSettings.getTheme() == ColorSettings.Theme.LIGHT
                ? Color.WHITE
                : mixColors(colorSettings.getWindowBackgroundColor(), 0x1AFFFFFF);
    }

    /**
     * Fades from transparent at the top to the window background at the bottom, over the end of
     * the collapsed club description.
     */
    public static Drawable getClubDescriptionOverlay() {
        int background = Prefs.getColorSettings().getWindowBackgroundColor();
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{background & 0x00FFFFFF, background});
    }

    public static int getPressedAccentColor() {
        return mixColors(Prefs.getColorSettings().getAccentColor(), PRESSED_OVERLAY);
    }

    /**
     * The theme's hint text colour.
     */
    public static int hintColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.textColorHint});
        int color = array.getColor(0, Prefs.getColorSettings().getTextSecondaryColor());
        array.recycle();
        return color;
    }

    /**
     * Accent when selected, the icon colour otherwise.
     */
    public static ColorStateList drawerIconColor() {
        return selectedStateList(Prefs.getColorSettings().getAccentColor(), Prefs.getColorSettings().getIconColor());
    }

    /**
     * Accent when selected, the primary text colour otherwise.
     */
    public static ColorStateList drawerTextColor() {
        return selectedStateList(Prefs.getColorSettings().getAccentColor(), Prefs.getColorSettings().getTextPrimaryColor());
    }

    private static ColorStateList selectedStateList(int selectedColor, int color) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{selectedColor, color});
    }
}
