package com.quavalio.powerapp.farfawnet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.common.AppUtils;

import java.net.URISyntaxException;

/**
 * 자식 iframe (net)
 */
class SecondChildWebViewClient extends WebViewClient {
    /**
     * The owner chain through which every callback reads and changes MainActivity's shared state.
     */
    final ChildWebViewSetup childWebViewSetup;

    SecondChildWebViewClient(ChildWebViewSetup childWebViewSetup) {
        this.childWebViewSetup = childWebViewSetup;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
        // Starts empty and is always replaced by one of the two scripts below before it is run.
        String jsCode = "";
        int currentApiVersion = Build.VERSION.SDK_INT;

        // On API 19 up to but not including 21, links whose `href` is exactly
        // `"javascript:popup_close();"` are rewritten to call `window.close()`. On every other
        // version they call `window.android.closeWindow()` instead. Other links are left as they
        // are.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && currentApiVersion < Build.VERSION_CODES.LOLLIPOP) {
            jsCode = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.close();\"}}";
        } else {
            jsCode = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.android.closeWindow();\"}}";
        }
        // The script runs in `secondChildWebView` from the activity rather than in the `view`
        // argument, and its result goes to the activity's `jsCallback`.
        AppUtils.runJavascript(childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView, jsCode, childWebViewSetup.childWindowHandler.mainActivity.jsCallback);

