/*
 * Keeps the currently selected theme and skin in static fields and fills them from files.
 * loadTheme reads the selected ThemeItem from DataBaseAccess, seeding the built-in rows when
 * nothing is selected. It maps small ids to asset files or uses the stored path, and
 * loadLaisimTheme copies that XML's values into the shared Theme. loadSkin follows the same path
 * for skins: loadLaisimSkin walks a zip archive, sends image entries to loadSkinByActivity
 * according to the requesting screen, and parses skinExtraInfo.si through loadSkinInfo. A
 * NullPointerException or NumberFormatException while reading either XML sets the stored selection
 * to 0.
 */
package com.jallevia.laisim.silver.theme;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.SkinItem;
import com.jallevia.laisim.silver.entity.ThemeItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ThemeManager {
	/**
	 * importBuiltInTheme inserts these names in array order, flagging only index 0. loadTheme
	 * treats ids up to 5 as asset themes, so the length of this list and that range go together.
	 */
	private static String[] mBuiltInThemeList = {"Default", "Blue", "Pink", "Red", "White and transparent"};
	private static String[] mBuiltInSkinList = {"Default"};
	/**
	 * Created lazily by loadLaisimTheme and then reused, so each load overwrites its fields in
	 * place instead of replacing the object.
	 */
	private static Theme mSelectedTheme;
	
	/**
	 * Created lazily by loadLaisimSkin and set back to null by releaseAll, so the next skin load
	 * after a release starts from a new Skin.
	 */
	private static Skin mSelectedSkin;
	
	/**
	 * Screen codes passed to loadSkin, loadSkinByActivity and release; each selects which archive
	 * image names are kept.
	 */
	public static final int MAIN_ACTIVYTY = 0;
	public static final int SOUND_EFFECT_ACTIVYTY = 1;
	public static final int LIBRARY_ACTIVYTY = 2;
	public static final int PLAYER_SERVICE = 3;
	/**
	 * loadSkinByActivity has no case for this code, so a skin load with it only extracts .lst
	 * entries and parses skinExtraInfo.si; every image is decoded and then dropped.
	 */
	public static final int TOOLBOX_PLAYER = 4;
	
	
	public ThemeManager() {
		;
	}
	/**
	 * Serializes the given Theme with ObjectOutputStream to a fixed file under sd; I/O errors are
	 * printed and not rethrown, so the caller cannot tell whether it worked.
	 */
	public static void saveTheme(Theme theme) {
		try {
			File sd = new File("D:/");
			sd.mkdir();
			FileOutputStream fileOut = new FileOutputStream(sd + "/pink.lst");
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(theme);
			out.flush();
			out.close();
			fileOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true in every path, because loadLaisimTheme handles its own failures; the result
	 * says nothing about whether the theme parsed.
	 */
	public static boolean loadTheme(Context context) {
		DataBaseAccess db = DataBaseAccess.getInstance(context.getApplicationContext());
		ThemeItem item = db.getSelectedTheme();
		// With no selected row, the theme table is rebuilt from the built-in list, whose first
		// entry is flagged, and the selection is read again.
		if (item == null) {
			importBuiltInTheme(db);
			item = db.getSelectedTheme();
		}
		// ids 1..5 are the built-in themes shipped in the assets
		if (item.id <= 5) {
			// The initial value covers ids at or below 0, which match no case, so for example id 0
			// loads default.lst from the assets.
			String url = "default.lst";
			switch (item.id){
			case 1:
				url = "default.lst";
				break;
			case 2:
				url = "blue.lst";
				break;
			case 3:
				url = "pink.lst";
				break;
			case 4:
				url = "red.lst";
				break;
			case 5:
				url = "whiteatrans.lst";
				break;
			}
			ThemeManager.loadLaisimTheme(context, url, true);
		}
		else {
			// Ids above 5 are user themes whose address is a filesystem path, parsed directly
			// instead of through the asset manager.
			ThemeManager.loadLaisimTheme(context, item.address, false);
		}
		return true;
	}
	/**
	 * Null until loadLaisimTheme has run once.
	 */
	public static Theme getSelectedTheme() {
		return mSelectedTheme;
	}
	/**
	 * Null before the first skin load and again after releaseAll.
	 */
	public static Skin getSelectedSkin() {
		return mSelectedSkin;
	}
	/**
	 * Calls dropThemeTable before inserting, then adds one row per built-in name with the same
	 * second and third arguments; only the first row gets true.
	 */
	public static void importBuiltInTheme(DataBaseAccess dba) {
		dba.dropThemeTable();
		for (int i = 0; i < mBuiltInThemeList.length; i++) {
			if (i == 0)
				dba.addThemeInfo(mBuiltInThemeList[i], "Default", "", true);
			else
				dba.addThemeInfo(mBuiltInThemeList[i], "Default", "", false);
		}
	}
	/**
	 * Same pattern as importBuiltInTheme; the skin list has a single name, so exactly one row is
	 * added and it gets true.
	 */
	public static void importBuiltInSkin(DataBaseAccess dba) {
		dba.dropSkinTable();
		for (int i = 0; i < mBuiltInSkinList.length; i++) {
			if (i == 0)
				dba.addSkinInfo(mBuiltInSkinList[i], "Default", "", true);
			else
				dba.addSkinInfo(mBuiltInSkinList[i], "Default", "", false);
		}
	}
	/**
	 * builtIn chooses between an asset name and a file path. Each setter takes the text of the
	 * first matching tag, with numeric tags going through Float.parseFloat. If a tag is missing or
	 * a number is malformed, the fields set before it keep their new values while later ones keep
	 * the old.
	 */
	public static void loadLaisimTheme(Context context, String address, boolean builtIn) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder;
		if (mSelectedTheme == null)
			mSelectedTheme = new Theme();
		
		try {
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc;
			if (builtIn) {
				InputStream is = context.getAssets().open(address);
				doc =  dBuilder.parse(is);
				is.close();
			}
			else {
				File fXmlFile = new File(address);
		    	doc = dBuilder.parse(fXmlFile);
		    }
			
			String textString;
			float valueF;
			// Merges adjacent text nodes and drops empty ones before the tag lookups.
			doc.getDocumentElement().normalize();
			// Only the first LaisimTheme element is read; if there is none, item(0) is null and
			// the next line throws NullPointerException, which reaches the last catch.
			Node node = doc.getElementsByTagName("LaisimTheme").item(0);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) node;
				textString = e.getElementsByTagName("AuthorName").item(0).getTextContent();
				mSelectedTheme.setAuthorName(textString);
				
				textString = e.getElementsByTagName("AuthorInfo").item(0).getTextContent();
				mSelectedTheme.setAuthorInfo(textString);
				
				textString = e.getElementsByTagName("ThemeName").item(0).getTextContent();
				mSelectedTheme.setThemeName(textString);
				
				textString = e.getElementsByTagName("MainBackgroundColor").item(0).getTextContent();
				mSelectedTheme.setMainBackgroundColor(textString);
				
				textString = e.getElementsByTagName("HSTitleColor").item(0).getTextContent();
				mSelectedTheme.setHSTitleColor(textString);
				
				textString = e.getElementsByTagName("HSArtistColor").item(0).getTextContent();
				mSelectedTheme.setHSArtistColor(textString);
				
				// For example, a tag text of 0.5 stores 0.5f, while text such as abc throws
				// NumberFormatException and ends the whole read.
				valueF = Float.parseFloat(e.getElementsByTagName("HSBackgroundAlpha").item(0).getTextContent());
				mSelectedTheme.setHSBackgroundAlpha(valueF);
				
				valueF = Float.parseFloat(e.getElementsByTagName("FSBackgroundAlpha").item(0).getTextContent());
				mSelectedTheme.setFSBackgroundAlpha(valueF);
				
				// The lookup uses the exact spelling MPAAlhpha, so a theme file must spell the tag
				// the same way for this value to load.
				valueF = Float.parseFloat(e.getElementsByTagName("MPAAlhpha").item(0).getTextContent());
				mSelectedTheme.setMPAAlhpha(valueF);
				
				textString = e.getElementsByTagName("MPLSColor").item(0).getTextContent();
				mSelectedTheme.setMPLSColor(textString);
				
				valueF = Float.parseFloat(e.getElementsByTagName("MPLSSize").item(0).getTextContent());
				mSelectedTheme.setMPLSSize(valueF);
				
				valueF = Float.parseFloat(e.getElementsByTagName("MPLSAlpha").item(0).getTextContent());
				mSelectedTheme.setMPLSAlpha(valueF);
				
				valueF = Float.parseFloat(e.getElementsByTagName("MPLBackgroundAlpha").item(0).getTextContent());
				mSelectedTheme.setMPLBackgroundAlpha(valueF);
				
				textString = e.getElementsByTagName("MPLNormalArtistColor").item(0).getTextContent();
				mSelectedTheme.setMPLNormalArtistColor(textString);
				
				valueF = Float.parseFloat(e.getElementsByTagName("MPLNormalArtistSize").item(0).getTextContent());
				mSelectedTheme.setMPLNormalArtistSize(valueF);
				
				textString = e.getElementsByTagName("MPLNormalTitleColor").item(0).getTextContent();
				mSelectedTheme.setMPLNormalTitleColor(textString);

				valueF = Float.parseFloat(e.getElementsByTagName("MPLNormalTitleSize").item(0).getTextContent());
				mSelectedTheme.setMPLNormalTitleSize(valueF);

				textString = e.getElementsByTagName("MPLSelectedArtistColor").item(0).getTextContent();
				mSelectedTheme.setMPLSelectedArtistColor(textString);
				
				valueF = Float.parseFloat(e.getElementsByTagName("MPLSelectedArtistSize").item(0).getTextContent());
				mSelectedTheme.setMPLSelectedArtistSize(valueF);
				
				textString = e.getElementsByTagName("MPLSelectedTitleColor").item(0).getTextContent();
				mSelectedTheme.setMPLSelectedTitleColor(textString);
				
				valueF = Float.parseFloat(e.getElementsByTagName("MPLSelectedTitleSize").item(0).getTextContent());
				mSelectedTheme.setMPLSelectedTitleSize(valueF);
				
				textString = e.getElementsByTagName("NormalTextColor").item(0).getTextContent();
				mSelectedTheme.setNormalTextColor(textString);
				
				textString = e.getElementsByTagName("SelectedTextColor").item(0).getTextContent();
				mSelectedTheme.setSelectedTextColor(textString);
				
				valueF = Float.parseFloat(e.getElementsByTagName("NormalItemListAlpha").item(0).getTextContent());
				mSelectedTheme.setNormalItemListAlpha(valueF);
				
				valueF = Float.parseFloat(e.getElementsByTagName("SelectedItemListAlpha").item(0).getTextContent());
				mSelectedTheme.setSelectedItemListAlpha(valueF);
				
				textString = e.getElementsByTagName("DialogBackgroundColor").item(0).getTextContent();
				mSelectedTheme.setDialogBackgroundColor(textString);
				
				textString = e.getElementsByTagName("DialogTextColor").item(0).getTextContent();
				mSelectedTheme.setDialogTextColor(textString);
				
				textString = e.getElementsByTagName("DialogTextSelectedColor").item(0).getTextContent();
				mSelectedTheme.setDialogTextSelectedColor(textString);
				
				valueF = Float.parseFloat(e.getElementsByTagName("TransitionAlpha").item(0).getTextContent());
				mSelectedTheme.setTransitionAlpha(valueF);
				
				textString = e.getElementsByTagName("GrowColorEffect").item(0).getTextContent();
				mSelectedTheme.setGrowColorEffect(textString);
				
				textString = e.getElementsByTagName("EdgeColorEffect").item(0).getTextContent();
				mSelectedTheme.setEdgeColorEffect(textString);
				
				// The file's ToastColor and ToastSize tags feed the toast message color and size.
				textString = e.getElementsByTagName("ToastColor").item(0).getTextContent();
				mSelectedTheme.setToastMessageColor(textString);
				
				valueF = Float.parseFloat(e.getElementsByTagName("ToastSize").item(0).getTextContent());
				mSelectedTheme.setToastMessageSize(valueF);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException | NumberFormatException e) {
			// A missing tag or bad number clears the stored theme selection to 0.
			DataBaseAccess dba = DataBaseAccess.getInstance(context.getApplicationContext());
			dba.setSelectedTheme(0);
		}
	}
	/**
	 * Returns true in every path; the loadLaisimSkin result is ignored.
	 */
	public static boolean loadSkin(Context context, int activity) {
		DataBaseAccess db = DataBaseAccess.getInstance(context.getApplicationContext());
		SkinItem item = db.getSelectedSkin();
		if (item == null) {
			importBuiltInSkin(db);
			item = db.getSelectedSkin();
		}
		String url = "default.skin";
		// id 1 is the built-in skin shipped in the assets
		if (item.id <= 1) {
			// Only id 1 has a case, so ids at or below 0 keep the default.skin asset set above.
			switch (item.id){
			case 1:
				url = "default.skin";
				break;
			}
			ThemeManager.loadLaisimSkin(context, url, true, activity);
		}
		else {
			url = item.address;
			ThemeManager.loadLaisimSkin(context, url, false, activity);
		}
		return true;
	}
	/**
	 * Reads a zip skin archive entry by entry and returns false only when an IOException escapes
	 * the loop. What happens to an entry depends on activity and on the entry name.
	 */
	private static boolean loadLaisimSkin(Context context, String address, boolean builtIn, int activity) {
		// One chunk buffer reused for every entry that is read.
		byte[] buffer = new byte[4069];
		int len, len1;
		if (mSelectedSkin == null)
			mSelectedSkin = new Skin();
		ZipInputStream zis = null;
		try {
			if (builtIn)
				zis = new ZipInputStream(context.getAssets().open(address));
			else 
				zis = new ZipInputStream(new FileInputStream(address));
			// getNextEntry moves the stream to the next entry's data; zis.read then returns data
			// of that entry only and -1 at its end, so each read loop below consumes exactly one
			// entry.
			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String fileName = ze.getName();
				// the player service only needs the default album art and the skin info
				if (activity == PLAYER_SERVICE) {
					// Only this image and skinExtraInfo.si are read for the service; every other
					// entry is skipped when getNextEntry moves on.
					if (fileName.equals("img_default_album_art.png")) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						while ((len = zis.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
						
						out.flush();
						loadSkinByActivity(context, activity, fileName, out.toByteArray());
					}
					// Reaching the info entry ends the whole method with true, so for the service,
					// entries stored after skinExtraInfo.si in the archive are never visited,
					// including the album art.
					if (fileName.equals("skinExtraInfo.si")) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						while ((len = zis.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
						
						out.flush();
						loadSkinByActivity(context, activity, fileName, out.toByteArray());
						// A new stream over the buffered bytes, since the zip entry has already
						// been fully consumed.
						InputStream is = new ByteArrayInputStream(out.toByteArray());
						loadSkinInfo(context, is);
						out.close();
						zis.closeEntry();
						zis.close();
						return true;
					}
				}
				else {
					// For the screens, .lst entries are extracted to a Laisim/Theme folder on
					// external storage under their base name. For example, an entry named
					// themes/blue.lst becomes Laisim/Theme/blue.lst.
					if (fileName.endsWith(".lst")) {
						String path = Environment.getExternalStorageDirectory() + "/Laisim/Theme/";
						File dir = new File(path);
						// mkdirs also creates any missing parent folders.
						if (!dir.isDirectory()) {
							dir.mkdirs();
						} 
						path += new File(fileName).getName();
						File file = new File(path);
						// An existing file is kept as is; its entry's bytes are left unread and
						// skipped by the next getNextEntry.
						if (!file.exists()) {
							FileOutputStream fos = new FileOutputStream(file);
							try {
								while ( (len1=zis.read(buffer)) > 0 ) { 
									fos.write(buffer, 0, len1); 
								}	
								fos.flush();
							} finally {
								fos.close();
							}
						}
					}
					else {
						// Any other entry is buffered whole in memory before being handed on.
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						while ((len = zis.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
						
						out.flush();
						
						// The info file is parsed as XML, not decoded as an image; the remaining
						// entries go to loadSkinByActivity, which ignores names that do not belong
						// to the requesting screen.
						if (fileName.equals("skinExtraInfo.si")) {
							InputStream is = new ByteArrayInputStream(out.toByteArray());
							loadSkinInfo(context, is);
						}
						else {
							loadSkinByActivity(context, activity, fileName, out.toByteArray());
						}
						out.close();
					}
				}
				ze = zis.getNextEntry();
			}
			zis.closeEntry();
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing a ZipInputStream that is already closed has no effect, so this also runs
			// after the explicit closes above without error.
			try {
				if (zis != null)
					zis.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
	/**
	 * Parses skin metadata from the first LaisimSkin element into mSelectedSkin, reading strings
	 * directly and numbers with Float.parseFloat. A missing tag or malformed number clears the
	 * stored skin selection to 0.
	 */
	private static void loadSkinInfo(Context context, InputStream inputStream) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder;
		
		try {
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream);
			String textString;
			float valF;
			doc.getDocumentElement().normalize();
			Node node = doc.getElementsByTagName("LaisimSkin").item(0);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) node;
				textString = e.getElementsByTagName("AuthorName").item(0).getTextContent();
				mSelectedSkin.setAuthorName(textString);
				
				textString = e.getElementsByTagName("AuthorInfo").item(0).getTextContent();
				mSelectedSkin.setAuthorInfo(textString);
				
				textString = e.getElementsByTagName("SkinName").item(0).getTextContent();
				mSelectedSkin.setSkinName(textString);
				
				textString = e.getElementsByTagName("HorizontalProgressBarBackgroundColor").item(0).getTextContent();
				mSelectedSkin.setProgressBarHorizontalBackgroundColor(textString);
				
				textString = e.getElementsByTagName("HorizontalProgressBarProgressColor").item(0).getTextContent();
				mSelectedSkin.setProgressBarHorizontalProgressColor(textString);
				
				valF = Float.parseFloat(e.getElementsByTagName("HorizontalProgressBarBackgroundWidth").item(0).getTextContent());
				mSelectedSkin.setProgressBarHorizontalBackgroundWidth(valF);
				
				valF = Float.parseFloat(e.getElementsByTagName("HorizontalProgressBarProgressWidth").item(0).getTextContent());
				mSelectedSkin.setProgressBarHorizontalProgressWidth(valF);
				
				textString = e.getElementsByTagName("VerticalProgressBarBackgroundColor").item(0).getTextContent();
				mSelectedSkin.setProgressVerticalBackgroundColor(textString);
				
				textString = e.getElementsByTagName("VerticalProgressBarInnerColorPressed").item(0).getTextContent();
				mSelectedSkin.setProgressVerticalInnerColorPressed(textString);
				
				valF = Float.parseFloat(e.getElementsByTagName("VerticalProgressBarProgressWidth").item(0).getTextContent());
				// The VerticalProgressBarProgressWidth value is stored through
				// setProgressVerticalBackgroundWidth.
				mSelectedSkin.setProgressVerticalBackgroundWidth(valF);
				inputStream.close();
			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NullPointerException | NumberFormatException e) {
			DataBaseAccess db = DataBaseAccess.getInstance(context.getApplicationContext());
			db.setSelectedSkin(0);
		}
	}
	
	/**
	 * Decodes data before looking at the name, then stores the drawable only when fileName exactly
	 * matches a name in the group for activity; unmatched names are dropped.
	 * BitmapFactory.decodeByteArray returns null for bytes it cannot decode.
	 */
	public static void loadSkinByActivity(Context context, int activity, String fileName, byte[] data) {
		BitmapDrawable img = new BitmapDrawable(context.getResources(),
										     BitmapFactory.decodeByteArray(data, 0, data.length));
		switch (activity) {
		case MAIN_ACTIVYTY:
			if (fileName.equals("img_btn_bassboost_off.png") ) {
				mSelectedSkin.setBassBtnOff(img);
			}
			else if (fileName.equals("img_btn_bassboost_on.png") ) {
				mSelectedSkin.setBassBtnOn(img);
			}
			else if (fileName.equals("img_btn_eq_off.png") ) {
				mSelectedSkin.setEqBtnOff(img);
			}
			else if (fileName.equals("img_btn_eq_on.png") ) {
				mSelectedSkin.setEqBtnOn(img);
			}
			else if (fileName.equals("img_btn_favorite_off.png") ) {
				mSelectedSkin.setFavoriteBtnOff(img);;
			}
			else if (fileName.equals("img_btn_favorite_on.png") ) {
				mSelectedSkin.setFavoriteBtnOn(img);
			}
			else if (fileName.equals("img_btn_shuffle_off.png") ) {
				mSelectedSkin.setShuffleBtnOff(img);
			}
			else if (fileName.equals("img_btn_shuffle_on.png") ) {
				mSelectedSkin.setShuffleBtnOn(img);
			}
			else if (fileName.equals("img_btn_repeat_all.png") ) {
				mSelectedSkin.setRepeatBtnAll(img);
			}
			else if (fileName.equals("img_btn_repeat_off.png") ) {
				mSelectedSkin.setRepeatBtnOff(img);
			}
			else if (fileName.equals("img_btn_repeat_one.png") ) {
				mSelectedSkin.setRepeatBtnOne(img);
			}
			else if (fileName.equals("img_btn_next.png") ) {
				mSelectedSkin.setNextBtnNormal(img);
			}
			else if (fileName.equals("img_btn_next_pressed.png") ) {
				mSelectedSkin.setNextBtnPressed(img);
			}
			else if (fileName.equals("img_btn_previous.png") ) {
				mSelectedSkin.setPrevBtnNormal(img);
			}
			else if (fileName.equals("img_btn_previous_pressed.png") ) {
				mSelectedSkin.setPrevBtnPressed(img);
			}
			else if (fileName.equals("img_btn_pause.png") ) {
				mSelectedSkin.setPauseBtnNormal(img);
			}
			else if (fileName.equals("img_btn_pause_pressed.png") ) {
				mSelectedSkin.setPauseBtnPressed(img);
			}
			else if (fileName.equals("img_btn_play.png") ) {
				mSelectedSkin.setPlayBtnNormal(img);
			}
			else if (fileName.equals("img_btn_play_pressed.png") ) {
				mSelectedSkin.setPlayBtnPressed(img);
			}
			else if (fileName.equals("img_default_album_art.png") ) {
				// Besides setting the drawable, the raw bytes are written to the app's private
				// file daa, which MODE_PRIVATE replaces on each write; a FileNotFoundException is
				// ignored.
				mSelectedSkin.setDefaultAlbum(img);
				FileOutputStream f;
				try {
					f = context.openFileOutput("daa", Context.MODE_PRIVATE);
					f.write(data, 0, data.length);
					f.flush();
					f.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			break;
		case SOUND_EFFECT_ACTIVYTY:
			if (fileName.equals("img_progress_thumb.png") ) {
				mSelectedSkin.setProgressVerticalThumbNormal(img);
			}
			else if (fileName.equals("img_progress_thumb_pressed.png") ) {
				mSelectedSkin.setProgressVerticalThumbPressed(img);
			}
			else if (fileName.equals("img_progress_circular_bg.png") ) {
				mSelectedSkin.setProgressCircularBackgroundNormal(img);
			}
			else if (fileName.equals("img_progress_circular_bg_pressed.png") ) {
				mSelectedSkin.setProgressCircularBackgroundPressed(img);
			}
			else if (fileName.equals("img_progress_circular_thumb.png") ) {
				mSelectedSkin.setProgressCircularThumb(img);
			}
			else if (fileName.equals("img_effect_act_above_background.png") ) {
				mSelectedSkin.setEffectActivityAboveBackground(img);
			}
			else if (fileName.equals("img_effect_act_below_background.png") ) {
				mSelectedSkin.setEffectActivityBelowBackground(img);
			}
			else if (fileName.equals("img_btn_effect_ams.png") ) {
				mSelectedSkin.setBtnEffectAMS(img);
			}
			else if (fileName.equals("img_btn_effect_amg.png") ) {
				mSelectedSkin.setBtnEffectAMG(img);
			}
			else if (fileName.equals("img_btn_effect_ama.png") ) {
				mSelectedSkin.setBtnEffectAMA(img);
			}
			else if (fileName.equals("img_btn_effect_eq_on_on.png") ) {
				mSelectedSkin.setBtnEffectEqOnOn(img);
			}
			else if (fileName.equals("img_btn_effect_eq_on_off.png") ) {
				mSelectedSkin.setBtnEffectEqOnOff(img);
			}
			else if (fileName.equals("img_btn_effect_eq_off_on.png") ) {
				mSelectedSkin.setBtnEffectEqOffOn(img);
			}
			else if (fileName.equals("img_btn_effect_eq_off_off.png") ) {
				mSelectedSkin.setBtnEffectEqOffOff(img);
			}
			else if (fileName.equals("img_btn_effect_bass_on_on.png") ) {
				mSelectedSkin.setBtnEffectBassOnOn(img);
			}
			else if (fileName.equals("img_btn_effect_bass_on_off.png") ) {
				mSelectedSkin.setBtnEffectBassOnOff(img);
			}
			else if (fileName.equals("img_btn_effect_bass_off_on.png") ) {
				mSelectedSkin.setBtnEffectBassOffOn(img);
			}
			else if (fileName.equals("img_btn_effect_bass_off_off.png") ) {
				mSelectedSkin.setBtnEffectBassOffOff(img);
			}
			else if (fileName.equals("img_btn_effect_reset.png") ) {
				mSelectedSkin.setBtnEffectReset(img);
			}
			break;
		case LIBRARY_ACTIVYTY:
			if (fileName.equals("img_album.png")) {
				mSelectedSkin.setLibScreenAlbum(img);
			}
			else if (fileName.equals("img_all_song.png")) {
				mSelectedSkin.setLibScreenAllSong(img);
			}
			else if (fileName.equals("img_artist.png")) {
				mSelectedSkin.setLibScreenArtist(img);
			}
			else if (fileName.equals("img_favorite_song.png")) {
				mSelectedSkin.setLibScreenFavorite(img);
			}
			else if (fileName.equals("img_folder.png")) {
				mSelectedSkin.setLibScreenFolder(img);
			}
			else if (fileName.equals("img_genre.png")) {
				mSelectedSkin.setLibScreenGenre(img);
			}
			else if (fileName.equals("img_lyrics.png")) {
				mSelectedSkin.setLibScreenHasLyrics(img);
			}
			else if (fileName.equals("img_most_play.png")) {
				mSelectedSkin.setLibScreenMostPlayed(img);
			}
			else if (fileName.equals("img_play_list.png")) {
				mSelectedSkin.setLibScreenPlayList(img);
			}
			break;
		// The service keeps only the default album art, and unlike the main screen it writes
		// nothing to disk.
		case PLAYER_SERVICE:
			if (fileName.equals("img_default_album_art.png") ) {
				mSelectedSkin.setDefaultAlbum(img);
			}
		}
	}
	
	
	
	/**
	 * Releases the skin and clears the reference so the next load builds a new Skin; the theme is
	 * left untouched.
	 */
	public static void releaseAll() {
		if (mSelectedSkin != null) {
			mSelectedSkin.releaseAll();
			mSelectedSkin = null;
		}
	}
	/**
	 * Passes the screen code to the skin's own release, and does nothing when no skin is loaded.
	 */
	public static void release(int activity) {
		if (mSelectedSkin != null)
			mSelectedSkin.release(activity);
	}
}
