/*
 * Sends the user and device identity to a secure endpoint, then forwards the reply to a push API
 * and shows its outcome, optionally marking a stored push as read. The outer task encrypts its
 * first argument into rkey and posts it with the saved user id, app id and device id. A non-null
 * reply goes to the inner PushResultTask, which splits it into three '|' tokens, posts them to the
 * server-specific push API and reads a JSON result and message. The redirect URL, handler and web
 * view are read only in PushResultTask.onPostExecute, so they must be set before that runs.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.quavalio.powerapp.farfawnet.PushHistoryActivity;
import com.quavalio.powerapp.farfawnet.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import data.PushDatabase;

public class PushRegisterTask extends AsyncTask<String, Void, String> {

	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * The two-argument constructor leaves databaseId and position at 0, and these values are still
	 * sent to the handler on success.
	 */
	private int databaseId = 0;
	private int position = 0;
	private String redirectUrl;
	private PushHistoryActivity.ReadMarkHandler handler;
	private WebView webView;
	
	public PushRegisterTask(Context context, int databaseId) {
		this.context = context;
		this.databaseId = databaseId;
	}
	
	public PushRegisterTask(Context context, int databaseId, int position) {
		this.context = context;
		this.databaseId = databaseId;
		this.position = position;
	}

	@Override
	protected String doInBackground(String... strs) {
		String rkey = "";
		try {
			// If encryption throws, rkey stays "" and the request is still posted with an empty
			// key.
			rkey = CryptoUtil.encrypt(strs[0], "ENCRYPTION_KEY_PLACEHOLDER");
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
		
		PrefStore prefStore = new PrefStore(context);
		String userId = prefStore.getString("PREF_USER_ID", "");
		
		String enc_userId = "";
		try {
			// The stored user id defaults to "" and is percent-encoded as EUC-KR before posting.
			enc_userId = URLEncoder.encode(userId, "euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpPoster httpPoster = new HttpPoster();
		List<NameValuePair>	nameValueParams = new ArrayList<NameValuePair>();
		if(AppConfig.firstRun) {
			nameValueParams.add(new BasicNameValuePair("rkey", rkey));
			nameValueParams.add(new BasicNameValuePair("ok", "shopvendor"));
			nameValueParams.add(new BasicNameValuePair("user_id", enc_userId));
			nameValueParams.add(new BasicNameValuePair("admin_id", AppConfig.appId));
			nameValueParams.add(new BasicNameValuePair("uuid", AppUtils.getDeviceId(context)));
		} else {
			nameValueParams.add(new BasicNameValuePair("rkey", rkey));
			nameValueParams.add(new BasicNameValuePair("ok", "shopvendor"));
			nameValueParams.add(new BasicNameValuePair("user_id", enc_userId));
			nameValueParams.add(new BasicNameValuePair("admin_id", AppConfig.appId));
			nameValueParams.add(new BasicNameValuePair("uuid", AppUtils.getDeviceId(context)));
		}
		// The reply string is passed to onPostExecute, which starts the second step only when the
		// reply is non-null.
		return httpPoster.post("https://ssl.shopvendor.example/ssl/msecure_ssl.html", 2, nameValueParams);
	}

	@Override
	protected void onPostExecute(String result) {
		// The second task shows its own dialog, so this one is closed first.
		if(progressDialog != null) progressDialog.dismiss();
		
		if(result != null)
		{
			PushResultTask pushResultTask = new PushResultTask(context);
			pushResultTask.execute(result);
		}
	}
	
	// 리다렉트 URL 설정
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	
	// 핸들러 지정
	public void setHandler(PushHistoryActivity.ReadMarkHandler handler) {
		this.handler = handler;
	}
	
	// 웹뷰 지정
	public void setWebView(WebView _webView) {
		this.webView = _webView;
	}
	
	@Override
	protected void onPreExecute() {
		if(progressDialog != null) progressDialog.dismiss();
		progressDialog = ProgressDialog.showProgress(context, "", "", true, false, null);
	}
	
	private class PushResultTask extends AsyncTask<String, Void, Boolean> {
		
		private String message = "";
		private Context context;
		private ProgressDialog progressDialog;
		private Boolean success;
		
		public PushResultTask(Context context)
		{
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... strs) {
			
			success = false;
			
			// StringTokenizer drops empty tokens, so "Y|abc|def" yields three tokens but "Y||def"
			// yields only two.
			StringTokenizer stringTokenizer = new StringTokenizer(strs[0], "|");

			ArrayList<String> arrayList = new ArrayList<String>();
				
			while (stringTokenizer.hasMoreTokens()) {
				arrayList.add(stringTokenizer.nextToken());
			}
				
			// Any count other than three skips the network call and returns false, leaving message
			// as "".
			if(arrayList.size() == 3)
			{
				String _success = arrayList.get(0);
				String _mSecureKey = arrayList.get(1);
				String _mKey = arrayList.get(2);
	        	
				HttpPoster httpPoster = new HttpPoster();
				// The host is the configured server value plus the fixed domain, so a missing
				// server key gives a host starting with "null".
				String url = "https://" 
				+ AppConfig.paramMap.get(AppConfig.server) + ".shopvendor.example/list/API/powerapp_push.html";
				
				List<NameValuePair>	nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("success", _success));
				nameValueParams.add(new BasicNameValuePair("msecure_key", _mSecureKey));
				nameValueParams.add(new BasicNameValuePair("mkey", _mKey));
					
				String result = httpPoster.post(url, 2, nameValueParams);
				
				JSONObject jsonObj;
				
				if(result != null)
				{
					try {
						jsonObj = new JSONObject(result);
						// Boolean.valueOf is true only for "true" in any case, so a result of "Y"
						// or "1" counts as failure.
						success = Boolean.valueOf(jsonObj.getString("result"));
						message = jsonObj.getString("msg");
					} catch (JSONException e) {
						// If parsing fails after "result" was read, success keeps that value while
						// message stays "".
						e.printStackTrace();
					}
				}
				else
				{
					success = false;
				}
			}
				
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if(progressDialog != null) progressDialog.dismiss();
			
			View.OnClickListener onOkClickListener;
			
			if(result)
			{
				// arg1 and arg2 carry the row id and list position given to the constructor so the
				// history screen can mark the right row.
				if(handler != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = databaseId;
					msg.arg2 = position;
					handler.sendMessage(msg);
				}
				// 웹뷰를 갖고 있다면 읽음 처리 후 딜레이 후 웹 페이지를 이동
				if(webView != null) {
					// 읽은 푸시 처리
					PushDatabase mDbPushAdapter = new PushDatabase(context);
					// The row with databaseId is marked read ("Y") before any navigation.
					mDbPushAdapter.open();
					AppUtils.log(AppUtils.LogLevel.ERROR, "mDatabaseId : " + databaseId);
					mDbPushAdapter.updateRead(databaseId, "Y");
					mDbPushAdapter.close();
					
					if(redirectUrl != null && redirectUrl.length() > 0 ) {
						// A relative path is joined to the site, so "event.html" becomes siteUrl +
						// "/m/event.html". Anything starting with "http", including https, is used
						// unchanged.
						if(!redirectUrl.startsWith("http")) 	redirectUrl = AppConfig.siteUrl + "/m/" + redirectUrl;
						// 딜레이 후 웹 페이지를 이동
					    new Handler().postDelayed(new Runnable() {

				            @Override
				            public void run() {
				            	// The single-argument decode uses the platform default charset;
				            	// any exception only skips the toast, and the page still loads.
				            	try { Toast.makeText(context, URLDecoder.decode(message), Toast.LENGTH_LONG).show(); } catch(Exception e) { }
				    			webView.loadUrl(redirectUrl);
				            }
				        }, 2000);   // 2초
					} else {
						// With no redirect URL, the push history screen opens after the same 2000
						// ms delay instead.
						new Handler().postDelayed(new Runnable() {

				            @Override
				            public void run() {
				    			Intent intent = new Intent(context, PushHistoryActivity.class);
								context.startActivity(intent);
				            }
				        }, 2000);   // 2초
					}
					
					// Returning here means the web-view path never shows the alert dialog below.
					return;
				}
				// On success without a web view, the OK button only closes the alert.
				onOkClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.commonAlertDialog_okLayout:
							AppUtils.dismissAlertDialog();

							break;
						}
					}
				};
			}
			else
			{
				// The failure listener behaves the same as the success listener; only the decoded
				// message differs.
				onOkClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						switch (v.getId()) {
						case R.id.commonAlertDialog_okLayout:
							AppUtils.dismissAlertDialog();

							break;
						}
					}
				};
			}
			
			// The server's message, or "" when none was read, is URL-decoded and shown in a dialog
			// on both the success and failure paths.
			AppUtils.showAlertDialog(context, URLDecoder.decode(message), onOkClickListener, true).show();
		}

		@Override
		protected void onPreExecute() {
			if(progressDialog != null) progressDialog.dismiss();
			// Runs on the UI thread before the push-API call, replacing the progress dialog that
			// the outer task closed.
			progressDialog = ProgressDialog.showProgress(context, "", "", true, false, null);
		}
		
	}
}
