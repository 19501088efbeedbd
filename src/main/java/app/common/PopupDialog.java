/*
 * Shows a full-screen translucent popup with an image loaded from the configured URL, a close area
 * and a "one day" checkbox. Tapping the image reports "Y" and tapping the close area reports "N"
 * through PopupCallback after dismissing. With the box checked, either tap first saves today's
 * date under PREF_CHECKONEDAY_VALUE.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavalio.powerapp.farfawnet.R;

import java.util.Calendar;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PopupDialog extends Dialog implements View.OnClickListener
{
	public interface PopupCallback
	{
		void onChoice(String choice);
	}
	
	private Context context;
	private ImageView popupImage;
	private PopupCallback callback;
	private String todayDate;
	/**
	 * Mirrors the checkbox through checkChangeListener and stays false until the user ticks it.
	 */
	private boolean oneDayChecked;

	public PopupDialog(Context context, PopupCallback callback)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
        PrefStore store = new PrefStore(context);
        String prevTime = store.getString("PREF_CHECKONEDAY_VALUE", "");
        
		switch (v.getId())
		{
		case R.id.btn_popup:
			// The date is written when none is stored yet or the stored one is a different day
			// from todayDate, so repeated taps on one day leave the value unchanged.
			if(oneDayChecked && (AppUtils.daysBetween(todayDate, prevTime) != 0 || prevTime.isEmpty()))
			{
                store.putString("PREF_CHECKONEDAY_VALUE", todayDate);
			}
			dismiss();
			// The callback runs after dismiss(); with no callback the tap only closes the popup.
			if (callback != null) callback.onChoice("Y");
			break;
		case R.id.ly_close:
			if(oneDayChecked && (AppUtils.daysBetween(todayDate, prevTime) != 0 || prevTime.isEmpty()))
			{
                store.putString("PREF_CHECKONEDAY_VALUE", todayDate);
			}
			dismiss();
			if (callback != null) callback.onChoice("N");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_dialog);
		
		popupImage = findViewById(R.id.btn_popup);
		LinearLayout closeBtn = findViewById(R.id.ly_close);
		CheckBox checkBox = findViewById(R.id.check_oneday);
        checkBox.setText(AppUtils.getLocalizedText(context, R.string.checkOneDay_txt));
		
		popupImage.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(checkChangeListener);
		
		Calendar calendar = Calendar.getInstance();

		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        String date_month = (currentMonth < 10) ? "0"+String.valueOf(currentMonth) :String.valueOf(currentMonth);
        String date_day = (currentDay < 10) ? "0"+String.valueOf(currentDay) :String.valueOf(currentDay);
		// Builds a yyyyMMdd string. MONTH is zero-based, hence the +1, and month 3 with day 5
		// become "03" and "05" after the four-digit year, the form stored and compared in onClick.
		todayDate= String.valueOf(currentYear) + date_month + date_day ;
        
		if(!AppConfig.paramMap.get(AppConfig.popupImage).isEmpty())
		{
            ImageLoader.getInstance().displayImage(AppConfig.paramMap.get(AppConfig.popupImage), popupImage, AppUtils.buildImageOptions());
		}
		else
		{
			// Without an image there is nothing to show: the dialog closes once it is attached.
			popupImage.post(new Runnable()
			{
				@Override
				public void run()
				{
					dismiss();
				}
			});
		}
	}
	
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener(){
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			oneDayChecked = isChecked;
		}
	};

}
