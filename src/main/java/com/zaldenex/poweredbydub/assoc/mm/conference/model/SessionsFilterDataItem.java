/*
 * A list row for one session-track filter choice. render puts the label in text1 and shows the
 * check image only on the row that matches the shared selected track, compared case-insensitively.
 * When no track is selected, only the "View ALL Sessions" row shows it. The selection is one
 * static field, shared by every row and read or written through the static accessors.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

public class SessionsFilterDataItem extends DataItem {

  /**
   * Null or empty means no track is chosen, which makes the "View ALL Sessions" row the checked
   * one.
   */
  private static String selectedTrack = null;
  
  public SessionsFilterDataItem(Object item) 
  {
    super(item);
  }

  @Override
  public Object get(String key) {
	//Not implemented.
    return null;
  }

  @Override
  public void render(View container) {
	// mItem must be a String, or this cast throws ClassCastException.
	String item = (String)mItem;
    TextView text1;
    text1 = (TextView) container.findViewById(R.id.text1);
    text1.setText(item);
    ImageView selectImage = (ImageView) container.findViewById(R.id.selectImage);
    if(AndroidUtils.isEmpty(selectedTrack) && item.equalsIgnoreCase("View ALL Sessions"))
    {
    	selectImage.setVisibility(View.VISIBLE);
    }
    else if(!AndroidUtils.isEmpty(selectedTrack))
	{
		if(selectedTrack.equalsIgnoreCase(item))
		{
			selectImage.setVisibility(View.VISIBLE);
		}
		else
		{
			selectImage.setVisibility(View.GONE);
		}
	}
	else
		selectImage.setVisibility(View.GONE);
  }
  
  	public static String getSelectedSessionTrack()
  	{
  		return selectedTrack;
  	}
  	
  	public static void setSelectedSessionTrack(String selectedSessionFilter)
  	{
  		selectedTrack = selectedSessionFilter;
  	}

}
