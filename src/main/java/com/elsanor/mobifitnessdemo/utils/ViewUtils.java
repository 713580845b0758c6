/*
 * Static helpers for views: finding or adding fragments by class, tinted and theme drawables,
 * touch-feedback backgrounds, spinner adapters, screen hit tests and single-side padding. The
 * helpers share no state besides the pressed overlay constant. The touch-feedback background and
 * the pressed colour before Lollipop both use that overlay, mixed through ThemeUtils.mixColors,
 * and the Config version checks pick which API to call.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;

import java.util.List;

public class ViewUtils {

    /**
     * The ripple colour from Lollipop on, and the layer mixed over the base colour for the pressed
     * state before that.
     */
    private static final int PRESSED_OVERLAY = 0x33000000;

    /**
     * Returns the fragment of this class already in the activity (found by its class name as tag),
     * or adds a new headless one.
     */
    public static <T extends Fragment> T findOrAddFragment(FragmentActivity activity, Class<T> cls) {
        return findOrAddFragment(activity, cls, 0);
    }

    /**
     * Same, adding a new fragment into the given container (0 for none).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findOrAddFragment(FragmentActivity activity, Class<T> cls, @IdRes int containerId) {
        // The fully qualified class name is the tag, so a fragment of the same class added under
        // another tag is not found here.
        String tag = cls.getName();
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            try {
                // Needs an accessible no-argument constructor; otherwise the reflective exception
                // is rethrown unchecked below.
                fragment = cls.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            // commit only schedules the transaction, so the returned fragment is not attached yet
            // when this method returns, and committing after the activity saved its state throws
            // IllegalStateException.
            activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
        }
        return fragment;
    }

    public static Drawable getDrawable(Context context, @DrawableRes int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * A copy of the drawable, so other users of the resource keep their colour.
     */
    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableRes, @ColorInt int color) {
        Drawable drawable = getDrawable(context, drawableRes).mutate();
        // SRC_IN keeps the drawable's own alpha and replaces its colour, so every visible pixel
        // takes the given colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Drawable getSelectableItemBackground(Context context) {
        // Resolves the attribute from the context's theme; the array is recycled once the drawable
        // has been read.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    /**
     * A background of the given colour that shows touches: a ripple from Lollipop on, a darker
     * pressed colour before.
     */
    @SuppressLint("NewApi")
    public static Drawable makeTouchFeedbackDrawable(Context context, @ColorInt int color) {
        if (Config.hasLollipop()) {
            // A null mask lets the ripple cover the content's bounds, and the ColorDrawable fills
            // the whole view.
            return new RippleDrawable(ColorStateList.valueOf(PRESSED_OVERLAY), new ColorDrawable(color), null);
        }
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first entry that
        // matches, and the empty state set below matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(ThemeUtils.mixColors(color, PRESSED_OVERLAY)));
        drawable.addState(new int[]{}, new ColorDrawable(color));
        return drawable;
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        // View.setBackground exists only from API 16; older versions use the deprecated call.
        if (Config.hasJellyBean()) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static SpinnerAdapter getSpinnerAdapter(Context context, String[] items) {
        // Items are shown with their toString text.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * The items are the clubs themselves, shown by title.
     */
    public static SpinnerAdapter getSpinnerAdapter(Context context, List<Club> clubs) {
        // The default views would show Club.toString, so both the closed spinner view and the
        // drop-down rows are retitled with the club title.
        ArrayAdapter<Club> adapter = new ArrayAdapter<Club>(context, android.R.layout.simple_spinner_item, clubs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return setTitle(super.getView(position, convertView, parent), position);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return setTitle(super.getDropDownView(position, convertView, parent), position);
            }

            private View setTitle(View view, int position) {
                ((TextView) view).setText(getItem(position).getTitle());
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Whether the event's screen position lies inside the view.
     */
    public static boolean isInViewBounds(View view, MotionEvent event) {
        int[] location = new int[2];
        // Raw event coordinates are screen-based, so the view's screen position is used rather
        // than its parent-relative one.
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        // Left and top edges are inside, right and bottom are not: a view at x 100 with width 50
        // contains x 149 but not x 150.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    public static void setLeftPadding(View view, int padding) {
        // Sets the absolute left side, not the start side, so right-to-left layouts are not
        // mirrored.
        view.setPadding(padding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setRightPadding(View view, int padding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), padding, view.getPaddingBottom());
    }
}
