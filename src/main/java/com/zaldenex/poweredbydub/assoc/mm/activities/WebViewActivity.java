/*
 * Shows a URL from the intent extras in an embedded WebView. The top bar holds a back button, a
 * header, and a button that opens the same URL in an external browser. init reads styling
 * overrides from metaData and credentials and labels from the extras, shows a progress dialog,
 * turns on JavaScript, DOM storage and zoom, then loads the page. Whichever comes first of the
 * progress callback, onPageFinished or onReceivedError closes the dialog. Links followed inside
 * the page load in this same view, while the browser button keeps opening the starting URL.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.CustomAlertDialog;

public class WebViewActivity extends ActivityScreen {
	private static final String TAG = "WEB VIEW ACTIVITY, ";
		
	private Button backButton;
	/**
	 * Only the value "fromConference" changes anything: it switches both bars to the green
	 * gradient.
	 */
	private String navigation = null;
    private LinearLayout dia_layout=null;
    private LinearLayout layout_linear=null;
    private RelativeLayout relative_layout=null;
	
	/**
	 * Set once from the extras and never updated by later navigation, so the browser button always
	 * opens the first page.
	 */
	private String url = null;
	/**
	 * Both credentials are trimmed and both must be present; with either one missing, no HTTP auth
	 * is supplied.
	 */
	private String loginUserId = null;
	private String loginPassword = null;
	
	/**
	 * Used by every show and hide of the progress dialog unless metaData overrides them with other
	 * resource ids.
	 */
	private int default_show_progress_dialog_title_resId = R.string.please_wait;
	private int default_show_progress_dialog_msg_resId = R.string.loading;
	
	private TextView header = null;
	private Button browserButton = null;
	
	@Override
	public void init() {
		
		layout_linear=(LinearLayout)findViewById(R.id.layout_lenear);
		relative_layout=(RelativeLayout)findViewById(R.id.topbar);
		
		navigation = getIntent().getStringExtra("navigation");
		if(!metaData.isEmpty()) {
			if(metaData.containsKey("show-progress-dialog-title-resId")) {
				Integer resId = (Integer)metaData.get("show-progress-dialog-title-resId");
				default_show_progress_dialog_title_resId = resId;
			}
			if(metaData.containsKey("show-progress-dialog-msg-resId")) {
				Integer resId = (Integer)metaData.get("show-progress-dialog-msg-resId");
				default_show_progress_dialog_msg_resId = resId;				
			}
						
		}
		if (!AndroidUtils.isEmpty(navigation) && navigation.equals("fromConference")) {
			layout_linear.setBackgroundResource(R.drawable.green_linear_gradient_background);
			relative_layout.setBackgroundResource(R.drawable.green_linear_gradient_background);
		}
		
		final WebView webview = (WebView)findViewById(R.id.webview);
		header = (TextView)findViewById(R.id.actiontitle);
		backButton = (Button)findViewById(R.id.backButton);
		
		Bundle parameters = getIntent().getExtras();
		// The url extra is trimmed, so surrounding spaces in the caller's value are dropped before
		// loading and before the browser button uses it.
		url = parameters.getString("url").trim();
		System.out.println("URL IS : "+ url);		
		if(parameters.getString("userID") != null)
			loginUserId = parameters.getString("userID").trim();		
		if(parameters.getString("password") != null)
			loginPassword = parameters.getString("password").trim();
		
		if(parameters.getString("webViewHeader")!=null)
			formatHeader(parameters.getString("webViewHeader"));
		
		String buttonTitle = parameters.getString("buttonText");
		// An empty or missing buttonText falls back to the label Back.
		if(buttonTitle != null && buttonTitle.length() > 0) {
			backButton.setText(buttonTitle);
		}
		else {
			backButton.setText("Back");
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		browserButton = (Button)findViewById(R.id.browserbutton);
		browserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(url != null && url.length() > 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			}
		});
		
		// The dialog is shown before loading and is closed by the progress callback, by
		// onPageFinished or by onReceivedError.
		showProgressDialog(true, 
				default_show_progress_dialog_title_resId, default_show_progress_dialog_msg_resId);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);

		// LOAD_NO_CACHE sends each load to the network instead of the WebView cache, and the
		// initial scale of 40 starts pages at 40 percent.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setInitialScale(40);
		webview.setWebChromeClient(new WebChromeClient() {
			// Starts at -1 so the first callback can never close the dialog. Only a jump to 100
			// from a previous value above 10 closes it, for example 60 then 100.
			private int lastProgress = -1;
			private boolean closeDialog = false;

			@Override
		    public void onProgressChanged(WebView view, int progress) {
				
				if(progress == 100 && lastProgress > 10) {
					closeDialog=true;
				}
				else
					closeDialog=false;
				
				if(lastProgress <= 10)
					closeDialog=false;
				
				lastProgress = progress;
				
				if(closeDialog) {
					showProgressDialog(false, 
    						default_show_progress_dialog_title_resId, 
    						default_show_progress_dialog_msg_resId);
				}
		    }
		});
		
		// With an empty url no client is set and nothing is loaded.
		if(url != null && url.length() > 0) {
			
			webview.setWebViewClient(new WebViewClientClass());
		
			if(loginUserId != null && loginPassword != null) {
				// Stores the credentials for this URL as host with an empty realm, in addition to
				// the direct answer given in onReceivedHttpAuthRequest.
				webview.setHttpAuthUsernamePassword(url, "", 
						loginUserId, loginPassword);
			}
			webview.loadUrl(url);
		}
	}
	
	private class WebViewClientClass extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {		
			super.onPageFinished(view, url);	
			// A fast load can go from 10 straight to 100, which the progress callback passes over.
			showProgressDialog(false, 
					default_show_progress_dialog_title_resId, 
					default_show_progress_dialog_msg_resId);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showProgressDialog(false, 
					default_show_progress_dialog_title_resId, 
					default_show_progress_dialog_msg_resId);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// The credentials given are offered once; a server that refuses them gets the default cancel.
			if (handler.useHttpAuthUsernamePassword() && loginUserId != null && loginPassword != null) {
				handler.proceed(loginUserId, loginPassword);
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}
			
		/**
		 * Every link loads in this WebView, and returning true stops the system from handing it to
		 * another app.
		 */
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		view.loadUrl(url);
	    		return true;
	    }
	}

	@Override
	public void showAlertDialog(String message) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);
		final Dialog alert = builder.create();
		alert.show();
		// The OK button is found by resource name at run time. getIdentifier returns 0 when no
		// such id exists, and the dialog then gets no handler here.
		int layoutEntryresID = this.getResources().getIdentifier(
				"buttonok", "id", this.getPackageName());
		if (layoutEntryresID > 0) {
			Button buttonok = (Button) alert.findViewById(layoutEntryresID);
			buttonok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Closing the alert also ends this activity.
					alert.cancel();
					WebViewActivity.this.finish();

				}

			});
		}
	}

	/**
	 * Confines the header to one ellipsized line between the back and browser buttons, so a long
	 * title cannot run under them.
	 */
	private void formatHeader(String string) {
		header.setEllipsize(TextUtils.TruncateAt.END);
		header.setSingleLine(true);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.browserbutton);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.backButton);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		header.setLayoutParams(layoutParams);
		header.setText(string);
		
		
	}
	
}
