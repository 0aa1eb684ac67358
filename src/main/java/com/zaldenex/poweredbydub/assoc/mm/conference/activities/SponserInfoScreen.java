/*
 * Shows a conference sponsor message as a tappable white link, with one button that closes the
 * screen and another that jumps to the conference root screen. The text and the URL come from the
 * ConferenceModule config, and if either is missing or empty no link is added. The screen finishes
 * itself whenever it stops, so it does not stay in the back stack.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;

public class SponserInfoScreen extends ActivityScreen {
	private Button btnHome;
	private Button btnContinue =null;
	private TextView sponserLink=null;
	
	public void init() {
		btnHome = (Button) findViewById((R.id.btnHome));
		btnContinue = (Button) findViewById((R.id.btnContinue));
		sponserLink = (TextView) findViewById(R.id.sponserLink);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent navigation = new Intent();
				// The target is resolved by name through DubIntents. FLAG_ACTIVITY_CLEAR_TOP
				// finishes any screens above an existing instance of it in the task instead of
				// stacking a new copy on top.
				navigation.setAction(DubIntents.getDubIntent("ConferenceRootVC"));
				navigation.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(navigation);
			}
		});
	    Module conferenceConfig = ApplicationContextManager.getInstance().getConfig("ConferenceModule");
        if(conferenceConfig != null)
        {
        		String sponserText =conferenceConfig.getString("sponsorText", null);
        		String sponserLinkText = conferenceConfig.getString("sponsorLink", null);
        		// Both values are required because the whole text becomes the link: without a URL
        		// there is nothing to open, and without text there is nothing to tap.
        		if(!AndroidUtils.isEmpty(sponserText) && !AndroidUtils.isEmpty(sponserLinkText))
        		{
        			SpannableString spannableString = 
        				SpannableString.valueOf(sponserText);
        			spannableString.setSpan(new URLSpan(sponserLinkText), 0,
        			sponserText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        			spannableString.setSpan
        			 (new ForegroundColorSpan(Color.WHITE), 0, sponserText.length(),
        			Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        			// Appending adds the link after any text the view already holds instead of
        			// replacing it.
        			sponserLink.append(spannableString);
        			// A URLSpan does not react to taps until the view has a LinkMovementMethod.
        			addLinkMovementMethod(sponserLink);
        		}
        } 
	}

	protected void onStop() {
		super.onStop();
		this.finish();
	}
	
	private static final void addLinkMovementMethod(TextView t) {
        MovementMethod m = t.getMovementMethod();
        // An existing LinkMovementMethod is left in place, and nothing changes when link clicks
        // are turned off on the view.
        if ((m == null || !(m instanceof LinkMovementMethod))
                && t.getLinksClickable()) {
                    t.setMovementMethod(LinkMovementMethod.getInstance());
        }
	}
}
