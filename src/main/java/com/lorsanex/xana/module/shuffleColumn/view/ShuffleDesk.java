/*
 * Lays out two groups of MovableButtons under two titles, in a grid of 4 columns, and lets the
 * user rearrange them. The two lists hold the order. Layout, tap moves and drops all read or
 * change them and then request a new layout. A tap moves a button to the other group, and a drag
 * past the touch slop reorders it within its own group. getButtons writes the final subscription
 * flag and order into each section. Callers set both lists, call InitDatas once the view has a
 * width, then call initView.
 */
package com.lorsanex.xana.module.shuffleColumn.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.model.BaseType;

import java.util.ArrayList;

/**
 * 栏目桌面：上面一组是已订阅栏目，下面一组是未订阅栏目，每行 4 个按钮。
 * 点击按钮，它移到另一组（加到已订阅的末尾或未订阅的开头）；拖动按钮，它在本组内换到放下的位置。
 * 先设好两组按钮，等桌面布局完成有了宽度，再调用 InitDatas 和 initView。
 */
public class ShuffleDesk extends ViewGroup {

	/**
	 * Column count shared by the cell width, the row count, the layout and the drop index.
	 */
	private static final int COLUMNS = 4;

	// 拖动时不让外面的滚动框抢走触摸
	private final ScrollView mScroller;

	private ArrayList<MovableButton> mSelectedButtons = new ArrayList<MovableButton>();
	private ArrayList<MovableButton> mUnselectedButtons = new ArrayList<MovableButton>();

	private final TextView mSelectedTitle;
	private final TextView mUnselectedTitle;

	private int mCellWidth;
	private int mCellHeight;
	private int mTitleHeight;
	private int mGap;
	private final int mTouchSlop;

	private float mDownX;
	private float mDownY;
	/**
	 * Drag state shared by the touches of all buttons; set on ACTION_DOWN and cleared on up or
	 * cancel.
	 */
	private boolean mDragging;

	public ShuffleDesk(Context context, ScrollView scroller) {
		super(context);
		mScroller = scroller;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mSelectedTitle = newTitle(context, R.string.shuffle_selected);
		mUnselectedTitle = newTitle(context, R.string.shuffle_unselected);
	}

	private static TextView newTitle(Context context, int text) {
		TextView title = new TextView(context);
		title.setText(text);
		title.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		title.setPadding(padding, 0, padding, 0);
		return title;
	}

	public void setSelectedButtons(ArrayList<MovableButton> buttons) {
		// Keeps the caller's list object itself, so taps and drops here change the caller's list
		// too.
		mSelectedButtons = buttons;
	}

	public void setUnselectedButtons(ArrayList<MovableButton> buttons) {
		mUnselectedButtons = buttons;
	}

	/**
	 * 按桌面的宽度算出格子大小
	 */
	public void InitDatas() {
		float density = getResources().getDisplayMetrics().density;
		// getWidth() is 0 before layout, so this must run after the desk is laid out; for example
		// a width of 1080 px gives 270 px cells.
		mCellWidth = getWidth() / COLUMNS;
		// Sizes are in dp, scaled by density: at density 3, cells are 144 px tall, titles 108 px
		// and the gap 12 px.
		mCellHeight = (int) (48 * density);
		mTitleHeight = (int) (36 * density);
		mGap = (int) (4 * density);
	}

	/**
	 * 摆上两组的标题和按钮
	 */
	public void initView() {
		// Clears old children so that calling initView again does not add any button twice.
		removeAllViews();
		// After a drag calls bringToFront, child order no longer matches list order, so layout
		// reads the lists, not child indices.
		addView(mSelectedTitle);
		addView(mUnselectedTitle);
		for (MovableButton btn : mSelectedButtons) {
			addButton(btn);
		}
		for (MovableButton btn : mUnselectedButtons) {
			addButton(btn);
		}
		requestLayout();
	}

	private void addButton(MovableButton btn) {
		btn.setOnClickListener(mClickListener);
		btn.setOnTouchListener(mTouchListener);
		addView(btn);
	}

	/**
	 * 全部按钮，已订阅的在前；每个栏目的订阅状态和顺序按它在桌面上的位置更新
	 */
	public ArrayList<MovableButton> getButtons() {
		// Selected buttons come first, so an index below the selected count means subscribed; for
		// example 3 selected and 2 unselected give orders 0 to 4, with the first three subscribed.
		ArrayList<MovableButton> buttons = new ArrayList<MovableButton>(mSelectedButtons);
		buttons.addAll(mUnselectedButtons);
		for (int i = 0; i < buttons.size(); i++) {
			BaseType section = buttons.get(i).getSection();
			section.setSubcribe(i < mSelectedButtons.size());
			section.setOrder(i);
		}
		return buttons;
	}

	private static int rows(int count) {
		// Ceiling division: 0 buttons give 0 rows, 4 give 1, 5 give 2.
		return (count + COLUMNS - 1) / COLUMNS;
	}

