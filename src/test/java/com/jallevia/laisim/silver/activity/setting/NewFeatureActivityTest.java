/*
 * Tests the feature request form on its own. Name, email and content are filled in and sent, and
 * the outcome is read from toasts, the activity's finishing state, and the body a local HTTP
 * server receives. A bad field gives a single refusal toast. A good form gives a sending toast and
 * then a result toast, which is why the waits count toasts. The two static helpers are shared with
 * other tests in this package.
 */
package com.jallevia.laisim.silver.activity.setting;

import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class NewFeatureActivityTest {

	/** ToastMessage and WPProgressBar need the selected theme's colours. */
	static void setToastTheme(Context c) {
		ThemeManager.loadLaisimTheme(c, "no-theme-file", false);
		Theme t = ThemeManager.getSelectedTheme();
		t.setToastMessageColor("#FFFFFF");
		t.setDialogBackgroundColor("#000000");
		t.setNormalTextColor("#FFFFFF");
	}

	/**
	 * Waits until at least count toasts have been shown since the test began, not since this call.
	 */
	static void waitForToasts(int count) {
		LauncherRun.waitFor(() -> ShadowToast.shownToastCount() >= count);
	}

	private Activity mActivity;

	@Before
	public void setUp() {
		// The toast theme is set right after the activity is created, before any tap can show a
		// toast.
		mActivity = Robolectric.setupActivity(NewFeatureActivity.class);
		setToastTheme(mActivity);
	}

	/**
	 * Fills all three fields and presses send; each call adds to the toast count.
	 */
	private void fill(String name, String email, String content) {
		((EditText) mActivity.findViewById(R.id.et_new_feature_name)).setText(name);
		((EditText) mActivity.findViewById(R.id.et_new_feature_email)).setText(email);
		((EditText) mActivity.findViewById(R.id.et_new_feature_content)).setText(content);
		tap(mActivity.findViewById(R.id.tv_new_feature_send));
	}

	@Test
	public void anEmptyFieldOrABadEmailIsRefusedAndNothingIsSent() {
		String invalid = mActivity.getString(R.string.toast_new_feature_invalid);
		// The email has no dot after the @, then the content is only a space, then the name is
		// empty; each attempt is refused.
		fill("Ann", "ann@example", "Dark mode");
		assertEquals(invalid, toast());
		fill("Ann", "ann@example.com", " ");
		assertEquals(invalid, toast());
		fill("", "ann@example.com", "Dark mode");
		assertEquals(invalid, toast());
		// only the three refusals: no sending toast, no post
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void theRequestIsPostedAsAFormToTheSetAddress() throws Exception {
		// no address set: the post fails
		fill("Ann", "ann@example.com", "Dark mode");
		// The two toasts are one for sending and one for the connection error.
		waitForToasts(2);
		assertEquals(mActivity.getString(R.string.toast_new_feature_connection_error), toast());
		assertFalse(mActivity.isFinishing());

		final AtomicReference<String> body = new AtomicReference<String>();
		// Port 0 lets the system pick a free port, which is read back below to build the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler keeps the raw request body and answers 200 with no body (length -1).
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) out.write(b);
			body.set(out.toString("UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			// The app reads the address from this preference. commit writes it synchronously, so
			// the next send sees it.
			mActivity.getSharedPreferences("wsa", Context.MODE_PRIVATE).edit()
					.putString("nfu", "http://127.0.0.1:" + server.getAddress().getPort() + "/feature").commit();
			fill("Ann", "ann@example.com", "Dark mode");
			// That makes four toasts in all: the two from the failed attempt, plus sending and
			// thanks.
			waitForToasts(4);
		} finally {
			// The server is stopped in finally, so a failed wait does not leave the port open.
			server.stop(0);
		}
		// The form is URL-encoded: the @ becomes %40 and the space becomes a plus.
		assertEquals("name=Ann&email=ann%40example.com&content=Dark+mode", body.get());
		assertEquals(mActivity.getString(R.string.toast_new_feature_thanks), toast());
		assertTrue(mActivity.isFinishing());
	}
}
