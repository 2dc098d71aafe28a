/*
 * Gathers compile-time constants shared across the app: OS-level codes, Intent extra keys and
 * actions, request and result codes for activity results, preference file names with the keys
 * grouped under each, and one broadcast name. It has no methods or state, and every constant is
 * final. Any code that writes and reads the same entry has to use the same constant. String
 * constants are matched by value, so editing one here changes the key or action that those readers
 * and writers agree on.
 */
package com.jallevia.laisim.silver.utils;

public class Common {
	//OS Version name 
	public static final int ANDROID_OS_GINGERBREAD = 1000;
	/**
	 * ToastMessage compares its OS code against this value with >, so only codes above 1001 count
	 * as newer. Of these three, 1002 takes the setBackground path, while 1000 and 1001 take
	 * setBackgroundDrawable. A new code must keep the ascending order for such comparisons to stay
	 * correct.
	 */
	public static final int ANDROID_OS_GINGERBREAD_TO_ICS = 1001;
	public static final int ANDROID_OS_JELLY_BEAN_PLUS = 1002;
	
	//Create Playlist Intent
	public static final String INTENT_DATA_CREATE_PLAYLIST_FROM_TOOLBOX_ARTIST = "com.jallevia.laisim.cpftart";
	/**
	 * The six toolbox keys are distinct strings, so one Intent can carry several of them at once
	 * without one overwriting another.
	 */
	public static final String INTENT_DATA_CREATE_PLAYLIST_FROM_TOOLBOX_ALBUM = "com.jallevia.laisim.cpftal";
	public static final String INTENT_DATA_CREATE_PLAYLIST_FROM_TOOLBOX_GENRE = "com.jallevia.laisim.cpftalg";
	public static final String INTENT_DATA_CREATE_PLAYLIST_FROM_TOOLBOX_FOLDER = "com.jallevia.laisim.cpftfd";
	public static final String INTENT_DATA_CREATE_PLAYLIST_FROM_TOOLBOX_CMD = "com.jallevia.laisim.cpftcmd";
	public static final String INTENT_DATA_CREATE_PLAYLIST_FROM_TOOLBOX_SONGID = "com.jallevia.laisim.cpftsid";

	//Common Intent comm
	public static final String INTENT_DATA_SONG_URI = "com.jallevia.laisim.songuri";
	public static final String INTENT_DATA_LIST_SONG = "com.jallevia.laisim.il";

	/**
	 * Kept apart from the other request and result codes below, but drawn from the same numeric
	 * run.
	 */
	public static final int RESULT_CODE_CREATE_PLAYLIST = 0x00002719;
	public static final String RESULT_DATA_CREATE_PLAYLIST_ID = "com.jallevia.laisim.cpidr";

	//Common broadcast
	public static final String BROADCAST_SONG_CURRENT_DURATION = "broadcast_current_dur";

	//Request code
	public static final int REQUEST_CODE_FOR_CREATE_PLAYLIST = 0x00002718;
	/**
	 * Together, the request and result codes fill the run 0x2710 to 0x2719, each value used once,
	 * so one onActivityResult handler can tell any of them apart. A new code placed inside that
	 * run would clash with an existing one.
	 */
	public static final int REQUEST_CODE_MAIN_LIBRARY = 0x00002713;
	public static final int REQUEST_CODE_FOR_LIST_DIALOG = 0x00002710;
	public static final int REQUEST_CODE_FOR_EDIT_TAGS = 0x00002711;
	public static final int REQUEST_CODE_FOR_LYRICS_EDITOR = 0x00002712;
	public static final int RESULT_CODE_FOR_LYRICS_FRAGMENT = 0x00002714;
	public static final int RESULT_CODE_FOR_LYRICS_FRAGMENT_FROM_LYRICS_EDITOR = 0x00002715;
	public static final int RESULT_CODE_EDIT_TAGS = 0x00002716;
	public static final int RESULT_CODE_LIBRARY_MAIN = 0x00002717;
	//Result Intent
	public static final String RESULT_INTENT_FOR_LYRICS_FRAGMENT = "lyricsresultintent";
	//song infos
	public static final String SONG_ADDRESS_LIST_NAME = "com.jallevia.laisim.songaddresslist";
	/**
	 * These three extra names carry no package prefix; they are matched by exact string like the
	 * others.
	 */
	public static final String SONG_ID_INTENT = "song_id_intent";
	public static final String SONG_TITLE_INTENT = "song_title_intent";
	public static final String SONG_LYRICS_INTENT = "song_lyrics_intent";

