// Stand-in for the chat widget SDK, which can't be had here: it keeps the settings the app gives
// it and shows the chat page of base_url (bot id, client id and theme as query parameters, the
// access token as a bearer header) in a dialog. No chat server logic is rebuilt.
package com.example.easychatwebviewsdkmodule.sdkclasses;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Collections;

public final class EasyChat {
    private static String theme = "Light";
    private static String clientId = "";
    private static String botId = "";
    private static String baseUrl = "";
    private static String accessToken = "";
    private static boolean verified;

    private EasyChat() {
    }

    public static void setTheme(String value) {
        theme = value;
    }

    public static void setClientId(String value) {
        clientId = value;
    }

    public static void setBot_id(String value) {
        botId = value;
    }

    public static void setBase_url(String value) {
        baseUrl = value;
    }

    public static void setAccess_token(String value) {
        accessToken = value;
    }

    /** Only a session with a token can open the chat. */
    public static void verifyAccessToken(Activity activity) {
        verified = accessToken != null && !accessToken.isEmpty();
    }

    public static void showBot(FragmentManager fragmentManager, Activity activity) {
        if (!verified) return;
        new ChatDialog().show(fragmentManager, "EasyChat");
    }

    public static class ChatDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(requireContext());
            WebView webView = new WebView(requireContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            String url = Uri.parse(baseUrl).buildUpon()
                    .appendQueryParameter("bot_id", botId)
                    .appendQueryParameter("client_id", clientId)
                    .appendQueryParameter("theme", theme)
                    .build().toString();
            webView.loadUrl(url, Collections.singletonMap("Authorization", "Bearer " + accessToken));
            dialog.setContentView(webView);
            return dialog;
        }
    }
}
