package com.zaldenex.poweredbydub.assoc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * @see used by lisview controls to implement the 
 * show more functionalty. Add the widget at the bottom of your lst view as a footer
 * @see see example below:
 *  <pre><font color="blue"><code>    
 * listView = (ListView) findViewById(R.id.listmsg);
 * showmoreWidget = new ShowMoreWidget(this);
 * showmoreWidget.setOnShowMoreClickListener(new OnClickListener() {
 * 				      		
 * 		public void onClick(View v) {
 * 			
 * 		}
 * 		});
 * listView.addFooterView(showmoreWidget);
 * 
 * showmoreWidget.setShowMoreDone();
 */

public class ShowMoreWidget extends LinearLayout {
	
    /**
     * used to flip from next-previous views
     * */
    private ViewFlipper flipper = null;

    /**
     * refer to the loading page content
     * */
    private LinearLayout loadingControl = null;
    
    /**
     * reference to the showmore clicked
     * */
    private TextView showmoreLabel = null;
    
    /**
     * assing a new variable to get the caller
     * method on the on the show more click listener
     * */
    private OnClickListener showmoreListener;
    /**
     * indicates if a loading is being done
     * */
    private boolean isLoading = false;
    
    /**
     * @param context context of the caller to load the contents
     */
    public ShowMoreWidget(Context context) {
        this(context, null);
    }
    
    /**
     * Loads the footer from the showmore_footer layout resource, which
     * holds a ViewFlipper with the id showMoreFlipper whose first child
     * is the show more label.
     */
    public ShowMoreWidget(Context context, AttributeSet attrs) {
        // If "showmore_footer" is missing, the widget stays empty and none of the state below is
        // set up.
        super(context, attrs);
        int layoutResId = context.getResources()
        		.getIdentifier("showmore_footer", "layout", context.getPackageName()); 
        if(layoutResId > 0 ){
	        // Inflate layout
	        LinearLayout showMoreFooter = (LinearLayout) LayoutInflater.from(context).inflate(layoutResId, null);
	        int flipperResId = context.getResources()
	        .getIdentifier("showMoreFlipper", "id", context.getPackageName()); 
	        if(flipperResId > 0)
	        	flipper = (ViewFlipper) showMoreFooter.findViewById(flipperResId);
	        context.getResources()
		        .getIdentifier("showmoreLabel", "id", context.getPackageName()); 
	        
	        // Child 0 of the flipper is the show more label and the loading view follows it, so
	        // showNext switches to loading.
	        showmoreLabel = (TextView)flipper.getChildAt(0);
	       
	        int loadingControlResId =  context.getResources()
	        .getIdentifier("loadingControl", "id", context.getPackageName()); 
	        if(loadingControlResId > 0)
	        	loadingControl = (LinearLayout) showMoreFooter.findViewById(loadingControlResId);

        	// The children are detached from the inflated footer so the flipper can be re-parented
        	// here.
        	showMoreFooter.removeAllViews();
	        // Add to navigator
	        if(flipper != null)
	            addView(flipper);
	        
	        // Get layout attributes
	        String packageName = context.getApplicationInfo().packageName; 
	        String schemaName = "http://schemas.android.com/apk/res/" + packageName; 
	
	        // Set the initial state to Show more
	        setShowMore();
	        
	        // Assign the loading control
	        setLoadingControl();
	        
	        // Assign default states
	        setFocusable(false);
	        setClickable(true);
	        // This goes through the override below: it clears any show-more callback and gives the
	        // footer a no-op click, so taps outside the label do nothing.
	        setOnClickListener(null);
        }
    }

    
    /**
     * Set to Show more state
     */
    private void setShowMore() {
        if (showmoreLabel != null) {
        	showmoreLabel.setClickable(true);
        	showmoreLabel.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Flipping away hides the label, so it cannot be clicked again until
					// setShowMoreDone flips back.
					flipper.showNext();	
					isLoading = true;
					if(showmoreListener != null)
							showmoreListener.onClick(v);
				}
			});
            
        }
    }
    
    /**
     * assign the on click listener of the loading to prevent user
     * showmore click again when loading is being processed
     * */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener becomes the show-more callback, not the footer's own click handler. This
		// means calling it after setOnShowMoreClickListener replaces that callback.
		showmoreListener = l;
		super.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					//do nothiing when loading is being done
				
			}
		});
		
	}
	
	/**
	 * Assign a custom onclick method for the show more option
	 * */
	public void setOnShowMoreClickListener(OnClickListener l){
		// Replaces the callback without touching the footer's own click handler.
		showmoreListener = l;
	}
	
	
    /**
     * Set the loading state
     */
    private void setLoadingControl() {
        if (loadingControl != null) {
        	// setOnClickListener makes the view clickable again, so the no-op listener swallows
        	// taps on the loading view.
        	loadingControl.setClickable(false);
        	loadingControl.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					//do nothiing when loading is being done
				}
			});
        }
    }
    
    /**
     * Sets the footer to show more state
     * */
    public void setShowMoreDone(){
    	// Flips back only after a load was started, so repeated calls do not step the flipper past
    	// the label.
    	if ((flipper != null)  && isLoading){
    		isLoading = false;
		    flipper.showPrevious();
    	}
    } 

    /**
     * @return bolean value when ShowMore or loading state
     * is clicked
     * */
    public boolean isLoading(){
    	return isLoading;
    }
    
}
