/*
 * Queues a WebView download with the system DownloadManager. On older APIs it first checks the
 * storage permission. It then takes the file name from a short redirect lookup, falling back to a
 * guess. The page's cookies and user agent are forwarded so the server sees the same session.
 */
package com.quavalio.powerapp.farfawnet;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Same flow as DownloadStartListener, but started from the child window, so it notifies
 * secondChildWebView instead of childWebView when it finishes.
 */
class ChildDownloadListener implements DownloadListener {
    final ChildWebViewSetup childWebViewSetup;

    ChildDownloadListener(ChildWebViewSetup childWebViewSetup) {
        this.childWebViewSetup = childWebViewSetup;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Up to API 32 (S_V2), writing to the public Downloads folder needs
        // WRITE_EXTERNAL_STORAGE. Without it, the permission is requested with code 1 and this
        // call returns without queuing anything.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (childWebViewSetup.childWindowHandler.mainActivity.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                childWebViewSetup.childWindowHandler.mainActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }
        }

        // Only spaces are escaped: for example .../my file.pdf becomes .../my%20file.pdf. The
        // escaped URL is then used for the redirect lookup, the request and the cookie lookup
        // alike.
        url = url.replace(" ", "%20");

        // get() below waits on the UI thread for the redirect lookup, at most three seconds.
        AsyncTask<String,Void,String> redirectTask = new MainActivity.RedirectFilenameTask();
        redirectTask.execute(url);

        String filename = "";

        try{
            // Timeout, interruption, task failure and cancellation are all just logged. Each
            // leaves filename as the empty string, so the guess below applies.
            filename = redirectTask.get(3, TimeUnit.SECONDS);
        }catch (InterruptedException e){
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }catch (CancellationException e){
            e.printStackTrace();
        }catch (TimeoutException e){
            e.printStackTrace();
        }

        // No name from the redirect lookup: the name falls back to URLUtil.guessFileName.
        if (filename == null || filename.isEmpty())
            filename = URLUtil.guessFileName(url, contentDisposition, mimetype);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);

        String cookies = CookieManager.getInstance().getCookie(url);

        // DownloadManager fetches the file outside the WebView, so these headers carry the page's
        // cookie session and user agent to the server.
        request.addRequestHeader("Cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);

        request.setDescription("Downloading File");

        request.setTitle(filename);

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // The looked-up or guessed name becomes the file name under the public Downloads
        // directory, so it also decides the path on disk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        DownloadManager dm = (DownloadManager) childWebViewSetup.childWindowHandler.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);


        // If the service is unavailable, nothing is queued, yet the toast and the external-action
        // call below still run.
        if (dm != null) {
            dm.enqueue(request);
        }
        Toast.makeText(childWebViewSetup.childWindowHandler.mainActivity.getApplicationContext(), childWebViewSetup.childWindowHandler.mainActivity.getString(R.string.downloading_txt), Toast.LENGTH_LONG).show();

        childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.onExternalAction();
    }
}
