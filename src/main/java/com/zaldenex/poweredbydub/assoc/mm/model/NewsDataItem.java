/*
 * Draws a News.Item as a list row with its title, publish date, time since publishing and, for
 * image enclosures, a thumbnail. When no thumbnail is cached, render raises a PubSub fetch for the
 * enclosure URL. The matching response is decoded and scaled by renderPhoto via the shared Handler
 * and cached in mbitmap. The adapter set through setBaseAdapter is then told to redraw, so the
 * next render shows the thumbnail.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.common.Text;
import com.zaldenex.poweredbydub.assoc.common.Utils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Date;

/**
 * A class representing a DataItem for News.
 * 
 */
public class NewsDataItem extends DataItem
{

	/**
	 * Scaled thumbnail for this item; null until a fetched image has been decoded.
	 */
	private Bitmap mbitmap = null;
	/**
	 * Random id of this item's latest photo request; only a fetched event carrying this value is
	 * handled.
	 */
	private int mTracker;
	/**
	 * Created on the first render with a view and shared by all items. A Handler built with no
	 * arguments posts to the looper of the thread that created it.
	 */
	private static Handler handler;
	private static BaseExpandableListAdapter baseAdapter = null;
	/**
	 * Set to the display density in render; renderPhoto uses it to size thumbnails in
	 * density-independent units.
	 */
	private float mGestureScaleThreshold = 1.0f;
	/**
	 * Creates an instance of NewsDataItem.
	 * @param item   The model item that the NewsDataItem represents.
	 */
	public NewsDataItem(Object item)
	{
		super(item);
	}

	@Override
	public Object get(String key)
	{
		return null;
	}


	@Override
	public void render(View view)
	{
		if (view != null)
		{	
			mGestureScaleThreshold = view.getContext().getResources().getDisplayMetrics().density;
			
			if(handler == null)
				handler = new Handler();
			
			News.Item news = (News.Item) mItem;
			
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			TextView text3 = (TextView) view.findViewById(R.id.text3);

			
			text1.setText(Text.escapeText(news.getTitle()));
			
			boolean isImage = false;
			if(news.getEnclosureUrl() != null)
			{
				isImage = isImage(news.getEnclosureType(), news.getEnclosureUrl());
			}
			
			ImageView newsIconView = (ImageView) view.findViewById(R.id.news_image);
			ViewFlipper newsIconViewFlipper = (ViewFlipper) view.findViewById(R.id.news_image_container);
			
			// Flipper child 0 is shown while loading and child 1 once the bitmap is cached. Each
			// render before the bitmap arrives sends a new request.
			if(isImage)
			{
				if(mbitmap == null)
				{
					newsIconViewFlipper.setDisplayedChild(0);
					newsIconView.setImageBitmap(null);
					sendNewsPhotoRequest(news);
				}
				else
				{
					newsIconView.setImageBitmap(mbitmap);
					newsIconViewFlipper.setDisplayedChild(1);
				}
				
				newsIconViewFlipper.setVisibility(View.VISIBLE);
				
			}
			else
			{
				newsIconViewFlipper.setVisibility(View.GONE);
			}
			
			Date publishDate = new Date(news.getPublished());
			
			if (publishDate != null)
			{
				text2.setText(AndroidUtils.getDateLong(view.getContext(), publishDate));
			}
			
			// A publish time of 0 leaves text3 unchanged.
			if (0 != news.getPublished())
			{
				text3.setText(Utils.getSince(System.currentTimeMillis(), news.getPublished()));				
			}
			
		}
		
	}
	
