/*
 * Builds the about screen from the InfoModule configuration. It shows logos, the about text, the
 * app version and the file count, and sets up buttons for help-desk email, website and phone. Logo
 * resource IDs come from defaults that meta-data keys can override. Each help-desk button is shown
 * only when its value is configured and hidden otherwise. Everything is set up once in init, and
 * the click listeners capture final copies of the configured values.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.common.Text;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.FileManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;

public class InfoScreen extends ActivityScreen {
    private ImageView brandlogo = null;
    private ImageView poweredbydub_logo = null;
    private ImageView higherlogic_logo = null;
    private TextView about_text = null;
    private TextView version_text = null;
    private Button helpDeskWebSiteButton = null;
    private Button callHelpDeskButton = null;
    private Button emailHelpDeskButton = null;
    /**
     * Rebuilt from empty on every email tap, so repeated taps don't stack device details.
     */
    private String deviceInfo = null;
	
    public void init() {
        brandlogo = (ImageView)findViewById(R.id.brandLogo);
        poweredbydub_logo = (ImageView)findViewById(R.id.poweredbydub);
        higherlogic_logo = (ImageView)findViewById(R.id.higherlogic);
        // This logo is hidden before any image is set, and init never makes it visible again. A
        // configured resource is still loaded into it further down.
        higherlogic_logo.setVisibility(View.INVISIBLE);
        about_text = (TextView)findViewById(R.id.about_text_view);
        version_text = (TextView)findViewById(R.id.about_text_view2);
        helpDeskWebSiteButton = (Button) findViewById(R.id.helpDeskWebSiteButton);
        callHelpDeskButton = (Button) findViewById(R.id.callHelpDeskButton);
        emailHelpDeskButton = (Button) findViewById(R.id.emailHelpDeskButton);
        
        // A meta-data entry replaces each default. A result of 0 for the third logo means no
        // image, because it is only applied when greater than zero.
        int default_brandlogo_resId = R.drawable.mm_brandlogo;
        int default_poweredbydub_logo_resId = R.drawable.poweredbydub_opt;
        int default_higherlogic_logo_resId = 0;
        
        if ( metaData.containsKey("brandlogo-resId") ) {
            default_brandlogo_resId = (Integer) metaData.get("brandlogo-resId");
        }
        if ( metaData.containsKey("poweredbydub_logo-resId") ) {
            default_poweredbydub_logo_resId = (Integer) metaData.get("poweredbydub_logo-resId");
        }
        if ( metaData.containsKey("higherlogic_logo-resId") ) {
            default_higherlogic_logo_resId = (Integer) metaData.get("higherlogic_logo-resId");
        }
        
        
        String aboutMe = null;
        String helpDeskWebSiteTitle = null;
        String helpDeskWebSite = null;
        String helpDeskEmailTitle = null;
        String helpDeskEmail = null;
        String helpDeskCallTitle = null;
        String helpDeskCallPhone = null;
        
        // Each help-desk entry is read twice, once for "value" and once for "title", under the
        // keys supportEmail, supportUrl and contactPhone.
        Module infoModule = ApplicationContextManager.getInstance().getConfig("InfoModule");
        if (infoModule != null)
        {    	
	        aboutMe = infoModule.getString("aboutText",  null);
	        
	        helpDeskEmail = infoModule.getString("value", "supportEmail", null);
	        helpDeskEmailTitle = infoModule.getString("title", "supportEmail", null);
	        
	        helpDeskWebSite = infoModule.getString("value", "supportUrl", null);
	        helpDeskWebSiteTitle = infoModule.getString("title", "supportUrl", null);
	        
	        helpDeskCallTitle = infoModule.getString("title", "contactPhone", null);
	        helpDeskCallPhone = infoModule.getString("value", "contactPhone", null);
        }
        else
        {
	        // Without the module only the about text is filled in. All help-desk values stay null,
	        // so the email, web and call buttons are all hidden below.
	        aboutMe = "Example Association - Advisory Board";
	        Log.d("Info Screen", 
                "problem in getting configuration for info module...");
        }

        int fileCount = FileManager.getInstance().getFileCount();
        // -1 means no count is available, and the count view keeps the visibility it has in the
        // layout.
        if(-1 != fileCount) {
           TextView fileCountView = (TextView) findViewById(R.id.fileCount);
           fileCountView.setVisibility(View.VISIBLE);
           fileCountView.setText("File Count on Device: " + fileCount);
        }
        
        brandlogo.setImageResource(default_brandlogo_resId);
        poweredbydub_logo.setImageResource(default_poweredbydub_logo_resId);
        if(default_higherlogic_logo_resId > 0){
            higherlogic_logo.setImageResource(default_higherlogic_logo_resId);
        }
        
        // The text is escaped first, then Linkify.ALL turns web addresses, email addresses, phone
        // numbers and map addresses in it into links.
        if ( !AndroidUtils.isEmpty(aboutMe) ) {
            about_text.setText(Text.escapeText(aboutMe));
            Linkify.addLinks(about_text, Linkify.ALL);
        } else {
            about_text.setVisibility(View.GONE);
        }
        
        String versionText = getString(R.string.APPLICATION_VERSION);
        if ( !AndroidUtils.isEmpty(versionText) ) {
            // The leading newline puts a blank line between the about text and the version line.
            version_text.setText("\nVersion: " + versionText);
        } else {
            version_text.setVisibility(View.GONE);
        }
        
        // Email and website buttons fall back to a stock title when none is configured. The call
        // button further down needs both its title and its number.
        if ( !AndroidUtils.isEmpty(helpDeskEmail) ) {
            if(AndroidUtils.isEmpty(helpDeskEmailTitle)) {
                emailHelpDeskButton.setText("Send us email");
        } else {
            emailHelpDeskButton.setText(helpDeskEmailTitle);
            }
            
            final String emailValue = helpDeskEmail;
            emailHelpDeskButton.setClickable(true); 
            View.OnClickListener sendEmailOnClickListener = new View.OnClickListener() { 
                @Override public void onClick(View v) { 
                    deviceInfo = "";
              
                    String device = Build.DEVICE;
                    String version = Build.VERSION.SDK;
                    // The four leading newlines leave blank space above the device block, so the
                    // user's message comes before the app version, device and SDK level.
                    deviceInfo += "\n\n\n\n"
                        + "_________________\n"
                        + "App Version: " + getString(R.string.APPLICATION_VERSION)
                        + "\nDevice: " + device
                        + "\nOS: " + version;     
                
              // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email.
              Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailValue));
              emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, deviceInfo);
              startActivity(Intent.createChooser(emailIntent, "Sent mail.."));
             } 
          };
          emailHelpDeskButton.setOnClickListener(sendEmailOnClickListener); 
      }
      else
      {
          // Hide the mailTo button if Help Desk Email is not configured...
          emailHelpDeskButton.setVisibility(View.GONE);
      }
        
      if ( !AndroidUtils.isEmpty(helpDeskWebSite) ) {
            
          if(AndroidUtils.isEmpty(helpDeskWebSiteTitle)) {
            helpDeskWebSiteButton.setText("Visit our website");
          } else {
                helpDeskWebSiteButton.setText(helpDeskWebSiteTitle);
          }
          
            if(!helpDeskWebSite.startsWith("http")){
              helpDeskWebSite = "http://" + helpDeskWebSite;
          }
            final String url = helpDeskWebSite;
            View.OnClickListener openWebSiteOnClickListener = new View.OnClickListener() { 
                @Override public void onClick(View v) {
                    
                    // The page opens in the app's own web view screen, reached through the
                    // CustomWebViewRootVC action. The url and button text travel in the intent
                    // extras.
                    Bundle data = new Bundle();
                    data.putString("url", url);
                    data.putString("buttonText", "Info");
                    Intent intent_navigation = new Intent();
                    intent_navigation.setAction(DubIntents.getDubIntent("CustomWebViewRootVC"));
                    intent_navigation.putExtras(data);
                    startActivity(intent_navigation);
                } 
            };
            
          helpDeskWebSiteButton.setOnClickListener(openWebSiteOnClickListener); 

        }else{
            // Hide the Web button if configuration is not set...
            helpDeskWebSiteButton.setVisibility(View.GONE);
        }

        // Both a number and a title are required here, since the call button has no default text.
        if( !AndroidUtils.isEmpty(helpDeskCallPhone) && !AndroidUtils.isEmpty(helpDeskCallTitle)) {
            
            final String value = helpDeskCallPhone;
            
            callHelpDeskButton.setText(helpDeskCallTitle);;
            
            View.OnClickListener callOnClickListener = new View.OnClickListener() { 
                @Override public void onClick(View v) {
                    // ACTION_CALL places the call straight away instead of opening the dialer, and
                    // Android only allows this when the app holds the CALL_PHONE permission.
                    Intent makeACall = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + value));
                    startActivity(makeACall);
                } 
            };
            
            callHelpDeskButton.setOnClickListener(callOnClickListener); 
        }else{
            // Hide the call button if configuration is not set...
            callHelpDeskButton.setVisibility(View.GONE);
        }
        
    }


}
