/*
 * Shows a delivery web page in a WebView and fills it with the current user's delivery records.
 * onCreate loads the page with a country query. Each time a page finishes loading, a DeliveryTask
 * posts the user id, a date range and an encrypted device key to the server in the background,
 * then passes the returned data array to the page's insertData function on the UI thread.
 * JavaScript alert and confirm calls are shown as the app's own dialogs. The alert handler and the
 * task's empty-result branch share okClickListener, alertDialog and dialogShowing.
 */
package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.HttpPoster;
import app.common.CryptoUtil;
import app.common.AppUtils;
import app.common.AppConfig;
import app.common.PrefStore;
import app.common.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryActivity extends Activity
{
	private WebView webView;
	/**
	 * Base page address. onCreate appends the country once, so it becomes
	 * ".../delivery.html?country=kr" when no locale is saved.
	 */
	private String url = "https://pushapp.example/api/delivery/delivery.html";	/* 배송 */

	/**
	 * True while one of this activity's alert dialogs is on screen; the OK handlers reset it to
	 * false.
	 */
	private boolean dialogShowing = false;
	private Dialog alertDialog = null;
	private String alertMessage = null;
	private JsResult pendingResult = null;

    /**
     * Holds the last data array received, serialized. It is assigned only when the server returned
     * data, but both branches of onPostExecute pass it to insertData.
     */
    private String deliveryJson;

	/*실제 클릭 리스너*/
	private View.OnClickListener okClickListener = null;

	/** js 콜백 */
    private ValueCallback<String> jsCallback = new ValueCallback<String>() {

        @Override
        public void onReceiveValue(String outPut) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + outPut);
        }
    };

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_blank );

		webView = findViewById( R.id.mWebView );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
		webView.setWebViewClient( new WebViewClient()
			{
				@Override
				public void onPageFinished( WebView view, String url )
				{
					// This fires for every finished load, including reloads, so each one starts a
					// new fetch. Running it here means the page's insertData function is defined
					// before the task calls it.
					super.onPageFinished( view, url );
                    //현재 로그인 사용자의 배송정보
                    new DeliveryTask( DeliveryActivity.this, view ).execute();

				}
			} );
		webView.setWebChromeClient( new WebChromeClient()
			{
				/** alert */
				public boolean onJsAlert( WebView view, String url, String message, final JsResult result )
				{
					// The listener is rebuilt for each alert so that it captures that alert's
					// JsResult. The page's script stays paused until result.confirm() runs on OK.
					okClickListener = new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							switch( v.getId() )
							{
								case R.id.commonAlertDialog_okLayout:
									AppUtils.dismissAlertDialog();
									result.confirm();
									dialogShowing = false;

									break;
							}
						}
					};

					alertMessage = message;
					alertDialog = AppUtils.showAlertDialog( DeliveryActivity.this, alertMessage, okClickListener, true );
					dialogShowing = true;
					alertDialog.show();

					// Returning true tells the WebView that the app shows the dialog itself and
					// will resolve the result.
					return true;
				}

				/** confirm */
				public boolean onJsConfirm( WebView view, String url, String message, final JsResult result )
				{
					// Cancel resolves the page's confirm() call as false and OK resolves it as
					// true. Both first close the dialog.
					AppUtils.showConfirmDialog( DeliveryActivity.this, message, new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							switch( v.getId() )
							{
								case R.id.commonConfirmDialog_cancelLayout :
									AppUtils.dismissConfirmDialog();
									result.cancel();
									break;
								case R.id.commonConfirmDialog_okLayout :
									AppUtils.dismissConfirmDialog();
									result.confirm();
									break;
							}
						}
					}, true ).show();

					return true;
				}
			} );

		PrefStore prefStore = new PrefStore( DeliveryActivity.this );
		String locale = prefStore.getString( "PREF_SAVED_LOCALE", null );

		if( locale == null )
		{
			// Falls back to "kr" when no locale has been saved.
			locale = "kr";
		}

		url += "?country=" + locale;

		webView.loadUrl( url );
	}



    /** 배송정보 가져오기 */
    private class DeliveryTask extends AsyncTask< Void, Void, ArrayList< String > >
    {
        private ProgressDialog progressDialog;
        private WebView webView;
        private JSONArray dataArray;
        private String dataString;
        /**
         * Parsed server flag. Inside doInBackground a local String named result hides this field,
         * so the field is written through this.result.
         */
        private Boolean result;
        private String msg;
        private DeliveryActivity activity;
        /**
         * Returned unchanged from doInBackground; onPostExecute works from the dataArray field
         * rather than this list.
         */
        private ArrayList< String > items = new ArrayList<String>();

        public DeliveryTask( DeliveryActivity activity, WebView webView )
        {
            this.activity = activity;
            this.webView = webView;
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @return A result, defined by the subclass of this task.
         *
         * @see#onPreExecute()
         * @see#onPostExecute
         * @see#publishProgress
         */
        @Override
        protected ArrayList<String> doInBackground( Void... voids )
        {
            result = false;
            msg = "";

            HttpPoster httpClient = new HttpPoster();
            String result = null;
            PrefStore prefStore = new PrefStore( activity );
            // Base64.DEFAULT wraps lines and ends the output with a newline, which the
            // non-first-run branch strips before sending.
            String userId = Base64.encodeToString( prefStore.getString( "PREF_USER_ID", "" ).getBytes(), Base64.DEFAULT );
            ArrayList<String> list = AppUtils.getDateParts( 3 );

            Calendar cal = Calendar.getInstance();
            int year = cal.get( Calendar.YEAR );
            int month = cal.get( Calendar.MONTH );
            int day = cal.get( Calendar.DATE );

            // MONTH 값은 0부터 시작
            String strMonth = String.valueOf( month + 1 );
            if( String.valueOf( month + 1 ).length() == 1 )
                strMonth = "0" + String.valueOf( month + 1 );

            String strDay = String.valueOf( day );
            if( String.valueOf( day ).length() == 1 )
                strDay = "0" + String.valueOf( day );

            // The device id is joined to a fixed suffix and then encrypted. If any crypto
            // exception is thrown, m_key keeps the unencrypted joined string.
            String m_key = AppUtils.getDeviceId( activity ) + "|make_delivery";

            try
            {
                m_key = CryptoUtil.encrypt( m_key, "YOUR_ENCRYPTION_KEY" );
            }
            catch( InvalidKeyException e )
            {
                e.printStackTrace();
            }
            catch( UnsupportedEncodingException e )
            {
                e.printStackTrace();
            }
            catch( NoSuchAlgorithmException e )
            {
                e.printStackTrace();
            }
            catch( NoSuchPaddingException e )
            {
                e.printStackTrace();
            }
            catch( InvalidAlgorithmParameterException e )
            {
                e.printStackTrace();
            }
            catch( IllegalBlockSizeException e )
            {
                e.printStackTrace();
            }
            catch( BadPaddingException e )
            {
                e.printStackTrace();
            }

            // The range ends today in yyyyMMdd form. It starts at the three parts from
            // getDateParts joined in order.
            String end_date = String.valueOf( year ) + strMonth + strDay;
            String start_date = list.get( 0 ) + list.get( 1 ) + list.get( 2 );

            String url = AppConfig.siteUrl + "/list/API/powerapp_info.html";
            List< NameValuePair > params = new ArrayList< NameValuePair >();

            // On first run a fixed admin id is sent, the user id keeps its trailing newline, and
            // no m_key is added.
            if( AppConfig.firstRun == true )
            {
                params.add( new BasicNameValuePair( "admin_id", "test_admin" ) );
                params.add( new BasicNameValuePair( "type", "find_delivery" ) );
                params.add( new BasicNameValuePair( "user_id", userId ) );
                params.add( new BasicNameValuePair( "start_date", start_date ) );
                params.add( new BasicNameValuePair( "end_date", end_date ) );
            }
            else
            {
                params.add( new BasicNameValuePair( "admin_id", AppConfig.appId ) );
                params.add( new BasicNameValuePair( "type", "find_delivery" ) );
                params.add( new BasicNameValuePair( "user_id", userId.replace( "\n", "" ) ) );
                params.add( new BasicNameValuePair( "start_date", start_date ) );
                params.add( new BasicNameValuePair( "end_date", end_date ) );
                params.add( new BasicNameValuePair( "m_key", m_key.replace( "\n", "" ) ) );
            }

            // A null response leaves dataArray null, so onPostExecute takes the no-data branch.
            result = httpClient.post( url, 2, params );

            if( result != null )
            {
                try
                {
                    JSONObject obj = new JSONObject( result );

                    // The fields are read in order. If "result", "msg" or "data" is missing, the
                    // JSONException skips the remaining assignments, and dataArray stays null.
                    this.result = Boolean.valueOf( obj.getString( "result" ) );
                    msg = obj.getString( "msg" );

                    dataString = obj.getString( "data" );

                    // The "data" value is read twice: once as its string form and once cast to the
                    // array that is handed to the page.
                    dataArray = (JSONArray) obj.get( "data" );
                }
                catch( JSONException e )
                {
                    e.printStackTrace();
                }
            }
            else
            {
                this.result = false;
            }

            return items;
        }

        /**
         * <p>Runs on the UI thread after {@link#doInBackground}. The
         * specified result is the value returned by {@link#doInBackground}.</p>
         * <p/>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param strings The result of the operation computed by {@link#doInBackground}.
         * @see#onPreExecute
         * @see#doInBackground
         * @see#onCancelled(Object)
         */
        @Override
        protected void onPostExecute( ArrayList< String > strings )
        {
            // This branch runs when the request failed, the JSON could not be parsed, or "data"
            // was missing. insertData still runs, with the previous run's array; on the first run
            // Java string concatenation turns the null into the literal argument null. An alert
            // then reports that there is no delivery information.
            if( dataArray == null )
            {
                AppUtils.runJavascript( webView, "javascript:insertData(" + deliveryJson + ")", jsCallback );

                // Unlike the JavaScript alert listener, this one has no JsResult to resolve. It
                // only closes the dialog and clears dialogShowing.
                okClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        switch( v.getId() )
                        {
                            case R.id.commonAlertDialog_okLayout:
                                AppUtils.dismissAlertDialog();
                                dialogShowing = false;

                                break;
                        }
                    }
                };

                alertDialog = AppUtils.showAlertDialog( DeliveryActivity.this, "배송 정보가 없습니다.", okClickListener, true );
                dialogShowing = true;
                alertDialog.show();
            }
            else
            {
                // The array is cached in deliveryJson so that a later empty response can hand the
                // same data to a reloaded page.
                deliveryJson = dataArray.toString();
                AppUtils.runJavascript( webView, "javascript:insertData(" + deliveryJson + ")", jsCallback );
            }

            // The progress dialog is closed only after the script and any alert have been started,
            // so it covers the whole fetch.
            if( progressDialog != null )
                progressDialog.dismiss();
        }

        /**
         * <p>Runs on the UI thread before {@link#doInBackground}.</p>
         *
         * @see#onPostExecute
         * @see#doInBackground
         */
        @Override
        protected void onPreExecute()
        {
            // Any dialog still held by this task is closed before a new one is shown on the UI
            // thread, ahead of the background work.
            if( progressDialog != null )
                progressDialog.dismiss();

            progressDialog = ProgressDialog.showProgress( activity, "", "", true, false, null );
        }
    }
}
