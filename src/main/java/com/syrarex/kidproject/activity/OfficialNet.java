/*
 * Shows a fixed web page in a WebView, with an animated loading label and a slide gesture that
 * closes the screen. onCreate wires up the views, starts the label animation and loads myurl.
 * MyClient then shows the progress area and restarts the animation when a page starts, and hides
 * the area and stops the animation when a page finishes. The animation and the prompt timer both
 * run on mHandler. Back, from the title bar or the Back key, closes the screen when no page is
 * loaded, when the base address failed to load, or when one of two index pages is showing;
 * otherwise it goes back one page.
 */
package com.syrarex.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.r0adkll.slidr.Slidr;

public class OfficialNet extends Activity {


    private TextView tvPro, tvPrompt;
    /**
     * Counts animation ticks, and index % 4 picks the frame to show; stopProText resets it to 0.
     */
    protected int index;
    /**
     * Each animation tick reads this flag, and setting it to false makes the next tick stop
     * reposting itself.
     */
    private boolean isLoading;
    /**
     * The four frames are shown in order, one every 300 ms.
     */
    private String[] proText = new String[]{"努力加载中", "努力加载中.", "努力加载中..", "努力加载中..."};
    private Handler mHandler;
    private android.view.View llProgress;// WebView显示进度条
    /**
     * Both back handlers compare the current URL with this address and with two index pages built
     * from it.
     */
    private String myurl = "http://www.kidwatch.example/";

    private WebView webview;
    /**
     * Written by onReceivedError and kept until another error overwrites it; when it equals myurl,
     * Back closes the screen.
     */
    public String failingUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //页面间转场动画
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.layout_officialnet);
        Slidr.attach(this, 0, 0);
        initTitleBar();
        //初始化Handler
        mHandler = new Handler();
        llProgress = findViewById(R.id.ll_progress);
        tvPro = (TextView) findViewById(R.id.tv_progress);
        tvPrompt = (TextView) findViewById(R.id.tv_web_prompt);
        ImageButton ibtnRefresh = (ImageButton) findViewById(R.id.ibtn_web_refresh);
        webview = (WebView) findViewById(R.id.o_n);
        // Starts the animation before the first load because onPageStarted restarts it only when
        // llProgress is hidden.
        startProText(); //开启动画
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级

        webview.setInitialScale(1);
        webview.requestFocus();
        webview.loadUrl(myurl);
        webview.setWebViewClient(new MyClient());//设置Web视图

        ibtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Resets the label to frame 0 and clears isLoading; reload then fires
                // onPageStarted, which restarts the animation only if the progress area was
                // hidden.
                stopProText();
                try {
                    Thread.sleep(300);
                    webview.reload();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Hides the prompt about four seconds after creation: the runs at 1 s, 2 s and 3 s raise
        // sec to 1, 2 and 3, and the run at 4 s sees 3.
        mHandler.postDelayed(new Runnable() {
            private int sec;

            @Override
            public void run() {
                if (sec == 3) {
                    tvPrompt.setVisibility(android.view.View.GONE);
                } else {
                    sec++;
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onStart() {
        super.onStart();
    }

    private void initTitleBar() {
        android.view.View main_title = findViewById(R.id.titleBar_official);
        TextView tv_title = (TextView) main_title.findViewById(R.id.titlebar_title);
        ImageView iv_back = (ImageView) main_title.findViewById(R.id.titlebar_back);
        tv_title.setText(R.string.offical_website);
        iv_back.setImageResource(R.drawable.icon_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Same close-or-go-back rule as the Back key in onKeyDown.
                if (webview.getUrl() == null || myurl.equals(failingUrl) ||
                        (myurl + "index.asp").equals(webview.getUrl()) || (myurl + "chinese/index.asp").equals(webview.getUrl())) {
                    finish();
                } else {
                    webview.goBack();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs the current URL on every key press, not only Back.
        Log.wtf("getWebUrl", webview.getUrl());
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webview.getUrl() == null || myurl.equals(failingUrl) ||
                    (myurl + "index.asp").equals(webview.getUrl()) || (myurl + "chinese/index.asp").equals(webview.getUrl())) {
                finish();
            } else {
                webview.goBack();
            }
            // Returning true consumes Back here, so the default Back handling does not run as
            // well.
            return true;
        }
        // Only Back is consumed here; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clearing isLoading stops the posted animation chain at its next tick.
        stopProText();
        webview.clearCache(true);//清除缓存
        super.onDestroy();
    }

    /**
     * 开启显示文字动画
     */
    private void startProText() {
        isLoading = true;
        // Each tick reposts itself every 300 ms while isLoading holds; for example, index 5 shows
        // frame 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoading) {
                    tvPro.setText(proText[index % 4]);
                    index++;
                    mHandler.postDelayed(this, 300);
                }
            }
        }, 300);
    }

    /**
     * 停止显示文字动画
     */
    private void stopProText() {
        tvPro.setText(proText[0]);
        isLoading = false;
        index = 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the closing animation only when the activity is really finishing, not when another
        // screen covers it.
        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);//左右滑动关闭
        }
    }

    class MyClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {// 页面加载完成
            llProgress.setVisibility(View.GONE);
            stopProText();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面开始加载
            // Starts the animation only when the area is hidden, so a second page start during a
            // visible load does not post a second tick chain that would double the frame rate.
            if (llProgress.getVisibility() == View.GONE) {
                llProgress.setVisibility(View.VISIBLE);
                startProText();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.wtf("errorCode=>" + errorCode, "description=>" + description + "   failingUrl=>" + failingUrl);
            // The parameter shadows the field of the same name, so the outer instance is named to
            // store the address.
            OfficialNet.this.failingUrl = failingUrl;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
