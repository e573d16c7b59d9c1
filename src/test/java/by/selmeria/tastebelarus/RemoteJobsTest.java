/*
 * Tests the network jobs: the feed screen and InstagramGetMediaTask, which read INSTAGRAM_API, and
 * LoadImageTask and SaveImageTask, which fetch pictures. Before each test a StubServer serves
 * stubs/media on a free port and both host constants point at it; stopping it mid-test shows a
 * later step needs no network.
 */
package by.selmeria.tastebelarus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static by.selmeria.tastebelarus.Helpers.shown;
import static by.selmeria.tastebelarus.Helpers.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import by.selmeria.tastebelarus.tasks.InstagramGetMediaTask;
import by.selmeria.tastebelarus.tasks.LoadImageTask;
import by.selmeria.tastebelarus.tasks.SaveImageTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The jobs that reach the Instagram API and the picture host, run against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {

	private StubServer stub;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startStub() throws Exception {
		// Port 0 lets the system pick a free port; url() reports the one chosen.
		stub = new StubServer(new File("stubs/media"), 0);
		Constants.INSTAGRAM_API = stub.url();
		// The trailing slash keeps the form of the default PICTURES_HOST.
		Constants.PICTURES_HOST = stub.url() + "/";
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	@Test
	public void tagOpensFeedThatPagesToTheEndAndOpensPosts() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Helpers.currentPage(main).findViewById(R.id.tag).performClick();
		// Tapping the tag must start the feed with the slide-in animation; the intent it sends
		// then builds InstagramActivity.
		assertEquals(R.anim.slide_in_from_top, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
		Intent intent = shadowOf(main).getNextStartedActivity();
		InstagramActivity feed = Robolectric.buildActivity(InstagramActivity.class, intent).setup().get();
		final GridView grid = (GridView) feed.findViewById(R.id.grid);
		// The stub lists 20 posts under potato_pancakes and the first page brings 18; rows must
		// also be laid out before they are read.
		Helpers.waitFor(() -> grid.getCount() == 18 && grid.getChildCount() > 0);
		assertEquals("@minsk_foodie", text(grid.getChildAt(0), R.id.username));
		assertEquals("39 likes, 1 comments", text(grid.getChildAt(1), R.id.counts));
		shown((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail));

		// Selecting the last item makes it visible, so onScroll asks for the page at max_tag_id
		// 18, which brings the last 2.
		grid.setSelection(17);
		Helpers.waitFor(() -> grid.getCount() == 20);
		// The last page has no pagination id, so reaching the end again fetches nothing.
		stub.stop();
		grid.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		// Real time for a wrongly started fetch to fail against the stopped server, then an idle
		// to deliver its toast; none may appear.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(20, grid.getCount());

		shadowOf(grid).performItemClick(19);
		Intent post = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, post.getAction());
		// The stub links each post to its picture file, so the last post opens kalduny.jpg.
		assertEquals(Uri.parse(stub.url() + "/kalduny.jpg"), post.getData());
	}

	@Test
	public void feedSaysSoWhenTheServerIsDown() throws Exception {
		// With the server stopped before the activity starts, the first fetch fails and the
		// no_media toast shows.
		stub.stop();
		Robolectric.buildActivity(InstagramActivity.class,
				new Intent().putExtra(Constants.BUNDLE_ARG_NAME_ENG, "Machanka")).setup();
		assertEquals("Could not load Instagram photos.", Helpers.waitFor(() -> ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void taskGivesEmptyIdOnTheLastPageAndNullOnAnError() throws Exception {
		// From max_tag_id 18 only two posts remain; slot 0's id is empty because the stub sends a
		// null next_max_tag_id on the last page.
		InstagramImage[] last = new InstagramGetMediaTask().execute("potato_pancakes", "18").get();
		assertEquals(3, last.length);
		assertEquals("", last[0].nextMaxTagId);
		assertEquals("@grodno_kitchen", last[1].username);

		String clientId = Constants.INSTAGRAM_CLIENT_ID;
		// An empty client id makes the stub answer 400, so the task must give null; the static
		// value is restored in finally.
		Constants.INSTAGRAM_CLIENT_ID = "";
		try {
			assertNull(new InstagramGetMediaTask().execute("potato_pancakes").get());
		} finally {
			Constants.INSTAGRAM_CLIENT_ID = clientId;
		}
	}

	@Test
	public void loadImageTaskDownloadsCachesAndReusesThePicture() throws Exception {
		// A download that fails caches nothing, so the next load fetches the picture again.
		Constants.PICTURES_HOST = stub.url() + "/gone/";
		// get() waits for the failed load before the host is switched back.
		new LoadImageTask(new ImageView(context), context).execute("draniki").get();
		Constants.PICTURES_HOST = stub.url() + "/";
		ImageView view = new ImageView(context);
		new LoadImageTask(view, context).execute("draniki");
		// The stub's draniki picture is 64 pixels wide; the load also keeps a copy in the app's
		// files as draniki.jpg.
		assertEquals(64, shown(view).getWidth());
		assertTrue(context.getFileStreamPath("draniki.jpg").exists());

		// With the server gone, the third load can only succeed from that cached file.
		stub.stop();
		ImageView cached = new ImageView(context);
		new LoadImageTask(cached, context).execute("draniki");
		assertEquals(64, shown(cached).getWidth());
	}

	@Test
	public void saveImageTaskPutsAJpegInDownloadsOrGivesNullOnAFailedDownload() throws Exception {
		Uri uri = new SaveImageTask(context).execute(stub.url() + "/machanka.jpg").get();
		File file = new File(uri.getPath());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				file.getParentFile());
		byte[] magic = new byte[2];
		try (InputStream in = new FileInputStream(file)) {
			in.read(magic);
		}
		// Every JPEG file begins with FF D8.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, magic);

		// A 404 from the stub makes the task give null.
		assertNull(new SaveImageTask(context).execute(stub.url() + "/missing.jpg").get());
	}
}
