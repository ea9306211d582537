/*
 * Checks the composer and work detail screens end to end: a search on the score tab opens
 * ComposerDetailActivity, whose grouped list opens ProductionDetailActivity, whose sheet rows
 * carry a favourite heart, an info sheet and a link to GalleryActivity. Favourites are written and
 * read at the server through ScoreTestSupport.post, so each heart is matched against the server's
 * list. One bottom-sheet dialog shows both the work's info and a sheet's info, and a sheet's info
 * is fetched only on the first tap.
 */
package com.lorderel.profyteacher.score;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.DetailInfo;
import com.lorderel.profyteacher.entity.ScoreImageListInfo;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.follow;
import static com.lorderel.profyteacher.AppTestSupport.latestDialog;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.login;
import static com.lorderel.profyteacher.AppTestSupport.startFrom;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static com.lorderel.profyteacher.score.ScoreTestSupport.NOCTURNE;
import static com.lorderel.profyteacher.score.ScoreTestSupport.adapter;
import static com.lorderel.profyteacher.score.ScoreTestSupport.favourites;
import static com.lorderel.profyteacher.score.ScoreTestSupport.openScoreTab;
import static com.lorderel.profyteacher.score.ScoreTestSupport.page;
import static com.lorderel.profyteacher.score.ScoreTestSupport.post;
import static com.lorderel.profyteacher.score.ScoreTestSupport.row;
import static com.lorderel.profyteacher.score.ScoreTestSupport.search;
import static com.lorderel.profyteacher.score.ScoreTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composer detail and work detail: sheets, favourite, pages. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDetailTest {

    @Test
    public void composerRowOpensItsWorksGroupedAndAWorkOpensItsDetail() {
        MainActivity main = openScoreTab("teacher01", "123456");
        search(main, "Chopin");
        RecyclerView all = page(main, 0);
        // "Chopin" gives one hit on the all page, the composer row.
        waitRows(all, 1);
        row(all, 0).performClick();
        ComposerDetailActivity composer = follow(main, ComposerDetailActivity.class);

        RecyclerView rcv = composer.findViewById(R.id.composer_detail_rcv);
        // The 25 rows mix group headers with works: row 0 heads the 夜曲 group and row 22 the 练习曲
        // group.
        waitRows(rcv, 25);
        assertEquals("Frédéric Chopin", text(composer.getWindow().getDecorView(), R.id.composer_detail_name_tv));
        assertEquals("1810-03-01至1849-10-17", text(composer.getWindow().getDecorView(), R.id.composer_detail_data_tv));
        assertEquals("夜曲", text(row(rcv, 0), R.id.item_production_group_name_tv));
        assertEquals(NOCTURNE, text(row(rcv, 1), R.id.item_production_title_tv));
        assertEquals("练习曲", text(row(rcv, 22), R.id.item_production_group_name_tv));
        // A group header starts nothing, so no intent is queued.
        row(rcv, 22).performClick();
        assertNull(shadowOf(composer).getNextStartedActivity());

        row(rcv, 24).performClick();
        // Row 24 is a work under the 练习曲 header; its title arrives after the screen opens, hence
        // the wait.
        ProductionDetailActivity work = follow(composer, ProductionDetailActivity.class);
        waitFor(() -> text(work.getWindow().getDecorView(), R.id.production_detail_name_tv)
                .equals("Étude in C minor, Op. 10 No. 12（革命)"));
    }

    @Test
    public void workDetailShowsSheetsFavouriteAndOpensPages() {
        MainActivity main = openScoreTab("teacher01", "123456");
        String me = SPUtils.getPersonInfo().getId();
        // Flag 2 removes and flag 1 adds a favourite, so m1 starts unfavourited and m2 favourited
        // whatever an earlier test left.
        post(me, "spi/works/musicStoreUp", "id", "m1", "flag", "2");
        post(me, "spi/works/musicStoreUp", "id", "m2", "flag", "1");
        search(main, "Op. 9 No. 2");
        RecyclerView all = page(main, 0);
        waitRows(all, 1);
        row(all, 0).performClick();
        ProductionDetailActivity work = follow(main, ProductionDetailActivity.class);
        View root = work.getWindow().getDecorView();
        RecyclerView rcv = work.findViewById(R.id.production_detail_rcv);
        // Five rows load, while the header text counts 3 sheets.
        waitRows(rcv, 5);

        assertEquals(NOCTURNE, text(root, R.id.production_detail_name_tv));
        assertEquals("肖邦", text(root, R.id.production_detail_composer_name_tv));
        assertEquals("乐谱（3）", text(root, R.id.production_detail_count_tv));
        assertEquals("钢琴独奏", text(row(rcv, 0), R.id.item_score_group_name_tv));
        // The pdf line joins the file size and the page count, here 1.2M and 3 pages.
        assertEquals("1.2M * 3页数", text(row(rcv, 1), R.id.item_score_pdf_tv));
        assertEquals("出版商：G. Henle Verlag", text(row(rcv, 1), R.id.item_score_publish_tv));

        // The more text opens the work-info sheet with 3 rows; closing it keeps the same Dialog
        // object for the next sheet.
        click(root, R.id.production_detail_more_tv);
        Dialog sheet = latestDialog();
        assertEquals("作品详情", text(sheet.getWindow().getDecorView(), R.id.dialog_bottom_list_title_tv));
        assertEquals(3, adapter(sheet.findViewById(R.id.dialog_bottom_list_rcv)).getData().size());
        click(sheet.getWindow().getDecorView(), R.id.dialog_more_info_close_tv);

        click(row(rcv, 1), R.id.item_score_more_tv);
        // Waiting on the same object proves the sheet info reuses the work-info dialog, now titled
        // 乐谱信息 with 2 rows.
        waitFor(() -> sheet.isShowing());
        assertEquals("乐谱信息", text(sheet.getWindow().getDecorView(), R.id.dialog_bottom_list_title_tv));
        assertEquals(2, adapter(sheet.findViewById(R.id.dialog_bottom_list_rcv)).getData().size());
        click(sheet.getWindow().getDecorView(), R.id.dialog_more_info_close_tv);

        // the hearts show this user's favourites; a tap adds, the next removes
        assertEquals(R.drawable.favorite_icon_h, heart(row(rcv, 2)));
        // Row 1 is m1, unfavourited by the setup: a tap adds it, toasts 收藏成功 and fills its heart,
        // and a second tap removes it again.
        click(row(rcv, 1), R.id.item_score_favorite_iv);
        waitFor(() -> "收藏成功".equals(latestToast()));
        assertEquals(R.drawable.favorite_icon_h, heart(row(rcv, 1)));
        assertTrue(favourites(me).contains("m1"));
        click(row(rcv, 1), R.id.item_score_favorite_iv);
        waitFor(() -> "取消成功".equals(latestToast()));
        assertEquals(R.drawable.favorite_icon_n, heart(row(rcv, 1)));
        assertFalse(favourites(me).contains("m1"));

        // Tapping a sheet row opens its pages in GalleryActivity, 3 of them here.
        row(rcv, 1).performClick();
        waitFor(() -> shadowOf(work).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(work).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, ((ScoreImageListInfo) gallery.getSerializableExtra(GalleryActivity.IMAGE_LIST)).getList().size());
    }

    @Test
    public void scoreSheetIsFetchedOnceAndAnEmptyOneOnlyToasts() {
        login("teacher01", "123456");
        // Opened straight on work w1 without the score tab; only the login is needed first.
        ProductionDetailActivity work = startFrom(host -> ProductionDetailActivity.start(host, "w1"), ProductionDetailActivity.class).get();
        RecyclerView rcv = work.findViewById(R.id.production_detail_rcv);
        waitRows(rcv, 5);
        click(row(rcv, 2), R.id.item_score_more_tv);
        // The first tap requests the sheet's info, so the latest dialog may be a loading one; wait
        // for the dialog that holds the list.
        waitFor(() -> latestDialog().findViewById(R.id.dialog_bottom_list_rcv) != null && latestDialog().isShowing());
        Dialog sheet = latestDialog();
        click(sheet.getWindow().getDecorView(), R.id.dialog_more_info_close_tv);

        // the second tap shows the cached rows at once: no request, so no loading dialog
        click(row(rcv, 2), R.id.item_score_more_tv);
        // assertSame shows no other dialog was created in between.
        assertSame(sheet, latestDialog());
        assertTrue(sheet.isShowing());
        // The cached list still holds the first fetch's rows, led by Ignacy Paderewski.
        assertEquals("Ignacy Paderewski", ((DetailInfo) adapter(sheet.findViewById(R.id.dialog_bottom_list_rcv)).getData().get(0)).getValue());
        click(sheet.getWindow().getDecorView(), R.id.dialog_more_info_close_tv);

        // Row 4's sheet has no info: only a toast appears and the cached sheet stays closed.
        click(row(rcv, 4), R.id.item_score_more_tv);
        waitFor(() -> "无更多信息".equals(latestToast()));
        assertFalse(sheet.isShowing());
    }

    /**
     * Robolectric records the resource a drawable was created from, which tells the filled heart
     * from the empty one.
     */
    private static int heart(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.item_score_favorite_iv)).getDrawable()).getCreatedFromResId();
    }
}
