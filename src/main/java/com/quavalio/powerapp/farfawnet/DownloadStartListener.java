/*
 * Starts downloads requested by the first child window. After an API-dependent permission check,
 * it names the file from a redirect lookup or a guess. It then builds a DownloadManager request
 * carrying the page's cookies and user agent, queues it, shows a toast and tells childWebView that
 * an external action happened.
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

class DownloadStartListener implements DownloadListener {
    final ChildWindowHandler childWindowHandler;

    DownloadStartListener(ChildWindowHandler childWindowHandler) {
        this.childWindowHandler = childWindowHandler;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The storage permission is checked only on API 32 and below. A missing grant triggers the
        // request with code 1 and ends this call without queuing, so nothing is downloaded this
        // time.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (childWindowHandler.mainActivity.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                childWindowHandler.mainActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }
        }

        // Raw spaces would otherwise reach Uri.parse and the HTTP request unescaped: "a b.zip"
        // becomes "a%20b.zip". All other characters are left as they are.
        url = url.replace(" ", "%20");

        // get() waits on the UI thread for at most three seconds; a slower redirect lookup leaves
        // the name to be guessed below.
        AsyncTask<String, Void, String> redirectTask = new MainActivity.RedirectFilenameTask();
        redirectTask.execute(url);

        String filename = "";

        try {
            // Interruption, task failure and cancellation are handled like the timeout: logged
            // only, with filename left at "".
            filename = redirectTask.get(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (CancellationException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        // An empty name means none was found, so the name is then guessed from the URL,
        // Content-Disposition and MIME type.
        if (filename == null || filename.isEmpty()) {
            filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }

        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
        downloadRequest.setMimeType(mimeType);

        String cookies = CookieManager.getInstance().getCookie(url);

        // The download runs outside the WebView, so the cookie header carries the page's login
        // state to the server. The user agent matches what the page itself sent.
        downloadRequest.addRequestHeader("Cookie", cookies);
        downloadRequest.addRequestHeader("User-Agent", userAgent);


        downloadRequest.setDescription("Downloading File");
        downloadRequest.setTitle(filename);
        downloadRequest.allowScanningByMediaScanner();
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // filename is used unchanged, both for the path under public Downloads and as the
        // notification title.
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        DownloadManager downloadManager = (DownloadManager) childWindowHandler.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);

        if (downloadManager != null) {
            downloadManager.enqueue(downloadRequest);
        }

        Toast.makeText(childWindowHandler.mainActivity.getApplicationContext(), childWindowHandler.mainActivity.getString(R.string.downloading_txt), Toast.LENGTH_LONG).show();

        // This runs even when downloadManager was null and nothing was queued.
        childWindowHandler.mainActivity.childWebView.onExternalAction();
    }
}
