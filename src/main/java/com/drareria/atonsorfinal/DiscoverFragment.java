package com.drareria.atonsorfinal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class DiscoverFragment extends Fragment {

    private WebView webbrowser;
    private ProgressBar progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the fragment
        return inflater.inflate(R.layout.discover_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressbar = view.findViewById(R.id.progressBar);
        webbrowser = view.findViewById(R.id.webview);

        setupWebView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here instead of in onViewCreated reloads the discover page every time the
        // fragment returns to the foreground. Pages opened from inside it are not kept across a
        // pause.
        loadwebpage();
    }

    private void setupWebView(){
        webbrowser.getSettings().setJavaScriptEnabled(true);

        webbrowser.setNestedScrollingEnabled(true);

        webbrowser.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                progressbar.setVisibility(View.GONE);

                // getDescription returns a CharSequence, so it is converted before it is joined
                // into the message.
                String errorMessage = String.valueOf(error.getDescription());

                // Display an error message
                Toast.makeText(view.getContext(), "Failed to load page: " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                String urlString = url.toString();

                if (shouldOpenInInternalBrowser(urlString)) {
                    // Open in internal WebView
                    progressbar.setVisibility(View.GONE);
                    // Returning false lets this WebView load the URL itself. Returning true tells
                    // it the app has taken over, and the WebView loads nothing.
                    return false; // Don't override the URL loading, let WebView handle it internally

                } else {
                    // Open in external browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    // Any URL that does not match, whatever its scheme, is handed to ACTION_VIEW
                    // for another app to open, if one is installed.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(view.getContext(), "No app can open this link", Toast.LENGTH_SHORT).show();
                    }
                    progressbar.setVisibility(View.GONE);
                    return true; // Handled by the external browser
                }


            }

            // This String overload is the older form of the callback. Both overloads go through
            // the same check, so links are routed the same way whichever one the platform calls.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (shouldOpenInInternalBrowser(url)) {
                    // Open in internal WebView
                    progressbar.setVisibility(View.GONE);
                    return false; // Don't override the URL loading, let WebView handle it internally

                } else {
                    // Open in external browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(view.getContext(), "No app can open this link", Toast.LENGTH_SHORT).show();
                    }
                    progressbar.setVisibility(View.GONE);
                    return true; // Handled by the external browser
                }


            }

            // The match is a plain substring test anywhere in the URL. A query string that
            // contains one of these names also stays inside the WebView.
            private boolean shouldOpenInInternalBrowser(String url) {
                // Check if the URL should be opened in the internal browser
                return url.contains("product.html") || url.contains("womanhaistyle.html") || url.contains("discover.html");
            }
        });


    }

    private void loadwebpage(){
        progressbar.setVisibility(View.VISIBLE);
        webbrowser.loadUrl("https://www.salonapp.example/discover/discover.html");
    }

}
