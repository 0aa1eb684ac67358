package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.Organizations;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Photos;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.Urls;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.common.Text;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

/**
 * ProfileDetails class contains the implementation for the activity showing a contact profile.
 *
 */
public class ProfileDetails extends ActivityScreen {

	/** Button name **/
	private static String STRING_BACK_BUTTON_NAME = "Home";
	
	/** LoginManager instance **/
	private LoginManager loginManager = LoginManager.getInstance();

	/** Profile icon view wrapper **/
	private ViewFlipper profileIconViewFlipper;

	/** Used to include display views **/
	private LayoutInflater layoutInflater;
	private String backButtonName;

	private int mPhotoTracker;

	private ImageView profileIconView;
	private byte[] photo;
	private float mGestureScaleThreshold = 1.0f;

	private String module = null, url, email;
	
	private LinearLayout main_layout = null;
	private RelativeLayout topBar = null;
	private ScrollView profile_scroll_layout=null;

	/** (non-Javadoc)
	 * @see com.zaldenex.poweredbydub.assoc.activities.ActivityScreen#init()
	 */
	@Override
	public void init() {

		/* Do the following when this activity is created*/
		layoutInflater = (LayoutInflater) getApplicationContext().
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Button buttonBack = (Button)findViewById(R.id.backButton);
		TextView title = (TextView)findViewById(R.id.actiontitle);
		/** Set gradient background for this view **/
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		profile_scroll_layout = (ScrollView) findViewById(R.id.profile_scroll_container);
		topBar= (RelativeLayout) findViewById(R.id.topbar);
		
		url = null;
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			backButtonName = getIntent().getExtras().getString("back_button_name");
			url = getIntent().getExtras().getString("url");
			module = getIntent().getExtras().getString("module");
		}
		
		// A missing or empty back_button_name extra falls back to "Home".
		if(backButtonName == null || backButtonName.length() < 1){
			backButtonName = STRING_BACK_BUTTON_NAME;
		}
		buttonBack.setText(backButtonName);
		// Conference entries get green backgrounds. The same module value is checked again in
		// click handlers and on refresh.
		if(!AndroidUtils.isEmpty(module) && module.equalsIgnoreCase("fromConference")){
			main_layout.setBackgroundResource(R.drawable.green_radial_gradient_background);
			profile_scroll_layout.setBackgroundResource(R.drawable.green_radial_gradient_background);
			topBar.setBackgroundResource(R.drawable.green_linear_gradient_background);
		}

		profileIconView = (ImageView)findViewById(R.id.contact_photo);
		profileIconViewFlipper = (ViewFlipper)findViewById(R.id.contact_photo_container);

