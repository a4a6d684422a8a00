/*
 * Shows a cancellable dialog with a title, an Ok button and a WebView loading the URL from the
 * arguments. The WebView is created in onAttach and inserted into the content area by the base
 * class; with no listener set, Ok only dismisses.
 */
package com.garrolia.views.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class WebViewDialogFragment extends BaseDialogFragment {

    public static WebViewDialogFragment newInstance(String url, String title) {
        WebViewDialogFragment frag = new WebViewDialogFragment();

        Bundle data = new Bundle();

        data.putString(TITLE, title);
        data.putBoolean(CANCELLABLE, true);
        data.putString(POSITIVE_BUTTON, "Ok");
        data.putString("url", url);

        frag.setArguments(data);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        setView(getWebView());
        super.onAttach(activity);
    }

    private View getWebView() {
        WebView view = new WebView(getActivity());
        view.loadUrl(getArguments().getString("url"));
        return view;
    }
}