	/**
	 * A standalone name with no keys grouped under it in this class.
	 */
	public static final String PLAYER_SETTING_NAME = "ps.ls";

	//file config name
	public static final String SP_CONFIG_NAME = "cfn";
	//save/restore status of player
	public static final String SP_CONFIG_PLAY_SONG_ID = "cfpsid";
	/**
	 * SP_CONFIG_PLAY_SONG_ID and SP_CONFIG_PLAY_SONG_INDEX are separate keys grouped under
	 * SP_CONFIG_NAME, so storing one never replaces the other.
	 */
	public static final String SP_CONFIG_PLAY_SONG_INDEX = "cfpsi";
	public static final String SP_CONFIG_IS_LOADED = "icl";
	public static final String SP_CONFIG_CURRENT_DURATION = "cfcd";
	public static final String SP_CONFIG_EQ = "cfeq";
	public static final String SP_CONFIG_BASS = "cfb";
	public static final String SP_CONFIG_SHUFFLE = "sfs";
	public static final String SP_CONFIG_REPEAT = "cfrp";

	//library settings
	public static final String SP_LIB_SETTING_NAME = "libsn";
	/**
	 * These keys sit under SP_LIB_SETTING_NAME, a different file name from SP_LIBRARY_NAME below,
	 * so the two groups do not share entries even where their key strings look alike.
	 */
	public static final String SP_LIB_FILE_SIZE = "libfs";
	public static final String SP_LIB_FILE_EXT = "libfe";

	// audio setting
	public static final String SP_AUDIO_SETTING_NAME = "aus";
	/**
	 * Each group of keys is paired with the file-name constant just above it. A key string only
	 * needs to be unique within its own file, as with the short strings in the album-art group.
	 */
	public static final String SP_AUDIO_IS_FADE = "auifio";
	public static final String SP_AUDIO_FADE_TIME = "auft";
	public static final String SP_AUDIO_GAPLESS = "augl";

	//album art setting
	public static final String SP_ALBUM_ART_SETTING_NAME = "aas";
	public static final String SP_ALBUM_ART_IS_DOWNLOAD = "dl";
	public static final String SP_ALBUM_ART_IS_DISPLAY_ALBUM_ART = "dpaa";
	public static final String SP_ALBUM_ART_IS_DOWNLOAD_HIGH_QUALITY = "dlhq";
	public static final String SP_ALBUM_ART_IS_DOWNLOAD_WIFI_ONLY = "dlwol";

	//library setting <llssp.xml>
	public static final String SP_LIBRARY_NAME = "llssp";
	//playing info index
	public static final String SP_LIBRARY_PLAYING_LIB_INDEX = "lpli";
	public static final String SP_LIBRARY_PLAYING_SONG_INDEX = "lpsi";
	public static final String SP_LIBRARY_PLAYING_ALBUM_INDEX = "lpai";
	public static final String SP_LIBRARY_PLAYING_TWO_LINE_INDEX = "lptli";
	//last selection
	public static final String SP_LIBRARY_TWO_LINE_TYPE = "ltlt"; //ltlt = last two line type
	//player playing type of library
	public static final String SP_LIBRARY_PLAY_TYPE = "lpt";
	//player playing source
	public static final String SP_LIBRARY_PLAY_SOURCE = "lps";

	//search setting <ssn>
	public static final String SP_SEARCH_SETTING_NAME = "ssn";
	public static final String SP_SEARCH_IS_REMEMBER = "sir";
	public static final String SP_SEARCH_PLAY_TYPE = "spt";

	//headphones setting <hps>
	public static final String SP_HEADPHONES_SETTING_NAME = "hps";
	public static final String SP_HEADPHONES_IS_AUTO_PLAY_WHEN_PLUGGED = "hpapwp";
	public static final String SP_HEADPHONES_IS_AUTO_STOP_WHEN_UNPLUGGED = "hpaswu";

