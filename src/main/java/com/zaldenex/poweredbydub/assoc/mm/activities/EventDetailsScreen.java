/*
 * Shows one calendar event passed in through intent extras, and offers to email it or hand it to a
 * calendar editor. init reads the title, the start and end times in epoch milliseconds, the
 * location and the description, fills the labels, and hides any row whose value is absent. While
 * filling the screen it appends the same values to emailContents, so the email body follows the
 * order title, date and time, location, description. The two click listeners capture the title and
 * description strings and read the date and location extras again at click time.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.common.Text;
import com.zaldenex.poweredbydub.assoc.common.Utils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Date;
import java.util.TimeZone;

/**
 * Class represents the detailed Event page. This page contains the particular event
 * information like Name, time, date and location.
 * 
 */
public class EventDetailsScreen extends ActivityScreen implements
		AdapterView.OnItemClickListener {
	/** Date value of Start Date of particular event */
	private Date eventStartDate;

	/** Date value of End Date of particular event */
	private Date eventEndDate;

	/** diff value to compute days from start and end date values */
	private int diff;

	/** StringBuffer contains for all Event Details */
	private StringBuffer emailContents;

	/**
	 * Every findViewById result below is used without a null check, so the layout in use must
	 * contain all of these ids.
	 */
	@Override
	public void init() {

		TextView eventTitle = (TextView) findViewById(R.id.event_title);
		TextView eventDateText = (TextView) findViewById(R.id.event_date_text);
		TextView eventTimeText = (TextView) findViewById(R.id.event_time_text);
		TextView eventLocationText = (TextView) findViewById(R.id.event_location_text);
		TextView eventDescriptionText = (TextView) findViewById(R.id.event_description_text);
		TextView dateLabelTextView = (TextView) findViewById(R.id.event_date_label);
		TextView timeLabelTextView = (TextView) findViewById(R.id.event_time_label);
		// Get Event Detail values from intent
		final String eventTitleString = getIntent().getExtras().getString("event_title");

		String start_date_string = "";
		// A missing extra reads as 0 from getLong, and EventsScreen only puts a date when it is
		// above 0, so 0 means no date: the Date field stays null and the date text stays empty.
		if (0 != getIntent().getExtras().getLong("event_start_date")) {
			eventStartDate = new Date(getIntent().getExtras().getLong(
					"event_start_date"));
			start_date_string = AndroidUtils.getDateLong(this, eventStartDate);
		}

		String end_date_string = "";
		if (0 != getIntent().getExtras().getLong("event_end_date")) {
			eventEndDate = new Date(getIntent().getExtras().getLong(
					"event_end_date"));
			end_date_string = AndroidUtils.getDateLong(this, eventEndDate);
		}

		// An event with one date or none is shown as all-day.
		if (eventStartDate == null || eventEndDate == null) {
			diff = 1;
		} else {
			// With both dates known, diff takes whatever Utils.getDifferenceInDays returns for end
			// then start; only the value 1 is treated specially below, where it turns the time
			// into All-day.
			diff = Utils.getDifferenceInDays(eventEndDate.getTime(),
					eventStartDate.getTime());
		}

		String eventLocationString = getIntent().getExtras().getString(
				"event_location");
		StringBuffer locationstring = new StringBuffer();
		final String eventDescription = getIntent().getExtras().getString(
				"event_description");
		String timezone = getIntent().getExtras().getString("event_timezone");

		emailContents = new StringBuffer();

		emailContents = emailContents.append("\nTitle: ").append(
				Text.escapeText(eventTitleString)).append("\n");
		eventTitle.setText(Text.escapeText(eventTitleString));

		// The times below are the device's, so they are labelled with its zone.
		TimeZone tz = TimeZone.getDefault();
		// This replaces the value read from the event_timezone extra. The first argument selects
		// the daylight name only when a start date exists and falls in daylight time for the
		// device zone; with no start date the short standard name is used.
		timezone = tz.getDisplayName(eventStartDate != null && tz.inDaylightTime(eventStartDate),
				java.util.TimeZone.SHORT);

		timeLabelTextView.setText("Time: ");
		String timeStr;
		// timeStr is shown on screen, written into the email in the single-date branch, and later
		// compared with the literal All-day to set the calendar allDay flag, so those two
		// spellings must stay identical.
		if (diff == 1) {
			timeStr = "All-day";
		} else {
			timeStr = AndroidUtils.getTime(this, eventStartDate) + " - "
					+ AndroidUtils.getTime(this, eventEndDate) + " " + timezone;
		}
		eventTimeText.setText(timeStr);

		// An event with only an end date shows that date.
		if ((start_date_string.equals(end_date_string))
				|| AndroidUtils.isEmpty(end_date_string) || AndroidUtils.isEmpty(start_date_string)) {
			// Reached when both dates format the same or either one is missing. For example, an
			// empty start and a formatted end show the end text, and with both missing the Date
			// row shows an empty string.
			String date_string = AndroidUtils.isEmpty(start_date_string) ? end_date_string : start_date_string;
			emailContents.append("\nDate: ").append(date_string);

			dateLabelTextView.setText("Date:");
			eventDateText.setText(date_string);

			emailContents.append("\nTime: ").append(timeStr);

		} else {
			// Dates that differ produce a two-line Start/End text that already carries each time
			// and the zone, so the separate Time row is hidden below and timeStr is not added to
			// the email.
			StringBuffer dateText = new StringBuffer();
			dateText.append("Start: ").append(start_date_string).append(" ")
					.append(AndroidUtils.getTime(this, eventStartDate))
					.append(" ").append(timezone).append("\n End: ").append(
							end_date_string).append(" ").append(
							AndroidUtils.getTime(this, eventEndDate)).append(
							" ").append(timezone);

			emailContents.append(dateText);

			dateLabelTextView.setText("Date: ");
			eventDateText.setText(dateText.toString());

			eventTimeText.setVisibility(View.GONE);
			timeLabelTextView.setVisibility(View.GONE);
		}

		// Location is escaped once for the screen and once for the email; with no location, both
		// its text and its label view are hidden.
		if (eventLocationString != null
				&& !AndroidUtils.isEmpty(eventLocationString)) {
			locationstring = locationstring
					.append(Text.escapeText(eventLocationString));
			emailContents = emailContents.append("\nLocation: ").append(
					Text.escapeText(eventLocationString));
			eventLocationText.setText(locationstring);
		} else {
			eventLocationText.setVisibility(View.GONE);
			findViewById(R.id.location).setVisibility(View.GONE);
		}

		if (eventDescription != null
				&& !AndroidUtils.isEmpty(eventDescription)) {

			eventDescriptionText.setText(Text.escapeText(eventDescription));
			emailContents = emailContents.append("\nDescription: ").append(
					Text.escapeText(eventDescription));
		} else {
			eventDescriptionText.setVisibility(View.GONE);
		}

		View sendAsEmail = findViewById(R.id.send_as_email_wrapper);
		ViewHighlightController.enableHighlight(sendAsEmail);
		sendAsEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// A mailto URI with no address lets the user choose recipients in the mail app;
				// the body is emailContents as it stood when init finished.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
						Uri.parse("mailto:"));
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						Text.escapeText(eventTitleString));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						emailContents.toString());

				startActivity(Intent.createChooser(emailIntent, "Send mail..."));

			}
		});

		View saveToCalender = findViewById(R.id.save_calender_wrapper);
		ViewHighlightController.enableHighlight(saveToCalender);
		final String timeText = timeStr;
		saveToCalender.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");

				if (eventTitleString != null
						&& !AndroidUtils.isEmpty(eventTitleString)) {
					intent.putExtra("title", Text.escapeText(eventTitleString));
				}

				if (eventDescription != null
						&& !AndroidUtils.isEmpty(eventDescription)) {
					intent.putExtra("description", Text
							.escapeText(eventDescription));
				}

				// Begin and end come straight from the extras, so a missing date is sent as 0
				// rather than left out.
				intent.putExtra("beginTime", getIntent().getExtras().getLong(
						"event_start_date"));
				intent.putExtra("endTime", getIntent().getExtras().getLong(
						"event_end_date"));

				if (getIntent().getExtras().getString("event_location") != null
						&& !AndroidUtils.isEmpty(getIntent().getExtras()
								.getString("event_location"))) {
					intent.putExtra("eventLocation", Text.escapeText(getIntent()
							.getExtras().getString("event_location")));
				}

				// Only an event whose time text is All-day gets the allDay flag; eventStatus is
				// always sent as 0.
				if (timeText.equals("All-day"))
					intent.putExtra("allDay", true);
				intent.putExtra("eventStatus", 0);

				startActivity(Intent.createChooser(intent, "Save To calendar..."));

			}
		});

	}

	/**
	 * Required by AdapterView.OnItemClickListener; it does nothing here.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
