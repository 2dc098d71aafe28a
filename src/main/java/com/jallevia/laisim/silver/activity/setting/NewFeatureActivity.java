/*
 * Collects a name, e-mail and request from three fields and, when a touch on the send label ends,
 * checks them on the UI thread before handing them to a background task. The task builds a form
 * post and reduces the outcome to a single boolean. Back on the UI thread that boolean picks a
 * thanks toast and closes the screen, or picks an error toast and leaves the fields filled.
 */
package com.jallevia.laisim.silver.activity.setting;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.utils.ToastMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a feature request (name, e-mail and the request) as a form to the address kept under
 * "nfu" in "wsa", the file of the app's web addresses.
 */
public class NewFeatureActivity extends BaseActivity {
	private EditText mEtName;
	private EditText mEtEmail;
	private EditText mEtContent;
	private TextView mTvSend;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_new_feature);

		mEtName = (EditText) findViewById(R.id.et_new_feature_name);
		mEtEmail = (EditText) findViewById(R.id.et_new_feature_email);
		mEtContent = (EditText) findViewById(R.id.et_new_feature_content);
		mTvSend = (TextView) findViewById(R.id.tv_new_feature_send);

		// Each handled action returns true; returning true on ACTION_DOWN is what makes the later
		// UP or CANCEL of the same gesture reach this listener.
		mTvSend.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					return true;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					send();
					return true;
				// A cancelled gesture only restores the label, so only an UP sends.
				case MotionEvent.ACTION_CANCEL:
					setAlpha(v, 1f);
					return true;
				}
				return false;
			}
		});
	}

	private void send() {
		String name = mEtName.getText().toString().trim();
		String email = mEtEmail.getText().toString().trim();
		String content = mEtContent.getText().toString().trim();

		// Checks the trimmed values, so a name of only spaces counts as empty; an empty e-mail
		// fails the pattern too.
		if (name.length() == 0 || content.length() == 0
				|| !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			new ToastMessage(getApplicationContext()).showShortMessage(getString(R.string.toast_new_feature_invalid));
			return;
		}

		new ToastMessage(getApplicationContext()).showShortMessage(getString(R.string.toast_new_feature_sending));
		// The order matters: doInBackground reads params[0], [1] and [2] as name, e-mail and
		// content.
		new FeatureSender().execute(name, email, content);
	}

	/**
	 * Posts name, email and content. The result is false when no address is set, the post fails
	 * or the answer is not a 2xx status.
	 */
	class FeatureSender extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// An unset key yields the empty default, which ends the task before any network work.
			String address = getSharedPreferences("wsa", MODE_PRIVATE).getString("nfu", "");
			if (address.length() == 0) {
				return false;
			}

			try {
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("name", params[0]));
				form.add(new BasicNameValuePair("email", params[1]));
				form.add(new BasicNameValuePair("content", params[2]));
				HttpPost post = new HttpPost(address);
				// Non-ASCII text is percent-encoded from its UTF-8 bytes.
				post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				// For example, 204 gives true, while 302 or 500 gives false.
				return statusCode >= 200 && statusCode < 300;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			// Runs on the UI thread after doInBackground returns.
			if (sent) {
				new ToastMessage(getApplicationContext()).showShortMessage(getString(R.string.toast_new_feature_thanks));
				finish();
			} else {
				new ToastMessage(getApplicationContext()).showShortMessage(getString(R.string.toast_new_feature_connection_error));
			}
		}
	}
}
