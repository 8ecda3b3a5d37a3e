/*
 * Shows a WebView with JavaScript on, loading the "url" argument once when the view is created.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;

/**
 * Loads its url argument under its title (without one, the title stays); cooking mode keeps the
 * screen on.
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // A plain WebViewClient keeps followed links inside this WebView rather than handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // keepScreenOn holds only while this view is shown, so cooking mode ends when the page
        // leaves the screen.
        webView.setKeepScreenOn(getArguments().getBoolean("cookingmode", false));
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).configureToolbar(true, true, true);
        // This runs in onResume, so the title is set again each time the fragment comes back to
        // the front.
        if (getArguments().getString("title") != null) {
            getActivity().setTitle(getArguments().getString("title"));
        }
    }
}
