/*
 * A settings screen lets the user keep up to ten alert keywords and switch keyword alerts on or
 * off. Keywords are stored as one comma-joined string under PREF_ALIM_KEYWORD in PrefStore, and
 * the switch is stored under PREF_ALIM_KEYWORD_TOGGLE. The add button and the keyboard's done key
 * both run isValidKeyword and then addKeyword. addKeyword and removeKeyword rewrite the stored
 * string and then reload the adapter from it, so the list always reflects what is stored. While
 * the user types, a text watcher raises alert dialogs for special characters and for reaching 15
 * characters.
 */
package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppUtils;
import app.common.FontManager;
import app.common.PrefStore;

import java.util.ArrayList;

import keyword.KeywordAdapter;

public class KeywordActivity extends Activity implements OnClickListener{

	/**
	 * Mirrors the toggle. It decides whether the add button works, whether the input field can
	 * take focus, and whether the adapter is in edit mode.
	 */
	private boolean isOn = false;
	private Context context;
	private PrefStore prefStore;
	private TextView tvClose;
	private ImageView btnOnOffToggle;
	private TextView tvKeywordNum;
	private EditText etInputKeyword;
	private TextView keywordAdd;
	private ListView lvKeyword;
	private KeywordAdapter adapter;
	/**
	 * Starts empty and is handed to the adapter constructor; stored keywords reach the adapter
	 * later through setItems.
	 */
	private ArrayList<String> keywords = new ArrayList<String>();

