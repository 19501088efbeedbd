/*
 * Shows a push message in a non-cancellable dialog built around a content view supplied by the
 * caller. Every showMessage call builds a new Dialog, moves the content view into it from any
 * earlier parent, fills in the text and shows it. The OK button dismisses the dialog and posts a
 * message with what 2000 to the MainActivity handler. The dialog is 80% of the screen width, and
 * the message text is 80% of that.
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
import android.widget.Button;
import android.widget.TextView;

import com.quavalio.powerapp.farfawnet.MainActivity;
import com.quavalio.powerapp.farfawnet.R;

public class PushAlertDialog {
  private boolean visible;
  private Dialog dialog;
  private TextView messageView;
  private View contentView;
  private Context context;
  private MainActivity.PushMessageHandler handler;
  private View.OnClickListener okClickListener = new View.OnClickListener() {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View v) {
      // The listener is set only on the OK button, but the id check leaves other views ignored if
      // it were attached to them.
      if (v.getId() == R.id.alimPush_dialog_okBtn) {
        dialog.dismiss();
        Message msg = new Message();
        // The handler receives 2000 as msg.what once the dialog is already dismissed.
        msg.what = 2000;
        handler.sendMessage(msg);
      }
    }
  };

  public PushAlertDialog(Context context, View contentView, MainActivity.PushMessageHandler handler) {
    this.contentView = contentView;
    this.context = context;
    this.handler = handler;
  }

  @SuppressLint("NewApi")
  private void buildDialog(boolean visible) {
    Button okButton;
    // Views are found in contentView itself rather than the dialog, so the lookups work before
    // setContentView.
    okButton = contentView.findViewById(R.id.alimPush_dialog_okBtn);
    messageView = contentView.findViewById(R.id.alimPush_dialog_message);
    okButton.setOnClickListener(okClickListener);
    dialog = new Dialog(context);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background leaves only the content view's own drawing visible.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // A second call finds the view still attached to the earlier dialog.
    if (contentView.getParent() != null) {
      ((ViewGroup) contentView.getParent()).removeView(contentView);
    }
    dialog.setContentView(contentView);

    WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

    Point size = new Point();
    int width;


    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
      wm.getDefaultDisplay().getSize(size);
      width = size.x;
    } else {
      Display d = wm.getDefaultDisplay();
      width = d.getWidth();
    }
    // Example: a 1080 px wide display gives a dialog of 864 px and a message width of 864 * 0.8 =
    // 691.2, cast to 691 px.
    params.width = (int) (width * 0.8);
    int messageWidth = (int)(params.width * 0.8);

    messageView.setWidth(messageWidth);
    messageView.setGravity(Gravity.CENTER_HORIZONTAL);
    // The new width takes effect only once the changed attributes are set back on the window.
    dialog.getWindow().setAttributes(params);
  }

  public void showMessage(String message) {
    // Rebuilds the dialog on every call, replacing the earlier Dialog object in the field, before
    // the text is set and the dialog shown.
    buildDialog(visible);
    messageView.setText(message);
    dialog.show();
  }
}
