/*
 * Connects a StickerTabAdapter between a 20-page ViewPager and a RecyclerTabLayout with a position
 * threshold of 0.5. It then checks that tapping tab 3 moves the pager to page 3 and the indicator
 * with it, and that during a swipe the indicator moves to the next tab only after the drag has
 * passed half a page.
 */
package stickerlist;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravidex.collagemaker.v.RecyclerTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sticker tabs follow the pages: a tap opens its page, a swipe moves the mark past the threshold. */
@RunWith(RobolectricTestRunner.class)
public class StickerTabAdapterTest {

    @Test
    public void tabTapOpensPageAndSwipeMovesTheMarkPastTheThreshold() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ViewPager pager = new ViewPager(activity);
        // A minimal adapter of plain views gives the pager 20 pages and gives the adapter a count
        // to mirror.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 20; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(activity);
                container.addView(view);
                return view;
            }
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        RecyclerTabLayout tabs = new RecyclerTabLayout(activity);
        StickerTabAdapter adapter = new StickerTabAdapter(pager, activity);
        tabs.setUpWithAdapter(adapter);
        tabs.setPositionThreshold(0.5f);
        // Each value is a MeasureSpec of that size with mode EXACTLY, and the layout lets the tab
        // list create the holder for position 3.
        tabs.measure(480 | 0x40000000, 100 | 0x40000000);
        tabs.layout(0, 0, 480, 100);
        assertEquals(20, adapter.getItemCount());

        tabs.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, adapter.getCurrentIndicatorPosition());

        // The pager is attached and sized 400 px wide so that drag distances map to page
        // fractions: 160 px is 0.4 of a page, below the threshold, so the indicator stays on 3; 80
        // px more makes 0.6, so it moves to 4.
        activity.setContentView(pager);
        pager.measure(400 | 0x40000000, 400 | 0x40000000);
        pager.layout(0, 0, 400, 400);
        pager.beginFakeDrag();
        pager.fakeDragBy(-160);
        assertEquals(3, adapter.getCurrentIndicatorPosition());
        pager.fakeDragBy(-80);
        assertEquals(4, adapter.getCurrentIndicatorPosition());
    }
}
