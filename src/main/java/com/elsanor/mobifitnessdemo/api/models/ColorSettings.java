/*
 * Mutable bean holding a theme, a button style and a set of colors stored as ints, each read and
 * written through its own getter and setter. Int fields start at 0 and the two enum fields start
 * at null until a setter runs. getIconColor has no field of its own and reads the secondary text
 * color, so setting that color also sets the icon color.
 */
package com.elsanor.mobifitnessdemo.api.models;

public class ColorSettings {
    public enum Theme {LIGHT, DARK}
    public enum ButtonType {TYPE1, TYPE2}

    /**
     * Starts as null, so a switch over getTheme() throws NullPointerException if setTheme has not
     * run.
     */
    private Theme theme;
    private int primaryColor;
    private int primaryDarkColor;
    private int accentColor;
    private int accent100Color;
    private int warningColor;
    private int warningDarkColor;
    private int windowBackgroundColor;
    private int textPrimaryColor;
    private int textSecondaryColor;
    private int buttonTextColor;
    private int buttonBorderColor;
    private int buttonBackgroundColor;
    /**
     * A value separate from textSecondaryColor; getIconColor does not read it, and its accessors
     * sit at the end of the class.
     */
    private int textSecondary2Color;
    /**
     * Starts as null like theme, so code that branches on it must handle the unset case.
     */
    private ButtonType buttonType;

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public void setPrimaryDarkColor(int primaryDarkColor) {
        this.primaryDarkColor = primaryDarkColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getAccent100Color() {
        return accent100Color;
    }

    public void setAccent100Color(int accent100Color) {
        this.accent100Color = accent100Color;
    }

    public int getWarningColor() {
        return warningColor;
    }

    public void setWarningColor(int warningColor) {
        this.warningColor = warningColor;
    }

    public int getWarningDarkColor() {
        return warningDarkColor;
    }

    public void setWarningDarkColor(int warningDarkColor) {
        this.warningDarkColor = warningDarkColor;
    }

    public int getWindowBackgroundColor() {
        return windowBackgroundColor;
    }

    public void setWindowBackgroundColor(int windowBackgroundColor) {
        this.windowBackgroundColor = windowBackgroundColor;
    }

    public int getTextPrimaryColor() {
        return textPrimaryColor;
    }

    public void setTextPrimaryColor(int textPrimaryColor) {
        this.textPrimaryColor = textPrimaryColor;
    }

    public int getTextSecondaryColor() {
        return textSecondaryColor;
    }

    public void setTextSecondaryColor(int textSecondaryColor) {
        this.textSecondaryColor = textSecondaryColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public int getButtonBorderColor() {
        return buttonBorderColor;
    }

    public void setButtonBorderColor(int buttonBorderColor) {
        this.buttonBorderColor = buttonBorderColor;
    }

    public int getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public void setButtonBackgroundColor(int buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public void setTextSecondary2Color(int textSecondary2Color) {
        this.textSecondary2Color = textSecondary2Color;
    }


    public int getTextSecondary2Color() {
        return textSecondary2Color;
    }

    /**
     * Returns textSecondaryColor, not textSecondary2Color, so it always equals
     * getTextSecondaryColor() and changes whenever setTextSecondaryColor is called.
     */
    public int getIconColor() {
        return textSecondaryColor;
    }
}
