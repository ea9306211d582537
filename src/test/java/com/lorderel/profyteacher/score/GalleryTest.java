package com.lorderel.profyteacher.score;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lorderel.profyteacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorderel.profyteacher.AppTestSupport.follow;
import static com.lorderel.profyteacher.AppTestSupport.login;
import static com.lorderel.profyteacher.AppTestSupport.startFrom;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static com.lorderel.profyteacher.score.ScoreTestSupport.row;
import static com.lorderel.profyteacher.score.ScoreTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** S4: a score's pages in the gallery, "i/n". */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void scoreRowOpensItsPagesDownloadedAndCounted() {
        login("teacher01", "123456");
        ProductionDetailActivity work = startFrom(host -> ProductionDetailActivity.start(host, "w4"), ProductionDetailActivity.class).get();
        RecyclerView rcv = work.findViewById(R.id.production_detail_rcv);
        waitRows(rcv, 2);
        row(rcv, 1).performClick();
        waitFor(() -> shadowOf(work).peekNextStartedActivity() != null);
        GalleryActivity gallery = follow(work, GalleryActivity.class);

        assertEquals("1/4", text(gallery.getWindow().getDecorView(), R.id.gallery_index_tv));
        ViewPager pager = gallery.findViewById(R.id.gallery_image_vp);
        // the page's placeholder gives way to the zoomable view once Glide has downloaded the page
        ViewGroup first = (ViewGroup) pager.getChildAt(0);
        waitFor(() -> first.getChildCount() == 1 && first.getChildAt(0) instanceof SubsamplingScaleImageView);
        pager.setCurrentItem(1);
        assertEquals("2/4", text(gallery.getWindow().getDecorView(), R.id.gallery_index_tv));
    }
}
