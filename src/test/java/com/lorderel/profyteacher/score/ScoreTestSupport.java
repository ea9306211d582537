package com.lorderel.profyteacher.score;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.lorderel.profyteacher.AppTestSupport;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.stream.Stream;

import static com.lorderel.profyteacher.AppTestSupport.idleFor;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The score area's test steps: the score tab as the app opens it, its pages, rows, and the server's favourites. */
final class ScoreTestSupport {

    /** The catalogue's Chopin nocturne, the first hit for "Nocturne". */
    static final String NOCTURNE = "Nocturne in E-flat major, Op. 9 No. 2（降E大调夜曲)";

    private ScoreTestSupport() {
    }

    /** Logs in and opens MainActivity as the splash does, then the score tab by the bottom navigation. */
    static MainActivity openScoreTab(String account, String password) {
        AppTestSupport.login(account, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.navigation_music_score).performClick();
        idleFor(100);
        return main;
    }

    /** Types the word and presses the keyboard's search key. */
    static void search(Activity main, String word) {
        EditText et = main.findViewById(R.id.music_score_content_et);
        et.setText(word);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The list of the search page of a type (0 all, 1 composer, 2 work). */
    static RecyclerView page(MainActivity main, int type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchResultFragment && f.getArguments().getInt("SEARCH_TYPE") == type) {
                return f.getView().findViewById(R.id.search_rcv);
            }
        }
        throw new AssertionError("no page " + type);
    }

    static BaseQuickAdapter<?, ?> adapter(RecyclerView rcv) {
        return (BaseQuickAdapter<?, ?>) rcv.getAdapter();
    }

    static void waitRows(RecyclerView rcv, int n) {
        waitFor(() -> adapter(rcv).getData().size() == n);
        idleFor(100);
    }

    /** The view of the row at pos, scrolled into sight as a user would. */
    static View row(RecyclerView rcv, int pos) {
        rcv.scrollToPosition(pos);
        idleFor(100);
        RecyclerView.ViewHolder holder = rcv.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + pos + " not shown", holder);
        return holder.itemView;
    }

    /** Scrolls to the list's end, where the load-more footer asks for the next page. */
    static void scrollToEnd(RecyclerView rcv) {
        rcv.scrollToPosition(rcv.getAdapter().getItemCount() - 1);
        idleFor(100);
    }

    /** Asks for the next page with no network; back online, taps the failed load-more footer. */
    static void retryAFailedNextPage(RecyclerView rcv) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo had = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(rcv);
        waitFor(() -> adapter(rcv).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.Fail);
        shadowOf(cm).setActiveNetworkInfo(had);
        row(rcv, adapter(rcv).getData().size()).performClick();
    }

    /** The error view's hint, or null while it is hidden. */
    static String hint(View root) {
        View error = root.findViewById(R.id.error_view);
        return error.getVisibility() == View.VISIBLE ? AppTestSupport.text(error, R.id.error_view_hint_tv) : null;
    }

    /** A form POST to the server's "new" API as the given user; returns its data. */
    static Object post(String userId, String path, String... kv) {
        String[] form = Stream.concat(Stream.of("userId", userId), Arrays.stream(kv)).toArray(String[]::new);
        return AppTestSupport.post(R.string.new_base_url, path, null, form).get("data");
    }

    /** The user's favourites (musicIds) at the server, newest first. */
    static JSONArray favourites(String userId) {
        JSONArray ids = new JSONArray();
        for (Object o : ((JSONObject) post(userId, "spi/works/getMyWorks", "pageNum", "1", "pageSize", "100")).getJSONArray("list")) {
            ids.add(((JSONObject) o).getString("musicId"));
        }
        return ids;
    }

    /** Leaves the user with exactly these favourites, the last one newest. */
    static void setFavourites(String userId, String... musicIds) {
        for (Object id : favourites(userId)) {
            post(userId, "spi/works/musicStoreUp", "id", (String) id, "flag", "2");
        }
        for (String id : musicIds) {
            post(userId, "spi/works/musicStoreUp", "id", id, "flag", "1");
        }
    }
}
