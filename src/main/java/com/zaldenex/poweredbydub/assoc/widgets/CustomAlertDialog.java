/*
 * A Dialog whose nested Builder collects a title, a message or a content view, and a cancelable
 * flag, then builds the dialog in create(). create() finds the "Dialog" style, the
 * "custom_alert_dialog" layout and the "title", "message" and "content" ids by name at runtime. It
 * returns null when the style is missing, and an empty dialog when the layout is missing. The
 * message and the content view exclude each other, and the message wins.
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
 * Custom alert dialog
 * 
 * */

public  class CustomAlertDialog  extends Dialog {
  
	
	/**
	 * Protected, but still reachable from the nested Builder, which uses it to apply the looked-up
	 * theme.
	 */
	protected CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CustomAlertDialog(Context context) {
		super(context);
	}

	
	/**
	 * static class to generate an alert dialog
	 * */
	public static class Builder {
		Context context;
		String title;
		String message;
		/**
		 * Dialogs built without setCancelable can be cancelled by default.
		 */
		boolean cancelable = true;
		View contentView;
		
		public Builder(Context context){
			this.context = context;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// The resource text is resolved right away with the builder's context, and any later
			// setMessage call replaces it.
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

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setView(View view){
			this.contentView = view;
			return this;
		}
		

		public  CustomAlertDialog create() {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        CustomAlertDialog dialog = null;
	      
	        // When no "Dialog" style exists, dialog stays null and create() returns null.
	        int dialogResID = context.getResources().getIdentifier("Dialog", "style", context.getPackageName()); 
	    	if(dialogResID > 0){
	    		dialog = new CustomAlertDialog(context, dialogResID);
	            
	    		int inflateViewResID = context.getResources().getIdentifier("custom_alert_dialog", "layout", context.getPackageName()); 
		    	if(inflateViewResID > 0){
		    		View inflateView = inflater.inflate(inflateViewResID, null);
		            dialog.addContentView(inflateView, new ViewGroup.LayoutParams(
		                          ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		            // Only this builder applies the stored cancelable flag; the flag has no effect
		            // on a dialog built without the layout.
		            dialog.setCancelable(cancelable);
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
		            	 // The content view is used only when no message was set; for example,
		            	 // after setMessage("x") and setView(v), v is never shown.
		            	 if(contentView != null){
					    		int contentID = context.getResources().getIdentifier("content", "id", context.getPackageName()); 
						    	// The content container is emptied first, so the supplied view
						    	// replaces any placeholder children defined in the layout.
						    	if(contentID > 0){
						    		((LinearLayout)inflateView.findViewById(contentID)).removeAllViews();
				            		((LinearLayout)inflateView.findViewById(contentID))
								            .addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						    			
						    	}
					    	}
		            }
		               
		            // Installs the filled-in view as the dialog's whole content after all text and
		            // children are set.
		            dialog.setContentView(inflateView);
		    	}
	    	}
	        return dialog;
		}

		

	}
	
	
}
