/*
 * Finds the required webView id, casts it to the mWebView field's type and stores it after the
 * base activity's fields. reset clears it after the base reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class WebViewActivity$$ViewInjector<T extends WebViewActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mWebView = null;
  }
}
