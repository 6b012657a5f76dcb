/*
 * Drives the editor end to end against the test server: opening and turning the photo, frame taps
 * and cached results, the opacity slider, locked frames and the rewarded video, saving and the
 * save dialog's buttons, failed or offline requests, and frames by name. Most tests open the
 * default 60 by 40 photo with EXIF turn 90, whose red left half ends up on top of a 40 by 60
 * picture; waitFor covers the asynchronous requests.
 */
package com.talsato.photoeffectnew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class EditActivityTest extends AppTest {

	static final int PHOTO = Color.rgb(200, 40, 40);

	/**
	 * The effect server's sepia (frame id 1, the first frame) and invert (frame id 2) of PHOTO.
	 */
	static final int SEPIA = Color.rgb(116, 103, 81), INVERTED = Color.rgb(55, 215, 215);

	static EditActivity openEditor() throws Exception {
		return openEditor(photo("p.jpg", 60, 40, PHOTO, ExifInterface.ORIENTATION_ROTATE_90));
	}

	/**
	 * Taps the frame and waits until its result is shown.
	 */
	static void applyFrame(final EditActivity editor, final int index) throws Exception {
		editor.frameImages[index].performClick();
		waitFor(() -> editor.frameBitmaps[index] != null && !editor.nativeDialog.isShowing());
	}

	static Bitmap shown(EditActivity editor) {
		return ((BitmapDrawable) editor.editedImage.getDrawable()).getBitmap();
	}

	static void assertColor(int expected, int actual) {
		int[] shifts = { 16, 8, 0 };
		// Compares red, green and blue only, ignoring alpha, each within 8 to absorb JPEG loss;
		// the message shows the actual colour in hex.
		for (int shift : shifts)
			assertEquals(Integer.toHexString(actual), (expected >> shift) & 255, (actual >> shift) & 255, 8);
	}

	@Test
	public void openShowsThePhotoTurnedAndTheFrameStripWithThumbnailsAndLocks() throws Exception {
		EditActivity editor = openEditor();
		// The 60 by 40 photo turned 90 degrees shows as 40 wide and 60 high, with PHOTO at the top
		// left.
		assertEquals(40, shown(editor).getWidth());
		assertEquals(60, shown(editor).getHeight());
		assertColor(PHOTO, shown(editor).getPixel(5, 5));
		assertEquals(View.GONE, editor.progressBar.getVisibility());
		// The full strip holds twelve frames.
		assertEquals(12, editor.frameContainer.getChildCount());
		assertEquals(View.GONE, editor.lockIcons[0].getVisibility());
		assertEquals(View.VISIBLE, editor.lockIcons[4].getVisibility());
		assertRoom(editor.editedImage, editor.frameContainer, editor.frameImages[4]);
		// Each lock badge covers at most a quarter of its thumbnail's area.
		assertTrue(editor.lockIcons[4].getWidth() * editor.lockIcons[4].getHeight() * 4 <= editor.frameImages[4].getWidth() * editor.frameImages[4].getHeight());
		assertFalse(editor.saveButton.isEnabled());
		assertEquals(View.GONE, editor.internetText.getVisibility());
		// Thumbnails load asynchronously, so the test waits for the first and the last one.
		waitFor(() -> editor.frameImages[0].getDrawable() != null && editor.frameImages[11].getDrawable() != null);
	}

	@Test
	public void tappingAFrameShowsTheServersResultAndALaterTapItsCachedResult() throws Exception {
		EditActivity editor = openEditor();
		applyFrame(editor, 1);
		assertEquals(40, editor.frameBitmaps[1].getWidth());
		assertEquals(60, editor.frameBitmaps[1].getHeight());
		assertColor(INVERTED, editor.frameBitmaps[1].getPixel(5, 5));
		// The bottom half was white, and its inverse is black.
		assertColor(Color.BLACK, editor.frameBitmaps[1].getPixel(5, 55));
		assertSame(editor.frameBitmaps[1], shown(editor));
		assertTrue(editor.saveButton.isEnabled());
		assertEquals(View.VISIBLE, editor.seekBar.getVisibility());
		assertEquals(R.drawable.selected, shadowOf(editor.selectIcons[1].getBackground()).getCreatedFromResId());

		applyFrame(editor, 0);
		assertColor(SEPIA, shown(editor).getPixel(5, 5));
		// Selecting another frame clears the earlier frame's highlight, and tapping frame 1 again
		// shows its stored bitmap at once, with no wait.
		assertNull(editor.selectIcons[1].getBackground());
		editor.frameImages[1].performClick();
		assertSame(editor.frameBitmaps[1], shown(editor));
	}

	@Test
	public void seekBarBlendsThePhotoWithTheFramesResult() throws Exception {
		// Turned 270 degrees, the red half ends at the bottom, so (5, 55) is red and (5, 5) white.
		EditActivity editor = openEditor(photo("p.jpg", 60, 40, PHOTO, ExifInterface.ORIENTATION_ROTATE_270));
		applyFrame(editor, 0);
		editor.seekBar.setProgress(0);
		assertColor(PHOTO, shown(editor).getPixel(5, 55));
		assertColor(Color.WHITE, shown(editor).getPixel(5, 5));
		editor.seekBar.setProgress(50);
		// At 50 the alpha is 127, so red mixes as 200 + (116 - 200) * 127 / 255 ≈ 158, and green
		// and blue give 71 and 60.
		assertColor(Color.rgb(158, 71, 60), shown(editor).getPixel(5, 55));
		assertEquals(40, shown(editor).getWidth());
		assertEquals(60, shown(editor).getHeight());
	}

	@Test
	public void lockedFrameOpensTheVideoAndStaysUnlockedOnceRewarded() throws Exception {
		EditActivity editor = openEditor();
		editor.frameImages[4].performClick();
		ShadowActivity.IntentForResult video = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(VideoScreen.class.getName(), video.intent.getComponent().getClassName());
		// A locked frame starts VideoScreen for a result under request code 701.
		assertEquals(701, video.requestCode);

		VideoScreen screen = Robolectric.buildActivity(VideoScreen.class, video.intent).setup().get();
		// Once the main looper idles, the screen is expected to have finished with RESULT_OK.
		shadowOf(getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(editor).receiveResult(video.intent, Activity.RESULT_OK, null);
		assertEquals(View.GONE, editor.lockIcons[4].getVisibility());
		// A fresh StartScreen still sees flag 4 as "0", so the unlock outlasts this editor.
		assertEquals("0", start().settings.itemFlags[4]);
	}

	@Test
	public void saveWritesThePngAndItsDialogSharesRatesAndGoesHome() throws Exception {
		EditActivity editor = openEditor();
		applyFrame(editor, 1);
		editor.saveButton.performClick();
		waitFor(() -> editor.saveDialog != null && editor.dialogProgress.getVisibility() == View.GONE);
		assertTrue(editor.saveDialog.isShowing());
		assertTrue(editor.dialogImage.getDrawable() != null);
		assertRoom(editor.saveDialog.findViewById(R.id.whatsapp_btn), editor.saveDialog.findViewById(R.id.share_btn), editor.saveDialog.findViewById(R.id.rate_btn));
		File saved = new File(editor.savedPath);
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pic Photo Art Effect"), saved.getParentFile());
		// The name holds two digit groups, of eight and of six digits.
		assertTrue(saved.getName().matches("photo_art_\\d{8}_\\d{6}\\.png"));
		Bitmap png = BitmapFactory.decodeFile(saved.getPath());
		assertColor(INVERTED, png.getPixel(5, 5));
		assertEquals(60, png.getHeight());
		// The first broadcast carries the saved file's uri.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Uri.fromFile(saved), scan.getData());

		editor.saveDialog.findViewById(R.id.whatsapp_btn).performClick();
		// Without the com.whatsapp package installed, the button only shows a toast.
		assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(editor.getPackageManager()).installPackage(whatsApp);
		editor.saveDialog.findViewById(R.id.whatsapp_btn).performClick();
		// The started intent wraps the real one in EXTRA_INTENT, so the test unwraps it.
		Intent toWhatsApp = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", toWhatsApp.getPackage());
		editor.saveDialog.findViewById(R.id.share_btn).performClick();
		Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
		editor.saveDialog.findViewById(R.id.rate_btn).performClick();
		assertEquals("market://details?id=com.talsato.photoeffectnew", shadowOf(editor).getNextStartedActivity().getDataString());
		editor.saveDialog.findViewById(R.id.close).performClick();
		assertFalse(editor.saveDialog.isShowing());
		// The views of the dismissed dialog still take clicks here, and home finishes the editor.
		editor.saveDialog.findViewById(R.id.home).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void aSaveThatCannotWriteShowsAToastAndNoDialog() throws Exception {
		EditActivity editor = openEditor();
		applyFrame(editor, 1);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// A plain file takes the folder's name, so the folder cannot be made and the save must
		// fail.
		assertTrue(new File(pictures, "Pic Photo Art Effect").createNewFile());
		editor.saveButton.performClick();
		waitFor(() -> editor.progressBar.getVisibility() == View.GONE);
		assertNull(editor.saveDialog);
		assertEquals("The photo could not be saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedEffectRequestOrPollClosesTheDialogAndShowsTheBanner() throws Exception {
		EditActivity editor = openEditor();
		String base = SS.SERVER_BASE;
		try {
			// Requests under down/ are expected to fail at the test server, so this first tap
			// fails at the processing request.
			SS.SERVER_BASE = base + "down/";
			editor.frameImages[0].performClick();
			waitFor(() -> editor.nativeDialog != null && !editor.nativeDialog.isShowing());
			assertEquals(View.VISIBLE, editor.internetText.getVisibility());

			SS.SERVER_BASE = base;
			// Clearing the answer lets the test see when the new processing request has succeeded,
			// before the poll address is broken.
			editor.settings.processAnswer = null;
			editor.frameImages[0].performClick();
			waitFor(() -> editor.settings.processAnswer != null);
			SS.SERVER_BASE = base + "down/";
			waitFor(() -> !editor.nativeDialog.isShowing());
			assertEquals(View.VISIBLE, editor.internetText.getVisibility());
			assertNull(editor.frameBitmaps[0]);
		} finally {
			// SERVER_BASE is static and shared by later tests, so it is restored whatever happens.
			SS.SERVER_BASE = base;
		}
	}

	@Test
	public void backLeavesEveryFourthScrollCountsAnAdAndOfflineShowsTheBanner() throws Exception {
		EditActivity editor = openEditor();
		editor.onBackPressed();
		assertFalse(editor.isFinishing());
		for (int i = 1; i <= 4; i++) {
			editor.scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// The counter counts each lifted touch and wraps to zero on the fourth: 1, 2, 3, 0.
			assertEquals(i % 4, SS.getInstance().adCounter);
		}

		ConnectivityManager connectivity = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, SS.isOnline reports offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		editor.frameImages[0].performClick();
		assertEquals(View.VISIBLE, editor.internetText.getVisibility());
		// An offline tap shows the banner and selects no frame.
		assertEquals(-1, editor.selectedIndex);
		editor.internetText.setVisibility(View.GONE);
		editor.saveButton.performClick();
		assertEquals(View.VISIBLE, editor.internetText.getVisibility());
		assertNull(editor.saveDialog);
		// An editor opened while offline shows the banner at once.
		assertEquals(View.VISIBLE, openEditor().internetText.getVisibility());

		editor.backButton.performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void framesByNameUploadThePaddedPhotoAndStepDownWhenRefused() throws Exception {
		StartScreen screen = start();
		// ids false sends frame taps through the upload, as effects.Links.start decides.
		SS.setConfig("{\"ads\":true,\"compact\":false,\"ids\":false}");
		// Two names give a two-frame strip.
		screen.settings.frameNames = Arrays.asList("frame_invert.jpg", "frame_gray.jpg");
		try {
			// A 1000 by 800 photo with orientation 1, which needs no turn.
			Intent intent = pick(screen, Uri.fromFile(photo("big.jpg", 1000, 800, PHOTO, 1)));
			ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
			EditActivity editor = controller.get();
			assertEquals(2, editor.frameContainer.getChildCount());
			applyFrame(editor, 0);
			assertEquals(2, editor.effectType);
			assertColor(Color.BLACK, editor.frameBitmaps[0].getPixel(1, 1));
			// The corner is expected to be black, as padding, and an inner point to be the
			// inverted photo.
			assertColor(INVERTED, editor.frameBitmaps[0].getPixel(140, 195));
		} finally {
			// The singleton's list is emptied again so that later tests see the default frames.
			screen.settings.frameNames = new ArrayList<>();
		}
	}
}
