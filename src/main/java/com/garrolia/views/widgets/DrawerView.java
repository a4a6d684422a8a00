package com.garrolia.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.util.Stack;

public class DrawerView extends RelativeLayout {
	/*
	 * Drawer width in density-independent pixels.
	 */
	private static final int DRAWER_WIDTH = 275;
	/*
	 * Scroller at drawer.	
	 */
	private Scroller	mScroller;
	/*
	 * Drawer width in pixels.
	 */
	private int			mScrollSizeWidth;
	/*
	 * Device screen width
	 */
	private int			mScreenWidth;
	/*
	 * Duration of scroller
	 */
	private int			mDuration = 500;
	/*
	 * The view's context.	
	 */
	private Context		mContext;
	/*
	 * Screen density.	
	 */
	private float		mDensity;
	/*
	 * Flag to indicate when is selection time from the user.	
	 */
	private boolean 	mIsSwiping;
	/*
	 * Stack with the recent touch X positions.	
	 */
	private Stack<Float> mPrevX;
	/*
	 * Listener notified while a drawer is visible.	
	 */
	private DrawerListener mListener; 
	
	/**
	 * Sets the listener notified while a drawer is visible.
	 * @param listener drawer listener.
	 */
	public void setListener(DrawerListener listener){
		this.mListener = listener;
	}
	
	/**
	 * Callbacks invoked while the right (cart) or left (navigation)
	 * drawer is visible.
	 */
	public interface DrawerListener
	{
		public void displayCart();
		public void displayNav();
	}
	
	public DrawerView(final Context context) {
		super(context);
		mContext = context;
		init();
	}

	public DrawerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public DrawerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Sets up the scroller and measures the screen width
	 * and the drawer width in pixels.
	 * */
	private void init() {
		mPrevX = new Stack<Float>();
		// setSize pads the stack with ten null entries, so peek can return null until enough moves
		// have been pushed. ACTION_UP closes the drawer then.
		mPrevX.setSize(10);
		mScroller = new Scroller(mContext);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		mScreenWidth = disp.getWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		if (mContext instanceof Activity)
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		else
			disp.getMetrics(metrics);
		mDensity = metrics.density;
		// For example, a density of 2.0 gives a drawer width of 550 px.
		mScrollSizeWidth = (int) (DRAWER_WIDTH * mDensity);		
	}

