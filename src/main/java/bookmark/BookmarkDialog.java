/*
 * Shows a dialog for adding a bookmark or renaming one, built on a content view that the caller
 * supplies and that is reused on every show. Callers first call setBookmarkData, then show(),
 * which rebuilds the Dialog for the chosen mode and fills the fields. show() reads the title's
 * length, so the title must not be null. One shared click listener handles buttons in both this
 * dialog and a follow-up dialog, telling them apart by view id. When Add finishes, the code
 * inserts a row into PushDatabase and opens the follow-up dialog, which can open BookMarkActivity.
 * When Modify finishes, it updates the title by id and asks the hosting BookMarkActivity to reload
 * its list.
 */
package bookmark;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppUtils;

import com.quavalio.powerapp.farfawnet.R;
import com.quavalio.powerapp.farfawnet.powerfolder.BookMarkActivity;

import data.PushDatabase;

public class BookmarkDialog {

	private Context context;
	/**
	 * Each show() creates a new Dialog here, and the listener dismisses whichever instance is
	 * current.
	 */
	private Dialog bookmarkDialog;
	private View contentView;
	private TextView titleTextView,listTextView,completeTextView;
	private EditText titleEditText,urlEditText;
	/**
	 * Stays -1 until setBookmarkData runs. Only the modify branch uses it, as the row id passed to
	 * updateBookmarkTitle.
	 */
	private int bookmarkId = -1;
	private String title,url,folder;
	private boolean isAddMode = false;
	/**
	 * Null until the first add completes, so the listener checks for null before dismissing.
	 */
	private Dialog moveDialog;
	/**
	 * Holds the title length before the latest edit, and show() seeds it. The watcher compares
	 * this with the new length.
	 */
	private int textLength = 0;

	/**
	 * The same contentView is handed to every Dialog that buildDialog creates, so listeners and
	 * visibility set on it carry over between shows.
	 */
	public BookmarkDialog(Context context, View contentView) {
		this.context = context;
		this.contentView = contentView;
	}

