/*
 * The test method starts an EffectServer, puts its address into the effect.server system property
 * before StartScreen is built, drains the main looper, and then hands the window's decor view to
 * print, which walks the view tree depth first.
 */
package com.talsato.photoeffectnew;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import effectserver.EffectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here, doing the host's part only: the effect server from stubs/, then StartScreen
 * under Robolectric, and prints the texts that the start screen shows. The README's start command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		EffectServer server = new EffectServer(0);
		// Port 0 lets the JDK pick a free port, so the URL can only be built here, from the port
		// that start returns.
		System.setProperty("effect.server", "http://localhost:" + server.start() + "/");
		StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();
		// Runs the tasks posted to the main looper during setup, so the printed screen reflects
		// them.
		shadowOf(getMainLooper()).idle();
		System.out.println("StartScreen shows:");
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	/**
	 * A view that is not VISIBLE ends the walk for its whole subtree, and newlines become spaces
	 * so that each text prints on one line.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
