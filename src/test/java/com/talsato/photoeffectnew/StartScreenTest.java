/*
 * Robolectric tests drive StartScreen through clicks, back presses and direct permission-result
 * calls, then read what it did through shadows: the next started activity, the last requested
 * permission, the shown dialogs and the latest toast. Each test takes a fresh screen from start()
 * and some reach into its view and dialog fields directly. Shadow queues are consumed as they are
 * read, so each started intent is read once and in the order it was started. Steps that change
 * shared state, such as checkActivities(true), granted permissions, registered providers or stored
 * flags, come after the checks that need the default state.
 */
package com.talsato.photoeffectnew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartScreenTest extends AppTest {

	/**
	 * Store deep-link prefix; tests append a package name and compare the result with the data
	 * string of the activity the screen starts.
	 */
	static final String STORE = "market://details?id=";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A media row whose _data column holds the path.
	 */
	static BaseCursor dataCursor(final String path) {
		// Every column name maps to index 0 and every getString returns the path, so whichever
		// column is read comes back as the path; moveToFirst always reports a row and close is a
		// no-op.
		return new BaseCursor() {

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public String getString(int column) {
				return path;
			}

			@Override
			public void close() {
			}
		};
	}

	/**
	 * Each call takes one intent off the shadow's queue; when nothing was started the shadow
	 * returns null and this throws NullPointerException, so tests that expect nothing call the
	 * shadow directly.
	 */
	static String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void startShowsItsButtonsAppsAndBannerAndTheLoadingDialogUntilTheInterstitial() {
		StartScreen screen = start();
		assertEquals("Gallery", screen.galleryText.getText().toString());
		assertEquals("More Apps", screen.appTexts[4].getText().toString());
		assertEquals("Download our awesome apps", screen.downloadTitle.getText().toString());
		assertEquals("Photo Lab Effect\n-Magic Art", screen.valentineGifText.getText().toString());
		assertEquals("Water Paint\n-Photo Sketch Effect", screen.valentineLetterText.getText().toString());
		assertEquals(View.VISIBLE, screen.adBar.getVisibility());
		assertRoom(screen.galleryButton, screen.cameraButton, screen.appButtons[0], screen.appButtons[1], screen.appButtons[3], screen.appButtons[4]);
		// The native dialog is in Robolectric's list of shown dialogs yet is closed by the time
		// start returns, so it was shown and then dismissed during start.
		assertTrue(ShadowDialog.getShownDialogs().contains(screen.nativeDialog));
		assertFalse(screen.nativeDialog.isShowing());
	}

	@Test
	public void galleryAsksForStorageThenHandsThePickedPhotoAndItsRotationToTheEditor() throws Exception {
		StartScreen screen = start();
		screen.galleryButton.performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		assertArrayEquals(STORAGE, asked.requestedPermissions);
		// Clears any intent already queued for a result, so the null check below sees only what
		// the partly denied result starts.
		shadowOf(screen).getNextStartedActivityForResult();
		// 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; a single denied entry must start
		// nothing, and only the all-granted result below opens the picker.
		screen.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[] { 0, -1 });
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		screen.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[] { 0, 0 });
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());

		File photo = photo("p.jpg", 40, 20, Color.RED, ExifInterface.ORIENTATION_ROTATE_90);
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent editor = shadowOf(screen).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(Uri.fromFile(photo).toString(), editor.getStringExtra("imageUri"));
		// For a file Uri the path extra is the file's own path, and the orientation extra is the
		// EXIF rotation in degrees, so ROTATE_90 gives 90.
		assertEquals(photo.getPath(), editor.getStringExtra("path"));
		assertEquals(90, editor.getIntExtra("orientation", -1));
	}

	@Test
	public void exifOrientationsGiveTheirRotationsAndEveryOtherGivesNone() throws Exception {
		StartScreen screen = start();
		// EXIF 3 (ROTATE_180) gives 180 and 8 (ROTATE_270) gives 270, while 1 (NORMAL) and 2
		// (FLIP_HORIZONTAL) both give 0, so a mirror flip does not count as a rotation.
		int[][] rotations = { { 3, 180 }, { 8, 270 }, { 1, 0 }, { 2, 0 } };
		for (int[] rotation : rotations) {
			File photo = photo("r" + rotation[0] + ".jpg", 8, 8, Color.RED, rotation[0]);
			assertEquals(rotation[1], pick(screen, Uri.fromFile(photo)).getIntExtra("orientation", -1));
		}
	}

	@Test
	public void documentUrisResolveToTheirFilePaths() throws Exception {
		StartScreen screen = start();
		String external = "com.android.externalstorage.documents", downloads = "com.android.providers.downloads.documents", media = "com.android.providers.media.documents";
		// Registers a provider with a PROVIDER_INTERFACE intent filter for each documents
		// authority, so the package manager reports each one as a documents provider.
		for (String authority : new String[] { external, downloads, media }) {
			ProviderInfo provider = new ProviderInfo();
			provider.authority = provider.packageName = authority;
			provider.name = "Provider";
			shadowOf(app().getPackageManager()).addOrUpdateProvider(provider);
			shadowOf(app().getPackageManager()).addIntentFilterForProvider(new ComponentName(authority, "Provider"), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		}
		File photo = photo("d.jpg", 8, 8, Color.RED, 1);
		shadowOf(app().getContentResolver()).setCursor(Uri.parse("content://downloads/public_downloads/7"), dataCursor(photo.getPath()));
		assertEquals(photo.getPath(), pick(screen, DocumentsContract.buildDocumentUri(downloads, "7")).getStringExtra("path"));

		// A real MediaStore row holding the photo's bytes; the media document id image:<row id>
		// must give a path to a file with the same bytes, which need not be the photo's own file.
		Uri row = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		try (OutputStream out = app().getContentResolver().openOutputStream(row)) {
			out.write(Files.readAllBytes(photo.toPath()));
		}
		String path = pick(screen, DocumentsContract.buildDocumentUri(media, "image:" + ContentUris.parseId(row))).getStringExtra("path");
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(path).toPath()));
		// A primary: id maps to the external storage directory plus the rest of the id, so
		// primary:DCIM/a.jpg becomes <external>/DCIM/a.jpg, while another volume such as 1234-5678
		// gives no path extra.
		assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.jpg", pick(screen, DocumentsContract.buildDocumentUri(external, "primary:DCIM/a.jpg")).getStringExtra("path"));
		assertNull(pick(screen, DocumentsContract.buildDocumentUri(external, "1234-5678:DCIM/a.jpg")).getStringExtra("path"));
	}

	@Test
	public void cameraCapturesIntoANewMediaRowAndHandsItToTheEditor() throws Exception {
		StartScreen screen = start();
		screen.cameraButton.performClick();
		// Also grants in the shadow application, then reports the result with request code 1, a
		// code this test assumes rather than reads from the last permission request.
		shadowOf(app()).grantPermissions(STORAGE);
		screen.onRequestPermissionsResult(1, STORAGE, new int[] { 0, 0 });
		ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The output Uri must be a new row under the external images table, and the test writes
		// the photo into it as a camera app would.
		Uri row = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(row.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

		File photo = photo("camera.jpg", 30, 20, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_180);
		try (OutputStream out = screen.getContentResolver().openOutputStream(row)) {
			out.write(Files.readAllBytes(photo.toPath()));
		}
		// The capture result carries no data intent, so the screen has to find the photo through
		// the row it created.
		shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent editor = shadowOf(screen).getNextStartedActivity();
		assertEquals(row.toString(), editor.getStringExtra("imageUri"));
		// The path extra must point to a file with the captured bytes, and the ROTATE_180 tag in
		// them gives 180.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(editor.getStringExtra("path")).toPath()));
		assertEquals(180, editor.getIntExtra("orientation", -1));
	}

	@Test
	public void rateOpensTheStorePageOrElseTheWebPageAndTheThirdButtonNothing() {
		StartScreen screen = start();
		screen.appButtons[0].performClick();
		assertEquals(STORE + "com.talsato.photoeffectnew", nextStarted(screen));
		screen.appButtons[2].performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// From here on, startActivity throws ActivityNotFoundException for any intent that nothing
		// resolves; only the http store page gets a resolver, so the rate button must fall back
		// from the market link to it.
		shadowOf(app()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.talsato.photoeffectnew"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "browser";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
		screen.appButtons[0].performClick();
		assertEquals(web.getDataString(), nextStarted(screen));
	}

	@Test
	public void shareOffersTheAppsLinkOrToastsWhenNothingCanShare() {
		StartScreen screen = start();
		screen.appButtons[1].performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.talsato.photoeffectnew"));

		// With activity checks on and nothing registered to resolve the chooser, the share click
		// must end in the toast rather than an exception.
		shadowOf(app()).checkActivities(true);
		screen.appButtons[1].performClick();
		assertEquals("No Application can found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myPicturesAsksForStorageThenShowsTheSavedPictures() throws Exception {
		StartScreen screen = start();
		screen.appButtons[3].performClick();
		shadowOf(app()).grantPermissions(STORAGE);
		screen.onRequestPermissionsResult(1, STORAGE, new int[] { 0, 0 });
		// Before any picture is saved, a DownloadGrid opened with the same intent lists zero
		// pictures.
		Intent empty = shadowOf(screen).getNextStartedActivity();
		assertEquals(DownloadGrid.class.getName(), empty.getComponent().getClassName());
		assertEquals(0, Robolectric.buildActivity(DownloadGrid.class, empty).setup().get().pictures.length);

		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pic Photo Art Effect");
		saved.mkdirs();
		// A JPEG renamed to photo_art_1.png inside Pictures/Pic Photo Art Effect is enough to be
		// counted as one picture.
		assertTrue(photo("p.jpg", 8, 8, Color.RED, 1).renameTo(new File(saved, "photo_art_1.png")));
		screen.appButtons[3].performClick();
		DownloadGrid pictures = Robolectric.buildActivity(DownloadGrid.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		// The GridView is the first child of the activity's content frame.
		GridView grid = (GridView) ((ViewGroup) pictures.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void moreAppsDialogListsSixAppsThatOpenTheirStorePages() {
		StartScreen screen = start();
		screen.appButtons[4].performClick();
		assertTrue(screen.appDialog.isShowing());
		assertEquals("Boys Hair\nStyle 2018", screen.dialogAppTexts[3].getText().toString());
		// Drains the tasks posted while the dialog opened, such as an ad's load callback, before
		// the banner's visibility is checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.appDialogAdBar.getVisibility());
		screen.dialogAppLayouts[3].performClick();
		assertEquals(STORE + "com.hair.boynewhairstyle", nextStarted(screen));
		screen.appDialog.findViewById(R.id.close).performClick();
		assertFalse(screen.appDialog.isShowing());
	}

	@Test
	public void promotedAppsOpenTheirStorePages() {
		StartScreen screen = start();
		screen.valentineGif.performClick();
		assertEquals(STORE + "com.lab.PhotoLabEffects", nextStarted(screen));
		screen.valentineLetter.performClick();
		assertEquals(STORE + "com.effect.photopaintsketch", nextStarted(screen));
	}

	@Test
	public void backShowsTheExitDialogWhoseButtonsStayRateOrLeave() {
		StartScreen screen = start();
		screen.onBackPressed();
		assertTrue(screen.exitDialog.isShowing());
		screen.exitDialog.findViewById(R.id.later).performClick();
		assertFalse(screen.exitDialog.isShowing());
		screen.onBackPressed();
		// Each onBackPressed shows the same exitDialog again, so the three buttons are tried one
		// per opening.
		screen.exitDialog.findViewById(R.id.rate).performClick();
		assertEquals(STORE + "com.talsato.photoeffectnew", nextStarted(screen));
		screen.onBackPressed();
		screen.exitDialog.findViewById(R.id.exit).performClick();
		assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void firstLaunchStoresTheDefaultLocksAndLaterLaunchesReuseTheStoredOnes() {
		StartScreen first = start();
		// The stored text is split on commas after stripping brackets and spaces, so "[0, 1, 0]"
		// gives 0, 1 and 0; the first launch must store 150 entries.
		String[] flags = SS.getFlags().replace("[", "").replace("]", "").replace(" ", "").split(",");
		assertEquals(150, flags.length);
		for (int i : new int[] { 0, 5, 60, 90, 94 })
			assertEquals("0", flags[i]);
		for (int i : new int[] { 4, 9, 59, 69, 89, 95, 149 })
			assertEquals("1", flags[i]);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), first.settings.frameResIds);

		// Stores three flags and a config before the second start, which must take the flags as
		// stored rather than the 150 defaults, keep 8 frame ids instead of 12, and create no
		// native dialog.
		SS.setFlags("[0, 1, 0]");
		SS.setConfig("{\"ads\":false,\"compact\":true,\"ids\":true}");
		StartScreen later = start();
		assertArrayEquals(new String[] { "0", "1", "0" }, later.settings.itemFlags);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), later.settings.frameResIds);
		assertNull(later.nativeDialog);
	}
}
