/*
 * Wraps a caller-supplied layout in a non-cancelable dialog asking whether to enable push
 * notifications. show() rebuilds the dialog each time and wires both buttons to one listener. That
 * listener stores PREF_ALIM_VALUE and shows a toast with the shop name and today's date. It then
 * either starts AlimPushTask with the choice or sets PREF_AGREE_DIALOG and notifies the handler.
 * Agreeing can also send message 1000 to the handler, while refusing resets the saved popup state.
 */
package app.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalio.powerapp.farfawnet.MainActivity;
import com.quavalio.powerapp.farfawnet.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PushAgreeDialog
{
	private Context context;  
	private View contentView;
	private Dialog dialog;

	private MainActivity.PushStateHandler handler;
	/**
	 * Selects the request wording and makes a button tap report the choice through AlimPushTask
	 * instead of the handler.
	 */
	private boolean requestAgreement;
	private View anchorView;

	public PushAgreeDialog(Context context, View contentView, MainActivity.PushStateHandler handler, View anchorView)
	{
		this.contentView = contentView;
		this.context = context;
		this.handler = handler;
		this.anchorView = anchorView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onClick(View v)
		{
			String dateFmt = "";
			// Stays "N" for the cancel button; only the agree button turns it into "Y".
			String agree = "N";
			int id = v.getId();

			PrefStore store = new PrefStore(context);

			if (id == R.id.btn_agree)
			{
				store.putString("PREF_ALIM_VALUE", "Y");
				agree = "Y";
				dateFmt = context.getString(R.string.push_on_toast_msg) + "\n%s (%s)";
			}
			else if (id == R.id.btn_cancel)
			{
				store.putString("PREF_ALIM_VALUE", "N");
				dateFmt = context.getString(R.string.push_off_toast_msg) + "\n%s (%s)";
			}

			dialog.dismiss();

			// The format string holds two %s slots, filled with the shop name and a yyyy.MM.dd
			// date after the localized on or off message.
			String dateStr = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
			String toastMsg = String.format(dateFmt, AppConfig.paramMap.get(AppConfig.shopName), dateStr);
            
			AppUtils.showToast(context, toastMsg);
			// With requestAgreement the choice goes to the server through AlimPushTask, which
			// shows its own result toast; otherwise PREF_AGREE_DIALOG is set true and the handler
			// receives message 0.
			if (requestAgreement)
			{
				new AlimPushTask(context, true, anchorView).execute(agree);
			}
			else
			{
				store.putBoolean("PREF_AGREE_DIALOG", true);
                handler.sendEmptyMessage(0);
			}
			
			Message msg = new Message();
			
			if(agree.equals("Y"))
			{
				// Message 1000 is sent only when all three hold: the choice is "Y", the saved
				// popup state is ALIM_ON_ALERTPOPUP_OPEN and the useAlerton parameter is exactly
				// "YES".
				if(MainActivity.getAlimOnState() == MainActivity.AlarmPopupType.ALIM_ON_ALERTPOPUP_OPEN)
				{
					String popupValue = AppConfig.paramMap.get(AppConfig.useAlerton);
					if (popupValue != null && !popupValue.isEmpty())
					{
						if (popupValue.equals("YES"))
						{
							msg.what = 1000;
							handler.sendMessage(msg);
						}
					}
				}
			}
			else
			{
				// Any refusal resets the saved popup state to DEFAULT.
				MainActivity.saveAlimPopupState(MainActivity.AlarmPopupType.DEFAULT);
			}
		}
	};
	
	


	/**
	 * Runs on every show(), applying listeners, localized texts and width again to the same
	 * contentView.
	 */
	@SuppressLint("NewApi")
	private void buildDialog(boolean requestAgreement)
	{
		LinearLayout btn_cancel = contentView.findViewById(R.id.btn_cancel);
		LinearLayout btn_agree = contentView.findViewById(R.id.btn_agree);
		TextView title = contentView.findViewById(R.id.push_dialog_title);
		TextView message = contentView.findViewById(R.id.push_dialog_message);
		
		
		btn_cancel.setOnClickListener(clickListener);
		btn_agree.setOnClickListener(clickListener);
		
		((TextView)contentView.findViewById(R.id.commonConfirmDialog_cancelText)).setText(AppUtils.getLocalizedText(context, R.string.nonLike_txt));
		((TextView)contentView.findViewById(R.id.commonConfirmDialog_okText)).setText(AppUtils.getLocalizedText(context, R.string.like_txt));
		
		title.setText(AppUtils.getLocalizedText(context, R.string.alimOnTitle_txt));
		message.setText(AppUtils.getLocalizedText(context, R.string.alimOn_txt));

		// The request wording replaces the message text set just above.
		if (requestAgreement)
		{
			message.setText(AppUtils.getLocalizedText(context, R.string.requestPushAlimOn_txt));
		}

		dialog = new Dialog(context);
		// Neither the back key nor an outside touch closes the dialog, so the user must pick a
		// button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A second call finds the view still attached to the earlier dialog.
		if (contentView.getParent() != null)
		{
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		dialog.setContentView(contentView);
		
		
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		Point size = new Point();
		int sdk = Build.VERSION.SDK_INT;
		Display d = wm.getDefaultDisplay();
		if(sdk > Build.VERSION_CODES.HONEYCOMB)
		{
			d.getSize(size);	
			// The dialog takes 70% of the screen width and the texts 80% of that; a 1080-pixel
			// display gives 756 and 604 pixels.
			params.width = (int) (size.x * 0.7);
		}
		else
		{
			// Releases up to HONEYCOMB use the deprecated getWidth instead of getSize.
			params.width = (int) (d.getWidth() * 0.7);
		}
		
		int width = (int)((params.width) * 0.8);
		title.setWidth(width);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		message.setWidth(width);
		message.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// The new width takes effect only once the attributes are written back to the window.
		dialog.getWindow().setAttributes(params);

	}

	public void show()
	{
		buildDialog(requestAgreement);
		dialog.show();
	}
}
