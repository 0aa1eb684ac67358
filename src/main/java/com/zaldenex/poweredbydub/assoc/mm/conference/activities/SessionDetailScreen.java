/*
 * Shows one conference session or agenda entry in full and lets the user save it to a calendar.
 * init finds the views, sets up the collapsible speaker and description sections, and adjusts the
 * header for the calling screen. It then calls render, which fetches the selected item from
 * SessionsManager according to the "screen" extra and fills every field. render also sets
 * selectedSession and timeStr, which the add-to-calendar handler reads later, so the handler does
 * nothing until render has run. Sections whose data is empty are hidden rather than left blank.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.framework11.model.Sessions;
import com.zaldenex.framework11.model.Speakers;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.common.Text;
import com.zaldenex.poweredbydub.assoc.common.Utils;
import com.zaldenex.poweredbydub.assoc.conference.manager.SessionsManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.SafeViewFlipper;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SessionDetailScreen extends ActivityScreen {

	/* UI Controls */
	private Button btnBack = null;
	private WebView desc = null;
	private TextView lblSessionTitle, lblSessionDate, lblSessionTime, lblTrack,
			lblLocation, lblTitle;
	private RelativeLayout addToCalendar;

	private LinearLayout description_container, track_container,
			date_container, time_container, location_container;
	private LinearLayout speakerLayout;
	private SafeViewFlipper descriptionFlipper, speakerFlipper;
	private TableLayout speakerTable;

	/** Model Data Holding Objects */
	private SessionsManager manager = SessionsManager.getInstance();
	private String selectedTrack = null;
	private String selectedScreen = null;
	private Sessions.Item selectedSession = null;
	private String timeStr = null;

	/** Date Formatters */
	private DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
	/**
	 * Uses a 12-hour clock with AM/PM in the default time zone, so a start of 14:05 is shown as
	 * "02:05 PM".
	 */
	DateFormat time_formatter = new SimpleDateFormat("hh:mm a");

	@Override
	public void init() {
		selectedTrack = getIntent().getStringExtra("selectedTrack");
		selectedScreen = getIntent().getStringExtra("screen");
		btnBack = (Button) findViewById(R.id.backButton);
		desc = (WebView) findViewById(R.id.description);
		lblSessionTitle = (TextView) findViewById(R.id.session_title);
		lblSessionDate = (TextView) findViewById(R.id.session_date);
		lblSessionTime = (TextView) findViewById(R.id.session_time);
		lblTrack = (TextView) findViewById(R.id.track);
		lblLocation = (TextView) findViewById(R.id.location);
		lblTitle = (TextView) findViewById(R.id.title);

		description_container = (LinearLayout) findViewById(R.id.description_container);
		track_container = (LinearLayout) findViewById(R.id.track_container);
		date_container = (LinearLayout) findViewById(R.id.date_container);
		time_container = (LinearLayout) findViewById(R.id.time_container);
		location_container = (LinearLayout) findViewById(R.id.location_container);

		speakerLayout = (LinearLayout) findViewById(R.id.speakerLayout);
		addToCalendar = (RelativeLayout) findViewById(R.id.add_to_calendar_button);

		speakerTable = (TableLayout) findViewById(R.id.speakerList);

		speakerFlipper = (SafeViewFlipper) findViewById(R.id.speakerFlipper);

		// Each flipper starts on its second child with its content visible. Tapping the first
		// child expands the section again, and tapping the second collapses it by flipping back
		// and hiding the content.
		speakerFlipper.showNext();
		speakerTable.setVisibility(View.VISIBLE);

		speakerFlipper.getChildAt(0).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						speakerFlipper.showNext();
						speakerTable.setVisibility(View.VISIBLE);
					}
				});
		speakerFlipper.getChildAt(1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						speakerFlipper.showPrevious();
						speakerTable.setVisibility(View.GONE);
					}
				});

		descriptionFlipper = (SafeViewFlipper) findViewById(R.id.descriptionFlipper);

		// Applies the same expanded-by-default toggle as the speaker section, here to the
		// description WebView.
		descriptionFlipper.showNext();
		desc.setVisibility(View.VISIBLE);

		descriptionFlipper.getChildAt(0).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						descriptionFlipper.showNext();
						desc.setVisibility(View.VISIBLE);
					}
				});
		descriptionFlipper.getChildAt(1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						descriptionFlipper.showPrevious();
						desc.setVisibility(View.GONE);
					}
				});
		
		// The screen extra must be present. "sessions" puts the selected track name on the back
		// button when one was passed, and "agendas" relabels the button and title for the agenda
		// context.
		if(selectedScreen.equalsIgnoreCase("sessions"))
		{
			if (selectedTrack != null)
				formatButtonText(selectedTrack);
		}
		else if(selectedScreen.equalsIgnoreCase("agendas"))
		{
			btnBack.setText("Back");
			lblTitle.setText("Agenda Detail");
		}

		/* On back button clicked */
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** Calling finish func */
				finish();
			}
		});

		ViewHighlightController.enableHighlight(addToCalendar);
		addToCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Does nothing until render has set a session. When the calendar base from Utils
				// contains "com.android.calendar", the event is inserted directly through
				// Utils.AddtoCalendar and a toast reports the result. Otherwise an ACTION_EDIT
				// event intent with the session's details goes through a chooser so another app
				// can save it.
				if (selectedSession != null) {
					String calendarVersion = Utils.getCalendarUriBase();

					if (calendarVersion != null
							&& calendarVersion.contains("com.android.calendar")) {

						int allday = 0;

						// timeStr is "All-day" exactly when render found a day difference of 1, so
						// the event is marked all-day.
						if (timeStr.equals("All-day"))
							allday = 1;

						long startDate_InLong = selectedSession.getDate(
								"startDate", true);
						long endDate_InLong = selectedSession.getDate(
								"endDate", true);
						boolean created = Utils.AddtoCalendar(selectedSession
								.getTitle(), selectedSession.getLocation(),
								selectedSession.getDescription(), allday,
								startDate_InLong, endDate_InLong, 0);
						if (created) {
							Toast promptMessage = Toast.makeText(
									SessionDetailScreen.this,
									"Event Created.", Toast.LENGTH_SHORT);
							promptMessage.show();
						} else {
							Toast promptMessage = Toast.makeText(
									SessionDetailScreen.this,
									"Unable to created Event.",
									Toast.LENGTH_SHORT);
							promptMessage.show();
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						// Optional fields are added only when non-empty, each trimmed and passed
						// through Text.escapeText; times are added only when the stored start or
						// end value is positive.
						if (!AndroidUtils.isEmpty(selectedSession.getTitle()))
							intent.putExtra("title", Text
									.escapeText(selectedSession.getTitle()
											.trim()));
						if (!AndroidUtils.isEmpty(selectedSession
								.getDescription()))
							intent.putExtra("description", Text
									.escapeText(selectedSession.getDescription()
											.trim()));

						if (selectedSession.getStartDate() > 0) {
							selectedSession.getDate("startDate", true);
							intent.putExtra("beginTime", selectedSession
									.getDate("startDate"));
						}

						if (selectedSession.getEndDate() > 0) {
							selectedSession.getDate("endDate", true);
							intent.putExtra("endTime", selectedSession
									.getDate("endDate"));
						}

						if (!AndroidUtils
								.isEmpty(selectedSession.getLocation()))
							intent.putExtra("eventLocation", Text
									.escapeText(selectedSession.getLocation()
											.trim()));

						if (timeStr.equals("All-day"))
							intent.putExtra("allDay", true);

						intent.putExtra("eventStatus", 0);
						startActivity(Intent.createChooser(intent,
								"Save To calendar..."));

					}
				}
			}
		});

		render();
	}

	private void render() {

		// Type of object depending on screen
		DataItem item = null;
		// The "screen" extra picks the source: "sessions" reads the manager's selected session and
		// "agendas" reads the selected agenda set by MyAgendaScreen. Either one wraps a
		// Sessions.Item returned by get().
		if (selectedScreen.equalsIgnoreCase("sessions"))
			item = (DataItem) manager.getSelectedSession();
		else if (selectedScreen.equalsIgnoreCase("agendas"))
			item = (DataItem) manager.getSelectedAgenda();

		selectedSession = (Sessions.Item) item.get();

		String title = selectedSession.getTitle();
		String location = selectedSession.getRoom();

		Speakers speakers = selectedSession.getSpeakers();

		long startDate = selectedSession.getDate("startDate");
		long endDate = selectedSession.getDate("endDate");

		Date startDate_obj = new Date(startDate);
		Date endDate_obj = new Date(endDate);

		String startTime_InString = time_formatter.format(startDate_obj);
		String endTime_InString = time_formatter.format(endDate_obj);
		String fullDate = df.format(startDate_obj);

		lblSessionTitle.setText(title);

		TimeZone tz = TimeZone.getTimeZone("");

		tz.getDisplayName(tz.inDaylightTime(startDate_obj), TimeZone.SHORT);

		// A day difference of 1 from Utils.getDifferenceInDays makes the session all-day. Any
		// other value joins the two AndroidUtils.getTime strings with " - " and adds a trailing
		// space.
		int diff = 0;
		if (((startDate_obj != null) && (endDate_obj == null))
				|| ((endDate_obj != null) && (startDate_obj == null))) {
			diff = 1;
		} else
			diff = Utils.getDifferenceInDays(endDate_obj.getTime(),
					startDate_obj.getTime());

		if (diff == 1)
			timeStr = "All-day";
		else
			timeStr = (new StringBuilder())
					.append(
							AndroidUtils.getTime(SessionDetailScreen.this,
									startDate_obj)).append(" - ").append(
							AndroidUtils.getTime(SessionDetailScreen.this,
									endDate_obj)).append(" ").toString();

		// Each detail row is hidden when its value is empty instead of showing a blank label; the
		// location row shows getRoom, not getLocation.
		if (!AndroidUtils.isEmpty(selectedSession.getCategory())) {
			lblTrack.setText(selectedSession.getCategory());
		} else
			track_container.setVisibility(View.GONE);

		if (!AndroidUtils.isEmpty(location)) {
			lblLocation.setText(location);
		} else
			location_container.setVisibility(View.GONE);

		if (!AndroidUtils.isEmpty(fullDate)) {
			lblSessionDate.setText(fullDate);
		} else
			date_container.setVisibility(View.GONE);

		if (!AndroidUtils.isEmpty(startTime_InString)
				&& !AndroidUtils.isEmpty(endTime_InString)) {
			// The displayed time range uses time_formatter, so a start of 14:05 and an end of
			// 15:30 read "02:05 PM - 03:30 PM". This is separate from timeStr, which feeds the
			// calendar.
			lblSessionTime.setText((new StringBuilder()).append(
					startTime_InString).append(" - ")
					.append(endTime_InString).toString());
		} else
			time_container.setVisibility(View.GONE);

		// With no speakers the whole speaker section is hidden; otherwise the table is cleared
		// first so a repeated render does not duplicate rows.
		Speakers.Item speakerItem[] = speakers.getChildren();
		final int totalSpeakers = speakerItem.length;
		// If no speaker to display
		if (totalSpeakers == 0) {
			speakerLayout.setVisibility(View.GONE);
		} else {
			// Let us clear the list
			speakerTable.removeAllViews();
			// looping through each speaker
			for (int i = 0; i < totalSpeakers; i++) {
				// Now, lets fetch layout for each row
				LayoutInflater inflater = getLayoutInflater();
				RelativeLayout layout = (RelativeLayout) inflater.inflate(
						R.layout.speaker_layout, null);
				// extracting controls from fetched layout
				TextView text1 = (TextView) layout.findViewById(R.id.text1);
				TextView text2 = (TextView) layout.findViewById(R.id.text2);

				// The speaker key is the URL opened on tap. The key and the name are final so the
				// click listener can capture them.
				final String url = speakerItem[i].getKey();
				final String speakerName = speakerItem[i].getName();

				// Now binding Controls with data
				text1.setText(speakerName);

				if (!AndroidUtils.isEmpty(speakerItem[i].getTitle())) {
					text2.setText(speakerItem[i].getTitle());
				} else
					text2.setVisibility(View.INVISIBLE);

				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows with an empty key do nothing on tap, and further down their img1
						// image is hidden. Other rows open the in-app web view with the speaker
						// name as the header and "Session Details" as the button text.
						if (!AndroidUtils.isEmpty(url)) {
							Intent navigationIntent = new Intent();
							navigationIntent.setAction(DubIntents
									.getDubIntent("CustomWebViewRootVC"));
							navigationIntent.putExtra("url", url);
							navigationIntent.putExtra("webViewHeader",
									speakerName);
							navigationIntent.putExtra("navigation",
									"fromConference");
							navigationIntent.putExtra("buttonText",
									"Session Details");
							navigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(navigationIntent);
						}
					}
				});

				ViewHighlightController.enableHighlight(layout, i,
						totalSpeakers);
				speakerTable.addView(layout);

				// Separators go only between rows, so three speakers get two separators.
				if (i < totalSpeakers - 1) {
					speakerTable.addView(inflater.inflate(
							R.layout.transparent_separator, null));
				}

				if (AndroidUtils.isEmpty(url)) {
					ImageView img = (ImageView) layout
							.findViewById(R.id.img1);
					img.setVisibility(View.INVISIBLE);
				}

			}
		}

		// The description is loaded into the WebView as HTML; an empty description hides its whole
		// container.
		if (!AndroidUtils.isEmpty(selectedSession.getDescription()))
			desc.loadDataWithBaseURL("fake://notused", selectedSession
					.getDescription(), "text/html", "utf-8", null);
		else
			description_container.setVisibility(View.GONE);

	}

	/**
	 * Long track names are cut to one line ending in an ellipsis so they fit on the back button.
	 */
	private void formatButtonText(String heading) {
		// Button to automatically adjust text
		btnBack.setEllipsize(TextUtils.TruncateAt.END);
		btnBack.setSingleLine(true);
		btnBack.setText(heading);
	}
}
