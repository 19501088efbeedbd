/*
 * Shows a translucent dialog holding a tooltip image that closes on a leftward swipe. The touch
 * listener records X on the first event of a gesture and, at ACTION_UP, compares it with the lift
 * position; a move of more than 250 px to the left dismisses the dialog and then calls the
 * SwipeListener.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quavalio.powerapp.farfawnet.R;

public class TooltipDialog extends Dialog {
  private View.OnClickListener clickListener;
  private SwipeListener swipeListener;
  private ImageView tooltipImage;
  private float downX;
  private float upX;
  private boolean swiping;

  public interface SwipeListener {
    void onSwipe();
  }

  public TooltipDialog(Context context, View.OnClickListener clickListener, SwipeListener swipeListener) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.clickListener = clickListener;
    this.swipeListener = swipeListener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.custom_dialog);
    tooltipImage = findViewById(R.id.tooltip_imageView);
    tooltipImage.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // The swiping flag holds the first recorded X until ACTION_UP or ACTION_CANCEL clears it,
        // so move events do not overwrite downX.
        if (!swiping) {
          downX = event.getX();
          swiping = true;
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
          swiping = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
          upX = event.getX();
          swiping = false;
          // Example: down at 600 and up at 300 gives 300 > 250, which dismisses; a rightward swipe
          // gives a negative difference and keeps the dialog open.
          if (downX - upX > 250) {
            dismiss();
            swipeListener.onSwipe();
          }
        }
        return true;
      }
    });
  }
}