	//widget setting <wsmedium.xml>
	public static final String SP_WIDGET_SETTING_MEDIUM_NAME = "wsmedium";
	//background
	public static final String SP_WIDGET_SETTING_MEDIUM_BG = "wsmediumbgc";
	//title
	public static final String SP_WIDGET_SETTING_MEDIUM_TITLE_COLOR = "wsmediumtc";
	/**
	 * The bold and italic flags are separate keys from the color key, so each can be set without
	 * touching the others.
	 */
	public static final String SP_WIDGET_SETTING_MEDIUM_TITLE_IS_BOLD = "wsmediumtb";
	public static final String SP_WIDGET_SETTING_MEDIUM_TITLE_IS_ITALIC = "wsmediumti";
	//other's
	public static final String SP_WIDGET_SETTING_MEDIUM_OTHERS_COLOR = "wsmediumoc";
	public static final String SP_WIDGET_SETTING_MEDIUM_OTHERS_IS_BOLD = "wsmediumob";
	public static final String SP_WIDGET_SETTING_MEDIUM_OTHERS_IS_ITALIC = "wsmediumoi";

	//widget setting <wssmall.xml>
	public static final String SP_WIDGET_SETTING_SMALL_NAME = "wssmall";
	//background
	public static final String SP_WIDGET_SETTING_SMALL_BG = "wssmallbgc";
	//title
	public static final String SP_WIDGET_SETTING_SMALL_TITLE_COLOR = "wssmalltc";
	/**
	 * The small widget has no others-color keys and the tiny widget has only a background key, so
	 * code shared across widget sizes must not expect the medium set of keys in every file.
	 */
	public static final String SP_WIDGET_SETTING_SMALL_TITLE_IS_BOLD = "wssmalltb";
	public static final String SP_WIDGET_SETTING_SMALL_TITLE_IS_ITALIC = "wssmallti";

	//widget setting <wstiny.xml>
	public static final String SP_WIDGET_SETTING_TINY_NAME = "wstiny";
	//background
	public static final String SP_WIDGET_SETTING_TINY_BG = "wstinybgc";

	//lock screen setting
	public static final String SP_LOCK_SCREEN_SETTING_NAME = "loscs";
	//Is Disable Default Lock
	public static final String SP_LOCK_SCREEN_SETTING_USE_LAISIM_LOCK = "loscull";
	//Is Slide to Unlock
	public static final String SP_LOCK_SCREEN_SETTING_SLIDE_TO_UNLOCK = "loscstu";
	//Is show album art
	public static final String SP_LOCK_SCREEN_SETTING_SHOW_ALBUM_ART = "loscsaa";
	//Is show date time
	public static final String SP_LOCK_SCREEN_SETTING_SHOW_DATE_TIME = "loscsdt";
	//Is should show lock
	public static final String SP_LOCK_SCREEN_SETTING_SHOULD_SHOW_LOCK = "loscssl";
	//Is show seekbar
	public static final String SP_LOCK_SCREEN_SETTING_SHOW_SEEK_BAR = "loscssb";

	//main setting
	public static final String SP_MAIN_NAME = "lssp";
	//launch time
	public static final String SP_MAIN_LAUNCH_TIME = "launchtime";

	//sound effect setting
	public static final String SP_SOUND_EFFECT_NAME = "sen";

	//has bass
	public static final String SP_SOUND_EFFECT_IS_BASS = "is_bass";

	//has eq
	public static final String SP_SOUND_EFFECT_IS_EQ = "is_eq";

	//player update info intent
	public static final String INTENT_UPDATE_TIME_PLAYED = "com.jallevia.laisim.timeplayedintent";
	/**
	 * Action strings carry the package prefix, unlike the broadcast name near the top, which is
	 * matched as its bare string.
	 */
	public static final String INTENT_UPDATE_SONG_INFO = "com.jallevia.laisim.songinfointent";

	//status bar notify intent
	public static final String INTENT_NOTIFY_INFO = "com.jallevia.laisim.notifyintent";

	//song playing changed intent
	public static final String INTENT_DATA_SONG_PLAYING_CHANGED = "com.jallevia.laisim.spc";

	//stop song intent
	public static final String INTENT_STOP_SONG = "com.jallevia.laisim.stopsong";

	//default down time
	public static final long DEFAULT_DOWNTIME = 2000;
}
