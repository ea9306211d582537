package com.lorderel.profyteacher.score;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.ScoreImageListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorderel.profyteacher.AppTestSupport.follow;
import static com.lorderel.profyteacher.AppTestSupport.login;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static com.lorderel.profyteacher.score.ScoreTestSupport.post;
import static com.lorderel.profyteacher.score.ScoreTestSupport.row;
import static com.lorderel.profyteacher.score.ScoreTestSupport.start;
import static com.lorderel.profyteacher.score.ScoreTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** S4: a score's pages in the gallery, "i/n". */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void scoreRowOpensItsPagesDownloadedAndCounted() {
        login("teacher01", "123456");
        ProductionDetailActivity work = start(host -> ProductionDetailActivity.start(host, "w4"), ProductionDetailActivity.class);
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

    @Test
    public void galleryStartsAtTheGivenIndex() {
        String me = login("teacher01", "123456").getString("id");
        ScoreImageListInfo pages = JSON.parseObject(JSON.toJSONString(post(me, "spi/io/preview", "id", "m6")), ScoreImageListInfo.class);
        pages.setIndex(2);
        GalleryActivity gallery = start(host -> GalleryActivity.start(host, pages), GalleryActivity.class);
        assertEquals("3/4", text(gallery.getWindow().getDecorView(), R.id.gallery_index_tv));
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.gallery_image_vp)).getCurrentItem());
    }
}
