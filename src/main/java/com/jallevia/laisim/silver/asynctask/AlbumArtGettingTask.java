/*
 * Finds album art for one song or for every song by scraping an image-search results page, then
 * downloads the image and stores it. doInBackground reads the "aas" preferences, loads songs from
 * DataBaseAccess and calls searchAndDownAlbumArt with each song's image index from the database.
 * That method builds the query address, parses the page with HtmlCleaner and picks an image link
 * by XPath. It then hands the link to downloadAlbumArt, which requests the image twice: once to
 * read its size and once to decode it at a reduced sample size. saveAlbumArt writes a PNG to
 * external storage and records its path, or calls updateAlbumArtIndex when no bitmap was decoded.
 */
package com.jallevia.laisim.silver.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Song;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class AlbumArtGettingTask extends
		AsyncTask<Integer, Void, Integer> {
	private Context mContext;

	public AlbumArtGettingTask(Context c) {
		this.mContext = c;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// The "dl" flag gates everything; when it is off the task returns 0 without opening the
		// database.
		boolean isDown = mContext.getSharedPreferences("aas", Context.MODE_PRIVATE).getBoolean(
				"dl", false);
		if (isDown == false) {
			return 0;
		}

		// params[0] is a song id, or -1 to process every song.
		int songId = params[0];
		DataBaseAccess db = DataBaseAccess.getInstance(mContext
				.getApplicationContext());
		if (songId == -1) {
			List<Song> songList = db.getAllSong();
			if (songList.size() > 0) {
				// The loop stops at the first song whose search returns 0 or -1, so later songs
				// are skipped in that run.
				for (Song s : songList) {
					if (s != null) {
						int nextImg = db.getNextAlbumIndexForSearching(s.getId()
								+ "");
						int re = searchAndDownAlbumArt(s, nextImg);
						if (re == 0) {
							// Result 1 means wifi-only is set and wifi is not connected.
							return 1;
						}
						if (re == -1) {
							// Result 2 means the results page had no matching element or no link
							// attribute.
							return 2;
						}
					}
				}
			}
		} else {
			Song s = db.getSong(songId);
			if (s != null) {
				int nextImg = db.getNextAlbumIndexForSearching(s.getId() + "");
				int re = searchAndDownAlbumArt(s, nextImg);
				if (re == 0) {
					return 1;
				}
				if (re == -1) {
					return 2;
				}
			}
		}

		// Result 3 is returned when every requested song went through without a 0 or -1 result;
		// download or save failures do not change it.
		return 3;
	}

	private int searchAndDownAlbumArt(Song s, int indexImg) {
		SharedPreferences sp = mContext
				.getSharedPreferences("aas", Context.MODE_PRIVATE);
		boolean isHighQ = sp.getBoolean("dlhq", false);
		boolean isWifiOnly = sp.getBoolean("dlwol", false);

		// Returns 0 before any network access.
		if (isWifiOnly == true && !isNetworkWifi()) {
			return 0;
		}

		String songTitle = s.getTitle();
		// Spaces become '+' for the query string; no other characters are escaped.
		songTitle = songTitle.replace(" ", "+");
		String songArtist = s.getArtist();
		if (songArtist.equals(mContext
				.getString(R.string.common_text_unknown_song_info))) {
			// The unknown-artist placeholder is dropped from the query, which then ends with a
			// trailing '+'.
			songArtist = "";
		}

		songArtist = songArtist.replace(" ", "+");
		// The search address is "aau" in "wsa"; the query follows it.
		String src = mContext.getSharedPreferences("wsa", Context.MODE_PRIVATE).getString("aau",
				"https://images.search.yahoo.com/search/images?p=Album+")
				+ songTitle + "+" + songArtist;
		Log.i("ALbumart..", "" + src);

		try {
			TagNode node = null;
			URL url = new URL(src);
			HtmlCleaner html = new HtmlCleaner();
			CleanerProperties props = html.getProperties();
			props.setAllowHtmlInsideAttributes(true);
			props.setAllowMultiWordAttributes(true);
			props.setRecognizeUnicodeChars(true);
			props.setOmitComments(true);
			node = html.clean(url);
			String xPathExpression = null;
			Object[] nodes;
			String imgLink = null;

			// Low quality takes the thumbnail img src. High quality takes the anchor href, whose
			// imgurl parameter carries the full image address.
			if (isHighQ == false) {
				xPathExpression = "//li[@class='ld']/a/img";
				nodes = node.evaluateXPath(xPathExpression);
				if (nodes != null && nodes.length > 0) {
					// A stored index past the end of the results is replaced: with one result it
					// becomes 0, otherwise it is a random index from 0 to length-2.
					if (indexImg > nodes.length - 1) {
						if (nodes.length == 1) {
							indexImg = 0;
						} else {
							indexImg = new Random().nextInt(nodes.length - 1);
						}
					}

					TagNode imgNode = (TagNode) nodes[indexImg];
					imgLink = imgNode.getAttributeByName("src");
					if (imgLink == null) {
						return -1;
					}

					// Keeps the text before the first '&'. If the link has no '&', substring
					// throws, and the outer catch makes the method return 1 with nothing
					// downloaded.
					imgLink = imgLink.substring(0, imgLink.indexOf("&"));
				} else {
					return -1;
				}
			} else {
				xPathExpression = "//li[@class='ld']/a";
				nodes = node.evaluateXPath(xPathExpression);
				if (nodes != null && nodes.length > 0) {
					if (indexImg > nodes.length - 1) {
						if (nodes.length == 1) {
							indexImg = 0;
						} else {
							indexImg = new Random().nextInt(nodes.length - 1);
						}
					}

					TagNode aNode = (TagNode) nodes[indexImg];
					imgLink = aNode.getAttributeByName("href");
					if (imgLink == null) {
						return -1;
					}
					// The +8 skips the 8 characters of "&imgurl=", so the slice runs from that
					// value to just before "&rurl". Both markers must be present and in that
					// order, or substring throws into the outer catch.
					imgLink = imgLink.substring(imgLink.indexOf("&imgurl") + 8,
							imgLink.indexOf("&rurl"));
					imgLink = encodeImgURL(imgLink);
					Log.d("linkimg", imgLink + "");
				} else {
					return -1;
				}
			}
			Log.d("linkimg", imgLink + "");
			// downloadAlbumArt catches its own exceptions, so nothing from the download reaches
			// the catches below.
			downloadAlbumArt(imgLink, s.getId());

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XPatherException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns 1 both after a download attempt and after any caught exception, so the caller
		// cannot tell them apart.
		return 1;
	}

	private String encodeImgURL(String src) {
		String result = src;
		// An https link is kept as it is; only a link without a scheme gets "http://".
		if (!src.startsWith("http://") && !src.startsWith("https://")) {
			result = "http://" + src;
		}

		result = result.replace("%2F", "/");
		return result;
	}

	private boolean isNetworkWifi() {
		ConnectivityManager cn = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWifi = cn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return netWifi.isConnected();
	}

	/**
	 * Any non-200 status, missing entity or exception ends the method without storing anything.
	 */
	public void downloadAlbumArt(String imageLink, int songId) {
		HttpGet getRequest = null;
		try {
			HttpClient client = new DefaultHttpClient();
			getRequest = new HttpGet(imageLink);

			HttpResponse response = client.execute(getRequest);

			// Retrieve the response code to ensure 200 (i.e., everything is
			// good)
			final int statusCode = response.getStatusLine().getStatusCode();
			// On a non-200 status it returns silently: no file is written and the album index is
			// not updated.
			if (statusCode != HttpStatus.SC_OK) {
				return;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					// Upper bound for the longer side used to pick the sample size.
					final int MAX_SIZE = 1280;

					BitmapFactory.Options o = new BitmapFactory.Options();
					// Decodes only the bounds into outWidth and outHeight; no pixel memory is
					// allocated.
					o.inJustDecodeBounds = true;

					BitmapFactory.decodeStream(inputStream, null, o);
					// This stream is used up and cannot be rewound, so a second request supplies
					// the pixels.
					inputStream.close();

					// Find the power-of-two sample size that fits the image into MAX_SIZE
					int scale = 1;
					// Example: a 3000x2000 image gives 1280/3000 ≈ 0.427, and log(0.427)/log(0.5)
					// ≈ 1.23, which ceils to 2. Scale is therefore 2^2 = 4, for a decode of about
					// 750x500.
					if (o.outHeight > MAX_SIZE || o.outWidth > MAX_SIZE) {
						scale = (int) Math.pow(
								2,
								(int) Math.ceil(Math.log(MAX_SIZE
										/ (double) Math.max(o.outHeight,
												o.outWidth)) / Math.log(0.5)));
					}

					// Decode with the computed sample size
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					o2.inJustDecodeBounds = false;
					// Re-executes the same HttpGet on a new client to get a fresh stream for the
					// real decode.
					inputStream = getInputStremFromUrl(getRequest);
					final Bitmap bitmap = BitmapFactory.decodeStream(
							inputStream, null, o2);
					if (inputStream != null) {
						inputStream.close();
					}
					// The bitmap is null when the second request or the decode fails; saveAlbumArt
					// handles that case.
					saveAlbumArt(bitmap, songId);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// Releases the first response's entity whether or not the decode succeeded.
					entity.consumeContent();
				}
			}
		} catch (HttpHostConnectException e) {
			getRequest.abort();
			Log.e("ERROR_ImageDownloader", e.getMessage());
		} catch (Exception e) {
			getRequest.abort();
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on a non-200 status or any exception; otherwise it returns the open response
	 * body stream.
	 */
	private InputStream getInputStremFromUrl(HttpGet url) {
		InputStream content = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(url);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("INFO_ImageDownloader", "Error: " + statusCode);
			} else {
				content = response.getEntity().getContent();
			}
		} catch (Exception e) {
			Log.e("ERROR:", e.getMessage());
			e.printStackTrace();
		}
		return content;
	}

	private void saveAlbumArt(Bitmap imageData, int songId) {
		// With no bitmap no file is written; the song's album index is updated in the database
		// instead.
		if (imageData == null) {
			DataBaseAccess db = DataBaseAccess.getInstance(mContext
					.getApplicationContext());
			db.updateAlbumArtIndex(songId + "");
		} else {
			// A fixed folder under external storage, created on first use.
			String path = Environment.getExternalStorageDirectory()
					+ "/Laisim/AlbumArt/";
			File sdIconStorageDir = new File(path);
			if (!sdIconStorageDir.isDirectory()) {
				sdIconStorageDir.mkdirs();
			}

			try {
				// create a file to write bitmap data
				String imgPath = path + songId;
				FileOutputStream fileOutputStream = new FileOutputStream(
						imgPath);

				// buffer the file output stream; both are closed on every path
				try (BufferedOutputStream bos = new BufferedOutputStream(
						fileOutputStream)) {
					// write the bytes in file
					imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
				}
				// The path is recorded only after the write and flush finish without an
				// IOException.
				saveToDB(songId, imgPath);
			} catch (FileNotFoundException e) {
				Log.w("INFO", "Error saving image file: " + e.getMessage());
			} catch (IOException e) {
				Log.w("INFO", "Error saving image file: " + e.getMessage());
			}
		}
	}

	/**
	 * Records the file path against the song id, passed as a string.
	 */
	private void saveToDB(int songId, String address) {
		DataBaseAccess db = DataBaseAccess.getInstance(mContext
				.getApplicationContext());
		db.addAlbumArt(songId + "", address);
	}
}
