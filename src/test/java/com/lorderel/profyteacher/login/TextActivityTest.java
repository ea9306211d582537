/*
 * One Robolectric test starts the text screen four times, once for each page type from 1 to 4.
 * Each time it checks that the WebView loaded base_url plus that page's path, checks the title for
 * the first three types, and fetches the URL with OkHttp to confirm the test server answers with
 * an HTML page.
 */
package com.lorderel.profyteacher.login;

import android.app.Application;
import android.webkit.WebView;

import com.lorderel.profyteacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.lorderel.profyteacher.AppTestSupport.server;
import static com.lorderel.profyteacher.AppTestSupport.startFrom;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four web pages (user protocol, privacy, copyright, membership) come from the server. */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    @Test
    public void fourPagesLoadFromServer() throws IOException {
        server();
        Application app = RuntimeEnvironment.getApplication();
        String[] paths = {"userProtocol", "privacy", "copyright", "memberProtocol"};
        // There are only three titles, so type 4 gets no title check. The guard on titles.length
        // skips it.
        int[] titles = {R.string.user_protocol, R.string.privacy_protect_policy, R.string.copyright_info};
        for (int type = 1; type <= 4; type++) {
            // An effectively final copy of the loop variable, so the lambda can capture it.
            int textType = type;
            TextActivity screen = startFrom(host -> TextActivity.start(host, textType), TextActivity.class).get();
            String url = shadowOf((WebView) screen.findViewById(R.id.text_wv)).getLastLoadedUrl();
            // The path index is type minus one: type 1 loads userProtocol and type 4 loads
            // memberProtocol.
            assertEquals(app.getString(R.string.base_url) + "/" + paths[type - 1], url);
            if (type <= titles.length) {
                assertEquals(app.getString(titles[type - 1]), text(screen.getWindow().getDecorView(), R.id.title_tv));
            }
            // what the WebView would fetch
            try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(200, page.code());
                assertTrue(page.header("Content-Type").startsWith("text/html"));
                assertTrue(page.body().string().contains("</html>"));
            }
        }
    }
}
