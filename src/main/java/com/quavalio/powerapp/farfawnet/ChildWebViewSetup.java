/*
 * Handles pages in the first child web view that open a new window, and serves that child's script
 * dialogs and file uploads. On a window request it builds a second AppWebView, hides the main web
 * view, places the new view in the shared fl_activity_child_container2 layout and returns it
 * through the WebViewTransport message. When the child closes, it restores the main image, drawer
 * and main web view, then detaches and destroys childWebView. All state lives in fields of the
 * owning MainActivity, reached through childWindowHandler, so the activity's dialog and result
 * code sees the same values.
 */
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

import androidx.drawerlayout.widget.DrawerLayout;

import app.common.AppUtils;
import common.AppWebView;
import app.common.AppConfig;

/** mChildWebView 에서 새창(mChildWebView2) 열기 처리 */
class ChildWebViewSetup extends MainActivity.FullscreenChromeClient {

    /**
     * Handler that created this client. Its mainActivity field is the only route to the activity
     * state this class reads and writes.
     */
    final ChildWindowHandler childWindowHandler;

    ChildWebViewSetup(ChildWindowHandler childWindowHandler, Activity activity) {
        // FullscreenChromeClient is an inner class of MainActivity, so its constructor needs an
        // enclosing instance, supplied with the qualified super call.
        childWindowHandler.mainActivity.super(activity);
        this.childWindowHandler = childWindowHandler;
    }

