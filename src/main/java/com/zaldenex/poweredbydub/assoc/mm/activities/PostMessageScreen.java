/*
 * Screen for writing a new discussion post or a reply, set up from intent extras and from metadata
 * entries. init reads the subject, recipient and message key, chooses which of the group picker,
 * subject box or fixed subject label to show, and starts a group list fetch behind a progress
 * dialog that handleResponse closes. The group picker sends its choice back through
 * onActivityResult, which replaces the recipient. sendMessage needs a subject and a recipient key,
 * builds a message item, picks post, reply to list or reply to sender, and closes with result 1
 * once the send returns a payload.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.framework11.model.Messages;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.DiscussionManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.Vector;

public class PostMessageScreen extends ActivityScreen {

	private TextView groupName=null;
	private TextView subjectGroup=null;
	private RelativeLayout groupContainer=null;
	private EditText bodyEditText=null;
	private EditText subjectEditText=null;
	private DiscussionManager mDiscussionManager=null;
	private String recipientName=null;
	private String recipientKey=null;
	private String messageKey=null;
	/**
	 * Defaults to true when no extra is given; false hides the group row, and on a reply it sends
	 * the reply to the sender instead of the list.
	 */
	private boolean isRecipientGroup=true;
	private boolean subjectEditTextEnable=true;
	private String subject=null;
	/**
	 * These dialog resource ids stay 0 when metadata lacks the matching key.
	 */
	private int dialogTitleId=0;
	private int dialogMessageId=0;
	private int postMessageDialogResourceId=0;
	
	@Override
	public void init() {
		
        bodyEditText=(EditText) findViewById(R.id.body);
        subjectEditText=(EditText) findViewById(R.id.subject);
        groupContainer=(RelativeLayout) findViewById(R.id.groupContainer);
        subjectGroup=(TextView) findViewById(R.id.subjectGroup);
        groupName=(TextView) findViewById(R.id.groupName);
        
		Button backButton=(Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
		Button sendButton=(Button) findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		
		Intent messageData=getIntent();
		final String tempNavAction;
		if(messageData!=null){
			subject=messageData.getStringExtra("subject");
			// The prefix test upper-cases first, so "Meeting" becomes "RE:Meeting" while "re:
			// Meeting" is kept as is; a null subject stays null.
			if(subject!=null && !subject.toUpperCase().startsWith("RE:"))
				subject="RE:" +subject;
			
			isRecipientGroup=messageData.getBooleanExtra("isRecipientGroup",true);
			recipientName=messageData.getStringExtra("recipientName");
			recipientKey=messageData.getStringExtra("recipientKey");
			messageKey=messageData.getStringExtra("messageKey");
			subjectEditTextEnable=messageData.getBooleanExtra("subjectText",true);
		}
		
		if(!AndroidUtils.isEmpty(recipientName))
			groupName.setText(recipientName);
		if(isRecipientGroup==false)
			groupContainer.setVisibility(View.GONE);
		String navAction="";
		if(!metaData.isEmpty() && metaData.containsKey("GroupListRootVC"))
			navAction=(String)metaData.get("GroupListRootVC");
		// Copied into a final local so the click listener below can capture it; it stays "" when
		// metadata has no GroupListRootVC entry.
		tempNavAction=navAction;
		
		ImageView arrowImage=(ImageView) findViewById(R.id.arrow_circle_right);
		// An empty message key means a new post, so the arrow opens the group chooser with request
		// code 0 and passes the current key; otherwise this is a reply, and the arrow is hidden so
		// the recipient stays fixed.
		if(AndroidUtils.isEmpty(messageKey))
			arrowImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("selectedGroupKey", recipientKey);
					intent.setAction(tempNavAction);
					startActivityForResult(intent, 0);
				}
			});
		else{
			arrowImage.setVisibility(View.GONE);
			// The subjectText extra picks an editable box prefilled with the reply subject (true)
			// or a read-only label (false).
			if(subjectEditTextEnable)
			{
				subjectGroup.setVisibility(View.GONE);
				subjectEditText.setText(subject);
			}
			else
			{
				subjectGroup.setText(subject);
				subjectEditText.setVisibility(View.GONE);
			}
		}
		
		if(!metaData.isEmpty()){
		    if(metaData.containsKey("show-progress-dialog-title-resId")){
	    		// The cast expects an Integer in metadata; any other type throws
	    		// ClassCastException.
	    		Integer integerValue=(Integer)metaData.get("show-progress-dialog-title-resId");
	    		dialogTitleId=integerValue.intValue();
		    }
		    if(metaData.containsKey("show-progress-dialog-msg-resId")){
	    		Integer integerValue=(Integer)metaData.get("show-progress-dialog-msg-resId");
	    		dialogMessageId=integerValue.intValue();
		    } 				    
		    if(metaData.containsKey("postmessage-progress-dialog-msg-resId")){
	    		Integer integerValue=(Integer)metaData.get("postmessage-progress-dialog-msg-resId");
	    		postMessageDialogResourceId=integerValue.intValue();
		    }

		}
	    
        showProgressDialog(true, dialogTitleId,dialogMessageId);
	
		mDiscussionManager = DiscussionManager.getInstance();
		mDiscussionManager.getGroupList(this);
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        
        // Only results from the group chooser use code 0; a null data intent leaves the current
        // recipient in place.
        if (requestCode == 0 && data != null) {
        	recipientName=data.getStringExtra("ListName");
        	groupName.setText(recipientName);
        	recipientKey=data.getStringExtra("ListKey");
        }
	}	

	@Override
	public void handleResponse(Object object) {
		if( object instanceof Response) {
				Response response = (Response) object;
	        	// An error and a missing payload are handled the same way: the dialog closes and
	        	// the empty view is shown.
	        	if( response.isError() || response.getErrorText()!=null) {
	        		//Exception
	        		showProgressDialog(false,0,0);
	        		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	        		return;
	        	}
	        	if( response.getPayload()==null) {
	        		showProgressDialog(false,0,0);
	        		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);  //no msg
	        		return;
	        	}
		} else if( object instanceof Vector<?> ) {
			showProgressDialog(false,0,0);
		}				
			
	}

	private void sendMessage(){
		Messages.Item item;
		DiscussionManager.MessageRecipient recipient=DiscussionManager.MessageRecipient.postMessageToList;
		// The subject field, when shown, holds what is sent (a reply's is prefilled with the
		// intent's subject); a reply with a fixed subject sends the intent's.
		if(subjectEditText.getVisibility() == View.VISIBLE)
			subject=subjectEditText.getText().toString();
		String body=bodyEditText.getText().toString();
		// Subject and recipient key are both required, but the body may be empty.
		if(!AndroidUtils.isEmpty(subject) && !AndroidUtils.isEmpty(recipientKey)){
			item=new Messages.Item();
			item.setListKey(recipientKey);
			item.setSubject(subject);
			item.setBody(body);
			if(!AndroidUtils.isEmpty(messageKey)){
				item.setMessageKey(messageKey);
				if(isRecipientGroup)
					recipient=DiscussionManager.MessageRecipient.replyToList;
				else
					recipient=DiscussionManager.MessageRecipient.replyToSender;
			}
		}
		else{
			// The group is checked first, so with both fields empty only "Please select a group"
			// is shown.
			if(AndroidUtils.isEmpty(recipientKey))
				showAlertDialog("Please select a group");
			else if(AndroidUtils.isEmpty(subject))
					showAlertDialog("Please enter the subject");
			return;			
		}
		// The title comes from the same metadata entry as the load dialog, but the message uses
		// the post-specific resource id.
		showProgressDialog(true, dialogTitleId, postMessageDialogResourceId);
		mDiscussionManager.sendMesssage( item, recipient, new IDubEventListener() {
			
			@Override
			public void handleResponse(int action, Object resp) {
				// The cast assumes the manager always hands back a Response here.
				Response response=(Response)resp;
				if(response.isError() || response.getErrorText()!=null){
					//Exception
					showProgressDialog(false, 0,0);
				}
				else if(response.getPayload()==null){					
					showProgressDialog(false, 0,0); //no msg
				}
				else {
					showProgressDialog(false, 0,0);
					// Result 1 tells the caller the post went through; on failure the screen stays
					// open with the typed text intact.
					setResult(1);
					finish();
				}
			}
		});
	}
}
