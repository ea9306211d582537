/*
 * Drives the favourites screen, MyScoreActivity, through the real app and the server as one
 * signed-in teacher, with ScoreTestSupport seeding favourites, waiting for rows and retrying
 * pages. Each test first rewrites that teacher's favourites with setFavourites, so what an earlier
 * test left at the server does not carry over. The tests cover opening the screen from the score
 * tab, paging 20 rows and then the 21st, retrying a page that failed offline, opening a row's
 * pages, and deleting behind a confirm dialog down to the empty view.
 */
package com.lorderel.profyteacher.score;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.ScoreImageListInfo;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.follow;
import static com.lorderel.profyteacher.AppTestSupport.latestDialog;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.login;
import static com.lorderel.profyteacher.AppTestSupport.startFrom;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static com.lorderel.profyteacher.score.ScoreTestSupport.adapter;
import static com.lorderel.profyteacher.score.ScoreTestSupport.favourites;
import static com.lorderel.profyteacher.score.ScoreTestSupport.hint;
import static com.lorderel.profyteacher.score.ScoreTestSupport.retryAFailedNextPage;
import static com.lorderel.profyteacher.score.ScoreTestSupport.openScoreTab;
import static com.lorderel.profyteacher.score.ScoreTestSupport.row;
import static com.lorderel.profyteacher.score.ScoreTestSupport.scrollToEnd;
import static com.lorderel.profyteacher.score.ScoreTestSupport.setFavourites;
import static com.lorderel.profyteacher.score.ScoreTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My favourites, paged, delete with confirm, open pages. */
@RunWith(RobolectricTestRunner.class)
public class MyScoreTest {

    /**
     * Title of the second seeded favourite: it is row 1 before the delete and the only row after
     * it, which shows the other row was the one removed.
     */
    private static final String BAGATELLE = "Bagatelle in A minor, WoO 59（致爱丽丝)";

    @Test
    public void favouritesListOpenPagesAndDeleteOne() {
        // setFavourites removes every current favourite and adds m7 then m2, so m2 is newest;
        // deleting row 0 below leaves only m7, so the list shows the newest first.
        setFavourites(login("teacher02", "654321").getString("id"), "m7", "m2");
        MainActivity main = openScoreTab("teacher02", "654321");
        click(main.getWindow().getDecorView(), R.id.music_score_my_tv);
        MyScoreActivity mine = follow(main, MyScoreActivity.class);
        RecyclerView rcv = mine.findViewById(R.id.my_score_rcv);
        waitRows(rcv, 2);
        assertEquals("Nocturne in E-flat major, Op. 9 No. 2（降E大调夜曲)", text(row(rcv, 0), R.id.item_production_title_tv));
        assertEquals(BAGATELLE, text(row(rcv, 1), R.id.item_production_title_tv));

        // Row 1 is the Bagatelle; its pages reach GalleryActivity as a serialized
        // ScoreImageListInfo holding one image.
        row(rcv, 1).performClick();
        // The start is not immediate, so peek first; getNextStartedActivity then takes the intent
        // off the queue.
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(mine).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, ((ScoreImageListInfo) gallery.getSerializableExtra(GalleryActivity.IMAGE_LIST)).getList().size());

        // The positive button confirms; the server's own list, fetched again by favourites(), must
        // then hold only m7.
        deleteRow(rcv, 0, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "删除成功".equals(latestToast()));
        waitRows(rcv, 1);
        assertEquals(BAGATELLE, text(row(rcv, 0), R.id.item_production_title_tv));
        assertEquals(Arrays.asList("m7"), favourites(SPUtils.getPersonInfo().getId()));
    }

    @Test
    public void loadMoreAppendsTheLastPage() {
        // 21 favourites are one more than the first page's 20 rows, so the footer reads Complete
        // after the first load, and only the scroll fetches the 21st row and turns it to End.
        RecyclerView rcv = twentyOneFavourites().findViewById(R.id.my_score_rcv);
        waitRows(rcv, 20);
        assertEquals(LoadMoreStatus.Complete, adapter(rcv).getLoadMoreModule().getLoadMoreStatus());
        scrollToEnd(rcv);
        waitRows(rcv, 21);
        assertEquals("Nocturne in E-flat major, Op. 9 No. 2（降E大调夜曲)", text(row(rcv, 20), R.id.item_production_title_tv));
        assertEquals(LoadMoreStatus.End, adapter(rcv).getLoadMoreModule().getLoadMoreStatus());
    }

    @Test
    public void aFailedPageIsAskedAgainByTheFooter() {
        RecyclerView rcv = twentyOneFavourites().findViewById(R.id.my_score_rcv);
        waitRows(rcv, 20);
        // The helper drops the network, scrolls until the footer reports Fail, restores the
        // network and taps the footer at position 20, just past the data rows.
        retryAFailedNextPage(rcv);
        waitRows(rcv, 21);
        assertEquals("Nocturne in E-flat major, Op. 9 No. 2（降E大调夜曲)", text(row(rcv, 20), R.id.item_production_title_tv));
    }

    /** Opens my favourites with 21 of them, one more than a page. */
    private static MyScoreActivity twentyOneFavourites() {
        // Ids m1 to m21, added in that order, so m21 is newest.
        String[] ids = new String[21];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = "m" + (i + 1);
        }
        setFavourites(login("teacher02", "654321").getString("id"), ids);
        return startFrom(host -> host.startActivity(new Intent(host, MyScoreActivity.class)), MyScoreActivity.class).get();
    }

    @Test
    public void deleteAsksFirstAndTheLastRowLeavesTheEmptyView() {
        String me = login("teacher02", "654321").getString("id");
        setFavourites(me, "m7");
        MyScoreActivity mine = startFrom(host -> host.startActivity(new Intent(host, MyScoreActivity.class)), MyScoreActivity.class).get();
        RecyclerView rcv = mine.findViewById(R.id.my_score_rcv);
        waitRows(rcv, 1);

        // The negative button must change nothing: one row stays in the adapter and the server
        // still lists m7.
        deleteRow(rcv, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, adapter(rcv).getData().size());
        assertEquals(Arrays.asList("m7"), favourites(me));

        deleteRow(rcv, 0, DialogInterface.BUTTON_POSITIVE);
        // Removing the last row hides the list and shows the error view with the no-score hint in
        // its place.
        waitFor(() -> rcv.getVisibility() == View.GONE);
        assertEquals(mine.getString(R.string.no_score_data_hint), hint(mine.getWindow().getDecorView()));
        assertEquals(0, favourites(me).size());
    }

    /** Taps the row's delete icon and answers the confirm dialog with the given button. */
    private static void deleteRow(RecyclerView rcv, int pos, int button) {
        // The dialog's message is checked so that the button pressed belongs to the delete
        // confirm.
        click(row(rcv, pos), R.id.item_production_delete_iv);
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals(rcv.getContext().getString(R.string.favorite_delete_hint),
                text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(button).performClick();
    }
}
