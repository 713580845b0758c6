/*
 * JSON model of a workout whose colour arrives as a string and is parsed on each getColor call.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

/**
 * Тренировка для расписания.
 */
public class WorkoutJson {
    public long id;
    public String title;
    public String type;
    @SerializedName("length")
    public int duration;
    public String description;
    private String color;

    /**
     * Returns 0 for a missing colour. For any string Color.parseColor rejects it logs the error
     * and also returns 0, so callers get a transparent value instead of an exception.
     */
    public int getColor() {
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
}
