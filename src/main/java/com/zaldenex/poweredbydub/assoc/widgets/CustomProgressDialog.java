/*
 * A Dialog whose nested Builder builds a progress-style popup from the "custom_dialog" layout and
 * the "Dialog" style, both looked up by name at runtime. create() fills the "title", "message" and
 * "content" ids when they exist and returns null when the style is missing. The result is always
 * non-cancelable, and a message takes precedence over a content view.
 */
package com.zaldenex.poweredbydub.assoc.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 
 * Custom progress dialog
 * 
 * */

public  class CustomProgressDialog  extends Dialog {
  
	
	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * The Builder applies the looked-up "Dialog" theme through this constructor.
	 */
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}


	/**
	 * static class to generate a progress dialog
	 * */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		
		public Builder(Context context){
			this.context = context;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// The text is resolved at once with the builder's context, so setting it again later
			// overwrites it.
			this.message = (String) context.getText(message);
			return this;
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setContentView(View view){
			this.contentView = view;
			return this;
		}
		

		public  CustomProgressDialog create() {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        CustomProgressDialog dialog = null;
	      
	        // A missing "Dialog" style leaves dialog null, and create() returns null.
	        int dialogResID = context.getResources().getIdentifier("Dialog", "style", context.getPackageName()); 
	    	if(dialogResID > 0){
	    		dialog = new CustomProgressDialog(context, dialogResID);
	            // Set unconditionally and the Builder has no setter for it, so the back key never
	            // dismisses these dialogs and the caller must dismiss them in code.
	            dialog.setCancelable(false);
	    		int inflateViewResID = context.getResources().getIdentifier("custom_dialog", "layout", context.getPackageName()); 
		    	if(inflateViewResID > 0){
		    		View inflateView = inflater.inflate(inflateViewResID, null);
		            dialog.addContentView(inflateView, new ViewGroup.LayoutParams(
		                          ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		           
		            // set the title
		            if(title != null){
		            	int titleResID = context.getResources().getIdentifier("title", "id", context.getPackageName()); 
				    	if(titleResID > 0){
				    		((TextView)inflateView.findViewById(titleResID)).setText(title);
				    	}
		            	
		            }
		                
		            // set the message
		            if(message != null){
		            	int msgResID = context.getResources().getIdentifier("message", "id", context.getPackageName()); 
				    	if(msgResID > 0){
				    		((TextView)inflateView.findViewById(msgResID)).setText(message);
				    	}
		            }else{
		            	 // The content view applies only when no message was given; a set message
		            	 // hides it entirely.
		            	 if(contentView != null){
					    		int contentID = context.getResources().getIdentifier("content", "id", context.getPackageName()); 
						    	// Unlike the alert dialog, the container is not cleared, so the
						    	// supplied view is added after any children the layout already
						    	// defines there.
						    	if(contentID > 0){
						    		((LinearLayout)inflateView.findViewById(contentID))
								            .addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						    			
						    	}
					    	}
		            }
		               
		            // Makes the filled-in layout the dialog's only content.
		            dialog.setContentView(inflateView);
		    	}
	    	}
	        return dialog;
		}

		

	}
	
	
}
