package com.lorderel.profyteacher.score;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.android.material.tabs.TabLayout;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.login.TextActivity;
import com.lorderel.profyteacher.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static com.lorderel.profyteacher.score.ScoreTestSupport.NOCTURNE;
import static com.lorderel.profyteacher.score.ScoreTestSupport.adapter;
import static com.lorderel.profyteacher.score.ScoreTestSupport.hint;
import static com.lorderel.profyteacher.score.ScoreTestSupport.retryAFailedNextPage;
import static com.lorderel.profyteacher.score.ScoreTestSupport.openScoreTab;
import static com.lorderel.profyteacher.score.ScoreTestSupport.page;
import static com.lorderel.profyteacher.score.ScoreTestSupport.row;
import static com.lorderel.profyteacher.score.ScoreTestSupport.scrollToEnd;
import static com.lorderel.profyteacher.score.ScoreTestSupport.search;
import static com.lorderel.profyteacher.score.ScoreTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The score tab's search pages (all / composer / work), paging, empty hint, clear, copyright. */
@RunWith(RobolectricTestRunner.class)
public class ScoreSearchTest {

    @Test
    public void searchFillsPageAndSwitchingPagesRepeatsTheWord() {
        MainActivity main = openScoreTab("teacher01", "123456");
        search(main, "Nocturne");
        RecyclerView all = page(main, 0);
        // "Nocturne" fills a whole first page of 20 rows, led by NOCTURNE.
        waitRows(all, 20);
        assertEquals(NOCTURNE, text(row(all, 0), R.id.item_production_title_tv));

        // the composer page repeats the word: no composer matches it
        ((TabLayout) main.findViewById(R.id.music_score_tl)).getTabAt(1).select();
        RecyclerView composers = page(main, 1);
        // The error view sits beside the list, so the hint is looked up from the list's parent.
        View composerPage = (View) composers.getParent();
        waitFor(() -> hint(composerPage) != null);
        assertEquals(main.getString(R.string.no_score_data_hint), hint(composerPage));
        assertEquals(View.GONE, composers.getVisibility());

        // While the composer tab is shown a new word is searched on that page: Beethoven gives one
        // composer row and the hint goes away.
        search(main, "Beethoven");
        waitRows(composers, 1);
        assertNull(hint(composerPage));
        assertEquals("路德维希·凡·贝多芬", text(row(composers, 0), R.id.item_score_chn_name_tv));

        // back on the first page the new word is searched there too
        ((TabLayout) main.findViewById(R.id.music_score_tl)).getTabAt(0).select();
        waitRows(all, 1);
        // The all page now lists Beethoven as a composer row, whose view holds the name in
        // item_score_name_tv.
        assertEquals("Ludwig van Beethoven", text(row(all, 0), R.id.item_score_name_tv));

        View clear = main.findViewById(R.id.music_score_content_delete_iv);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The clear icon shows only while the box holds text; clearing empties it and hides the
        // icon again.
        click(main.getWindow().getDecorView(), R.id.music_score_content_delete_iv);
        assertEquals("", ((EditText) main.findViewById(R.id.music_score_content_et)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        click(main.getWindow().getDecorView(), R.id.music_score_copyright_tv);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("KEY_TEXT_TYPE", 0));
    }

    @Test
    public void loadMoreAppendsNextPageAndEndsAtTheLast() {
        MainActivity main = openScoreTab("teacher01", "123456");
        ((TabLayout) main.findViewById(R.id.music_score_tl)).getTabAt(2).select();
        RecyclerView works = page(main, 2);

        search(main, "Nocturne");
        waitRows(works, 20);
        // The first 20 rows leave the footer Complete; the scroll fetches the 21st and last hit,
        // and the footer turns End.
        assertEquals(LoadMoreStatus.Complete, adapter(works).getLoadMoreModule().getLoadMoreStatus());
        scrollToEnd(works);
        waitRows(works, 21);
        assertEquals("Nocturne in C minor, Op. posth.（c小调夜曲)", text(row(works, 20), R.id.item_production_title_tv));
        assertEquals(LoadMoreStatus.End, adapter(works).getLoadMoreModule().getLoadMoreStatus());

        // a blank word is refused and keeps the list; a new word starts again at page 1
        search(main, "  ");
        assertEquals("请输入关键字", latestToast());
        // The refused word leaves the earlier results as they were, all 21 rows.
        assertEquals(21, adapter(works).getData().size());
        search(main, "Op. 10");
        // The new word replaces the list rather than appending to it: 2 rows from page 1, and the
        // footer already reads End.
        waitRows(works, 2);
        assertEquals("Étude in E major, Op. 10 No. 3（离别)", text(row(works, 0), R.id.item_production_title_tv));
        assertEquals(LoadMoreStatus.End, adapter(works).getLoadMoreModule().getLoadMoreStatus());
    }

    @Test
    public void aFailedPageIsAskedAgainByTheFooter() {
        MainActivity main = openScoreTab("teacher01", "123456");
        ((TabLayout) main.findViewById(R.id.music_score_tl)).getTabAt(2).select();
        RecyclerView works = page(main, 2);
        search(main, "Nocturne");
        waitRows(works, 20);
        // Drops the network, waits for the footer to report Fail, restores it and taps the footer
        // so the 21st row is fetched again.
        retryAFailedNextPage(works);
        waitRows(works, 21);
        assertEquals("Nocturne in C minor, Op. posth.（c小调夜曲)", text(row(works, 20), R.id.item_production_title_tv));
    }
}
