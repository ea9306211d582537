/*
 * Drives the lesson-scores screen end to end against the server. Each test logs in, creates a
 * lesson far in the future, opens the screen through a host and waits for its first strip item,
 * then acts through the views and checks both the widgets and the server's copy of the lesson.
 * side finds a tab by its PAGE_TYPE argument, strip and item reach into that tab's photo list, and
 * gallery reads the intent the screen sent to GalleryActivity. The me field is set by newLesson,
 * so newLesson must run before post or local, which send its access token.
 */
package com.lorderel.profyteacher.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.lorderel.profyteacher.AppTestSupport;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.MusicImageInfo;
import com.lorderel.profyteacher.entity.ProductionInfo;
import com.lorderel.profyteacher.entity.ScoreImageListInfo;
import com.lorderel.profyteacher.score.GalleryActivity;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.lorderel.profyteacher.AppTestSupport.idleFor;
import static com.lorderel.profyteacher.AppTestSupport.latestDialog;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.loginAsVip;
import static com.lorderel.profyteacher.AppTestSupport.minutesFromNow;
import static com.lorderel.profyteacher.AppTestSupport.startFrom;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lesson's scores and photos, opened as the calendar's uploadCourse opens it. */
@RunWith(RobolectricTestRunner.class)
public class CourseScoreActivityTest {

    /**
     * The user logged in by the latest newLesson; null until then, so post and local fail if they
     * are called first.
     */
    private JSONObject me;

    /** A fresh lesson of teacher02 (made a VIP) with student 2001, far ahead. */
    private String newLesson() {
        me = loginAsVip("teacher02", "654321");
        // A start between 400 and 20,399 days ahead, counted in minutes: nextInt returning 0 gives
        // 400 * 24 * 60 = 576,000 minutes, and the largest product, 20,399 * 1,440 = 29,374,560,
        // still fits an int. The random day makes it unlikely that another run used the same day.
        // The end is one hour (3,600,000 ms) after the start.
        long start = minutesFromNow((400 + new Random().nextInt(20000)) * 24 * 60);
        return AppTestSupport.newLesson(me, "2001", 1, start, start + 3600_000).getString("id");
    }

    private static CourseScoreActivity open(String lessonId) {
        CourseScoreActivity activity = startFrom(host -> CourseScoreActivity.start(host, lessonId), CourseScoreActivity.class).get();
        // Once loaded, this side's strip holds at least the add slot, so a non-empty adapter means
        // the lesson's data has arrived. The short idle then lets layout create the view holders
        // that item looks up.
        waitFor(() -> strip(side(activity, 0)).getAdapter().getItemCount() > 0);
        idleFor(50);
        return activity;
    }

