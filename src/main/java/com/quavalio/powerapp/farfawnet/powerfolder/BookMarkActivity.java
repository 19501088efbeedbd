/*
 * Shows stored bookmarks in a paged list and lets the user select and delete them or share one
 * through a hidden WebView or an external share screen. onCreate builds the views, loads the share
 * page into the hidden WebView, and calls loadBookmarks for the first page. Scrolling to the end
 * calls loadBookmarks again with nextOffset, gated by isLoading and pendingCount. Deleting rows
 * reloads from offset 0 with force set. Every load ends by clicking the complete button, which
 * leaves edit mode and clears all checks.
 */
package com.quavalio.powerapp.farfawnet.powerfolder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppConfig;
import app.common.AppUtils;
import app.common.CryptoUtil;
import app.common.FontManager;

import com.quavalio.powerapp.farfawnet.MainActivity;
import com.quavalio.powerapp.farfawnet.R;
import com.quavalio.powerapp.farfawnet.ShareActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import data.Bookmark;
import data.PushDatabase;

public class BookMarkActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Set to this activity in onCreate before initViews runs, because the views, adapter and
     * toasts all use it.
     */
    private Context context;
    private ListView listView;
    private BookmarkAdapter adapter;
    /**
     * The same list instance is handed to the adapter and is then cleared and refilled in place,
     * so the adapter and this field always refer to one list.
     */
    private ArrayList<Bookmark> bookmarks;

    /**
     * Replaced with a new helper on every loadBookmarks call; the delete branch of onClick reuses
     * whichever helper was created last.
     */
    private PushDatabase dbHelper;
    private Cursor cursor;

    private TextView editButton, allCheckButton, deleteButton, completeButton, closeButton;

    private boolean allChecked = false;
    private int loadedCount = 0;
    /**
     * Offset for the next page. It is reset to 0 on a forced load and grows by 10 after each load
     * that returns rows, whatever the row count was.
     */
    private int nextOffset = 0;
    /**
     * True only while loadBookmarks runs, so scroll callbacks raised during a load do not start a
     * nested load.
     */
    private boolean isLoading;
    private BookmarkAdapter.ShareListener shareListener;

    private WebView shareWebView;
    /**
     * Rows returned by the last non-empty load. onScroll sets it to 0 before it loads the next
     * page, so one end-of-list event can trigger at most one load.
     */
    private int pendingCount = 0;
    /**
     * Results of the injected share scripts are not used, so this callback ignores the value it
     * receives.
     */
    private ValueCallback<String> evalCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
        }
    };

    /**
     * Mode 0 and mode 1 build a javascript: call for the share page in shareWebView. Mode 2 and
     * mode 3 open ShareActivity with a share URL in the "url" extra. Mode 4 matches no case and
     * does nothing.
     */
    private void shareBookmark(Bookmark bookmark, int mode) {
        String string;
        String mShareTitle = bookmark.getTitle();
        String mShareDesc = bookmark.getTitle() + "\n";
        String mShareImg = bookmark.getImgUrl();
        String mShareURL = bookmark.getUrl();


        AppUtils.log(AppUtils.LogLevel.ERROR, "mShareURL :" + mShareURL);
        AppUtils.log(AppUtils.LogLevel.ERROR, "mShareImg :" + mShareImg);

        // Each title, description and URL is URL-encoded first and then JS-escaped, so it can sit
        // inside the single-quoted arguments of the script.
        switch (mode) {
            case 0:// 카카오톡
                // With no image, sendToText gets only text and the URL. With an image, sendToImg
                // also gets the image URL and a fixed 200 by 200 size.
                if (mShareImg == null || mShareImg.isEmpty()) {

                    try {
                        // The description is encoded before the title, so if the title encoding
                        // throws, mShareDesc still holds the raw title plus newline and only
                        // mShareTitle is reset.
                        String encodedDesc = URLEncoder.encode(mShareDesc, "UTF-8");
                        mShareTitle = URLEncoder.encode(bookmark.getTitle(), "UTF-8");
                        mShareDesc = encodedDesc;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mShareTitle = bookmark.getTitle();
                    }

                    // The first argument is the configured script key from AppConfig.paramMap. The
                    // bookmark URL is passed twice, once for each link slot the page function
                    // takes.
                    string = "javascript:sendToText('" + AppConfig.paramMap.get(AppConfig.kakaoJsKey) + "','" + escapeJsString(mShareDesc) + "','" + escapeJsString(mShareTitle) + "','" + escapeJsString(mShareURL) + "','" + escapeJsString(mShareURL) + "')";
                } else {
                    try {
                        String encodedDesc = URLEncoder.encode(mShareDesc, "UTF-8");
                        mShareTitle = URLEncoder.encode(bookmark.getTitle(), "UTF-8");
                        mShareDesc = encodedDesc;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mShareTitle = bookmark.getTitle();
                    }
                    string = "javascript:sendToImg('" + AppConfig.paramMap.get(AppConfig.kakaoJsKey) + "','" + escapeJsString(mShareDesc) + "','" + escapeJsString(mShareTitle) + "','" + escapeJsString(mShareImg) + "','" + 200 + "','" + 200 +
                            "','" + escapeJsString(mShareURL) + "','" + escapeJsString(mShareURL) + "')";

                }
                AppUtils.runJavascript(shareWebView, string, evalCallback);
                break;
            case 1: {
                String storyDesc;
                // Both the description and storyDesc are the encoded title. A null image URL
                // reaches the script as the word null through escapeJsString.
                try {
                    String encodedTitle = URLEncoder.encode(mShareTitle, "UTF-8");
                    mShareDesc = URLEncoder.encode(bookmark.getTitle(), "UTF-8");
                    storyDesc = URLEncoder.encode(bookmark.getTitle(), "UTF-8");
                    mShareTitle = encodedTitle;
                } catch (Exception e) {
                    e.printStackTrace();
                    mShareDesc = bookmark.getTitle();
                    storyDesc = bookmark.getTitle();
                }


                string = "javascript:send_kakao_story('" + escapeJsString(mShareURL) + "','" + escapeJsString(mShareTitle) + "','" + escapeJsString(mShareDesc) + "','" + escapeJsString(storyDesc) + "','" + escapeJsString(mShareImg) + "')";
                AppUtils.runJavascript(shareWebView, string, evalCallback);
                break;
            }
            case 2:
                try {
                    Intent iShare = new Intent(context, ShareActivity.class);
                    // The bookmark URL is encoded so it survives as the value of the u query
                    // parameter.
                    String fbURL = "https://www.facebook.com/sharer.php?u=" + URLEncoder.encode(mShareURL, "UTF-8");
                    iShare.putExtra("url", fbURL);
                    startActivity(iShare);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {

                    // Below KitKat each value is encoded once; from KitKat on it is encoded twice,
                    // so "a b" becomes "a+b" and then "a%2Bb".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mShareDesc = URLEncoder.encode(mShareDesc, "UTF-8");
                        mShareURL = URLEncoder.encode(mShareURL, "UTF-8");
                    } else {
                        mShareDesc = URLEncoder.encode(URLEncoder.encode(mShareDesc, "UTF-8"), "UTF-8");
                        mShareURL = URLEncoder.encode(URLEncoder.encode(mShareURL, "UTF-8"), "UTF-8");
                    }

                    // The description and the URL are joined with no separator into the text
                    // parameter.
                    String twURL = "https://www.twitter.com/share?text=" + mShareDesc + mShareURL;
                    Intent iShare = new Intent(context, ShareActivity.class);
                    iShare.putExtra("url", twURL);
                    startActivity(iShare);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * densityDpi divided by 160 gives the scale factor. At 480 dpi the factor is 3, so 42dp
     * becomes 126px.
     */
    private float dpToPx(float dp) {
        return dp * (getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Encrypts the device id. If any listed exception is thrown, the tag stays empty and gets no
     * prefix.
     */
    private String buildAgentTag() {
        String agentTag = "";
        try {
            agentTag = CryptoUtil.encrypt(AppUtils.getDeviceId(this), "<ENCRYPTION_KEY>");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        if (!agentTag.isEmpty()) {
            agentTag = "PowerApp_" + agentTag;
        }
        // Removes line breaks from the encrypted text so the user-agent value stays on one line.
        agentTag = agentTag.replace("\n", "");
        return agentTag;
    }


    private void initViews() {
        ((TextView) findViewById(R.id.bookmarkActivity_titleTv)).setText(AppUtils.getLocalizedText(context, R.string.bookmarkActivity_titleTxt));
        ((TextView) findViewById(R.id.bookmarkActivity_tvEmptyMessage)).setText(AppUtils.getLocalizedText(context, R.string.bookmarkActivity_emptyTxt));
        listView = findViewById(R.id.bookmarkActivity_listView);
        listView.setOnScrollListener(this);

        editButton = findViewById(R.id.bookmarkActivity_tvEdit);
        editButton.setOnClickListener(this);
        allCheckButton = findViewById(R.id.bookmarkActivity_tvAllCheck);
        allCheckButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.bookmarkActivity_tvDelete);
        deleteButton.setOnClickListener(this);
        completeButton = findViewById(R.id.bookmarkActivity_tvComplete);
        completeButton.setOnClickListener(this);
        closeButton = findViewById(R.id.bookmarkActivity_tvClose);
        closeButton.setOnClickListener(this);

        shareWebView = findViewById(R.id.bookmarkActivity_share_webview);
        // Must run before loadUrl at the end of this method, so the share page's first request
        // already carries the tagged user agent.
        updateUserAgent();


        shareWebView.getSettings().setJavaScriptEnabled(true);
        shareWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Hands intent: URLs to Android. The part between the 7-character "intent:" prefix
                // and "#Intent;" becomes the URI to view.
                if (url.startsWith("intent:")) {  // intent: 로 들어오는 url 을 체크해서 intent 로 넘기는 작업
                    final int sch_idx = url.indexOf("#Intent;");
                    // Without "#Intent;" there is no end marker, so the WebView is left to handle
                    // the URL itself.
                    if (sch_idx < 0) return false;


                    String sch = url.substring(7, sch_idx);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sch));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        final int st_idx = sch_idx + 8;
                        final int off_idx = url.indexOf(";end;");
                        String marketURI = url.substring(st_idx, (off_idx >= 0) ? off_idx : url.length());

                        marketURI = marketURI.replaceAll("package=", "");
                        // 마켓 URL 시작 처리
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketURI));
                        startActivity(intent);
                    }
                    return true;
                } else {
                    try {
                        // 일반 URL 처리
                        if(url.indexOf(AppConfig.siteUrl) == -1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        return true;
                    } catch (Exception e) {
                        // If starting the viewer fails for the two app link schemes, the store
                        // page for the matching app is opened instead.
                        if (url.startsWith("kakaolink")) {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
                            startActivity(in);
                            return true;
                        } else if (url.startsWith("kakaostory")) {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story"));
                            startActivity(in);
                            return true;
                        }

                    }
                }
                return false;
            }
        });

        shareWebView.setWebChromeClient(new WebChromeClient() {
        });


        // This page defines the script functions that shareBookmark calls, so those calls only
        // work after it has loaded.
        shareWebView.loadUrl(AppConfig.siteUrl + "m/share.html");


        // Created once per activity and passed to every adapter built in loadBookmarks. Each share
        // tap opens a new focusable popup tied to that bookmark.
        shareListener = new BookmarkAdapter.ShareListener() {
            @Override
            public void onShare(final Bookmark bookmark, View parent) {

                View shareView = LayoutInflater.from(context).inflate(R.layout.share_view, null);
                final PopupWindow pw = new PopupWindow(shareView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                int[] location = new int[2];
                parent.getLocationInWindow(location);
                // Places the popup at the row's left edge, 42dp above its top edge, in window
                // coordinates.
                pw.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - (int) dpToPx(42));


                LinearLayout kakao_linear = shareView.findViewById(R.id.kakao_linear);
                LinearLayout story_linear = shareView.findViewById(R.id.story_linear);
                LinearLayout facebook_linear = shareView.findViewById(R.id.facebook_linear);
                LinearLayout tw_linear = shareView.findViewById(R.id.tw_linear);
                LinearLayout insta_linear = shareView.findViewById(R.id.insta_linear);


                // A config value of "false" hides the matching option. An empty script key also
                // hides the first option, because its share call needs that key.
                if (AppConfig.paramMap.get(AppConfig.useShareKa).equals("false")) {
                    kakao_linear.setVisibility(View.GONE);
                }
                if (AppConfig.paramMap.get(AppConfig.useShareFb).equals("false")) {
                    facebook_linear.setVisibility(View.GONE);
                }
                if (AppConfig.paramMap.get(AppConfig.useShareTw).equals("false")) {
                    tw_linear.setVisibility(View.GONE);
                }
                if (AppConfig.paramMap.get(AppConfig.useShareKs).equals("false")) {
                    story_linear.setVisibility(View.GONE);
                }
                if (AppConfig.paramMap.get(AppConfig.useShareIn).equals("false")) {
                    insta_linear.setVisibility(View.GONE);
                }
                if (AppConfig.paramMap.get(AppConfig.kakaoJsKey).isEmpty()) {
                    kakao_linear.setVisibility(View.GONE);
                }


                kakao_linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareBookmark(bookmark, 0);
                    }
                });

                story_linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareBookmark(bookmark, 1);
                    }
                });

                facebook_linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareBookmark(bookmark, 2);
                    }
                });

                tw_linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareBookmark(bookmark, 3);
                    }
                });

                insta_linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mode 4 matches no case in shareBookmark, so this tap changes nothing.
                        shareBookmark(bookmark, 4);
                    }
                });

            }
        };
    }

    private void applyTypeface() {
        Typeface typeface = FontManager.getTypeface(context, FontManager.FontType.TITLE_FONT);
        // 하단버튼
        editButton.setTypeface(typeface);
        allCheckButton.setTypeface(typeface);
        completeButton.setTypeface(typeface);
        deleteButton.setTypeface(typeface);
        closeButton.setTypeface(typeface);
    }

    /**
     * Edit mode swaps the edit and close buttons for the select-all, delete and complete buttons.
     * The adapter is told so that rows can redraw for edit mode.
     */
    private void setEditMode(boolean isEdit) {
        editButton.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        closeButton.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        allCheckButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        completeButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);

        adapter.setEditMode(isEdit);
        adapter.notifyDataSetChanged();
    }

    private void updateUserAgent() {
        String agent = shareWebView.getSettings().getUserAgentString();
        AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent before: " + shareWebView.getSettings().getUserAgentString());
        // Appends the device tag and build suffix only when the suffix is missing, so repeated
        // calls do not stack the tag.
        if (agent.endsWith(";powerapp_build_20160615; vendorapp")) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent : " + shareWebView.getSettings().getUserAgentString());

        } else {
            shareWebView.getSettings().setUserAgentString(agent + ";" + buildAgentTag() + ";powerapp_build_20160615; vendorapp");
            AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent after: " + shareWebView.getSettings().getUserAgentString());
        }
    }

    /**
     * Requires MainActivity.mainWebView to be set, since the URL is loaded there before this
     * activity closes.
     */
    public void returnToMainUrl(String targetUrl) {
        MainActivity.mainWebView.loadUrl(targetUrl);
        finish();
    }


    // 최초로딩 및 인피니티 스크롤 실행부
    public void loadBookmarks(int pageOffset, boolean force) {
        // Runs on the caller's thread, and isLoading is cleared at the end, so it only guards
        // callbacks raised during this call.
        isLoading = true;
        // The adapter and list are built once, on the first call, and reused for every later page.
        if (adapter == null) {
            bookmarks = new ArrayList<Bookmark>();
            adapter = new BookmarkAdapter(context, bookmarks, shareListener);
            listView.setAdapter(adapter);
        }

        dbHelper = new PushDatabase(this);
        dbHelper.open();
        cursor = null;
        cursor = dbHelper.query(pageOffset);

        // With rows and force set, the list is emptied before filling and nextOffset restarts at
        // 0, so it becomes 10 after this page.
        int nRes = cursor.getCount();
        if (nRes != 0) {
            if (force) {
                nextOffset = 0;
                if (bookmarks != null && bookmarks.size() > 0) {
                    bookmarks.clear();

                }
            }
            ((TextView) findViewById(R.id.bookmarkActivity_tvEmptyMessage)).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            int nCnt = 0;
            while (cursor.moveToNext()) {

                int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                String title = cursor.getString(cursor.getColumnIndex("bookmark_title"));
                String url = cursor.getString(cursor.getColumnIndex("bookmark_url"));
                String imgurl = cursor.getString(cursor.getColumnIndex("bookmark_imgurl"));
                Bookmark info = new Bookmark();
                info.setId(id);
                info.setTitle(title);
                info.setUrl(url);
                info.setImgUrl(imgurl);

                bookmarks.add(info);
                nCnt++;
            }
            // loadedCount keeps growing across loads and is not reset on a forced reload.
            loadedCount += nCnt;
            dbHelper.close();
            adapter.setBookmarks(bookmarks);
            pendingCount = nCnt;
            // The offset always advances by 10 here, no matter how many rows the page held.
            nextOffset += 10;

        } else {
            dbHelper.close();
            // An empty forced load, such as after deleting the last rows, shows the empty message.
            // An empty non-forced page leaves the list as it is, and pendingCount stays 0.
            if (force) {
                bookmarks.clear();
                adapter.setBookmarks(bookmarks);
                listView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.bookmarkActivity_tvEmptyMessage)).setVisibility(View.VISIBLE);
            }
        }
        cursor.close();


        // 편집 모드 종료 및 전체선택 해제
        completeButton.performClick();
        isLoading = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bookmarkActivity_tvEdit:
                // Edit mode is refused with a toast when there is nothing to edit.
                if (bookmarks == null || bookmarks.size() == 0) {
                    Toast.makeText(context, AppUtils.getLocalizedText(context, R.string.bookmarkActivity_emptyTxt), Toast.LENGTH_SHORT).show();
                } else {
                    setEditMode(true);
                }
                break;
            case R.id.bookmarkActivity_tvAllCheck:

                // Flips the shared flag, updates the button icon, and applies the flag to every
                // loaded row.
                allChecked = !allChecked;
                ((TextView) findViewById(R.id.bookmarkActivity_tvAllCheck)).setText(allChecked ? R.string.fontAwesome_selectedCheckSquare : R.string.fontAwesome_emptySquare);
                for (int i = 0; i < bookmarks.size(); i++) {
                    bookmarks.get(i).setChecked(allChecked);
                }
                adapter.notifyDataSetChanged();

                break;
            case R.id.bookmarkActivity_tvDelete:
                // Collects the ids of checked rows first and then deletes them in one open-close
                // block of the helper created by the last load.
                ArrayList<Integer> selectedIds = new ArrayList<Integer>();
                for (int i = 0, n = bookmarks.size(); i < n; i++) {
                    Bookmark info = bookmarks.get(i);
                    if (info.isChecked()) {
                        selectedIds.add(info.getId());
                    }
                }
                int deleteCount = selectedIds.size();
                if (deleteCount == 0) {
                    Toast.makeText(context, AppUtils.getLocalizedText(context, R.string.bookmarkActivity_selectDeleteTxt), Toast.LENGTH_SHORT).show();
                } else {
                    dbHelper.open();

                    for (int i = 0; i < deleteCount; i++) {
                        dbHelper.delete(selectedIds.get(i));

                    }
                    dbHelper.close();
                    Toast.makeText(context, deleteCount + AppUtils.getLocalizedText(context, R.string.bookmarkActivity_deleteCompleteTxt), Toast.LENGTH_SHORT).show();
                    // A forced reload from offset 0 rebuilds the list after deletion and resets
                    // paging.
                    loadBookmarks(0, true);
                }
                break;
            case R.id.bookmarkActivity_tvComplete:
                setEditMode(false);
                // Setting the flag to true before the simulated click makes the toggle flip it to
                // false, so every row ends up unchecked and the icon shows the empty square.
                allChecked = true;
                allCheckButton.performClick();
                break;
            case R.id.bookmarkActivity_tvClose:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.powerfolder_activity_bookmark);

        context = BookMarkActivity.this;
        initViews();
        applyTypeface();
        // The first load is forced so the empty message or the list is shown at once.
        loadBookmarks(0, true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // 인피니티 스크롤을 위한 스크롤뷰 감지 체크부분
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(isLoading) return;
        if(totalItemCount == 0) return;

        // True once the last item is visible. For example, with 10 items, 6 visible and the first
        // at index 4, 10 - 6 <= 4 holds.
        if (totalItemCount - visibleItemCount <= firstVisibleItem) {
            if (bookmarks != null) {
                // nextOffset > 0 means a page has been loaded. nextOffset <= size means the last
                // page was full. After a short page, such as 7 rows against an offset of 10, no
                // more pages are requested.
                if (nextOffset <= bookmarks.size() && nextOffset > 0 ) {
                    if(pendingCount > 0){
                        pendingCount = 0;
                        loadBookmarks(nextOffset, false);
                    }
                }
            }
        }
    }
}