	@SuppressLint("NewApi")
	private void buildDialog(){

		bookmarkDialog = new Dialog(context);
		// Back presses and outside taps do not close the form. Only the cancel and complete
		// layouts dismiss it.
		bookmarkDialog.setCancelable(false);
		bookmarkDialog.setCanceledOnTouchOutside(false);
		bookmarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bookmarkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// A second call finds the view still attached to the earlier dialog.
		if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		bookmarkDialog.setContentView(contentView);

		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = bookmarkDialog.getWindow().getAttributes();

		Point size = new Point();
		int displayWidth;
		// API 12 and later read the width into a Point. API 11 and below use the older getWidth
		// call.
		if(android.os.Build.VERSION.SDK_INT >android.os.Build.VERSION_CODES.HONEYCOMB) {
			wm.getDefaultDisplay().getSize(size);
			displayWidth = size.x;

		} else {
			Display display = wm.getDefaultDisplay();
			displayWidth = display.getWidth();
		}

		// A display 1080 px wide gives a dialog (int)(1080*0.8) = 864 px wide.
		int dialogWidth = (int)(displayWidth*0.8);
		params.width = dialogWidth;
		bookmarkDialog.getWindow().setAttributes(params);

		titleTextView = contentView.findViewById(R.id.powerFolderBookmarkDialog_topTitleTv);
		listTextView = contentView.findViewById(R.id.powerFolderBookmarkDialog_topListTv);
		completeTextView = contentView.findViewById(R.id.powerFolderBookmarkDialog_completeTv);
		
		listTextView.setText(AppUtils.getLocalizedText(context,R.string.bookmarkActivity_listTxt));

		TextView cancelTextView = contentView.findViewById(R.id.powerFolderBookmarkDialog_cancelTv);
		
		cancelTextView.setText(AppUtils.getLocalizedText(context,R.string.cancel_txt));
		
		// isAddMode comes from setBookmarkData, so that call must come before show() for the right
		// labels to appear.
		if(isAddMode){

			titleTextView.setText(AppUtils.getLocalizedText(context,R.string.addBookmark_txt));
			listTextView.setVisibility(View.VISIBLE);
			// The list link closes the form and opens the full bookmark screen.
			listTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					bookmarkDialog.dismiss();

					Intent intent = new Intent(context,BookMarkActivity.class);
					context.startActivity(intent);
				}
			});
			completeTextView.setText(AppUtils.getLocalizedText(context,R.string.add_txt));
		}else{

			titleTextView.setText(AppUtils.getLocalizedText(context,R.string.modifyBookmark_txt));

			listTextView.setVisibility(View.GONE);
			// The view is reused, so this clears a listener left over from an earlier add-mode
			// show.
			listTextView.setOnClickListener(null);
			completeTextView.setText(AppUtils.getLocalizedText(context,R.string.modify_txt));
		}

		titleEditText = contentView.findViewById(R.id.powerFolderBookmarkDialog_titleEt);
		urlEditText = contentView.findViewById(R.id.powerFolderBookmarkDialog_urlEt);

		// Clicking the URL field only shows a toast. Its text is never read back, and add mode
		// saves the stored url field.
		urlEditText.setOnClickListener(clickListener);

		titleEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Fires only when the length was 30 before the change and is still 30 after it.
				// For example, 29 to 30 gives no toast, but a further key press that leaves 30
				// does.
				if(textLength == 30 && s.length() == 30)
					Toast.makeText(context, AppUtils.getLocalizedText(context,R.string.inputUpTo30Ch_txt), Toast.LENGTH_SHORT).show();

				textLength = s.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		LinearLayout cancelLayout,completeLayout;


		cancelLayout = contentView.findViewById(R.id.powerFolderBookmarkDialog_cancelLayout);
		completeLayout = contentView.findViewById(R.id.powerFolderBookmarkDialog_completeLayout);

		// Both buttons go through clickListener, which tells them apart by view id.
		cancelLayout.setOnClickListener(clickListener);
		completeLayout.setOnClickListener(clickListener);
	}

	/**
	 * Builds a new confirmation Dialog on each call, 70% of the display width (1080 px gives 756).
	 * Unlike the form, it keeps the default cancelable behaviour.
	 */
	private void showMoveDialog(){

		moveDialog = new Dialog(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// This local view shadows the field, which still refers to the bookmark form.
		final View contentView = inflater.inflate(R.layout.powerfolder_bookmarkmove_dialog, null);

		TextView contentText = contentView.findViewById(R.id.powerFolderBookmarkDialog_contentTv);		
		contentText.setText(AppUtils.getLocalizedText(context,R.string.bookmarkAddActivity_contentTxt));	

		TextView cancelText = contentView.findViewById(R.id.powerFolderBookmarkDialog_cancel_okTv);		
		cancelText.setText(AppUtils.getLocalizedText(context,R.string.cancel_txt));	

		TextView confirmText = contentView.findViewById(R.id.powerFolderBookmarkDialog_confirm_okTv);		
		confirmText.setText(AppUtils.getLocalizedText(context,R.string.complete_txt));	

		LinearLayout cancelLayout = contentView.findViewById(R.id.powerFolderBookmarkDialog_cancel_okLayout);
		LinearLayout confirmLayout = contentView.findViewById(R.id.powerFolderBookmarkDialog_confirm_okLayout);		

		// These buttons reach the confirm_ok and cancel_ok cases of the shared listener.
		cancelLayout.setOnClickListener(clickListener);
		confirmLayout.setOnClickListener(clickListener);

		moveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		moveDialog.setContentView(contentView);

		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = moveDialog.getWindow().getAttributes();

		Point size = new Point();
		int displayWidth;
		if(android.os.Build.VERSION.SDK_INT >android.os.Build.VERSION_CODES.HONEYCOMB) {
			wm.getDefaultDisplay().getSize(size);
			displayWidth = size.x;

		} else {
			Display display = wm.getDefaultDisplay();
			displayWidth = display.getWidth();
		}

		int dialogWidth = (int)(displayWidth*0.7);
		params.width = dialogWidth;
		moveDialog.getWindow().setAttributes(params);

		moveDialog.show();


	}

	/**
	 * Serves both dialogs. Each case acts on its own dialog, or just shows a toast.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onClick(View v) {

			switch(v.getId()){
			// Confirming closes the follow-up dialog and opens the bookmark list.
			case R.id.powerFolderBookmarkDialog_confirm_okLayout:

				if(moveDialog != null)
					moveDialog.dismiss();

				Intent intent = new Intent(context,BookMarkActivity.class);
				context.startActivity(intent);

				break;
				
			case R.id.powerFolderBookmarkDialog_cancel_okLayout:
				if(moveDialog != null)
					moveDialog.dismiss();
				break;
				
			case R.id.powerFolderBookmarkDialog_urlEt:
				
				Toast.makeText(context, context.getString(R.string.notModifyLink_txt), Toast.LENGTH_SHORT).show();
				break;

			case R.id.powerFolderBookmarkDialog_cancelLayout:

				bookmarkDialog.dismiss();

				break;

			case R.id.powerFolderBookmarkDialog_completeLayout:

				// The form is dismissed before the database work, so it closes even in modify
				// mode.
				bookmarkDialog.dismiss();
				PushDatabase pushDatabase = new PushDatabase(context);
				pushDatabase.open();
				// Add mode stores the edited title together with the url and folder from
				// setBookmarkData. The follow-up dialog opens before the database is closed, but
				// it does not touch the database.
				if(isAddMode){

					pushDatabase.insertBookmark(titleEditText.getText().toString(), url, folder);

					showMoveDialog();

				}else{

					String titleStr = titleEditText.getText().toString();

					// Modify mode casts context to BookMarkActivity, so a different host Activity
					// would throw ClassCastException here. loadBookmarks(0, true) then refreshes
					// the list.
					pushDatabase.updateBookmarkTitle(bookmarkId, titleStr);

					((BookMarkActivity)context).loadBookmarks(0, true);
				}

				pushDatabase.close();
				break;
			}

		}
	};

	/**
	 * Only stores values. They take effect at the next show(), which rebuilds the dialog from
	 * them.
	 */
	public void setBookmarkData(int id, String title,String url, String folder,boolean isAddMode){

		bookmarkId = id;
		this.title = title;
		this.url = url;
		this.folder = folder;
		this.isAddMode = isAddMode;
	}


	/**
	 * buildDialog must run first because it looks up the EditTexts that the next lines fill.
	 */
	public void show(){

		buildDialog();

		titleEditText.setText(title);
		urlEditText.setText(this.url);

		textLength = title.length();

		bookmarkDialog.show();
	}
}
