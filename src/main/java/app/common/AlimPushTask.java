/*
 * Sends the user's push-notification choice to the server off the UI thread and reports the
 * outcome. doInBackground reads the stored user id, builds form fields including an encrypted "q"
 * value, posts them and parses a JSON reply. It leaves agreed, errorMessage and pushState in
 * fields that onPostExecute then reads on the UI thread. The caller passes "Y" or another value as
 * the single execute argument. When showResult is false the task runs silently, with no progress
 * dialog, no toast and no menu refresh.
 */
package app.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;

import com.quavalio.powerapp.farfawnet.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AlimPushTask extends AsyncTask<String, Void, Boolean>
{

	private Context context;
	private String errorMessage;
    /**
     * Stays false unless the reply parses and its "result" is true; a null reply or any caught
     * exception keeps it false.
     */
    private boolean agreed = false;
	private boolean showResult;
	private ProgressDialog progressDialog;
    private final View view;
    private PushState pushState;

	public AlimPushTask(Context context, boolean showResult, View view)
	{
		this.context = context;
		this.showResult = showResult;
        this.view = view;
	}

    @Override
    protected Boolean doInBackground(String... values)
    {
        PrefStore store = new PrefStore(context);
        String userId = store.getString("PREF_USER_ID", "");
        // The DEFAULT flag wraps the output and ends it with a newline, which is sent as part of
        // the user_id field.
        String encodedUserId = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);

        String servletUrl = AppConfig.siteUrl + "/list/API/powerapp_join.html";

        HttpPoster httpPoster = new HttpPoster();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("admin_id", AppConfig.appId));
        params.add(new BasicNameValuePair("type", "SET_PUSH_AGREE"));
        params.add(new BasicNameValuePair("user_id", encodedUserId));

        // Joins the app id, device id and raw user id with pipes; the result is replaced by its
        // encrypted form before being sent as "q".
        String qParam = AppConfig.appId + "|"
                + AppUtils.getDeviceId(context) + "|"
                + userId;

        AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + qParam);

        try
        {
            qParam = CryptoUtil.encrypt(qParam, "YOUR_ENCRYPTION_KEY");
            AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + qParam);
            params.add(new BasicNameValuePair("q", qParam));

            String pushAgreeParam = values[0]; // Y or N
            // Only the exact string "Y" selects CRMY_PUSHN; "N" or any other value selects
            // CRMN_PUSHY, which decides the toast shown later.
            pushState = pushAgreeParam.equals("Y") ? PushState.CRMY_PUSHN : PushState.CRMN_PUSHY;
            AppUtils.log(AppUtils.LogLevel.ERROR, "push_agree : " + pushAgreeParam);
            params.add(new BasicNameValuePair("push_agree", pushAgreeParam));

            String response = httpPoster.post(servletUrl, 2, params);
            AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + response);

            if (response != null)
            {
                JSONObject responseObj = new JSONObject(response);
                // getBoolean throws JSONException when "result" is missing or not a boolean, and
                // the catch below then leaves agreed false.
                agreed = responseObj.getBoolean("result");

                if (!agreed)
                {
                    // errorMessage is set only for a refused request, so a null response leaves it
                    // null and no toast is shown.
                    errorMessage = responseObj.getString("msg");
                }
            }
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return agreed;
    }

    @Override
	protected void onPostExecute(Boolean agreed)
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

		if (!showResult)
		{
			return;
		}

		// Reads the field rather than the parameter; both hold the value doInBackground returned.
		if (!this.agreed)
		{
			if (errorMessage != null)
			{
				AppUtils.showToast(context, errorMessage);
			}
			return;
		}

        String msg = "";
        // Only the CRMY_PUSHN outcome also writes PREF_ALIM_VALUE locally; the other outcome shows
        // its toast without touching the preference.
        if (pushState == PushState.CRMY_PUSHN)
        {
            msg = context.getString(R.string.crm_y_push_n);
            PrefStore store = new PrefStore(context);
            store.putString("PREF_ALIM_VALUE", "Y");
            AppUtils.showToast(context, msg);
        }
        else if (pushState == PushState.CRMN_PUSHY)
        {
            msg = context.getString(R.string.crm_n_push_y);
            AppUtils.showToast(context, msg);
        }

        // Reached only after a successful request with showResult true; the shared menu handler
        // receives the empty message 0.
        AppState.getInstance().getMenu().sendEmptyMessage(0);
	}

	@Override
	protected void onPreExecute()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		// The dialog is kept in a field so onPostExecute can dismiss it; without showResult none
		// is shown.
		if (showResult)
		{
			progressDialog = ProgressDialog.showProgress(context, "", "", true, false, null);
		}
	}

    private enum PushState
    {
        CRMY_PUSHY,
        CRMY_PUSHN,
        CRMN_PUSHY,
        CRMN_PUSHN,
    }
}
