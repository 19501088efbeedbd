package com.quavalio.powerapp.farfawnet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.common.AppUtils;

import java.net.URISyntaxException;

/** 자식 웹뷰(mChildWebView)용 WebViewClient */
class ChildWebViewClient extends WebViewClient {

    /**
     * Gives access to the shared MainActivity; every callback reads its views and flags through
     * windowHandler.mainActivity.
     */
    final ChildWindowHandler windowHandler;

    ChildWebViewClient(ChildWindowHandler windowHandler) {
        this.windowHandler = windowHandler;
    }

    /** intent 스키마 URL 을 외부 앱 실행용 Intent 로 변환한다. */
    private static Intent parseIntentUri(String url) throws URISyntaxException {
        // URI_INTENT_SCHEME reads the #Intent;...;end part of the URL into action, package, extras
        // and so on. Adding CATEGORY_BROWSABLE and clearing the component and selector means the
        // page can only reach activities that accept browsable intents, never one specific named
        // component.
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);

        // WebView 에서 팝업창 닫기 버튼 이벤트 처리
        String jsCode;
        // This is true on every API level except 19 and 20 (KITKAT and KITKAT_WATCH). Those two
        // get a script calling window.close(); all others call closeWindow() on the object the
        // page sees as window.android.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each link's href is compared exactly to "javascript:popup_close();". A variant, such
            // as one without the trailing semicolon, is left unchanged.
            jsCode = "javascript:aTagArr = document.getElementsByTagName(\"a\");" +
                    "for(var i = 0; i < aTagArr.length; i++){" +
                    "var hrefValue =aTagArr[i].href;" +
                    "if(hrefValue==\"javascript:popup_close();\"){" +
                    "aTagArr[i].href=\"javascript:window.android.closeWindow();\"" +
                    "}" +
                    "}";
        } else {
            jsCode = "javascript:aTagArr = document.getElementsByTagName(\"a\");" +
                    "for(var i = 0; i < aTagArr.length; i++){" +
                    "var hrefValue =aTagArr[i].href;" +
                    "if(hrefValue==\"javascript:popup_close();\"){" +
                    "aTagArr[i].href=\"javascript:window.close();\"" +
                    "}" +
                    "}";
        }
        // The script always runs in childWebView, whichever view raised the callback.
        AppUtils.runJavascript(windowHandler.mainActivity.childWebView, jsCode, windowHandler.mainActivity.jsCallback);

        // 프로그레스바 처리
        if (windowHandler.mainActivity.progressBar != null) {
            windowHandler.mainActivity.progressBar.setVisibility(View.GONE);
        }

        super.onPageFinished(view, url);
    }

    /** 자식 웹뷰에서 페이지 이동이 시작될 때 앱 연결 및 스키마 처리 */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // While ignoreNextLoad is set, the whole handler is skipped: network check, app hand-off,
        // progress bar and the super call.
        if(windowHandler.mainActivity.ignoreNextLoad) return;

        // 모바일 및 APP 네트워크 체크 처리
        if(!AppUtils.isNetworkAvailable(windowHandler.mainActivity)) {
            // The URL is kept as fallbackUrl before the error page is shown. No scheme handling or
            // progress bar update happens while offline.
            windowHandler.mainActivity.fallbackUrl = url;
            windowHandler.mainActivity.showNetworkError(view); // 네트워크 에러처리
            return;
        }

        // 네이버검색 애플리케이션 처리
        if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {

            // For shortcut links, loading is stopped and onExternalAction() is called before the
            // launch. The intent: form shows the install toast when no app handles it, while the
            // plain-scheme form below only logs the failure.
            windowHandler.mainActivity.childWebView.stopLoading();
            windowHandler.mainActivity.childWebView.onExternalAction();

            Intent intent;
            try{
                intent = parseIntentUri(url);
                windowHandler.mainActivity.startActivity(intent);
            }catch(ActivityNotFoundException e) {
                Toast.makeText(windowHandler.mainActivity,
                        AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return;

        } else if (url.startsWith("naversearchapp://addshortcut")){

            windowHandler.mainActivity.childWebView.stopLoading();
            windowHandler.mainActivity.childWebView.onExternalAction();

            Intent intent;
            try{
                intent = parseIntentUri(url);
                windowHandler.mainActivity.startActivity(intent);
            }catch(ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return;
        }

        // 카카오스토리 애플리케이션 처리
        if (url.contains("com.kakao.story") || url.contains("kakaolink://send") || url.contains("intent://plusfriend")
                || url.contains("storylink://posting") || url.contains("kakaostory://") || url.startsWith("market://details?id=")) {

            AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);

            windowHandler.mainActivity.childWebView.stopLoading();

            Intent intent;

            if (url.startsWith("market://details?id=")) {

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                windowHandler.mainActivity.startActivity(intent);

            } else if (url.startsWith("intent:kakaolink://send")) {

                Intent intentOfIntent;
                try {
                    intentOfIntent = parseIntentUri(url);
                    windowHandler.mainActivity.startActivity(intentOfIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(windowHandler.mainActivity,
                            AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if (url.startsWith("intent:storylink://posting")) {

                Intent intentOfIntent;
                try {
                    intentOfIntent = parseIntentUri(url);
                    windowHandler.mainActivity.startActivity(intentOfIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(windowHandler.mainActivity,
                            AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else {
                String pkgName = null;
                try {
                    pkgName = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
                    if(windowHandler.mainActivity.getPackageManager().getLaunchIntentForPackage(pkgName) != null) {
                        intent = parseIntentUri(url);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id="+pkgName));

                        // With no package in the URL, the install toast is shown and the prepared
                        // store intent is never started.
                        if(pkgName == null) {
                            windowHandler.mainActivity.secondChildWebView.stopLoading();
                            Toast.makeText(windowHandler.mainActivity,
                                    AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // From this branch, the four listed messenger packages do not go to the
                        // store page; the user only sees the install toast.
                        if(pkgName.equals("com.kakao.talk") || pkgName.equals("com.kakao.story")
                                || pkgName.equals("jp.naver.line.android") || pkgName.equals("com.nhn.android.band")) {
                            windowHandler.mainActivity.childWebView.stopLoading();
                            Toast.makeText(windowHandler.mainActivity,
                                    AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    windowHandler.mainActivity.startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();

                    //만약에 어플이 구조상 여러이유로 암시적인텐트로 실행이 안되면 package name으로 Google Play Store활용해서 어플 실행되록 유도
                    if(pkgName == null) {
                        int cnt = url.length();
                        String tPkg = url.substring(url.indexOf("package=") + 8, cnt);
                        pkgName = tPkg.substring(0, tPkg.indexOf(";"));

                        if(pkgName.equals("com.kakao.talk") || pkgName.equals("com.kakao.story")
                                || pkgName.equals("jp.naver.line.android") || pkgName.equals("com.nhn.android.band")) {
                            windowHandler.mainActivity.childWebView.stopLoading();
                            Toast.makeText(windowHandler.mainActivity,
                                    AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + pkgName));
                    windowHandler.mainActivity.startActivity(intent);
                }
            }

        } else {

            // 유튜브 처리 (유튜브 앱으로 재생한 뒤 아래 공통 처리를 계속한다)
            if (url.contains("youtube.com")) {

                // If the app package named below is missing, the ActivityNotFoundException is only
                // logged. The load in childWebView stays stopped either way.
                windowHandler.mainActivity.childWebView.stopLoading();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.google.android.youtube");
                try {
                    windowHandler.mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                windowHandler.mainActivity.childWebView.onExternalAction();

            }

            // Use hidden intent:// URI to launch activity
            else if (url.startsWith("intent://")) {

                windowHandler.mainActivity.childWebView.stopLoading();

                Intent intent;
                try {
                    intent = parseIntentUri(url);
                    windowHandler.mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When the app is not installed, three known URL markers map to fixed store
                    // pages. Any other link uses the package named inside the intent URL.
                    if (url.contains("com.hanaskcard.paycla")) {
                        // 하나SK카드 앱 미설치 시 스토어로 이동
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                        windowHandler.mainActivity.startActivity(intent);

                    } else if (url.contains("com.skp.android.paypin")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                        windowHandler.mainActivity.startActivity(intent);

                    } else if (url.indexOf("intent://citispayapp") > -1) {
                        // 구글 플레이에 market://로 시작하는 URL을 이용해서 연결을 시도한다.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                        windowHandler.mainActivity.startActivity(intent);

                    } else {
                        // url에서 package명 빼오기
                        try {
                            // If the intent URL has no package, getPackage() returns null and the
                            // comparison throws. The catch below turns that, like a parse error,
                            // into the install toast.
                            Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent alertIntent = new Intent(Intent.ACTION_VIEW);
                            if (parsedIntent.getPackage().equals("com.kakao.talk") || parsedIntent.getPackage().equals("com.kakao.story")
                                    || parsedIntent.getPackage().equals("jp.naver.line.android") || parsedIntent.getPackage().equals("com.nhn.android.band")) {

                                windowHandler.mainActivity.childWebView.stopLoading();
                                Toast.makeText(windowHandler.mainActivity,
                                        AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                return;

                            } else {
                                alertIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
                                windowHandler.mainActivity.startActivity(alertIntent);
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();

                            windowHandler.mainActivity.childWebView.stopLoading();

                            Toast.makeText(windowHandler.mainActivity,
                                    AppUtils.getLocalizedText(MainActivity.appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    e.printStackTrace();

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return;
            }

            // 전화 및 SMS 처리
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                windowHandler.mainActivity.startActivity(intent);
            }

            AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);

            // 프로그레스바 처리
            if (windowHandler.mainActivity.progressBar != null) {
                // Only loads that reach this point show the progress bar; onPageFinished hides it
                // again.
                windowHandler.mainActivity.progressBar.setVisibility(View.VISIBLE);
            }

            super.onPageStarted(view, url, favicon);
        }
    }

    /** 모바일 및 APP 네트워크 체크 처리 */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are only acted on when the device is offline; other failures keep the WebView's
        // own handling. While ignoreNextLoad is set, even the offline page is suppressed.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if(windowHandler.mainActivity.ignoreNextLoad) return;
        if(!AppUtils.isNetworkAvailable(windowHandler.mainActivity)) windowHandler.mainActivity.showNetworkError(view);
    }

    /** WebView url 을 로딩하려는 경우 호출 */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        String url = request.getUrl().toString();

        AppUtils.log(AppUtils.LogLevel.DEBUG, "@@@ mChildWebView shouldOverrideUrlLoading url = " + url);

        // fb:// 스키마는 외부 앱으로 연다.
        if(url.startsWith("fb://")){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try{
                windowHandler.mainActivity.startActivity(intent);
            }catch(ActivityNotFoundException e){
                // 앱이 없으면 무시한다.
            }
            return true;
        }

        // Other URLs get the default false, so the WebView loads them itself and onPageStarted
        // then applies the scheme rules above.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
