/*
 * Robolectric test that logs in as a VIP teacher, creates a lesson with two uploaded photos, opens
 * the photo screen for that lesson, and checks that tapping the second thumbnail shows the
 * enlarged view and tapping that view hides it again.
 */
package com.lorderel.profyteacher.mine;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.lorderel.profyteacher.AppTestSupport.*;
import static com.lorderel.profyteacher.OldVersionsSupport.*;
import static org.junit.Assert.*;

/** A lesson's photos as a strip, one of them enlarged. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicScoreActivityTest {

    @Test
    public void lessonPhotosShowAsAStripAndOneEnlarged() {
        JSONObject teacher = loginAsVip("teacher02", "654321");
        // The lesson starts 20 days (20 * 24 * 60 = 28800 minutes) from now and ends 30 minutes
        // after that. Only its id is kept, for the uploads and the screen.
        String id = newLesson(teacher, "2003", 1, minutesFromNow(20 * 24 * 60), minutesFromNow(20 * 24 * 60 + 30)).getString("id");
        uploadPhoto(teacher, id);
        uploadPhoto(teacher, id);

        MyMusicScoreActivity screen = start(id);
        RecyclerView strip = screen.findViewById(R.id.my_music_rcv);
        // The strip's adapter is bound asynchronously, so the test waits until it exists and holds
        // exactly the two uploaded photos before touching any row.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
        // findViewHolderForAdapterPosition returns null until position 1 has been laid out, so a
        // second wait is needed before clicking it.
        waitFor(() -> strip.findViewHolderForAdapterPosition(1) != null);
        View big = screen.findViewById(R.id.course_big_iv);
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.course_image_iv).performClick();
        assertEquals(View.VISIBLE, big.getVisibility());
        big.performClick();
        assertEquals(View.GONE, big.getVisibility());
    }

    private static MyMusicScoreActivity start(String lessonId) {
        // A plain set-up Activity only acts as the caller of the screen's static start method.
        // follow is handed that caller and the expected class and returns the launched screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyMusicScoreActivity.start(from, lessonId);
        return follow(from, MyMusicScoreActivity.class);
    }
}