	// AlertDialog가 띄워진후 클릭이벤트 가로채기를 위해서 필요한 변수들
	private boolean dialogShowing = false;
	/**
	 * The dialog fields are shared by the length alert and the special-character alert, so
	 * whichever alert was raised last overwrites them.
	 */
	private Dialog dialog = null;
	private String msg = null;
	private JsResult msgResult = null;
	private OnClickListener dialogClickListener = null;
	/**
	 * Latch so the 15-character alert fires only once each time the length reaches 15. It is
	 * rearmed when the length drops below 15.
	 */
	private boolean limitSend = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyword);
		
		context = this;
		
		prefStore = new PrefStore(KeywordActivity.this);

		initViews();
		applyTitleFont();
		loadToggleState();
		
		// loadKeywords returns null when nothing is saved; in that case the adapter keeps its
		// empty list.
		ArrayList<String> items = loadKeywords();
		if (null != items) {
			adapter.setItems(items);
		    adapter.notifyDataSetChanged();
		}
		
	}
	
	private void initViews() {
		((TextView)findViewById(R.id.keywordActivity_title)).setText(AppUtils.getLocalizedText(context, R.string.keyword_txt));
		((TextView)findViewById(R.id.keywordActivity_notiSetting)).setText(AppUtils.getLocalizedText(context, R.string.keywordActivity_notiSettingTxt));
		((TextView)findViewById(R.id.keywordActivity_saveKeyword)).setText(AppUtils.getLocalizedText(context, R.string.saveKeyword_txt));
		((TextView)findViewById(R.id.keywordActivity_etInputKeyword)).setHint(AppUtils.getLocalizedText(context, R.string.wantKeyword_txt));
		
		tvClose = findViewById(R.id.keywordActivity_tvClose);
		tvClose.setOnClickListener(this);
		btnOnOffToggle = findViewById(R.id.keywordActivity_btnOnOffToggle);
		btnOnOffToggle.setOnClickListener(this);
		tvKeywordNum = findViewById(R.id.keywordActivity_tvKeywordNum);
		
		etInputKeyword = findViewById(R.id.keywordActivity_etInputKeyword);
		etInputKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				warnIfSpecialChar(s.toString());
				
				if (s.length()<15) {
					limitSend = false;
				}
				
				// Example: typing up to 15 characters shows the alert once, a 16th character shows
				// nothing, and deleting back to 14 rearms the alert.
				if (s.length()==15 && !limitSend) {
					limitSend = true;
					// 팝업의 확인버튼 클릭시 이벤트
					dialogClickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.commonAlertDialog_okLayout) {
								AppUtils.dismissAlertDialog();
								dialogShowing = false;
							}
						}
					};
					
					msg = "한글,영문,숫자 포함 최대 입력가능 글자는 "+15+" 자 입니다.";
					
					dialog = AppUtils.showAlertDialog(context, msg, dialogClickListener, true);
					dialogShowing = true;
					dialog.show();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		// 키보드에 이동버튼으로 대체되는 돋보기,검색 등의 버튼을 클릭했을때에 해당 이벤트 처리
		etInputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		            
		        	// This path does not test isOn; when alerts are off, setInputEnabled(false)
		        	// keeps the field from taking focus, which blocks it instead.
		        	String keyword = etInputKeyword.getText().toString();
					if (isValidKeyword(keyword)) {
						addKeyword(keyword);
						hideKeyboard();
					}
					
		            // Returning true for the done action consumes it, even when the keyword was
		            // rejected, so the keyboard's default handling does not run.
		            handled = true;
		        }
		        
		        return handled;
		    }
		});

		keywordAdd = findViewById(R.id.keywordActivity_btnKeywordAdd);
		keywordAdd.setText(AppUtils.getLocalizedText(context, R.string.add_txt));
		keywordAdd.setOnClickListener(this);
		
		lvKeyword = findViewById(R.id.keywordActivity_lvKeyword);
		adapter = new KeywordAdapter(context, R.layout.activity_keyword_row, keywords);
		lvKeyword.setAdapter(adapter);
	}
	
	private void applyTitleFont() {
		Typeface font = FontManager.getTypeface(this, FontManager.FontType.TITLE_FONT);
		tvClose.setTypeface(font);
	}
	
	/**
	 * 키워드 알림 설정값으로 텍스트 입력창 활성화/비활성화 상태 변경
	 */
	private void setInputEnabled(boolean enable) {
		
		etInputKeyword.setFocusable(enable);
		etInputKeyword.setClickable(enable);
		etInputKeyword.setFocusableInTouchMode(enable);
	}
	
	/**
	 * 저장된 키워드 알림 설정값으로 토글 이미지와 입력창 상태 설정
	 */
	private void loadToggleState() {
		
		String onOffValue = prefStore.getString("PREF_ALIM_KEYWORD_TOGGLE", null);
		
		// A missing value counts as off, so a first launch starts with alerts disabled.
		if (null==onOffValue || onOffValue.equals("off")) {
			btnOnOffToggle.setBackgroundResource(R.drawable.toggle_off);
			btnOnOffToggle.setTag("off");
			isOn = false;
		} 
		else if (onOffValue.equals("on")) {
			btnOnOffToggle.setBackgroundResource(R.drawable.toggle_on);
			btnOnOffToggle.setTag("on");
			isOn = true;
		}
		// This depends on initViews having already created the adapter and the input field.
		setInputEnabled(isOn);
		adapter.setEditMode(isOn);
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			// 닫기
			case R.id.keywordActivity_tvClose:
				finish();
				break;
				
			// 키워드 추가버튼	
			case R.id.keywordActivity_btnKeywordAdd:
				// When alerts are off, adding is refused with a toast instead of reading the
				// field.
				if (!isOn) {
					Toast.makeText(context, AppUtils.getLocalizedText(context, R.string.setKewordAlimOn_txt), Toast.LENGTH_SHORT).show();
				}
				else {
					String keyword = etInputKeyword.getText().toString();
					if (isValidKeyword(keyword)) {
						addKeyword(keyword);
						hideKeyboard();
					}
				}
				break;
				
			case R.id.keywordActivity_btnOnOffToggle:
				// The toggle's current state is read from the view tag, which loadToggleState sets
				// from the saved value and every click updates.
				String id = (String)btnOnOffToggle.getTag();
				
				String value = "";
				// The tag holds the current state, so one click flips it between "off" and "on".
				if (id.equals("off")) {
					btnOnOffToggle.setBackgroundResource(R.drawable.toggle_on);
					isOn = true;
					value = "on";
				} 
				else if (id.equals("on")) {
					btnOnOffToggle.setBackgroundResource(R.drawable.toggle_off);
					isOn = false;
					value = "off";
				}
				setInputEnabled(isOn);
				btnOnOffToggle.setTag(value);
				
				// The new state is saved right away, so reopening the screen restores it through
				// loadToggleState.
				prefStore.putString("PREF_ALIM_KEYWORD_TOGGLE", value);
				
				adapter.setEditMode(isOn);
				// When alerts are turned on and no keywords exist yet, the field is focused and
				// the keyboard is forced open to prompt for a first entry.
				if (adapter.getSize()==0 && isOn) {
					// 입력창 자동 포커스
					etInputKeyword.requestFocus();
					
					InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				
				if (!isOn) hideKeyboard();
				adapter.notifyDataSetChanged();
				break;
		}
	}
	
	/**
	 * Checks each character against the listed symbols and the space. On the first match it shows
	 * one dialog and returns, so each text change raises at most one dialog. The OK handler strips
	 * disallowed characters and spaces, writes the result back and moves the cursor to the end.
	 * That write triggers the watcher again, but the cleaned text holds none of the listed
	 * characters.
	 */
	private void warnIfSpecialChar(String keyword) {

		String[] nonIncludeList = {" ",".","?","/","~","!","@","#","$","%","^","&","*","(",")","_","+","-","=","|","}","]","{","[","\"","'",":",";","<",",",">",".","?","/"};
		int keywordLength = keyword.length();
		for (int i = 0; i < keywordLength; i++) {
			for (int j = 0; j < nonIncludeList.length; j++) {
			
				if (String.valueOf(keyword.charAt(i)).equals(nonIncludeList[j])) {

					dialogClickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.commonAlertDialog_okLayout) {
								String tmp = keyword;
								tmp = tmp.replaceAll("[^가-힣xfe0-9a-zA-Z\\s]", ""); //특수문자 제거
								tmp = tmp.replace(" ", ""); //공백 제거
								tmp = tmp.trim();
								etInputKeyword.setText(tmp);
								etInputKeyword.setSelection(etInputKeyword.length());
								
								AppUtils.dismissAlertDialog();
								dialogShowing = false;
							}
						}
					};
					
					msg = AppUtils.getLocalizedText(context, R.string.nonIncludeSpecialCh_txt);
					
					dialog = AppUtils.showAlertDialog(context, msg, dialogClickListener, true);
					dialogShowing = true;
					dialog.show();
					
					return;
				}
			}
		}
	}
	
	/**
	 * Returns true only for a non-empty string made wholly of allowed characters. Example: ""
	 * shows the long input prompt, "ab c" fails at the space, and "abc1" passes. Every rejection
	 * shows a toast.
	 */
	private boolean isValidKeyword(String keyword) {
		
		Toast toast = null;
		if (0 == keyword.length()) {
			toast = Toast.makeText(context, AppUtils.getLocalizedText(context, R.string.inputAddKeyword_txt), Toast.LENGTH_LONG);
		}
		else {
			for (int i = 0; i < keyword.length(); i++) {
				
				if (keyword.charAt(i) == ' ') {
					
					toast = Toast.makeText(context, AppUtils.getLocalizedText(context, R.string.nonIncludeSpecialCh_txt), Toast.LENGTH_SHORT);
					toast.show();
					return false;
				}
			}
			
			// The whole string must consist of digits, Latin letters, Hangul jamo or Hangul
			// syllables in the given range.
			if (!keyword.matches("[0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-힝]*")){
				
				toast = Toast.makeText(context, AppUtils.getLocalizedText(context, R.string.nonIncludeSpecialCh_txt), Toast.LENGTH_SHORT);
				toast.show();
				return false;
			}
			
			return true;
		}
		
		toast.show();
		return false;
	}
	
	/**
	 * Reloads the stored list, drops the entry at index and joins the rest with commas. Example:
	 * "a,b,c" with index 1 becomes "a,c". An index outside the list throws from ArrayList.remove.
	 */
	public void removeKeyword(int index) {
		
		ArrayList<String> items = loadKeywords();
		String itemStr = "";
		
		if (null != items) {
			items.remove(index);
			
			int size = items.size();
			if (size!=0) {
				for (int i = 0; i < size; i++) {
					itemStr += items.get(i);
					if (i!=size-1) {
						itemStr += ",";
					}
				}
			}
			else {
				// An emptied list is stored as null, so loadKeywords then returns null again.
				itemStr = null;
			}
		}
		
		prefStore.putString("PREF_ALIM_KEYWORD", itemStr);

		// Reloading from preferences keeps the adapter identical to what was just stored.
		adapter.setItems(loadKeywords());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Splits the stored string on commas, for example "a,b" becomes [a, b]. Returns null when no
	 * value is stored.
	 */
	public ArrayList<String> loadKeywords() {
		
		String savedKeywords = prefStore.getString("PREF_ALIM_KEYWORD", null);
		if (null == savedKeywords) {
			return null;
		}
		else {
			ArrayList<String> items = new ArrayList<String>();
			
			String[] parts = savedKeywords.split(",");
			for (String part : parts) {
				
				items.add(part);
			}
			
			return items;
		}
	}
	
	// 키보드를 숨긴다.
	public void hideKeyboard() {
		
	    InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    mgr.hideSoftInputFromWindow(etInputKeyword.getWindowToken(), 0);
	    
	    ((LinearLayout)findViewById(R.id.keywordActivity_rootLayout)).setFocusable(true);
	    ((LinearLayout)findViewById(R.id.keywordActivity_rootLayout)).setFocusableInTouchMode(true);
	    ((LinearLayout)findViewById(R.id.keywordActivity_rootLayout)).requestFocus();
	}
	
	public void addKeyword(String keyword) {
		
		// The limit is checked against the adapter's item count, not the stored string, so at ten
		// items the new keyword is refused.
		int size = adapter.getSize();
		
		if (size==10) {
			Toast.makeText(context, AppUtils.getLocalizedText(context, R.string.limitKeywordNum_txt), Toast.LENGTH_LONG).show();
			return;
		}
		
		// The raw string is kept so a new keyword can be appended to it directly.
		String items = prefStore.getString("PREF_ALIM_KEYWORD", null);

		if (null != items) {
			
			ArrayList<String> itemsArray = loadKeywords();
			int len = itemsArray.size();
			boolean duplicate = false;
			for (int i = 0; i < len; i++) {
				// Matching is exact and case-sensitive, so "ABC" and "abc" are stored as two
				// keywords.
				if (itemsArray.get(i).equals(keyword)) {
					duplicate = true;
					break;
				}
			}
			if (duplicate) {
				Toast.makeText(context, AppUtils.getLocalizedText(context, R.string.nonAddDuplicateKeyword_txt), Toast.LENGTH_SHORT).show();
				return;
			}
			else {
				
				// Example: stored "a,b" plus keyword "c" gives "a,b,c".
				keyword = items + "," + keyword; 
			}
		}
		
		// When nothing was stored, the keyword alone becomes the whole list.
		prefStore.putString("PREF_ALIM_KEYWORD", keyword);
		
		adapter.setItems(loadKeywords());
		adapter.notifyDataSetChanged();
		// The field is cleared only after a successful save; a rejected keyword stays in the field
		// for editing.
		etInputKeyword.clearComposingText();
		etInputKeyword.setText("");
		
	}
	
	/**
	 * Shows the count against the fixed limit of ten, for example 3 gives "(3 / 10)".
	 */
	public void setKeywordCount(int num) {
		
		String keywordCnt = "("+String.valueOf(num)+" / 10"+")";
		tvKeywordNum.setText(keywordCnt);
	}
}
