package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.framework11.model.Sessions;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Agenda row for a session: title, start day with time, and room.
 */
public class MyAgendaDataItem extends DataItem{

	/**
	 * Uses a 12-hour clock with an AM/PM marker, so 21:05 renders as "09:05 PM". Both formatters
	 * use the default locale and time zone.
	 */
	DateFormat time_formatter=new SimpleDateFormat("hh:mm a");
	/**
	 * Static, so every instance shares one value, kept separate from the field in
	 * SessionsDataItem.
	 */
	private static String selectedTrack=null;
	/**
	 * E gives a short weekday, MMM a short month and dd a two-digit day, followed by a comma. The
	 * time is appended after a space.
	 */
	SimpleDateFormat df=new SimpleDateFormat("E MMM dd,");
	public MyAgendaDataItem(Object object) {
		super(object);
	}
	
	@Override
	public Object get(String key) {
		return null;
	}
	
	@Override
	public void render(View view) {
		Sessions.Item sessions = (Sessions.Item) mItem;
		
		String title=sessions.getTitle();
		String room =sessions.getRoom();
		long startDate_=sessions.getDate("startDate");
		
		Date startDate_obj=new Date(startDate_);
		String startTime=time_formatter.format(startDate_obj);
		String startDate_String=df.format(startDate_obj);
		
		TextView lblTitle = (TextView)view.findViewById(R.id.text1);
		TextView lblStartDate=(TextView)view.findViewById(R.id.text2);
		TextView lblRoom=(TextView)view.findViewById(R.id.text3);

		// Each label is set only when its value is non-empty. The formatted date string always has
		// text, so the date line is always set.
		if(!AndroidUtils.isEmpty(title))
		     lblTitle.setText(title);
		if(!AndroidUtils.isEmpty(startDate_String))
		    lblStartDate.setText(startDate_String+" "+startTime);
		if(!AndroidUtils.isEmpty(room))
		    lblRoom.setText(room);
	}
	public static String getSelectedTrack() {
		return selectedTrack;
	}
	public static void setSelectedTrack(String selectedTrack) {
		MyAgendaDataItem.selectedTrack = selectedTrack;
	}
}