		// Without a url extra, the signed-in user's own profile is shown from LoginManager with no
		// network request. With one, the profile is fetched and arrives in handleResponse.
		if(url == null){
			
			title.setText("Profile");
			
			Contacts.Item profile = loginManager.getProfile();
			if(profile != null){
				makeProfilePhotoRequest(profile);
				render(profile);
			}
		} else {

			int defaultDialogTitleResId = R.string.please_wait;
			int defaultDialogMsgResId = R.string.loading_configuration;
			// The progress dialog text can be overridden by metadata resource ids. These values
			// must be Integers or the cast fails.
			if(metaData.containsKey("show-progress-dialog-title-resId")){
				Integer integerValue = (Integer) metaData.get("show-progress-dialog-title-resId");
				defaultDialogTitleResId = integerValue.intValue();
			}
			if(metaData.containsKey("show-progress-dialog-msg-resId")){
				Integer integerValue = (Integer) metaData.get("show-progress-dialog-msg-resId");
				defaultDialogMsgResId = integerValue.intValue();
			}
			
			showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId);
			// The second argument is false here and true on refresh.
			loginManager.getContactProfile(url, false, this);
		}

		/* On back button click */
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* Finish this activity on screen shows and go back to previous one*/
				finish();
			}
		});
		
        Context context = ApplicationContextManager.getInstance().getApplicationContext();
		// The display density is stored here and later multiplies the scale size in renderPhoto.
		// Before this line it is 1.0.
		mGestureScaleThreshold = context.getResources().getDisplayMetrics().density;
	}

	/** (non-Javadoc)
	 * @see com.zaldenex.poweredbydub.assoc.activities.ActivityScreen#handleResponse(java.lang.Object)
	 */
	@Override
	public void handleResponse(Object object) {
		
		/* This is response of remote server hence it will be of type Response and will define further action */
		if ( object instanceof Response ) {

			/*Cast response to appropriate object*/
			Response response = (Response) object;

			/* Check if there is some error */
			if (response.isError() == true || response.getErrorText() != null) {
				showProgressDialog(false, 0, 0);
				return;
			}

			/*
			 * Since till now request ended correctly and there was no error, check the type of payload appropriately
			 */
			if(response.getPayload() == null){
				showProgressDialog(false, 0, 0);
				return;
			}else{
				/*Since payload is correct, hide progress dialog*/
				showProgressDialog(false, 0, 0);
			}

			/* Check the type of payload and handle appropriately*/
			if (response.getPayload() instanceof Contacts.Item) {

				/* Since profile list found , set values to appropriate fields */
				Contacts.Item contact = (Contacts.Item) response.getPayload();
				if (contact != null) {
					makeProfilePhotoRequest(contact);
					render(contact);
					return;
				}
			}
			else {

				/*If payload is of type contacts , cast appropriately*/
				Contacts contactsResult = Contacts.cast(response.getPayload());

				if (contactsResult != null) {

					/* Get items from payload */
					Contacts.Item[] contacts = contactsResult.getChildren();

					if (contacts != null && contacts.length > 0) {

						/* Since profile list found , set values to appropriate fields */
						makeProfilePhotoRequest(contacts[0]);
						render(contacts[0]);
						return;
					}
				}
			}
		}
	}

	/**
	 * Decodes the photo bytes into a scaled bitmap and shows it in the profile icon view.
	 *
	 * @param imageBytes -- the photo data.
	 */
	private void renderPhoto(byte[] imageBytes) {

		if (url!= null && imageBytes != null) {

			/* Keep a copy of the photo */
			photo = imageBytes.clone();
		}

		int defaultScaleSize = 70;
		if(metaData.containsKey("image-scale-size")){
			// The metadata value must be a String holding a decimal integer. Integer.parseInt
			// throws NumberFormatException for anything else.
			String integerValue = (String) metaData.get("image-scale-size");
			defaultScaleSize = Integer.parseInt(integerValue);
		}
		
		// Only sizes above the default of 70 use the density-aware matrix scaling below.
		if(defaultScaleSize > 70){

			/* Scale the image keeping its aspect ratio, using the screen density */
			Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			// Bytes that decode to no image leave the photo view as it is.
			if(imageBitmap == null){
				return;
			}

			int bmpWidth = imageBitmap.getWidth();
			int bmpHeight = imageBitmap.getHeight();
			float scaleWidth, scaleHeight; 
			// The target side is the scale size in dp converted to pixels with rounding. For
			// example, 100 at density 2.0 gives 200.5, so a 400x300 photo is scaled by about 0.501
			// to roughly 200x150.
			float psize = (defaultScaleSize * mGestureScaleThreshold) + 0.5f;

			//	Fit the longer side to the target size
			if(bmpWidth >= bmpHeight){
				scaleWidth = psize / bmpWidth;
				scaleHeight = scaleWidth;
			}
			else{
				scaleHeight = psize / bmpHeight;
				scaleWidth = scaleHeight;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
			profileIconView.setImageBitmap(resizedBitmap);
		}else{
			
			Bitmap bm = AndroidUtils.getScaledBitmap(ApplicationContextManager.getInstance().getApplicationContext(), imageBytes, defaultScaleSize, defaultScaleSize);
			if(bm == null){
				return;
			}
			// At 70 or less, the result is forced to an exact defaultScaleSize square in raw
			// pixels. The aspect ratio and screen density are not applied on this path.
			profileIconView.setImageBitmap(Bitmap.createScaledBitmap(bm, defaultScaleSize, defaultScaleSize, false));
		}
	}

	/**
	 * Requests the profile photo of the contact, or hides the loading indicator if there is none.
	 *
	 * @param contactProfile
	 */
	private void makeProfilePhotoRequest(Contacts.Item contactProfile) {

		if(contactProfile!=null && contactProfile.getPhotos()!=null && contactProfile.getPhotos().getChildren().length>0){

			// The photo URL is read before the type check and is only used for the request when
			// the type matches.
			Photos.Item photo = contactProfile.getPhotos().getChildren()[0];
			String photoUrl = photo.getValue();

			// Only the first photo is considered, and only when its type is "profile", ignoring
			// case. Any other type just ends the loading state.
			if("profile".equalsIgnoreCase(photo.getType())){

				PubSub mPubSub = new PubSub() {	
					@Override
					protected void handle(int action, int requestId, Response resp) {
						
						if (action == C.ACTION_FETCHED && requestId == mPhotoTracker) {
							// The listener removes itself on the first matching reply, so each
							// request is handled at most once.
							unregister(C.ACTION_FETCHED);
							/* Check for error */
							if (resp.isError() == true || resp.getErrorText() != null) {
								hideProfileImageLoading();
								return;
							}
							/* Check the payload of the response */
							else if (resp.getPayload() == null) {
								hideProfileImageLoading();
								return;
							}
							else if (resp.getPayload() instanceof BinaryModel) {
								/* Since proper data found send it to client */
								BinaryModel bm = BinaryModel.cast(resp.getPayload());
								final byte[] imageBytes = bm.getData();
								// The loading indicator and the photo are updated by posting to a
								// Handler on mLooper rather than directly inside handle().
								Handler mHandler = new Handler(mLooper);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										hideProfileImageLoading();
										renderPhoto(imageBytes);
									}
								});
							}
						}
					}
				};
				// The listener is registered for ACTION_FETCHED before the request is raised on
				// ACTION_FETCH, so a reply cannot arrive before anyone is listening.
				mPubSub.register(C.ACTION_FETCHED);
				Request request = new Request(photoUrl);
				request.setParserType(C.TYPE_BINARY);
				// The tracker is set before raise for this request. handle() compares it with the
				// field, so once a later call overwrites mPhotoTracker, a listener from an earlier
				// request no longer matches.
				mPubSub.raise(C.ACTION_FETCH, mPhotoTracker = new java.util.Random().nextInt(), request);
			}else{
				hideProfileImageLoading();
			}
		}else{
			hideProfileImageLoading();
		}
	}

	/**
	 * Renders the data into appropriate fields and sets values in correct fields
	 * @param contactProfile
	 */
	private void render(Contacts.Item contactProfile){
		
		/** Summary field **/
		TextView profileSummaryView	= (TextView) findViewById(R.id.contact_summary);

		/** Title field **/
		TextView profileTitleView	= (TextView) findViewById(R.id.contact_summary_title);

		/** Organization field **/
		TextView profileOrganizationView = (TextView) findViewById(R.id.contact_summary_organization);


		String profileDisplayName = null;
		if(contactProfile.getDisplayName() != null){
			profileDisplayName = contactProfile.getDisplayName();
		}

		if(contactProfile != null) 
		{
			/* Set summary */
			if(profileDisplayName!=null){
				profileSummaryView.setText(profileDisplayName);
			}

			/* Get organization to set title and organization field*/
			Organizations.Item[] org =contactProfile.getOrganizations().getChildren();
			// With no organization, both the title and organization fields are hidden. Otherwise
			// only the first organization is used, and each field is hidden when its value is
			// empty.
			if(org.length > 0){
				String orgTitle = org[0].getTitle();
				String orgName = org[0].getName();
				if(orgTitle != null && orgTitle.length() > 0){
					profileTitleView.setText(orgTitle);

					/* Set visibility */
					profileTitleView.setVisibility(LinearLayout.VISIBLE);
				}else{
					/* Set visibility */
					profileTitleView.setVisibility(LinearLayout.GONE);
				}

				if(orgName != null && orgName.length() > 0){
					profileOrganizationView.setText(orgName);

					/* Set visibility */
					profileOrganizationView.setVisibility(LinearLayout.VISIBLE);
				}else{
					/* Set visibility */
					profileOrganizationView.setVisibility(LinearLayout.GONE);
				}
			}else{
				/* Set visibility */
				profileTitleView.setVisibility(LinearLayout.GONE);

				/* Set visibility */
				profileOrganizationView.setVisibility(LinearLayout.GONE);
			}

			/* Contact number */
			setPhoneNumber(contactProfile, layoutInflater);
			
			/* Address */
			setAddress(contactProfile, layoutInflater);

			/* Email */
			setEmails(contactProfile, layoutInflater);
			
			/* Bio */
			if(contactProfile.getProfileInfo() != null && contactProfile.getProfileInfo().getAboutMe() != null){
				setBio(contactProfile, layoutInflater);
			}
			
			/* Profile URL */
			setURL(contactProfile, layoutInflater);
			
			/* Website */
			setWebsite(contactProfile, layoutInflater);			
		}
	}

	/**
	 * Method containing logic to set email values and handle click of email entries, which opens a mail chooser.
	 *
	 * @param contactProfile
	 * @param layoutInflater
	 */
	private void setEmails(Contacts.Item contactProfile, LayoutInflater layoutInflater) {
		/* Set email label and value */
		final LinearLayout emailContainer = (LinearLayout) findViewById(R.id.emailContainer);
		
		/* Avoid duplicate entries by ensuring clean view is being created each time this is rendered */
		emailContainer.removeAllViews();
		if(contactProfile.getEmails() != null && contactProfile.getEmails().getChildren().length > 0){

			Emails.Item[] emails = contactProfile.getEmails().getChildren();
			int noOfEmails = emails.length;
			for(int index = 0; index < noOfEmails; index++){
				Emails.Item value = emails[index];		
				final String emailValue = value.getValue();
				// Empty or null addresses are skipped without adding a view.
				if(emailValue !=null && emailValue.length() >= 1  ){
					RelativeLayout emailEntryWrapper = (RelativeLayout) layoutInflater.inflate(R.layout.profile_label_description_rounded_corner, null);

					/* Set the label field to be email */
					TextView sectionLabel = (TextView) emailEntryWrapper.getChildAt(0);
					String emailLabel =  value.getType();
					// A missing or empty type is labelled "email".
					if(emailLabel == null || emailLabel.length() < 1 ){
						emailLabel = "email";
					}
					sectionLabel.setText(emailLabel);
					
					/* Set background image based on above through last entries */
					ViewHighlightController.enableHighlight(emailEntryWrapper, index, noOfEmails);

					/* Set value field */
					TextView valueView	= (TextView) emailEntryWrapper.getChildAt(1);
					valueView.setText(emailValue);

					/* Add above key value pair to the main container */
					emailContainer.addView(emailEntryWrapper);
					
					/* Add a transparent separator */
					if(index < (noOfEmails - 1)){
						emailContainer.addView(layoutInflater.inflate(R.layout.transparent_separator, null));
					}

					emailEntryWrapper.setClickable(true);
					emailEntryWrapper.setFocusable(true);
					emailEntryWrapper.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// SENDTO with a mailto: URI limits the chooser to apps that handle
							// email addresses.
							Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"+ emailValue));
							startActivity(Intent.createChooser(emailIntent, "Send mail..."));
						}
					});
					emailContainer.setVisibility(LinearLayout.VISIBLE);
				}
			}
		}
	}

	/**
	 * Method containing logic to set phone number values and handle click of phone numbers, which places a call.
	 *
	 * @param contactProfile
	 * @param layoutInflater
	 */
	private void setPhoneNumber(Contacts.Item contactProfile, LayoutInflater layoutInflater) {
		/* Set contact label and value */
		final LinearLayout phoneContainer = (LinearLayout) findViewById(R.id.phoneContainer);
		
		/* Avoid duplicate entries by ensuring clean view is being created each time this is rendered */
		phoneContainer.removeAllViews();
		if(contactProfile.getPhoneNumbers() != null && contactProfile.getPhoneNumbers().getChildren().length > 0){

			Phones.Item[] phoneNumbers = contactProfile.getPhoneNumbers().getChildren();
			int noOfPhoneNumbers = contactProfile.getPhoneNumbers().getChildren().length;
			for(int index = 0; index < noOfPhoneNumbers; index++){
				Phones.Item value = phoneNumbers[index];
				final String phone = value.getValue();
				// Values shorter than two characters get no entry. The separator test still uses
				// the full count, including skipped items.
				if(phone != null && phone.length() >= 2){
					RelativeLayout phoneNoEntryWrapper = (RelativeLayout) layoutInflater.inflate(R.layout.profile_label_description_rounded_corner, null);

					TextView sectionLabel = (TextView) phoneNoEntryWrapper.getChildAt(0);
					String phoneType = "phone";
					// The type is trimmed before the Fax comparison below, so " Fax " is also
					// treated as a fax.
					if(value.getType() != null){
						phoneType = value.getType().trim();
					}

					sectionLabel.setText(phoneType);
					
					/* Set background */
					ViewHighlightController.enableHighlight(phoneNoEntryWrapper, index, noOfPhoneNumbers);
									
					/* Value of phone  */
					TextView valueView	= (TextView) phoneNoEntryWrapper.getChildAt(1);
					valueView.setText(value.getValue());

					/* Add phone details to container */
					phoneContainer.addView(phoneNoEntryWrapper);
					
					/* Add a transparent separator */
					if(index < (noOfPhoneNumbers - 1)){
						phoneContainer.addView(layoutInflater.inflate(R.layout.transparent_separator, null));
					}

					/* If type is "Fax" avoid intent creation and click functionality */
					phoneNoEntryWrapper.setFocusable(true);
					// Fax entries stay focusable but get no click handler, and their call
					// indicator is hidden.
					if(!"Fax".equalsIgnoreCase(phoneType)){
					phoneNoEntryWrapper.setClickable(true);
					
						/* Handle on clicking contact to place a call*/
						phoneNoEntryWrapper.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_CALL dials directly instead of opening the dialer, which
								// requires the CALL_PHONE permission.
								Intent intent = new Intent(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:"+ phone));
								startActivity(intent);					
							}
						});
						((ImageView)phoneNoEntryWrapper.getChildAt(2)).setVisibility(View.VISIBLE);
					}
					else{
						/* If type is fax hide image shown while clicking */
						((ImageView)phoneNoEntryWrapper.getChildAt(2)).setVisibility(View.INVISIBLE);
					}

					phoneContainer.setVisibility(LinearLayout.VISIBLE);
				}
			}
		}
	}

	/**
	 * Method containing logic to add address to the appropriate section.
	 *
	 * @param contactProfile
	 * @param layoutInflater
	 */
	private void setAddress(Contacts.Item contactProfile, LayoutInflater layoutInflater) {
		/* Set Address label and value */
		LinearLayout pAddressContainer = (LinearLayout) findViewById(R.id.addressContainer);
		
		/* Avoid duplicate entries by ensuring clean view is being created each time this is rendered */
		pAddressContainer.removeAllViews();
		if(contactProfile.getAddresses() != null && contactProfile.getAddresses().getChildren().length > 0){

			Addresses.Item[] addresses = contactProfile.getAddresses().getChildren();
			int noOfAddress = contactProfile.getAddresses().getChildren().length;
			for(int index = 0; index < noOfAddress; index++){
				Addresses.Item address = addresses[index];
				
				String addressType = address.getType();
				String addressValue = address.getAddress1();
				String addressCity = address.getCity();
				// An entry is skipped only when every field is null or empty. One non-empty field,
				// even just the type, is enough to keep it.
				if((addressValue == null || addressValue.length() < 1) && (addressCity == null || addressCity.length() < 1) && (addressType == null || addressType.length() < 1) && (address.getAddress2() == null || address.getAddress2().length() < 1 ) && (address.getAddress3() == null || address.getAddress3().length() < 1 ) && (address.getStateOrProvince() == null || address.getStateOrProvince().length() < 1) && (address.getPostalCode() == null || address.getPostalCode().length() < 1) && (address.getCountry() == null || address.getCountry().length() < 1)){
					continue;
				}
				RelativeLayout pAddressEntryWrapper = (RelativeLayout) layoutInflater.inflate(R.layout.profile_label_description_rounded_corner, null);

				TextView sectionLabel =  (TextView) pAddressEntryWrapper.getChildAt(0);
				sectionLabel.setText("Address");
				ViewHighlightController.enableHighlight (pAddressEntryWrapper, index, 1);
				
				TextView valueView	= (TextView) pAddressEntryWrapper.getChildAt(1);

				// Two strings are built from the same address. addressValue is the multi-line text
				// shown on screen. addressMapValue is the single-line text passed to the map
				// screen, and it never includes address2, address3 or country.
				String addressMapValue = "";
				if(!AndroidUtils.isEmpty(address.getAddress1())){
					addressMapValue=address.getAddress1();
				}
				if(addressValue == null ) {
					addressValue = "";
				}

				String addressExt = "";
				// Minimum lengths differ by field. address2, state, postal code and country need
				// more than one character, address3 needs one, and city only needs to be non-null.
				if(address.getAddress2() != null && address.getAddress2().length() > 1){
					addressExt=addressExt+ address.getAddress2()+" \n";
				}
				if(address.getAddress3() != null && address.getAddress3().length() > 0){
					addressExt=addressExt + address.getAddress3() + " \n";
				}
				if(address.getCity() != null){
					addressExt=addressExt + address.getCity();
					addressMapValue += " "+ address.getCity();
				}
				// For example, address1 "L1", city "Town", state "ST" and postal "Z123" display as
				// "L1\nTown, ST, Z123". The map value becomes "L1 Town , ST Z123".
				if(address.getStateOrProvince() != null && address.getStateOrProvince().length() > 1){
					if(addressExt.length() > 1){
						addressExt=addressExt+", "+ address.getStateOrProvince();
						addressMapValue += " , "+ address.getStateOrProvince();

					}
					else{
						addressExt=addressExt+" "+ address.getStateOrProvince();
						addressMapValue += " , "+ address.getStateOrProvince();
					}
				}
				if(address.getPostalCode() != null && address.getPostalCode().length() > 1){
					if(addressExt.length() > 1){
						addressExt=addressExt+", "+address.getPostalCode();
					}
					else{
						addressExt=addressExt+" "+ address.getPostalCode();
					}
					addressMapValue += " "+ address.getPostalCode();
				}
				if(address.getCountry() != null && address.getCountry().length() > 1){
					addressExt=addressExt+ "\n" + address.getCountry();
				}
				if(addressExt.trim().length() > 0){
					// A one-character address1 is dropped in favour of the extension lines.
					if(addressValue.length() > 1){
						addressValue=addressValue+"\n"+addressExt.trim();
					}else{
						addressValue= addressExt.trim();
					}
				}
				
				// The entry is added and made clickable only if the final text is longer than one
				// character.
				if(addressValue != null && addressValue.length() > 1){
					final String viewAddress=addressMapValue;
					
					
					/* Add details to main container */
					valueView.setText(addressValue);
					pAddressContainer.addView(pAddressEntryWrapper);
					
					pAddressEntryWrapper.setClickable(true);
					pAddressEntryWrapper.setFocusable(true);
					pAddressEntryWrapper.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent navigationIntent = new Intent();
							String viewIntent = DubIntents.getDubIntent("EmbeddedMapViewRootVC");
							// The map action comes from metadata when configured there, otherwise
							// from DubIntents. The same lookup is used for the web view screens.
							if(!metaData.isEmpty() && metaData.containsKey("EmbeddedMapViewRootVC")){
								viewIntent = (String) metaData.get("EmbeddedMapViewRootVC");
							}
							navigationIntent.setAction(viewIntent);
							navigationIntent.putExtra("address", viewAddress);
							navigationIntent.putExtra("titleView", "Location");
							// The conference flag is forwarded so the next screen can keep the
							// conference styling.
							if(!AndroidUtils.isEmpty(module) && module.equalsIgnoreCase("fromConference")){
								navigationIntent.putExtra("module", "fromConference");
							}
							startActivity(navigationIntent);
						}
					});
					pAddressContainer.setVisibility(LinearLayout.VISIBLE);
				}
			}
		}
	}

	/**
	 * Method containing logic for displaying bio
	 * @param contactProfile
	 * @param layoutInflater
	 */
	private void setBio(Contacts.Item contactProfile, LayoutInflater layoutInflater) {
		/* Set Bio label and value */
		LinearLayout pBioContainer = (LinearLayout) findViewById(R.id.bioContainer);
		
		/* Avoid duplicate entries by ensuring clean view is being created each time this is rendered */
		pBioContainer.removeAllViews();
		if(contactProfile.getProfileInfo().getAboutMe() != null && contactProfile.getProfileInfo().getAboutMe().length() > 0){

			String bio = contactProfile.getProfileInfo().getAboutMe();
			// Every carriage return becomes a newline, so CRLF text gains blank lines. For
			// example, "a\r\nb" becomes "a\n\nb".
			bio = bio.replaceAll("\r", "\n");
			// Only the exact tag "<br />" is removed. Other forms of the break tag stay in the
			// text.
			bio = bio.replaceAll("<br />", "");

			RelativeLayout pBioEntryWrapper = (RelativeLayout) layoutInflater.inflate(R.layout.profile_label_description_rounded_corner, null);

			TextView sectionLabel =  (TextView) pBioEntryWrapper.getChildAt(0);
			sectionLabel.setText("Bio");
			
			/* Set background as the view is static */
			ViewHighlightController.enableHighlight(pBioEntryWrapper);

			/* Set bio details */
			TextView valueView	= (TextView) pBioEntryWrapper.getChildAt(1);
			valueView.setText(bio);

			/* Hide the click indicator image, since the bio is not clickable */
			((ImageView)pBioEntryWrapper.getChildAt(2)).setVisibility(View.INVISIBLE);

			/* Add details to main container */
			pBioContainer.addView(pBioEntryWrapper);
			
			pBioEntryWrapper.setClickable(true);
			pBioEntryWrapper.setFocusable(true);

			/* Make bio container visible */
			pBioContainer.setVisibility(LinearLayout.VISIBLE);
		}
	}

	/**
	 * Method containing logic for setting website along with click to open content in a web view
	 * @param contactProfile
	 * @param layoutInflater
	 */
	private void setWebsite(Contacts.Item contactProfile, LayoutInflater layoutInflater) {
		
		/* Set website */
		LinearLayout websiteContainer = (LinearLayout) findViewById(R.id.websiteContainer);
		
		/* Avoid duplicate entries by ensuring clean view is being created each time this is rendered */
		websiteContainer.removeAllViews();
		if(contactProfile.getUrls() != null && contactProfile.getUrls().getChildren().length > 0 ){

			Urls.Item[] urls = contactProfile.getUrls().getChildren();
			int urlsSize = urls.length;
			for(int index = 0; index < urlsSize; index++){
				Urls.Item url =urls[index];
				RelativeLayout websiteEntryWrapper = (RelativeLayout) layoutInflater.inflate(R.layout.profile_label_description_rounded_corner, null);

				TextView sectionLabel = (TextView) websiteEntryWrapper.getChildAt(0);
				sectionLabel.setText(" ");

				ViewHighlightController.enableHighlight(websiteEntryWrapper, index, urlsSize);
				
				TextView ValueView	= (TextView) websiteEntryWrapper.getChildAt(1);
				String website = url.getValue();
				// Entries whose value is blank or a single character get no view and no click
				// handler.
				if(website != null && website.trim().length() > 1){
					// Any value already starting with "http", including "https", is left as is.
					// The screen shows the raw value, and only the click target gets the prefix.
					if(!website.startsWith("http")){
						website = "http://" + url.getValue();
					}
				
				final String websiteUrl = website;
				
				/* Add the value to container */
				ValueView.setText(url.getValue());
				websiteContainer.addView(websiteEntryWrapper);
				
				/* Add a transparent separator */
				if(index < (urlsSize - 1)){
					websiteContainer.addView(layoutInflater.inflate(R.layout.transparent_separator, null));
				}

				websiteEntryWrapper.setClickable(true);
				websiteEntryWrapper.setFocusable(true);
				websiteEntryWrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent navigationIntent = new Intent();
						String viewIntent = DubIntents.getDubIntent("CustomWebViewRootVC");
						if(!metaData.isEmpty() && metaData.containsKey("CustomWebViewRootVC")){
							viewIntent = (String) metaData.get("CustomWebViewRootVC");
						}
						navigationIntent.setAction(viewIntent);
						navigationIntent.putExtra("url", websiteUrl);
						navigationIntent.putExtra("buttonText", "Back");
						navigationIntent.putExtra("webViewHeader", "Detail");
						if(!AndroidUtils.isEmpty(module) && module.equalsIgnoreCase("fromConference")){
							navigationIntent.putExtra("module", "fromConference");
						}
						startActivity(navigationIntent);				
					}
				});
				websiteContainer.setVisibility(LinearLayout.VISIBLE);
				}
			}			
		}
	}
	
	/**
	 * Method containing logic for setting the profile URL on the screen and opening it in a web view on click
	 * @param contactProfile
	 * @param layoutInflater
	 */
	private void setURL(Contacts.Item contactProfile, LayoutInflater layoutInflater) {
				
		/* Set website */
		LinearLayout websiteContainer = (LinearLayout) findViewById(R.id.urlContainer);
		
		/* Avoid duplicate entries by ensuring clean view is being created each time this is rendered */
		websiteContainer.removeAllViews();
		String profileUrl = contactProfile.getProfileUrl();
		if(profileUrl != null && profileUrl.length()>1){
			
			RelativeLayout websiteEntryWrapper = (RelativeLayout) layoutInflater.inflate(R.layout.profile_label_description_rounded_corner, null);

			TextView sectionLabel = (TextView) websiteEntryWrapper.getChildAt(0);
			sectionLabel.setText("My URL");

			// The profile URL is always a single entry, so it is highlighted as index 0 of 1.
			ViewHighlightController.enableHighlight(websiteEntryWrapper, 0, 1);

			TextView ValueView	= (TextView) websiteEntryWrapper.getChildAt(1);
			String website = profileUrl;
			if(website != null && website.trim().length() > 1){
				if(!website.startsWith("http")){
					website = "http://" + profileUrl;
				}
			
			final String websiteUrl = website;
			
			/* Add the value to container */
			ValueView.setText(Text.truncateForDisplay(profileUrl, 22));
			websiteContainer.addView(websiteEntryWrapper);
			
			websiteEntryWrapper.setClickable(true);
			websiteEntryWrapper.setFocusable(true);
			websiteEntryWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent navigationIntent = new Intent();
					String viewIntent = DubIntents.getDubIntent("CustomWebViewRootVC");
					if(!metaData.isEmpty() && metaData.containsKey("CustomWebViewRootVC")){
						viewIntent = (String) metaData.get("CustomWebViewRootVC");
					}
					navigationIntent.setAction(viewIntent);
					navigationIntent.putExtra("url", websiteUrl);
					navigationIntent.putExtra("buttonText", "Back");
					if(!AndroidUtils.isEmpty(module) && module.equalsIgnoreCase("fromConference")){
						navigationIntent.putExtra("module", "fromConference");
					}
					navigationIntent.putExtra("webViewHeader", "Detail");
					startActivity(navigationIntent);				
				}
			});
			websiteContainer.setVisibility(LinearLayout.VISIBLE);
			}			
		}
	}

	private void hideProfileImageLoading() {
		
		Runnable hideLoading = new Runnable(){
			@Override
			public void run() {
				if (profileIconViewFlipper != null) {
					// Child 1 of the flipper is shown whenever loading ends, whether or not a
					// photo arrived.
					profileIconViewFlipper.setDisplayedChild(1);
				}
			}
		};
		// Posting to mLooper lets this be called from the PubSub callback as well as from init and
		// render paths.
		Handler mHandler = new Handler(mLooper);
		mHandler.post(hideLoading);
	}
	
	/**
	 * Inflate the menu; this adds items to the action bar if it is present.
	 * 
	 * @param menu
	 *            Default Menu Ids
	 * @return Custom Menu Id
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuResId = R.menu.common_menu;
		if (metaData.containsKey("menu-resId")) {
			// Metadata may replace the menu. The value must be an Integer resource id.
			Integer integerValue = (Integer) metaData.get("menu-resId");
			menuResId = integerValue.intValue();
		}
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResId, menu);
		return true;
	}
	
	/**
	 * Gets called whenever an item in your options menu is selected.
	 * 
	 * @param item
	 *            MenuItem
	 * @return boolean true/false
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.refresh:
				int defaultDialogTitleResId = R.string.please_wait;
				int defaultDialogMsgResId = R.string.loading_configuration;
				if(metaData.containsKey("show-progress-dialog-title-resId")){
					Integer integerValue = (Integer) metaData.get("show-progress-dialog-title-resId");
					defaultDialogTitleResId = integerValue.intValue();
				}
				if(metaData.containsKey("show-progress-dialog-msg-resId")){
					Integer integerValue = (Integer) metaData.get("show-progress-dialog-msg-resId");
					defaultDialogMsgResId = integerValue.intValue();
				}
				// When opened from a conference, refresh uses the attendee loading message even if
				// metadata supplied one.
				if(!AndroidUtils.isEmpty(module) && module.equalsIgnoreCase("fromConference")){
					defaultDialogMsgResId = R.string.loading_attendeedetails;
				}
				showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId);
				// Refresh reuses the url from the launching intent.
				loginManager.getContactProfile(url, true, this);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
