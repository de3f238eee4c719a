/*
 * Puts the game page's host behind one small interface, so callers can drive an Android WebView or
 * another engine through the same calls: load, resume, pause, back navigation, state saving and
 * teardown.
 */
package com.garlarel.zhxfshell;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

interface GameBrowser {

  View getView();

  void loadUrl(String url);

  void onResume();

  void onPause();

  boolean canGoBack();

  void goBack();

  void saveState(Bundle outState);

  void destroy();

  final class SystemWebView implements GameBrowser {

    private final WebView view;

    SystemWebView(WebView view) {
      this.view = view;
    }

    @Override
    public View getView() { return view; }

    @Override
    public void loadUrl(String url) { view.loadUrl(url); }

    @Override
    public void onResume() { view.onResume(); }

    @Override
    public void onPause() { view.onPause(); }

    @Override
    public boolean canGoBack() { return view.canGoBack(); }

    @Override
    public void goBack() { view.goBack(); }

    @Override
    public void saveState(Bundle outState) { view.saveState(outState); }

    @Override
    public void destroy() {
      // Halts the current load and swaps in a blank page before detaching child views and
      // destroying the WebView, so the view is emptied before it is released.
      view.stopLoading();
      view.loadUrl("about:blank");
      view.removeAllViews();
      view.destroy();
    }
  }

}
