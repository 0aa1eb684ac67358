/*
 * Shows the details of the file currently selected in FileManager, loading them off the main
 * thread first. init shows a progress indicator and starts LoadFileTask, whose background step
 * loads either the complete file or only its details, depending on the Complete_File extra. The
 * result goes to render, which fills the digest, header, topic and HTML description, hides each
 * empty one, and wires the email and open actions to the file's URL. onDestroy cancels a task that
 * is still running.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.FileManager;
import com.zaldenex.poweredbydub.assoc.mm.model.FileDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

/**
 * Class to render detailed File Page with File header, Topic, Description and URLS.
 * 
 */
public class FileDetailsScreen extends ActivityScreen {

	/** LoadFileTask instance */
	private LoadFileTask loadFileTask;

	@Override
	public void init() {

		Button backBtn = (Button) findViewById(R.id.des_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		((TextView)findViewById(R.id.loadingText)).setText("Loading File...");
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		// execute returns the task itself, which is kept so onDestroy can cancel it.
		loadFileTask = (LoadFileTask)new LoadFileTask().execute((Void) null);

	}

	/**
	 * Method to render all file details
	 * 
	 * @param file the loaded file, or null if it could not be loaded
	 */
	private void render(final FileDataItem file) {

		// Posting to the main looper queues the UI work as a separate message, so it runs after
		// the current callback returns.
		new Handler(getMainLooper()).post(new Runnable() {

			public void run() {
				String emailSubject = "";

				if (file != null) {
					findViewById(R.id.loadingText).setVisibility(View.GONE);
					findViewById(R.id.detailContainer).setVisibility(View.VISIBLE);
					
					String digest = file.getDigest();
					if (!AndroidUtils.isEmpty(digest)) {
						((TextView) findViewById(R.id.digest)).setText("Digest: "
								+ digest);
					} else {
						findViewById(R.id.digest).setVisibility(View.GONE);
					}

					String fileHeader = file.getHeader();
					if (!AndroidUtils.isEmpty(fileHeader)) {
						((TextView) findViewById(R.id.file_header))
								.setText("File Header: " + fileHeader);

						emailSubject = fileHeader;
					} else {
						findViewById(R.id.file_header).setVisibility(View.GONE);
					}

					String topic = file.getTopic();
					if (!AndroidUtils.isEmpty(topic)) {
						// Html.fromHtml strips the markup, so both the label and the email subject
						// carry plain text.
						topic = Html.fromHtml(topic).toString();
						((TextView) findViewById(R.id.topic)).setText("Topic: "
								+ topic);

						// The subject joins header and topic with a slash only when both exist:
						// header Minutes and topic <b>Budget</b> give Minutes / Budget, while a
						// topic alone gives Budget.
						if (!AndroidUtils.isEmpty(emailSubject))
							emailSubject += " / ";
						emailSubject += topic;
					} else {
						findViewById(R.id.topic).setVisibility(View.GONE);
					}

					String details = file.getDescription();
					// Unlike the other fields, the description is rendered as HTML in the WebView,
					// with about:blank as the base URL.
					if (!AndroidUtils.isEmpty(details)) {
						((WebView) findViewById(R.id.details)).loadDataWithBaseURL(
								"about:blank",details,
								"text/html", "UTF-8", null);
					} else {
						findViewById(R.id.detailsWrapper).setVisibility(View.GONE);
					}

					final String fileUrl = file.getUrl();
					final String subject = emailSubject;

					// Without a URL neither action has anything to send or open, so both the email
					// row and the download row are hidden.
					if (!AndroidUtils.isEmpty(fileUrl)) {
						RelativeLayout sendAsEmailWrapper = (RelativeLayout) findViewById(R.id.sendAsEmailWrapper);
						sendAsEmailWrapper.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								
								Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
										Uri.parse("mailto:"));

								// The body always carries the URL; a subject is added only if the
								// header or the topic produced one.
								emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
										"File Path: " + fileUrl);
								if (!AndroidUtils.isEmpty(subject)) {
									emailIntent.putExtra(
											android.content.Intent.EXTRA_SUBJECT,
											subject);
								}
								startActivity(Intent.createChooser(emailIntent,
										"Send mail..."));

							}

						});

						ViewHighlightController.enableHighlight(sendAsEmailWrapper);

						RelativeLayout downloadFileWrapper = (RelativeLayout) findViewById(R.id.downloadFileWrapper);
						downloadFileWrapper.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								// ACTION_VIEW hands the URL to whichever app handles its scheme.
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse(fileUrl));
								startActivity(i);
							}

						});
						ViewHighlightController.enableHighlight(downloadFileWrapper);
					} else {

						findViewById(R.id.sendAsEmailWrapper).setVisibility(
								View.GONE);
						findViewById(R.id.downloadFileWrapper).setVisibility(
								View.GONE);

					}

				} else {
					((TextView) findViewById(R.id.loadingText)).setText("Unable to load details");
				}
				
				// The progress indicator is hidden on both paths; a null file only replaces the
				// loading text with the failure message.
				findViewById(R.id.progress).setVisibility(View.INVISIBLE);
				
			}
		});

	}

	/**
	 * Async Task to fetch file details
	 * 
	 */
	private class LoadFileTask extends AsyncTask<Void, Void, FileDataItem> {

		@Override
		protected FileDataItem doInBackground(Void... params) {
			// Runs on a background thread. A null selection skips loading and reaches render as
			// null, which shows the failure message.
			FileDataItem item = (FileDataItem) FileManager.getInstance().getSelectedFile();
			if (item != null) {
				// A missing Complete_File extra reads as false, so only the details are loaded.
				boolean completeFile = getIntent().getBooleanExtra("Complete_File", false);
				if(completeFile) {
					item.loadCompleteFile();
				} else {
					item.loadDetails();
				}
			}
			return item;
		}

		@Override
		protected void onPostExecute(FileDataItem result) {
			
			super.onPostExecute(result);
			render(result);
		}
		
	}
	
	@Override   
    protected void onDestroy(){ 
		// cancel(true) may interrupt doInBackground, and a cancelled AsyncTask calls onCancelled
		// instead of onPostExecute, so render is not reached after destruction.
		if(loadFileTask != null && !loadFileTask.isCancelled()) {
			loadFileTask.cancel(true);
		}
		super.onDestroy();
	}
	
	
}
