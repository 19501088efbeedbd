package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.common.AppUtils;
import common.AppWebView;
import app.common.Config;

/** mChildWebView 에서 새창(mChildWebView2) 열기 처리 */
class ChildWebViewSetup extends MainActivity.FullscreenChromeClient {

    final ChildWindowHandler windowHandler;

    ChildWebViewSetup(ChildWindowHandler windowHandler, Activity activity) {
        windowHandler.mainActivity.super(activity);
        this.windowHandler = windowHandler;
    }

    /** 자식 웹뷰 onCloseWindow 가 실행될 때 */
    @Override
    public void onCloseWindow(WebView window) {

        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCloseWindow ++");
        super.onCloseWindow(window);

        // 메인 이미지 보이도록 한다.
        if (windowHandler.mainActivity.pendingMessage != null && windowHandler.mainActivity.pendingMessage.equals("Y")
                && windowHandler.mainActivity.imageView != null) {
            windowHandler.mainActivity.imageView.setVisibility(View.VISIBLE);
        }

        // 햄버거 메뉴를 사용할 경우, 슬라이드 메뉴 사용 (0: LOCK_MODE_UNLOCKED)
        if(Config.paramMap.get(Config.useSlideMenu) == "true") {
            windowHandler.mainActivity.drawerLayout.setDrawerLockMode(0);
        }

        MainActivity.mainWebView.setVisibility(View.VISIBLE);
        // 기존 webview 보이기

        FrameLayout container = windowHandler.mainActivity.findViewById(R.id.fl_activity_child_container2);
        container.removeView(windowHandler.mainActivity.pushHelper);
        windowHandler.mainActivity.isLoading = false;
        windowHandler.mainActivity.pushHelper.destroy();

        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
    }

    /**
     * 새로운창으로 webView 를 실행한다.
     */
    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCreateWindow2 ++");
        AppUtils.log(AppUtils.LogLevel.ERROR, "onCreateView2 Url : "+ webView.getUrl());

        // 메인 이미지 숨김
        if (windowHandler.mainActivity.imageView != null) {
            windowHandler.mainActivity.imageView.clearAnimation();
            Animation alpha = windowHandler.mainActivity.imageView.getAnimation();
            if (alpha != null) {
                alpha.cancel();
            }
            windowHandler.mainActivity.imageView.setVisibility(View.GONE);
        }

        windowHandler.mainActivity.isUploading = true;

        // 새 WebView 생성
        windowHandler.mainActivity.alarmHelper = new AppWebView(windowHandler.mainActivity);

        windowHandler.mainActivity.alarmHelper.getSettings().setAllowFileAccess(true);
        windowHandler.mainActivity.alarmHelper.getSettings().setDatabaseEnabled(true);
        windowHandler.mainActivity.alarmHelper.getSettings().setJavaScriptEnabled(true);
        windowHandler.mainActivity.alarmHelper.getSettings().setDomStorageEnabled(true);
        windowHandler.mainActivity.alarmHelper.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        windowHandler.mainActivity.alarmHelper.getSettings().setSupportMultipleWindows(false);
        windowHandler.mainActivity.alarmHelper.getSettings().setLoadWithOverviewMode(true); // 페이지를 로드할 때 WebView 는 보기 포트에 맞게 콘텐츠 크기를 축소한다.
        windowHandler.mainActivity.alarmHelper.getSettings().setUseWideViewPort(true); // HTML 에 가상 뷰 포트 지원

        windowHandler.mainActivity.alarmHelper.getSettings().setBuiltInZoomControls(true);
        windowHandler.mainActivity.alarmHelper.getSettings().setDisplayZoomControls(false);
        windowHandler.mainActivity.alarmHelper.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // WebView 가 자바 스크립트를 통해 창을 열 수 있는 지 여부를 설정한다. 자바 스크립트의 코드는 window.open()을 사용한다.
        windowHandler.mainActivity.alarmHelper.getSettings().setAllowFileAccess(true);
        windowHandler.mainActivity.alarmHelper.getSettings().setAllowFileAccessFromFileURLs(true);
        windowHandler.mainActivity.alarmHelper.getSettings().setAllowUniversalAccessFromFileURLs(true);

        windowHandler.mainActivity.applyUserAgent(windowHandler.mainActivity.alarmHelper);
        windowHandler.mainActivity.alarmHelper.setDownloadListener(new ChildDownloadListener(this));

        if (Build.VERSION.SDK_INT > 14) {
            windowHandler.mainActivity.alarmHelper.getSettings().setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebView2 onCloseWindow ++");
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(windowHandler.mainActivity.alarmHelper, true);
            windowHandler.mainActivity.alarmHelper.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // JS 인터페이스 설정
        windowHandler.mainActivity.alarmHelper.addJavascriptInterface(windowHandler.mainActivity.new JsInterface(), "android");

        // 두 번째 자식 웹뷰용 WebChromeClient 설정
        windowHandler.mainActivity.alarmHelper.setWebChromeClient(new ChildChromeClient(this, windowHandler.mainActivity));

        // 두 번째 자식 웹뷰용 WebViewClient 설정
        windowHandler.mainActivity.alarmHelper.setWebViewClient(new SecondChildWebViewClient(this));

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

        // 기본 Webview GONE
        MainActivity.mainWebView.setVisibility(View.GONE);

        FrameLayout container = windowHandler.mainActivity.findViewById(R.id.fl_activity_child_container2);
        container.addView(windowHandler.mainActivity.alarmHelper);
        transport.setWebView(windowHandler.mainActivity.alarmHelper);
        resultMsg.sendToTarget(); // 창만들기 요청 실행

        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCreateWindow2 --");

        return true;
    }

    /**
     * javascript alert 연결 (간단한 메세지)
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        // 한 글자 메시지는 대화상자 없이 바로 확인 처리한다.
        if(message.length() == 1) {
            result.confirm();
            return true;
        }

        // 해당 부분에서 alert 를 별도 처리한다.
        MainActivity.alertMessage = message;
        MainActivity.globalJsResult = result;

        windowHandler.mainActivity.showOkDialog();

        return true;
    }

    /**
     * JavaScript confirm 연결 (OK 와 Cancel 버튼이 있는 경우)
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        windowHandler.mainActivity.alertHourText = message;
        windowHandler.mainActivity.pendingJsResult = result;

        windowHandler.mainActivity.showConfirmDialog();

        return true;
    }

    /**
     * Android 5.0 이상 / (파일 업로드 input 형식 일 때 실행) - 카메라 활용
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> currentFilePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");

        // 결과를 돌려줄 콜백 저장
        windowHandler.mainActivity.filePathCallback = currentFilePathCallback;

        // Camera capture code
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        windowHandler.mainActivity.cameraImageUri = AppUtils.createImageUri(MainActivity.appContext);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, windowHandler.mainActivity.cameraImageUri);

        // File chooser
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");

        // Chooser
        Intent chooserIntent = Intent.createChooser(fileIntent, "File Select");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

        windowHandler.mainActivity.startActivityForResult(chooserIntent, 10004);

        return true;
    }

    /**
     * Android 5.0 미만 / (파일  업로드 input 형식 일 때 실행)
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * Android 5.0 미만 (파일  업로드 input 형식 일 때 실행)
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

        windowHandler.mainActivity.fileUploadCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        windowHandler.mainActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);
    }

    /**
     * Android 5.0 미만 / (파일  업로드 input 형식 일 때 실행)
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, "");
    }
}
