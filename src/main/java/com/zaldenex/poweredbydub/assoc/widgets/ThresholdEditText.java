package com.zaldenex.poweredbydub.assoc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

/**
 * A text box that reports a change of its text only once the text has stayed the same for a
 * threshold (a delay in milliseconds), so that a search runs when the user stops typing rather
 * than on every key. Every change counts, also setText and clearing the text, and each change
 * restarts the delay. The callback always comes later on the main thread, never from within the
 * change itself, with the text as it is then. The layout attributes "threshold" (the delay, 0 when
 * absent) and "disableThresholdOnEmptyInput" (report an emptied box without the delay) set it up.
 */
public class ThresholdEditText extends EditText {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private int mThreshold;

	private boolean mDisableThresholdOnEmptyInput;

	private ThresholdTextChanged mListener;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onThersholdTextChanged(getText());
			}
		}
	};

	public ThresholdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThresholdEditText);
		mThreshold = a.getInt(R.styleable.ThresholdEditText_threshold, 0);
		mDisableThresholdOnEmptyInput = a.getBoolean(R.styleable.ThresholdEditText_disableThresholdOnEmptyInput, false);
		a.recycle();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mHandler.removeCallbacks(mReport);
				long delay = mDisableThresholdOnEmptyInput && s.length() == 0 ? 0 : mThreshold;
				mHandler.postDelayed(mReport, delay);
			}
		});
	}

	/**
	 * The delay in milliseconds after the last change before the change is reported; it applies
	 * from the next change on.
	 */
	public void setThreshold(int threshold) {
		mThreshold = threshold;
	}

	public void setOnThresholdTextChanged(ThresholdTextChanged listener) {
		mListener = listener;
	}

	/**
	 * A change not yet reported when the box leaves its window is dropped.
	 */
	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mReport);
		super.onDetachedFromWindow();
	}
}
