/*
 * A row for one discussion message. render fills in the date, author, subject, list name and body,
 * and shows the author photo once it is cached; until then it shows a placeholder and requests the
 * photo. The request goes through a PubSub listener keyed by a random tracker id. When the
 * matching response arrives, its bytes are posted to a static Handler, where renderPhoto scales
 * them into a 50dp box, caches the result in mBitmap and notifies the static adapter so the list
 * redraws. The redraw happens only after setBaseAdapter has been given an adapter.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Messages;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Date;

public class DiscussionsDataItem extends DataItem {
	/**
	 * Created lazily by the first render. It binds to that thread's looper, so every photo
	 * runnable runs on the thread that renders the rows.
	 */
	private static Handler handler;
	/**
	 * Value returned by raise for this item's pending photo request. Responses with any other request id
	 * are ignored.
	 */
	private int mTracker = 0;
	/**
	 * The scaled author photo. It stays null until renderPhoto succeeds, and while it is null each
	 * render sends another request.
	 */
	private Bitmap mBitmap = null;
	/**
	 * render sets this to the display density, and renderPhoto multiplies the 50dp box size by it.
	 */
	private float mGestureScaleThreshold = 1;
	/**
	 * Shared by all items; notified after any photo finishes scaling.
	 */
	private static BaseAdapter baseAdapter = null;

	public DiscussionsDataItem(Object item) {
		super(item);
	}

	@Override
	public Object get(String key) {
		if (mItem instanceof Messages.Item) {
		}
		return null;
	}

	@Override
	public void render(View container) {
		if (handler == null)
			handler = new Handler();
		mGestureScaleThreshold = container.getContext().getResources()
				.getDisplayMetrics().density;
		if (mItem instanceof Messages.Item) {
			Messages.Item message = (Messages.Item) mItem;
			ImageView iconView = (ImageView) container
					.findViewById(R.id.author_image);
			final ViewFlipper iconViewFlipper = (ViewFlipper) container
					.findViewById(R.id.news_image_container);

			Date date = new Date(message.getPostedOn());
			TextView dateView = (TextView) container.findViewById(R.id.date);
			dateView.setText(AndroidUtils.getDateLong(container.getContext(),
					date));

			TextView authorName = (TextView) container
					.findViewById(R.id.text1);
			authorName.setText(message.getAuthorName());

			TextView subject = (TextView) container.findViewById(R.id.text2);
			subject.setText(message.getSubject());

			TextView group = (TextView) container.findViewById(R.id.text3);
			group.setText(message.getListName());

			TextView content = (TextView) container.findViewById(R.id.text4);
			content.setText(message.getBody());

			iconView.setImageBitmap(mBitmap);
			iconViewFlipper.setDisplayedChild(1);

			// Flipper child 0 is the placeholder shown while no photo is cached; child 1 holds the
			// image.
			if (mBitmap == null) {

				String photoUrl = message.getAuthorPictureUrl();
				iconViewFlipper.setDisplayedChild(0);
				iconView.setImageBitmap(null);
				sendPhotoRequest(photoUrl);
			} else {
				iconView.setImageBitmap(mBitmap);
				iconViewFlipper.setDisplayedChild(1);
			}
		}

	}

	private void sendPhotoRequest(String photoUrl) {
		PubSub pubSub = new PubSub() {
			@Override
			protected void handle(final int action, final int type,
					final Response resp) {
				// Only the response to this item's own request is handled. The listener then
				// unregisters, so later C.ACTION_FETCHED responses no longer reach it.
				if (action == C.ACTION_FETCHED && type == mTracker) {
					// Unregistering here stops this one-shot listener after its response.
					unregister(C.ACTION_FETCHED);
					BinaryModel bm = BinaryModel.cast(resp.getPayload());
					if (bm != null) {
						try {
							final byte[] b = bm.getData();
							Runnable r = new Runnable() {

								@Override
								public void run() {
									renderPhoto(b);
								}
							};

							// renderPhoto runs through the Handler, not on the PubSub thread,
							// because it updates mBitmap and calls notifyDataSetChanged.
							handler.post(r);

						} catch (Exception e) {
							Log.d("DiscussionDataItem",
									"Exception sendPhotoRequest "
											+ e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		};
		// Only spaces are percent-encoded; every other character of the URL is sent unchanged.
		String url = photoUrl.replaceAll(" ", "%20");
		Request r = new Request(url);
		r.setParserType(C.TYPE_BINARY);
		// The listener is registered before raise, so it already exists when the fetch's response
		// comes back.
		pubSub.register(C.ACTION_FETCHED);
		// A fresh random id is stored in mTracker and sent as the request type; handle compares
		// the response type against it.
		pubSub.raise(C.ACTION_FETCH, mTracker = new java.util.Random().nextInt(), r);
	}

	public void renderPhoto(byte[] b) {
		try {
			Bitmap imageBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			int bmpWidth = imageBitmap.getWidth();
			int bmpHeight = imageBitmap.getHeight();

			/*
			 * UI photo must fit inside a 50dp x 50dp box.
			 */
			int SCALE = 50;
			// For example, at density 2.0 the box is 100.5 pixels. A 300x200 photo gets a scale of
			// 100.5/300 = 0.335 and comes out at about 100x67.
			float psize = SCALE * mGestureScaleThreshold + 0.5f;
			float scaleWidth = 1, scaleHeight = 1;
			// Dividing by the longer side keeps the aspect ratio; photos smaller than the box are
			// scaled up.
			if (bmpWidth >= bmpHeight)
				scaleWidth = scaleHeight = psize / bmpWidth;
			else
				// bmpWidth < bmpHeight
				scaleWidth = scaleHeight = psize / bmpHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
					bmpWidth, bmpHeight, matrix, true);
			mBitmap = resizedBitmap;
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			Log.d("DiscussionDataItem",
					"Exception renderPhoto " + e.getMessage());
		}
	}

	public Messages.Item getDiscussionData() {
		return (Messages.Item) mItem;
	}

	public Bitmap getImage() {
		return mBitmap;
	}

	public static void setBaseAdapter(BaseAdapter adapter) {
		baseAdapter = adapter;
	}

}