	private void sendNewsPhotoRequest(News.Item newsItemDetails)
	{
		
		PubSub pubSub = new PubSub()
		{
			
			@Override
			protected void handle(int eventType, int tracker, Response resp)
			{
				// Responses for other event types or other trackers are ignored. This includes an
				// earlier request from this item whose tracker has since been replaced.
				if (eventType == C.ACTION_FETCHED && tracker == mTracker)
                 {
					// Unregistering after the first match makes this listener handle a single
					// response.
					unregister(C.ACTION_FETCHED);
                     
                     if (!resp.isError() && resp.getErrorText() == null && resp.getPayload() != null)
                     {
                         try
                         {      	
                             IModel obj = resp.getPayload();                            
                             if(obj != null)
                             {
                            	 Runnable renderer = new Runnable() 
                               		{
                               		    @Override
                                       public void run() 
                               		    { 
                               		    	// The payload is accepted either as raw bytes or as a
                               		    	// BinaryModel; any other type is dropped.
                               		    	if ((Object) obj instanceof byte[])
                                             {
                                               	renderPhoto((byte[]) (Object) obj);
                                             }
                           				else if (obj instanceof BinaryModel)
                           				{
                           					renderPhoto(((BinaryModel) obj).getData());
                           				}
                               		    }
                               		};
                                   	// Decoding and the adapter notification run through the shared
                                   	// handler rather than in this callback.
                                   	handler.post(renderer);  
                             }
                         }
                         catch (Exception e)
                         {
                             Log.d("NewsDataItem", "Exception sendNewsPhotoRequest "+e.getMessage());
                         }
                     }
                 }
			}
			
		};
		
		// Only spaces are encoded, as %20; other characters pass through unchanged.
		String url = newsItemDetails.getEnclosureUrl().replaceAll(" ", "%20");
		Request request = new Request(url);
		request.setParserType(C.TYPE_BINARY);
		// Registering before raising the fetch puts the listener in place before the fetched event
		// can be published.
		pubSub.register(C.ACTION_FETCHED);
		pubSub.raise(C.ACTION_FETCH, mTracker = new java.util.Random().nextInt(), request);
		
	}
	
	public void renderPhoto(byte[] b)
	{
		try
		{
			// decodeByteArray returns null for data it cannot decode. The NullPointerException on
			// getWidth is then caught and logged below, and mbitmap stays null.
			Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
			
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scalewidth = 1;
			float scaleheight = 1;
			// Target pixel length for the longer side is 50 density-independent units plus 0.5. At
			// density 2.0 that is 100.5, so a 400x200 image is scaled by 100.5/400 ≈ 0.251 on both
			// axes and ends up about 100x50, keeping its aspect ratio.
			float newSize = 50 * mGestureScaleThreshold + 0.5f;
			if(width >= height)
			{
				scalewidth = newSize/width;
				scaleheight = scalewidth;
			}
			else
			{
				scaleheight = newSize/height;
				scalewidth = scaleheight;
			}
			
			Matrix matrix = new Matrix();
			// Resize the bit map
			matrix.postScale(scalewidth, scaleheight);
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, true);

			mbitmap = resizedBitmap;
			// Without an adapter the bitmap is cached but appears only when something else
			// triggers a render.
			if(baseAdapter != null)
			{
				baseAdapter.notifyDataSetChanged();
			}
			
		} catch (Exception e)
		{
			Log.d("NewsDataItem", "Exception renderPhoto "+e.getMessage());
			
		}
	}
	
	public static void setBaseAdapter(BaseExpandableListAdapter baseAdapterObj)
	{
		baseAdapter = baseAdapterObj;
	}

	private boolean isImage(String godaddyenclosurtype, String godaddyenclosurUrl)
	{
		boolean isImage = false;

		try
		{

			// A non-empty MIME type decides alone: it must start with image/, ignoring case. Only
			// when the type is null or empty is the URL searched for .png, .jpg, .jpeg, .gif or
			// .bmp. So a type of application/pdf gives false even for a .jpg URL.
			if (godaddyenclosurtype != null
					&& godaddyenclosurtype.length() > 0)
			{
				if (godaddyenclosurtype.toLowerCase().startsWith("image/"))
				{
					isImage = true;
				}
			} else if (godaddyenclosurUrl != null
					&& godaddyenclosurUrl.length() > 0)
			{

				if (       godaddyenclosurUrl.toLowerCase().contains(".png")
						|| godaddyenclosurUrl.toLowerCase().contains(".jpg")
						|| godaddyenclosurUrl.toLowerCase().contains(".jpeg")
						|| godaddyenclosurUrl.toLowerCase().contains(".gif")
						|| godaddyenclosurUrl.toLowerCase().contains(".bmp"))
				{
					isImage = true;
				}

			}

		} catch (Exception e)
		{

		}

		return isImage;
	}
}
