package com.jallevia.laisim.silver.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
	}

	static void waitForToasts(int count) throws InterruptedException {
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Activity mActivity;

	@Before
	public void setUp() {
		mActivity = Robolectric.setupActivity(NewFeatureActivity.class);
		setToastTheme(mActivity);
	}

	private void fill(String name, String email, String content) {
		((EditText) mActivity.findViewById(R.id.et_new_feature_name)).setText(name);
		((EditText) mActivity.findViewById(R.id.et_new_feature_email)).setText(email);
		((EditText) mActivity.findViewById(R.id.et_new_feature_content)).setText(content);
		tap(mActivity.findViewById(R.id.tv_new_feature_send));
	}

	@Test
	public void anEmptyFieldOrABadEmailIsRefusedAndNothingIsSent() {
		String invalid = mActivity.getString(R.string.toast_new_feature_invalid);
		fill("Ann", "ann@example", "Dark mode");
		assertEquals(invalid, lastToast());
		fill("Ann", "ann@example.com", " ");
		assertEquals(invalid, lastToast());
		fill("", "ann@example.com", "Dark mode");
		assertEquals(invalid, lastToast());
		// only the three refusals: no sending toast, no post
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void theRequestIsPostedAsAFormToTheSetAddress() throws Exception {
		// no address set: the post fails
		fill("Ann", "ann@example.com", "Dark mode");
		waitForToasts(2);
		assertEquals(mActivity.getString(R.string.toast_new_feature_connection_error), lastToast());
		assertFalse(mActivity.isFinishing());

		final AtomicReference<String> body = new AtomicReference<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
			mActivity.getSharedPreferences("wsa", Context.MODE_PRIVATE).edit()
					.putString("nfu", "http://127.0.0.1:" + server.getAddress().getPort() + "/feature").commit();
			fill("Ann", "ann@example.com", "Dark mode");
			waitForToasts(4);
		} finally {
			server.stop(0);
		}
		assertEquals("name=Ann&email=ann%40example.com&content=Dark+mode", body.get());
		assertEquals(mActivity.getString(R.string.toast_new_feature_thanks), lastToast());
		assertTrue(mActivity.isFinishing());
	}
}
