/*
 * Base for alert-style dialog fragments configured through a fluent builder, which writes the
 * title, message, button texts, cancelable flag, request code and an extra bundle into the
 * fragment's arguments. Because everything lives in the arguments, the fragment can rebuild the
 * same dialog after it is recreated. onCreate applies the cancelable flag, and onCreateDialog
 * turns the stored strings into an AlertDialog. Subclasses override the button hooks, add their
 * own argument keys, and name a listener type so that getListener can find the target fragment or
 * activity to report to.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class BaseDialogFragment<T> extends StyledAlertDialogFragment {

    static final String PARAM_TITLE = "PARAM_TITLE";
    static final String PARAM_MESSAGE = "PARAM_MESSAGE";
    static final String PARAM_PARAMS = "PARAM_PARAMS";
    static final String PARAM_REQUEST_CODE = "PARAM_REQUEST_CODE";
    static final String PARAM_POSITIVE_BUTTON_TEXT = "PARAM_POSITIVE_BUTTON_TEXT";
    static final String PARAM_NEGATIVE_BUTTON_TEXT = "PARAM_NEGATIVE_BUTTON_TEXT";
    static final String PARAM_NEUTRAL_BUTTON_TEXT = "PARAM_NEUTRAL_BUTTON_TEXT";
    static final String PARAM_CANCELABLE = "PARAM_CANCELABLE";

    /**
     * The self-typed parameter lets every setter return the concrete subclass builder, so calls
     * such as setPhone(...).setMessage(...) chain without casts.
     */
    public static class BaseDialogBuilder<T extends BaseDialogBuilder> {
        protected final Context context;
        protected Bundle args;
        protected Fragment targetFragment;


        public BaseDialogBuilder(Context context) {
            this.context = context;
            this.args = new Bundle();

            // Defaults to cancelable so PARAM_CANCELABLE is always present; onCreate reads it with
            // a false default when it is missing.
            setCancelable(true);
        }

        /**
         * Unchecked cast, correct only when T is the builder's own class, as in the subclasses'
         * extends declarations.
         */
        protected T self() {
            return (T) this;
        }

        public T setRequestCode(int requestCode) {
            args.putInt(PARAM_REQUEST_CODE, requestCode);

            return self();
        }

        public T setTargetFragment(Fragment fragment) {
            this.targetFragment = fragment;

            return self();
        }

        public T setTitle(String title) {
            args.putString(PARAM_TITLE, title);

            return self();
        }

        /**
         * Resource ids are resolved to text at once with the builder's context, so the arguments
         * carry the string, not the id.
         */
        public T setTitle(@StringRes int title) {
            return setTitle(context.getString(title));
        }

        public T setMessage(String message) {
            args.putString(PARAM_MESSAGE, message);

            return self();
        }

        public T setMessage(@StringRes int message) {
            return setMessage(context.getString(message));
        }

        public T setPositiveButtonText(String positiveButtonText) {
            args.putString(PARAM_POSITIVE_BUTTON_TEXT, positiveButtonText);

            return self();
        }

        public T setPositiveButtonText(@StringRes int positiveButtonText) {
            return setPositiveButtonText(context.getString(positiveButtonText));
        }

        public T setNegativeButtonText(String negativeButtonText) {
            args.putString(PARAM_NEGATIVE_BUTTON_TEXT, negativeButtonText);

            return self();
        }

        public T setNegativeButtonText(@StringRes int negativeButtonText) {
            return setNegativeButtonText(context.getString(negativeButtonText));
        }

        public T setNeutralButtonText(String neutralButtonText) {
            args.putString(PARAM_NEUTRAL_BUTTON_TEXT, neutralButtonText);

            return self();
        }

        public T setNeutralButtonText(@StringRes int neutralButtonText) {
            return setNeutralButtonText(context.getString(neutralButtonText));
        }

        public T setParams(Bundle params) {
            args.putBundle(PARAM_PARAMS, params);

            return self();
        }

        public T setCancelable(boolean cancelable) {
            args.putBoolean(PARAM_CANCELABLE, cancelable);

            return self();
        }

        /**
         * Requires a public no-argument constructor on clazz, and reflection failures are rethrown
         * unchecked. The target fragment gets request code 0, while the real code travels in the
         * arguments and is read back by getRequestCode.
         */
        public <D extends DialogFragment> D build(Class<D> clazz) {
            try {
                D fragment = clazz.newInstance();
                fragment.setArguments(args);

                if (targetFragment != null) {
                    fragment.setTargetFragment(targetFragment, 0);
                }

                return fragment;
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the flag before the dialog exists; getArguments must be non-null, which holds
        // for fragments made by build.
        setCancelable(getArguments().getBoolean(PARAM_CANCELABLE));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog().create();
    }

    protected AlertDialog.Builder buildDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(PARAM_TITLE))
                .setMessage(getArguments().getString(PARAM_MESSAGE));

        String positiveButtonText = getArguments().getString(PARAM_POSITIVE_BUTTON_TEXT);

        // A null or empty text leaves that button out, so a dialog built without any button texts
        // shows no buttons.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            dialogBuilder.setPositiveButton(positiveButtonText, (dialog, which) -> onPositiveButtonClicked());
        }

        String negativeButtonText = getArguments().getString(PARAM_NEGATIVE_BUTTON_TEXT);

        if (!TextUtils.isEmpty(negativeButtonText)) {
            dialogBuilder.setNegativeButton(negativeButtonText, (dialog, which) -> onNegativeButtonClicked());
        }

        String neutralButtonText = getArguments().getString(PARAM_NEUTRAL_BUTTON_TEXT);

        if (!TextUtils.isEmpty(neutralButtonText)) {
            dialogBuilder.setNeutralButton(neutralButtonText, (dialog, which) -> onNeutralButtonClicked());
        }

        return dialogBuilder;
    }

    /**
     * Default null disables listener lookup, so getListener returns null unless a subclass names
     * an interface.
     */
    protected Class<T> getListenerClass() {
        return null;
    }

    /**
     * Resolution order: the target fragment whenever one is set (returned without a type check),
     * else the activity if it implements the listener class, else null.
     */
    protected T getListener() {
        Class<T> listenerClass = getListenerClass();

        if (listenerClass != null) {
            // A target fragment takes precedence over the hosting activity
            if (getTargetFragment() != null) {
                return (T) getTargetFragment();
            }

            if (listenerClass.isInstance(getActivity())) {
                return (T) getActivity();
            }
        }

        return null;
    }

    /**
     * Returns 0 when setRequestCode was never called.
     */
    protected int getRequestCode() {
        return getArguments().getInt(PARAM_REQUEST_CODE);
    }

    /**
     * Default handling only dismisses; overrides call super to keep that behaviour.
     */
    protected void onNegativeButtonClicked() {
        dismiss();
    }

    protected void onPositiveButtonClicked() {
        dismiss();
    }

    protected void onNeutralButtonClicked() {
        dismiss();
    }

    /**
     * Returns null when setParams was never called.
     */
    protected Bundle getParams() {
        return getArguments().getBundle(PARAM_PARAMS);
    }
}
