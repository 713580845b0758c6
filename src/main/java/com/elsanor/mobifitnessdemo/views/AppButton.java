/*
 * Styles a Button from the ColorSettings stored in Prefs. Every constructor calls init, which
 * reads the settings once and picks one of two looks by button type. TYPE1 gets a text color and a
 * background recolored from the button_bg state list. Any other type gets a state-dependent text
 * color, no press animator on Lollipop and later, and a background recolored from button2_bg with
 * a stroke added to each state. Both background paths load a StateListDrawable resource, recolor
 * its children in place by index, and install it through ViewUtils.setBackground.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class AppButton extends Button {

    public AppButton(Context context) {
        super(context);
        init();
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Colors are read only here, at construction, so a change in Prefs affects buttons created
     * afterwards, not existing ones.
     */
    private void init() {
        ColorSettings colorSettings = Prefs.getColorSettings();
        if (colorSettings.getButtonType() == ColorSettings.ButtonType.TYPE1) {
            setTextColor(colorSettings.getButtonTextColor());
            // In TYPE1 the accent color fills both the focused and normal states, and the
            // accent-100 color fills the disabled state.
            ViewUtils.setBackground(this, getBackgroundDrawable(R.drawable.button_bg, colorSettings.getAccentColor(),
                    colorSettings.getAccent100Color()));
        } else {
            setTextColor(getButton2TextColor());
            if (Config.hasLollipop()) {
                // setStateListAnimator only exists from API 21, hence the guard; passing null
                // removes the framework's pressed-state animator from this button.
                setStateListAnimator(null);
            }
            // The disabled fill is derived from the configured background color through
            // ThemeUtils.mixColors, so it follows whatever that color is set to.
            int disabledColor = ThemeUtils.mixColors(colorSettings.getButtonBackgroundColor(), 0x99FFFFFF);
            StateListDrawable background = getBackgroundDrawable(R.drawable.button2_bg,
                    colorSettings.getButtonBackgroundColor(), disabledColor);
            // Strokes are added after the fills are set; both steps edit the same child drawables
            // of one StateListDrawable.
            background = setBorderColors(background);
            ViewUtils.setBackground(this, background);
        }
    }

    private ColorStateList getButton2TextColor() {
        // ColorStateList takes the first entry whose states match, so the disabled entry must come
        // first; the empty set after it matches every other state.
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_enabled},
                new int[] {}
        };
        int[] colors = new int[] {
                Prefs.getColorSettings().getTextSecondaryColor(),
                Prefs.getColorSettings().getButtonTextColor()
        };
        return new ColorStateList(states, colors);
    }

    /**
     * The casts fix the layout of the resource: child 0 is a LayerDrawable whose first layer is a
     * GradientDrawable, and children 1 and 2 are GradientDrawables. A resource with a different
     * structure or order fails with ClassCastException or an index error.
     */
    private StateListDrawable getBackgroundDrawable(int drawableRes, int focusedColor, int disabledColor) {
        StateListDrawable drawable = (StateListDrawable) ViewUtils.getDrawable(getContext(), drawableRes);
        DrawableContainer.DrawableContainerState constantState =
                (DrawableContainer.DrawableContainerState) drawable.getConstantState();
        Drawable[] children = constantState.getChildren();
        LayerDrawable focusedDrawable = (LayerDrawable) children[0];
        GradientDrawable focusedMask = (GradientDrawable) focusedDrawable.getDrawable(0);
        focusedMask.setColor(focusedColor);

        GradientDrawable disabledMask = (GradientDrawable) children[1];
        disabledMask.setColor(disabledColor);

        GradientDrawable normalMask = (GradientDrawable) children[2];
        // The normal state reuses the focused color, so only the disabled state differs visually
        // here.
        normalMask.setColor(focusedColor);
        return drawable;
    }

    private StateListDrawable setBorderColors(StateListDrawable drawable) {
        DrawableContainer.DrawableContainerState constantState =
                (DrawableContainer.DrawableContainerState) drawable.getConstantState();
        Drawable[] children = constantState.getChildren();
        // All three states get the same stroke width; only the disabled stroke color differs.
        final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.button2_stroke_width);
        final int focusedStrokeColor = Prefs.getColorSettings().getButtonBorderColor();
        // The disabled border is computed from the configured border color, so it follows that
        // setting.
        final int disabledStrokeColor = ThemeUtils.mixColors(focusedStrokeColor, 0x88FFFFFF);
        LayerDrawable focusedDrawable = (LayerDrawable) children[0];
        GradientDrawable focusedMask = (GradientDrawable) focusedDrawable.getDrawable(0);
        focusedMask.setStroke(strokeWidth, focusedStrokeColor);
        GradientDrawable disabledMask = (GradientDrawable) children[1];
        disabledMask.setStroke(strokeWidth, disabledStrokeColor);
        GradientDrawable normalMask = (GradientDrawable) children[2];
        normalMask.setStroke(strokeWidth, focusedStrokeColor);
        return drawable;
    }
}
