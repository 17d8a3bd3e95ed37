/*
 * Pages a grid of items horizontally, one GridLayoutExt page per position of a PagerAdapterExt,
 * and keeps one selected item on the current page, mFocusItemIndex, that D-pad keys move.
 * arrowScroll asks nextFocusIndex for the target, which packs a page-move code and an index into
 * one int; arrowScroll unpacks it, turns the page if needed and calls setSelected. setSelected
 * notifies the select listener and, when an overlay ImageView is set, copies the item into a
 * bitmap on that overlay and plays a zoom animation. Touch events map screen coordinates to page
 * items to fire clicks. A Handler posts reselection after layout, focus gain and touch-mode
 * changes, and mFocusRecordType decides how the selection comes back when focus returns.
 */
package com.zalvono.tvassistant.component.gridview.horizontal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.zalvono.tvassistant.utils.FocusFinderUtils;
import com.zalvono.tvassistant.utils.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <div>横向 viewpager 实现类</div> <br>
 * <div>注意：由于实现了自动选中，故。只要viewpager 得到焦点，就一定有子控件获得焦点。</div> <br/>
 */
@SuppressLint("NewApi")
public class ViewPagerExt extends ViewPager implements ViewTreeObserver.OnTouchModeChangeListener {

	private final static String TAG = ViewPagerExt.class.getName();
	/**
	 * Largest movement, in raw pixels on either axis, between ACTION_DOWN and ACTION_UP that still
	 * counts as a click rather than a drag.
	 */
	private static final int mClickOffset = 10;
	/**
	 * Page-move codes stored in bits 28 and 29 of the value built by makePageSeletion; PAGE_LOST
	 * means focus leaves this view.
	 */
	private static final int PAGE_PRE = 0;
	private static final int PAGE_CUR = 1;
	private static final int PAGE_NEXT = 2;
	private static final int PAGE_LOST = 3;
	private OnItemClickListener mOnItemClickListener;
	private OnItemSelectListener mOnItemSelectListener;
	private PagerAdapterExt mAdapter;
	/**
	 * Global adapter position of the item under the last touch, set by positionToView; -1 when the
	 * touch fell between items.
	 */
	private int mClickPosition = -1;
	private float mOldRawX;
	private float mOldRawY;
	/**
	 * Item that received ACTION_DOWN, so that its pressed state can be cleared on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private View mFocusView;
	
	/**
	 * Handler message codes: reselect the current index, select the first item of page 0, or clear
	 * all selection.
	 */
	public static final int MSG_TYPE_SET_CURRENT_SELECTED = 1001;
	public static final int MSG_TYPE_SET_FIRST_SELECTED = 1002;
	public static final int MSG_TYPE_CLEAR_ALL_SELECTED = 1003;
	
	public ViewPagerExt(Context context) {
		super(context);
		// The view stays unfocusable until setAdapter gives it content.
		setFocusable(false);
		setFocusableInTouchMode(false);
	}
	
