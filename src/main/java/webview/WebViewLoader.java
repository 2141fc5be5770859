package webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

import app.engagement.SlideNode;

/**
 * A step's HTML node: a transparent WebView with JavaScript on that shows the node's markup.
 */
public class WebViewLoader extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public WebViewLoader(Context context, SlideNode node) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        loadDataWithBaseURL(null, node.html, "text/html", "utf-8", null);
    }
}
