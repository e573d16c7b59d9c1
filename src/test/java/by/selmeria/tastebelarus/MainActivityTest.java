/*
 * Robolectric tests of MainActivity and what it drives: the wrapping dish pager, the sound button,
 * the drawer, sharing, and the camera-to-Instagram flow. Each test builds a fresh activity with
 * launch; tests that need other apps register them with install first, since Robolectric gives
 * every test a fresh package manager with none installed. Background work is awaited through
 * Helpers.waitFor or by idling the paused main looper before views are read.
 */
package by.selmeria.tastebelarus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static by.selmeria.tastebelarus.Helpers.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup takes the activity through create, start, resume and becoming visible, so the pager
	 * and drawer are laid out when it returns.
	 */
	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Installs a package with an activity that answers the intent, as an installed app would. */
	private static void install(String packageName, Intent intent) {
		// Three registrations: the package itself, an icon so share buttons can show it, and a
		// ResolveInfo so a query for the given intent returns an activity named packageName.Main.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = packageName;
		resolve.activityInfo.name = packageName + ".Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, resolve);
	}

	@Test
	public void pagerShowsDishesEndlessly() throws Exception {
		MainActivity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// 220 pages over 5 dishes is 44 rounds; the step back below needs the pager to start past
		// page 0, since setCurrentItem would clamp -1 to 0.
		assertEquals(220, pager.getAdapter().getCount());
		View page = Helpers.currentPage(main);
		assertEquals("Potato Pancakes", text(page, R.id.title_eng));
		assertEquals("Драники", text(page, R.id.title));
		assertEquals("[ˈdranʲiki]", text(page, R.id.transcription));
		assertEquals("#potato_pancakes", text(page, R.id.tag));
		// The background is checked only once it holds a bitmap; its top-left pixel is compared
		// with a fixed ARGB value.
		Bitmap picture = Helpers.shown((ImageView) page.findViewById(R.id.background));
		assertEquals(0xFFC9963C, picture.getPixel(0, 0));

		// One page back from the start is the last dish.
		pager.setCurrentItem(pager.getCurrentItem() - 1, false);
		// Idling lets the pager lay out the newly current page before currentPage looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Kholodnik", text(Helpers.currentPage(main), R.id.title_eng));
	}

	@Test
	public void playButtonPlaysTheDishSoundAndGonePagesReleaseTheirPlayers() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every source the app opens reports a 300 ms length and no preparation delay, and each
		// created player is collected, so the test can see which ones play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity main = launch();
		Helpers.currentPage(main).findViewById(R.id.btn_play_sound).performClick();
		List<Integer> playing = new ArrayList<Integer>();
		for (MediaPlayer player : players) {
			if (player.isPlaying()) {
				playing.add(shadowOf(player).getSourceResId());
			}
		}
		// Exactly one player may be playing, and its source must be the first dish's sound.
		assertEquals(Arrays.asList(R.raw.draniki), playing);

		// Pages more than one away are dropped, and so are their players.
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Jumping three pages takes page 0 out of the kept range; END is the state a released
		// player reaches.
		pager.setCurrentItem(pager.getCurrentItem() + 3, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (MediaPlayer player : players) {
			if (shadowOf(player).getSourceResId() == R.raw.draniki) {
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
			}
		}
	}

	@Test
	public void drawerMarksTastedDishesAndShowsTheTappedOne() throws Exception {
		// The flag for dish 2 is written before launch so the first drawer fill already sees it;
		// positions 1 and 2 then show the unmarked and marked labels.
		RuntimeEnvironment.getApplication().getSharedPreferences("by.selmeria.tastebelarus",
				Context.MODE_MULTI_PROCESS).edit().putBoolean(Constants.PREFS_TASTED_PREFIX + 2, true).commit();
		MainActivity main = launch();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		ListView list = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals("Machanka", list.getItemAtPosition(1));
		assertEquals("Kalduny \u2713", list.getItemAtPosition(2));

		drawer.openDrawer(list);
		// A second of looper time lets the drawer's open animation finish before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Position 3 is Potato Babka; MainActivity passes it to setCurrentPage and closes the
		// drawer.
		shadowOf(list).performItemClick(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Ends the smooth scroll, as the next frame drawn would.
		((ViewPager) main.findViewById(R.id.pager)).computeScroll();
		assertEquals("Potato Babka", text(Helpers.currentPage(main), R.id.title_eng));
		assertFalse(drawer.isDrawerOpen(list));
	}

	/**
	 * Waits because the app writes the share picture off the main thread before the dialog
	 * fragment tagged NoticeDialogFragment shows.
	 */
	private DialogFragment share(MainActivity main) throws Exception {
		main.findViewById(R.id.btn_share).performClick();
		return Helpers.waitFor(() -> (DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("NoticeDialogFragment"));
	}

	@Test
	public void shareSendsPictureAndTextToAnInstalledApp() throws Exception {
		install("com.twitter.android", new Intent(Intent.ACTION_SEND).setType("image/*"));
		MainActivity main = launch();
		Dialog dialog = share(main).getDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.no_apps_error).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_facebook).getVisibility());
		assertNotNull(((ImageView) dialog.findViewById(R.id.btn_twitter)).getDrawable());

		dialog.findViewById(R.id.btn_twitter).performClick();
		// The send must target that package, end its text with the first dish's hashtags, and
		// carry the non-empty picture in TEMP_FILES_DIR as its stream.
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.twitter.android", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("#taste_belarus #potato_pancakes"));
		File picture = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Constants.TEMP_FILES_DIR, "tastebelarus_share_temp_0.PNG"), picture);
		assertTrue(picture.length() > 0);
	}

	@Test
	public void shareWithNoAppShowsErrorAndOk() throws Exception {
		// Nothing is installed here, so the dialog shows the no-apps error, hides the app buttons
		// and labels its negative button OK.
		Dialog dialog = share(launch()).getDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.no_apps_error).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_twitter).getVisibility());
		assertEquals("OK", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void backDuringShareCancelsAndDeletesThePicture() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.btn_share).performClick();
		// The share button stays disabled while the work runs; the loop below waits in real time
		// for the background thread to write the picture.
		assertFalse(main.findViewById(R.id.btn_share).isEnabled());
		File picture = new File(Constants.TEMP_FILES_DIR, "tastebelarus_share_temp_0.PNG");
		while (!picture.exists()) {
			Thread.sleep(10);
		}
		((ProgressDialog) ShadowDialog.getLatestDialog()).onBackPressed();
		// Back on the progress dialog cancels the share; once the button is enabled again the
		// picture must be gone and no dialog fragment added.
		Helpers.waitFor(() -> main.findViewById(R.id.btn_share).isEnabled());
		assertFalse(picture.exists());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"));
	}

	@Test
	public void photoForInstagramMarksTheDishTastedAndSendsIt() throws Exception {
		// Instagram is found through a launcher intent bound to its package and the camera through
		// ACTION_IMAGE_CAPTURE; MediaScanner is registered under MediaStore's authority so the
		// scan step gets an answer.
		install("com.instagram.android", new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android"));
		install("com.android.camera", new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MainActivity main = launch();
		main.findViewById(R.id.btn_instagram).performClick();
		// The click must start the camera for a result, with EXTRA_OUTPUT pointing at a file in
		// TEMP_FILES_DIR.
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(Constants.TEMP_FILES_DIR), new File(photo.getPath()).getParentFile());

		// A RESULT_OK from the camera must make the app broadcast a scan of that photo, mark dish
		// 0 tasted in the drawer and send the same Uri to Instagram.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(photo, scan.getData());
		assertEquals("Potato Pancakes \u2713", ((ListView) main.findViewById(R.id.left_drawer)).getItemAtPosition(0));
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.instagram.android", sent.getPackage());
		assertEquals(photo, sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * The phone's media provider, as far as Android asks it to scan the camera's output file: it
	 * answers with the file's own Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining methods answer null or 0, so a query or write against this provider finds
		 * and changes nothing.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void photoWithoutInstagramOnlyToasts() throws Exception {
		// No package is installed, so the click only toasts and getNextStartedActivityForResult
		// below stays null.
		MainActivity main = launch();
		main.findViewById(R.id.btn_instagram).performClick();
		assertEquals("Instagram app not found", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}
}
