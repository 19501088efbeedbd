/*
 * Backs a list of keyword strings shown in KeywordActivity. The adapter casts its context to that
 * Activity to report the count and to remove rows. getCount sends the current size to the Activity
 * each time the list asks for it. Rows are recycled through a ViewHolder stored as the view tag.
 * Edit mode enables the delete buttons and darkens the text.
 */
package keyword;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavalio.powerapp.farfawnet.KeywordActivity;
import com.quavalio.powerapp.farfawnet.R;

import java.util.ArrayList;

public class KeywordAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
	private ArrayList<String> items;
	private Context context;
	public boolean editMode = false;
	private ViewHolder holder;

	public KeywordAdapter(Context cont,
			int viewResourceId,
			ArrayList<String> keywords){
		
		super(cont, viewResourceId, keywords);
		context = cont;
		// Kept separately from the superclass list. setItems replaces only this reference, and the
		// overridden getItem, getCount and getView read it.
		items = keywords;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public String getItem(int position) {

		if(items == null) return null;
		return items.get(position);
	}

	public int getSize(){
		if(items == null) return 0;
		return items.size();
	}

	class ViewHolder{

		TextView text;
		LinearLayout deleteButton;
	}

	public void setEditMode(boolean b){

		editMode = b;
	}

	public void setItems(ArrayList<String> keywords){

		items = keywords;
	}

	@Override

	public int getCount() {

		// Has a side effect: every call updates the Activity's keyword count, including 0 when
		// items is null.
		if(items != null){

			int cnt = items.size();
			((KeywordActivity)context).setKeywordCount(cnt);

			return items.size();
		}
		((KeywordActivity)context).setKeywordCount(0);

		return 0;
	}

	@Override

	public long getItemId(int position) {
	    
		return position;

	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_keyword_row, parent, false);
			convertView.setTag(holder);

			holder.text = convertView.findViewById(R.id.keywordActivity_rowTvKeyword);				
			holder.deleteButton = convertView.findViewById(R.id.keywordActivity_rowBtnDel);
			// Attached once per inflated row. It works out the position when clicked, because a
			// recycled row shows different items over time. The walk assumes button, then row,
			// then LinearLayout, then ListView.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					if(editMode == true){
						View parentV = (View)v.getParent();
						LinearLayout parentLayout = (LinearLayout)parentV.getParent();
						ListView parentList = (ListView)parentLayout.getParent();
						int Rowid = parentList.getPositionForView(parentV);
						((KeywordActivity)context).removeKeyword(Rowid);
						((KeywordActivity)context).hideKeyboard();
					}
				}
			});

			}else{
				holder = (ViewHolder)convertView.getTag();
		}
		
		String row_s = items.get(position);
		if(row_s != null){
			holder.text.setText(row_s);
		}
		
		// Grey marks rows as read-only. Black marks rows as editable while delete is active.
		if(!editMode)
			holder.text.setTextColor(Color.parseColor("#cccccc"));
		else
			holder.text.setTextColor(Color.parseColor("#000000"));

		return convertView;
	}
}