	public ViewPagerExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		setFocusableInTouchMode(false);
	}
	
	/**
	 * 记录当前的位置，在调用notifyDataChanged()之前设置。
	 */
	public void notifyDataChangePosition() {
		// Stored page index is subtracted in the overlay placement in setSelected and
		// refreshAnimateView, so it has to match the page shown when the data was rebound.
		mNotifyDataIndex = getCurrentItem();
	}
	
	/**
	 * 缩小加载动画的大小， 加载动画比Item大一定值的pixle. 默认是0.
	 * 
	 * @param pixels
	 */
	public void setAnimateZoomOutSize(int pixels) {
		// Added to both item width and height to work out the zoom factor in startScaleAnimation.
		mAnimateZoomOutSize = pixels;
	}
	
	/**
	 * 设置ImageView 以便显示ImageView.
	 * 
	 * @param animateImageView
	 */
	public void setAnimateView(ImageView animateImageView) {
		mAnimateView = animateImageView;
	}
	
	public void clearAnimateImage() {
		if (mAnimateView != null) {
			mAnimateView.setImageBitmap(null);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touch handling only tracks the pressed state and detects clicks; each event is still
		// passed to ViewPager afterwards, so swiping between pages keeps working.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mOldRawX = ev.getRawX();
			mOldRawY = ev.getRawY();
			// 取得按下的view
			mFocusView = positionToView(mOldRawX, mOldRawY);
			if (mFocusView != null) {
				// 设置按下状态
				mFocusView.setPressed(true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mFocusView != null) {
				mFocusView.setPressed(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mFocusView != null) {
				// 去除按下状态
				mFocusView.setPressed(false);
			}
			// A movement of 11 pixels or more on either axis counts as a drag and fires nothing;
			// for example, 8 pixels across and 3 down is a click.
			if (Math.abs(ev.getRawX() - mOldRawX) > mClickOffset || Math.abs(ev.getRawY() - mOldRawY) > mClickOffset) {
				// 拖动了
			} else {
				//点击了
				View vv = positionToView(mOldRawX, mOldRawY);
				// The positionToView call above, made with the ACTION_DOWN coordinates, refreshed
				// mClickPosition, which is checked against the adapter size before the click
				// listener is called.
				if (mClickPosition < mAdapter.getSize() && mClickPosition >= 0) {
					invokeOnItemClick(vv, mClickPosition, mClickPosition);
				}
			}
			
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/** 位置转换成具体的View */
	private View positionToView(float rawX, float rawY) {
		// Only the current page is searched; the index of the matching child within that page is
		// turned into a global position.
		if (mAdapter != null) {
			View vi = mAdapter.getBufferView(getCurrentItem());
			List<View> vs = extractView(vi);
			int index = 0;
			for (View v : vs) {
				if (contains(v, rawX, rawY)) {
					// Child order within the GridLayoutExt is taken as the item order on the page.
					mClickPosition = mapPosition(index);
					return v;
				}
				index++;
			}
			mClickPosition = -1;
			MLog.e(TAG, "点击在了间格上");
		} else {
			MLog.e(TAG, "适配器为空");
		}
		return null;
	}
	
	/** 判断区域 */
	private boolean contains(View v, float rawX, float rawY) {
		// 取得对应的区域
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		float vx = location[0];
		float vy = location[1];
		// Strict comparisons, so a point exactly on an item's edge matches no item.
		return vx < rawX && rawX < v.getWidth() + vx && vy < rawY && rawY < v.getHeight() + vy;
	}
	
	/** 抽取所有的View */
	@SuppressLint("NewApi")
	private List<View> extractView(View vi) {
		List<View> vs = new ArrayList<View>();
		// 取得所有的向
		if (vi != null) {
			// A buffered page that is not a GridLayoutExt is returned as a single candidate view.
			if (vi instanceof GridLayoutExt) {
				GridLayoutExt tables = (GridLayoutExt) vi;
				for (int j = 0; j < tables.getChildCount(); j++) {
					// 单个格式
					View vv = tables.getChildAt(j);
					vs.add(vv);
				}
			}else {
				MLog.e(TAG, "GridLayoutExt 抽取异常:" + vi);
				vs.add(vi);
			}
			
		}
		return vs;
	}
	
	public void setOnItemClickListener(final OnItemClickListener clickListener) {
		mOnItemClickListener = clickListener;
	}
	
	public void setOnItemSelectListener(final OnItemSelectListener selectListener) {
		mOnItemSelectListener = selectListener;
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Any other adapter type throws IllegalArgumentException before the ViewPager is bound.
		if (adapter instanceof PagerAdapterExt) {
			mAdapter = (PagerAdapterExt) adapter;
		} else {
			throw new IllegalArgumentException("the adapter only can be HorizontalGridViewPagerAdapter");
		}
		super.setAdapter(adapter);
		// Focus is allowed only once an adapter exists; the constructors turn it off.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ViewPager's own key handling runs first, and DPAD left and right reach arrowScroll
		// through it; up, down and center/enter are then handled here, and their result replaces
		// super's.
		boolean flag = super.dispatchKeyEvent(event);
		if (event.getAction() == KeyEvent.ACTION_DOWN && haveElement()) {
			// 按下的按键
			mLastKeyCode = event.getKeyCode();
			int index = 0;
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				flag = arrowScroll(FOCUS_UP);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				flag = arrowScroll(FOCUS_DOWN);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// mFocusItemIndex is page-local; for example, with 8 items per page on page 2,
				// index 3 is reported as position 19.
				index = mapPosition(mFocusItemIndex);
				invokeOnItemClick(getPageChildAt(mFocusItemIndex), index, index);
				break;
			default:
				break;
			}
		}
		return flag;
	}
	
	private int mapPosition(int index) {
		// Example: page size 8, current page 2, index 3 gives 8 * 2 + 3 = 19.
		return mAdapter.getPageSize() * getCurrentItem() + index;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// On a size change each page is remeasured to exactly this view's size minus its
			// padding.
			for (int i = 0; i < getChildCount(); i++) {
				View pager = getChildAt(i);
				pager.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
			}
		}
		//设置默认位置选中
		if (mAdapter != null) {
			// Reselection is delayed 100 ms so that the overlay is placed from the item's position
			// after this layout.
			handler.sendEmptyMessageDelayed(MSG_TYPE_SET_CURRENT_SELECTED, REFRESH_ANIMATE_TIME);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both modes are ignored and the spec sizes are taken as they are, so the view fills
		// whatever its parent offers.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 横向 viewpager 永远是填充父布局的。
		setMeasuredDimension(width, height);
	}
	
	public int findFocusItem() {
		return mFocusItemIndex;
	}
	
	public void setSelection() {
		setSelected(mFocusItemIndex, true);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// 获得焦点
		if (gainFocus && haveElement()) {
			// Click mode restores the activated (last clicked) item, switching page if needed, and
			// falls back to global position 0.
			if (mFocusRecordType == FOCUS_RECORD_CLICK) {
				// 获取实际选中的 GridView 的 index
				int existFocus = getPressedIndex();
				// 存在实际选中的 GridView 设置实际选中的这个 View
				if (existFocus >= 0) {
					setSelectedOnFocus(existFocus);
				} else {
					setSelectedOnFocus(0);
				}
			} else if (mFocusRecordType == FOCUS_RECORD_FOCUS) {
				// 真正意义上的记录上次点击的焦点
				setSelected(mFocusItemIndex, true);
			} else {
				// 没有选中 过
				if (!mGoinSelected) {
					// Gathers the current page's children in order until getPageChildAt returns
					// null, then lets FocusFinderUtils pick the one closest to where focus came
					// from.
					List<View> vs = new ArrayList<View>();
					int index = 0;
					while (true) {
						View v = getPageChildAt(index);
						if (v != null) {
							vs.add(v);
						} else {
							break;
						}
						index++;
					}
					// 寻找最近的焦点.
					int finded = FocusFinderUtils.findFocus(previouslyFocusedRect, vs, this);
					// 取当前的页面， 去找焦点
					setSelected(finded, true);
				} else {
					// // 以选中过
					setSelected(mFocusItemIndex, true);
				}
			}
			
			// Runs again after 100 ms so that the overlay is redrawn once the page has settled.
			handler.sendEmptyMessageDelayed(MSG_TYPE_SET_CURRENT_SELECTED, REFRESH_ANIMATE_TIME);
			mGoinSelected = false;
		}
		
		// 丢失焦点
		if (!gainFocus) {
			// Losing focus always unselects the item; the index survives only when mGoinSelected
			// stays true.
			if (mFocusItemIndex != -1) {
				setSelected(mFocusItemIndex, false);
			}
			// Focus lost right after center or enter keeps the selection, so the same item comes
			// back when focus returns; touch mode or an empty adapter cancels this.
			if (mLastKeyCode == KeyEvent.KEYCODE_DPAD_CENTER || mLastKeyCode == KeyEvent.KEYCODE_ENTER) {
				mGoinSelected = true;
			}
			if (isInTouchMode() || !haveElement()) {
				mGoinSelected = false;
			}
			if (!mGoinSelected) {
				mFocusItemIndex = -1;
			}
			if (mAnimateView != null) {
				mAnimateView.setImageBitmap(null);
			}
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	@Override
	public boolean arrowScroll(int direction) {
		// Returns true, consuming the key, when the selection moved or the page turned; false lets
		// focus search leave this view.
		boolean reuslt = true;
		if (!haveElement()) {
			return reuslt;
		}
		findFocus();
		// 下一个焦点
		int nextFocus;
		// 下一页
		int nextPage;
		// 下一个空间
		int selectionIndex = 0;
		// 确定移动方向.
		nextFocus = nextFocusIndex(direction);
		// Example: 0x20000005 decodes to PAGE_NEXT and index 5.
		nextPage = getNextPage(nextFocus);
		selectionIndex = getNextIndex(nextFocus);
		
		switch (nextPage) {
		case PAGE_LOST:
			// 失去焦点
			reuslt = false;
			break;
		case PAGE_CUR:
			// nextFocusIndex has already unselected the old item, so an unchanged index returns
			// false but is reselected while this view still has focus.
			if (mFocusItemIndex != selectionIndex || mIgnoreHorizontalFocusables) {
				reuslt = true;
				setSelected(selectionIndex, true);
			} else {
				reuslt = false;
				if (hasFocus()) {
					setSelected(selectionIndex, true);
				}
			}
			break;
		case PAGE_PRE:
			reuslt = true;
			// The page changes first, so setSelected then looks the index up on the new page.
			pageMyLeft();
			setSelected(selectionIndex, true);
			break;
		case PAGE_NEXT:
			reuslt = true;
			pageMyRight();
			setSelected(selectionIndex, true);
			break;
		default:
			break;
		}
		
		if (reuslt) {
			playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
		}
		
		return reuslt;
	}
	
	public View getPageChildAt(int index) {
		GridLayoutExt currentPage = (GridLayoutExt) mAdapter.getBufferView(getCurrentItem());
		return currentPage == null ? null : getPageChildAt(index, currentPage);
	}
	
	private View getPageChildAt(int index, int page) {
		GridLayoutExt currentPage = (GridLayoutExt) mAdapter.getBufferView(page);
		return getPageChildAt(index, currentPage);
	}
	
	private View getPageChildAt(int index, GridLayoutExt currentPage) {
		return currentPage == null ? null : (index < currentPage.getChildCount() && index >= 0) ? currentPage.getChildAt(index) : null;
	}
	
	private int nextFocusIndex(int direction) {
		int nextPage = PAGE_CUR;
		// The page-local index is split into a column and a row; with 4 columns, index 6 gives x =
		// 2, y = 1.
		int x = mFocusItemIndex % mAdapter.getNumColumns();
		int y = mFocusItemIndex / mAdapter.getNumColumns();
		switch (direction) {
		case View.FOCUS_LEFT:
			if (x == 0) {
				// 在第0列 寻找新的左侧item.
				if (getCurrentItem() > 0) {
					// 不是在第0页,不失去焦点
					nextPage = PAGE_PRE;
					// Moving left from column 0 goes to the last column of the same row on the
					// previous page.
					x = mAdapter.getNumColumns() - 1;
				} else {
					// 这个时候向左，失去焦点,去寻找其他的view, 他的焦点应该切换到另外的View上面去.
					View finded = findSystemFocus(View.FOCUS_LEFT);
					if (finded == null) {
						nextPage = PAGE_CUR;
					} else {
						nextPage = PAGE_LOST;
						// 如果焦点跑掉了，不处于选中状态
						mGoinSelected = false;
					}
				}
				
			} else {
				nextPage = PAGE_CUR;
				x--;
			}
			break;
		case View.FOCUS_UP:
			if (y > 0) {
				// 不是在第0行,不失去焦点
				y--;
				nextPage = PAGE_CUR;
			} else {
				// 这个时候向上，失去焦点
				View finded = findSystemFocus(View.FOCUS_UP);
				if (finded == null) {
					nextPage = PAGE_CUR;
				} else {
					nextPage = PAGE_LOST;
					// 如果焦点跑掉了，不处于选中状态
					mGoinSelected = false;
				}
			}
			break;
		
		case View.FOCUS_RIGHT:
			// On the last page, moving right stops at the last column or at the last item,
			// whichever comes first.
			if (getCurrentItem() == mAdapter.getCount() - 1) {
				// 最右侧页面.
				nextPage = PAGE_CUR;
				if (x < mAdapter.getNumColumns() - 1 && getPageChildAt(mFocusItemIndex + 1) != null) {
					// 不选择超越最后一个的view
					x++;
				}
			} else {
				if (x == mAdapter.getNumColumns() - 1) {
					x = 0;
					// 下一页
					nextPage = PAGE_NEXT;
					// 新的x y
					int nextPageSize = getPageSize(getCurrentItem() + 1);
					// The row is clamped to the rows of the next page; 5 items in 4 columns give 2
					// rows, so a row of 3 becomes 1.
					int lines = 0;
					if (nextPageSize % mAdapter.getNumColumns() == 0) {
						lines = nextPageSize / mAdapter.getNumColumns();
					} else {
						lines = nextPageSize / mAdapter.getNumColumns() + 1;
					}
					if (y > lines - 1) {
						y = lines - 1;
					}
				} else {
					x++;
					nextPage = PAGE_CUR;
				}
			}
			break;
		
		case View.FOCUS_DOWN:
			// 往下移动的时候，焦点停留在本页
			nextPage = PAGE_CUR;
			int pagesize = getPageSize(getCurrentItem());
			int lines = 0;
			if (pagesize % mAdapter.getNumColumns() == 0) {
				lines = pagesize / mAdapter.getNumColumns();
			} else {
				lines = pagesize / mAdapter.getNumColumns() + 1;
			}
			if (y == lines - 1) {
				// 这个时候向下，失去焦点
				View finded = findSystemFocus(View.FOCUS_DOWN);
				if (finded == null) {
					nextPage = PAGE_CUR;
				} else {
					nextPage = PAGE_LOST;
					// 如果焦点跑掉了，不处于选中状态
					mGoinSelected = false;
				}
			} else {
				// With 10 items in 4 columns (3 rows), down from index 7 finds no index 11, so it
				// goes to the last item, x = 10 % 4 - 1 = 1 on row 2, index 9.
				if (getPageChildAt(mFocusItemIndex + mAdapter.getNumColumns()) == null) {
					y++;
					x = pagesize % mAdapter.getNumColumns() - 1;
				} else {
					y++;
				}
			}
			break;
		default:
			break;
		}
		// The old item is always unselected here, even when the result turns out to be the same
		// index.
		setSelected(mFocusItemIndex, false);
		return makePageSeletion(nextPage, x, y);
	}
	
	// 寻找下一个焦点。
	private View findSystemFocus(int direction) {
		// FocusFinder searches the whole window from this view; a candidate that is not fully on
		// the given side and level with this view counts as none, and the move stays on this page.
		ViewGroup viewGroup = (ViewGroup) getRootView();
		View finded = FocusFinder.getInstance().findNextFocus(viewGroup, this, direction);
		// 不同行的也不选中
		if (!sameline(finded, direction)) {
			finded = null;
		}
		return finded;
	}
	
	// 过渡之用, 算x y时候使用
	private int makePageSeletion(int selectionPage, int selectionX, int selectionY) {
		// Row-major: with 4 columns, x = 1 and y = 2 give index 9.
		int pageItem = mAdapter.getNumColumns() * selectionY + selectionX;
		return makePageSeletion(selectionPage, pageItem);
	}
	
	// 将position转换为 选择状态。
	public int makePageSeletion(int selectionPage, int selectionIndex) {
		// Page code in bits 28 and up, index in the low 28 bits; PAGE_NEXT with index 5 gives
		// 0x20000005.
		return selectionPage << 28 | selectionIndex;
	}
	
	// 得到下一个位置。
	public int getNextPage(int index) {
		// Only bits 28 and 29 are read, which is enough for the codes 0 to 3.
		return (index & 0x30000000) >> 28;
	}
	
	// 获得位置
	public int getNextIndex(int index) {
		// Takes away the page code and keeps the page-local index.
		return 0x0FFFFFFF & index;
	}
	
	// 页面向左边移动
	private boolean pageMyLeft() {
		boolean reuslt = true;
		// On page 0 nothing scrolls and false is returned.
		if (getCurrentItem() > 0) {
			// 不是在第0页,不失去焦点
			setCurrentItem(getCurrentItem() - 1, true);
		} else {
			// 这个时候向左，失去焦点
			reuslt = false;
		}
		return reuslt;
	}
	
	// 页面向右移动
	private boolean pageMyRight() {
		boolean reuslt = true;
		if (mAdapter != null && getCurrentItem() < mAdapter.getCount() - 1) {
			setCurrentItem(getCurrentItem() + 1, true);
		} else {
			// 这个时候向右，失去焦点
			reuslt = false;
		}
		return reuslt;
	}
	
	private void startScaleAnimation(View view) {
		// 动画的播放
		AnimationSet animationSet = new AnimationSet(true);
		// 设置缩放
		float xz = (view.getWidth() + mAnimateZoomOutSize) / ((float) view.getWidth());
		float yz = (view.getHeight() + mAnimateZoomOutSize) / ((float) view.getHeight());
		// The smaller of the two factors is used on both axes, so the zoom keeps the aspect ratio;
		// a 200x100 item with 20 pixels gives 1.1 and 1.2, and 1.1 is used.
		if (!(xz < yz)) {
			xz = yz;
		}
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, xz, 1, xz, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		// 持续时间
		scaleAnimation.setDuration(500);
		animationSet.addAnimation(scaleAnimation);
		// 保持缩放状态
		animationSet.setFillAfter(true);
		view.startAnimation(animationSet);
	}
	
	/**
	 * 设置选中
	 * 
	 * @param index
	 * @param selected
	 */
	public void setSelected(int index, boolean selected) {
		// Selecting stores the index and notifies the listener before the view is looked up, so
		// both happen even when the index has no view on this page.
		if (selected) {
			// 设置主选中对象
			mFocusItemIndex = index;
			invokeOnItemSelect(toGlobal(index));
			View view = getPageChildAt(index);
			if (view != null) {
				view.setSelected(selected);
				if (mAnimateView != null) {
					// The item's position is taken relative to its page; without a parent, this
					// pager is used as the page.
					ViewGroup fatherView = (ViewGroup) view.getParent();
					if (fatherView == null) {
						fatherView = this;
					}
					mAnimateView.clearAnimation();
					// The widths of the pages between mNotifyDataIndex and the current one are
					// taken off; with a 1000-pixel page, page 2 and mNotifyDataIndex 0 move the
					// overlay 2000 pixels left.
					int left = view.getLeft() + fatherView.getLeft() - fatherView.getWidth() * (getCurrentItem() - mNotifyDataIndex);
					int top = view.getTop() + fatherView.getTop();
					int right = left + view.getWidth();
					int bottom = top + view.getHeight();
					
					mAnimateView.layout(left, top, right, bottom);
					// Turning the drawing cache off and on again drops any old cached image before
					// the item is copied into the bitmap.
					view.setDrawingCacheEnabled(false);
					view.setDrawingCacheEnabled(true);
					mAnimateView.setImageBitmap(convertViewToBitmap(view, view.getWidth(), view.getHeight()));
					mAnimateView.bringToFront();
					// 启动动画
					startScaleAnimation(mAnimateView);
				}
			} else if (index >= getPageSize(getCurrentItem())) {
				// The index is past the end of this page, e.g. after paging to a shorter last
				// page. The last item is used if something was focused before; otherwise the
				// selection is cleared to -1. An item of the page not laid out yet keeps its index.
				final int page = getCurrentItem();
				int size = getPageSize(page);
				if (size > 0 && mFocusItemIndex != -1) {
					setSelected(size - 1, selected);
				} else {
					mFocusItemIndex = -1;
				}
			}
		} else {
			View view = getPageChildAt(index);
			if (view != null) {
				view.setSelected(selected);
			}
		}
	}
	
	/**
	 * Places and animates the overlay like setSelected, but without notifying the select listener
	 * or changing the item's selected state.
	 */
	public void refreshAnimateView() {
		if (mFocusItemIndex != -1) {
			View view = getPageChildAt(mFocusItemIndex);
			if (view != null) {
				if (mAnimateView != null) {
					
					ViewGroup fatherView = (ViewGroup) view.getParent();
					if (fatherView == null) {
						fatherView = this;
					}
					int left = view.getLeft() + fatherView.getLeft() - fatherView.getWidth() * (getCurrentItem() - mNotifyDataIndex);
					int top = view.getTop() + fatherView.getTop();
					int right = left + view.getWidth();
					int bottom = top + view.getHeight();
					mAnimateView.layout(left, top, right, bottom);
					mAnimateView.clearAnimation();
					view.setDrawingCacheEnabled(false);
					view.setDrawingCacheEnabled(true);
					mAnimateView.setImageBitmap(convertViewToBitmap(view, view.getWidth(), view.getHeight()));
					mAnimateView.bringToFront();
					// 启动动画
					startScaleAnimation(mAnimateView);
				}
			}
		}
	}
	
	// 将 View 绘制到新建的 Bitmap 上
	public static Bitmap convertViewToBitmap(View view, int iWidth, int iHeight) {
		// The view is drawn at its current size into a new ARGB_8888 bitmap; Bitmap.createBitmap
		// throws IllegalArgumentException for a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
	
	private void setSelectedOnFocus(int index) {
		// A global position is split into a page and an index on that page; the page is switched
		// only when it differs.
		int[] position = locate(index);
		if (position[0] != getCurrentItem()) {
			setCurrentItem(position[0]);
		}
		setSelected(position[1], true);
	}
	
	/** 取得页的size */
	private int getPageSize(int page) {
		if (mAdapter == null) {
			return 0;
		} else {
			// The last page holds only what is left; page size 8, 20 items, page 2 gives min(8, 20
			// - 16) = 4.
			return Math.min(mAdapter.getPageSize(), mAdapter.getSize() - mAdapter.getPageSize() * page);
		}
	}
	
	private void clearAllSelect() {
		// Only the current page is scanned, and the loop stops after unselecting the first
		// selected item it finds.
		mFocusItemIndex = -1;
		// 清楚所有的焦点
		for (int i = 0; i < getPageSize(getCurrentItem()); i++) {
			View vv = getPageChildAt(i);
			if (vv != null && vv.isSelected()) {
				vv.setSelected(false);
				break;
			}
		}
		// 清除 图片.
		if (mAnimateView != null) {
			mAnimateView.setImageBitmap(null);
		}
	}
	
	@Override
	public void onTouchModeChanged(boolean isInTouchMode) {
		// Both branches go through the Handler, so the work runs after this callback returns.
		if (isInTouchMode) {
			// 切换到触屏模式了。
			handler.sendEmptyMessage(MSG_TYPE_CLEAR_ALL_SELECTED);
		} else {
			// 触屏切换到直接按下方向键不进入焦点选择的方式.
			if (hasFocus()) {
				// 当前有焦点，设置焦点到第0个.
				handler.sendEmptyMessage(MSG_TYPE_SET_FIRST_SELECTED);
				
			}
		}
		MLog.e("touch mode change", "model:" + isInTouchMode);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered while attached and removed on detach, so the tree observer does not keep a
		// detached view.
		final ViewTreeObserver treeObserver = getViewTreeObserver();
		if (treeObserver != null) {
			treeObserver.addOnTouchModeChangeListener(this);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnTouchModeChangeListener(this);
		super.onDetachedFromWindow();
	}
	
	private boolean haveElement() {
		boolean have = true;
		// False for a missing adapter or a size of 0; both disable key and focus handling.
		if (mAdapter == null || mAdapter.getSize() <= 0) {
			have = false;
		}
		return have;
	}
	
	@Override
	public void getFocusedRect(Rect r) {
		// While an item is selected, focus searches from outside start at that item's rectangle in
		// this view's coordinates instead of the whole pager, unless
		// setTreatPerfectiveAspect(true) was set.
		if (mFocusItemIndex >= 0) {
			View v = getPageChildAt(mFocusItemIndex);
			if (v != null && !mTreatPerfectiveAspect) {
				v.getFocusedRect(r);
				offsetDescendantRectToMyCoords(v, r);
			} else {
				super.getFocusedRect(r);
			}
		} else {
			super.getFocusedRect(r);
		}
	}
	
	/**
	 * 是否忽略左右Focusable, 此选项有助于左右切换在切换行的时候也能选中不同行的第一个item。
	 * 
	 * @param ignore
	 *            true 忽略，false 默认。
	 */
	public void setIgnoreHorizontalFocusables(boolean ignore) {
		mIgnoreHorizontalFocusables = ignore;
	}
	
	/**
	 * 控制查找，如果是同一行，就父控件获取焦点
	 */
	@Override
	public View focusSearch(int direction) {
		// A target fully on the search side and level with this view is swapped for mParentView
		// when one is set; any other target, or none, becomes null.
		View finded = super.focusSearch(direction);
		// 只在不同行的才设置焦点.
		if (sameline(finded, direction)) {
			// 如果处于同一行，改用父布局获取焦点
			if (mParentView != null) {
				finded = mParentView;
			}
		} else {
			finded = null;
		}
		return finded;
	}
	
	/**
	 * 判断 findChildView是否在当前界面
	 */
	private boolean sameline(View findChildView, int direction) {
		// True only when the other view lies entirely on the direction side of this view, measured
		// in window coordinates, and overlaps it on the other axis; for left, its right edge is at
		// or left of this view's left edge and the vertical ranges overlap.
		boolean samline = false;
		if (findChildView != null) {
			Rect g = new Rect();
			Rect l = new Rect();
			int[] location = new int[2];
			findChildView.getLocationInWindow(location);
			g.left = location[0];
			g.top = location[1];
			g.right = g.left + findChildView.getWidth();
			g.bottom = g.top + findChildView.getHeight();
			
			// 取得新的位置
			getLocationInWindow(location);
			l.left = location[0];
			l.top = location[1];
			l.right = l.left + getWidth();
			l.bottom = l.top + getHeight();
			
			switch (direction) {
			case View.FOCUS_LEFT:
				if ((g.right <= l.left && g.bottom >= l.top) && g.top <= l.bottom) {
					
					samline = true;
				}
				break;
			case View.FOCUS_UP:
				if ((g.bottom <= l.top && g.right >= l.left) && g.left <= l.right) {
					
					samline = true;
				}
				break;
			case View.FOCUS_RIGHT:
				if ((g.left >= l.right && g.bottom >= l.top) && g.top <= l.bottom) {
					samline = true;
				}
				break;
			case View.FOCUS_DOWN:
				if ((g.top >= l.bottom && g.right >= l.left) && g.left <= l.right) {
					samline = true;
				}
				break;
			default:
				// Any direction other than the four arrows throws IllegalArgumentException, so
				// focusSearch with forward or backward throws too.
				throw new IllegalArgumentException("no match direction:" + direction);
			}
		}
		return samline;
	}
	
	public void setParentView(View parentView) {
		mParentView = parentView;
	}
	
	public void setTreatPerfectiveAspect(boolean treatPerfectiveAspect) {
		mTreatPerfectiveAspect = treatPerfectiveAspect;
	}
	
	private void invokeOnItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			// The activated marker is moved before the listener runs; without a listener, no click
			// is recorded.
			setPressed(position);
			mOnItemClickListener.onItemClick(this, view, position, id);
		}
	}
	
	private int[] locate(int position) {
		// Example with page size 8: position 19 gives page 2, index 3; negative positions give
		// null.
		return position < 0 ? null : new int[] { position / mAdapter.getPageSize(), position % mAdapter.getPageSize() };
	}
	
	private void invokeOnItemSelect(int position) {
		if (mOnItemSelectListener != null) {
			mOnItemSelectListener.onItemSelect(position);
		}
	}
	
	public void setPressed(int position) {
		// Only in click mode: the activated state marks the last clicked item, and getPressedIndex
		// finds it again later.
		if (mFocusRecordType == FOCUS_RECORD_CLICK) {
			int oldPressedIndex = getPressedIndex();
			int[] oldPressedLocate = locate(oldPressedIndex);
			if (oldPressedIndex != position) {
				if (oldPressedLocate != null) {
					try {
						View preView = getPageChildAt(oldPressedLocate[1], oldPressedLocate[0]);
						preView.setActivated(false);
					} catch (NullPointerException npe) {
						npe.printStackTrace();
					}
				}
				int pos = position - mAdapter.getPageSize() * getCurrentItem();
				View newPressedItem = getPageChildAt(pos);
				newPressedItem.setActivated(true);
			}
		}
	}
	
	private int getPressedIndex() {
		// Goes through every page and returns the global position of the first activated item, or
		// -1.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			for (int j = 0; j < getPageSize(i); j++) {
				View v = getPageChildAt(j, i);
				if (v.isActivated()) {
					return i * mAdapter.getPageSize() + j;
				}
			}
		}
		return -1;
	}
	
	private int toGlobal(int index) {
		int currentItem = getCurrentItem();
		// Same arithmetic as mapPosition: the index is taken on the current page.
		return currentItem * mAdapter.getPageSize() + index;
	}
	
	/**
	 * 设置焦点选中模式
	 * 
	 * @param focusType
	 *            选中的模式
	 */
	public void setFocusRecordType(int focusType) {
		this.mFocusRecordType = focusType;
	}
	
	/**
	 * Item 被点击时的回调。
	 */
	public interface OnItemClickListener {
		
		void onItemClick(ViewPager parent, View view, int position, long id);
	}
	
	public interface OnItemSelectListener {
		
		void onItemSelect(int position);
	}
	
	public void clearCurFocus() {
		// Clears mGoinSelected as well, so the next focus gain does not bring the old item back.
		if (mFocusItemIndex != -1) {
			mGoinSelected = false;
			setSelected(mFocusItemIndex, false);
			mFocusItemIndex = -1;
		}
	}
	
	/**
	 * Delay in milliseconds before a posted reselection runs.
	 */
	private final int REFRESH_ANIMATE_TIME = 100;
	/**
	 * Selected index within the current page; -1 when nothing is selected.
	 */
	private int mFocusItemIndex = -1;
	/**
	 * True when the selection should survive losing focus, set after a center or enter key press.
	 */
	private boolean mGoinSelected = false;
	private ImageView mAnimateView;
	private int mAnimateZoomOutSize = 0;
	private int mNotifyDataIndex = 0;
	private boolean mIgnoreHorizontalFocusables = false;
	/**
	 * Starts at 0, which matches none of the FOCUS_RECORD constants, so onFocusChanged uses its
	 * default branch until a mode is set.
	 */
	private int mFocusRecordType;
	
	/**
	 * When true, getFocusedRect reports the whole pager rather than the selected item.
	 */
	private boolean mTreatPerfectiveAspect = false;
	private View mParentView;
	private int mLastKeyCode = -1;
	List<Integer> eventCode = new ArrayList<Integer>();
	
	/**
	 * Created on the thread that builds the view, so its messages run there after the current
	 * callback returns.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_TYPE_SET_CURRENT_SELECTED:
				if (mFocusItemIndex != -1) {
					setSelected(mFocusItemIndex, true);
				}
				break;
			case MSG_TYPE_SET_FIRST_SELECTED:
				// Focus is requested before the page and item change, so the selection is shown
				// while this view has focus.
				requestFocus();
				setCurrentItem(0);
				setSelected(0, true);
				break;
			case MSG_TYPE_CLEAR_ALL_SELECTED:
				if (mAnimateView != null) {
					mAnimateView.setImageBitmap(null);
				}
				clearAllSelect();
				break;
			default:
				break;
			}	
		}
	};
	
	/**
	 * Focus record modes for setFocusRecordType: none, restore the last selected item, or restore
	 * the last clicked (activated) item.
	 */
	public static final int FOCUS_RECORD_NONE = 0x35;
	public static final int FOCUS_RECORD_FOCUS = 0x36;
	public static final int FOCUS_RECORD_CLICK = 0x37;
}
