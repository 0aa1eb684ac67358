package com.zaldenex.poweredbydub.assoc.widgets;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

/**
 * Static helpers that give tappable views and list rows a highlight while they are pressed or
 * selected. List rows get a bordered background shaped by their place in the list: the first row
 * has rounded top corners, the last rounded bottom corners, a single row both, and the rows between
 * none, so that the rows read as one rounded box. The drawables are built in code.
 */
public final class ViewHighlightController {

	/** Fill of a row or view while it is pressed or selected. */
	private static final int HIGHLIGHT_COLOR = 0xFFB3D4F5;

	/** Fill and border of a row at rest. */
	private static final int ROW_COLOR = Color.WHITE;
	private static final int ROW_BORDER_COLOR = 0xFFBBBBBB;

	/** Corner radius of the outer rows, in dp. */
	private static final float ROW_CORNER_DP = 8f;

	private static final int[] PRESSED = new int[] { android.R.attr.state_pressed };
	private static final int[] SELECTED = new int[] { android.R.attr.state_selected };
	private static final int[] REST = new int[] {};

	private ViewHighlightController() {
	}

	/**
	 * Shows a highlight while the view is pressed or selected; otherwise the view keeps the
	 * background it had.
	 */
	public static void enableHighlight(View view) {
		Drawable rest = view.getBackground();
		StateListDrawable background = new StateListDrawable();
		background.addState(PRESSED, new ColorDrawable(HIGHLIGHT_COLOR));
		background.addState(SELECTED, new ColorDrawable(HIGHLIGHT_COLOR));
		background.addState(REST, rest != null ? rest : new ColorDrawable(Color.TRANSPARENT));
		view.setBackground(background);
	}

	/**
	 * Gives a row of a stacked group (e.g. the phones of a profile) the background of row index of
	 * count rows, shaped as enableHighlightForList shapes list rows.
	 */
	public static void enableHighlight(View row, int index, int count) {
		enableHighlightForList(row, index, count);
	}

	/**
	 * Lets the rows of the list draw their own highlight: the list's own selector is made
	 * transparent, since the adapter gives each row's border view (borderViewId) a background that
	 * shows the pressed and selected states, which a row passes on to its border view.
	 */
	public static void enableHighlightForList(ListView list, int borderViewId) {
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * The same for an expandable list: its own selector is made transparent, since the adapter
	 * gives each child row's border view (borderViewId) its background.
	 */
	public static void enableHighlightForExpandableList(ExpandableListView list, int borderViewId) {
		enableHighlightForList(list, borderViewId);
	}

	/**
	 * Gives a row's border view its background for row position of count rows: rounded top corners
	 * for the first row, rounded bottom corners for the last, all four for a single row and none
	 * for the others, each with the highlight while pressed or selected.
	 */
	public static void enableHighlightForList(View borderView, int position, int count) {
		float radius = ROW_CORNER_DP * borderView.getResources().getDisplayMetrics().density;
		float top = position == 0 ? radius : 0f;
		float bottom = position == count - 1 ? radius : 0f;
		float[] radii = new float[] { top, top, top, top, bottom, bottom, bottom, bottom };

		StateListDrawable background = new StateListDrawable();
		background.addState(PRESSED, rowShape(HIGHLIGHT_COLOR, radii));
		background.addState(SELECTED, rowShape(HIGHLIGHT_COLOR, radii));
		background.addState(REST, rowShape(ROW_COLOR, radii));
		borderView.setBackground(background);
	}

	/**
	 * Also highlights the row that has the keyboard or trackball selection: the border view
	 * (borderViewId) of the selected row is marked selected, and that of the row selected before is
	 * cleared.
	 */
	public static void enableFocusHighlightForList(ListView list, final int borderViewId) {
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private View mSelectedBorder;

			@Override
			public void onItemSelected(AdapterView<?> parent, View row, int position, long id) {
				clear();
				mSelectedBorder = row != null ? row.findViewById(borderViewId) : null;
				if (mSelectedBorder != null) {
					mSelectedBorder.setSelected(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				clear();
			}

			private void clear() {
				if (mSelectedBorder != null) {
					mSelectedBorder.setSelected(false);
					mSelectedBorder = null;
				}
			}
		});
	}

	private static Drawable rowShape(int color, float[] radii) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setStroke(1, ROW_BORDER_COLOR);
		shape.setCornerRadii(radii);
		return shape;
	}
}
