/*
 * Runs the app's startup handshake off the UI thread: it picks the server base URL (preferring a
 * stored replacement domain), posts a settings request, and turns the JSON reply into the shared
 * AppConfig.paramMap, BannerManager menu slots, AppState path offsets and a few preferences. The
 * statusCode field drives everything: doInBackground does work only when it equals
 * AppConfig.startupStatus, and both doInBackground and fetchNewDomain rewrite it, together with
 * success and AppConfig.startupStatus, to record the outcome. onPostExecute reads those values to
 * start a fresh task against a newly found domain, report a failure code to the handler, block an
 * expired or outdated app, or continue to the intro image and tell the handler to proceed.
 * loadIntroImage and deleteRecursive are helpers used only on that last path.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.quavalio.powerapp.farfawnet.MainActivity;
import com.quavalio.powerapp.farfawnet.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String params are never read and the Boolean result is the success field. An AsyncTask
 * instance runs only once, so every retry in onPostExecute builds a new StartupTask with the same
 * activity, view and handler.
 */
public class StartupTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Static, so the value is shared by every instance and outlives retries; it is set to 9999
     * only when the signing hash check fails.
     */
    private static String resultCode = "0";
    private Activity activity;
    /**
     * Per instance: shown in onPreExecute and dismissed first thing in onPostExecute, so a retry
     * task shows its own dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Target view for the chosen or default intro image in loadIntroImage; it is passed unchanged
     * to any retry task.
     */
    private ImageView imageView;
    /**
     * Receives the codes 0, 1, 8888 and 9999 from onPostExecute, and is also handed to
     * ImageDownloadTask.
     */
    private MainActivity.MainHandler handler;
    /**
     * Starts as the constructor argument and acts as a gate, because work is done only while it
     * equals AppConfig.startupStatus. doInBackground and fetchNewDomain overwrite it with 403,
     * 8888 or 9999 to tell onPostExecute which path to take.
     */
    private String statusCode;
    /**
     * Written on the background thread, including inside fetchNewDomain, and returned as the task
     * result; each run starts it at false.
     */
    private Boolean success;
    /**
     * JSON text of the intro image URL list. It is filled in the background only for non-free
     * shops and read later by loadIntroImage; null there means the default intro image is shown.
     */
    private String imageListJson = null;
    /**
     * Set to true when onPostExecute reaches the settings-loaded path, and set to false when an
     * update is required or a failure is handled.
     */
    private boolean finished;

    /**
     * False until onPostExecute has run its normal path, because the field starts as false.
     */
    public boolean getFinished() {
        return finished;
    }

    /**
     * Only stores the collaborators; nothing runs until execute() is called, and statusCode then
     * decides whether the request is made at all.
     */
    public StartupTask(Activity activity, ImageView imageView, MainActivity.MainHandler handler, String statusCode) {
        this.activity = activity;
        this.imageView = imageView;
        this.handler = handler;
        this.statusCode = statusCode;
    }

    /**
     * Closes any dialog this instance already shows before opening a new one, so two overlays are
     * not stacked; the new dialog stays up for the whole background request.
     */
    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.showProgress(activity, "", "", true, false, null);
    }

    /**
     * Runs on a worker thread: it switches to a stored domain if that domain is valid, posts the
     * settings request, and then either parses the reply into shared configuration or falls back
     * to domain recovery. It reads and writes static AppConfig fields as well as the statusCode
     * and success fields that onPostExecute inspects.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        // Reset so that an early return or a failed gate yields false unless the reply says
        // otherwise.
        success = false;

        // When the gate fails, no network call happens and false is returned; onPostExecute then
        // takes its else branch because statusCode still differs from AppConfig.startupStatus.
        if(statusCode.equals(AppConfig.startupStatus)){

            String url = null;
            List<NameValuePair> nvpsMember = null;

            PrefStore prefStore = null;

            HttpPoster httpPoster = new HttpPoster();

            AppUtils.getDeviceId(activity);

            prefStore = new PrefStore(activity);
            // 새로운 도메인 조회 결과를 가져온다.
            String newDomain = prefStore.getString("PREF_NEW_DOMAIN", null);
            // Checked before URL validation so a saved error page is never adopted as the base
            // URL. newDomain is also set to null, and that later decides whether a failure clears
            // the preference or asks for a new domain.
            if(newDomain!=null&&newDomain.contains("<html")){
                //오류페이지에 접근한 정보 자체는 지운다.
                prefStore.putString("PREF_NEW_DOMAIN", null);
                newDomain = null;
            }

            // Only a value that URLUtil accepts replaces AppConfig.siteUrl. An invalid value stays
            // in preferences and is ignored for this run, but newDomain remains non-null for the
            // failure handling below.
            if(newDomain!=null && URLUtil.isValidUrl(newDomain) ){
                AppConfig.siteUrl = newDomain;
            }

            try {
                // An interrupt here escapes as a RuntimeException instead of being swallowed,
                // which ends the background work with an error.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            // Built after the possible domain switch above, so a stored domain takes effect on
            // this same request.
            url = AppConfig.siteUrl + "/list/API/powerapp_info.html";
            AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> url <<<<<<" + url);

            nvpsMember = new ArrayList<NameValuePair>();
            // The form fields identify the app and ask for its settings bundle; the user id is
            // added below.
            nvpsMember.add(new BasicNameValuePair("admin_id", AppConfig.appId));
            nvpsMember.add(new BasicNameValuePair("type", "get_setting_data"));

            prefStore = new PrefStore(activity);
            String userId = prefStore.getString("PREF_USER_ID", "");

            // A null or empty stored id becomes an empty string, so getBytes below never sees
            // null.
            if(userId==null||userId.length()==0){
                userId = "";
            }

            // Sent Base64-encoded without line breaks; for example, an id of abc is sent as YWJj.
            nvpsMember.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP)));

            // A null reply sends control to the outer else branch, where a stored domain is
            // dropped or a new one is looked up.
            String httpResult = httpPoster.post(url, 2, nvpsMember);

            AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> member <<<<<<" + httpResult);

            if(httpResult != null) {
                try {
                    JSONObject jobj = new JSONObject(httpResult);
                    String result = jobj.getString("result");
                    // Boolean.valueOf is true only for the text true in any letter case. Any other
                    // value makes success false, but parsing and publishing of the settings still
                    // continue.
                    success = Boolean.valueOf(result);

                    JSONObject data = jobj.getJSONObject("data");
                    if(data==null){
                        return success;
                    }

                    String key;
                    // Each key is searched for with its surrounding quotes, so only a quoted
                    // string with exactly that text matches, not a longer key that merely ends in
                    // the same letters.
                    String[] search = { "\"back_path\"", "\"forward_path\"", "\"delivery_path\"", "\"invite_path\"", "\"review_path\"", "\"push_path\"", "\"menu_path\"", "\"home_path\"",
                            "\"mypage_path\"", "\"basket_path\"", "\"refresh_path\"","\"custom_menu_1_path\"","\"custom_menu_2_path\"","\"custom_menu_3_path\"",
                            "\"custom_menu_4_path\"","\"custom_menu_5_path\"","\"custom_menu_6_path\"","\"custom_menu_7_path\"","\"custom_menu_8_path\"","\"custom_menu_9_path\"",
                            "\"custom_menu_10_path\"","\"category_path\"","\"scrap_path\""
                    };
                    HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

                    // Offsets are character positions of the first occurrence in the raw reply
                    // text, and keys that never appear are left out of the map. For a reply
                    // starting {"result":"true","data":{"home_path": the home_path entry gets
                    // offset 25.
                    for(int i=0; i<search.length; i++) {
                        int index = httpResult.indexOf(search[i]);
                        if(index > -1) {
                            key = search[i];
                            indexMap.put(key, index);
                        }
                    }

                    AppState appState = AppState.getInstance();
                    // Published to the AppState singleton before any field is read, so the offsets
                    // are in place even if a required key below is missing and parsing stops.
                    appState.setPathIndexes(indexMap);

                    // Every key read here with plain getString is required: org.json throws
                    // JSONException when one is absent, which abandons the rest of the parsing and
                    // runs the catch block's domain recovery.
                    String use_barcode = data.getString("use_barcode");
                    String use_simple_review = data.getString("use_simple_review");
                    String push_color = data.getString("push_color");
                    String intro_android = data.getString("intro_android");
                    String push_benefit = data.getString("push_benefit");
                    String push_receive_day = data.getString("push_receive_day");
                    String invitation_benefit = data.getString("invitation_benefit");
                    String use_popup = data.getString("use_popup");
                    String popup_image = data.getString("popup_image");
                    String popup_link = data.getString("popup_link");

                    String is_invitation = data.getString("is_invitation");
                    String server = data.getString("server");
                    String is_join = data.getString("is_join");
                    String back_path = data.getString("back_path");
                    String forward_path = data.getString("forward_path");
                    String delivery_path = data.getString("delivery_path");
                    String invite_path = data.getString("invite_path");
                    String review_path = data.getString("review_path");
                    String push_path = data.getString("push_path");
                    String menu_path = data.getString("menu_path");
                    String password_rule = data.getString("password_rule");
                    String update_date = data.getString("update_date");

                    String home_path = data.getString("home_path");
                    String category_path = data.getString("category_path");
                    String mypage_path = data.getString("mypage_path");
                    String basket_path = data.getString("basket_path");
                    String use_back_btn = data.getString("use_back_btn");
                    String use_forward_btn = data.getString("use_forward_btn");
                    String use_home_btn = data.getString("use_home_btn");
                    String use_category_btn = data.getString("use_category_btn");

                    String use_mypage_btn = data.getString("use_mypage_btn");
                    String use_basket_btn = data.getString("use_basket_btn");
                    String use_delivery_btn = data.getString("use_delivery_btn");
                    String use_invite_btn = data.getString("use_invite_btn");

                    String use_review_btn = data.getString("use_review_btn");
                    String use_push_btn = data.getString("use_push_btn");
                    String use_menu_btn = data.getString("use_menu_btn");
                    String endDate = data.getString("enddate");
                    String auth_type = data.getString("auth_type");
                    String menu_color = data.getString("menu_color");
                    String shopname = data.getString("shopname");
                    // Defaults to true when not_effect_slide is absent; otherwise it is the
                    // opposite of that flag, so a not_effect_slide of true gives false.
                    Boolean slideEffect = true;
                    if(data.has("not_effect_slide")) {
                        slideEffect = !data.getBoolean("not_effect_slide");
                    }

                    // From here on, each optional value keeps its default when isNull reports the
                    // key as absent or JSON null, and is read only otherwise.
                    String scrap_btn = null;
                    if(!data.isNull(AppConfig.useScrapBtn)) {
                        scrap_btn = data.getString("use_scrap_btn");
                    }
                    String scrap_path = null;
                    if(!data.isNull(AppConfig.scrapPath)) {
                        scrap_path = data.getString("scrap_path");
                    }
                    String refresh_path = "";
                    if(!data.isNull(AppConfig.refreshPath)) {
                        refresh_path = data.getString(AppConfig.refreshPath);
                    }
                    String use_refresh_btn = "";
                    if(!data.isNull(AppConfig.useRefreshBtn)) {
                        use_refresh_btn = data.getString(AppConfig.useRefreshBtn);
                    }
                    // This default is what the installed version is compared against in
                    // onPostExecute when the reply sends no version.
                    String android_version = "1.0.0";
                    if(!data.isNull("android_version")) {
                        android_version = data.getString("android_version");
                    }
                    String free_shop = "false";
                    if(!data.isNull("free_shop")) {
                        free_shop = data.getString("free_shop");
                    }
                    boolean use_join = true;
                    if(!data.isNull(AppConfig.useJoin)) {
                        // Read as a JSON boolean, so a present value that is neither a boolean nor
                        // the text true or false throws and ends parsing.
                        use_join = data.getBoolean(AppConfig.useJoin);
                    }

                    String use_invitation = "";
                    if(!data.isNull("use_invitation")) {
                        use_invitation = data.getString("use_invitation");
                    }

                    String use_simple_join = "YES";
                    if(!data.isNull(AppConfig.useSimpleJoin)) {
                        use_simple_join = data.getString(AppConfig.useSimpleJoin);
                    }

                    String push_agree = "Y";
                    if(!data.isNull(AppConfig.pushAgree)) {
                        push_agree = data.getString(AppConfig.pushAgree);
                    }

                    String use_offline_push = "false";
                    if(!data.isNull(AppConfig.useOfflinePush)) {
                        use_offline_push = data.getString(AppConfig.useOfflinePush);
                    }

                    String use_custom_menu1_btn = "false";
                    if(!data.isNull(AppConfig.useCustomMenu1Btn)) {
                        use_custom_menu1_btn = data.getString(AppConfig.useCustomMenu1Btn);
                    }

                    String use_custom_menu2_btn = "false";
                    if(!data.isNull(AppConfig.useCustomMenu2Btn)) {
                        use_custom_menu2_btn = data.getString(AppConfig.useCustomMenu2Btn);
                    }

                    String use_custom_menu3_btn = "false";
                    if(!data.isNull(AppConfig.useCustomMenu3Btn)) {
                        use_custom_menu3_btn = data.getString(AppConfig.useCustomMenu3Btn);
                    }

                    String use_custom_menu4_btn = "false";
                    if(!data.isNull(AppConfig.useCustomMenu4Btn)) {
                        use_custom_menu4_btn = data.getString(AppConfig.useCustomMenu4Btn);
                    }

                    String use_custom_menu5_btn = "false";
                    if(!data.isNull(AppConfig.useCustomMenu5Btn)) {
                        use_custom_menu5_btn = data.getString(AppConfig.useCustomMenu5Btn);
                    }
                    String use_custom_menu6_btn = "false";
                    if(!data.isNull(AppConfig.useCustomMenu6Btn)) {
                        use_custom_menu6_btn = data.getString(AppConfig.useCustomMenu6Btn);
                    }
                    String use_custom_menu7_btn = "false";
                    if(!data.isNull(AppConfig.useCustomMenu7Btn)) {
                        use_custom_menu7_btn = data.getString(AppConfig.useCustomMenu7Btn);
                    }
                    String use_custom_menu8_btn = "false";
                    if(!data.isNull(AppConfig.useCustomMenu8Btn)) {
                        use_custom_menu8_btn = data.getString(AppConfig.useCustomMenu8Btn);
                    }

                    String use_custom_menu9_btn = "false";
                    if(!data.isNull(AppConfig.useCustomMenu9Btn)) {
                        use_custom_menu9_btn = data.getString(AppConfig.useCustomMenu9Btn);
                    }

                    String use_custom_menu10_btn = "false";
                    if(!data.isNull(AppConfig.useCustomMenu10Btn)) {
                        use_custom_menu10_btn = data.getString(AppConfig.useCustomMenu10Btn);
                    }

                    JSONObject jObjUseCustomMenuBtn = null;
                    if(!data.isNull(AppConfig.useCustomMenuBtn)){
                        // Holds the name and link entries for all ten custom menus; when it is
                        // absent, the whole menu block below is skipped.
                        jObjUseCustomMenuBtn = data.getJSONObject(AppConfig.useCustomMenuBtn);
                    }

                    String bottomDisplay = "Y";
                    if(!data.isNull(AppConfig.bottomDisplay)) {
                        bottomDisplay = data.getString(AppConfig.bottomDisplay);
                    }

                    String use_keyword = "false";
                    if(!data.isNull(AppConfig.useKeyword)) {
                        use_keyword = data.getString(AppConfig.useKeyword);
                    }

                    String use_intro_time = "2";
                    // Only a value that is actually sent is saved to PREF_INTRO_TIME. Without one,
                    // the preference keeps whatever an earlier run stored, and loadIntroImage
                    // reads that preference, not this local.
                    if(!data.isNull(AppConfig.useIntroTime)) {
                        use_intro_time = data.getString(AppConfig.useIntroTime);
                        prefStore.putString("PREF_INTRO_TIME", use_intro_time);
                    }

                    String use_intro_effect = "DISAPPEAR";
                    if(!data.isNull(AppConfig.useIntroEffect)) {
                        use_intro_effect = data.getString(AppConfig.useIntroEffect);
                    }
                    JSONObject slideTInfo = null;
                    if(!data.isNull(AppConfig.slideTInfo)){
                        slideTInfo = data.getJSONObject(AppConfig.slideTInfo);
                    }

                    // Compared with the stored value before that value is overwritten: a change,
                    // for example from the default Y to N, resets PREF_TOOLTIP to false.
                    if(!prefStore.getString("PREF_BOTTOM_DISPLAY", "Y").equals(bottomDisplay)){
                        prefStore.putBoolean("PREF_TOOLTIP",false);
                    }
                    prefStore.putString("PREF_BOTTOM_DISPLAY",bottomDisplay);
                    BannerManager bnrMgr = BannerManager.getInstance();
                    // Slots 0 to 9 match custom menus 1 to 10. A fresh MenuItem is made before
                    // each block, so a slot never receives the object built for the previous slot.
                    BannerManager.MenuItem mnuItem = bnrMgr.newMenuItem();
                    // When the reply has no custom menu object, BannerManager's slots are left
                    // exactly as they were.
                    if(jObjUseCustomMenuBtn != null){
                        // 이름, 링크, 경로 값은 다음 메뉴에서 값이 없으면 그대로 이어진다.
                        String customName = null;
                        String customLink = null;
                        String customPath = null;

                        // A slot is written only when its flag is exactly the text true. The item
                        // is stored even when no name was found; in that case its fields stay as
                        // newMenuItem created them.
                        if(use_custom_menu1_btn.equals("true")){
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom1Name)) {
                                customName = jObjUseCustomMenuBtn.getString(AppConfig.custom1Name);
                            }
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom1Link)) {
                                customLink = jObjUseCustomMenuBtn.getString(AppConfig.custom1Link);
                            }
                            // The path comes from the top-level data object, not from the custom
                            // menu object that holds the name and link.
                            if(!data.isNull(AppConfig.customMenu1Path)) {
                                customPath = data.getString(AppConfig.customMenu1Path);
                            }
                            if(customName!=null && customName.length() > 0) {
                                mnuItem.name = customName;
                                mnuItem.link = customLink;
                                mnuItem.url = customPath;
                            }
                            bnrMgr.setMenuItem(0, mnuItem);
                        }
                        mnuItem = bnrMgr.newMenuItem();
                        // Menus 2 to 10 repeat the menu 1 steps with their own keys and slot
                        // index. If menu 1 sends name A and path P, and menu 2 sends only link L,
                        // then slot 1 gets A, L and P.
                        if(use_custom_menu2_btn.equals("true")){
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom2Name)) {
                                customName = jObjUseCustomMenuBtn.getString(AppConfig.custom2Name);
                            }
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom2Link)) {
                                customLink = jObjUseCustomMenuBtn.getString(AppConfig.custom2Link);
                            }

                            if(!data.isNull(AppConfig.customMenu2Path)) {
                                customPath = data.getString(AppConfig.customMenu2Path);
                            }

                            if(customName!=null && customName.length() > 0) {
                                mnuItem.name = customName;
                                mnuItem.link = customLink;
                                mnuItem.url = customPath;
                            }
                            bnrMgr.setMenuItem(1, mnuItem);
                        }

                        mnuItem = bnrMgr.newMenuItem();
                        if(use_custom_menu3_btn.equals("true")){
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom3Name)) {
                                customName = jObjUseCustomMenuBtn.getString(AppConfig.custom3Name);
                            }
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom3Link)) {
                                customLink = jObjUseCustomMenuBtn.getString(AppConfig.custom3Link);
                            }

                            if(!data.isNull(AppConfig.customMenu3Path)) {
                                customPath = data.getString(AppConfig.customMenu3Path);
                            }

                            if(customName!=null && customName.length() > 0) {
                                mnuItem.name = customName;
                                mnuItem.link = customLink;
                                mnuItem.url = customPath;
                            }
                            bnrMgr.setMenuItem(2, mnuItem);
                        }
                        mnuItem = bnrMgr.newMenuItem();
                        if(use_custom_menu4_btn.equals("true")){
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom4Name)) {
                                customName = jObjUseCustomMenuBtn.getString(AppConfig.custom4Name);
                            }
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom4Link)) {
                                customLink = jObjUseCustomMenuBtn.getString(AppConfig.custom4Link);
                            }
                            if(!data.isNull(AppConfig.customMenu4Path)) {
                                customPath = data.getString(AppConfig.customMenu4Path);
                            }
                            if(customName!=null && customName.length() > 0) {
                                mnuItem.name = customName;
                                mnuItem.link = customLink;
                                mnuItem.url = customPath;
                            }

                            bnrMgr.setMenuItem(3, mnuItem);
                        }
                        mnuItem = bnrMgr.newMenuItem();
                        if(use_custom_menu5_btn.equals("true")){
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom5Name)) {
                                customName = jObjUseCustomMenuBtn.getString(AppConfig.custom5Name);
                            }
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom5Link)) {
                                customLink = jObjUseCustomMenuBtn.getString(AppConfig.custom5Link);
                            }
                            if(!data.isNull(AppConfig.customMenu5Path)) {
                                customPath = data.getString(AppConfig.customMenu5Path);
                            }
                            if(customName!=null && customName.length() > 0) {
                                mnuItem.name = customName;
                                mnuItem.link = customLink;
                                mnuItem.url = customPath;
                            }

                            bnrMgr.setMenuItem(4, mnuItem);
                        }
                        mnuItem = bnrMgr.newMenuItem();
                        if(use_custom_menu6_btn.equals("true")){
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom6Name)) {
                                customName = jObjUseCustomMenuBtn.getString(AppConfig.custom6Name);
                            }

                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom6Link)) {
                                customLink = jObjUseCustomMenuBtn.getString(AppConfig.custom6Link);
                            }

                            if(!data.isNull(AppConfig.customMenu6Path)) {
                                customPath = data.getString(AppConfig.customMenu6Path);
                            }
                            if(customName!=null && customName.length() > 0) {
                                mnuItem.name = customName;
                                mnuItem.link = customLink;
                                mnuItem.url = customPath;
                            }

                            bnrMgr.setMenuItem(5, mnuItem);
                        }
                        mnuItem = bnrMgr.newMenuItem();
                        if(use_custom_menu7_btn.equals("true")){
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom7Name)) {
                                customName = jObjUseCustomMenuBtn.getString(AppConfig.custom7Name);
                            }
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom7Link)) {
                                customLink = jObjUseCustomMenuBtn.getString(AppConfig.custom7Link);
                            }
                            if(!data.isNull(AppConfig.customMenu7Path)) {
                                customPath = data.getString(AppConfig.customMenu7Path);
                            }

                            if(customName!=null && customName.length() > 0) {
                                mnuItem.name = customName;
                                mnuItem.link = customLink;
                                mnuItem.url = customPath;
                            }

                            bnrMgr.setMenuItem(6, mnuItem);
                        }
                        mnuItem = bnrMgr.newMenuItem();
                        if(use_custom_menu8_btn.equals("true")){
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom8Name)) {
                                customName = jObjUseCustomMenuBtn.getString(AppConfig.custom8Name);
                            }

                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom8Link)) {
                                customLink = jObjUseCustomMenuBtn.getString(AppConfig.custom8Link);
                            }

                            if(!data.isNull(AppConfig.customMenu8Path)) {
                                customPath = data.getString(AppConfig.customMenu8Path);
                            }
                            if(customName!=null && customName.length() > 0) {
                                mnuItem.name = customName;
                                mnuItem.link = customLink;
                                mnuItem.url = customPath;
                            }

                            bnrMgr.setMenuItem(7, mnuItem);
                        }
                        mnuItem = bnrMgr.newMenuItem();
                        if(use_custom_menu9_btn.equals("true")){
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom9Name)) {
                                customName = jObjUseCustomMenuBtn.getString(AppConfig.custom9Name);
                            }
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom9Link)) {
                                customLink = jObjUseCustomMenuBtn.getString(AppConfig.custom9Link);
                            }
                            if(!data.isNull(AppConfig.customMenu9Path)) {
                                customPath = data.getString(AppConfig.customMenu9Path);
                            }

                            if(customName!=null && customName.length() > 0) {
                                mnuItem.name = customName;
                                mnuItem.link = customLink;
                                mnuItem.url = customPath;
                            }
                            bnrMgr.setMenuItem(8, mnuItem);
                        }
                        mnuItem = bnrMgr.newMenuItem();
                        if(use_custom_menu10_btn.equals("true")){
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom10Name)) {
                                customName = jObjUseCustomMenuBtn.getString(AppConfig.custom10Name);
                            }
                            if(!jObjUseCustomMenuBtn.isNull(AppConfig.custom10Link)) {
                                customLink = jObjUseCustomMenuBtn.getString(AppConfig.custom10Link);
                            }
                            if(!data.isNull(AppConfig.customMenu10Path)) {
                                customPath = data.getString(AppConfig.customMenu10Path);
                            }

                            if(customName!=null && customName.length() > 0) {
                                mnuItem.name = customName;
                                mnuItem.link = customLink;
                                mnuItem.url = customPath;
                            }
                            bnrMgr.setMenuItem(9, mnuItem);
                        }
                    }

                    // SNS login and share flags default to N or false when they are not sent.
                    String use_SNS_facebook = "N";
                    if(!data.isNull(AppConfig.snsFacebook)){
                        use_SNS_facebook = data.getString(AppConfig.snsFacebook);
                    }

                    String use_SNS_naver = "N";
                    if(!data.isNull(AppConfig.snsNaver)){
                        use_SNS_naver = data.getString(AppConfig.snsNaver);
                    }

                    String use_SNS_kakao = "N";
                    if(!data.isNull(AppConfig.snsKakao)){
                        use_SNS_kakao = data.getString(AppConfig.snsKakao);
                    }

                    String kakaoJsKey = "";
                    if(!data.isNull(AppConfig.kakaoJsKey)){
                        kakaoJsKey = data.getString(AppConfig.kakaoJsKey);
                    }

                    String use_share_fb = "false";
                    if(!data.isNull(AppConfig.useShareFb)){
                        use_share_fb = data.getString(AppConfig.useShareFb);
                    }

                    String use_share_tw = "false";
                    if(!data.isNull(AppConfig.useShareTw)){
                        use_share_tw = data.getString(AppConfig.useShareTw);
                    }

                    String use_share_ka = "false";
                    if(!data.isNull(AppConfig.useShareKa)){
                        use_share_ka = data.getString(AppConfig.useShareKa);
                    }

                    String use_share_ks = "false";
                    if(!data.isNull(AppConfig.useShareKs)){
                        use_share_ks = data.getString(AppConfig.useShareKs);
                    }

                    String use_share_in = "false";
                    if(!data.isNull(AppConfig.useShareIn)){
                        use_share_in = data.getString(AppConfig.useShareIn);
                    }

                    String adultType = "N";
                    if(!data.isNull(AppConfig.adultType)){
                        adultType = data.getString(AppConfig.adultType);
                    }

                    // When no log URL is sent, eleven listed app ids fall back to the same fixed
                    // value; any other app id leaves log_url null in the map.
                    String log_url = null;
                    if(!data.isNull(AppConfig.logUrl)) {
                        log_url = data.getString(AppConfig.logUrl);
                    } else {
                        if     (AppConfig.appId.equals("shop01")) {
                            log_url = "logapp1";
                        }else if(AppConfig.appId.equals("shop02")){
                            log_url = "logapp1";
                        }else if(AppConfig.appId.equals("shop03")){
                            log_url = "logapp1";
                        }else if(AppConfig.appId.equals("shop04")){
                            log_url = "logapp1";
                        }else if(AppConfig.appId.equals("shop05")){
                            log_url = "logapp1";
                        }else if(AppConfig.appId.equals("shop06")){
                            log_url = "logapp1";
                        }else if(AppConfig.appId.equals("shop07")){
                            log_url = "logapp1";
                        }else if(AppConfig.appId.equals("shop08")){
                            log_url = "logapp1";
                        }else if(AppConfig.appId.equals("shop09")){
                            log_url = "logapp1";
                        }else if(AppConfig.appId.equals("shop10")){
                            log_url = "logapp1";
                        }else if(AppConfig.appId.equals("shop11")){
                            log_url = "logapp1";
                        }
                    }

                    String slide_color ="DEFAULT";
                    if(!data.isNull(AppConfig.slideColor)) {
                        slide_color = data.getString(AppConfig.slideColor);
                    }

                    String menuUserInfo ="Y";
                    if(!data.isNull(AppConfig.menuUserInfo)) {
                        menuUserInfo = data.getString(AppConfig.menuUserInfo);
                    }

                    String slideType = "HALF";
                    if(!data.isNull(AppConfig.slideType)) {
                        slideType = data.getString(AppConfig.slideType);
                    }

                    String shop_category = "shop_category";
                    if(!data.isNull(AppConfig.shopCategory)) {
                        shop_category = data.getString(AppConfig.shopCategory);
                    }

                    String reeketAd = "N";
                    if(!data.isNull(AppConfig.externalAd)) {
                        reeketAd = data.getString(AppConfig.externalAd);
                    }

                    // 안드로이드 인증키 값
                    String robot_key = "";
                    // Stays an empty string when absent, which makes the signing hash check
                    // further down skip itself.
                    if(!data.isNull(AppConfig.androidAuthcode)) {
                        robot_key = data.getString(AppConfig.androidAuthcode);
                    }

                    String use_alert_on = null;
                    if(!data.isNull(AppConfig.useAlerton)) {
                        use_alert_on = data.getString(AppConfig.useAlerton);
                    }

                    String alert_on_page_url = null;
                    if(!data.isNull(AppConfig.alertonPageUrl)) {
                        alert_on_page_url = data.getString(AppConfig.alertonPageUrl);
                    }

                    String alert_on_coupon_num = null;
                    if(!data.isNull(AppConfig.alertonCouponNum)) {
                        alert_on_coupon_num = data.getString(AppConfig.alertonCouponNum);
                    }

                    String folder_yn = null;
                    if(!data.isNull(AppConfig.folderYn)) {
                        folder_yn = data.getString(AppConfig.folderYn);
                    }

                    String folder_option = null;
                    if(!data.isNull(AppConfig.folderOption)) {
                        folder_option = data.getString(AppConfig.folderOption);
                    }

                    String folder_setting = null;
                    if(!data.isNull(AppConfig.folderSetting)) {
                        folder_setting = data.getString(AppConfig.folderSetting);
                    }

                    // The folder type arrives as a JSON object and the folder custom menu buttons
                    // as a JSON array; both are stored later as JSON text and only when present.
                    JSONObject folderType = null;
                    if(!data.isNull(AppConfig.folderType)) {
                        folderType = data.getJSONObject(AppConfig.folderType);
                    }

                    String folder_rending = null;
                    if(!data.isNull(AppConfig.folderRending)) {
                        folder_rending = data.getString(AppConfig.folderRending);
                    }

                    String folder_color = null;
                    if(!data.isNull(AppConfig.folderColor)) {
                        folder_color = data.getString(AppConfig.folderColor);
                    }

                    String folder_opacity = null;
                    if(!data.isNull(AppConfig.folderOpacity)) {
                        folder_opacity = data.getString(AppConfig.folderOpacity);
                    }

                    JSONArray folderCustomMenuBtn = null;
                    if(!data.isNull(AppConfig.folderCustomMenuBtn)) {
                        folderCustomMenuBtn = data.getJSONArray(AppConfig.folderCustomMenuBtn);
                    }

                    String app_noti_click = null;
                    if(!data.isNull(AppConfig.appNotiClick)) {
                        app_noti_click = data.getString(AppConfig.appNotiClick);
                    }

                    String app_icon_click = null;
                    if(!data.isNull(AppConfig.appIconClick)) {
                        app_icon_click = data.getString(AppConfig.appIconClick);
                    }

                    String bottom_menu_height = null;
                    if(!data.isNull(AppConfig.bottomMenuHeight)) {
                        bottom_menu_height = data.getString(AppConfig.bottomMenuHeight);
                    }

                    String use_lang = null;
                    if(!data.isNull(AppConfig.useLang)) {
                        use_lang = data.getString(AppConfig.useLang);
                    }

                    // Starts as kr, and the language block further down may force it back to kr.
                    String lang_detail = "kr";
                    if(!data.isNull(AppConfig.langDetail)) {
                        lang_detail = data.getString(AppConfig.langDetail);
                    }

                    // A new map replaces the previous one on every parse that gets this far, so
                    // readers see only this run's values. Optional keys that were absent are
                    // stored as null values, which HashMap allows.
                    AppConfig.paramMap = new HashMap<String, String>();
                    AppConfig.paramMap.put(AppConfig.bacode, use_barcode);
                    AppConfig.paramMap.put(AppConfig.review, use_simple_review);
                    AppConfig.paramMap.put(AppConfig.pushColor, push_color);
                    AppConfig.paramMap.put(AppConfig.applyDay, push_receive_day);
                    AppConfig.paramMap.put(AppConfig.popup, use_popup);
                    AppConfig.paramMap.put(AppConfig.popupImage, popup_image);
                    AppConfig.paramMap.put(AppConfig.popupLink, popup_link);
                    AppConfig.paramMap.put(AppConfig.introAndroid, intro_android);
                    AppConfig.paramMap.put(AppConfig.pushBenefit, push_benefit);
                    AppConfig.paramMap.put(AppConfig.invitationBenefit, invitation_benefit);
                    AppConfig.paramMap.put(AppConfig.isInvitation, is_invitation);
                    AppConfig.paramMap.put(AppConfig.server, server);
                    AppConfig.paramMap.put(AppConfig.isJoin, is_join);
                    AppConfig.paramMap.put(AppConfig.backPath, back_path);
                    AppConfig.paramMap.put(AppConfig.forwardPath, forward_path);
                    AppConfig.paramMap.put(AppConfig.deliveryPath, delivery_path);
                    AppConfig.paramMap.put(AppConfig.invitePath, invite_path);
                    AppConfig.paramMap.put(AppConfig.reviewPath, review_path);
                    AppConfig.paramMap.put(AppConfig.pushPath, push_path);
                    AppConfig.paramMap.put(AppConfig.menuPath, menu_path);
                    AppConfig.paramMap.put(AppConfig.passwordRule, password_rule);
                    AppConfig.paramMap.put(AppConfig.updateDate, update_date);

                    AppConfig.paramMap.put(AppConfig.homePath, home_path);
                    AppConfig.paramMap.put(AppConfig.categoryPath, category_path);
                    AppConfig.paramMap.put(AppConfig.mypagePath, mypage_path);
                    AppConfig.paramMap.put(AppConfig.basketPath, basket_path);
                    AppConfig.paramMap.put(AppConfig.useBackBtn, use_back_btn);
                    AppConfig.paramMap.put(AppConfig.useForwardBtn, use_forward_btn);
                    AppConfig.paramMap.put(AppConfig.useHomeBtn, use_home_btn);
                    AppConfig.paramMap.put(AppConfig.useCategoryBtn, use_category_btn);

                    AppConfig.paramMap.put(AppConfig.useMypageBtn, use_mypage_btn);
                    AppConfig.paramMap.put(AppConfig.useBasketBtn, use_basket_btn);
                    AppConfig.paramMap.put(AppConfig.useDeliveryBtn, use_delivery_btn);
                    AppConfig.paramMap.put(AppConfig.useInviteBtn, use_invite_btn);

                    AppConfig.paramMap.put(AppConfig.useReviewBtn, use_review_btn);
                    AppConfig.paramMap.put(AppConfig.usePushBtn, use_push_btn);
                    AppConfig.paramMap.put(AppConfig.useMenuBtn, use_menu_btn);
                    AppConfig.paramMap.put(AppConfig.endDate, endDate);
                    AppConfig.paramMap.put(AppConfig.authType, auth_type);
                    AppConfig.paramMap.put(AppConfig.menuColor, menu_color);
                    AppConfig.paramMap.put(AppConfig.shopName, shopname);
                    AppConfig.paramMap.put(AppConfig.androidVersion, android_version);
                    AppConfig.paramMap.put(AppConfig.freeShop, free_shop); //무료버전체크
                    AppConfig.paramMap.put(AppConfig.useJoin, String.valueOf(use_join));
                    AppConfig.paramMap.put(AppConfig.useInvitation,use_invitation);
                    AppConfig.paramMap.put(AppConfig.pushAgree,push_agree);
                    AppConfig.paramMap.put(AppConfig.useSimpleJoin,use_simple_join);
                    AppConfig.paramMap.put(AppConfig.useOfflinePush,use_offline_push);

                    AppConfig.paramMap.put(AppConfig.refreshPath, refresh_path);
                    AppConfig.paramMap.put(AppConfig.useRefreshBtn, use_refresh_btn);

                    AppConfig.paramMap.put(AppConfig.snsFacebook,use_SNS_facebook);
                    AppConfig.paramMap.put(AppConfig.snsNaver,use_SNS_naver);
                    AppConfig.paramMap.put(AppConfig.snsKakao,use_SNS_kakao);
                    AppConfig.paramMap.put(AppConfig.bottomDisplay, bottomDisplay);
                    AppConfig.paramMap.put(AppConfig.useScrapBtn, scrap_btn);
                    AppConfig.paramMap.put(AppConfig.scrapPath, scrap_path);
                    AppConfig.paramMap.put(AppConfig.kakaoJsKey, kakaoJsKey);
                    AppConfig.paramMap.put(AppConfig.useShareFb,use_share_fb);
                    AppConfig.paramMap.put(AppConfig.useShareTw,use_share_tw);
                    AppConfig.paramMap.put(AppConfig.useShareKa,use_share_ka);
                    AppConfig.paramMap.put(AppConfig.useShareKs,use_share_ks);
                    AppConfig.paramMap.put(AppConfig.useShareIn,use_share_in);
                    AppConfig.paramMap.put(AppConfig.adultType,adultType);
                    AppConfig.paramMap.put(AppConfig.logUrl, log_url);

                    AppConfig.paramMap.put(AppConfig.slideColor, slide_color);
                    AppConfig.paramMap.put(AppConfig.menuUserInfo, menuUserInfo);
                    AppConfig.paramMap.put(AppConfig.slideType, slideType);
                    AppConfig.paramMap.put(AppConfig.shopCategory, shop_category);
                    AppConfig.paramMap.put(AppConfig.externalAd, reeketAd);

                    // 안드로이드 인증키 값
                    AppConfig.paramMap.put(AppConfig.androidAuthcode, robot_key);

                    AppConfig.paramMap.put(AppConfig.useKeyword, use_keyword);
                    AppConfig.paramMap.put(AppConfig.useIntroTime, use_intro_time);
                    AppConfig.paramMap.put(AppConfig.useIntroEffect, use_intro_effect);

                    AppConfig.paramMap.put(AppConfig.useAlerton, use_alert_on);
                    // The preference receives the same value, which is null when the key was
                    // absent.
                    prefStore.putString("ALIM_ON_USEYN", use_alert_on);

                    AppConfig.paramMap.put(AppConfig.alertonPageUrl, alert_on_page_url);
                    AppConfig.paramMap.put(AppConfig.alertonCouponNum, alert_on_coupon_num);
                    AppConfig.paramMap.put(AppConfig.folderYn, folder_yn);
                    AppConfig.paramMap.put(AppConfig.folderOption, folder_option);
                    // Stored as the text true or false.
                    AppConfig.paramMap.put(AppConfig.useSlideMenu, slideEffect.toString());
                    // Intro image lists are read only when free_shop is exactly false. For any
                    // other value imageListJson stays null and loadIntroImage shows the default
                    // image.
                    if(free_shop.equals("false")){
                        if(!data.isNull(AppConfig.introImages)){
                            String images = data.getString(AppConfig.introImages);
                            if(images != null){
                                try {
                                    // Parsing and re-serialising confirms that the value is a JSON
                                    // array; a malformed value is only logged and leaves
                                    // imageListJson null.
                                    JSONArray jsonArray = new JSONArray(images);
                                    imageListJson = jsonArray.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Objects and arrays are stored as JSON text only when present, so otherwise
                    // these keys are missing from the map rather than mapped to null.
                    if(slideTInfo != null) {
                        AppConfig.paramMap.put(AppConfig.slideTInfo, slideTInfo.toString());
                    }

                    AppConfig.paramMap.put(AppConfig.folderSetting, folder_setting);

                    if(folderType != null) {
                        AppConfig.paramMap.put(AppConfig.folderType, folderType.toString());
                    }

                    AppConfig.paramMap.put(AppConfig.folderRending, folder_rending);
                    AppConfig.paramMap.put(AppConfig.folderColor, folder_color);
                    AppConfig.paramMap.put(AppConfig.folderOpacity, folder_opacity);

                    if(folderCustomMenuBtn != null) {
                        AppConfig.paramMap.put(AppConfig.folderCustomMenuBtn, folderCustomMenuBtn.toString());
                    }
                    AppConfig.paramMap.put(AppConfig.appNotiClick, app_noti_click);
                    AppConfig.paramMap.put(AppConfig.appIconClick, app_icon_click);

                    // Free shops, where free_shop is anything but false, always get basic as the
                    // bottom menu height, whatever the server sent.
                    if(free_shop.equals("false")){
                        AppConfig.paramMap.put(AppConfig.bottomMenuHeight, bottom_menu_height);
                    } else {
                        AppConfig.paramMap.put(AppConfig.bottomMenuHeight, "basic");
                    }

                    // For free shops the language switch is forced to N. Otherwise a use_lang of N
                    // also forces lang_detail to kr, and any other value, including null, is
                    // passed through with the server's lang_detail or its kr default.
                    if(!free_shop.equals("false")){
                        AppConfig.paramMap.put(AppConfig.useLang, "N");
                        AppConfig.paramMap.put(AppConfig.langDetail, lang_detail);
                    } else {
                        if(use_lang != null){
                            if(use_lang.equals("N")){
                                lang_detail = "kr";
                                AppConfig.paramMap.put(AppConfig.useLang, use_lang);
                                AppConfig.paramMap.put(AppConfig.langDetail, lang_detail);
                            } else {
                                AppConfig.paramMap.put(AppConfig.useLang, use_lang);
                                AppConfig.paramMap.put(AppConfig.langDetail, lang_detail);
                            }
                        } else {
                            AppConfig.paramMap.put(AppConfig.useLang, use_lang);
                            AppConfig.paramMap.put(AppConfig.langDetail, lang_detail);
                        }
                    }


                    // The app's signing hash is compared with the server's authorization code only
                    // when both are present; a null hash or an empty code skips the check.
                    String mGetAuthCode = AppUtils.getSignatureHash(activity);

                    AppUtils.log(AppUtils.LogLevel.ERROR, "mGetAuthCode : "+mGetAuthCode);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.CHECKAUTHCODE : "+AppConfig.paramMap.get(AppConfig.androidAuthcode));

                    if(mGetAuthCode != null) {
                        if(!robot_key.isEmpty()){
                            // A mismatch leaves statusCode at 8888 against startupStatus 403,
                            // which makes onPostExecute send 8888 to the handler, and it also
                            // drops the stored domain preference.
                            if(mGetAuthCode.equals(AppConfig.paramMap.get(AppConfig.androidAuthcode))) {
                                 AppUtils.log(AppUtils.LogLevel.ERROR, "인증키와 동일함.");
                            } else {
                                 AppUtils.log(AppUtils.LogLevel.ERROR, "인증키에 문제가 있음!");
                                 AppConfig.startupStatus = "403";
                                 statusCode = "8888";
                                 success =  false;
                                 resultCode = "9999";
                                 prefStore.putString("PREF_NEW_DOMAIN", null);
                            }
                        } else {
                             AppUtils.log(AppUtils.LogLevel.ERROR, "인증키가 비어있음.");
                        }
                    }

                } catch (Exception e) {

                    // Any exception from parsing lands here, including a missing required key. If
                    // a stored domain was in use, it is cleared and the failure is marked with 403
                    // and 9999; a new domain lookup then runs in either case and may overwrite
                    // those marks.
                    if(newDomain!=null){  // 저장된 새 도메인으로 실패하면 초기화한다.
                        AppConfig.startupStatus = "403";
                        statusCode = "9999";
                        success =  false;
                        prefStore.putString("PREF_NEW_DOMAIN", null);
                    }

                    e.printStackTrace();
                    // 도메인 정보를 다시 조회한다.
                    fetchNewDomain(
                            httpPoster,
                            httpResult,
                            prefStore
                    );

                }

            }else{
                // Reached only when the gate passed with code 403, so startupStatus is 403 too.
                // With no reply, the task gives up with 9999 instead of looking up a domain again,
                // and onPostExecute sends 9999.
                if(statusCode.equals("403")){
                    statusCode = "9999";
                    success =  false;
                    return  success;
                }

                // With no reply, a stored domain is treated as broken: it is cleared and 9999 is
                // reported, without asking for another domain in this run.
                if(newDomain!=null){  // 저장된 새 도메인으로 실패하면 초기화한다.
                    AppConfig.startupStatus = "403";
                    statusCode = "9999";
                    success =  false;
                    prefStore.putString("PREF_NEW_DOMAIN", null);
                    return  success;
                }

                // 도메인 정보를 다시 조회한다.
                fetchNewDomain(
                        httpPoster,
                        httpResult,
                        prefStore
                );

            }

        }

        return success;
    }

    /**
     * Runs on the UI thread with doInBackground's result. The branch is chosen by comparing
     * statusCode with AppConfig.startupStatus, not by success alone.
     */
    @Override
    protected void onPostExecute(Boolean success) {

        // Closed before any branch runs, including the branches that start a new task, which then
        // shows its own dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

         // The codes still match when no failure code was recorded. They also match when
         // startupStatus was set to 403 in the catch block and fetchNewDomain then set statusCode
         // to 403.
         if(statusCode.equals(AppConfig.startupStatus)){

             // A missing settings map or a false result stops here. When
             // AppConfig.startupStatusCode is 403, a new task retries with the current startup
             // status; otherwise the handler gets 9999.
             if(AppConfig.paramMap == null || !success){

                    if(AppConfig.startupStatusCode == 403){
                        StartupTask startupTask = new StartupTask(activity, imageView, handler, AppConfig.startupStatus);
                        startupTask.execute();
                    } else {
                        finished = false;
                        handler.sendEmptyMessage(9999);
                    }
            } else {

                // Set before the expiry and version checks; only the version check below clears it
                // again.
                finished = true;
                String date;
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                month = month + 1;

                // Calendar months start at zero, hence the increment above. A char '0'
                // concatenated with a String gives text, so month 3 becomes 03 and day 7 becomes
                // 07, which yields a yyyyMMdd value.
                String monthStr = month < 10 ? '0' + String.valueOf(month) : String.valueOf(month);
                String dayStr   = day   < 10 ? '0' + String.valueOf(day)   : String.valueOf(day);

                date = String.valueOf(year) + monthStr + dayStr;

                // Dashes are stripped from the end date so both sides are plain digit strings. A
                // negative AppUtils.daysBetween result shows a blocking dialog whose OK button
                // closes the activity, and nothing else in this method runs.
                if(AppUtils.daysBetween(date, AppConfig.paramMap.get(AppConfig.endDate).replace("-", "")) < 0) {
                    View.OnClickListener onClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.commonAlertDialog_okLayout) {

                                AppUtils.dismissAlertDialog();

                                activity.finish();
                            }
                        }
                    };
                    AppUtils.showAlertDialog(activity, "어플 서비스 이용에 제한이 있습니다.\n쇼핑몰 고객센터로 문의 주세요.", onClickListener, true).show();
                    return;
                }
                 try {

                     // versionName of the installed package. A NameNotFoundException sends control
                     // to the catch below, and the handler then receives no message.
                     AppConfig.appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

                 // 현재 버전의 번호와 변경된 새버전의번호가 다르면
                 if (AppUtils.isVersionOlder(AppConfig.appVersion, AppConfig.paramMap.get(AppConfig.androidVersion))) {

                    // Reached when AppUtils.isVersionOlder reports the installed version as older
                    // than the server's android_version (default 1.0.0); the dialog's OK opens the
                    // store listing for this package and closes the activity.
                    finished = false;

                    View.OnClickListener onClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.commonAlertDialog_okLayout) {

                                AppUtils.dismissAlertDialog();

                                Intent goMarket = new Intent(Intent.ACTION_VIEW);
                                // The market scheme opens this package's page in an installed app
                                // store.
                                goMarket.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                                activity.startActivity(goMarket);
                                activity.finish();
                            }
                        }
                    };
                    String message = activity.getString(R.string.version_txt);
                    AppUtils.showAlertDialog(activity, message, onClickListener, true).show();

                } else {
                    // 이부분이 버전이 동일한경우 intro로 가도록되어있는 부분.
                    handler.sendEmptyMessage(1);

                    // Message 1 has already been sent at this point. The stored upload date now
                    // decides whether cached intro images can be reused.
                    PrefStore prefStore = new PrefStore(activity);
                    String uploadDate = prefStore.getString("PREF_IMGUPLOADDATE_VALUE", "");

                    // 업데이트 날짜가 데이터의 업데이트 날짜와 같지않다면, intro에 들어가는 이미지가 변경되었다는것이다.

                    if (uploadDate.equals(AppConfig.paramMap.get(AppConfig.updateDate))) {
                        // 업데이트 날짜가 같다면 다시 fetch 할 필요가 없으므로 prefStore에 저장된 해당 업데이트 날짜에 해당하는 저장된 이미지를 가져오도록 처리한다.
                        loadIntroImage(prefStore);
                        // Read only for logging.
                        String mAutoLogin = prefStore.getString("PREF_AUTOLOGIN_VALUE", "");
                        AppUtils.log(AppUtils.LogLevel.ERROR, "mAutoLogin :" + mAutoLogin);
                        // Message 0 is sent only on this cached branch; the other branch hands the
                        // handler to ImageDownloadTask instead.
                        handler.sendEmptyMessage(0);
                    } else {
                        // 업데이트 날짜가 다르다면, 기존 intro 이미지 캐시를 지우고 이미지를 다시 받는다.
                        MemoryCacheUtils.removeFromCache(AppConfig.paramMap.get(AppConfig.introAndroid), ImageLoader.getInstance().getMemoryCache());
                        // The default intro image URL is removed from both image loader caches, so
                        // the next display fetches it again.
                        DiskCacheUtils.removeFromCache(AppConfig.paramMap.get(AppConfig.introAndroid), ImageLoader.getInstance().getDiskCache());
                        AppUtils.clearIntroImageCache(activity);
                        loadIntroImage(prefStore);

                        // Empties the files under the app cache directory after loadIntroImage has
                        // started. The new date is saved only afterwards, so a later launch with
                        // the same date takes the cached branch.
                        deleteRecursive(null);
                        prefStore.putString("PREF_IMGUPLOADDATE_VALUE", AppConfig.paramMap.get(AppConfig.updateDate));
                        // A new ImageDownloadTask gets the handler and runs on its own.
                        ImageDownloadTask task = new ImageDownloadTask(activity,handler);
                        task.execute();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            }
        }else {
            // The codes differ, so a failure or a domain change was recorded. Startup status 0
            // with statusCode 403 means fetchNewDomain found a new domain, so a fresh task built
            // with code 0 passes the gate and retries against the new siteUrl.
            if(AppConfig.startupStatus.equals("0")&&statusCode.equals("403")){
                StartupTask startupTask = new StartupTask(activity, imageView, handler, AppConfig.startupStatus);
                startupTask.execute();
            }

            // Cleared on every path of this branch, including the path that just started a new
            // task.
            finished = false;
            // 9999 comes from the failure paths of doInBackground and fetchNewDomain; 8888 comes
            // only from the signing hash mismatch.
            if(AppConfig.startupStatus.equals("403")&&statusCode.equals("9999")){

                handler.sendEmptyMessage(9999);
            }
            if(AppConfig.startupStatus.equals("403")&&statusCode.equals("8888")){
                handler.sendEmptyMessage(8888);
            }
        }
    }

    /**
     * Deletes every regular file below the given directory, or below the app cache directory when
     * given null. Subdirectories are descended into but not removed themselves. A directory that
     * cannot be listed yields a null array, and the NullPointerException that follows is swallowed
     * along with any other error, so only that directory stops while its parent continues.
     */
    private void deleteRecursive(File fileToDelete) {

        if(fileToDelete == null){
            fileToDelete = activity.getCacheDir();
        }

        if(fileToDelete == null){
            return;
        }

        File[] childFile = fileToDelete.listFiles();
        try {
            for (int i = 0; i < childFile.length; i++){
                if (childFile[i].isDirectory()) {
                    deleteRecursive(childFile[i]);
                    AppUtils.log(AppUtils.LogLevel.INFO, "children :" + childFile[i]);
                } else {
                    AppUtils.log(AppUtils.LogLevel.INFO, "children :" + childFile[i]);
                    // The boolean result of delete is ignored, so a file that cannot be removed
                    // stays without any notice.
                    childFile[i].delete();
                }
            }
        }catch (Exception e){
            // 삭제 중 오류는 무시한다.
        }
    }

    /**
     * Chooses and shows the intro image in imageView and keeps the related preferences in step. A
     * stored intro time of 0 skips everything. Otherwise a random entry from imageListJson is
     * shown, and a missing, empty or unparseable list falls back to the default intro URL in
     * AppConfig.paramMap, which must therefore already be filled.
     */
    private void loadIntroImage(PrefStore prefStore)
    {
        String memo = prefStore.getString("PREF_INTRO_TIME", null);
        // memo가 0일경우엔 intro 이미지를 보지 않겠다는 옵션입니다.
        // 따라서 intro 이미지를 세팅하지 않도록 패스 합니다.
        if(memo!=null && memo.equals("0")){
            return;
        }
        // Recorded before any image work, including the fallback paths.
        MainActivity.lastEventTime = System.currentTimeMillis();
        // 저장된 json이미지 인포가 있다면, 실행합니다.
        if (imageListJson!=null) {
            try {
                // 해당 json데이터를 jsonArray 형태로 전환시킵니다.
                JSONArray array = new JSONArray(imageListJson);

                // 해당 이미지 리스트의 길이를 변수화합니다.
                int arrayLength = array.length();

                // 리스트의 길이가 0이라면, intro이미지를 변경할 필요가 없으므로 기본 이미지로 되돌립니다.
                if(arrayLength==0) {
                    // Clearing PREF_INTRO_RANDOM_IMG records that no random image is in use.
                    prefStore.putString("PREF_INTRO_RANDOM_IMG", null);
                    ImageLoader.getInstance().displayImage(AppConfig.paramMap.get(AppConfig.introAndroid), imageView, AppUtils.buildImageOptions());
                    AppUtils.clearIntroImageCache(activity);
                }
                else{
                    // 리스트 길이가 0이 아니라면, 들어온 array와 prefStore로 저장되어있던 array를 비교할 것이다.
                    JSONArray prevArray = null;

                    // prefStore에 임시로 저장해 놨던 값을 본다.
                    String memTempString = prefStore.getString("PREF_INTRO_RANDOM_IMGARRAY", null);

                    // 한번이라도 여기까지 들어온 적이 있다면 값이 있을 것이다.
                    if(memTempString!=null) {
                        // 값이 있다면 array형태로 저장해준다.
                        prevArray = new JSONArray(memTempString);
                        // 이전의 array길이가 새로들어온 array길이보다 작다면, 이미지가 올라갔을 수도 있으므로 새로 들어온 array를 저장한다.
                        if(prevArray.length() < arrayLength) {
                            // The stored array only grows: a new list of equal or shorter length
                            // leaves the old copy stored, and the stored copy plays no part in the
                            // pick below.
                            memTempString = array.toString();
                            prefStore.putString("PREF_INTRO_RANDOM_IMGARRAY", memTempString);
                        }
                    }else{
                        // 한번도 여기로 들어온 적이 없다면, 비교할 것이 없으므로 새로들어온 array를 그대로 저장한다.
                        memTempString = array.toString();
                        prefStore.putString("PREF_INTRO_RANDOM_IMGARRAY", memTempString);
                    }

                    // nextInt(arrayLength) gives 0 to arrayLength-1, so with 3 images the index is
                    // 0, 1 or 2.
                    Random rand = new Random();
                    // 새로들어온 array의 길이 만큼 랜덤변수 범위를 설정하고, 변수를 만들어 이미지 랜덤변수를 뽑는다.
                    int randomUrlString = rand.nextInt(arrayLength);

                    String[] arlIntroImages = new String[arrayLength];

                    // 이미지 경로들을 배열로 옮긴다.
                    for(int i=0; i<arrayLength; i++){
                        arlIntroImages[i] = array.getString(i);
                    }

                    try{
                        // 뽑힌 이미지 리스트에서 랜덤한 url을 저장한다.(PREF_INTRO_RANDOM_IMG)
                        prefStore.putString("PREF_INTRO_RANDOM_IMG", arlIntroImages[randomUrlString]);
                        // 뽑힌 이미지를 image loader로 표시한다.
                        ImageLoader.getInstance().displayImage(arlIntroImages[randomUrlString], imageView, AppUtils.buildImageOptions());
                        // Returning here skips clearIntroImageCache, so the intro image cache is
                        // left alone only on this successful path.
                        return;
                    } catch (IndexOutOfBoundsException e) {
                        // index오류가 생길경우 이미지가 없는 것이므로 기본 이미지가 나오도록 처리한다.
                        e.printStackTrace();
                        prefStore.putString("PREF_INTRO_RANDOM_IMG", null);
                        ImageLoader.getInstance().displayImage(AppConfig.paramMap.get(AppConfig.introAndroid), imageView, AppUtils.buildImageOptions());
                    }

                    // Reached only after the fallback in the catch above.
                    AppUtils.clearIntroImageCache(activity);
                }
                // Also returns after the empty-list branch, so the default-image lines below run
                // only when imageListJson is null or fails to parse.
                return;
            } catch (JSONException e) {
                // json 객체 로드해서 이미지 교체할 때 오류시(파싱 오류시) 기본 이미지로 처리한다.
                e.printStackTrace();
            }
        }

        //  저장된 json 이미지 인포가 없다면 이미지를 기본 이미지로 변경한다.
        prefStore.putString("PREF_INTRO_RANDOM_IMG", null);
        ImageLoader.getInstance().displayImage(AppConfig.paramMap.get(AppConfig.introAndroid), imageView, AppUtils.buildImageOptions());
        AppUtils.clearIntroImageCache(activity);
    }

    /**
     * Asks the app info endpoint for a replacement base domain and records the outcome in
     * statusCode and success, plus AppConfig.startupStatus on failure. A usable answer becomes
     * AppConfig.siteUrl for this process and is saved as PREF_NEW_DOMAIN, which the next
     * doInBackground reads first.
     */
    private void fetchNewDomain(HttpPoster httpPoster, String httpResult, PrefStore prefStore) {

        String appInfoUrl;
        List<NameValuePair> nvpsAppInfo;

        appInfoUrl = AppConfig.appInfoUrl;
        nvpsAppInfo = new ArrayList<NameValuePair>();
        // Only the app id is sent, and the whole reply body is taken as the domain text.
        nvpsAppInfo.add(new BasicNameValuePair("id", AppConfig.appId));
        // 새로운 도메인 가져오기
        String newDomain = httpPoster.post(appInfoUrl, 2, nvpsAppInfo);

        // A reply is rejected when it is null, empty, contains HTML markup, or does not match the
        // web URL pattern as a whole. Rejection marks 403 and 9999, so onPostExecute sends 9999.
        if(newDomain == null || (newDomain != null && newDomain.length() == 0) || newDomain.contains("<html") || !Patterns.WEB_URL.matcher(newDomain).matches()){
            AppConfig.startupStatus = "403";
            statusCode = "9999";
            success =  false;
        }else { // 새로운 도메인 정상적일 때.
            // statusCode 403 with success true is what onPostExecute uses to start a new task
            // against the new domain when startupStatus is 0.
            statusCode = "403";
            success =  true;
            if(!URLUtil.isNetworkUrl(newDomain)){
                newDomain = "https://" +newDomain;
            }

            if(!newDomain.endsWith("/")){
                newDomain +="/";
            }

            AppConfig.siteUrl = newDomain;

            // 새로운 도메인 Preference 변경작업.
            prefStore.putString("PREF_NEW_DOMAIN", newDomain);

        }
    }

}
