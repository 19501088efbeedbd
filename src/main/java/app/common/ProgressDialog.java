/*
 * Sets up and shows a progress dialog styled with NewDialog and the custom_progress_dialog layout
 * in a single static call, applying the title, cancelable flag and cancel listener before showing
 * it and returning it to the caller for later dismissal.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quavalio.powerapp.farfawnet.R;

public class ProgressDialog extends Dialog {
  public ProgressDialog(Context context) {
    super(context, R.style.NewDialog);
  }
  public static ProgressDialog showProgress(Context context,
      CharSequence title, CharSequence message, boolean indeterminate,
      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setTitle(title);
    dialog.setCancelable(cancelable);
    dialog.setOnCancelListener(cancelListener);
    // The content view is set before show so the dialog first appears with the custom layout.
    dialog.setContentView(R.layout.custom_progress_dialog);

    dialog.show();
    return dialog;
  }
}
