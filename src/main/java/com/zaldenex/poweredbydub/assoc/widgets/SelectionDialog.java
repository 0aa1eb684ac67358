/*
 * A Dialog whose nested Builder shows either a message or a caller-supplied view inside the
 * "selection_input_dialog" layout, using the "Dialog" style. Both are looked up by name at
 * runtime, and create() returns null when the style is missing. It has no title and no cancel
 * setting, so the plain Dialog default for cancelling applies. When a message is set, the content
 * view is ignored.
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

public  class SelectionDialog  extends Dialog {
  
	
	protected SelectionDialog(Context context, int theme) {
		super(context, theme);
	}

	public SelectionDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SelectionDialog(Context context) {
		super(context);
	}


	/**
	 * static class to generate a  dialog
	 * */
	public static class Builder {
		Context context;
		String message;
		View contentView;
		
		public Builder(Context context){
			this.context = context;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// The text is resolved immediately with the builder's context.
			this.message = (String) context.getText(message);
			return this;
		}
		
		public Builder setView(View view) {
			this.contentView = view;
			return this;
		}

		
		
		public SelectionDialog create() {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        SelectionDialog dialog = null;
	      
	        
	        
	        // No "Dialog" style means no dialog is made, and null is returned.
	        int dialogResID = context.getResources().getIdentifier("Dialog", "style", context.getPackageName()); 
	    	if(dialogResID > 0){
	            
	    		dialog = new SelectionDialog(context, dialogResID);
	        
	    		int inflateViewResID = context.getResources().getIdentifier("selection_input_dialog", "layout", context.getPackageName()); 
		    	if(inflateViewResID > 0){
		                View inflateView = inflater.inflate(inflateViewResID, null);
		            	dialog.addContentView(inflateView, new ViewGroup.LayoutParams(
		                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		                
		            // set the message
		            if(message != null){
		            	int msgResID = context.getResources().getIdentifier("message", "id", context.getPackageName()); 
				    	if(msgResID > 0){
				    		((TextView)inflateView.findViewById(msgResID)).
		            		setText(message);
				    	}
		            }else{
		            	 // The view is placed only when message is null; setting both shows just
		            	 // the message.
		            	 if(contentView != null){
				    		int contentID = context.getResources().getIdentifier("content", "id", context.getPackageName()); 
					    	// The container is emptied first, so the caller's view replaces
					    	// whatever the layout placed there.
					    	if(contentID > 0){
					    		((LinearLayout)inflateView.findViewById(contentID)).removeAllViews();
			            		((LinearLayout)inflateView.findViewById(contentID))
					                     .addView(contentView,
					                     new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					    			
					    	}
				    	}
		            }
		               
		            // Makes the configured layout the dialog's sole content.
		            dialog.setContentView(inflateView);
		    	}
	    	}
	        return dialog;
		}

		

	}
	
	
}
