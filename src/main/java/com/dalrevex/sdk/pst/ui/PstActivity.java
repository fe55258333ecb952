/*
 * Shows one button per channel from the "pstResult" extra, labelled with the channel's name.
 * Clicking a button builds that channel's URL with the order details from the "unionPResult" extra
 * and the current login's user id. The WebView then replaces the button list in this same
 * activity. The result code is set only at that point, so leaving before choosing a channel
 * returns the Activity default result.
 */
package com.dalrevex.sdk.pst.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.pst.bean.PstResult;

/**
 * Lists the PST payment channels; the chosen channel's page opens with the order, and the screen
 * then returns RESULT_CODE_PST.
 */
public class PstActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry this extra with a non-null channels list, since the loop
        // reads it directly.
        PstResult pstResult = (PstResult) getIntent().getSerializableExtra("pstResult");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final PstResult.Channel channel : pstResult.channels) {
            Button button = new Button(this);
            button.setText(channel.name);
            button.setOnClickListener(v -> open(channel));
            list.addView(button);
        }
        setContentView(list);
    }

    private void open(PstResult.Channel channel) {
        UnionPay pay = (UnionPay) getIntent().getSerializableExtra("unionPResult");
        String url = Uri.parse(channel.url).buildUpon()
                .appendQueryParameter("userId", AuthManager.currentLoginUser(this).getUserId())
                .appendQueryParameter("skuId", pay.getSkuId())
                .appendQueryParameter("amount", String.valueOf(pay.getAmount()))
                .appendQueryParameter("currency", pay.getCurrency())
                .appendQueryParameter("serverId", pay.getServerId())
                .appendQueryParameter("roleId", pay.getRoleId())
                .build().toString();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(webView);
        // This is set after the page is shown and stays set, however the user then leaves the
        // activity.
        setResult(UnionConstants.RESULT_CODE_PST);
    }
}
