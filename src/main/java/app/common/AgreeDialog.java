/*
 * Shows a modal, translucent dialog with a title, a message and two buttons, all labelled from
 * localized strings, sized to 70% of the screen width. The change button calls the caller's
 * AgreeListener and then closes the dialog; the keep button only closes it. Back presses and
 * outside touches are turned off, so one of the two buttons is the only way out. The stored
 * Context is used both for the localized text lookups and for the window service that gives the
 * display width.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalio.powerapp.farfawnet.R;

public class AgreeDialog extends Dialog {
  private AgreeListener listener;
  private LinearLayout changeButton;
  private LinearLayout keepButton;
  private Context context;

  public AgreeDialog(Context context, AgreeListener listener) {
    // The translucent, title-less theme lets only the inflated layout show over the calling
    // screen.
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.listener = listener;
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.agree_dialog_new);

    // The field named changeButton is bound to the btn_cancel view and keepButton to btn_agree;
    // the setPushChange_txt label goes on the cancel-side text and setPushNoChange_txt on the
    // ok-side text.
    changeButton = findViewById(R.id.btn_cancel);
    keepButton = findViewById(R.id.btn_agree);

    ((TextView)findViewById(R.id.push_dialog_title)).setText(AppUtils.getLocalizedText(context, R.string.alimSetting_txt));
    ((TextView)findViewById(R.id.commonConfirmDialog_title)).setText(AppUtils.getLocalizedText(context, R.string.setPushOffNoti_txt));
    ((TextView)findViewById(R.id.commonConfirmDialog_cancelText)).setText(AppUtils.getLocalizedText(context, R.string.setPushChange_txt));
    ((TextView)findViewById(R.id.commonConfirmDialog_okText)).setText(AppUtils.getLocalizedText(context, R.string.setPushNoChange_txt));

    WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    WindowManager.LayoutParams params = getWindow().getAttributes();

    Point size = new Point();
    int width;


    // Above HONEYCOMB, Display.getSize fills the Point; older levels read the width straight from
    // Display.getWidth. Either way the result is the default display's width in pixels.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
      wm.getDefaultDisplay().getSize(size);
      width = size.x;
    } else {
      Display d = wm.getDefaultDisplay();
      width = d.getWidth();
    }

    // Example: a 1080 px wide display gives 1080 * 0.7 = 756.0, and the int cast gives 756 px;
    // fractions are dropped, not rounded.
    params.width = (int) (width * 0.7);
    getWindow().setAttributes(params);

    // With both turned off, the dialog stays up until a button's touch handler calls dismiss.
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    changeButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_UP acts; returning true for every event consumes down and move events, so no
        // separate click is ever fired. The listener is told before the dialog is dismissed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          listener.onConfirm();
          dismiss();
        }
        return true;
      }
    });
    keepButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // Closes without calling the listener, so the caller hears only about the change choice.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          dismiss();
        }
        return true;
      }
    });
  }

  public interface AgreeListener {
    void onConfirm();
  }
}
