/*
 * Binds each push-history message to a reusable list row and handles the row's clicks. getView
 * hands off to bindRow, which creates or reuses a RowHolder and sets button visibility from the
 * message's coupon number, flags, link, login state and stored preferences. It also renders the
 * HTML title and body with clickable http and https links, and loads any attached image. Link,
 * image, view and login clicks first call performClick on the TextView given through
 * setClickTarget, then load a page in the web view held by AppState. Receive, check and share
 * clicks go to the PushActionListener by position. The adapter reads the caller's list in place
 * and writes image results back into its elements.
 */
package com.quavalio.powerapp.farfawnet.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.AppState;
import app.common.AppUtils;
import app.common.AppConfig;
import app.common.FontManager;
import app.common.PrefStore;

import com.quavalio.powerapp.farfawnet.CommonWebView;
import com.quavalio.powerapp.farfawnet.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import data.MessageRecord;
import data.MessageStore;
import data.PushMessage;

/**
 * 푸시 수신내역의 각 행에 표시될 내용을 생성하고 행에 대한 사용자 입력을 처리합니다.
 */
public class PushAdapter extends BaseAdapter {

    /**
     * The caller's list, used as given. Listener positions index into it, and image loads write
     * width, height or an emptied URL back into its elements.
     */
    private ArrayList<PushMessage> items;
    private LayoutInflater inflater = null;
    /**
     * Assigned only by setClickTarget. performClick is called on it before every link, image, view
     * or login page load, so it must be set before any such click.
     */
    private TextView clickTarget;
    /**
     * When true, rows show the check box and ignore receive, share, view and image clicks. Check,
     * login, location and body-link clicks still act.
     */
    private boolean readOnly; //푸시 수신 내역이 수정가능한지 판단
    
    private PushActionListener listener;
    /**
     * Holds the row most recently bound and is reassigned on every bindRow call. Code that runs
     * later must copy it first, as the image listener does.
     */
    private RowHolder holder;
    private Context context;
    
    /**
     * 행을 체크하거나, 베네핏을 받거나, 공유할때 발생한 사용자 인터렉션을 소비할 리스너입니다.
     */
    public interface PushActionListener {
        void onReceiveClick(int position);
        void onCheckClick(int position);
        void onShareClick(int position, View uiElement); 
    }
    
