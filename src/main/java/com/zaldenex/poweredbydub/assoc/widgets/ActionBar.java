/*
 * A RelativeLayout that builds a title bar at runtime: it looks up the "actionbar" layout and the
 * "backButton", "actiontitle" and "progressbar" ids by name, inflates that layout, moves the views
 * it finds into itself, then configures them from custom XML attributes. Every view field stays
 * null when its layout or id is not found, and each method checks for null before touching the
 * back button or title view. The back button finishes the hosting Activity, and startProgress and
 * stopProgress keep the visibility flag and the progress bar's visibility in step.
 */
package com.zaldenex.poweredbydub.assoc.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

/**
 * 
 * @description action bar widget 
 * 
 * */
public class ActionBar extends RelativeLayout {
	    
	 	/**
	 	 * defining the backbutton
	 	 * */
	 	private Button backButton = null;
	    /**
	     * Reference to the progress bar in the action bar. 
	     */
        private ProgressBar progressBar = null;
        /**
         * reference to the title
         */
        private TextView titleView = null;
        /**
	 	 * defining the title
	 	 * */
		private String title;
		/**
	 	 * defining the back button title
	 	 * */
		private String backButtonTitle;
        /**
	 	 * defining the is refresh button visible
	 	 * default is set to true
	 	 * */
		private  boolean isProgressBarVisible;
	 