    /** 자식 웹뷰 onCloseWindow 가 실행될 때 */
    @Override
    public void onCloseWindow(WebView window) {

        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCloseWindow ++");
        super.onCloseWindow(window);

        // 메인 이미지 보이도록 한다.
        if (childWindowHandler.mainActivity.pendingMessage != null && childWindowHandler.mainActivity.pendingMessage.equals("Y")
                && childWindowHandler.mainActivity.imageView != null) {
            // The main image comes back only when pendingMessage is exactly "Y" and the image view
            // exists.
            childWindowHandler.mainActivity.imageView.setVisibility(View.VISIBLE);
        }

        // 햄버거 메뉴를 사용할 경우, 슬라이드 메뉴 사용
        if(AppConfig.paramMap.get(AppConfig.useSlideMenu) == "true") {
            // Lets the slide menu be opened again; ChildWindowHandler.onCreateWindow locks it
            // closed when the child window opens.
            childWindowHandler.mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        // Both onCreateWindow methods hide the main web view, so it is shown again here.
        MainActivity.mainWebView.setVisibility(View.VISIBLE);
        // 기존 webview 보이기

        FrameLayout container = childWindowHandler.mainActivity.findViewById(R.id.fl_activity_child_container2);
        // The view is detached from the container before destroy() and childWindowOpen is cleared,
        // so later code does not treat childWebView as a live window.
        container.removeView(childWindowHandler.mainActivity.childWebView);
        childWindowHandler.mainActivity.childWindowOpen = false;
        childWindowHandler.mainActivity.childWebView.destroy();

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
        if (childWindowHandler.mainActivity.imageView != null) {
            // Any running animation on the main image is stopped before it is set to GONE.
            childWindowHandler.mainActivity.imageView.clearAnimation();
            Animation alpha = childWindowHandler.mainActivity.imageView.getAnimation();
            if (alpha != null) {
                alpha.cancel();
            }
            childWindowHandler.mainActivity.imageView.setVisibility(View.GONE);
        }

        // Marks the second-level window as open for the rest of the activity.
        childWindowHandler.mainActivity.secondChildWindowOpen = true;

        // 새 WebView 생성
        childWindowHandler.mainActivity.secondChildWebView = new AppWebView(childWindowHandler.mainActivity);

        childWindowHandler.mainActivity.secondChildWebView.getSettings().setAllowFileAccess(true);
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setDatabaseEnabled(true);
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setJavaScriptEnabled(true);
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setDomStorageEnabled(true);
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // With multiple windows off, a window.open from this view loads in the same view instead
        // of calling onCreateWindow, so windows nest no deeper than this one. The first child
        // keeps it on so that this method can run.
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setSupportMultipleWindows(false);
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setLoadWithOverviewMode(true); // 페이지를 로드할 때 WebView 는 보기 포트에 맞게 콘텐츠 크기를 축소한다.
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setUseWideViewPort(true); // HTML 에 가상 뷰 포트 지원

        childWindowHandler.mainActivity.secondChildWebView.getSettings().setBuiltInZoomControls(true);
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setDisplayZoomControls(false);
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // WebView 가 자바 스크립트를 통해 창을 열 수 있는 지 여부를 설정한다. 자바 스크립트의 코드는 window.open()을 사용한다.
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setAllowFileAccess(true);
        // File-URL pages may not read other files or cross-origin content, though plain file
        // access stays on.
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        childWindowHandler.mainActivity.secondChildWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        childWindowHandler.mainActivity.applyUserAgent(childWindowHandler.mainActivity.secondChildWebView);
        // Downloads started in the second child go to ChildDownloadListener, which is given this
        // client.
        childWindowHandler.mainActivity.secondChildWebView.setDownloadListener(new ChildDownloadListener(this));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The text zoom is fixed at 100 percent. The version check guards the call.
            childWindowHandler.mainActivity.secondChildWebView.getSettings().setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebView2 onCloseWindow ++");
            CookieManager cookieManager = CookieManager.getInstance();
            // Both of these setters exist only from Lollipop on, hence the check. Third-party
            // cookies are accepted for this view, and HTTP content inside HTTPS pages is blocked.
            cookieManager.setAcceptThirdPartyCookies(childWindowHandler.mainActivity.secondChildWebView, true);
            childWindowHandler.mainActivity.secondChildWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // JS 인터페이스 설정
        childWindowHandler.mainActivity.secondChildWebView.addJavascriptInterface(childWindowHandler.mainActivity.new JsInterface(), "android");

        // 두 번째 자식 웹뷰용 WebChromeClient 설정
        childWindowHandler.mainActivity.secondChildWebView.setWebChromeClient(childWindowHandler.mainActivity.secondChildChromeClient = new ChildChromeClient(this, childWindowHandler.mainActivity));

        // 두 번째 자식 웹뷰용 WebViewClient 설정
        childWindowHandler.mainActivity.secondChildWebView.setWebViewClient(new SecondChildWebViewClient(this));

        // WebView hands the transport that receives the new window in the message's obj field.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

        // 기본 Webview GONE
        MainActivity.mainWebView.setVisibility(View.GONE);

        FrameLayout container = childWindowHandler.mainActivity.findViewById(R.id.fl_activity_child_container2);
        container.addView(childWindowHandler.mainActivity.secondChildWebView);
        // The new view must be set on the transport before sendToTarget(), which delivers it to
        // the page that asked for the window.
        transport.setWebView(childWindowHandler.mainActivity.secondChildWebView);
        resultMsg.sendToTarget(); // 창만들기 요청 실행

        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCreateWindow2 --");

        // Returning true tells WebView that a window was created; false would cancel the request.
        return true;
    }

    /**
     * javascript alert 연결 (간단한 메세지)
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        // 한 글자 메시지는 대화상자 없이 바로 확인 처리한다.
        if(message.length() == 1) {
            // One-character alerts are confirmed at once without a dialog, which releases the
            // blocked script.
            result.confirm();
            return true;
        }

        // 해당 부분에서 alert 를 별도 처리한다.
        MainActivity.alertMessage = message;
        // The message and result go into static fields before showOkDialog(). The page's script
        // stays paused until that JsResult is confirmed or cancelled.
        MainActivity.globalJsResult = result;

        childWindowHandler.mainActivity.showOkDialog();

        return true;
    }

    /**
     * JavaScript confirm 연결 (OK 와 Cancel 버튼이 있는 경우)
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        // Unlike ChildWindowHandler.onJsConfirm, there is no one-character shortcut here, so every
        // confirm goes to the dialog. The result is kept on the activity until the user answers.
        childWindowHandler.mainActivity.confirmMessage = message;
        childWindowHandler.mainActivity.pendingJsResult = result;

        childWindowHandler.mainActivity.showConfirmDialog();

        return true;
    }

    /**
     * Android 5.0 이상 / (파일 업로드 input 형식 일 때 실행) - 카메라 활용
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> currentFilePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");

        // 결과를 돌려줄 콜백 저장
        childWindowHandler.mainActivity.filePathCallback = currentFilePathCallback;

        // Camera capture code
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo URI is stored on the activity so that it is still reachable when the camera
        // result comes back.
        childWindowHandler.mainActivity.cameraImageUri = AppUtils.createImageUri(MainActivity.appContext);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, childWindowHandler.mainActivity.cameraImageUri);

        // File chooser
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");

        // Chooser
        Intent chooserIntent = Intent.createChooser(fileIntent, "File Select");
        // The camera intent is added as an extra choice next to the any-file picker in a single
        // chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

        // Request code 10004 marks this multi-URI path, apart from 10001 for the single-URI
        // openFileChooser path. The saved filePathCallback has to be answered when the result
        // arrives.
        childWindowHandler.mainActivity.startActivityForResult(chooserIntent, 10004);

        // Returning true means this code now owns the callback and must invoke it, with null if
        // nothing was chosen.
        return true;
    }

    /**
     * Android 5.0 미만 / (파일  업로드 input 형식 일 때 실행)
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Passes an empty accept type, which the two-argument version ignores anyway.
        openFileChooser(uploadMsg, "");
    }

    /**
     * Android 5.0 미만 (파일  업로드 input 형식 일 때 실행)
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

        // Single-Uri callback used by the older chooser path, held apart from filePathCallback.
        childWindowHandler.mainActivity.fileUploadCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        childWindowHandler.mainActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);
    }

    /**
     * Android 5.0 미만 / (파일  업로드 input 형식 일 때 실행)
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // acceptType and capture are dropped, so every overload ends in the same any-file chooser.
        openFileChooser(uploadMsg, "");
    }
}
