/*
 * setViewPager fills a horizontal LinearLayout with one TextView per adapter page, so child i is
 * page i, and registers a page listener. onPageScrolled stores the position and scroll fraction
 * that onDraw turns into the indicator's edges. onPageSelected scrolls the strip to centre the
 * chosen tab. A tab click sets the pager's item, which in turn drives those callbacks.
 */
package mobi.ixvolio.thachdau.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs over a ViewPager: one tab per page title, with an indicator line under the selected tab
 * that follows the pager's scrolling. Tapping a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Children are added only by addTab, in page order, and are all TextViews; the cast in
     * setTextColor and the index lookups rely on both.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private final int mTabPadding;

    private ViewPager mPager;
    private int mTextColor = Color.WHITE;
    /**
     * Page index and the 0..1 fraction towards the next page, written by onPageScrolled and read
     * by onDraw.
     */
    private int mCurrentPosition = 0;
    private float mCurrentOffset = 0f;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the tabs container stretch to the strip's width when the tabs are narrower than it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView otherwise skips onDraw, and the indicator would never appear.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        // Dips to pixels: at density 2 the indicator is 6 px high and each tab has 32 px side
        // padding.
        mIndicatorHeight = (int) (3 * density);
        mTabPadding = (int) (16 * density);
        mIndicatorPaint.setColor(mTextColor);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Colour of the tab titles and of the indicator
     */
    public void setTextColor(int color) {
        mTextColor = color;
        mIndicatorPaint.setColor(color);
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(color);
        }
        invalidate();
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                View tab = mTabsContainer.getChildAt(position);
                if (tab != null) {
                    // Centres the tab: a 400 px strip and a 100 px tab at left 500 give a scroll
                    // target of 500 - 150 = 350, which puts the tab at 150..250 on screen.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });

        // Clears tabs from an earlier call so they are not duplicated.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Places the indicator under the pager's current page before any scroll callback arrives.
        mCurrentPosition = pager.getCurrentItem();
        mCurrentOffset = 0f;
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTextColor(mTextColor);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the container's width.
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        // No tab at that index, for example before setViewPager or with an empty adapter.
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        // While the pager scrolls, the indicator slides towards the next tab
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (mCurrentOffset > 0f && next != null) {
            // Linear blend of the two tabs' edges: current 0..100, next 100..250 and offset 0.5
            // give an indicator from 50 to 175.
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        int height = getHeight();
        // A band mIndicatorHeight tall along the strip's bottom edge.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }
}