		/**
         * Publicly exposed constructor.
         * 
         * @param context 
         * @param attrs
         * @param defStyle
         */
        public ActionBar(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            
            // getIdentifier returns 0 when no resource has that name, so the whole setup is
            // skipped and the bar stays empty with every view field null.
            int layoutActionbarresID = context.getResources().getIdentifier("actionbar", "layout", context.getPackageName()); 
            if(layoutActionbarresID > 0){
	            // Inflated without a parent only so its children can be taken out and re-added to
	            // this bar.
	            RelativeLayout actionBar = (RelativeLayout) LayoutInflater.from(context).inflate(layoutActionbarresID, null);
	        
	            int idresID = context.getResources().getIdentifier("backButton", "id", context.getPackageName()); 
	        	if(idresID > 0){
	        		backButton = (Button) actionBar.findViewById(idresID);
	        	}
	        	
                idresID = context.getResources().getIdentifier("actiontitle", "id", context.getPackageName()); 
	        	if(idresID > 0){
	        		titleView = (TextView) actionBar.findViewById(idresID);
	        	}
        	
	        	idresID = context.getResources().getIdentifier("progressbar", "id", context.getPackageName()); 
	        	if(idresID > 0){
	        		progressBar = (ProgressBar) actionBar.findViewById(idresID);
	        	}
	        	
	        	// The children are detached from the inflated layout first because Android refuses
	        	// to add a view that still has a parent.
	        	actionBar.removeAllViews();
	        	//now recreate the actionbar
	            if(backButton != null){
	            	addView(backButton);
	            	// The button's background from the layout is replaced by the
	            	// custom_btn_default drawable.
	            	backButton.setBackgroundDrawable(ActionBar.this.getResources()
		            			.getDrawable(R.drawable.custom_btn_default));
	            }
	            if(titleView != null)
	       	    	addView(titleView);
	        	
	       	    
	       	 	
	            String packageName = context.getApplicationInfo().packageName; 
	            // Custom attributes are read from the namespace built from the application
	            // package, so the XML must declare an xmlns whose URI is this prefix followed by
	            // that package name.
	            String schemaName = "http://schemas.android.com/apk/res/" + packageName;  
	            String titleValue = attrs.getAttributeValue(schemaName, "title");
	            
	            if (titleValue != null) { 
	            	// A value of "@" followed by digits is treated as a resource id: the digits
	            	// are parsed as a decimal int and resolved with getString; anything else is
	            	// used as literal text, and parseInt throws NumberFormatException if the text
	            	// after "@" is not a number.
	            	if(titleValue.startsWith("@")){
	            		String resourceId = titleValue.substring(1);
	            		title = context.getString(Integer.parseInt(resourceId));
	            	}else{
	            		title = titleValue;
	            	}
	            }
	        
	            // back_title is resolved the same way as title.
	            String backButtonTitleValue = attrs.getAttributeValue(schemaName, "back_title");
	            if (backButtonTitleValue != null) { 
	            	if(backButtonTitleValue.startsWith("@")){
	            		String resourceId = backButtonTitleValue.substring(1);
	            		backButtonTitle = context.getString(Integer.parseInt(resourceId));
	            	}else{
	            		backButtonTitle = backButtonTitleValue;
	            	}
	            }
	            
	            // When show_refresh_button is absent, the default true applies and the progress
	            // bar is shown.
	            isProgressBarVisible =  attrs.getAttributeBooleanValue(schemaName, "show_refresh_button", true); 
	           
	            // The click handler is attached only when a back title was given; without
	            // back_title the button is still added but keeps its layout text and has no
	            // listener.
	            if(backButton != null && backButtonTitle != null){
	            	backButton.setText(backButtonTitle);
	            	backButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							goBack();
						}
					});
	            }
	
	            // The progress bar is added to this bar only when it starts visible;
	            // setProgressBarVisible then sets both the flag and the view's visibility.
	            if(progressBar != null){
	            	
	            	if(isProgressBarVisible)
	            		addView(progressBar);
	            	setProgressBarVisible(isProgressBarVisible);
	            }
	            
	            // When no title attribute was set, title is null and the title view is set to
	            // empty text.
	            setTitle(title);
            }
        }
        
        
        /**
         * Publicly exposed constructor.
         * 
         * @param context 
         * @param attrs
         */
        public ActionBar(Context context, AttributeSet attrs) {
            // A defStyle of 0 applies no default style attribute.
            this(context, attrs, 0);
        }
        
        
        /**
         * fake the back button action clicked
         * */
        public void goBack(){
            // The host is finished only when a back button exists, and the context must be an
            // Activity for the cast to succeed.
            if(backButton != null){
            	((Activity)getContext()).finish();
            }
        }

        /**
         * sets a new title
         * @param title
         * */
        public void setTitle(String title) {
        	// Only the view changes; the title field keeps the value from XML, so getTitle does
        	// not reflect this call.
        	if(titleView != null)
	            titleView.setText(title);
        }

        /**
         * sets a new back title
         * @param backButtonTitle
         * */
        
		public void setBackTitle(String backButtonTitle) {
			// The field is stored even when null, but the button text changes only for a non-null
			// title.
			this.backButtonTitle = backButtonTitle;
			if(backButton != null && this.backButtonTitle != null){
	            backButton.setText(this.backButtonTitle);
	        }

		}

		public ProgressBar getProgressBar() {
			return progressBar;
		}

		public String getTitle() {
			return title;
		}

		public String getBackButtonTitle() {
			return backButtonTitle;
		}

		/**
		 * Returns the same flag as isProgressBarVisible.
		 */
		public boolean isRefreshVisible() {
			return isProgressBarVisible;
		}

		public Button getBackButton() {
			return backButton;
		}

		public TextView getTitleView() {
			return titleView;
		}

		/**
		 * GONE rather than INVISIBLE, so a hidden bar takes no space in the layout.
		 */
		public void setProgressBarVisible(boolean isProgressBarVisble) {
			this.isProgressBarVisible = isProgressBarVisble;
			
			if(isProgressBarVisble){
				progressBar.setVisibility(View.VISIBLE);
			}else{
				progressBar.setVisibility(View.GONE);
			}
			
		}
		
		public void startProgress() {
			setProgressBarVisible(true);
		}
		
		public void stopProgress() {
			setProgressBarVisible(false);
		}

		public boolean isProgressBarVisible() {
			return isProgressBarVisible;
		}

}
