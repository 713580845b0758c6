package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone input shaped by a pattern such as "+7(000)0000000", where every '0' after the always
 * visible prefix is a digit slot and any other character is shown as it is. The prefix ("+7")
 * always stays in the field; a literal appears only once a digit follows it, so backspace always
 * removes a digit. The real text is the typed digits alone.
 */
public class PatternedEditText extends MaterialEditText {

    private static final char DIGIT_SLOT = '0';

    public interface RealTextChangedListener {
        void onTextChanged();
    }

    private final List<RealTextChangedListener> mListeners = new ArrayList<>();
    private String mPattern = "";
    private int mAlwaysVisibleCharCount;
    private String mRealText = "";
    private boolean mFormatting;

    public PatternedEditText(Context context) {
        super(context);
        init();
    }

    public PatternedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatternedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mFormatting) {
                    applyPattern(s);
                }
            }
        });
    }

    public void setPattern(String pattern) {
        mPattern = pattern;
        applyPattern(getText());
    }

    public void setAlwaysVisibleCharCount(int count) {
        mAlwaysVisibleCharCount = count;
        applyPattern(getText());
    }

    public void addRealTextChangedListener(RealTextChangedListener listener) {
        mListeners.add(listener);
    }

    /**
     * True when every digit slot of the pattern holds a digit.
     */
    public boolean isFilled() {
        return !mPattern.isEmpty() && mRealText.length() == getSlotCount();
    }

    /**
     * The typed digits without the prefix and the pattern's other characters.
     */
    public String getRealText() {
        return mRealText;
    }

    private String getPrefix() {
        return mPattern.substring(0, Math.min(mAlwaysVisibleCharCount, mPattern.length()));
    }

    private int getSlotCount() {
        int count = 0;
        for (char c : getPrefixlessPattern().toCharArray()) {
            if (c == DIGIT_SLOT) {
                count++;
            }
        }
        return count;
    }

    private String getPrefixlessPattern() {
        return mPattern.substring(getPrefix().length());
    }

    private void applyPattern(Editable text) {
        if (mPattern.isEmpty()) {
            return;
        }
        String prefix = getPrefix();
        String current = text.toString();
        String realText = mRealText;
        // An edit inside the prefix is undone by keeping the previous digits.
        if (current.startsWith(prefix)) {
            StringBuilder digits = new StringBuilder();
            int slots = getSlotCount();
            for (char c : current.substring(prefix.length()).toCharArray()) {
                if (Character.isDigit(c) && digits.length() < slots) {
                    digits.append(c);
                }
            }
            realText = digits.toString();
        }

        StringBuilder formatted = new StringBuilder(prefix);
        int digitIndex = 0;
        for (char c : getPrefixlessPattern().toCharArray()) {
            if (digitIndex >= realText.length()) {
                break;
            }
            formatted.append(c == DIGIT_SLOT ? realText.charAt(digitIndex++) : c);
        }

        if (!formatted.toString().equals(current)) {
            mFormatting = true;
            text.replace(0, text.length(), formatted);
            Selection.setSelection(text, text.length());
            mFormatting = false;
        }
        if (!realText.equals(mRealText)) {
            mRealText = realText;
            for (RealTextChangedListener listener : mListeners) {
                listener.onTextChanged();
            }
        }
    }
}
