/*
 * Picks, from a list of views, the one whose focus rectangle, mapped into a common parent's
 * coordinates, has its center nearest the center of a given rectangle. It returns that view's list
 * index.
 */
package com.zalvono.tvassistant.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FocusFinderUtils {
	
	/**根据View的中心点与参数r的中心点之间的距离，
	 * 找出最近的View下标（视为焦点）**/
	public static int findFocus(Rect r, List<View> viewList,ViewGroup parentView) {

		// Index 0 is returned for a null rectangle and for an empty list, so callers cannot tell
		// either case from a real match at 0.
		int index = 0;
		
		if (r == null) {
			return index;
		}
		
		int targetDistance = Integer.MAX_VALUE;
		for (int i = 0; i < viewList.size(); i++) {
			View viewItem = viewList.get(i);
			Rect currentActiveRect = FocusFinderUtils.getViewCenterX(viewItem,parentView);
			int tempDistance = FocusFinderUtils.distance(currentActiveRect, r);
			// Strict less-than keeps the earliest view when distances tie; distances are truncated
			// to whole pixels.
			if (tempDistance < targetDistance) {
				// a new target has appeared
				targetDistance = tempDistance;
				index = i;
			}
		}
		
		return index;
	}
	
	/**取得View在父View坐标系中的焦点矩形**/
	private static Rect getViewCenterX(View view,ViewGroup parentView) {
		Rect rect = new Rect();
		view.getFocusedRect(rect);
		parentView.offsetDescendantRectToMyCoords(view,rect);// 将子view的坐标转换为父view的绝对坐标
		return rect;
	}
	
	/**取得两个矩形中心点之间的距离**/
	private static int distance(Rect r1, Rect r2) {
		return (int)Math.sqrt(Math.pow(r1.centerX() - r2.centerX(), 2) + Math.pow(r1.centerY() - r2.centerY(), 2));
	}

}