    /**
     * Initialises the shared image loader with this context before any row is bound, because
     * bindRow reaches it only through ImageLoader.getInstance().
     */
    public PushAdapter(Context context, ArrayList<PushMessage> items, PushActionListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        AppUtils.initImageLoader(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Wraps plain text in a Spannable whose http and https URLs open in the app's web view,
     * instead of the default URLSpan action that starts an outside viewer.
     */
    private Spannable linkifyText(String message) {
        Spannable linkedBody = new SpannableStringBuilder(message);

        // http나 https와 같은 URL링크만 인식
        String defaultScheme = "";
        Linkify.addLinks(linkedBody, Pattern.compile("(https?)://[-a-zA-Z\u3131-\u314e\uac00-\ud7a3" +
                "0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]"), defaultScheme);

        // Collects the spans Linkify just added so each one can be replaced by a span with custom
        // click handling.
        URLSpan[] spans = linkedBody.getSpans(0, linkedBody.length(), URLSpan.class);

        for (URLSpan span: spans) {
            int start = linkedBody.getSpanStart(span);
            int end = linkedBody.getSpanEnd(span);

            // Stops at the first span that has no range; any spans after it keep their default
            // behaviour.
            if (start < 0 || end < 0) {
                break;
            }

            String url =span.getURL();
            // The old span is removed before the new one is set over the same range, so each link
            // keeps a single click handler.
            linkedBody.removeSpan(span);
            linkedBody.setSpan(new URLSpan(url) {
                @Override
                public void onClick(View widget){
                    // Clicks the shared target, then loads the absolute URL unchanged. Unlike the
                    // row buttons, this path does not check readOnly.
                    clickTarget.performClick();
                    AppState.getInstance().getWebView().loadUrl(url);
                }
            }, start, end, Spanned.SPAN_POINT_MARK);
        }

        return linkedBody   ;
    }

    /**
     * getView() 가 리턴할 값을 생성합니다.
     *
     * @return 생성된 뷰 객체를 리턴합니다.
     */
    @SuppressLint("InflateParams")
    private View bindRow(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated, looked up and labelled only once; a recycled row gets its holder
        // back from the tag. For that reason every visibility below is set on each call, or a
        // recycled row would keep what its previous item left.
        if (convertView == null) {
            holder = new RowHolder();
            // Inflated without a parent, so layout params on the XML root are not applied.
            convertView = inflater.inflate(R.layout.activity_pushhistory_row, null);
            convertView.setTag(holder);
            holder.contactView = convertView.findViewById(R.id.tv_contact);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.dateView = convertView.findViewById(R.id.tv_date);
            holder.pushImage = convertView.findViewById(R.id.pushimg);
            holder.smallPushImage = convertView.findViewById(R.id.small_pushimg);
            holder.receiveButton = convertView.findViewById(R.id.btn_receive);
            holder.directButton = convertView.findViewById(R.id.btn_direct);
            holder.checkView = convertView.findViewById(R.id.pushHistoryActivity_rowTvCheck);
            holder.loadingLayout = convertView.findViewById(R.id.activityPushHistory_llLoadingImg);
            holder.loadingBar = convertView.findViewById(R.id.activityPushHistory_pbLoadingImg);
            Typeface typeface = FontManager.getTypeface(context, FontManager.FontType.TITLE_FONT);
            holder.checkView.setTypeface(typeface);
            holder.locationButton = convertView.findViewById(R.id.btn_location);
            holder.loginButton = convertView.findViewById(R.id.btn_login);
            holder.shareButton = convertView.findViewById(R.id.pushHistoryActivity_rowTvShareImageView);
            holder.receiveButton.setText(AppUtils.getLocalizedText(context, R.string.pushHistoryActivityRow_benefitTxt));
            holder.directButton.setText(AppUtils.getLocalizedText(context, R.string.pushHistoryActivityRow_viewUrlTxt));
            holder.locationButton.setText(AppUtils.getLocalizedText(context, R.string.pushHistoryActivityRow_checkLocationTxt));
            holder.loginButton.setText(AppUtils.getLocalizedText(context, R.string.pushHistoryActivityRow_loginTxt));
        }
        else {
            holder = (RowHolder) convertView.getTag();
        }

        //공유하기 버튼
        try{
            // A coupon number that is not numeric, such as "location", throws here; the row then
            // shows the share button and no receive button, as a newly made row does.
            int couponNumb=Integer.parseInt(items.get(position).getCouponNum());

            // A coupon number of 0 or less hides both share and receive. A positive number shows
            // both, then hides receive when the show flag is "Y"; for example, "12" with show flag
            // "Y" leaves only the share button.
            if(couponNumb<=0) {
                holder.shareButton.setVisibility(View.GONE);
                holder.receiveButton.setVisibility(View.GONE);
            } else {
                holder.shareButton.setVisibility(View.VISIBLE);
                holder.receiveButton.setVisibility(View.VISIBLE);
                if(items.get(position).getShowFlag().equals("Y")){
                    holder.receiveButton.setVisibility(View.GONE);
                }
            }
            // A hide flag of "Y" hides share whatever the coupon number is. The null check guards
            // the comparison when the flag is missing.
            if(items.get(position).getHideFlag() != null && !items.get(position).getHideFlag().isEmpty() && items.get(position).getHideFlag().equals("Y")){
                holder.shareButton.setVisibility(View.GONE);
            }

        } catch (NumberFormatException e) {
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.receiveButton.setVisibility(View.GONE);
            e.printStackTrace();
        }

        if(items.get(position).getCouponNum().equals("location")) {
            holder.receiveButton.setVisibility(View.GONE);
        }

        //베네핏 없는 푸시일경우 사용자의 클릭이벤트 일단 막고 글씨도 안보이게끔
        if(!items.get(position).isBenefitAvailable()){
            // Every later step can only hide the receive button, never show it. Its final state
            // therefore needs all the conditions to pass, and the login block further down reads
            // that result.
            holder.receiveButton.setVisibility(View.GONE);
        }

        if (readOnly) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
        
        // The glyph comes from the icon font set on checkView when the row was created. It is set
        // whether or not the box is visible.
        if(items.get(position).isChecked()){
            holder.checkView.setText(R.string.fontAwesome_selectedCheckSquare);
        } else {
            holder.checkView.setText(R.string.fontAwesome_emptySquare);
        }
        
        //URL이 없으면 view버튼 안보여줌.
        boolean hasLink = items.get(position).getLinkUrl() != null && !items.get(position).getLinkUrl().isEmpty();
        if(hasLink){
            holder.directButton.setVisibility(View.VISIBLE);
        }else {
            holder.directButton.setVisibility(View.GONE);
        }

        //자동알림일경우 뷰버튼 안보여줌.
        PrefStore prefStore = new PrefStore(context);
        // The view button is also hidden when the stored alert preference is "N" and this
        // message's coupon number equals the one saved for the alert popup. Both preferences are
        // read again on every bind.
        String autoCouponNum = prefStore.getString("ALIM_ON_ALERTPOPUP_COUPONNUM",null);
        if(prefStore.getString("PREF_ALIM_VALUE", "N").equals("N") && autoCouponNum != null) {
            if(items.get(position).getCouponNum()!=null && items.get(position).getCouponNum().equals(autoCouponNum)){
                holder.directButton.setVisibility(View.GONE);
            }
        }

        Spanned bodyMessage;
        //Html태그를 해석하기 위해 Html클래스 이용.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            holder.titleView.setText(Html.fromHtml(items.get(position).getTitle(), Html.FROM_HTML_MODE_LEGACY));
	        StringBuilder bodyBuilder = new StringBuilder();
            String line;
        
            Scanner sc = new Scanner(items.get(position).getBody());

            while (sc.hasNextLine()) {
                line = sc.nextLine();
                bodyBuilder.append(line);
                bodyBuilder.append("<br>");
            }
            String resultValue =bodyBuilder.toString();
            if (resultValue.endsWith("<br>")) {
                resultValue = resultValue.substring(0, resultValue.length() - "<br>".length());
            }
            bodyMessage = Html.fromHtml(resultValue, Html.FROM_HTML_MODE_COMPACT);
        } else {
            holder.titleView.setText(Html.fromHtml(items.get(position).getTitle()));
            StringBuilder bodyBuilder = new StringBuilder();
            String line;
            Scanner sc = new Scanner(items.get(position).getBody());

            while (sc.hasNextLine()) {
                line = sc.nextLine();
                bodyBuilder.append(line);
                bodyBuilder.append("<br>");
            }
            String resultValue =bodyBuilder.toString();
            if (resultValue.endsWith("<br>")) {
                resultValue = resultValue.substring(0, resultValue.length() - "<br>".length());
            }
            bodyMessage = Html.fromHtml(resultValue);
        }
        // String.valueOf drops the spans fromHtml produced, such as bold text or <a> links. What
        // remains is plain text, to which linkifyText adds only its own URL spans.
        Spannable linkableBody = linkifyText(String.valueOf(bodyMessage));
        holder.contactView.setText(linkableBody);
        // Without LinkMovementMethod the URL spans would not receive clicks.
        holder.contactView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.dateView.setText(items.get(position).getDate());

        // All image views start hidden, so a recycled row never shows the previous item's image.
        holder.pushImage.setVisibility(View.GONE);
        holder.smallPushImage.setVisibility(View.GONE);
        holder.loadingLayout.setVisibility(View.GONE);

        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            // With a URL, both image views are INVISIBLE and keep their space until the image size
            // is known.
            holder.pushImage.setVisibility(View.INVISIBLE);
            holder.smallPushImage.setVisibility(View.INVISIBLE);

            // A width of 0 means the size is unknown. The image is loaded with no target view, its
            // size is stored in the item, and the list is redrawn so the next bind takes the
            // display branch, which picks a view by width.
            if (items.get(position).getImageWidth() == 0) {
                // The load reports back to this row and this item, whatever is bound later.
                final RowHolder holder = this.holder;
                final PushMessage loadingItem = items.get(position);
                ImageLoader.getInstance().loadImage(items.get(position).getImageUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Each callback posts its view changes through the loading layout, so they
                        // run on the UI thread.
                        holder.loadingLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.loadingLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        holder.loadingLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.loadingLayout.setVisibility(View.GONE);
                                PushMessage item = loadingItem;
                                item.setImageWidth(loadedImage.getWidth());
                                item.setImageHeight(loadedImage.getHeight());
                                // The list is redrawn only for a positive width. A width of 0
                                // leaves the item on the loading branch, and it is loaded again on
                                // the next bind.
                                if (loadedImage.getWidth() > 0) {
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.loadingLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                PushMessage item = loadingItem;
                                holder.pushImage.setVisibility(View.GONE);
                                holder.smallPushImage.setVisibility(View.GONE);
                                holder.loadingLayout.setVisibility(View.GONE);
                                // Fails to load
                                item.setImageUrl("");
                                // The image URL is now empty, so later binds of this item skip the
                                // image block and the load is not retried.
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.loadingLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.loadingLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            } else {
                // Images narrower than 640 pixels go to the small view and wider ones to the full
                // view: a width of 639 uses the small view, 640 the large one.
                if (items.get(position).getImageWidth() < 640) {
                    holder.smallPushImage.setVisibility(View.VISIBLE);
                    holder.pushImage.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), holder.smallPushImage, AppUtils.buildImageOptions());
                } else {
                    holder.smallPushImage.setVisibility(View.GONE);
                    holder.pushImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), holder.pushImage, AppUtils.buildImageOptions());
                }
            }
        }

        // A location message opens the store for a single lookup and closes it before setting the
        // click. The click captures the record's coordinates and title.
        if(items.get(position).getType().equals("location")) {
            holder.locationButton.setVisibility(View.VISIBLE);
            MessageStore db = new MessageStore(context);
            db.open();

            final MessageRecord data = db.getRecord(items.get(position).getMessageId());

            db.close();

            // Replaces the HTML-parsed title with the raw title string, so any markup in a
            // location title is shown as written.
            holder.titleView.setText(items.get(position).getTitle());
            holder.locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the map page in CommonWebView, passing the record's latitude,
                    // longitude and title as extras.
                    Intent intent = new Intent(context, CommonWebView.class);
                    intent.putExtra("isAd", false);
                    intent.putExtra("isMap", true);
                    // FIXME : 주소 하드코딩...
                    intent.putExtra("mUrl", "http://pushapp2.example/api/map.html");
                    intent.putExtra("latitude", data.latitude);
                    intent.putExtra("longitude", data.longitude);
                    intent.putExtra("mTitle", data.title);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.locationButton.setVisibility(View.GONE);
        }

        // The listeners below read items.get(position) when clicked, so they act on whatever item
        // holds that position at click time.
        final boolean canClick = hasLink;
        holder.smallPushImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is logged on every click, even when the checks that follow ignore the
                // click.
                AppUtils.log(AppUtils.LogLevel.ERROR, "LoadUrl :" + AppConfig.siteUrl + "m/" + items.get(position).getLinkUrl() );
                if(readOnly )return;
                if(!canClick)return;
                clickTarget.performClick();
                // A watch link is handed to the YouTube app unchanged; if that app is missing, the
                // exception is only printed and nothing opens. Any other link is appended to the
                // site URL after "m/".
                if(items.get(position).getLinkUrl().contains("youtube.com/watch")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(items.get(position).getLinkUrl()));
                    intent.setPackage("com.google.android.youtube");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else {
                    AppState.getInstance().getWebView().loadUrl(AppConfig.siteUrl + "m/" + items.get(position).getLinkUrl());
                }
            }
        });

        holder.pushImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "LoadUrl :" + AppConfig.siteUrl + "m/" + items.get(position).getLinkUrl() );
                if(readOnly )return;
                if(!canClick)return;
                clickTarget.performClick();
                if(items.get(position).getLinkUrl().contains("youtube.com/watch")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(items.get(position).getLinkUrl()));
                    intent.setPackage("com.google.android.youtube");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else {
                    AppState.getInstance().getWebView().loadUrl(AppConfig.siteUrl + "m/" + items.get(position).getLinkUrl());
                }
            }
        });
        

        // Unlike the image listeners, the view button always goes through the web view, even for
        // watch links.
        holder.directButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "LoadUrl :" + AppConfig.siteUrl + "m/" + items.get(position).getLinkUrl() );
                if(readOnly)return;
                if(!canClick)return;
                clickTarget.performClick();
                AppState.getInstance().getWebView().loadUrl(AppConfig.siteUrl + "m/" + items.get(position).getLinkUrl());
            }
        });

        holder.receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(readOnly) {
                    return;
                }
                // The listener receives the position only. It must look up the item in the same
                // list.
                listener.onReceiveClick(position);
            }
        });

        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check clicks are not gated by readOnly, but the box is visible only when
                // readOnly is true.
                listener.onCheckClick(position);
            }
        });

        // Set Listener
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(readOnly) {
                    return;
                }
                listener.onShareClick(position, v);
            }
        });
        // This runs after the coupon and flag checks, so when all four share parameters read
        // "false" it hides share whatever those checks decided.
        if(AppConfig.paramMap.get(AppConfig.useShareKa).equals("false") && AppConfig.paramMap.get(AppConfig.useShareFb).equals("false") && AppConfig.paramMap.get(AppConfig.useShareTw).equals("false")  && AppConfig.paramMap.get(AppConfig.useShareKs).equals("false")){
            holder.shareButton.setVisibility(View.GONE);
        }

        // Login
        // 기본값으로 로그인 버튼은 안보여줌.
        holder.loginButton.setVisibility(View.GONE);
        // 해당 푸쉬가 로그인이 필요한지 체크
        if(items.get(position).isLoginRequired()) {
            // 로그인 필요하면 일단 공유가 존재하는 기기에서는 공유버튼 안보여줌
            holder.shareButton.setVisibility(View.GONE);
            // 로그인 필요한 상태 + 로그인 되어 있는 상태 체크
            if(!items.get(position).isLoggedIn()){
                // 로그인 버튼 보여줌
                holder.loginButton.setVisibility(View.VISIBLE);
                // 혜택 버튼 일단 안보여줌
                if(holder.receiveButton.getVisibility() == View.VISIBLE){
                    // When login is required and the user is not logged in, a visible receive
                    // button gives way to the login button with benefit-after-login text;
                    // otherwise the login button gets its plain label. A benefit coupon that needs
                    // login thus shows only the login button.
                    holder.receiveButton.setVisibility(View.GONE);
                    holder.loginButton.setText(AppUtils.getLocalizedText(context, R.string.receiveBenefitAfterLogin_txt));
                } else {
                    holder.loginButton.setText(AppUtils.getLocalizedText(context, R.string.pushHistoryActivityRow_loginTxt));
                }
            }
        }

        // Login clicks ignore readOnly. They load the site's login page in the web view.
        holder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTarget.performClick();
                AppState.getInstance().getWebView().loadUrl(AppConfig.siteUrl + "m/" + "login.html");
            }
        });

        return convertView;
    }

    /**
     * Keeps one row's views, looked up once when the row is created and stored in its tag, so
     * recycled rows skip findViewById.
     */
    class RowHolder {
        TextView  titleView;
        TextView  contactView;
        TextView  dateView;
        TextView  receiveButton;
        TextView  directButton;
        ImageView pushImage;
        ImageView smallPushImage;
        TextView  checkView;
        LinearLayout loadingLayout;
        ProgressBar loadingBar;
        TextView  locationButton;
        TextView  loginButton;
        ImageView shareButton;
    }

    /**
     * Click listeners read the field when clicked, so they follow it at once. Check box visibility
     * changes only when rows are bound again.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so an id belongs to whatever item is at that position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are always built by bindRow, which handles both new and recycled views.
        return bindRow(position, convertView, parent);
    }

    /**
     * Must be called before any link, image, view or login click, because each of those clicks
     * performs a click on this target first.
     */
    public void setClickTarget (TextView target) {
        clickTarget = target;
    }
}
