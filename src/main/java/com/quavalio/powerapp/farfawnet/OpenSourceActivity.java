/*
 * Shows the open-source notices screen: on create it loads the layout and fills one text view with
 * six string resources, each followed by a line break.
 */
package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenSourceActivity extends Activity {

	private TextView sourceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opensource_activity);

		sourceText = findViewById(R.id.source_text);
		sourceText.setText(getString(R.string.open_sourceAUIL) + "\n" + getString(R.string.open_sourceGCM) + "\n"+ getString(R.string.open_sourceJericho) + "\n"+ getString(R.string.open_sourceSupport) + "\n"+ getString(R.string.open_sourceCore) + "\n"+ getString(R.string.open_sourceBottom) + "\n");
	}
}
