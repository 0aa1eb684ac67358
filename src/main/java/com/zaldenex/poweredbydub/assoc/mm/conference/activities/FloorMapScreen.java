package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

/**
 * A booth on the floor map: the map image (the URL in the extra "image"), at its own size, in a
 * web view, with a ring centred on the booth at the image's pixel coordinates "coord_x" and
 * "coord_y". The header shows "webViewHeader" and the back button "buttonText".
 */
public class FloorMapScreen extends ActivityScreen {

	@Override
	public void init() {
		Intent intent = getIntent();
		((TextView) findViewById(R.id.actiontitle)).setText(intent.getStringExtra("webViewHeader"));
		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setText(intent.getStringExtra("buttonText"));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.browserbutton).setVisibility(View.GONE);
		String html = "<html><body style=\"margin:0\"><div style=\"position:relative\"><img src=\"" + intent.getStringExtra("image")
				+ "\"><div style=\"position:absolute;left:" + intent.getStringExtra("coord_x") + "px;top:" + intent.getStringExtra("coord_y")
				+ "px;width:24px;height:24px;margin:-15px 0 0 -15px;border:3px solid red;border-radius:50%\"></div></div></body></html>";
		((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