        // The progress bar made visible in `onPageStarted` is hidden here once the page is done.
        // It may be null, so it is checked first.
        if (childWebViewSetup.childWindowHandler.mainActivity.progressBar != null) {
            childWebViewSetup.childWindowHandler.mainActivity.progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // While `ignoreNextLoad` is set, this returns before the network check and before
        // `super.onPageStarted`. So no error view, no routing and no progress bar happen for this
        // load.
        if (childWebViewSetup.childWindowHandler.mainActivity.ignoreNextLoad) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(childWebViewSetup.childWindowHandler.mainActivity)) {
            // The offline URL is kept in `fallbackUrl` before the error view replaces the page. No
            // URL routing happens while offline.
            childWebViewSetup.childWindowHandler.mainActivity.fallbackUrl = url;
            childWebViewSetup.childWindowHandler.mainActivity.showNetworkError(view);
        } else {

            if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
                childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.stopLoading();
                childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.onExternalAction();

                Intent intent = null;
                try {
                    intent = parseExternalIntent(url);
                    childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can take the intent, so the user is told to install it first. A
                    // malformed URI is only logged.
                    Toast.makeText(childWebViewSetup.childWindowHandler.mainActivity, AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return;

            } else if (url.startsWith("naversearchapp://addshortcut")) {
                childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.stopLoading();
                childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.onExternalAction();

                Intent intent = null;
                try {
                    intent = parseExternalIntent(url);
                    childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return;
            }
            if (url.contains("com.kakao.story") ||
                    url.contains("kakaolink://send") ||
                    url.contains("intent://plusfriend") ||
                    url.contains("storylink://posting") ||
                    url.contains("kakaostory://") ||
                    url.startsWith("market://details?id=")) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.stopLoading();

                if (url.startsWith("market://details?id=")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                    return;
                } else if (url.startsWith("intent:kakaolink://send")) {
                    try {
                        Intent intent = parseExternalIntent(url);
                        childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(childWebViewSetup.childWindowHandler.mainActivity, AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (url.startsWith("intent:storylink://posting")) {
                    try {
                        Intent intent = parseExternalIntent(url);
                        childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(childWebViewSetup.childWindowHandler.mainActivity, AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                String packageName = null;
                try {
                    // Flag 1 is the value of `Intent.URI_INTENT_SCHEME`. If the named package has
                    // a launch intent, the URL is parsed again through `parseExternalIntent` and
                    // launched. Otherwise a store page for that package is prepared.
                    Intent intent = Intent.parseUri(url, 1);
                    packageName = intent.getPackage();
                    if (childWebViewSetup.childWindowHandler.mainActivity.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                        intent = parseExternalIntent(url);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packageName));
                        // With no package in the URL there is no store page to open, so only the
                        // install toast is shown.
                        if (packageName == null) {
                            childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.stopLoading();
                            Toast.makeText(childWebViewSetup.childWindowHandler.mainActivity, AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // For these four packages no store page is opened; the user only gets the
                        // install toast.
                        if (packageName.equals("com.kakao.talk") ||
                                packageName.equals("com.kakao.story") ||
                                packageName.equals("jp.naver.line.android") ||
                                packageName.equals("com.nhn.android.band")) {
                            childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.stopLoading();
                            Toast.makeText(childWebViewSetup.childWindowHandler.mainActivity, AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Starts either the app's own intent or the store page built above.
                    childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // When parsing gave no package, it is cut from the raw URL. For example,
                    // `"...;package=com.example.app;end"`: `start` skips the 8 characters of
                    // `"package="`, the substring is `"com.example.app;end"`, and cutting at the
                    // first `";"` leaves `"com.example.app"`.
                    if (packageName == null) {
                        int start = url.indexOf("package=") + 8;
                        int end = url.length();
                        packageName = url.substring(start, end);
                        packageName = packageName.substring(0, packageName.indexOf(";"));
                        if (packageName.equals("com.kakao.talk") ||
                                packageName.equals("com.kakao.story") ||
                                packageName.equals("jp.naver.line.android") ||
                                packageName.equals("com.nhn.android.band")) {
                            childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.stopLoading();
                            Toast.makeText(childWebViewSetup.childWindowHandler.mainActivity, AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Any package not caught by the four-name check gets its store page.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                }
                return;
            } else {

                // YouTube links are handed to the YouTube app; without it the link is dropped.
                if (url.contains("youtube.com")) {
                    childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.stopLoading();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setPackage("com.google.android.youtube");
                    try {
                        childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // After the handoff the window steps back a page. This branch has no `return`,
                    // so the method goes on to show the progress bar and call
                    // `super.onPageStarted` for this URL.
                    childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.onExternalAction();
                } else if (url.startsWith("intent://")) {

                    childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.stopLoading();
                    Intent intent = null;

                    try {
                        intent = parseExternalIntent(url);
                        childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        // When no app takes the intent, three payment schemes are mapped to fixed
                        // store pages. The `citispayapp` scheme maps to a package id that differs
                        // from the scheme's own name.
                        if (url.contains("com.hanaskcard.paycla")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                            childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                        } else if (url.contains("com.skp.android.paypin")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                            childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                        } else if (-1 < url.indexOf("intent://citispayapp")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                            childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                        } else {
                            try {
                                // Other URLs open the store page of the package named in the URL,
                                // except the four messenger packages, which get only the toast.
                                // Any exception on this path also ends in the toast and `return`.
                                intent = Intent.parseUri(url, 1);
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);

                                String packageName = intent.getPackage();

                                if (packageName.equals("com.kakao.talk") ||
                                        packageName.equals("com.kakao.story") ||
                                        packageName.equals("jp.naver.line.android") ||
                                        packageName.equals("com.nhn.android.band")) {
                                    childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.stopLoading();
                                    Toast.makeText(childWebViewSetup.childWindowHandler.mainActivity, AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                                childWebViewSetup.childWindowHandler.mainActivity.startActivity(marketIntent);
                            } catch (Exception i) {
                                i.printStackTrace();
                                childWebViewSetup.childWindowHandler.mainActivity.secondChildWebView.stopLoading();
                                Toast.makeText(childWebViewSetup.childWindowHandler.mainActivity, AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // Reached only after a fallback store page was started, and logs the
                        // original failure.
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Phone and message links are opened by another app, but there is no `return`. The
                // method continues to show the progress bar and lets the WebView start the URL as
                // well.
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    childWebViewSetup.childWindowHandler.mainActivity.startActivity(intent);
                }


                AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                if (childWebViewSetup.childWindowHandler.mainActivity.progressBar != null) {
                    childWebViewSetup.childWindowHandler.mainActivity.progressBar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The default handling runs first. The error view is then shown only when the device is
        // offline and `ignoreNextLoad` is not set. Unlike `onPageStarted`, this does not record
        // `fallbackUrl`.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (childWebViewSetup.childWindowHandler.mainActivity.ignoreNextLoad) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(childWebViewSetup.childWindowHandler.mainActivity)) {
            childWebViewSetup.childWindowHandler.mainActivity.showNetworkError(view);
        }
    }

    /**
     * Parses an `intent:` URI, then adds the BROWSABLE category and clears any explicit component
     * and selector. Only an activity that declares BROWSABLE and matches the intent's action, data
     * and package can then receive it. A URI that cannot be parsed throws `URISyntaxException` to
     * the caller.
     */
    private static Intent parseExternalIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }
}
