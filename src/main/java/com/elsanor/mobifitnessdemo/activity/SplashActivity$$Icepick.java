/*
 * Saves and restores the splash screen's two boolean flags in a Bundle under fixed keys. A
 * recreated splash therefore still knows whether its timer ran out and whether settings arrived.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;

import icepick.Injector;

public class SplashActivity$$Icepick<T extends SplashActivity> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.elsanor.mobifitnessdemo.activity.SplashActivity$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means a fresh start, so the fields keep their default of false.
    if (state == null) return;
    target.showTimeEnded = H.getBoolean(state, "showTimeEnded");
    target.loadedSettings = H.getBoolean(state, "loadedSettings");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "showTimeEnded", target.showTimeEnded);
    H.putBoolean(state, "loadedSettings", target.loadedSettings);
  }
}
