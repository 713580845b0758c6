/*
 * Lets the user edit desired weight, current weight and height, and shows a body mass index
 * recomputed on every keystroke from all three fields. After the views are wired, the presenter
 * reads stored Settings. onSettingsLoaded then fills the fields and sets mDataLoaded, which gates
 * every save, so empty fields parsed as 0 are not written before loading. Weight and desired
 * weight are saved when the weight field loses focus and on pause; height is saved only on pause.
 * The fragment stays registered with EventBus from onCreate to onDestroy, so
 * DesiredWeightReachedEvent reaches it while it exists.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.BmiHelpActivity;
import com.elsanor.mobifitnessdemo.activity.WeightChartActivity;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.event.DesiredWeightReachedEvent;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.views.BmiView;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class AchievementCalculatorFragment extends BaseMvpFragment<AchievementCalculatorPresenter> {

    TextView mBmiText;
    BmiView mBmiView;
    EditText mDesiredWeightView;
    EditText mWeightView;
    EditText mHeightView;

    /**
     * False until stored settings are shown; both save paths check it.
     */
    private boolean mDataLoaded;

    @Override
    protected AchievementCalculatorPresenter createPresenter() {
        return new AchievementCalculatorPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_achievement_calculator, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Watchers must be installed before loadSettings, so the setText calls in onSettingsLoaded
        // also trigger updateBmi and the BMI shows at once.
        initBehaviour();

        attachToPresenter();
        getPresenter().loadSettings();
        // Sends an achievement still pending from an earlier send that failed or was not made.
        getPresenter().addPointsForWeightAchievementIfNeeded();
    }

    /**
     * SettingsService posts this when a weight saved here reaches the desired weight.
     */
    public void onEventMainThread(DesiredWeightReachedEvent event) {
        getPresenter().addPointsForWeightAchievementIfNeeded();
    }

    private void initBehaviour() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBmi();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // One watcher serves all three fields, and updateBmi rereads each of them, so editing any
        // field refreshes the result.
        mDesiredWeightView.addTextChangedListener(textWatcher);
        mWeightView.addTextChangedListener(textWatcher);
        mHeightView.addTextChangedListener(textWatcher);

        setWeightFilter(mDesiredWeightView);
        setWeightFilter(mWeightView);

        // Saves as soon as the weight field loses focus, not only on pause. A focused field also
        // loses focus when its destroyed view is removed, after the views were reset.
        mWeightView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && mDataLoaded && mWeightView != null) {
                SettingsService.getInstance().setWeight(getWeight(), getDesiredWeight());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Weight is saved here too, even if the focus listener already saved it, since the field
        // may still hold focus when the fragment pauses.
        if (mDataLoaded) {
            SettingsService.getInstance().setWeight(getWeight(), getDesiredWeight());
            SettingsService.getInstance().setHeight(getHeight());
        }
    }

    private float getDesiredWeight() {
        return parseFloat(mDesiredWeightView);
    }

    private float getWeight() {
        return parseFloat(mWeightView);
    }

    private int getHeight() {
        return parseInt(mHeightView);
    }

    /**
     * Empty or non-numeric text yields 0 instead of throwing, e.g. "" or "18a" gives 0.
     */
    private int parseInt(EditText view) {
        int result = 0;
        try {
            result = Integer.parseInt(view.getText().toString().trim());
        } catch (NumberFormatException ignored) {
        }

        return result;
    }

    private float parseFloat(EditText view) {
        float result = 0;
        // Commas become points, so input like "72,5" parses as 72.5 where a decimal comma is
        // typed.
        String s = view.getText().toString().trim().replace(',', '.');
        try {
            result = Float.parseFloat(s);
        } catch (NumberFormatException ignored) {
        }

        return result;
    }

    private void updateBmi() {
        // Height is in centimetres and converted to metres: 180 cm and 81 kg give 81 / 1.8 / 1.8 =
        // 25.00. A height of 0 skips the division and shows 0 instead of an infinite value.
        final float height = getHeight() / 100f;
        float bmi = 0;
        if (height != 0) {
            bmi = getWeight() * 1 / height / height;
        }
        mBmiText.setText(String.format(Locale.getDefault(), "%.2f", bmi));
        mBmiView.setValue(bmi);
    }

    void onSettingsLoaded(Settings settings) {
        mDataLoaded = true;
        mDesiredWeightView.setText(Utils.formatWeight(settings.getDesiredWeight()));
        mWeightView.setText(Utils.formatWeight(settings.getWeight()));
        mHeightView.setText(settings.getHeight() + "");
    }

    public void onInfoClicked() {
        startActivity(new Intent(getActivity(), BmiHelpActivity.class));
    }

    public void onShowWeightChartClicked() {
        startActivity(new Intent(getActivity(), WeightChartActivity.class));
    }

    private static final int MIN_WEIGHT = 0;
    private static final int MAX_WEIGHT = 150;

    /**
     * Builds the text the field would hold after the edit and lets the edit through only if it is
     * empty, or a number from 0 to 150 inclusive with at most one digit after the point.
     */
    private void setWeightFilter(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String replacedText = dest.toString();
                CharSequence textToBeReplaced = replacedText.subSequence(dstart, dend);

                CharSequence newValue = source.subSequence(start, end);
                String newReplacedText = replacedText.substring(0, dstart) + newValue + replacedText
                        .substring(dend);

                //Checking for correct formatting
                if (newReplacedText.isEmpty()) {
                    // An empty result is always accepted so the field can be cleared.
                    textToBeReplaced = null;
                } else {
                    newReplacedText = newReplacedText.replace(',', '.');
                    try {
                        float value = Float.parseFloat(newReplacedText);

                        if (!(value < MIN_WEIGHT) && !(value > MAX_WEIGHT)) {
                            int pointIndex = newReplacedText.indexOf('.');
                            // Accepts no point, or a point in the last two positions: "72.5"
                            // (index 2, length 4) passes, "72.53" (index 2, length 5) does not.
                            if (pointIndex < 0 || pointIndex >= newReplacedText.length() - 2) {
                                textToBeReplaced = null;
                            }
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }

                // Null keeps the edit as typed; returning the replaced slice of the old text puts
                // that text back, cancelling the edit. Unparseable text such as "." alone also
                // keeps the slice and is rejected.
                return textToBeReplaced;
            }
        };

        // setFilters replaces the whole filter array, so any filters set earlier on the field are
        // dropped.
        editText.setFilters(new InputFilter[]{filter});
    }
}