    /** The root view of the tab of the given page type (0 this side, 1 the other). */
    private static View side(CourseScoreActivity activity, int pageType) {
        // Both tabs are fragments of the activity and one may not have built its view yet, so only
        // a fragment that has a view counts. The first match wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("PAGE_TYPE") == pageType && f.getView() != null) {
                return f.getView();
            }
        }
        // Reached when no fragment with a view has that page type; the test fails here instead of
        // getting null.
        throw new AssertionError("no page " + pageType);
    }

    private static RecyclerView strip(View side) {
        return side.findViewById(R.id.course_score_rcv);
    }

    private static View item(View side, int position, int id) {
        // Works only for a position that has been laid out, because a position without a view
        // holder gives null.
        return strip(side).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static ScoreImageListInfo gallery(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be read only once, and a second call sees the next one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        return (ScoreImageListInfo) next.getSerializableExtra(GalleryActivity.IMAGE_LIST);
    }

    /** This user's side of the lesson as the server holds it. */
    private JSONObject local(String lessonId) {
        // The server answers with data.local for the caller's side and data.remote for the other
        // participant's, as the read-only test also uses.
        return post("spi/up/getLessonScores", "lessonId", lessonId).getJSONObject("data").getJSONObject("local");
    }

    @Test
    public void scoreFromFavouritesOpensAndIsDeleted() {
        String lessonId = newLesson();
        // Favouriting m1 and then m2 makes m2 the latest, which the sheet should list first.
        for (String musicId : new String[]{"m1", "m2"}) {
            post("spi/works/musicStoreUp", "id", musicId, "flag", "1");
        }
        CourseScoreActivity activity = open(lessonId);
        View mine = side(activity, 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.course_score_pdf_bg_iv).getVisibility());

        // the empty card opens the favourites sheet (latest first); a row puts that score on the lesson
        mine.findViewById(R.id.course_score_pdf_cv).performClick();
        // The sheet is a dialog whose list appears after loading, so the test waits until the
        // latest dialog contains it.
        waitFor(() -> latestDialog().findViewById(R.id.dialog_bottom_list_rcv) != null);
        RecyclerView favourites = latestDialog().findViewById(R.id.dialog_bottom_list_rcv);
        idleFor(50);
        ProductionInfo picked = (ProductionInfo) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>)
                favourites.getAdapter()).getData().get(0);
        assertEquals("m2", picked.getMusicId());
        // Tapping the first row adds m2 to the lesson. The toast confirms the server accepted it
        // before the card and the server copy are compared.
        favourites.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> "增加成功".equals(latestToast()));
        assertEquals(picked.getWorkE(), ((TextView) mine.findViewById(R.id.course_score_title_tv)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.course_score_pdf_bg_iv).getVisibility());
        assertEquals("m2", local(lessonId).getJSONArray("yuepuList").getJSONObject(0).getString("musicId"));

        mine.findViewById(R.id.course_score_pdf_cv).performClick();
        // With a score in place, the card opens the gallery with one image per page in the score's
        // pdfMxList instead of opening the sheet.
        assertEquals(picked.getPdfMxList().size(), gallery(activity).getList().size());

        mine.findViewById(R.id.course_score_delete_iv).performClick();
        waitFor(() -> "删除成功".equals(latestToast()));
        assertTrue(local(lessonId).getJSONArray("yuepuList").isEmpty());
        // the placeholder covers the removed score's title and delete icon; a tap on it opens the sheet again
        View placeholder = mine.findViewById(R.id.course_score_pdf_bg_iv);
        ViewGroup card = mine.findViewById(R.id.course_score_pdf_cv);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // As the card's last child, the placeholder is drawn above the title and the delete icon,
        // so it covers them.
        assertSame(placeholder, card.getChildAt(card.getChildCount() - 1));
        // A real touch is dispatched instead of performClick, because only hit-testing from the
        // window shows that the placeholder, and not a view under it, receives the tap.
        tap(activity, placeholder);
        // isShowing is required as well, since a dialog that was already dismissed would still
        // contain the list view.
        waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.dialog_bottom_list_rcv) != null);
    }

    @Test
    public void favouritesSheetLoadsTheLastPage() {
        String lessonId = newLesson();
        // Twenty-one favourites, m1 to m21. The test passes only once the adapter holds all of
        // them and the load-more module reports End.
        for (int i = 1; i <= 21; i++) {
            post("spi/works/musicStoreUp", "id", "m" + i, "flag", "1");
        }
        side(open(lessonId), 0).findViewById(R.id.course_score_pdf_cv).performClick();
        waitFor(() -> latestDialog().findViewById(R.id.dialog_bottom_list_rcv) != null);
        RecyclerView favourites = latestDialog().findViewById(R.id.dialog_bottom_list_rcv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) favourites.getAdapter();
        // Scrolling to the last adapter position, which is the load-more footer whenever one is
        // shown, lets the load-more module ask for further pages.
        favourites.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 21);
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());
    }

    @Test
    public void photosUploadOneAfterAnotherAreDeletedAndAnUnreadableOneStopsTheUploads() throws IOException, InterruptedException {
        String lessonId = newLesson();
        CourseScoreActivity activity = open(lessonId);
        View mine = side(activity, 0);
        RecyclerView strip = strip(mine);
        View deleteAll = mine.findViewById(R.id.course_score_delete_all_tv);
        // A new lesson's strip holds only the add slot, and delete-all stays hidden while there is
        // no photo.
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(View.GONE, deleteAll.getVisibility());

        // the picker's answer returns at once: the photo is compressed on another thread while the
        // UI thread runs nothing, and only then sent
        File tiny = new File(activity.getCacheDir(), "tiny");
        // Counts the files already in the tiny cache directory, which earlier tests may have
        // filled, so that a new file can be told apart. The count is zero when the directory does
        // not exist yet.
        int compressed = tiny.exists() ? tiny.list().length : 0;
        // The images are 640x480 and 740x480, so the second upload can be recognised by its width
        // of 740.
        pick(activity, mine, png(activity, "picked0.png", 640, 480), png(activity, "picked1.png", 740, 480));
        assertFalse(latestDialog().isShowing());
        // Polls the wall clock for up to 10 s with real sleeps, because the compression runs on
        // another thread that idling the main looper does not advance. The loop ends once the
        // directory exists and its file count has grown.
        for (long end = System.currentTimeMillis() + 10000; !tiny.exists() || tiny.list().length == compressed; ) {
            assertTrue("not compressed", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The upload is awaited only after compression has been seen; the toast shows once both
        // photos have been sent.
        waitFor(() -> "上传完成".equals(latestToast()));
        idleFor(50);

        // both went up, compressed to JPEG, in order, and the strip shows them before the add slot
        List<MusicImageInfo> server = local(lessonId).getJSONArray("imgList").toJavaList(MusicImageInfo.class);
        assertEquals(2, server.size());
        // The server numbers the photos 1 and 2 in the order they were picked, and the second
        // keeps its width of 740.
        assertEquals(1, server.get(0).getType());
        assertEquals(2, server.get(1).getType());
        assertEquals(740, server.get(1).getWidth());
        assertTrue(server.get(1).getImgPath().endsWith(".jpg"));
        // Two photos plus the trailing add slot give three items. The slot, at position 2, has no
        // delete icon.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, deleteAll.getVisibility());
        assertEquals(View.VISIBLE, item(mine, 0, R.id.course_image_delete_iv).getVisibility());
        assertEquals(View.GONE, item(mine, 2, R.id.course_image_delete_iv).getVisibility());

        item(mine, 1, R.id.course_image_iv).performClick();
        ScoreImageListInfo shown = gallery(activity);
        // The gallery gets only the two photos, without the add slot, and index 1 points at the
        // tapped photo.
        assertEquals(1, shown.getIndex());
        assertEquals(2, shown.getList().size());
        assertEquals(server.get(1).getImgPath(), shown.getList().get(1).getImgPath());

        item(mine, 0, R.id.course_image_delete_iv).performClick();
        // Deleting photo 0 shrinks the strip from three items to two, and the server keeps what
        // was the second photo.
        waitFor(() -> strip.getAdapter().getItemCount() == 2);
        assertEquals("删除成功", latestToast());
        assertEquals(server.get(1).getId(), local(lessonId).getJSONArray("imgList").getJSONObject(0).getString("id"));

        deleteAll.performClick();
        // Delete-all hides itself once the strip is back to the add slot alone.
        waitFor(() -> deleteAll.getVisibility() == View.GONE);
        assertEquals(1, strip.getAdapter().getItemCount());
        assertTrue(local(lessonId).getJSONArray("imgList").isEmpty());

        // a file that cannot be compressed stops the uploads after the good one and frees the screen
        File broken = new File(activity.getFilesDir(), "broken.png");
        Files.write(broken.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        // The good file comes first and the broken one second, so one upload happens before
        // compression fails.
        pick(activity, mine, png(activity, "good.png", 320, 240), broken.getAbsolutePath());
        waitFor(() -> "图片压缩失败，请重试".equals(latestToast()));
        assertFalse(latestDialog().isShowing());
        // The server holds exactly the good photo: the uploads stopped at the broken file, and the
        // earlier photo was not dropped.
        assertEquals(1, local(lessonId).getJSONArray("imgList").size());
    }

    @Test
    public void otherSideShowsTheStudentsScoreAndPhotoReadOnly() throws IOException {
        String lessonId = newLesson();
        // The student's side is filled straight through the API with userId 2001 and no token, so
        // it shows up as the teacher's remote side.
        ok(AppTestSupport.post(R.string.new_base_url, "spi/up/addMusicToLesson", null,
                "lessonId", lessonId, "musicId", "m3", "userId", "2001"));
        File photo = new File(png(RuntimeEnvironment.getApplication(), "student.png", 300, 400));
        // A 300x400 PNG of type 1 is uploaded for the student the same way, outside the app.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", photo.getName(), RequestBody.create(MediaType.parse("image/png"), photo))
                .addFormDataPart("lessonId", lessonId).addFormDataPart("type", "1")
                .addFormDataPart("userId", "2001").build();
        String url = RuntimeEnvironment.getApplication().getString(R.string.new_base_url) + "/spi/io/batchUpFile";
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            ok(JSON.parseObject(response.body().string()));
        }

        // The screen is opened only after both uploads, so its first load already includes them.
        CourseScoreActivity activity = open(lessonId);
        View other = side(activity, 1);
        // The expected title and paths come from the server's remote section, not from constants.
        JSONObject remote = post("spi/up/getLessonScores", "lessonId", lessonId)
                .getJSONObject("data").getJSONObject("remote");
        assertEquals(remote.getJSONArray("yuepuList").getJSONObject(0).getString("workE"),
                ((TextView) other.findViewById(R.id.course_score_title_tv)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.course_score_delete_iv).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.course_score_pdf_bg_iv).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.course_score_delete_all_tv).getVisibility());
        // the photo alone, with no add slot and no delete button
        assertEquals(1, strip(other).getAdapter().getItemCount());
        // With no add slot on this side, the single item at position 0 is the student's photo.
        assertEquals(View.GONE, item(other, 0, R.id.course_image_delete_iv).getVisibility());
        // this side stays empty
        assertEquals(1, strip(side(activity, 0)).getAdapter().getItemCount());

        item(other, 0, R.id.course_image_iv).performClick();
        assertEquals(remote.getJSONArray("imgList").getJSONObject(0).getString("imgPath"),
                gallery(activity).getList().get(0).getImgPath());
        // the card opens the score's pages
        other.findViewById(R.id.course_score_pdf_cv).performClick();
        // Opening the score's pages is not assumed to be immediate. peekNextStartedActivity waits
        // without removing the intent, so gallery can still read it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(remote.getJSONArray("yuepuList").getJSONObject(0).getJSONArray("pdfMxList").size(),
                gallery(activity).getList().size());
    }

    /** Taps the add slot, then hands the picked files to the listener the fragment passed, as the picker does. */
    private static void pick(CourseScoreActivity activity, View mine, String... paths) {
        // the picker ignores a tap within 600 ms of its last one (or of the clock's start)
        idleFor(1000);
        // The add slot is always the last item, at itemCount - 1. The tap must open the picker
        // activity, and its intent is consumed here.
        item(mine, strip(mine).getAdapter().getItemCount() - 1, R.id.course_image_iv).performClick();
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia();
            media.setRealPath(path);
            media.setPath(path);
            media.setMimeType("image/png");
            picked.add(media);
        }
        // The listener is the one the fragment passed to the picker on the tap above, so the tap
        // has to come before this call.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
    }

    /** A finger's tap on the middle of the view, dispatched from the window as on a device. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Takes the centre in window coordinates: a 200x100 view at (10, 40) gives (110, 90).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // A DOWN at time 0 and an UP 10 ms later at the same point form a tap rather than a long
        // press. The idle then lets the posted click run.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(50);
    }

    /** Writes a PNG of the given size into the app's files. */
    private static String png(android.content.Context context, String name, int width, int height) throws IOException {
        // A solid-colour ARGB_8888 bitmap; only its size matters to the tests.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect on lossless PNG. A file with the same name is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** A form POST to the new API as this user (the token header); it must succeed. */
    private JSONObject post(String path, String... kv) {
        // Every call here goes through ok, so a failing request fails the test with the envelope
        // as its message.
        return ok(AppTestSupport.post(R.string.new_base_url, path, me.getString("accessToken"), kv));
    }

    private static JSONObject ok(JSONObject envelope) {
        // The whole envelope is the failure message, so the server's error text shows up in the
        // report.
        assertEquals(envelope.toJSONString(), 200, envelope.getIntValue("code"));
        return envelope;
    }
}
