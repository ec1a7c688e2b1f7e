package com.fenbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenbera.activity.LoginActivity;
import com.fenbera.activity.MainActivity;
import com.fenbera.httphelper.AsyncHttpHelper;
import com.mivato.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: wait for the server's answers, log in through the login screen. */
public final class TestSupport {

	public static final String PASSWORD = "123456";

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is checked before each poll, so a condition that already holds returns
		// without waiting.
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting");
			}
			// Runs the callbacks that the HTTP threads posted to the main thread; without it the
			// condition would never change.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short pause lets the background HTTP threads progress between polls.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle, so work posted by the step that made the condition true has run before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's HTTP thread pool, whose counts tell when the server's answers are in. */
	public static ThreadPoolExecutor httpPool() {
		return (ThreadPoolExecutor) AsyncHttpHelper.getAsyncHttpClient().getThreadPool();
	}

	/** Waits for the dialog that the server's answer opens (the progress dialog shown before it goes first). */
	public static AlertDialog answerDialog() {
		// A ProgressDialog is also an AlertDialog, so the latest dialog stays the progress one
		// until the answer's dialog replaces it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Logs in on the launcher's login screen and returns the MainActivity that it starts. */
	public static MainActivity login(String userName) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(userName);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.loginBtn).performClick();
		// The login screen finishes only after the server accepted the login.
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity consumes the recorded intent, so it can be read only once.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull(next);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}
}
