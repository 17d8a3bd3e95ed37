/*
 * Lays out one page of items in a grid and gives every added item margins of half the configured
 * spacing on each side, so two neighbours end up a full spacing apart. The spacing must be set
 * before items are added, because the margins are fixed when addView runs.
 */
package com.zalvono.tvassistant.component.gridview.horizontal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

/**
 * One page of a HorizontalGridView: a GridLayout whose items are spaced apart by the given gaps.
 */
public class GridLayoutExt extends GridLayout {
	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	public GridLayoutExt(Context context) {
		super(context);
	}

	public void setHorizontalSpacing(int spacing) {
		mHorizontalSpacing = spacing;
	}

	public void setVerticalSpacing(int spacing) {
		mVerticalSpacing = spacing;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Every item gets its own parameters, with half a gap on each side.
		GridLayout.LayoutParams own = params instanceof GridLayout.LayoutParams
				? new GridLayout.LayoutParams((GridLayout.LayoutParams) params)
				: new GridLayout.LayoutParams(params);
		// Integer halving drops an odd pixel: a spacing of 9 gives margins of 4, so neighbours sit
		// 8 apart.
		own.setMargins(mHorizontalSpacing / 2, mVerticalSpacing / 2, mHorizontalSpacing / 2,
				mVerticalSpacing / 2);
		super.addView(child, index, own);
	}
}
