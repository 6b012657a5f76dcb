/*
 * Base class for the Robolectric tests: one local effect server per test class, whose address
 * reaches the app through the effect.server property, plus helpers that build JPEG photos, drive
 * StartScreen's gallery pick into an EditActivity, and run the main looper until a condition
 * holds. The SS singleton and its statics outlive each test, so state that a test changes must be
 * reset.
 */
package com.talsato.photoeffectnew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import effectserver.EffectServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the tests share: the effect server on a free port, a photo, and the way the app reaches
 * the editor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String[] STORAGE = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };

	static EffectServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new EffectServer(0);
		// Port 0 lets the server pick a free port, which start returns; the property must be set
		// before SS.init reads it.
		System.setProperty("effect.server", "http://localhost:" + server.start() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The singleton keeps its counter across tests, so each test starts from zero.
		SS.getInstance().adCounter = 0;
	}

	static StartScreen start() {
		return Robolectric.buildActivity(StartScreen.class).setup().get();
	}

	/**
	 * A JPEG photo whose left half has the given colour and right half is white, with the given
	 * EXIF orientation.
	 */
	static File photo(String name, int width, int height, int color, int orientation) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		// Clipping to the left half paints only that half, so turns can be checked: a turn of 90
		// degrees clockwise moves this half to the top.
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The orientation tag is added to the finished file, which is where the decoders later
		// read it.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	/**
	 * Picks the photo in the gallery as a user does, and returns the editor intent that follows.
	 */
	static Intent pick(StartScreen screen, Uri photo) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		screen.galleryButton.performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		// The gallery intent is answered with RESULT_OK and the photo's uri as data, as a picker
		// would answer it.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
		return shadowOf(screen).getNextStartedActivity();
	}

	static EditActivity openEditor(File photo) {
		return Robolectric.buildActivity(EditActivity.class, pick(start(), Uri.fromFile(photo))).setup().get();
	}

	/**
	 * Each view has room on the screen once laid out.
	 */
	static void assertRoom(View... views) {
		for (View view : views) {
			assertNotEquals(0, view.getWidth());
			assertNotEquals(0, view.getHeight());
		}
	}

	/**
	 * Runs the main looper, with its clock moving on, until the condition holds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 30 seconds of wall time and then fails through the final assert.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			// The sleep lets the background threads of the effect requests run between looper
			// steps.
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
