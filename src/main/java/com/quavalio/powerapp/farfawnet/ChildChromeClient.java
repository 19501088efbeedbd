/*
 * Handles WebChromeClient events for the nested child window shown in secondChildWebView: closing
 * it, JavaScript alert and confirm boxes, and file picking. Every handler works through the
 * MainActivity reached via childWebViewSetup.childWindowHandler.mainActivity. Pending results are
 * stored there, so the activity's dialogs and activity-result handling can answer them later.
 */
package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.common.AppUtils;

/**
 * 자식 iframe (Chrome)
 */
class ChildChromeClient extends MainActivity.FullscreenChromeClient {
    final ChildWebViewSetup childWebViewSetup;

    ChildChromeClient(ChildWebViewSetup childWebViewSetup, Activity activity) {
        // FullscreenChromeClient is an inner class of MainActivity. The qualified super call
        // therefore supplies the activity reached through childWebViewSetup as its enclosing
        // instance, so that reference must already be set.
        childWebViewSetup.childWindowHandler.mainActivity.super(activity);
        this.childWebViewSetup = childWebViewSetup;
    }

    @Override
    public void onCloseWindow(WebView window) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCloseWindow2 ++");
        super.onCloseWindow(window);

        // Closing undoes the nesting. The first child view is shown again, and the second view is
        // detached from its container before destroy(). secondChildWindowOpen is then reset.
        childWebViewSetup.childWindowHandler.mainActivity.childWebView.setVisibility(View.VISIBLE);
        FrameLayout childWindow2 = childWebViewSetup.childWindowHandler.mainActivity.findViewById(R.id.fl_activity_child_container2);
        childWindow2.removeView(childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView);
        childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.destroy();
        childWebViewSetup.childWindowHandler.mainActivity.secondChildWindowOpen = false;
        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow2 --");
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // A one-character message, for example alert("1"), is confirmed at once with no dialog.
        // Longer messages are parked in MainActivity's static fields, and the page stays blocked
        // until that JsResult is answered.
        if (message.length() == 1) {
            result.confirm();
            return true;
        }
        MainActivity.alertMessage = message;
        MainActivity.globalJsResult = result;
        childWebViewSetup.childWindowHandler.mainActivity.showOkDialog();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Confirm state goes into instance fields, unlike the static fields alerts use. Returning
        // true keeps the page waiting until pendingJsResult is confirmed or cancelled.
        childWebViewSetup.childWindowHandler.mainActivity.confirmMessage = message;
        childWebViewSetup.childWindowHandler.mainActivity.pendingJsResult = result;
        childWebViewSetup.childWindowHandler.mainActivity.showConfirmDialog();
        return true;
    }

    /**
     * File Select event
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> fileChooser, WebChromeClient.FileChooserParams fileChooserParams) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");
        // The activity must pass a Uri array or null to this stored callback when request 10004
        // returns.
        childWebViewSetup.childWindowHandler.mainActivity.filePathCallback = fileChooser;

        //Camera Intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each call creates a new output Uri and keeps it on the activity, so a photo taken
        // through the camera option lands there.
        childWebViewSetup.childWindowHandler.mainActivity.cameraImageUri = AppUtils.createImageUri(MainActivity.appContext);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, childWebViewSetup.childWindowHandler.mainActivity.cameraImageUri);

        //File Intent
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");

        //Intent Chooser
        Intent chIntent = Intent.createChooser(fileIntent, "File Select");
        // The camera capture is added as an extra initial entry, so one chooser offers both the
        // any-type picker and the camera.
        chIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
        childWebViewSetup.childWindowHandler.mainActivity.startActivityForResult(chIntent, 10004);

        return true;
    }

    /**
     * File Upload 예외처리
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * File Upload 예외처리
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
        // This single-Uri variant ignores AcceptType and allows every type. Its answer must go to
        // fileUploadCallback when request 10001 returns.
        childWebViewSetup.childWindowHandler.mainActivity.fileUploadCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        childWebViewSetup.childWindowHandler.mainActivity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"), 10001);

    }

    /**
     * File Upload 예외처리
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
        // Both capture and AcceptType are dropped, so this behaves the same as the one-argument
        // form.
        openFileChooser(uploadMsg, "");
    }
}