	/**
	 * Method to close any visible drawer in application.
	 * */
	public void closeDrawer() {				
		if (drawerIsOpen()) {								
			mScroller.abortAnimation();
			// Scrolls by -currX so the view always ends at 0.
			mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), 
					mScroller.getCurrX()* -1, 0, mDuration);
			invalidate();
		}
		getChildAt(0).setEnabled(true);
	}

	/**
	 * Method to open drawer to left.
	 * */
	public void openLeftDrawer() {
		if (!isLeftDrawerVisible()) 
			toggleLeftDrawer();
	}
	
	/**
	 * Method to open drawer to right.
	 * */
	public void openRightDrawer() {
		if (!isRightDrawerVisible()) 
			toggleRightDrawer();
	}

	/**
	 * Method to open or close left drawer.
	 * */
	public void toggleLeftDrawer() {
		// Ignored during a drag so a programmatic toggle cannot fight the finger.
		if (mIsSwiping)
			return;
		mScroller.abortAnimation();
		if (isLeftDrawerVisible()) {
			closeDrawer();
		} else {
			// When the opposite drawer is open, the scroll crosses both widths. At 550 px, going
			// from +550 to -550 scrolls -1100 over 1000 ms.
			int x = 1;
			if (isRightDrawerVisible())
				x = 2;
			openLeftDrawer(x);
			// Child 0 is the content view. It stays disabled while a drawer is open, and
			// closeDrawer enables it again. This requires at least one child.
			getChildAt(0).setEnabled(false);
		}
	}
	
	/**
	 * Method to open or close right drawer.
	 * */
	public void toggleRightDrawer() {
		if (mIsSwiping)
			return;
		mScroller.abortAnimation();
		if (isRightDrawerVisible()) {
			closeDrawer();
		} else {
			int x = 1;  	
			if (isLeftDrawerVisible())
				x = 2;
			openRightDrawer(x);
			getChildAt(0).setEnabled(false);
		}
	}

	/**
	 * Verify is drawer is open.
	 * @return boolean value
	 * */
	public boolean drawerIsOpen() {
		return !isDrawerClosed();
	}

	/**
	 * Verify is drawer is close.
	 * @return boolean value
	 * */
	private boolean isDrawerClosed() {
		// Scroll X encodes the state: 0 means closed, negative means the left drawer is showing
		// and positive means the right drawer is showing.
		return mScroller.getCurrX()==0;
	}

	/**
	 * Verify is left drawer is visible.
	 * @return boolean value
	 * */
	private boolean isLeftDrawerVisible() {
		return mScroller.getCurrX() < 0;
	}

	/**
	 * Verify is right drawer is visible.
	 * @return boolean value
	 * */
	private boolean isRightDrawerVisible() {
		return mScroller.getCurrX() > 0;
	}

	/**
	 * Scrolls to open the left drawer; x scales
	 * the scroll distance and duration.
	 * */
	private void openLeftDrawer(int x) {
		mScroller.abortAnimation();
		mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), 
				- (mScrollSizeWidth* x), 0, mDuration* x);
		invalidate();
	}
	
	/**
	 * Scrolls to open the right drawer; x scales
	 * the scroll distance and duration.
	 * */
	private void openRightDrawer(int x) {
		mScroller.abortAnimation();
			mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), 
					mScrollSizeWidth* x, 0, mDuration* x);				
			invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs on every draw pass while a drawer is visible, so the listener may fire many times
		// per opening.
		if(isRightDrawerVisible() && mListener != null){
			mListener.displayCart();
		}
		if(isLeftDrawerVisible() && mListener != null){
			mListener.displayNav();
		}
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		boolean shouldInterceptTouchEvent = false;
		mIsSwiping = false;			
		// Only touches on the exposed content beside an open drawer are intercepted and treated as
		// a swipe.
		if (isDrawerClicked(ev.getX())) {
			shouldInterceptTouchEvent = true;
			mIsSwiping = true;
		}		
		return shouldInterceptTouchEvent;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		boolean isTouchEvent = false;
		int position = 0;
		if(mIsSwiping){
			isTouchEvent =  true;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				/** 
				 * Track the touch position and set the
				 * scroller's final X from the event
				 **/
				mPrevX.push(ev.getX());
				if(isDrawerGrabbed(ev.getX())){
					if (isLeftDrawerVisible())
						position = mScroller.getFinalX()- (int)(ev.getX() + mScroller.getFinalX());					
					if (isRightDrawerVisible())
						position = (int)(-ev.getX()+ mScreenWidth);					
					if(isLeftDrawerVisible() && position >= 0)  
						position = 0;
					if(isRightDrawerVisible() && position <= 0) 
						position = 0;					
						mScroller.setFinalX(position);
						invalidate();
				}else{
					mScroller.setFinalX(mScroller.getFinalX());
					invalidate();
				}		
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				/** 
				 * Compare the release position with the previous one
				 * to decide whether to close or fully open the drawer
				 **/
				mIsSwiping = false;
				// Two or fewer entries means the stack was cleared and too few moves were recorded
				// to tell a direction, so the drawer closes.
				if(mPrevX.size() <=2){
					closeDrawer();
				}else{
					// Drops the newest move so peek returns the one before it, which gives the
					// finger's direction at release.
					mPrevX.pop();
					if(mPrevX != null && mPrevX.peek() != null){					
						if (isRightDrawerVisible()){
							if (ev.getX() > mPrevX.peek()){
								closeDrawer();
							}else{
								mScroller.abortAnimation();
								mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), 
										mScrollSizeWidth - mScroller.getCurrX(), 0, mDuration);				
								invalidate();
							}
						}if (isLeftDrawerVisible()){
							if (ev.getX() < mPrevX.peek()){
								closeDrawer();
							}else{
								mScroller.abortAnimation();
								// For example, at currX -300 with a width of 550, the delta is
								// -250, so the drawer settles fully open at -550.
								mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), 
										-(mScrollSizeWidth + mScroller.getCurrX()), 0, mDuration);
								
								invalidate();
							}
						}
						mPrevX.clear();	
					}else{
						// Too few moves to tell a direction, so the drawer closes.
						mPrevX.clear();
						closeDrawer();
					}
				}				
				break;
			}
		}
		return isTouchEvent;
	}

	/**
	 * Verify drawer view is grabbed.
	 * @param x float value of mobile screen
	 * @return boolean value
	 * */
	private boolean isDrawerGrabbed(final float x) {
		return 	(isLeftDrawerVisible() && (x < mScrollSizeWidth)) 
				|| (isRightDrawerVisible() && (x > mScreenWidth - mScrollSizeWidth));
	}

	/**
	 * Verify drawer view is clicked.
	 * @param x float value of mobile screen
	 * @return boolean value
	 * */
	private boolean isDrawerClicked(final float x) {
		// Left drawer: x is past the drawer's right edge. Right drawer: x is before its left edge.
		return (isLeftDrawerVisible() && (x > mScrollSizeWidth)) 
				|| (isRightDrawerVisible() && (x < mScreenWidth - mScrollSizeWidth));
	}
}
