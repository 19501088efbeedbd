/*
 * Binds a list of Bookmark objects to list rows and reuses each row's child views through a
 * ViewHolder stored as the row's tag. The editMode flag decides how each row is wired at bind
 * time. In edit mode the row shows a check box and an edit button. Otherwise it shows a share
 * button and a row tap that hands the URL to BookMarkActivity. The share button appears only when
 * at least one share option in AppConfig.paramMap is not "false". setEditMode only stores the
 * flag, so the change reaches only rows bound after it.
 */
package com.quavalio.powerapp.farfawnet.powerfolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.AppConfig;
import app.common.FontManager;

import bookmark.BookmarkDialog;

import com.quavalio.powerapp.farfawnet.R;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

import data.Bookmark;

public class BookmarkAdapter extends BaseAdapter {
	/**
	 * The list is held as passed, not copied, so the check box handler's changes are seen by
	 * whoever supplied it.
	 */
	private ArrayList<Bookmark> bookmarks;
	private LayoutInflater inflater;
	/**
	 * Measured size of the image view, shared by every adapter instance because it is static; zero
	 * width means it has not been measured yet.
	 */
	private static int imageWidth;
	private static int imageHeight;
	private boolean editMode;
	private Context context;
	private ShareListener shareListener;

	/**
	 * Holder of the row most recently bound, reassigned on each getView call.
	 */
	private ViewHolder viewHolder;

	public BookmarkAdapter(Context mContext,
			ArrayList<Bookmark> bookmarkList, ShareListener shareListener) {
		inflater = LayoutInflater.from(mContext);
		bookmarks = bookmarkList;
		// Initialises the shared image loader before any row is bound.
		AppUtils.initImageLoader(mContext);
		context = mContext;
		this.shareListener = shareListener;
	}

	@Override
	public int getCount() {
		return bookmarks.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public interface ShareListener {
		public void onShare(Bookmark bookmark, View view);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Read on every bind because the same typeface is set on the check and share views below.
		Typeface fontAwesomeTypeFace = FontManager.getTypeface(context, FontManager.FontType.TITLE_FONT);
		View.OnClickListener clickListener = null;
		// A row is inflated only when no recycled view is offered; otherwise the holder set as its
		// tag here is read back.
		if (view == null) {
			viewHolder = new ViewHolder();

			view = inflater.inflate(R.layout.powerfolder_activity_bookmark_row,
					null);
			view.setTag(viewHolder);

			viewHolder.imageView = (ImageView) view
					.findViewById(R.id.bookmarkActivity_row_ogImg);
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.bookmarkActivity_row_title);
			viewHolder.shareView = (TextView) view
					.findViewById(R.id.bookmarkActivity_row_share);
			viewHolder.urlView = (TextView) view
					.findViewById(R.id.bookmarkActivity_row_url);
			viewHolder.contentsLayout = (LinearLayout) view
					.findViewById(R.id.bookmarkActivity_contents);
			viewHolder.checkView = (TextView) view
					.findViewById(R.id.bookmarkActivity_rowTvCheck);
			viewHolder.checkView.setTypeface(fontAwesomeTypeFace);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Until a width is stored, each bind registers a one-shot pre-draw listener. The listener
		// saves the measured size, then removes itself while the observer is still alive.
		// Returning true lets the draw go ahead.
		if (imageWidth == 0) {
			final ViewTreeObserver observer = viewHolder.imageView.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					// Get width and height of the image once it is drawn
					imageWidth = viewHolder.imageView.getMeasuredWidth();
					imageHeight = viewHolder.imageView.getMeasuredHeight();
					if (observer.isAlive()) {
						observer.removeOnPreDrawListener(this);
					}
					return true;
				}
			});
		}

		final Bookmark bookmark = bookmarks.get(position);
		final int bookmarkId = bookmark.getId();
		final String title = bookmark.getTitle();
		final String url = bookmark.getUrl();
		String imageUrl = bookmark.getImgUrl();
		final boolean checked = bookmark.isChecked();

		// Reset on each bind because a recycled row keeps what an earlier bind set.
		viewHolder.shareView.setTypeface(fontAwesomeTypeFace);
		viewHolder.shareView.setTextColor(Color.parseColor("#000000"));

		// In edit mode the share view becomes an edit button that opens a BookmarkDialog for this
		// bookmark. clickListener stays null here, so the row body gets no tap action.
		if (editMode) {
			viewHolder.checkView.setVisibility(View.VISIBLE);
			viewHolder.shareView.setVisibility(View.VISIBLE);
			viewHolder.shareView.setText(R.string.fontAwesome_edit_bookmark);
			viewHolder.shareView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.powerfolder_bookmark_dialog, null);
					BookmarkDialog dialog = new BookmarkDialog(context, layout);
					dialog.setBookmarkData(bookmarkId, title, url, null, false);
					dialog.show();
				}
				
			});

		} else {
			viewHolder.checkView.setVisibility(View.GONE);
			// The share button is hidden only when all four share options equal the string
			// "false".
			if (AppConfig.paramMap.get(AppConfig.useShareKa).equals("false") && AppConfig.paramMap.get(AppConfig.useShareFb).equals("false") && AppConfig.paramMap.get(AppConfig.useShareTw).equals("false") && AppConfig.paramMap.get(AppConfig.useShareKs).equals("false")) {
				viewHolder.shareView.setVisibility(View.GONE);
			} else {
				viewHolder.shareView.setText(R.string.fontAwesome_share);
				viewHolder.shareView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Guards against editMode having changed after this listener was attached.
						if (!editMode) {
							shareListener.onShare(bookmark, view);
						}
					}

				});
			}

			// The hosting context must be a BookMarkActivity for this cast to hold.
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((BookMarkActivity)context).returnToMainUrl(url);
				}
			};
		}
		// Passing null in edit mode drops any listener a recycled row still carried.
		viewHolder.contentsLayout.setOnClickListener(clickListener);
		
		viewHolder.checkView.setText(checked ? R.string.fontAwesome_selectedCheckSquare : R.string.fontAwesome_emptySquare);
		viewHolder.checkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag on the list entry at this position, then redraws so the check
				// icon is read again from the model.
				bookmarks.get(position).setChecked(!bookmarks.get(position).isChecked());
				notifyDataSetChanged();
			}
		});

		if (imageUrl != null && !imageUrl.isEmpty()) {
			// URLs containing ".gif" load into a GlideDrawableImageViewTarget, which can play
			// animated drawables. Other URLs load straight into the view. Both show no_img while
			// loading.
			if (imageUrl.contains(".gif")) {
				GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(viewHolder.imageView);
				Glide.with(context).load(imageUrl).placeholder(R.drawable.no_img).into(target);
			} else {
				Glide.with(context).load(imageUrl).placeholder(R.drawable.no_img).into(viewHolder.imageView);
			}

		} else {
			// A recycled row's earlier image or pending load is cleared, so the background shows.
			Glide.clear(viewHolder.imageView);
			viewHolder.imageView.setBackgroundResource(R.drawable.no_img);
		}

		viewHolder.titleView.setText(title);
		viewHolder.urlView.setText(url);

		return view;
	}

	public void setBookmarks(ArrayList<Bookmark> bookmarkList) {
		bookmarks = bookmarkList;
		notifyDataSetChanged();
	}

	public void setEditMode(boolean enabled) {
		editMode = enabled;
	}

	class ViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView shareView;
		TextView checkView;
		TextView urlView;
		LinearLayout contentsLayout;
	}

}
