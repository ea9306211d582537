/*
 * Tests the score gallery. Tapping a work's score row opens the gallery on page "1/4", the first
 * page's placeholder gives way to a zoomable view, and moving the pager updates the counter. With
 * a null or empty page list, the gallery shows a toast and finishes. A NoSlideViewPager with
 * sliding switched on must still pass a simple tap through to its page.
 */
package com.lorderel.profyteacher.score;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.ScoreImageListInfo;
import com.lorderel.profyteacher.view.NoSlideViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.lorderel.profyteacher.AppTestSupport.follow;
import static com.lorderel.profyteacher.AppTestSupport.idleFor;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.login;
import static com.lorderel.profyteacher.AppTestSupport.startFrom;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static com.lorderel.profyteacher.score.ScoreTestSupport.row;
import static com.lorderel.profyteacher.score.ScoreTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A score's pages in the gallery, "i/n". */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void scoreRowOpensItsPagesDownloadedAndCounted() {
        login("teacher01", "123456");
        ProductionDetailActivity work = startFrom(host -> ProductionDetailActivity.start(host, "w4"), ProductionDetailActivity.class).get();
        RecyclerView rcv = work.findViewById(R.id.production_detail_rcv);
        // The work's rows load from the test server, so both must be bound before row 1, the score
        // row, is tapped.
        waitRows(rcv, 2);
        row(rcv, 1).performClick();
        // The gallery starts after the click, on a later pass of the loop, so the test waits for
        // its intent before following it.
        waitFor(() -> shadowOf(work).peekNextStartedActivity() != null);
        GalleryActivity gallery = follow(work, GalleryActivity.class);

        assertEquals("1/4", text(gallery.getWindow().getDecorView(), R.id.gallery_index_tv));
        ViewPager pager = gallery.findViewById(R.id.gallery_image_vp);
        // the page's placeholder gives way to the zoomable view once Glide has downloaded the page
        ViewGroup first = (ViewGroup) pager.getChildAt(0);
        waitFor(() -> first.getChildCount() == 1 && first.getChildAt(0) instanceof SubsamplingScaleImageView);
        // Changing the page with setCurrentItem updates the counter at once, so no wait is needed
        // before reading "2/4".
        pager.setCurrentItem(1);
        assertEquals("2/4", text(gallery.getWindow().getDecorView(), R.id.gallery_index_tv));
    }

    @Test
    public void noPagesOnlyToastAndClose() {
        // Both a missing list and a list with no pages must make the gallery finish straight away
        // after its "no score" toast.
        for (ScoreImageListInfo pages : new ScoreImageListInfo[]{null, new ScoreImageListInfo(0, new ArrayList<>())}) {
            GalleryActivity gallery = startFrom(host -> GalleryActivity.start(host, pages), GalleryActivity.class).get();
            assertTrue(gallery.isFinishing());
            assertEquals("暂无乐谱", latestToast());
        }
    }

    @Test
    public void aSlidingNoSlidePagerPassesTapsToItsPage() {
        // The host activity only supplies a context and a window for the pager.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NoSlideViewPager pager = new NoSlideViewPager(host);
        View page = new View(host);
        boolean[] clicked = {false};
        page.setOnClickListener(v -> clicked[0] = true);
        // The single-page adapter returns the clickable view itself from instantiateItem, which is
        // why isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        host.setContentView(pager);
        // Idling lets layout run, so the page is measured and placed before any touch arrives.
        idleFor(100);
        // setSlide(true) puts the pager in the mode that handles swipes. The test checks that a
        // tap is still not swallowed in that mode.
        pager.setSlide(true);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up fall at the same point 50 ms apart, so there is no drag. The following idle
        // lets the posted click run before the assertion.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(100);
        assertTrue(clicked[0]);
    }
}
