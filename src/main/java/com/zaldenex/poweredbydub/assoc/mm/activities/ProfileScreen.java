/*
 * Shows the signed-in user's profile card: name, title, organization, photo, phones, addresses,
 * emails, bio and websites. It also lets the user edit the card when the "mycardmodule" config
 * allows it. init reads that config and the stored profile from LoginManager, starts an
 * asynchronous photo fetch over PubSub, and calls render, which rebuilds every section's rows. In
 * edit mode the rows start editor activities, and their results return to onActivityResult, which
 * applies them to the static working copy editableContactProfile and redraws it through
 * updateProfileInfo. Save sends that copy through updateProfile on a worker thread, handleResponse
 * adopts the profile in the reply, and Cancel drops the copy and redraws the stored profile.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.assoc.widgets.CustomAlertDialog;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class ProfileScreen extends ActivityScreen {
	/**
	 * Request codes for startActivityForResult, which onActivityResult switches on. ADD_REQUEST is
	 * never a request code here. insertAddRow sends it only as the "action" extra, while the add
	 * row starts the editor with its section's EDIT_ code, so an add result arrives in that
	 * section's branch.
	 */
	public static final int EDIT_EMAIL_REQUEST = 0;
	public static final int EDIT_ADDRESS_REQUEST = 1;
	public static final int EDIT_PHONE_REQUEST = 2;
	public static final int EDIT_WEBSITE_REQUEST = 3;
	public static final int ADD_REQUEST = 4;
	public static final int EDIT_BIO_REQUEST = 5;
	/**
	 * Boolean result extras read in onActivityResult. APPLY_DELETE removes the matching entry and
	 * APPLY_ADD appends a new one. When neither is set, the result edits an existing entry in
	 * place.
	 */
	public static final String APPLY_DELETE = "APPLY_DELETE";
	public static final String APPLY_ADD = "APPLY_ADD";
	/**
	 * Source of the stored profile (getProfile/setProfile), of the editable copy
	 * (getEditableProfile), and the channel for saving (updateProfile) and refreshing (login).
	 */
	private LoginManager loginManager = LoginManager.getInstance();

	/**
	 * Fallback label for the back button when the launching intent gives no back_button_name, or
	 * an empty one.
	 */
	private static String STRING_BACK_BUTTON_NAME = "Home";
	private String backButtonName;
	/**
	 * True between pressing Edit and pressing Save or Cancel. render and every row click listener
	 * read it when they run, not when they are created, so flipping it and re-rendering changes
	 * what taps do.
	 */
	private boolean editingProfile = false;
	/**
	 * Last profile shown from LoginManager or from a server reply; it is not the editable copy.
	 */
	private Contacts.Item profile = null;
	private Module myCardModule = null;
	/**
	 * isEditable makes the Edit button visible. isURLEdit is set when the config's editURL is
	 * longer than one character, and it makes Edit open that page in a web view instead of the
	 * in-app edit mode.
	 */
	boolean isEditable = false;
	boolean isURLEdit = false;
	String editURL = null;
	private Button buttonBack;
	private ViewFlipper profileIconViewFlipper;
	private ImageView profileIconView;
	/**
	 * Request id of the most recent photo fetch. The PubSub handler drops any reply carrying a
	 * different id, so only the latest request is rendered.
	 */
	private int mPhotoTracker;
	private String email;
	private String url;
	/**
	 * Copy of the last photo bytes, kept only when the screen was started with a "url" extra.
	 */
	private byte[] photo;
	/**
	 * The save button swaps between these two listeners. It starts with editButtonClick,
	 * onActivityResult switches it to updateButtonClick once a change is applied, and Cancel and
	 * updateProfile switch it back.
	 */
	private View.OnClickListener updateButtonClick;
	private View.OnClickListener editButtonClick;
	private Button saveProfileButton;
	private Menu refreshmenu;
	private LayoutInflater layoutInflater;

	/**
	 * Working copy that edits are applied to; null means there are no pending changes (see
	 * hasProfileChanged). Because it is static, every instance of this screen sees the same copy.
	 */
	private static Contacts.Item editableContactProfile;

	public ProfileScreen() {
	}

	/**
	 * Set to the display density at the end of init. renderPhoto multiplies the configured size by
	 * it to get pixels, so a density of 2.0 turns 80 into 160.5.
	 */
	private float mGestureScaleThreshold = 1;
	@Override
	public void init() {
		// Wires the screen from the intent extras, the "mycardmodule" config and the stored
		// profile. findViewById results are used without null checks, so the layout must contain
		// every id looked up here.
		layoutInflater = (LayoutInflater)getApplicationContext().getSystemService
				(Context. LAYOUT_INFLATER_SERVICE);
		buttonBack = (Button) findViewById(R.id.backButton);
		saveProfileButton = (Button) findViewById(R.id.saveProfile);
		// The button always starts labelled "Edit". It is only made visible when the config sets
		// isEditable; otherwise its visibility is whatever the layout declares.
		saveProfileButton.setText("Edit");
		TextView title = (TextView) findViewById(R.id.actiontitle);

		url = null;

		//----------------------------------------------------------------------------------
		//----------Initializing the editingProfile===Means not editing the profile---------
		//----------------------------------------------------------------------------------

		editingProfile = false;

		// A "url" extra does not change what is displayed. It only decides whether renderPhoto
		// keeps a copy of the photo bytes.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			backButtonName = getIntent().getExtras().getString("back_button_name");
			url = getIntent().getExtras().getString("url");
		}
		if (backButtonName == null || backButtonName.length() < 1) backButtonName = STRING_BACK_BUTTON_NAME;
		buttonBack.setText(backButtonName);
		profileIconView = (ImageView) findViewById(R.id.contact_photo);

		profileIconViewFlipper = (ViewFlipper) findViewById(R.id.contact_photo_container);
		// The module returned here is used without a null check, so the config must define
		// "mycardmodule".
		myCardModule = ApplicationContextManager.getInstance().getConfig("mycardmodule");
		isEditable = myCardModule.getBoolean("isEditable", false);
		editURL=myCardModule.getString("editURL", null);
		// An editURL of a single character does not count, because the test is length() > 1.
		if (editURL != null && editURL.length() > 1) {
			isURLEdit = true;
		}
		if (isEditable) {
			saveProfileButton.setVisibility(View.VISIBLE);
		}
		title.setText("Profile");
		profile = loginManager.getProfile();
		if (profile != null) {
			// The photo fetch is started before render so that it can run while the text sections
			// are built. Its result is drawn later on mLooper.
			makeProfilePhotoRequest(profile);
			render(profile);
		}

		// The back button doubles as Cancel. In edit mode it discards the working copy, restores
		// the Edit listener and labels, and redraws the stored profile. Outside edit mode it
		// closes the screen.
		buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//----------------------------------------------------------------
				//-----------Case to handle the Cancel functionality---------------
				//----------------------------------------------------------------
				if(editingProfile == true){
					editingProfile = false;
					editableContactProfile = null;
					// Needed because onActivityResult may have left the Save listener attached;
					// without this, the next tap would send an update instead of entering edit
					// mode.
					saveProfileButton.setOnClickListener(editButtonClick);
					buttonBack.setText(backButtonName);
					saveProfileButton.setText("Edit");
					profile = loginManager.getProfile();
					if (profile != null) {
						render(profile);
					}
				}else{
					finish();
				}
			}
		});

		// Save action. The screen itself is passed as the listener, so the server's reply comes
		// back through the IDubEventListener callbacks.
		updateButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateProfile(ProfileScreen.this);
			}
		};
		// With an editURL, Edit opens a web view on that page and never enters edit mode.
		// Otherwise it toggles edit mode and re-renders, so rows gain the add rows and the editing
		// behaviour of their listeners.
		editButtonClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isURLEdit){
					Intent navigationIntent = new Intent();
					// The DubIntents default action can be overridden by a "CustomWebViewRootVC"
					// entry in metaData.
					String viewIntent = DubIntents.getDubIntent("CustomWebViewRootVC");
					if (!metaData.isEmpty() && metaData.containsKey("CustomWebViewRootVC")) {
						viewIntent = (String) metaData.get("CustomWebViewRootVC");
					}
					navigationIntent.setAction(viewIntent);
					navigationIntent.putExtra("url", editURL);
					navigationIntent.putExtra("buttonText", "Back");
					navigationIntent.putExtra("webViewHeader", "Edit Profile");
					startActivity(navigationIntent);
				}else{
					if(editingProfile == true){
						editingProfile = false;
						buttonBack.setText(backButtonName);
						saveProfileButton.setText("Edit");
					}else{
						editingProfile = true;
						buttonBack.setText("Cancel");
						saveProfileButton.setText("Save");
					}
					// This redraws the stored profile, not editableContactProfile. Toggling also
					// leaves the working copy as it is, so pending edits stay hidden but are still
					// there.
					profile = loginManager.getProfile();
					if (profile != null) {
						render(profile);
					}
				}

			}
		};
		saveProfileButton.setOnClickListener(editButtonClick);
		// The density is read last, so a photo that arrives before this line is still scaled with
		// the default of 1.
		Context context = ApplicationContextManager.getInstance().getApplicationContext();
		mGestureScaleThreshold = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Leaves edit mode at once on the UI thread, then sends the working copy to the config's
	 * updateUrl on a worker thread, with the reply going to listener. If there are no edits, it
	 * just re-renders the stored profile and closes the progress dialog.
	 */
	private void updateProfile(final IDubEventListener listener) {
		try {
			// The Edit listener is restored first, so a second tap while the update is in flight
			// toggles edit mode instead of sending again.
			saveProfileButton.setOnClickListener(editButtonClick);

			int defaultDialogTitleResId = R.string.please_wait;
			int defaultDialogMsgResId = R.string.updating_profilecontactdetails;
			// The message resource can be replaced by an Integer resource id stored in metaData
			// under this key; the title always stays please_wait.
			if (metaData.containsKey("show-progress-update-dialog-msg-resId")) {
				Integer integerValue = (Integer) metaData.get("show-progress-update-dialog-msg-resId");
				defaultDialogMsgResId = integerValue;
			}

			showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId);
			//----------------------------------------------------------------
			//-----------Hiding Edit and cancel Buttons and setting  to normal------
			//----------------------------------------------------------------
			buttonBack.setText(backButtonName);
			saveProfileButton.setText("Edit");
			editingProfile = false;

			// Run on a separate thread

			Thread profileUpdateThread = new Thread() {

				@Override
				public void run() {

					// The config is read again on the worker thread, and the null check here
					// decides between sending and simply redrawing.
					Module myCardModule=ApplicationContextManager.getInstance().getConfig("mycardmodule");
					if(editableContactProfile!=null && myCardModule != null) {
						String updateUrl=myCardModule.getString("updateUrl", null);
						// With an updateUrl of one character or none, nothing is sent and only the
						// dialog is closed. In both cases the working copy is cleared just below,
						// so those edits are gone.
						if(updateUrl != null && updateUrl.length() > 1){
							loginManager.updateProfile(updateUrl, editableContactProfile, listener);
						}else{
							showProgressDialog(false, 0, 0);
						}
						editingProfile = false;
						editableContactProfile = null;
					}else{
						// No pending edits: the stored profile is redrawn and the dialog closed
						// without any network call.
						render(profile);
						showProgressDialog(false, 0, 0);
					}
				}
			};
			profileUpdateThread.start();
		}
		catch(Exception e) {
			// Any exception while setting up the update hides the save button for the rest of the
			// screen's life and closes the dialog.
			saveProfileButton.setVisibility(View.GONE);
			showProgressDialog(false, 0, 0);
		}
	}

	@Override
	public void handleResponse(Object object) {
		if (object instanceof Response) {
			Response response = (Response) object;
			// A response counts as failed when it is flagged as an error or carries any error
			// text, even if a payload is present.
			if (response.isError() || response.getErrorText() != null) {
				showProgressDialog(false, 0, 0);
				return;
			}
			if (response.getPayload() == null) {
				showProgressDialog(false, 0, 0);
				return;
			} else {
				showProgressDialog(false, 0, 0);
				if (response.getPayload() instanceof Contacts.Item) {
					Contacts.Item contact = (Contacts.Item) response.getPayload();
					if (contact != null) {
						profile = contact;
						makeProfilePhotoRequest(profile);
						render(profile);
						loginManager.setProfile(profile);
					}
				}
				else{
					// A Contacts list with no children leaves the current profile and screen as
					// they were.
					Contacts c = Contacts.cast(response.getPayload());
					if (c != null) {
						Contacts.Item[] contacts = c.getChildren();
						if (contacts.length > 0) {
							profile = contacts[0];
							makeProfilePhotoRequest(profile);
							render(profile);
							loginManager.setProfile(profile);
						}
					}
				}
			}
		}
	}

	/**
	 * Scales the photo in one of two ways, depending on the "image-scale-size" metaData string,
	 * which defaults to 70 and must parse as an int. Above 70 the image keeps its aspect ratio and
	 * its longer side becomes size times density plus 0.5 pixels. At 70 or below it is stretched
	 * to exactly size by size pixels.
	 */
	private void renderPhoto(byte[] b) {
		if ((url != null) && (b != null)) {
			photo = b.clone();
		}

		int defaultScaleSize = 70;
		if (metaData.containsKey("image-scale-size")) {
			String integerValue = (String) metaData.get("image-scale-size");
			defaultScaleSize = Integer.parseInt(integerValue);
		}
		// Only sizes above 70 take the density-aware path. With size 80 and density 2, psize is
		// 160.5, so a 200x100 image gets scale 0.8025 on both axes and becomes about 160x80.
		if(defaultScaleSize > 70 ) {
			Bitmap imageBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			// Bytes that decode to no image leave the photo view as it is.
			if (imageBitmap == null) {
				return;
			}

			int bmpWidth = imageBitmap.getWidth(); 
			int bmpHeight = imageBitmap.getHeight(); 

			float psize = (float)defaultScaleSize*mGestureScaleThreshold + 0.5f;
			float scaleWidth;
			float scaleHeight;
			// The longer side sets the single scale factor applied to both axes; a square image
			// uses its width.
			if(bmpWidth >= bmpHeight) {
				scaleWidth = psize / bmpWidth;
				scaleHeight = scaleWidth;
			}
			else {
				scaleHeight = psize / bmpHeight;
				scaleWidth = scaleHeight;
			}
			Matrix matrix = new Matrix(); 

			// resize the bit map 
			matrix.postScale(scaleWidth, scaleHeight); 

			// The last argument turns on filtering, so the down-scaled image is smoothed instead
			// of sampled pixel by pixel.
			Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true); 

			profileIconView.setImageBitmap(resizedBitmap);
		}
		else {
			// In this path density is ignored. A 70 setting gives a 70x70 pixel image whatever the
			// source's aspect ratio, because createScaledBitmap forces both sides to the same
			// size.
			Bitmap bm = AndroidUtils.getScaledBitmap(ApplicationContextManager.getInstance().getApplicationContext(), b, defaultScaleSize, defaultScaleSize);
			if (bm == null) {
				return;
			}
			profileIconView.setImageBitmap(Bitmap.createScaledBitmap(bm, defaultScaleSize, defaultScaleSize, false));
		}

	}

	/**
	 * Fetches only the first photo, and only when its type is "profile" in any letter case; every
	 * other case just shows the flipper's second child. A listener is registered on PubSub, then
	 * the fetch is raised with a random id. The listener handles one matching reply and posts the
	 * photo drawing to mLooper.
	 */
	private void makeProfilePhotoRequest(Contacts.Item contactProfile) {
		if (contactProfile == null || contactProfile.getPhotos() == null || contactProfile.getPhotos().getChildren().length <= 0) {
			hideProfileImageLoading();
			return;
		}

		Photos.Item photo = contactProfile.getPhotos().getChildren()[0];
		String photoUrl = photo.getValue();
		if ("profile".equalsIgnoreCase(photo.getType())) {
			// A random request id tags this request so its response can be told apart from other
			// listeners on ACTION_FETCHED.
			int requestType = new Random().nextInt();
			PubSub mPubSub = new PubSub() {
				@Override
				protected void handle(int action, int requestId, final Response resp) {
					// Replies for other actions or ids are ignored, and the listener stays
					// registered for them, so an older request's reply cannot replace a newer
					// photo.
					if (action != C.ACTION_FETCHED || requestId != mPhotoTracker) {
						return;
					}
					// The listener removes itself before looking at the reply, so it handles at
					// most one matching response, whether that response fails or succeeds.
					unregister(C.ACTION_FETCHED);
					if (resp.isError() || resp.getErrorText() != null) {
						hideProfileImageLoading();
						return;
					}
					if (resp.getPayload() == null) {
						hideProfileImageLoading();
						return;
					} else {
						if (resp.getPayload() instanceof BinaryModel) {
							final BinaryModel bm = BinaryModel.cast(resp.getPayload());
							final byte[] b = bm.getData();
							// The drawing is posted to this screen's mLooper instead of being done
							// inside handle(), so the image view is touched on that looper's
							// thread.
							Handler mHandler = new Handler(ProfileScreen.this.mLooper);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									hideProfileImageLoading();
									renderPhoto(b);
								}
							});
						}
					}
				}
			};
			mPubSub.register(C.ACTION_FETCHED);

			Request r = new Request(photoUrl);
			// The request is raised on ACTION_FETCH, and its response is expected on ACTION_FETCHED
			// with the same type.
			r.setParserType(C.TYPE_BINARY);
			// The tracker must be set before raise(), or a fast response would fail the request id check
			// in handle() and be lost. The listener is also registered before raising for the same
			// reason.
			mPhotoTracker = requestType;
			mPubSub.raise(C.ACTION_FETCH, mPhotoTracker, r);
		} else {
			hideProfileImageLoading();
		}
	}

	/**
	 * Fills the header from the display name and the first organization only, then rebuilds the
	 * sections in the order phone, address, email, bio, website. Each set-method clears its
	 * container first, so calling render again replaces the rows instead of adding to them.
	 */
	private void render(Contacts.Item contactProfile) {
		TextView profileSummaryView = (TextView)findViewById(R.id.contact_summary);
		TextView profileTitleView = (TextView)findViewById(R.id.contact_summary_title);
		TextView profileOrganizationView = (TextView)findViewById(R.id.contact_summary_organization);
		String profileDisplayName = null;

		if(contactProfile.getDisplayName()!=null){
			profileDisplayName = contactProfile.getDisplayName();
		}

		if (contactProfile != null) {
			if(profileDisplayName!=null){
				profileSummaryView.setText(profileDisplayName);
			}
			// getOrganizations() is used without a null check, so the profile must carry an
			// organizations list, even an empty one. Title and organization are each hidden when
			// empty, and both are hidden when there is no organization.
			Organizations.Item[] org=contactProfile.getOrganizations().getChildren();
			if(org.length > 0) {
				String orgTitle=org[0].getTitle();
				String orgName=org[0].getName();
				if(orgTitle!=null && orgTitle.length() > 0){
					profileTitleView.setText(orgTitle);
					profileTitleView.setVisibility(View.VISIBLE);
				}else{
					profileTitleView.setVisibility(View.GONE);
				}
				if(orgName!=null && orgName.length() > 0){
					profileOrganizationView.setText(orgName);
					profileOrganizationView.setVisibility(View.VISIBLE);
				}else{
					profileOrganizationView.setVisibility(View.GONE);
				}


			}else{
				profileTitleView.setVisibility(View.GONE);
				profileOrganizationView.setVisibility(View.GONE);
			}

			setPhoneNumber(contactProfile, layoutInflater);
			setAddress(contactProfile, layoutInflater);
			setEmails(contactProfile,layoutInflater);
			// setBio is only called when the profile info and its aboutMe text are both present.
			if(contactProfile.getProfileInfo() != null){
				if(contactProfile.getProfileInfo().getAboutMe() != null)
					setBio(contactProfile,layoutInflater);
			}

			setWebsite(contactProfile,layoutInflater);
		}



	}

	/**
	 * Rebuilds the email rows. Empty values are skipped, but they still advance the index used for
	 * highlight positions and separators. In edit mode, a "+" row is added while the count is
	 * below the config maximum, which defaults to 5. A config flag can make a tap on the first
	 * email ask for confirmation before its editor opens.
	 */
	private void setEmails(Contacts.Item contactProfile,
			LayoutInflater inflater) {
		boolean emailDisplayed=false;
		boolean firstEmailIsLogin=false;
		boolean isEmailProfileEditing=editingProfile;
		LinearLayout emailContainer = (LinearLayout) findViewById(R.id.emailContainer);
		emailContainer.removeAllViews();
		final TextView label = (TextView) findViewById(R.id.emailtitle);
		label.setText("Email");
		String emailDetailsIntent = DubIntents.getDubIntent("ProfileEmailRootVC");
		// Defaults for the confirmation dialog used when the first email is the login. Both can be
		// overridden from metaData, the title as a string resource id and the message as a string.
		String primaryEmailTitle = getString(R.string.please_wait);
		String primaryEmailMsg = "Are you sure";

		//---------------------------------------------------------------
		//------------------Hiding the label until an entry is shown-----
		//---------------------------------------------------------------
		label.setVisibility(View.GONE);

		if (!metaData.isEmpty()) {
			if (metaData.containsKey("ProfileEmailRootVC")) {
				emailDetailsIntent = (String) metaData.get("ProfileEmailRootVC");
			}
			if (metaData.containsKey("show-primary-email-title-resId")) {
				Integer integerValue = (Integer) metaData.get("show-primary-email-title-resId");
				primaryEmailTitle =  getString(integerValue);
			}
			if (metaData.containsKey("show-primary-email-msg")) {
				primaryEmailMsg =  (String) metaData.get("show-primary-email-msg");
			}
		}

		final String profileEmailIntent = emailDetailsIntent;
		final String primaryEmailMessage = primaryEmailMsg;
		final String primaryEmailMsgTitle = primaryEmailTitle;
//-----------------------------------------------------------------------------------------------
//----To check whether the first email is the one used for login---------------------------------
//-----------------------------------------------------------------------------------------------		
		String firstEmailIsLoginValue = myCardModule.getString("firstEmailIsLogin","email", "false");
		if(firstEmailIsLoginValue.equalsIgnoreCase("true")){
			firstEmailIsLogin = true;
		}
		final boolean isfirstEmailIsLogin = firstEmailIsLogin;
		if(contactProfile.getEmails() != null){
			if(contactProfile.getEmails().getChildren().length > 0){
				//---------------------------------------------------------------
				//------------------Showing the label----------------------------
				//---------------------------------------------------------------
				label.setVisibility(View.VISIBLE);
				final Emails.Item[] emails = contactProfile.getEmails().getChildren();
				final int noOfEmails = emails.length;
				// In edit mode the display size reserves one extra slot for the add row. With 2
				// emails and max 5 it becomes 3. At or above the maximum, the local editing flag
				// is turned off, so no add row appears.
				int emailsDisplaySize = emails.length;
				if(isEmailProfileEditing){
					String maxEmailsValue = myCardModule.getString("max","email", "5");
					int maxEmails = Integer.parseInt(maxEmailsValue);
					if(noOfEmails < maxEmails){
						emailsDisplaySize = emailsDisplaySize + 1;
					}else{
						isEmailProfileEditing = false;
					}
				}
				for (int index=0; index<noOfEmails; index++) {
					final Emails.Item value = emails[index];
					// This overwrites the field on every pass, so after the loop the field holds
					// the last email read, including an empty one that is then skipped.
					email = value.getValue();
					final String emailValue = email;
					final String emailTypeValue = value.getType();
					final int emailIndex = index;
					if ((email == null || email.length()< 1)) continue;
					emailDisplayed=true;
					final RelativeLayout emailEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
					TextView sectionLabel = (TextView) emailEntryWrapper.getChildAt(0);
					String emailLabel = value.getType();
					if (emailLabel == null || emailLabel.length() <1) emailLabel = "";
					sectionLabel.setText(emailLabel);
					ViewHighlightController.enableHighlight(emailEntryWrapper, index, emailsDisplaySize);

					TextView valueView = (TextView) emailEntryWrapper.getChildAt(1);
					valueView.setText(email);

					emailContainer.addView(emailEntryWrapper);
					// A separator follows each row except one in the last slot. When an add row
					// takes the last slot, even the final email gets a separator before it.
					if(index < emailsDisplaySize - 1 )
					{
						emailContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
					}
					ImageView image = (ImageView) emailEntryWrapper.getChildAt(2);
					image.setVisibility(View.INVISIBLE);

					emailEntryWrapper.setClickable(true);
					emailEntryWrapper.setFocusable(true);

					emailEntryWrapper.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(editingProfile==true){
								// emailIndex is the array position, so the confirmation appears
								// only when the entry at position 0 is non-empty and tapped.
								if(isfirstEmailIsLogin == true && emailIndex == 0){
									showSelectorDialog(primaryEmailMsgTitle,primaryEmailMessage,profileEmailIntent,noOfEmails,emailValue,emailTypeValue);
								}else{
									if(profileEmailIntent != null && profileEmailIntent.length() > 0){
										Intent navigationIntent = new Intent();
										navigationIntent.setAction(profileEmailIntent);
										navigationIntent.putExtra("title", "Edit Email");
										navigationIntent.putExtra("fieldtype", "EMAIL");
										navigationIntent.putExtra("data", emailValue);
										navigationIntent.putExtra("type", emailTypeValue);
										// "size" is the full array length, including any empty
										// entries that were not shown.
										navigationIntent.putExtra("size", noOfEmails);
										startActivityForResult(navigationIntent, EDIT_EMAIL_REQUEST);                        
									}
								}

							}
						}
					});

					emailContainer.setVisibility(View.VISIBLE);
				}
				// The add row is appended after the entries only if at least one email was shown.
				// Otherwise the block below adds it on its own as position 0 of 1.
				if(isEmailProfileEditing && (emailDisplayed == true)){
					RelativeLayout emailEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
					// An email add comes back through the EDIT_EMAIL_REQUEST branch with APPLY_ADD
					// set.
					insertAddRow(emailContainer,emailEntryWrapper,profileEmailIntent,"Add Email", ADD_REQUEST,EDIT_EMAIL_REQUEST, noOfEmails, emailsDisplaySize);
				}
			}
		}

		// This also covers a null or empty email list. In that case the maximum check never ran,
		// so edit mode always produces the lone add row.
		if(isEmailProfileEditing && (emailDisplayed == false)){
			//---------------------------------------------------------------
			//------------------Showing the label----------------------------
			//---------------------------------------------------------------
			label.setVisibility(View.VISIBLE);
			RelativeLayout emailEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
			insertAddRow(emailContainer,emailEntryWrapper,profileEmailIntent,"Add Email", ADD_REQUEST,EDIT_EMAIL_REQUEST,0,1);
			emailContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the phone rows the same way as the emails, with the "max" for "phone" defaulting to
	 * 5. A row's label is its trimmed type, or "phone" when the type is null.
	 */
	private void setPhoneNumber(Contacts.Item contactProfile,
			LayoutInflater inflater) {
		boolean phoneDisplayed=false;
		boolean isPhoneProfileEditing = editingProfile;

		LinearLayout phoneContainer = (LinearLayout) findViewById(R.id.phoneContainer);
		phoneContainer.removeAllViews();
		final TextView label = (TextView) findViewById(R.id.phonetitle);
		label.setText("Phone");
		//---------------------------------------------------------------
		//------------------Hiding the label until an entry is shown-----
		//---------------------------------------------------------------
		label.setVisibility(View.GONE);


		String phoneDetailsIntent = DubIntents.getDubIntent("ProfilePhoneRootVC");
		if (!metaData.isEmpty() && metaData.containsKey("ProfilePhoneRootVC")) {
			phoneDetailsIntent = (String) metaData.get("ProfilePhoneRootVC");
		}
		final String profilePhoneIntent  = phoneDetailsIntent;

		if(contactProfile.getPhoneNumbers() != null){
			if(contactProfile.getPhoneNumbers().getChildren().length > 0){
				//---------------------------------------------------------------
				//------------------Showing the label----------------------------
				//---------------------------------------------------------------
				label.setVisibility(View.VISIBLE);
				final Phones.Item[] phoneNumbers = contactProfile.getPhoneNumbers().getChildren();
				final int noOfPhoneNumbers = contactProfile.getPhoneNumbers().getChildren().length;
				int phonesDisplaySize = noOfPhoneNumbers;
				if(isPhoneProfileEditing){
					// With 3 numbers and max 5 the display size is 4, and the add row later takes
					// position 3 of 4.
					String maxValue = myCardModule.getString("max","phone", "5");
					int maxPhones = Integer.parseInt(maxValue);
					if(noOfPhoneNumbers < maxPhones){
						phonesDisplaySize = phonesDisplaySize + 1;
					}else{
						isPhoneProfileEditing = false;
					}
				}
				for (int index=0; index<noOfPhoneNumbers; index++) {
					Phones.Item value = phoneNumbers[index];
					String phone = value.getValue();
					if (phone == null || phone.length()<1) continue;
					phoneDisplayed=true;
					RelativeLayout phoneNoEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
					final TextView sectionLabel = (TextView) phoneNoEntryWrapper.getChildAt(0);
					String phoneType = "phone";
					if(value.getType()!=null){
						phoneType = value.getType().trim();
					}
					sectionLabel.setText(phoneType);
					ViewHighlightController.enableHighlight(phoneNoEntryWrapper, index, phonesDisplaySize);
					final TextView valueView = (TextView) phoneNoEntryWrapper.getChildAt(1);
					valueView.setText(value.getValue());
					final String phoneValue = value.getValue();
					// The untrimmed type is passed to the editor, so that the type returned in the
					// result still matches the stored one through sameType in onActivityResult.
					final String phonetype = value.getType();
					phoneContainer.addView(phoneNoEntryWrapper);
					if(index < phonesDisplaySize - 1)
					{
						phoneContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
					}
					ImageView image = (ImageView) phoneNoEntryWrapper.getChildAt(2);
					image.setVisibility(View.INVISIBLE);
					phoneNoEntryWrapper.setFocusable(true);
					phoneNoEntryWrapper.setClickable(true);
					phoneNoEntryWrapper.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(editingProfile == true && profilePhoneIntent != null && profilePhoneIntent.length() > 0){
								Intent navigationIntent = new Intent();
								navigationIntent.setAction(profilePhoneIntent);
								navigationIntent.putExtra("title", "Edit Phone");
								navigationIntent.putExtra("data", phoneValue);
								navigationIntent.putExtra("type", phonetype);
								// "size" is the full number of phone entries, empty ones included.
								navigationIntent.putExtra("size", noOfPhoneNumbers);
								startActivityForResult(navigationIntent, EDIT_PHONE_REQUEST);                        
							}
						}
					});

					phoneContainer.setVisibility(View.VISIBLE);
				}
				if(isPhoneProfileEditing && (phoneDisplayed == true)){
					RelativeLayout phoneNoEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
					insertAddRow(phoneContainer,phoneNoEntryWrapper,profilePhoneIntent,"Add Phone", ADD_REQUEST,EDIT_PHONE_REQUEST, noOfPhoneNumbers,phonesDisplaySize);
				}
			}
		}
		if(isPhoneProfileEditing && (phoneDisplayed== false)){
			//---------------------------------------------------------------
			//------------------Showing the label----------------------------
			//---------------------------------------------------------------
			label.setVisibility(View.VISIBLE);
			RelativeLayout phoneNoEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
			insertAddRow(phoneContainer,phoneNoEntryWrapper,profilePhoneIntent,"Add Phone", ADD_REQUEST,EDIT_PHONE_REQUEST,0,1);
			phoneContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Shows the bio as one row with an empty label and no add row. A tap in edit mode opens the
	 * bio editor. The stored text uses "\r<br />" line breaks, which are turned back into newlines
	 * here.
	 */
	private void setBio(Contacts.Item contactProfile,
			LayoutInflater inflater) {
		boolean isEditingProfile = editingProfile;
		LinearLayout pBioContainer = (LinearLayout) findViewById(R.id.bioContainer);
		pBioContainer.removeAllViews();
		final TextView label = (TextView) findViewById(R.id.biotitle);
		label.setText("Bio");

		//---------------------------------------------------------------
		//------------------Hiding the label until an entry is shown-----
		//---------------------------------------------------------------
		label.setVisibility(View.GONE);

		String bioDetailsIntent = DubIntents.getDubIntent("ProfileBioRoot");
		if (!metaData.isEmpty() && metaData.containsKey("ProfileBioRootVC")) {
			bioDetailsIntent = (String) metaData.get("ProfileBioRootVC");
		}
		final String profileBioIntent = bioDetailsIntent;

		if(contactProfile.getProfileInfo().getAboutMe() != null && contactProfile.getProfileInfo().getAboutMe().length() > 0){
			String bioValue = (contactProfile.getProfileInfo().getAboutMe());
			// Reverses what onActivityResult stores. "a\r<br />b" loses "<br />" to become "a\rb",
			// and then "\r" becomes "\n", giving "a\nb".
			bioValue = bioValue.replaceAll("<br />", "");
			bioValue = bioValue.replaceAll("\r","\n");

			//---------------------------------------------------------------
			//------------------Showing the label----------------------------
			//---------------------------------------------------------------
			label.setVisibility(View.VISIBLE);

			RelativeLayout pBioEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
			final TextView sectionLabel = (TextView) pBioEntryWrapper.getChildAt(0);
			String bioLabel = "";
			sectionLabel.setText(bioLabel);
			sectionLabel.setVisibility(View.VISIBLE);
			final TextView valueView = (TextView) pBioEntryWrapper.getChildAt(1);
			valueView.setText(bioValue);
			valueView.setVisibility(View.VISIBLE);

			ImageView image = (ImageView) pBioEntryWrapper.getChildAt(2);
			image.setVisibility(View.INVISIBLE);
			ViewHighlightController.enableHighlight(pBioEntryWrapper);

			pBioContainer.addView(pBioEntryWrapper);
			pBioEntryWrapper.setClickable(true);
			pBioEntryWrapper.setFocusable(true);
			pBioEntryWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode a tap opens the bio editor.
					if (editingProfile) {
						// The editor receives only a title, not the current text; its result is
						// read from APPLY_VALUES in onActivityResult.
						startActivityForResult(new Intent(profileBioIntent).putExtra("title", "Edit Bio"), EDIT_BIO_REQUEST);
					}
				}
			});
			pBioContainer.setVisibility(View.VISIBLE);
		}			
	}

	/**
	 * Rebuilds the address rows. An entry whose fields are all empty is skipped and counted in
	 * addindex, and later highlight positions subtract that count. With 3 addresses where the
	 * second is blank, editing and max 5, the display size is 4. The first row gets position 0 of
	 * 4 and the third gets 2 - 1 = 1 of 3.
	 */
	private void setAddress(Contacts.Item contactProfile,
			LayoutInflater inflater) {
		boolean addressDisplayed=false;
		boolean isAddressProfileEditing = editingProfile;

		LinearLayout pAddressContainer = (LinearLayout) findViewById(R.id.addressContainer);
		pAddressContainer.removeAllViews();
		final TextView label = (TextView) findViewById(R.id.addresstitle);
		label.setText("Address");

		//---------------------------------------------------------------
		//------------------Hiding the label until an entry is shown-----
		//---------------------------------------------------------------
		label.setVisibility(View.GONE);


		String addressDetailsIntent = DubIntents.getDubIntent("ProfileAddressRootVC");
		if (!metaData.isEmpty() && metaData.containsKey("ProfileAddressRootVC")) {
			addressDetailsIntent = (String) metaData.get("ProfileAddressRootVC");
		}

		final String profileAddressIntent = addressDetailsIntent;



		if(contactProfile.getAddresses() != null){
			if(contactProfile.getAddresses().getChildren().length > 0){

				final Addresses.Item[] addresses = contactProfile.getAddresses().getChildren();
				final int noOfAddress = contactProfile.getAddresses().getChildren().length;
				int addressDisplaySize=noOfAddress;

				if(isAddressProfileEditing){
					String maxValue = myCardModule.getString("max","address", "5");
					int maxAddresses = Integer.parseInt(maxValue);
					if(noOfAddress < maxAddresses){
						addressDisplaySize = addressDisplaySize + 1;
					}else{
						isAddressProfileEditing = false;
					}

				}
				int addindex=0;
				for (int index=0; index<noOfAddress; index++) {
					final Addresses.Item address = addresses[index];
					final String addressType = address.getType();
					final String addressValue = address.getAddress1();
					final String addressCity = address.getCity();
					// An entry is skipped only when the street lines, city, type, state, postal
					// code and country are all null or empty; any one non-empty field keeps it.
					if((addressValue==null || addressValue.length() < 1) &&
							(addressCity==null || addressCity.length() < 1) &&
							(addressType==null || addressType.length() < 1) &&
							(address.getAddress2()== null || address.getAddress2().length()<1) &&
							(address.getAddress3() == null || address.getAddress3().length() <1) &&
							(address.getStateOrProvince() == null || address.getStateOrProvince().length() <1) &&
							(address.getPostalCode() == null || address.getPostalCode().length() <1) &&
							(address.getCountry() == null || address.getCountry().length() <1)){
						addindex=addindex+1;
						continue;
					}
					final int addressIndex = index;
					label.setVisibility(View.VISIBLE);
					addressDisplayed=true;
					RelativeLayout pAddressEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
					final TextView sectionLabel = (TextView) pAddressEntryWrapper.getChildAt(0);
					sectionLabel.setText(addressType);
					ViewHighlightController.enableHighlight(pAddressEntryWrapper, index - addindex, addressDisplaySize - addindex);
					TextView valueView = (TextView) pAddressEntryWrapper.getChildAt(1);
					String addressMapValue = "";
					if (!AndroidUtils.isEmpty(address.getAddress1())) addressMapValue=address.getAddress1();
					
					String address1 = addressValue;
					if(addressValue == null)
						address1 = "";
					
					// build address string.
					String addressExt = "";
					if(address.getAddress2()!=null && address.getAddress2().length()>0) addressExt+= address.getAddress2()+" \n";
					if(address.getAddress3()!=null && address.getAddress3().length()>0) addressExt+= address.getAddress3()+" \n";
					if(address.getCity() != null){
						addressExt=addressExt+address.getCity();
						addressMapValue += " "+address.getCity();
					}
					if(address.getStateOrProvince()!=null && address.getStateOrProvince().length()>1) {
						// When nothing precedes the state, it is joined with a space instead of ",
						// ". The trim further below then removes that leading space.
						if(addressExt.length() > 1){
							addressExt=addressExt+", "+address.getStateOrProvince();
							addressMapValue += " , "+address.getStateOrProvince();
						}else {
							addressExt=addressExt+" "+address.getStateOrProvince();		
							addressMapValue += "  "+address.getStateOrProvince();
						}
					}
					if(address.getPostalCode() != null && address.getPostalCode().length()>1){
						if(addressExt.length() > 1){
							addressExt=addressExt+", "+address.getPostalCode();
						}else {
							addressExt=addressExt+" "+address.getPostalCode();		
						}
						addressMapValue += " "+address.getPostalCode();
					}
					if(address.getCountry()!= null && address.getCountry().length() >1) addressExt=addressExt+"\n"+address.getCountry();
					if(addressExt.trim().length() > 0){
						if(address1.length() > 1) address1=address1+"\n"+addressExt.trim();
						else address1 = addressExt.trim();
					}
					// The row is added only when the built text is longer than one character, so
					// an entry with only a type set counts as displayed but adds no row.
					if(address1!= null && address1.length() > 1){
						valueView.setText(address1);


						pAddressContainer.addView(pAddressEntryWrapper);
						if(index < addressDisplaySize - 1)
						{
							pAddressContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
						}
						ImageView image = (ImageView) pAddressEntryWrapper.getChildAt(2);
						image.setVisibility(View.INVISIBLE);

						pAddressEntryWrapper.setClickable(true);
						pAddressEntryWrapper.setFocusable(true);
						pAddressEntryWrapper.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(editingProfile == true && profileAddressIntent != null && profileAddressIntent.length() > 0){
									Intent navigationIntent = new Intent();
									navigationIntent.setAction(profileAddressIntent);
									navigationIntent.putExtra("title", "Edit Address");
									// The editor receives the array position and the type, not the
									// text. onActivityResult reads that position back from
									// values.get(0) to find the entry.
									navigationIntent.putExtra("index", addressIndex);
									navigationIntent.putExtra("type", addressType);
									navigationIntent.putExtra("size", noOfAddress);
									startActivityForResult(navigationIntent, EDIT_ADDRESS_REQUEST);                        
								}						}
						});

						pAddressContainer.setVisibility(View.VISIBLE);
					}
				}

				if (isAddressProfileEditing && (addressDisplayed == true)){
					RelativeLayout pAddressEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
					// This add row's position uses the raw counts, not ones reduced by addindex.
					insertAddRow(pAddressContainer,pAddressEntryWrapper,profileAddressIntent,"Add Address", ADD_REQUEST, EDIT_ADDRESS_REQUEST,noOfAddress,addressDisplaySize);
				}
			}
		}
		if(isAddressProfileEditing && (addressDisplayed==false)){
			//---------------------------------------------------------------
			//------------------Showing the label----------------------------
			//---------------------------------------------------------------
			label.setVisibility(View.VISIBLE);
			RelativeLayout pAddressEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
			insertAddRow(pAddressContainer,pAddressEntryWrapper,profileAddressIntent,"Add Address", ADD_REQUEST, EDIT_ADDRESS_REQUEST,0,1);
			pAddressContainer.setVisibility(View.VISIBLE);
		}
	}

	private void setWebsite(Contacts.Item contactProfile,
			LayoutInflater inflater) {
		boolean websiteDisplayed=false;
		boolean isWebsiteProfileEditing = editingProfile;
		LinearLayout websiteContainer = (LinearLayout) findViewById(R.id.websiteContainer);
		websiteContainer.removeAllViews();
		final TextView label = (TextView) findViewById(R.id.websitetitle);
		label.setText("Website / Blog");

		//---------------------------------------------------------------
		//------------------Hiding the label until an entry is shown-----
		//---------------------------------------------------------------
		label.setVisibility(View.GONE);


		String websiteDetailsIntent = DubIntents.getDubIntent("ProfileWebsiteRootVC");
		if (!metaData.isEmpty() && metaData.containsKey("ProfileWebsiteRootVC")) {
			websiteDetailsIntent = (String) metaData.get("ProfileWebsiteRootVC");
		}
		final String profileWebsiteIntent  = websiteDetailsIntent;
		if(contactProfile.getUrls() != null){
			if(contactProfile.getUrls().getChildren().length > 0){
				final Urls.Item[] urls = contactProfile.getUrls().getChildren();
				final int urlsSize = urls.length;
				int urlsDisplaySize = urls.length;

				// The maximum is read from the config's "max" for "url", again defaulting to 5.
				if(isWebsiteProfileEditing){
					String maxValue = myCardModule.getString("max","url", "5");
					int maxWebsite = Integer.parseInt(maxValue);
					if(urlsSize < maxWebsite){
						urlsDisplaySize = urlsDisplaySize + 1;
					}else{
						isWebsiteProfileEditing = false;
					}

				}
				int urlindex=0;
				for (int index=0; index<urlsSize; index++) {
					Urls.Item url = urls[index];
					String website = url.getValue();
					final String websiteValue = website;
					final String websiteTypeValue = url.getType();
					if (website ==null || website.trim().length() <= 1) {
						urlindex=urlindex+1;
						continue;
					}
					RelativeLayout websiteEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
					final TextView sectionLabel = (TextView) websiteEntryWrapper.getChildAt(0);
					sectionLabel.setText("");
					String websiteType="";
					if(url.getType()!=null){
						websiteType=url.getType().trim();
					}
					sectionLabel.setText(websiteType);
					ViewHighlightController.enableHighlight(websiteEntryWrapper, index -urlindex, urlsDisplaySize - urlindex);
					final TextView ValueView = (TextView) websiteEntryWrapper.getChildAt(1);
					//---------------------------------------------------------------
					//------------------Showing the label----------------------------
					//---------------------------------------------------------------
					label.setVisibility(View.VISIBLE);

					//--------------------------------------------------------------------------------
					//-------adding the http at run time if it's not present in url------
					//--------------------------------------------------------------------------------
					if(!website.startsWith("http")){
						website = "http://"+url.getValue();
					}
					final String websiteUrl = website;
					websiteDisplayed = true;
					ValueView.setText(url.getValue());

					websiteContainer.addView(websiteEntryWrapper);
					if(index < urlsDisplaySize - 1)
					{
						websiteContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
					}
					ImageView image = (ImageView) websiteEntryWrapper.getChildAt(2);
					image.setVisibility(View.INVISIBLE);
					websiteEntryWrapper.setClickable(true);
					websiteEntryWrapper.setFocusable(true);
					websiteEntryWrapper.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(editingProfile){
								if(profileWebsiteIntent != null && profileWebsiteIntent.length() > 0){
									Intent navigationIntent = new Intent();
									navigationIntent.setAction(profileWebsiteIntent);
									navigationIntent.putExtra("title", "Edit URL");
									navigationIntent.putExtra("data", websiteValue);
									navigationIntent.putExtra("type", websiteTypeValue);
									navigationIntent.putExtra("size", urlsSize);

									startActivityForResult(navigationIntent, EDIT_WEBSITE_REQUEST);          
								}


							}else{
								Intent navigationIntent = new Intent();

								String viewIntent = DubIntents.getDubIntent("CustomWebViewRootVC");
								if (!metaData.isEmpty() && metaData.containsKey("CustomWebViewRootVC")) {
									viewIntent = (String) metaData.get("CustomWebViewRootVC");
								}                        
								navigationIntent.setAction(viewIntent);
								navigationIntent.putExtra("url", websiteUrl);
								// The web view's back button is labelled "Profile" and its header
								// is left empty.
								navigationIntent.putExtra("buttonText", "Profile");
								navigationIntent.putExtra("webViewHeader", "");
								startActivity(navigationIntent);
							}
						}
					});
					websiteContainer.setVisibility(View.VISIBLE);
				}
				if (isWebsiteProfileEditing && (websiteDisplayed==true)){
					RelativeLayout websiteEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
					// Skipped entries are taken off both numbers, so 3 URLs with one blank and max
					// 5 give the add row position 2 of 3.
					insertAddRow(websiteContainer,websiteEntryWrapper,profileWebsiteIntent,"Add URL", ADD_REQUEST, EDIT_WEBSITE_REQUEST,urlsSize-urlindex, urlsDisplaySize - urlindex);
				}
			}
		}
		if(isWebsiteProfileEditing && (websiteDisplayed==false)){
			//---------------------------------------------------------------
			//------------------Showing the label----------------------------
			//---------------------------------------------------------------
			label.setVisibility(View.VISIBLE);
			RelativeLayout websiteEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
			insertAddRow(websiteContainer,websiteEntryWrapper,profileWebsiteIntent,"Add URL", ADD_REQUEST, EDIT_WEBSITE_REQUEST,0,1);
			websiteContainer.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Reuses the entry layout as a "+" row with an empty value. A tap in edit mode starts the
	 * section's editor with a title and action = ADD_REQUEST, using requestType as the request
	 * code so the result is routed to that section's branch. Any exception while building the row
	 * is swallowed, and no add row may appear. The last parameter is the section's slot count, not
	 * only URLs.
	 */
	private void insertAddRow(LinearLayout container,
			RelativeLayout entryWrapper, final String intent, final String title,
			final int action, final int requestType, int index, int urlsDisplaySize) {
		try{
			TextView sectionLabel = (TextView) entryWrapper.getChildAt(0);
			sectionLabel.setTextSize(24);
			sectionLabel.setText("+");
			ViewHighlightController.enableHighlight(entryWrapper, index, urlsDisplaySize);
			//---------------------------------------
			//----Updating the Blank Value TextView
			//---------------------------------------
			TextView valueView = (TextView) entryWrapper.getChildAt(1);
			valueView.setText("");
			container.addView(entryWrapper);
			ImageView image = (ImageView) entryWrapper.getChildAt(2);
			image.setVisibility(View.INVISIBLE);

			entryWrapper.setClickable(true);
			entryWrapper.setFocusable(true);
			entryWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(editingProfile == true && intent != null && intent.length() > 0){
						Intent navigationIntent = new Intent();
						navigationIntent.setAction(intent);
						navigationIntent.putExtra("title", title);
						navigationIntent.putExtra("action", action);
						startActivityForResult(navigationIntent, requestType);              
					}       
				}
			});


		}catch(Exception e){
		}
	}
	/**
	 * Switches the photo flipper to its second child. The switch is posted to mLooper, so callers
	 * on the PubSub handler can use it; the flipper is not touched on their thread.
	 */
	private void hideProfileImageLoading() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (profileIconViewFlipper != null) {
					profileIconViewFlipper.setDisplayedChild(1);
				}
			}
		};
		Handler mHandler = new Handler(mLooper);
		mHandler.post(r);
	}




	/**
	 * Only resultCode 100 is handled, and it must come with a data intent carrying APPLY_VALUES.
	 * The first applied result takes the editable copy from LoginManager, and later results keep
	 * changing that same copy until Save or Cancel. Each branch redraws the copy through
	 * updateProfileInfo.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		//-------------------------------------------------
		//-------Updating the profile Values----------------
		//-------------------------------------------------


		if(100 == resultCode){
			final ArrayList<String> values = data.getStringArrayListExtra("APPLY_VALUES");
			if(null == editableContactProfile){
				editableContactProfile = loginManager.getEditableProfile();
			}
			// From now on the button sends the update. It also becomes visible in every branch
			// below, even when the config left it hidden.
			saveProfileButton.setOnClickListener(updateButtonClick);
			// Address values are laid out as: delete [index, type]; add positions 2 to 9 [type,
			// line1, line2, line3, city, state, postal, country]; edit [index, old type, new type,
			// then the same seven fields].
			if(EDIT_ADDRESS_REQUEST == requestCode){
				final boolean deleteAddress = data.getBooleanExtra(APPLY_DELETE, false);
				final boolean addAddress = data.getBooleanExtra(APPLY_ADD, false);
				if (deleteAddress) {
					// The items are taken before the clear below, and the loop copies each kept
					// address from them into the emptied array.
					final Addresses.Item[] addresses = editableContactProfile.getAddresses().getChildren();
					final int noOfAddress = addresses.length;
					String addressIndexValue = values.get(0);
					int indexValue = Integer.parseInt(addressIndexValue);
					String addressTypeValue = values.get(1);

					Hashtable ht = editableContactProfile.getData();
					ObjectArray CurrentAddressArray = (ObjectArray) ht.get("addresses");
					if (CurrentAddressArray != null)
					{
						CurrentAddressArray.clear();
						// Re-add every address except the deleted one
						for (int index=0; index<noOfAddress; index++) {
							Addresses.Item address = addresses[index];


							// The entry at the given index is dropped only when its type also
							// matches. With values ["1", "home"], entry 1 goes only if its type is
							// home in any letter case; otherwise all three are re-added.
							if(indexValue == index && sameType(address.getType(), addressTypeValue)){
								continue;
							}else{
								CurrentAddressArray.add(new Addresses.Item(address.getData()).getData());
							}
						}
						// An empty result is stored as a fresh ObjectArray, never as the cleared
						// one.
						if (CurrentAddressArray.length() == 0) {
							ht.put("addresses", new ObjectArray());
						}
						else {
							ht.put("addresses", CurrentAddressArray);
						}

					}

					// Set the state as that has been changed and show the save button 
					saveProfileButton.setVisibility(View.VISIBLE);
					updateProfileInfo();
				}else if(addAddress){
					String addressTypeValue = values.get(2);
					// New addresses start from this template of empty fields. A field is then
					// replaced only when the editor's value differs from the template; a null
					// current value takes the new one only when it is non-empty.
					Hashtable addressHashtable = new Hashtable();
					addressHashtable.put("address1", "");
					addressHashtable.put("address2", "");
					addressHashtable.put("address3", "");
					addressHashtable.put("city", "");
					addressHashtable.put("countryname", "");
					addressHashtable.put("description", "");
					addressHashtable.put("key", "");
					addressHashtable.put("phoneNumbers", new ObjectArray());
					addressHashtable.put("postalcode", "");
					addressHashtable.put("preferredbill", false);
					addressHashtable.put("preferredmail", false);
					addressHashtable.put("sourceContextId", 0);
					addressHashtable.put("type", "");
					Addresses.Item address = new Addresses.Item(addressHashtable);

					String addressNewValue = values.get(3);
					String addressValue = address.getAddress1();
					if(addressValue == null && addressNewValue.length() > 0){
						address.set("address1", addressNewValue);
					}else  if(addressValue != null && !addressValue.equals(addressNewValue)){
						address.set("address1", addressNewValue);
					}
					addressNewValue = values.get(4);
					addressValue = address.getAddress2();
					if(addressValue == null && addressNewValue.length() > 0){
						address.set("address2", addressNewValue);
					}else  if(addressValue != null && !addressValue.equals(addressNewValue)){
						address.set("address2", addressNewValue);
					}
					addressNewValue = values.get(5);
					addressValue = address.getAddress3();
					if(addressValue == null && addressNewValue.length() > 0){
						address.set("address3", addressNewValue);
					}else  if(addressValue != null && !addressValue.equals(addressNewValue)){
						address.set("address3", addressNewValue);
					}
					String cityNewValue = values.get(6);
					String cityValue = address.getCity();
					if(cityValue == null && cityNewValue.length() > 0){
						address.set("city", cityNewValue);
					}else  if(cityValue != null && !cityValue.equals(cityNewValue)){
						address.set("city", cityNewValue);
					}
					String stateorprovinceNewValue = values.get(7);
					String stateorprovinceValue = address.getStateOrProvince();
					if(stateorprovinceValue == null && stateorprovinceNewValue.length() > 0){
						address.set("stateorprovince", stateorprovinceNewValue);
					}else  if(stateorprovinceValue != null && !stateorprovinceValue.equals(stateorprovinceNewValue)){
						address.set("stateorprovince", stateorprovinceNewValue);
					}
					String postalcodeNewValue = values.get(8);
					String postalcodeValue = address.getPostalCode();
					if(postalcodeValue == null && postalcodeNewValue.length() > 0){
						address.set("postalcode", postalcodeNewValue);
					}else  if(postalcodeValue != null && !postalcodeValue.equals(postalcodeNewValue)){
						address.set("postalcode", postalcodeNewValue);
					}
					String countrynameNewValue = values.get(9);
					String countrynamecodeValue = address.getCountry();
					if(countrynamecodeValue == null && countrynameNewValue.length() > 0){
						address.set("countryname", countrynameNewValue);
					}else  if(countrynamecodeValue != null && !countrynamecodeValue.equals(countrynameNewValue)){
						address.set("countryname", countrynameNewValue);
					}

					// The type is always overwritten with values.get(2), even when it is empty.
					address.set("type",addressTypeValue);
					Hashtable ht = editableContactProfile.getData();
					ObjectArray AddressArray = (ObjectArray) ht.get("addresses");
					// When the profile has no "addresses" array yet, one is created so the first
					// address can be added.
					if(AddressArray == null){
						AddressArray = new ObjectArray();
					}
					AddressArray.add(address.getData());
					ht.put("addresses", AddressArray);
					saveProfileButton.setVisibility(View.VISIBLE);
					updateProfileInfo();
				}
				else{
					// An empty values list leaves the copy untouched, but the Save listener has
					// already been attached above.
					if(!values.isEmpty()){
						final Addresses.Item[] addresses = editableContactProfile.getAddresses().getChildren();
						final int noOfAddress = addresses.length;
						//-----------------------------------------------------
						//--------Updating the Old address values
						//-----------------------------------------------------
						String addressIndexValue = values.get(0);
						int indexValue = Integer.parseInt(addressIndexValue);
						String oldAddresstype = values.get(1);
						String addressTypeValue = values.get(2);

						// The edit applies only when the index is within the current array; an
						// out-of-range index changes nothing but still redraws.
						if(noOfAddress > indexValue){

							Addresses.Item address = addresses[indexValue];
							String addressNewValue = values.get(3);
							String addressValue = address.getAddress1();
							if(addressValue == null && addressNewValue.length() > 0){
								address.set("address1", addressNewValue);
							}else  if(addressValue != null && !addressValue.equals(addressNewValue)){
								address.set("address1", addressNewValue);
							}
							addressNewValue = values.get(4);
							addressValue = address.getAddress2();
							if(addressValue == null && addressNewValue.length() > 0){
								address.set("address2", addressNewValue);
							}else  if(addressValue != null && !addressValue.equals(addressNewValue)){
								address.set("address2", addressNewValue);
							}
							addressNewValue = values.get(5);
							addressValue = address.getAddress3();
							if(addressValue == null && addressNewValue.length() > 0){
								address.set("address3", addressNewValue);
							}else  if(addressValue != null && !addressValue.equals(addressNewValue)){
								address.set("address3", addressNewValue);
							}
							String cityNewValue = values.get(6);
							String cityValue = address.getCity();
							if(cityValue == null && cityNewValue.length() > 0){
								address.set("city", cityNewValue);
							}else  if(cityValue != null && !cityValue.equals(cityNewValue)){
								address.set("city", cityNewValue);
							}
							String stateorprovinceNewValue = values.get(7);
							String stateorprovinceValue = address.getStateOrProvince();
							if(stateorprovinceValue == null && stateorprovinceNewValue.length() > 0){
								address.set("stateorprovince", stateorprovinceNewValue);
							}else  if(stateorprovinceValue != null && !stateorprovinceValue.equals(stateorprovinceNewValue)){
								address.set("stateorprovince", stateorprovinceNewValue);
							}
							String postalcodeNewValue = values.get(8);
							String postalcodeValue = address.getPostalCode();
							if(postalcodeValue == null && postalcodeNewValue.length() > 0){
								address.set("postalcode", postalcodeNewValue);
							}else  if(postalcodeValue != null && !postalcodeValue.equals(postalcodeNewValue)){
								address.set("postalcode", postalcodeNewValue);
							}
							String countrynameNewValue = values.get(9);
							String countrynamecodeValue = address.getCountry();
							if(countrynamecodeValue == null && countrynameNewValue.length() > 0){
								address.set("countryname", countrynameNewValue);
							}else  if(countrynamecodeValue != null && !countrynamecodeValue.equals(countrynameNewValue)){
								address.set("countryname", countrynameNewValue);
							}
							address.set("type",addressTypeValue);
						}

						saveProfileButton.setVisibility(View.VISIBLE);
						updateProfileInfo();
					}

				}
			} else if(EDIT_PHONE_REQUEST == requestCode){
				// Phone values are laid out as: delete [value, type]; add positions 2 and 3
				// [value, type]; edit [old value, old type, new value, new type].
				final boolean deletePhone = data.getBooleanExtra(APPLY_DELETE, false);
				boolean addPhone = data.getBooleanExtra(APPLY_ADD, false);

				if(deletePhone){

					final Phones.Item[] phones = editableContactProfile.getPhoneNumbers().getChildren();

					String phoneValue = values.get(0);

					String phoneType = values.get(1);

					int phonesSize=phones.length;
					ObjectArray phoneArray = new ObjectArray();
					for(int index = 0;index<phonesSize;index++){
						Phones.Item phone=phones[index];
						// Matching ignores letter case in the value and uses sameType for the
						// type. Every matching entry is removed, so two identical "work" numbers
						// both disappear.
						if (phone.getValue().equalsIgnoreCase(phoneValue) && sameType(phone.getType(), phoneType)) continue;
						else{
							// Rebuilt entries carry only sourceContextId 0, type (when there is
							// one) and value; any other keys on the old item are not copied.
							Hashtable<String, Object> hPhone=new Hashtable<String, Object>();

							hPhone.put("sourceContextId",new Integer(0));

							if (phone.getType() != null) hPhone.put("type",phone.getType());
							hPhone.put("value", phone.getValue());

							phoneArray.add(hPhone);
						}            
					}

					if(phoneArray.length() == 0){
						editableContactProfile.set("phoneNumbers",new ObjectArray());
					}
					else {
						editableContactProfile.set("phoneNumbers",phoneArray);

					}

					//---------------------------------------------------------------
					//-----------------Displaying the changes to the User------------
					//---------------------------------------------------------------


					// Set the state as that has been changed and show the save button 
					saveProfileButton.setVisibility(View.VISIBLE);
					updateProfileInfo();
					return;
				}else if(addPhone){
					// An add needs at least four values; otherwise the result is ignored after the
					// Save listener was attached.
					if(values.isEmpty() || values.size()<=3) return;

					String phoneValue = values.get(2);

					String phoneType = values.get(3);

					final Phones.Item[] phones = editableContactProfile.getPhoneNumbers().getChildren();

					ObjectArray phoneArray = new ObjectArray();
					// Existing numbers are copied in the same reduced form as in delete, and the
					// new entry is appended last.
					if(phones != null && phones.length > 0){

						int phonesSize=phones.length;
						for(int index = 0;index<phonesSize;index++){
							Phones.Item phone=phones[index];
							Hashtable<String, Object> hPhone=new Hashtable<String, Object>();

							hPhone.put("sourceContextId",new Integer(0));

							if (phone.getType() != null) hPhone.put("type",phone.getType());
							hPhone.put("value", phone.getValue());

							phoneArray.add(hPhone);
						}
					}

					Hashtable<String, Object> hPhone=new Hashtable<String, Object>();

					hPhone.put("sourceContextId",new Integer(0));

					// A null type is stored as "" so the new entry always has a "type" key.
					if(null != phoneType){
						hPhone.put("type",phoneType);
					}else{
						hPhone.put("type","");
					}
					hPhone.put("value", phoneValue);

					phoneArray.add(hPhone);


					editableContactProfile.set("phoneNumbers", phoneArray);
					saveProfileButton.setVisibility(View.VISIBLE);
					updateProfileInfo();
				} else{
					if(!values.isEmpty()){
						String phoneValue = values.get(0);
						String phoneType = values.get(1);
						String newephoneValue = values.get(2);
						String newphoneType = values.get(3);

						final Phones.Item[] phones = editableContactProfile.getPhoneNumbers().getChildren();
						int phonesSize=phones.length;
						for(int index = 0;index<phonesSize;index++){
							Phones.Item phone=phones[index];
							// Every matching entry is updated in place. Its type changes only when
							// a new type is given; a null new type keeps the old one.
							if (phone.getValue().equalsIgnoreCase(phoneValue) && sameType(phone.getType(), phoneType)){
								phone.set("value", newephoneValue);
								if(null != newphoneType ){
									phone.set("type", newphoneType);
								}
							}
						}

						saveProfileButton.setVisibility(View.VISIBLE);
						updateProfileInfo();
					}
				}
			}
			else if(EDIT_EMAIL_REQUEST == requestCode){
				// Emails use the same value layouts and matching rules as phones. Rebuilt entries
				// likewise keep only sourceContextId 0, type and value.
				final boolean deleteEmail = data.getBooleanExtra(APPLY_DELETE, false);
				boolean addEmail = data.getBooleanExtra(APPLY_ADD, false);

				if(deleteEmail){
					final Emails.Item[] emails = editableContactProfile.getEmails().getChildren();

					String emailValue = values.get(0);

					String emailType = values.get(1);

					int emailsSize=emails.length;
					ObjectArray emailArray = new ObjectArray();
					for(int index = 0;index<emailsSize;index++){
						Emails.Item email=emails[index];
						if (email.getValue().equalsIgnoreCase(emailValue) && sameType(email.getType(), emailType)) continue;
						else{
							Hashtable<String, Object> hEmail = new Hashtable<String, Object>();

							hEmail.put("sourceContextId",new Integer(0));

							if (email.getType() != null) hEmail.put("type",email.getType());
							hEmail.put("value", email.getValue());

							emailArray.add(hEmail);
						}            
					}

					if(emailArray.length() == 0){
						editableContactProfile.set("emails",new ObjectArray());
					}
					else {
						editableContactProfile.set("emails",emailArray);

					}

					//---------------------------------------------------------------
					//-----------------Displaying the changes to the User------------
					//---------------------------------------------------------------


					// Set the state as that has been changed and show the save button 
					saveProfileButton.setVisibility(View.VISIBLE);
					updateProfileInfo();
					return;
				}else if(addEmail){
					// Returns when values has one entry or none; the new address and type are then
					// read from positions 2 and 3.
					if(values.isEmpty() || values.size()<=1) return;

					String emailValue = values.get(2);

					String emailType = values.get(3);

					final Emails.Item[] emails = editableContactProfile.getEmails().getChildren();


					ObjectArray emailArray = new ObjectArray();
					if(emails != null && emails.length > 0){


						int emailsSize=emails.length;
						for(int index = 0;index<emailsSize;index++){
							Emails.Item email=emails[index];
							Hashtable<String, Object> hEmail = new Hashtable<String, Object>();

							hEmail.put("sourceContextId",new Integer(0));

							if (email.getType() != null) hEmail.put("type",email.getType());
							hEmail.put("value", email.getValue());

							emailArray.add(hEmail);
						}
					}

					Hashtable<String, Object> hEmail=new Hashtable<String, Object>();

					hEmail.put("sourceContextId",new Integer(0));

					if(null != emailType){
						hEmail.put("type",emailType);
					}else{
						hEmail.put("type","");
					}
					hEmail.put("value", emailValue);

					emailArray.add(hEmail);

					editableContactProfile.set("emails", emailArray);
					saveProfileButton.setVisibility(View.VISIBLE);
					updateProfileInfo();
				} else{
					if(!values.isEmpty()){

						String emailValue =values.get(0);
						String typeValue = values.get(1);
						String newemailValue = values.get(2);
						String newemailType = values.get(3);

						final Emails.Item[] emails = editableContactProfile.getEmails().getChildren();

						int emailsSize = emails.length;
						for(int index = 0;index<emailsSize;index++){
							Emails.Item email=emails[index];
							// As with phones, every email equal to the old value ignoring case and
							// with a matching type takes the new value. The type is replaced only
							// when a new one is given.
							if (email.getValue().equalsIgnoreCase(emailValue) && sameType(email.getType(), typeValue)){
								email.set("value", newemailValue);
								if(null != newemailType){
									email.set("type", newemailType);
								}
							}
						}

						saveProfileButton.setVisibility(View.VISIBLE);
						updateProfileInfo();
					}
				}
			} else if(EDIT_WEBSITE_REQUEST == requestCode){

				// URLs follow the same layouts as phones, except for the wider type match on
				// delete and the blanking of a null type on edit.
				final boolean deleteWebsite = data.getBooleanExtra(APPLY_DELETE, false);
				final boolean addWebsite = data.getBooleanExtra(APPLY_ADD, false);

				if(deleteWebsite){
					final Urls.Item[] urls = editableContactProfile.getUrls().getChildren();

					String websiteUrl = values.get(0);
					String websiteType = values.get(1);

					int urlsSize=urls.length;
					ObjectArray urlArray = new ObjectArray();
					for(int index = 0;index<urlsSize;index++){
						Urls.Item url=urls[index];
						// An entry without a type matches any type
						if (url.getValue().equalsIgnoreCase(websiteUrl) 
								&& (url.getType() == null || url.getType().equalsIgnoreCase(websiteType) || url.getType().length() < 1)) continue;
						else{
							Hashtable<String, Object> hUrl = new Hashtable<String, Object>();

							hUrl.put("sourceContextId",new Integer(0));

							if (url.getType() != null) hUrl.put("type",url.getType());
							hUrl.put("value", url.getValue());

							urlArray.add(hUrl);
						}            
					}

					if(urlArray.length() == 0){
						editableContactProfile.set("urls",new ObjectArray());
					}
					else {
						editableContactProfile.set("urls",urlArray);

					}

					//---------------------------------------------------------------
					//-----------------Displaying the changes to the User------------
					//---------------------------------------------------------------

					// Set the state as that has been changed and show the save button 
					saveProfileButton.setVisibility(View.VISIBLE);
					updateProfileInfo();
					return;
				}else if(addWebsite){
					// Returns when values has one entry or none; the URL and type are read from
					// positions 2 and 3.
					if(values.isEmpty() || values.size()<=1) return;

					String websiteUrl = values.get(2);
					String websiteType = values.get(3);

					final Urls.Item[] urls = editableContactProfile.getUrls().getChildren();


					ObjectArray urlArray = new ObjectArray();
					if(urls != null && urls.length > 0){

						int urlsSize=urls.length;
						for(int index = 0;index<urlsSize;index++){
							Urls.Item url=urls[index];
							Hashtable<String, Object> hUrl = new Hashtable<String, Object>();

							hUrl.put("sourceContextId",new Integer(0));

							if (url.getType() != null) hUrl.put("type",url.getType());
							hUrl.put("value", url.getValue());

							urlArray.add(hUrl);
						}
					}

					Hashtable<String, Object> hUrl = new Hashtable<String, Object>();;

					hUrl.put("sourceContextId",new Integer(0));

					if(null != websiteType){
						hUrl.put("type",websiteType);
					}else{
						hUrl.put("type","");
					}
					hUrl.put("value", websiteUrl);

					urlArray.add(hUrl);

					editableContactProfile.set("urls", urlArray);
					saveProfileButton.setVisibility(View.VISIBLE);
					updateProfileInfo();
				} else{
					if(!values.isEmpty()){

						String websiteUrl = values.get(0);
						String websiteType = values.get(1);
						String newWebsiteUrl = values.get(2);
						String newWebsiteType = values.get(3);

						final Urls.Item[] urls = editableContactProfile.getUrls().getChildren();
						int urlsSize = urls.length;
						for(int index = 0;index<urlsSize;index++){
							Urls.Item url=urls[index];
							// Edits use the strict sameType match, unlike delete. A null new type
							// sets the type to "" instead of keeping the old one.
							if (url.getValue().equalsIgnoreCase(websiteUrl) 
									&& sameType(url.getType(), websiteType)){
								url.set("value", newWebsiteUrl);
								if(null != newWebsiteType){
									url.set("type", newWebsiteType);
								}else{
									url.set("type", "");
								}
							}
						}

						saveProfileButton.setVisibility(View.VISIBLE);
						updateProfileInfo();
					}
				}
			}
			else if (EDIT_BIO_REQUEST == requestCode){

				// The bio result carries its text in values.get(0). Delete sets aboutMe to "", and
				// setBio then shows no bio row.
				final boolean deleteBio = data.getBooleanExtra(APPLY_DELETE, false);
				final boolean addBio = data.getBooleanExtra(APPLY_ADD, false);

				if(deleteBio){
					Hashtable ht = editableContactProfile.getProfileInfo().getData();
					ht.put("aboutMe", "");
					saveProfileButton.setVisibility(View.VISIBLE);
					updateProfileInfo();
				}else if(addBio){
					String bioNewValue = values.get(0);
					// Newlines are stored as "\r<br />", so "a\nb" becomes "a\r<br />b", which
					// setBio turns back into "a\nb".
					bioNewValue = bioNewValue.replaceAll("\n", "\r<br />");

					Hashtable ht = editableContactProfile.getProfileInfo().getData();
					ht.put("aboutMe", bioNewValue);
					saveProfileButton.setVisibility(View.VISIBLE);
					updateProfileInfo();
				} else{
					if(!values.isEmpty()){
						String bioNewValue = values.get(0);
						Hashtable ht = editableContactProfile.getProfileInfo().getData();
						bioNewValue = bioNewValue.replaceAll("\n", "\r<br />");
						ht.put("aboutMe", bioNewValue);
						saveProfileButton.setVisibility(View.VISIBLE);
						updateProfileInfo();
					}
				}
			}
		}
	}
	//----------------------------------------------------------------------
	//-------------- Updates on the Profile Information tab ----------------
	//----------------------------------------------------------------------
	public void updateProfileInfo() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if(hasProfileChanged() == false){
					profile = loginManager.getProfile();
				}
				if(hasProfileChanged() == true){
					render(editableContactProfile);
				}else {
					render(profile);
				}

			}
		};
		Handler mHandler = new Handler(mLooper);
		mHandler.post(r);
	}
	/**
	 * True from the first applied editor result until Save or Cancel clears the copy. Toggling out
	 * of edit mode with the Edit button does not clear it.
	 */
	public static boolean hasProfileChanged(){
		return editableContactProfile!=null;
	}
	/**
	 * Returns the shared static working copy, or null when there are no pending edits.
	 */
	public static Contacts.Item getEditableContactProfile(){
		return editableContactProfile;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource can be replaced by an Integer resource id stored in metaData under
		// "menu-resId". The inflated menu is kept in refreshmenu.
		int menuResId = R.menu.common_menu;
		if (metaData.containsKey("menu-resId")) {
			Integer integerValue = (Integer) metaData.get("menu-resId");
			menuResId = integerValue;
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResId, menu);
		refreshmenu=menu;

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refresh shows a progress dialog, with title and message overridable from metaData, and
		// logs in again with this screen as the listener. Every selection still falls through to
		// the superclass.
		case R.id.refresh:
			int defaultDialogTitleResId = R.string.please_wait;
			int defaultDialogMsgResId = R.string.loading_configuration;

			if (metaData.containsKey("show-progress-dialog-title-resId")) {
				Integer integerValue = (Integer) metaData.get("show-progress-dialog-title-resId");
				defaultDialogTitleResId = integerValue;
			}
			if (metaData.containsKey("show-progress-dialog-msg-resId")) {
				Integer integerValue = (Integer) metaData.get("show-progress-dialog-msg-resId");
				defaultDialogMsgResId = integerValue;
			}

			showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId);
			loginManager.login(true, this);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Confirms before editing the email used for login. Continue starts the same email editor as a
	 * normal row tap, and both buttons close the dialog. The buttons are looked up after show(),
	 * once the dialog's content view exists.
	 */
	private void showSelectorDialog(String title,String message,final String intent,final int size,final String value,final String type){
		final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);    
		Dialog alert = builder.create();
		final Dialog thealert = alert;
		alert.show();
		Button buttonOk = (Button) alert.findViewById(R.id.buttonok);
		buttonOk.setText(R.string.continue_btn);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intent != null && intent.length() > 0){
					Intent navigationIntent = new Intent();
					navigationIntent.setAction(intent);
					navigationIntent.putExtra("title", "Edit Email");
					navigationIntent.putExtra("fieldtype", "EMAIL");
					navigationIntent.putExtra("data", value);
					navigationIntent.putExtra("type", type);
					navigationIntent.putExtra("size", size);
					startActivityForResult(navigationIntent, EDIT_EMAIL_REQUEST);                        
				}
				thealert.cancel();
			}
		});
		Button buttonCancel = (Button)alert.findViewById(R.id.buttoncancel);
		buttonCancel.setText(R.string.no);
		buttonCancel.setVisibility(View.VISIBLE);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				thealert.cancel();
			}
		});
		
	}

	/**
	 * True when a stored entry's type and the given one are both absent, or equal ignoring case.
	 */
	private static boolean sameType(String type, String other) {
		// A null stored type does not match an empty one: sameType(null, "") is false, while
		// sameType("Work", "work") is true.
		return type == null ? other == null : type.equalsIgnoreCase(other);
	}

}