	/** 一组按钮的顶端 */
	private int groupTop(ArrayList<MovableButton> group) {
		if (group == mSelectedButtons) {
			return mTitleHeight;
		}
		// First title, then the selected rows, then the second title; for example 108 + 2 rows ×
		// 144 + 108 = 504 for 5 selected buttons.
		return mTitleHeight + rows(mSelectedButtons.size()) * mCellHeight + mTitleHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height ignores the height spec, so the ScrollView gets the full desk height to scroll.
		int height = groupTop(mUnselectedButtons) + rows(mUnselectedButtons.size()) * mCellHeight;
		int titleWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int titleHeight = MeasureSpec.makeMeasureSpec(mTitleHeight, MeasureSpec.EXACTLY);
		// Buttons are inset by the gap on every side; max(0, …) keeps sizes from going negative
		// while the cell values are still 0.
		int cellWidth = MeasureSpec.makeMeasureSpec(Math.max(0, mCellWidth - 2 * mGap), MeasureSpec.EXACTLY);
		int cellHeight = MeasureSpec.makeMeasureSpec(Math.max(0, mCellHeight - 2 * mGap), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MovableButton) {
				child.measure(cellWidth, cellHeight);
			} else {
				child.measure(titleWidth, titleHeight);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mSelectedTitle.layout(0, 0, r - l, mTitleHeight);
		// The unselected title sits directly above the unselected group.
		int top = groupTop(mUnselectedButtons) - mTitleHeight;
		mUnselectedTitle.layout(0, top, r - l, top + mTitleHeight);
		layoutGroup(mSelectedButtons);
		layoutGroup(mUnselectedButtons);
	}

	private void layoutGroup(ArrayList<MovableButton> group) {
		int top = groupTop(group);
		for (int i = 0; i < group.size(); i++) {
			// Index i maps to column i % 4 and row i / 4; for example index 5 is column 1, row 1.
			int left = (i % COLUMNS) * mCellWidth + mGap;
			int y = top + (i / COLUMNS) * mCellHeight + mGap;
			MovableButton btn = group.get(i);
			btn.layout(left, y, left + btn.getMeasuredWidth(), y + btn.getMeasuredHeight());
		}
	}

	/**
	 * 点击：移到另一组
	 */
	private final OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MovableButton btn = (MovableButton) v;
			// remove returns false when the button is not in that list. A selected button goes to
			// the front of the unselected group, and an unselected one goes to the end of the
			// selected group.
			if (mSelectedButtons.remove(btn)) {
				mUnselectedButtons.add(0, btn);
			} else if (mUnselectedButtons.remove(btn)) {
				mSelectedButtons.add(btn);
			}
			requestLayout();
		}
	};

	/**
	 * 按下后移动超过一点距离就是拖动，按钮跟着手指走，松开时放进本组离它最近的格子；否则就是点击
	 */
	private final OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates stay stable while the button itself moves under the
					// finger.
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mDragging = false;
					v.setPressed(true);
					// Consuming ACTION_DOWN is needed to receive move and up; because of it, the
					// tap is turned into a click by the performClick on ACTION_UP.
					return true;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getRawX() - mDownX;
					float dy = event.getRawY() - mDownY;
					if (!mDragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
						mDragging = true;
						v.setPressed(false);
						v.bringToFront();
						// Once a drag starts, the parent ScrollView can no longer take the gesture
						// as a scroll.
						mScroller.requestDisallowInterceptTouchEvent(true);
					}
					if (mDragging) {
						// Translation moves only the drawing; getLeft and getTop keep the laid-out
						// cell, which drop adds the translation to.
						v.setTranslationX(dx);
						v.setTranslationY(dy);
					}
					return true;
				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					if (mDragging) {
						drop((MovableButton) v);
					} else {
						v.performClick();
					}
					mDragging = false;
					return true;
				// Cancel puts the button back in its cell without changing any order.
				case MotionEvent.ACTION_CANCEL:
					v.setPressed(false);
					v.setTranslationX(0);
					v.setTranslationY(0);
					mDragging = false;
					return true;
			}
			return false;
		}
	};

	/**
	 * 把拖动的按钮放进本组中心点所在的格子，超出本组的放到最前或最后
	 */
	private void drop(MovableButton btn) {
		// A drop only reorders within the button's current group; releasing it over the other
		// group does not move it there.
		ArrayList<MovableButton> group = mSelectedButtons.contains(btn) ? mSelectedButtons : mUnselectedButtons;
		float centerX = btn.getLeft() + btn.getTranslationX() + btn.getWidth() / 2f;
		float centerY = btn.getTop() + btn.getTranslationY() + btn.getHeight() / 2f;
		// The column is clamped to 0..3; for example a center x of 600 with 270 px cells gives
		// column 2.
		int column = Math.min(COLUMNS - 1, Math.max(0, (int) (centerX / mCellWidth)));
		// floor keeps positions above the group negative, and those map to index 0; for example
		// groupTop 108 and center y 400 give row floor(292 / 144) = 2.
		int row = (int) Math.floor((centerY - groupTop(group)) / mCellHeight);
		// Slots past the end are clamped to the last one; for example row 2, column 2 gives 10,
		// clamped to 4 in a group of 5.
		int index = row < 0 ? 0 : Math.min(group.size() - 1, row * COLUMNS + column);
		group.remove(btn);
		// Removing first and then inserting places the button at that slot of the shortened list,
		// which the size − 1 clamp keeps in range.
		group.add(index, btn);
		// Clearing the translation lets the button show at its new cell with no offset.
		btn.setTranslationX(0);
		btn.setTranslationY(0);
		requestLayout();
	}
}
