/*
 * Stand-in for the support library's ViewPager: shows its adapter's pages side by side, one page
 * wide, keeps the current page and its neighbours made, follows a horizontal swipe and moves to
 * the next or previous page when it is let go past a third of the page, jumps on setCurrentItem,
 * keeps the current page when the screen is recreated, and tells its listener of each move.
 */
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    /** Told of the pager's moves. */
    public interface OnPageChangeListener {
        /** The pages are scrolling: position is the page on the left, offset how far it is out. */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** position became the current page. */
        void onPageSelected(int position);

        /** The scroll state changed: 0 idle, 1 dragging. */
        void onPageScrollStateChanged(int state);
    }

    private final SparseArray<Object> pages = new SparseArray<>();
    private final int touchSlop;
    private FragmentStatePagerAdapter adapter;
    private OnPageChangeListener listener;
    private int current;
    private int pageMargin;
    private boolean populated;
    private boolean dragging;
    private float downX;
    private float downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return current;
    }

    /** Shows page item at once; smoothScroll is not animated here. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The support ViewPager does nothing here while it has no adapter or no pages; this stub
        // needs an adapter and, with zero pages, still sets current to 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        if (populated) {
            populate();
            scrollTo(current * (getWidth() + pageMargin), 0);
        }
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    /** Makes the current page and its neighbours, lets the others go. */
    private void populate() {
        populated = true;
        int count = adapter.getCount();
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            if (Math.abs(position - current) > 1 || position >= count) {
                adapter.destroyItem(this, position, pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        for (int position = Math.max(0, current - 1); position <= Math.min(count - 1, current + 1); position++) {
            if (pages.get(position) == null) {
                pages.put(position, adapter.instantiateItem(this, position));
            }
        }
        adapter.finishUpdate(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != null && !populated) {
            populate();
        }
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // Children get the pager's full size with padding ignored, and onLayout ignores it too;
        // the support ViewPager takes padding off the page size.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int step = r - l + pageMargin;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            for (int j = 0; j < pages.size(); j++) {
                if (adapter.isViewFromObject(child, pages.valueAt(j))) {
                    int left = pages.keyAt(j) * step;
                    child.layout(left, 0, left + r - l, b - t);
                }
            }
        }
        if (!dragging) {
            scrollTo(current * step, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return drag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event);
        return true;
    }

    /** Follows a horizontal drag; true while one is under way. */
    private boolean drag(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        int step = getWidth() + pageMargin;
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (listener != null) {
                        listener.onPageScrollStateChanged(1);
                    }
                }
                if (dragging) {
                    int x = Math.max(0, Math.min(current * step - (int) dx, (adapter.getCount() - 1) * step));
                    scrollTo(x, 0);
                    if (listener != null) {
                        listener.onPageScrolled(x / step, (x % step) / (float) step, x % step);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setCurrentItem(dx < -step / 3f ? current + 1 : dx > step / 3f ? current - 1 : current, true);
                    scrollTo(current * step, 0);
                    if (listener != null) {
                        // The state goes straight back to idle, whereas the support ViewPager
                        // reports settling (2) while it moves to the page.
                        listener.onPageScrollStateChanged(0);
                    }
                    return true;
                }
                break;
            default:
        }
        return dragging;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("position", current);
        if (adapter != null) {
            state.putBundle("adapter", adapter.saveState());
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        // Without an adapter the saved page is dropped; the support ViewPager keeps it and applies
        // it in setAdapter.
        if (adapter != null) {
            adapter.restoreState(bundle.getBundle("adapter"));
            setCurrentItem(bundle.getInt("position"), false);
        }
    }
}
