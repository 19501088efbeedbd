package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import app.common.AppState;
import app.common.AppUtils;
import common.AppWebView;

/**
 * WebView 에서 새창 열기 처리.
 */
class ChildWindowHandler extends MainActivity.FullscreenChromeClient {

    /**
     * Chrome client of the main WebView. A window.open from it builds childWebView in the
     * full-screen container and hides the main view.
     */
    final MainActivity mainActivity;

    ChildWindowHandler(MainActivity mainActivity, Activity activity) {
        mainActivity.super(activity);
        this.mainActivity = mainActivity;
    }

    /** 메인 웹뷰 onCloseWindow 가 실행될 때 (로그만 남긴다) */
    @Override
    public void onCloseWindow(WebView window) {
        // The main view's own close request is only logged; nothing is torn down.
        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
    }

    /**
     * 새로운창으로 webView를 실행한다.
     */
    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCreateWindow ++");
        AppUtils.log(AppUtils.LogLevel.ERROR, "onCreateView Url : "+webView.getUrl());

        // 슬라이드 메뉴 막기
        mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mainActivity.childWindowOpen = true;

        // 새 WebView 생성
        mainActivity.childWebView = new AppWebView(mainActivity);

        // 자식 webView 설정
        mainActivity.childWebView.getSettings().setAllowFileAccess(true);
        mainActivity.childWebView.getSettings().setDatabaseEnabled(true);
        mainActivity.childWebView.getSettings().setJavaScriptEnabled(true);
        mainActivity.childWebView.getSettings().setDomStorageEnabled(true);
        mainActivity.childWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With true, a window.open in the child reaches ChildWebViewSetup.onCreateWindow, and that
        // second child turns it off, which ends the chain there.
        mainActivity.childWebView.getSettings().setSupportMultipleWindows(true); // 중요!!!!!!!!!! 3개의 팝업창 설치가 되려면 TRUE 여야 함
        mainActivity.childWebView.getSettings().setUseWideViewPort(true);
        mainActivity.childWebView.getSettings().setLoadWithOverviewMode(true);
        mainActivity.childWebView.getSettings().setBuiltInZoomControls(true);
        mainActivity.childWebView.getSettings().setDisplayZoomControls(false);
        mainActivity.childWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainActivity.childWebView.getSettings().setAllowFileAccess(true);
        // Pages from file URLs still cannot reach other files or origins through scripts.
        mainActivity.childWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mainActivity.childWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mainActivity.applyUserAgent(mainActivity.childWebView);
        mainActivity.childWebView.setDownloadListener(new DownloadStartListener(this));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mainActivity.childWebView.getSettings().setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebView onCloseWindow ++");
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies are enabled per view and mixed content is always blocked, only
            // from API 21.
            cookieManager.setAcceptThirdPartyCookies(mainActivity.childWebView, true);
            mainActivity.childWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // JS 인터페이스 설정
        mainActivity.childWebView.addJavascriptInterface(mainActivity.new JsInterface(), "android");

        // 자식 웹뷰용 WebChromeClient 설정
        mainActivity.childWebView.setWebChromeClient(mainActivity.childChromeClient = new ChildWebViewSetup(this, mainActivity));

        // 자식 웹뷰용 WebViewClient 설정
        mainActivity.childWebView.setWebViewClient(new ChildWebViewClient(this));

        // resultMsg.obj is the WebViewTransport that WebView supplies for this callback.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

        // 기본 Webview GONE
        MainActivity.mainWebView.setVisibility(View.GONE);

        // 전체화면 레이아웃 뷰에 추가
        FrameLayout container = mainActivity.findViewById(R.id.fl_activity_child_container2); // 뷰로 추가
        // The child is attached and set on the transport before sendToTarget() delivers it to the
        // opener as the new window.
        container.addView(mainActivity.childWebView);
        transport.setWebView(mainActivity.childWebView);
        resultMsg.sendToTarget();  // 창만들기 요청 실행

        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCreateWindow --");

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

        mainActivity.showOkDialog();

        return true;
    }

    /**
     * JavaScript confirm 연결 (OK 와 Cancel 버튼이 있는 경우)
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        // 한 글자 메시지: "N" 이면 미동의, 그 외에는 동의로 저장
        if (message.length() == 1) {
            if(message.equals("N")) {
                AppUtils.log(AppUtils.LogLevel.ERROR, message);
                AppState.getInstance().setAgreed(false);
            } else {
                AppState.getInstance().setAgreed(true);
                AppUtils.log(AppUtils.LogLevel.ERROR, message);
            }

            // confirm() runs for either value, so the page's confirm() returns true even when "N"
            // stores disagreement.
            result.confirm();

            return true;

        }

        // Unlike alerts, the pending confirm is held on the activity instance; the dialog must
        // resolve it or the page stays blocked.
        mainActivity.confirmMessage = message;
        mainActivity.pendingJsResult = result;

        mainActivity.showConfirmDialog();

        return true;
    }

    /**
     * javascript 상태바 메시지 처리 (current loading prograss 사용)
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // Progress runs from 0 to 100. Without a progress bar the update is dropped.
        if (mainActivity.progressBar != null) {
            mainActivity.progressBar.setProgress(newProgress);
        }
    }

    /**
     * Android 5.0 미만 /  (파일  업로드 input 형식 일 때 실행)
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * Android 5.0 미만 (파일  업로드 input 형식 일 때 실행)
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

        mainActivity.fileUploadCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");


        // The single-Uri callback's result comes back under 10001.
        mainActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);

    }

    /**
     * Android 5.0 미만 / (파일  업로드 input 형식 일 때 실행)
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * Android 5.0 이상 / (파일 업로드 input 형식 일 때 실행) - 카메라 활용
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> currentFilePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");

        // 결과를 돌려줄 콜백 저장
        mainActivity.filePathCallback = currentFilePathCallback;

        // Camera capture code
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each call makes a new capture Uri and overwrites both the stored Uri and the stored
        // callback.
        mainActivity.cameraImageUri = AppUtils.createImageUri(MainActivity.appContext);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mainActivity.cameraImageUri);

        // File chooser
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*"); // 모든 종류의 파일

        // Chooser
        Intent chooserIntent = Intent.createChooser(fileIntent, "File Select");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

        // The camera is offered as an extra option; the accept types in fileChooserParams are
        // ignored and all file types are shown.
        mainActivity.startActivityForResult(chooserIntent, 10004);

        return true;
    }
}
