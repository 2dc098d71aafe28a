/*
 * Stores the music player's library in one SQLite database and serves its reads and writes: songs,
 * lyrics, playlists, the saved play queue, themes, skins, audio effect presets and album art
 * records. One helper instance and its writable handle live in static fields. initDatabase, called
 * directly or through getInstance or getDatabase, must run before the data methods, since they
 * work through that shared handle. Rows become Song, AlbumItem, TwoLineItem, SkinItem, ThemeItem
 * or AudioEffect objects by column position, and most reads return an empty list, null or a
 * default instead of throwing. The tables keyed by song_id have no foreign keys, so removing a
 * song means clearing each table in turn, and an upgrade or full rescan rebuilds every table
 * except themes and skins.
 */
package com.jallevia.laisim.silver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.audioeffect.AudioEffect;
import com.jallevia.laisim.silver.audioeffect.AudioEffect.ApplyMode;
import com.jallevia.laisim.silver.entity.AlbumItem;
import com.jallevia.laisim.silver.entity.Playlist;
import com.jallevia.laisim.silver.entity.SkinItem;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.entity.ThemeItem;
import com.jallevia.laisim.silver.entity.TwoLineItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataBaseAccess extends SQLiteOpenHelper {

	/**
	 * Writable handle used by the data methods. initDatabase sets it. After closeDatabase it still
	 * points at the closed handle until the next initDatabase replaces it, so callers must go
	 * through getInstance or getDatabase again before using the data methods.
	 */
	private static SQLiteDatabase mSQLiteDb;
	/**
	 * Application context handed in by initDatabase. It is passed to every Song built from a
	 * cursor and used to read the localized empty-lyrics and recently-added strings.
	 */
	private Context mContext;
	/**
	 * Process-wide singleton. It is null until initDatabase runs and null again after
	 * closeDatabase, which is how the static getters know they have to reopen.
	 */
	private static DataBaseAccess mDataBaseAccess;
	private final static String DB_NAME = "lsdb";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. That deletes
	 * every song, playlist, lyric, effect and album-art row; only tb_theme and tb_skin survive.
	 */
	private final static int DB_VERSION  = 2;
	
	/**
	 * Table names go both into SQL text and into the sqlite_sequence lookups, which match the
	 * AUTOINCREMENT counter row by this exact name.
	 */
	private final static String TABLE_SONGS = "tb_song";
	private final static String TABLE_SONGS_SAVED = "tb_saved_playing_song";
	private final static String TABLE_LYRICS = "tb_lyrics";
	private final static String TABLE_PLAYLIST = "tb_playlist";
	private final static String TABLE_PLAYLIST_DETAIL = "tb_playlist_detail";
	private final static String TABLE_THEME = "tb_theme";
	private final static String TABLE_SKIN = "tb_skin";
	private final static String TABLE_AUDIO_EFFECT = "tb_ae";
	private final static String TABLE_ALBUM_ART = "tb_album_art";
	
	/**
	 * Seven days in milliseconds: 60*60*24*7*1000 = 604,800,000. This still fits in int arithmetic
	 * before it widens to long. A song counts as recently added when its add_date is later than
	 * now minus this value.
	 */
	private final static long RECENTLY_ADDED_DATE = 60*60*24*7*1000;
	
	/**
	 * Builds the helper from the application context, so the singleton holds no Activity, then
	 * opens the writable database. getWritableDatabase runs onCreate or onUpgrade inside this call
	 * when the file is new or older than DB_VERSION. The null check under the class lock turns
	 * repeated calls into no-ops.
	 */
	public static synchronized void initDatabase(Context cxt){
		if(mDataBaseAccess == null){
			mDataBaseAccess = new DataBaseAccess(cxt.getApplicationContext());
			mSQLiteDb = mDataBaseAccess.getWritableDatabase();
		}
	}
	
	/**
	 * The check here is unsynchronized, but creation goes through the synchronized initDatabase,
	 * which checks again. Concurrent first calls therefore still build a single instance.
	 */
	public static DataBaseAccess getInstance(Context cxt){
		if(mDataBaseAccess == null){
			initDatabase(cxt);
		}
		
		return mDataBaseAccess;
	}
	
	/**
	 * Returns the shared handle, opening the database first if the helper is absent, for example
	 * after closeDatabase released it.
	 */
	public static synchronized SQLiteDatabase getDatabase(Context cxt){
		if(mDataBaseAccess == null){
			initDatabase(cxt);
		}
		
		return mSQLiteDb;
	}
	
	/**
	 * Closes the handle and the helper, then clears the helper reference so the next getInstance
	 * or getDatabase reopens both.
	 */
	public static synchronized void closeDatabase(){
		if(mSQLiteDb != null){
			mSQLiteDb.close();
		}
		
		if(mDataBaseAccess != null){
			mDataBaseAccess.close();
			mDataBaseAccess = null;
		}
	}
	
	/**
	 * Private, so instances come only from initDatabase. The null cursor factory gives the
	 * platform's default cursors.
	 */
	private DataBaseAccess(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		mContext= context;
	}
	
    @Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters. The select * readers take is_favorite from position 7 and
		// effect_id from position 11, so a new column must be appended at the end, and the same
		// change must be made in upgradeWhenDoFullScan.
		String sql ="CREATE TABLE "+TABLE_SONGS
				  +"(song_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				  +"song_address NVARCHAR(75),"
				  +"song_title NVARCHAR(50),"
				  +"song_album NVARCHAR(30),"
				  +"song_artist NVARCHAR(20),"
				  +"song_genre NVARCHAR(20),"
				  +"song_bitrate INTEGER,"
				  +"is_favorite INTEGER,"
				  +"played_time INTEGER,"
				  +"song_duration INTEGER,"
				  +"song_folder NVARCHAR(50), effect_id INTEGER, add_date LONG)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE "+TABLE_SONGS_SAVED+"(song_id INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE "+TABLE_LYRICS+"(song_id INTEGER,"
				+"lyrics NVARCHAR(1000))";
		db.execSQL(sql);
		
		sql = "CREATE TABLE "+TABLE_PLAYLIST+"(playlist_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"playlist_name NVARCHAR(50),"
				+"is_playing INTEGER,"
				+"playing_song_id INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE "+TABLE_PLAYLIST_DETAIL+"(playlist_id INTEGER,"
				+"song_id INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE "+TABLE_THEME+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"name NVARCHAR(50), author NVARCHAR(50), address NVARCHAR(64), is_selected INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE "+TABLE_SKIN+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"name NVARCHAR(50), author NVARCHAR(50),address NVARCHAR(64), is_selected INTEGER)";
		db.execSQL(sql);
		
		// am holds the ApplyMode ordinal. can_delete_when_apply_all separates the presets that
		// getPresets lists (0) from the rows that deleteAllCustomEffect removes (1).
		// getAudioEffect reads these columns by position.
		sql = "CREATE TABLE "+TABLE_AUDIO_EFFECT+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"name NVARCHAR(50), eq_60 INTEGER, eq_230 INTEGER,eq_910 INTEGER,eq_3K6 INTEGER,eq_14K INTEGER,"
				+"bass_strength INTEGER,volume INTEGER, balance INTEGER, "
				+"is_eq INTEGER, is_bass INTEGER, am INTEGER,can_delete_when_apply_all INTEGER)";
		db.execSQL(sql);
		
		// next_index goes up by one on every add or update of a song's row. is_show is read by
		// isAlbumArtShown, which falls back to 1 when the song has no row.
		sql = "CREATE TABLE "+TABLE_ALBUM_ART+"(song_id INTEGER ,"
				+"address NVARCHAR(128), next_index INTEGER, is_show INTEGER)";				
		db.execSQL(sql);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeWhenDoFullScan(db);
    }
    
    /**
     * Deletes the plain files directly inside the AlbumArt folder on external storage; subfolders
     * and the folder itself stay. listFiles returns null when the directory cannot be read, which
     * the null check covers.
     */
    private synchronized void deleteAlbumArt(){
        File f= new File(Environment.getExternalStorageDirectory()+"/Laisim/AlbumArt/");
        if(f.exists()){
            File[] fContents = f.listFiles(); 
            if(fContents != null){
                for(int i=0; i<fContents.length; i++){
                    if(fContents[i].isFile()){
                        fContents[i].delete();
                    }
                }
            }
        }
    }   
	
    /**
     * Wipes the library. It deletes the cached art files first, then drops and recreates the song,
     * saved-queue, effect, lyrics, playlist, playlist-detail and album-art tables; tb_theme and
     * tb_skin are untouched. A null db means the call came from outside onUpgrade, so the shared
     * handle is used. Built-in presets are not restored here; importBuiltInPreset refills tb_ae.
     */
    public synchronized void upgradeWhenDoFullScan(SQLiteDatabase db) {
        deleteAlbumArt();
        SQLiteDatabase dbWrite = null;
        if(db == null) {
            dbWrite = mSQLiteDb;
        } else {
            dbWrite = db;
        }
        // Dropping an AUTOINCREMENT table also removes its sqlite_sequence row, so the recreated
        // tables hand out keys starting from 1 again.
        dbWrite.execSQL("DROP TABLE IF EXISTS "+TABLE_SONGS);
        dbWrite.execSQL("DROP TABLE IF EXISTS "+TABLE_SONGS_SAVED);
        dbWrite.execSQL("DROP TABLE IF EXISTS "+TABLE_AUDIO_EFFECT);
        dbWrite.execSQL("DROP TABLE IF EXISTS "+TABLE_LYRICS);
        dbWrite.execSQL("DROP TABLE IF EXISTS "+TABLE_PLAYLIST);
        dbWrite.execSQL("DROP TABLE IF EXISTS "+TABLE_PLAYLIST_DETAIL);
        dbWrite.execSQL("DROP TABLE IF EXISTS "+TABLE_ALBUM_ART);
        
        // Must match the onCreate definition column for column, because both paths feed the same
        // positional readers.
        String sql ="CREATE TABLE "+TABLE_SONGS+" (song_id INTEGER PRIMARY KEY AUTOINCREMENT, song_address NVARCHAR(75),"
                + " song_title NVARCHAR(50), song_album NVARCHAR(30), song_artist NVARCHAR(20), song_genre NVARCHAR(20),"
                + "song_bitrate INTEGER, is_favorite INTEGER, played_time INTEGER, song_duration INTEGER,"
                + "song_folder NVARCHAR(50), effect_id INTEGER,add_date LONG)";
        dbWrite.execSQL(sql);
     
        sql = "CREATE TABLE "+TABLE_SONGS_SAVED+"(song_id INTEGER)";
        dbWrite.execSQL(sql);
        
        sql = "CREATE TABLE "+TABLE_LYRICS+"(song_id INTEGER,"
                +"lyrics NVARCHAR(1000))";
        dbWrite.execSQL(sql);
        
        sql = "CREATE TABLE "+TABLE_PLAYLIST+"(playlist_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"playlist_name NVARCHAR(50),"
                +"is_playing INTEGER,"
                +"playing_song_id INTEGER)";
        dbWrite.execSQL(sql);
        
        sql = "CREATE TABLE "+TABLE_PLAYLIST_DETAIL+"(playlist_id INTEGER,"
                +"song_id INTEGER)";
        dbWrite.execSQL(sql);
        
        sql = "CREATE TABLE "+TABLE_AUDIO_EFFECT+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"name NVARCHAR(50), eq_60 INTEGER, eq_230 INTEGER,eq_910 INTEGER,eq_3K6 INTEGER,eq_14K INTEGER,"
                +"bass_strength INTEGER,volume INTEGER, balance INTEGER, "
                +"is_eq INTEGER, is_bass INTEGER, am INTEGER,can_delete_when_apply_all INTEGER)";
        dbWrite.execSQL(sql);
        
        sql = "CREATE TABLE "+TABLE_ALBUM_ART+"(song_id INTEGER ,"
                +"address NVARCHAR(128), next_index INTEGER, is_show INTEGER)";             
        dbWrite.execSQL(sql);
    }

    /**
     * Inserts the song unless a row with the same song_address already exists. It returns true
     * only when the insert succeeded, since insert reports failure as -1. add_date is stamped with
     * the current time here, and updateSong never writes it, so the recently-added window stays
     * tied to the first insert.
     */
    public synchronized boolean addSong(Song song){
	    boolean result = false;
	    if(!isSongExist(song.getAddress())) {
    		ContentValues initialValues = new ContentValues();
    		initialValues.put("song_address", song.getAddress());
    		initialValues.put("song_title",   song.getTitle());
    		initialValues.put("song_album",   song.getAlbum());
    		initialValues.put("song_artist",  song.getArtist());
    		initialValues.put("song_genre",   song.getGenre());
    		initialValues.put("song_bitrate", song.getBitRate());
    		initialValues.put("is_favorite",  song.isFavorite());
    		initialValues.put("played_time",  song.getPlayedTime());
    		initialValues.put("song_duration",song.getDuration());
    		initialValues.put("song_folder",  song.getFolder());
            initialValues.put("effect_id",  song.getEffectId());
            initialValues.put("add_date",  System.currentTimeMillis());
    		
    		// The insert returns the new row id; only -1 means failure, so any other value counts
    		// as success.
    		if(mSQLiteDb.insert(TABLE_SONGS, null, initialValues) != -1) {
    		    result = true;
    		} 
	    }
		
	
		return result;

	}
    
    /**
     * Duplicate check for addSong by exact path match. The path is bound as an argument, so quotes
     * inside it need no escaping. A query error is swallowed and read as "not present". The method
     * runs under the lock addSong already holds.
     */
    private boolean isSongExist(String address) {
       boolean result = false;
       Cursor cursor = null;
       String tempAdd = address.replace("'", "'");
       String sql = "select song_id from " + TABLE_SONGS + " where song_address=?";
       try {
           cursor = mSQLiteDb.rawQuery(sql, new String[] {tempAdd});
           
           if(cursor != null && cursor.getCount() > 0) {
               result = true;
           }
       } catch (Exception e) {
         
       } finally {
           if(cursor != null) {
               cursor.close();
           }
       }
       return result;
    }
	
	/**
	 * Removes only the tb_song row. The lyrics, playlist, saved-queue and album-art rows for this
	 * id remain. removeSong also clears lyrics, playlists and the saved queue; deleteLibSongs also
	 * clears album-art rows.
	 */
	public synchronized void deleteSong(int songId){
		mSQLiteDb.delete(TABLE_SONGS, "song_id=?", new String[] {String.valueOf(songId)});
	}
	
	/**
	 * Rewrites every column except song_id and add_date from the Song, matching on song.getId().
	 * If no row has that id, nothing changes and nothing is reported.
	 */
	public synchronized void updateSong(Song song){
		ContentValues values = new ContentValues();
		values.put("song_address", song.getAddress());
		values.put("song_title",   song.getTitle());
		values.put("song_album",   song.getAlbum());
		values.put("song_artist",  song.getArtist());
		values.put("song_genre",   song.getGenre());
		values.put("song_bitrate", song.getBitRate());
		values.put("is_favorite",  song.isFavorite());
		values.put("played_time",  song.getPlayedTime());
		values.put("song_duration",song.getDuration());
		values.put("song_folder",  song.getFolder());
		values.put("effect_id",  song.getEffectId());
        
		mSQLiteDb.update(TABLE_SONGS, values, "song_id=?", new String[] {String.valueOf(song.getId())});
	}
	
	/**
	 * The projection names effect_id as its eleventh column, so it is read at index 10 here, while
	 * the select * readers use 11. When no row matches, moveToFirst fails, the next getInt throws,
	 * and the catch turns that into a null result.
	 */
	public Song getSong(int songId){
		Cursor cursor = null;
		Song song=null;
		
		try {
            cursor = mSQLiteDb.query(TABLE_SONGS, 
            				new String[] {"song_id", "song_address","song_title","song_album","song_artist", 
										  "song_genre", "song_bitrate","is_favorite", "played_time",
										  "song_duration", "effect_id"
                                          }, "song_id=?", new String[] {String.valueOf(songId)}, null, null, null);

            if (cursor != null)  cursor.moveToFirst();
            // A song counts as favorite only when is_favorite holds exactly 1; any other number
            // gives false.
            boolean isFavorite= (cursor.getInt(7)==1);
            song=new Song(mContext, cursor.getInt(0), cursor.getString(1),
            				cursor.getString(2),cursor.getString(3),
            				cursor.getString(4), cursor.getString(5),
            				cursor.getInt(6), isFavorite, cursor.getInt(8),
            				cursor.getInt(9), cursor.getInt(10));

        } catch (Exception e) {
        	song = null;
        } finally{
            if(cursor !=null){
                cursor.close();
            }
        }

		return song;
	}
	
    /**
     * Returns the whole library sorted by title. The select * positions are 0 song_id, 1 address,
     * 2 title, 3 album, 4 artist, 5 genre, 6 bitrate, 7 is_favorite, 8 played_time, 9 duration, 10
     * song_folder, 11 effect_id, 12 add_date; song_folder and add_date are not passed to Song. The
     * result is an empty list, never null, when there are no rows or any error occurs.
     */
    public synchronized List<Song> getAllSong(){
   	 	List<Song> songList=null;
   	 	Cursor cursor = null;
   	 	String selectQuery = "select * from " + TABLE_SONGS + " order by song_title asc";
   	 	
   	 	try{
   	 		cursor = mSQLiteDb.rawQuery(selectQuery, null);
   	 		
   	 		// moveToFirst both tests for rows and positions the cursor, so the do-while reads the
   	 		// first row before moveToNext advances.
   	 		if(cursor != null && cursor.moveToFirst()) {
   	 			songList = new ArrayList<Song>();
   	 			do{
   	   	 			boolean isFavorite= (cursor.getInt(7)==1);
   	      	 		Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
   	   							cursor.getString(2),cursor.getString(3),
   	   							cursor.getString(4), cursor.getString(5),
   	   							cursor.getInt(6), isFavorite, cursor.getInt(8),
   	   							cursor.getInt(9), cursor.getInt(11));
   			 		
   			 		
   					songList.add(song);
   	   	 		}while (cursor.moveToNext());
   	 		} else {
   	 		    songList = new ArrayList<Song>();
            }
   	 	} catch(Exception e){
   	 	    songList = new ArrayList<Song>();
        } finally{
	   	 	if(cursor != null) cursor.close();
   	 	}
   	 	
   	 	return songList;
   }
    
    /**
     * Caller text is appended as given. where, groupBy and orderBy must each be a complete clause
     * with its keyword, or empty. orderBy must end in a sortable expression because " asc" is
     * added after it. For example, ("where song_genre='Rock'", "", "order by song_artist") ends in
     * "order by song_artist asc". Nothing is bound, so any quoting inside the clauses is the
     * caller's job. A statement SQLite rejects is caught and yields an empty list.
     */
    public synchronized List<Song> getAllSongByRawQuery(String where,String groupBy,String orderBy) {
        List<Song> songList=null;
        Cursor cursor = null;
        String selectQuery = "select * from " + TABLE_SONGS + " " + where + " " + groupBy + " " + orderBy + " asc";
        
        try{
            cursor = mSQLiteDb.rawQuery(selectQuery, null);
            
            if(cursor != null && cursor.moveToFirst()) {
                songList = new ArrayList<Song>();
                do{
                    boolean isFavorite= (cursor.getInt(7)==1);
                    Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
                                    cursor.getString(2),cursor.getString(3),
                                    cursor.getString(4), cursor.getString(5),
                                    cursor.getInt(6), isFavorite, cursor.getInt(8),
                                    cursor.getInt(9), cursor.getInt(11));
                    
                    
                    songList.add(song);
                }while (cursor.moveToNext());
            } else {
                songList = new ArrayList<Song>();
            }
        } catch(Exception e){
            songList = new ArrayList<Song>();
        } finally{
            if(cursor != null) cursor.close();
        }
        
        return songList;
    }

    /**
     * Binds the string "1". Because is_favorite has INTEGER affinity, SQLite compares the
     * parameter as the number 1, so exactly the rows holding 1 match.
     */
    public synchronized List<Song> getFavoriteSongs(){
   	 	List<Song> songList=null;
   	 	Cursor cursor = null;
   	 	String selectQuery = "select * from " + TABLE_SONGS + " " +
   	 							" where is_favorite =? order by song_title asc";
   	 	
   	 	try{
   	 		cursor = mSQLiteDb.rawQuery(selectQuery, new String[]{String.valueOf(1)});

   	 		if(cursor != null && cursor.moveToFirst()) {
   	 			songList = new ArrayList<Song>();
   	 			do{
   	   	 			boolean isFavorite= (cursor.getInt(7)==1);
   	      	 		Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
   	   							cursor.getString(2),cursor.getString(3),
   	   							cursor.getString(4), cursor.getString(5),
   	   							cursor.getInt(6), isFavorite, cursor.getInt(8),
   	   							cursor.getInt(9), cursor.getInt(11));
   			 		
   			 		
   					songList.add(song);
   	   	 		}while (cursor.moveToNext());
   	 		} else {
   	 			songList = new ArrayList<Song>();
			}
   	 	} catch(Exception e){
   	 		songList = new ArrayList<Song>();
		} finally{
	   	 	if(cursor != null) cursor.close();
   	 	}
   	 	
   	 	return songList;
   }
    
    /**
     * The inner join keeps only songs that have a tb_lyrics row, and a song with two lyrics rows
     * would appear twice. The explicit projection puts effect_id at index 10.
     */
    public synchronized List<Song> getSongsHasLyrics(){
    	List<Song> songList=null;
    	Cursor cursor = null;
    	String selectQuery = "select tb_song.song_id, song_address,"
				+"song_title,song_album,song_artist, song_genre, song_bitrate, is_favorite,"
				+" played_time,song_duration, effect_id from " + TABLE_SONGS
				+" inner join " + TABLE_LYRICS + " on " + TABLE_SONGS + ".song_id" + "=" + TABLE_LYRICS + ".song_id "
				+" order by song_title asc" ;

    	try {
			cursor = mSQLiteDb.rawQuery(selectQuery, null);

			if(cursor != null && cursor.moveToFirst()) {
				songList = new ArrayList<Song>();
				do {
					boolean isFavorite= (cursor.getInt(7)==1);
			 		Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
							cursor.getString(2),cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getInt(6), isFavorite, cursor.getInt(8),
							cursor.getInt(9), cursor.getInt(10));


					songList.add(song);
				} while (cursor.moveToNext());
			} else {
				songList = new ArrayList<Song>();
			}
		} catch(Exception e) {
			songList = new ArrayList<Song>();
		} finally {
			if(cursor != null) cursor.close();
		}

		return songList;
    }
    
    /**
     * songId is an int written into the SQL text. Any row counts as having lyrics, even one whose
     * text is empty.
     */
    public synchronized boolean isSongHasLyrics(int songId) {
       boolean result = false;
       Cursor cursor = null;
       String sql = "select song_id from " + TABLE_LYRICS + " where song_id=" + songId;
       try {
           cursor = mSQLiteDb.rawQuery(sql, null);
           
           if(cursor != null && cursor.getCount() > 0) {
               result = true;
           }
       } catch (Exception e) {
         
       } finally {
           if(cursor != null) {
               cursor.close();
           }
       }
       return result;
    }
    
    /**
     * Returns at most 20 songs with played_time of at least 1, highest count first, so
     * never-played songs (0) are left out. Ties have no defined order.
     */
    public synchronized List<Song> getMostPlayedSongs(){
    	List<Song> songList=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select * from " + TABLE_SONGS + " " +
	 							" where played_time >=? order by played_time desc limit 20 ";
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, new String[]{String.valueOf(1)});
	 		
	 		if(cursor != null && cursor.moveToFirst()) {
	 			songList = new ArrayList<Song>();
	 			do{
	   	 			boolean isFavorite= (cursor.getInt(7)==1);
	      	 		Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
	   							cursor.getString(2),cursor.getString(3),
	   							cursor.getString(4), cursor.getString(5),
	   							cursor.getInt(6), isFavorite, cursor.getInt(8),
	   							cursor.getInt(9), cursor.getInt(11));
			 		
			 		
					songList.add(song);
	   	 		}while (cursor.moveToNext());
	 		} else {
	 			songList = new ArrayList<Song>();
			}
	 	} catch(Exception e){
	 		songList = new ArrayList<Song>();
		} finally{
		 	if(cursor != null) cursor.close();
	 	}
	 	
	 	return songList;
    }
    
    public synchronized List<Song> getSongsByFolder(String folder){
    	List<Song> songList=null;
	 	Cursor cursor = null;
	 	// The second and third placeholders both receive folder + "/". length() of the first sets
	 	// how many leading characters substr keeps, and the third is the value they must equal.
	 	// For example, folder "/a" gives length 3, so "/a/b" matches because substr('/a/b', 1, 3)
	 	// = '/a/'. Songs from the folder and from its subfolders are sorted by title together.
	 	String selectQuery = "select * from " + TABLE_SONGS + " " +
	 							" where song_folder = ? or substr(song_folder, 1, length(?)) = ? order by song_title asc";
	 	
	 	try{
	 		// The folder and its sub-folders: "/sdcard/Music" also returns songs stored under
	 		// "/sdcard/Music/Rock", but not those under "/sdcard/Music2". Names compare exactly.
	 		cursor = mSQLiteDb.rawQuery(selectQuery, new String[] {folder, folder + "/", folder + "/"});
	 		
	 		if(cursor != null && cursor.moveToFirst()) {
	 			songList = new ArrayList<Song>();
	 			do{
	   	 			boolean isFavorite= (cursor.getInt(7)==1);
	      	 		Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
	   							cursor.getString(2),cursor.getString(3),
	   							cursor.getString(4), cursor.getString(5),
	   							cursor.getInt(6), isFavorite, cursor.getInt(8),
	   							cursor.getInt(9), cursor.getInt(11));
			 		
			 		
					songList.add(song);
	   	 		}while (cursor.moveToNext());
	 		} else {
	 			songList = new ArrayList<Song>();
	 		}
	 	} catch(Exception e){
	 	    e.printStackTrace();
	 		songList = new ArrayList<Song>();
		} finally{
		 	if(cursor != null) cursor.close();
	 	}
	 	
	 	return songList;
    }
    
    /**
     * Exact, case-sensitive match under SQLite's default binary collation. A null artist cannot be
     * bound; the exception that follows is caught and an empty list comes back.
     */
    public synchronized List<Song> getSongByArtist(String artist){
    	List<Song> songList=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select * from " + TABLE_SONGS + " " +
	 							"where song_artist=? order by song_title asc" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, new String[] {artist});

	 		if(cursor != null && cursor.moveToFirst()) {
	 			songList = new ArrayList<Song>();
	 			do{
	   	 			boolean isFavorite= (cursor.getInt(7)==1);
	      	 		Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
	   							cursor.getString(2),cursor.getString(3),
	   							cursor.getString(4), cursor.getString(5),
	   							cursor.getInt(6), isFavorite, cursor.getInt(8),
	   							cursor.getInt(9), cursor.getInt(11));
			 		
			 		
					songList.add(song);
	   	 		}while (cursor.moveToNext());
	 		} else {
	 			songList = new ArrayList<Song>();
			}
	 	} catch(Exception e){
	 		songList = new ArrayList<Song>();
		} finally{
		 	if(cursor != null) cursor.close();
	 	}
	 	
	 	return songList;
    }
    
    /**
     * Same rules as getSongByArtist, applied to song_genre.
     */
    public synchronized List<Song> getSongByGenre(String genre){
    	List<Song> songList=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select * from " + TABLE_SONGS + " " +
	 							"where song_genre=? order by song_title asc" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, new String[] {genre});

	 		if(cursor != null && cursor.moveToFirst()) {
	 			songList = new ArrayList<Song>();
	 			do{
	   	 			boolean isFavorite= (cursor.getInt(7)==1);
	      	 		Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
	   							cursor.getString(2),cursor.getString(3),
	   							cursor.getString(4), cursor.getString(5),
	   							cursor.getInt(6), isFavorite, cursor.getInt(8),
	   							cursor.getInt(9), cursor.getInt(11));
			 		
			 		
					songList.add(song);
	   	 		}while (cursor.moveToNext());
	 		}else{
	 			songList = new ArrayList<Song>();
			}
	 	} catch(Exception e){
	 		songList = new ArrayList<Song>();
		} finally{
		 	if(cursor != null) cursor.close();
	 	}
	 	
	 	return songList;
    }
    
    /**
     * Returns the songs of one playlist through tb_playlist_detail, sorted by title rather than by
     * the order they were added. A song listed twice appears twice. playListId is written into the
     * SQL as a number, and effect_id sits at index 10 in this projection.
     */
    public synchronized List<Song> getSongByPlaylist(int playListId){
    	List<Song> songList=null;
    	Cursor cursor = null;
    	String selectQuery = "select tb_song.song_id, song_address,"
    			+"song_title,song_album,song_artist, song_genre, song_bitrate, is_favorite,"
    			+" played_time,song_duration, effect_id from " + TABLE_SONGS
    			+" inner join " + TABLE_PLAYLIST_DETAIL + " on " + TABLE_SONGS + ".song_id" + "=" + TABLE_PLAYLIST_DETAIL + ".song_id "
    			+" where playlist_id=" + playListId
    			+" order by song_title asc" ;
    	
    	try{
    		cursor = mSQLiteDb.rawQuery(selectQuery, null);
    		
    		if(cursor != null && cursor.moveToFirst()) {
    			songList = new ArrayList<Song>();
    			do{
    				boolean isFavorite= (cursor.getInt(7)==1);
    				Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
    						cursor.getString(2),cursor.getString(3),
    						cursor.getString(4), cursor.getString(5),
    						cursor.getInt(6), isFavorite, cursor.getInt(8),
    						cursor.getInt(9), cursor.getInt(10));
    				
    				
    				songList.add(song);
    			}while (cursor.moveToNext());
    		}else{
    			songList = new ArrayList<Song>();
    		}
    	} catch(Exception e){
    		songList = new ArrayList<Song>();
    	} finally{
    		if(cursor != null) cursor.close();
    	}
    	
    	return songList;
    }
    
    /**
     * Example: at now = 10,000,000,000 ms the cutoff is 10,000,000,000 - 604,800,000 =
     * 9,395,200,000. Only songs whose add_date is strictly greater are returned, sorted by title.
     */
    public synchronized List<Song> getRecentlyAddedSongs(){
        List<Song> songList=null;
        Cursor cursor = null;
        long currentTime = System.currentTimeMillis();
        long date = currentTime-RECENTLY_ADDED_DATE;
        String selectQuery = "select tb_song.song_id, song_address,"
                +"song_title,song_album,song_artist, song_genre, song_bitrate, is_favorite,"
                +" played_time,song_duration, effect_id from " + TABLE_SONGS
                +" where add_date > "+date
                +" order by song_title asc" ;
        
        try{
            cursor = mSQLiteDb.rawQuery(selectQuery, null);
            
            if(cursor != null && cursor.moveToFirst()) {
                songList = new ArrayList<Song>();
                do{
                    boolean isFavorite= (cursor.getInt(7)==1);
                    Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
                                    cursor.getString(2),cursor.getString(3),
                                    cursor.getString(4), cursor.getString(5),
                                    cursor.getInt(6), isFavorite, cursor.getInt(8),
                                    cursor.getInt(9), cursor.getInt(10));
                    
                    
                    songList.add(song);
                }while (cursor.moveToNext());
            }else{
                songList = new ArrayList<Song>();
            }
        } catch(Exception e){
            songList = new ArrayList<Song>();
        } finally{
            if(cursor != null) cursor.close();
        }
        
        return songList;
    }
    
    /**
     * Starts from the localized empty-lyrics text and replaces it only with a non-empty stored
     * value. Because the placeholder is assigned before the checks, any exception during the read,
     * such as a null column value reaching equals, still returns the placeholder.
     */
    public synchronized String getSongLyrics(int songId){
		Cursor cursor = null;
		String lyrics ="";
		try {
            cursor = mSQLiteDb.query(TABLE_LYRICS, new String[] {"lyrics"	}, "song_id=?",
            		new String[] {String.valueOf(songId)}, null, null, null);
            
            lyrics =  mContext.getString(R.string.mpsl_lyrics_empty);
            if (cursor != null) {
                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    if(!cursor.getString(0).equals("")){
                        lyrics = cursor.getString(0);
                    }
                } else {
                    lyrics = mContext.getString(R.string.mpsl_lyrics_empty);
                }
            } else {
                lyrics = mContext.getString(R.string.mpsl_lyrics_empty);
            }
            
        } catch (Exception e) {
        } finally{
            if(cursor !=null){
                cursor.close();
            }
        }

		return lyrics;
	}
    
    /**
     * Plain insert with no duplicate check. Its only caller is updateLyrics, after an update
     * touched no rows, so these methods keep at most one lyrics row per song.
     */
    private synchronized void addLyrics(int songId, String lyrics){
		ContentValues initialValues = new ContentValues();
		initialValues.put("song_id", songId);
		initialValues.put("lyrics", lyrics);
		mSQLiteDb.insert(TABLE_LYRICS, null, initialValues);
	}
	
	/**
	 * Upsert. It tries the update first and inserts only when the update affected no rows, meaning
	 * this songId had no lyrics row yet.
	 */
	public synchronized void updateLyrics(int songId, String lyrics){
		ContentValues values = new ContentValues();
		values.put("song_id", songId);
		values.put("lyrics",lyrics);
		int rowsUpdated=mSQLiteDb.update(TABLE_LYRICS, values, "song_id=?", new String[] {String.valueOf(songId)});
		
		if(rowsUpdated<=0){
			addLyrics(songId, lyrics);
		}
	}
	
	public synchronized void deleteLyrics(int songId){
		mSQLiteDb.delete(TABLE_LYRICS, "song_id=?", new String[] {String.valueOf(songId)});
	}

	/**
	 * Stores value as given. Readers treat only 1 as favorite, and getFavoriteSongs selects only
	 * rows holding 1.
	 */
	public synchronized void updateFavorite(int songId,  int value){
		ContentValues values = new ContentValues();
		values.put("is_favorite", value);
		mSQLiteDb.update(TABLE_SONGS, values, "song_id=?",
				new String[] {String.valueOf(songId)});
	}
	
	/**
	 * Stores value as the new played_time rather than adding to it; update failures are swallowed.
	 * getMostPlayedSongs ranks songs by this column.
	 */
	public synchronized void updateSongPlayedTime(int songId,  int value){
	    try {
    		ContentValues values = new ContentValues();
    		values.put("played_time", value);
    		mSQLiteDb.update(TABLE_SONGS, values, "song_id=?",
    				new String[] {String.valueOf(songId)});
	    } catch (Exception e) {
	        
	    }
	}
	
	/**
	 * Returns one item per distinct (album, artist) pair, so an album name shared by two artists
	 * gives two entries. NULL albums or artists form groups of their own.
	 */
	public synchronized List<AlbumItem> getAllAlbum(){
		List<AlbumItem> albumList=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select song_album, song_artist from " + TABLE_SONGS + " "
	 						+" group by song_album, song_artist "
	 						+"order by song_album asc" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, null);

	 		if(cursor != null && cursor.moveToFirst()) {
	 			albumList = new ArrayList<AlbumItem>();
	 			
	 			do{
	 				AlbumItem album=new AlbumItem();
	 				album.name=cursor.getString(0);
	 				album.artist=cursor.getString(1);
	 				
	 		 		albumList.add(album);
	 			}
	 			while (cursor.moveToNext());
	 		}
	 		else{
	 			albumList = new ArrayList<AlbumItem>();
	 		}
	 	}
	 	catch(Exception e){
	 		albumList = new ArrayList<AlbumItem>();
	 	} finally {
	 	    if(cursor != null) cursor.close();
	 	}
	
	 	return albumList; 
	}
	
	/**
	 * Groups by album alone within one artist. The where filter makes the artist column the same
	 * on every row of a group.
	 */
	public synchronized List<AlbumItem> getAlbumByArtist(String artist){
		List<AlbumItem> albumList=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select song_album, song_artist from " + TABLE_SONGS
	 						+" where song_artist=? group by song_album "
	 						+" order by song_album asc" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, new String[] {artist});
	
	 		if(cursor != null && cursor.moveToFirst()) {
	 			albumList = new ArrayList<AlbumItem>();
	 			
	 			do{
	 				AlbumItem album=new AlbumItem();
	 				album.name=cursor.getString(0);
	 				album.artist=cursor.getString(1);
	 				
	 		 		albumList.add(album);
	 			}
	 			while (cursor.moveToNext());
	 		}else{
	 			albumList = new ArrayList<AlbumItem>();
	 		}
	 	}
	 	catch(Exception e){
	 		albumList = new ArrayList<AlbumItem>();
	 	} 
	 	finally{
	 	    if(cursor != null) cursor.close();
	 	}
	
	 	return albumList; 
	}
	
	/**
	 * Groups by (album, artist) inside one genre. Every row shares the filtered genre, so column 2
	 * is always that genre.
	 */
	public synchronized List<AlbumItem> getAlbumByGenre(String genre){
		List<AlbumItem> albumList=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select song_album, song_artist, song_genre from " + TABLE_SONGS
	 						+" where song_genre=? group by song_album, song_artist "
	 						+" order by song_album asc" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, new String[] {genre});

	 		if(cursor != null && cursor.moveToFirst()) {
	 			albumList = new ArrayList<AlbumItem>();
	 			
	 			do{
	 				AlbumItem album=new AlbumItem();
	 				album.name=cursor.getString(0);
	 				album.artist=cursor.getString(1);
	 				album.genre=cursor.getString(2);
	 				
	 		 		albumList.add(album);
	 			}
	 			while (cursor.moveToNext());
	 		}
	 		else{
	 			albumList = new ArrayList<AlbumItem>();
	 		}
	 	}
	 	catch(Exception e){
	 		albumList = new ArrayList<AlbumItem>();
	 	} finally {
	 	    if(cursor != null) cursor.close();
	 	}
	
	 	return albumList; 
	}
	
	/**
	 * A null album or artist is replaced by "" because a null selection argument cannot be bound.
	 * Equality with "" never matches a NULL column, so songs stored with a NULL album or artist
	 * are not found this way.
	 */
	public synchronized List<Song> getSongsFromAlbum(String album, String artist){
	 	List<Song> songList=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select * from " + TABLE_SONGS + " " +
	 							"where song_album=? and song_artist=? order by song_title asc" ;
	 	
	 	if(album==null)
	 		album="";
	 	
	 	if(artist==null)
	 		artist="";
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, new String[] {album, artist});

	 		if(cursor != null && cursor.moveToFirst()) {
	 			songList = new ArrayList<Song>();
	 			do{
	 				boolean isFavorite= (cursor.getInt(7)==1);
	      	 		Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
	   							cursor.getString(2),cursor.getString(3),
	   							cursor.getString(4), cursor.getString(5),
	   							cursor.getInt(6), isFavorite, cursor.getInt(8),
	   							cursor.getInt(9), cursor.getInt(11));
			 		
			 		
					songList.add(song);
	   	 		}
	 			while (cursor.moveToNext());
	 		} 
	 		else{
	 			songList = new ArrayList<Song>();
	 		}
	 	}
	 	catch(Exception e){
	 		songList = new ArrayList<Song>();
	 	} finally{
	 	    if(cursor != null) cursor.close();
	 	}
	
	 	return songList; 
	}
	
	/**
	 * There is no null substitution here. A null argument fails when it is bound, and the catch
	 * returns an empty list.
	 */
	public synchronized List<Song> getSongsFromAlbumAndGenre(String album, String artist, String genre){
		List<Song> songList=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select * from " + TABLE_SONGS +" where song_album=?"
	 						+" and song_artist=?"
	 						+" and song_genre=?"
	 						+" order by song_title asc" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, new String[] {album, artist, genre});
	
	 		if(cursor != null && cursor.moveToFirst()) {
	 			songList = new ArrayList<Song>();
	 			do{
	 				boolean isFavorite= (cursor.getInt(7)==1);
	      	 		Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
	   							cursor.getString(2),cursor.getString(3),
	   							cursor.getString(4), cursor.getString(5),
	   							cursor.getInt(6), isFavorite, cursor.getInt(8),
	   							cursor.getInt(9), cursor.getInt(11));
			 		
			 		
					songList.add(song);
	   	 		}
	 			while (cursor.moveToNext());
	 		} 
	 		else{
	 			songList = new ArrayList<Song>();
	 		}
	 	}
	 	catch(Exception e){
	 		songList = new ArrayList<Song>();
	 	} finally{
	 	    if(cursor != null) cursor.close();
	 	}
	
	 	return songList; 
	}
	
	/**
	 * Returns each distinct artist with its song count; for example, three rows with artist X give
	 * name X and count 3. Songs with a NULL artist are counted together under a null name.
	 */
	public synchronized List<TwoLineItem> getAllArtist(){
		List<TwoLineItem> artistList=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select song_artist, count(*) from " + TABLE_SONGS
	 						+" group by song_artist order by song_artist asc" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, null);

	 		if(cursor != null && cursor.moveToFirst()) {
	 			artistList = new ArrayList<TwoLineItem>();
	 			
	 			do{
	 				TwoLineItem artist = new TwoLineItem();
	 				artist.name=cursor.getString(0);
	 				artist.count=cursor.getInt(1);
	 				
	 				artistList.add(artist);
	 			}
	 			while (cursor.moveToNext());
	 		}
	 		else{
	 			artistList = new ArrayList<TwoLineItem>();
	 		}
	 	}
	 	catch(Exception e){
	 		artistList = new ArrayList<TwoLineItem>();
	 	} finally{
	 	    if(cursor != null) cursor.close();
	 	}
	
	 	return artistList; 		
	}
	
	/**
	 * Returns each distinct genre with its song count, sorted by genre. NULL genres form one
	 * group.
	 */
	public synchronized List<TwoLineItem> getAllGenre(){
		List<TwoLineItem> genreList=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select song_genre, count(*) from " + TABLE_SONGS
	 						+ " group by song_genre order by song_genre asc" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, null);

	 		if(cursor != null && cursor.moveToFirst()) {
	 			genreList = new ArrayList<TwoLineItem>();
	 			
	 			do{
	 				TwoLineItem genre =new TwoLineItem();
	 				genre.name=cursor.getString(0);
	 				genre.count=cursor.getInt(1);
	 				
	 				genreList.add(genre);
	 			}
	 			while (cursor.moveToNext());
	 		}
	 		else{
	 			genreList = new ArrayList<TwoLineItem>();
	 		}
	 	}
	 	catch(Exception e){
	 		genreList = new ArrayList<TwoLineItem>();
	 	} finally{
	 	    if(cursor != null) cursor.close();
	 	}
	
	 	return genreList; 		
	}
	
	/**
	 * Reads the last AUTOINCREMENT value SQLite recorded for tb_playlist. Right after
	 * addPlaylist's insert, that is the new playlist's id. It returns 0 when no sequence row
	 * exists or the query fails.
	 */
	private synchronized int getPlaylistId(){
		int id=0;
		Cursor cursor = null;
	 	String selectQuery = "select seq from sqlite_sequence where name='"+TABLE_PLAYLIST+"'" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, null);
	
	 		if(cursor != null && cursor.moveToFirst()){
	 			id=cursor.getInt(0);
	 		}
	 	}
	 	catch(Exception e){
	 		id=0;
	 	} finally{
	 	    if(cursor != null) cursor.close();
	 	}
	 	
	 	return id;
	}
	
	/**
	 * Refuses a name that already exists and returns false for it. Otherwise it inserts the
	 * playlist as not playing with playing_song_id 0, then links each song from list.getSongList()
	 * under the id read back from sqlite_sequence. true means the name was free; it is set before
	 * the inserts run.
	 */
	public synchronized boolean addPlaylist(Playlist list){
	    boolean result = false;
		if(!isPlaylistExist(list.getName())){
		    result = true;
			ContentValues initialValues1 = new ContentValues();
			initialValues1.put("playlist_name",list.getName());
			initialValues1.put("is_playing", 0);
			initialValues1.put("playing_song_id",0);
			mSQLiteDb.insert(TABLE_PLAYLIST, null, initialValues1);
			// The id must be read after the playlist insert and before the detail rows, because
			// each detail row stores it.
			int id= getPlaylistId();
			
			for(Song song: list.getSongList()){
				ContentValues initialValues2 = new ContentValues();
				initialValues2.put("playlist_id",id);
				initialValues2.put("song_id",song.getId());
				mSQLiteDb.insert(TABLE_PLAYLIST_DETAIL, null, initialValues2);
			}
		}
		
		return result;
	}
	
	/**
	 * Exact name match with the name bound as an argument. A query error counts as "not present".
	 */
	private synchronized boolean isPlaylistExist(String name){
		boolean result= false;
		Cursor cursor = null;
		String selectQuery= "select * from " + TABLE_PLAYLIST 
							+" where playlist_name= ?";
		
		try{
			cursor = mSQLiteDb.rawQuery(selectQuery, new String[] {name});
			
			if(cursor != null && cursor.moveToFirst()){
				result=true;
			}
		}
		catch(Exception e){
			result=false;
		} finally{
		    if(cursor != null) cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Returns the id of the first playlist with is_playing = 1, or -1 when none is flagged or the
	 * query fails. setPlayingPlaylist keeps at most one playlist flagged.
	 */
	public synchronized int getPlayingPlaylistId() {
		int id=-1;
		Cursor cursor=null;
		String selectQuery= "select playlist_id from "+TABLE_PLAYLIST
							+" where is_playing=1";
		
		try{
			cursor = mSQLiteDb.rawQuery(selectQuery, null);
			
			if(cursor != null && cursor.moveToFirst()){
				id=cursor.getInt(0);
			}
		}
		catch(Exception e){
			id=-1;
		} finally{
		    if(cursor != null) cursor.close();
		}
		
		return id;
		
	}
	
	/**
	 * Removes the song from tb_song, tb_lyrics, every playlist and the saved queue, in that order.
	 * Its tb_album_art row and any cached file stay.
	 */
	public synchronized boolean removeSong(int songId){
		mSQLiteDb.delete(TABLE_SONGS, "song_id=?", new String[] {String.valueOf(songId)});
		mSQLiteDb.delete(TABLE_LYRICS, "song_id=?", new String[] {String.valueOf(songId)});
		
		removeSongFromPlaylist(songId);
		
		mSQLiteDb.delete(TABLE_SONGS_SAVED, "song_id=?", new String[] {String.valueOf(songId)});
		
		return false;
	}
	
	/**
	 * Deletes this song from every playlist, then checks only the currently playing playlist: if
	 * that one is now empty, its row is deleted and -1 is returned, otherwise 1. Other playlists
	 * emptied by the first delete keep their tb_playlist row. With no playing playlist, playId is
	 * -1: the check finds no rows for -1, the delete matches nothing, and -1 is returned.
	 */
	private synchronized int removeSongFromPlaylist(int songId){
		mSQLiteDb.delete(TABLE_PLAYLIST_DETAIL, "song_id=?", new String[] {String.valueOf(songId)});
		
		int playId = getPlayingPlaylistId();
		
		if(isAllSongRemoved(playId)){
			mSQLiteDb.delete(TABLE_PLAYLIST, "playlist_id=?", new String[] {String.valueOf(playId)});
			
			return -1;
		}
		
		return 1;
	}
	
	/**
	 * Removes one song from one playlist. If that was its last entry, the playlist row is deleted
	 * too and -1 is returned; otherwise 1. A song listed twice loses both entries, because the
	 * delete matches both rows.
	 */
	public synchronized int removeSongFromPlaylist(int playId, int songId){
		mSQLiteDb.delete(TABLE_PLAYLIST_DETAIL, "playlist_id=? and song_id=?",
				new String[] {String.valueOf(playId), String.valueOf(songId)});
		
		if(isAllSongRemoved(playId)){
			mSQLiteDb.delete(TABLE_PLAYLIST, "playlist_id=?", new String[] {String.valueOf(playId)});
			
			return -1;
		}
		
		return 1;
	}
	
	/**
	 * True when the playlist has no detail rows. A query failure returns false, which keeps both
	 * callers from deleting the playlist row.
	 */
	private synchronized boolean isAllSongRemoved(int playId) {
		boolean result=false;
		Cursor cursor = null;
		String selectQuery= "select * from " + TABLE_PLAYLIST_DETAIL + " where playlist_id="+playId;
		
		try{
			cursor = mSQLiteDb.rawQuery(selectQuery, null);
			
			if(cursor != null){
				if(cursor.getCount()<=0)
					result=true;
			}
		}
		catch(Exception e){
			result=false;
		} finally{
		    if(cursor != null) cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Sets is_playing to val on one playlist. When val is 1, every other playlist is then cleared
	 * to 0, which keeps getPlayingPlaylistId unambiguous. val 0 clears only this one.
	 */
	public synchronized void setPlayingPlaylist(int id, int val) {
		ContentValues values = new ContentValues();
		values.put("is_playing", val);
		mSQLiteDb.update(TABLE_PLAYLIST, values, "playlist_id=?", new String[] {String.valueOf(id)});
		
		if(val==1){
			ContentValues values1 = new ContentValues();
			values1.put("is_playing", 0);
			mSQLiteDb.update(TABLE_PLAYLIST, values1, "playlist_id!=?", new String[] {String.valueOf(id)});
		}
	}
	
	/**
	 * Records the current song of a playlist; addPlaylist starts every playlist at 0.
	 */
	public synchronized void setPlayingSongIdInPlaylist(int playId, int songId) {
		ContentValues values = new ContentValues();
		values.put("playing_song_id", songId);
		mSQLiteDb.update(TABLE_PLAYLIST, values, "playlist_id=?", new String[] {String.valueOf(playId)});
	}
	
	/**
	 * Returns the stored song id, or -1 when the playlist row is missing or the query fails.
	 * playId is written into the SQL as a number.
	 */
	public synchronized int getPlayingSongIdInPlaylist(int playId) {
		int id=-1;
		Cursor cursor=null;
		String selectQuery= "select playing_song_id from "+TABLE_PLAYLIST
							+" where playlist_id="+playId;
		
		try{
			cursor = mSQLiteDb.rawQuery(selectQuery, null);
			
			if(cursor != null && cursor.moveToFirst()){
				id=cursor.getInt(0);
			}
		}
		catch(Exception e){
			id=-1;
		} finally{
		    if(cursor != null) cursor.close();
		}
		
		return id;
	}
	
	/**
	 * The where clause "1" is true for every row, so every playlist becomes not playing.
	 */
	public synchronized void resetPlayingPlaylist() {
		ContentValues values = new ContentValues();
		values.put("is_playing", 0);
		mSQLiteDb.update(TABLE_PLAYLIST, values, "1", null);
	}
	
	/**
	 * Appends one detail row per song with no duplicate check. A fresh ContentValues replaces the
	 * previous one on each pass, so nothing carries over between rows.
	 */
	public synchronized void addSongToPlaylist(int id, List<Song> songs){
		ContentValues values = new ContentValues();
		
		for (Song song : songs) {
			values = new ContentValues();
			values.put("playlist_id", id);
			values.put("song_id", song.getId());
			mSQLiteDb.insert(TABLE_PLAYLIST_DETAIL, null, values);
		}

	}
	
	/**
	 * The inner join drops playlists that have no detail rows. count(*) counts detail rows, so a
	 * song added twice counts twice. Results are sorted by playlist name.
	 */
	public synchronized List<TwoLineItem> getAllPlayList() {
		List<TwoLineItem> list=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select tb_playlist.playlist_id, tb_playlist.playlist_name, count(*)"
	 			+" from " + TABLE_PLAYLIST + " inner join "
	 			+ TABLE_PLAYLIST_DETAIL + " on " + TABLE_PLAYLIST + ".playlist_id = " 
	 			+ TABLE_PLAYLIST_DETAIL + ".playlist_id"
	 			+" group by " + TABLE_PLAYLIST_DETAIL + ".playlist_id"
	 			+" order by " + TABLE_PLAYLIST + ".playlist_name asc" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, null);

	 		if(cursor != null && cursor.moveToFirst()) {
	 			list = new ArrayList<TwoLineItem>();
	 			
	 			do{
	 				TwoLineItem item= new TwoLineItem();
	 				item.id=cursor.getInt(0);
	 				item.name=cursor.getString(1);
	 				item.count=cursor.getInt(2);
	 				
	 				list.add(item);
	 			}
	 			while (cursor.moveToNext());
	 		}
	 		else{
	 			list = new ArrayList<TwoLineItem>();
	 		}
	 	}
	 	catch(Exception e){
	 		list = new ArrayList<TwoLineItem>();
	 	} finally{
	 	    if(cursor != null) cursor.close();
	 	}
	
	 	return list; 		
	}
	
	/**
	 * Builds a synthetic list entry with id 0 and the localized recently-added title. count is the
	 * number of songs added within the last seven days, using the same cutoff as
	 * getRecentlyAddedSongs. If the count query fails, count keeps TwoLineItem's initial value.
	 */
	public synchronized TwoLineItem getRecentlyAddedPlaylist() {
	    TwoLineItem item= new TwoLineItem();
        item.id = 0;
        item.name = mContext.getString(R.string.common_text_recently_added);
        
        long currentTime = System.currentTimeMillis();
        long date = currentTime - RECENTLY_ADDED_DATE;
        String selectQuery = "select count(*) as count from "+TABLE_SONGS+" where add_date > "+date;
        Cursor cursor = null;
        try {
            cursor = mSQLiteDb.rawQuery(selectQuery, null);

            if(cursor != null && cursor.moveToFirst()) {
                item.count=cursor.getInt(0); 
            }
        } catch (Exception e) {
            
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        return item;
	}
	
	/**
	 * Returns each distinct song_folder with its song count. Grouping is by exact value, so a
	 * parent folder's count excludes its subfolders, unlike what getSongsByFolder returns for the
	 * same folder.
	 */
	public synchronized List<TwoLineItem> getAllSongFolder() {
		List<TwoLineItem> list=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select song_folder, count(*) from " + TABLE_SONGS +
	 			" group by song_folder order by song_folder asc" ;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, null);

	 		if(cursor != null && cursor.moveToFirst()) {
	 			list = new ArrayList<TwoLineItem>();
	 			
	 			do{
	 				TwoLineItem item= new TwoLineItem();
	 				item.name=cursor.getString(0);
	 				item.count=cursor.getInt(1);
	 				
	 				list.add(item);
	 			}
	 			while (cursor.moveToNext());
	 		}
	 		else{
	 			list = new ArrayList<TwoLineItem>();
	 		}
	 	}
	 	catch(Exception e){
	 		list = new ArrayList<TwoLineItem>();
	 	} finally{
	 	    if(cursor != null) cursor.close();
	 	}
	
	 	return list; 		
	}
	
	/**
	 * Replaces the saved queue with the ids from songList; the where clause "1" clears every row
	 * first. A null list leaves the old queue untouched, while an empty list clears it. Only ids
	 * are stored, and getSavedPlayingSong sorts by title rather than by this insertion order.
	 */
	public synchronized void savePlayingSong(List<Song> songList){
		if(songList != null) {
			mSQLiteDb.delete(TABLE_SONGS_SAVED, "1", null);
			
			for (Song song : songList) {
				ContentValues values = new ContentValues();
				values.put("song_id", song.getId());
				mSQLiteDb.insert(TABLE_SONGS_SAVED, null, values);
			}
		}
	}
	
	/**
	 * Deletes the detail rows first, then the playlist row. The songs themselves stay in the
	 * library.
	 */
	public synchronized void deletePlaylist(int playlistId) {
		mSQLiteDb.delete(TABLE_PLAYLIST_DETAIL, "playlist_id=?", new String[] {String.valueOf(playlistId)});
		
		mSQLiteDb.delete(TABLE_PLAYLIST, "playlist_id=?", 
						new String[] {String.valueOf(playlistId)});
	}
	
    /**
     * Deletes the given songs together with their saved playing, playlist, album art and lyrics entries.
     */
    public synchronized void deleteLibSongs(List<Song> songList) {
        // Each helper runs one delete with an IN list of the same ids, so the five deletes do not
        // depend on one another's results. Cached art files on disk are not touched.
        deleteSongs(songList);
        deletePlayingSong(songList);
        deletePlaylistDetail(songList);
		deleteAlbumArt(songList);
        deleteLyrics(songList);
    }
    
    /**
     * Null or empty lists are skipped, so createInClause is only ever asked for at least one
     * placeholder; the same guard appears in each sibling below.
     */
    private synchronized void deleteSongs(List<Song> songList) {
        if(songList != null && songList.size() > 0) {
             mSQLiteDb.delete(TABLE_SONGS, "song_id in (" + createInClause(songList.size()) + ")",
                     createSongIdSelectionArgs(songList));
        }    
    }
    
    private synchronized void deletePlayingSong(List<Song> songList) {
        if(songList != null && songList.size() > 0) {
             mSQLiteDb.delete(TABLE_SONGS_SAVED, "song_id in (" + createInClause(songList.size()) + ")",
                     createSongIdSelectionArgs(songList));
        }    
    }
    
    private synchronized void deletePlaylistDetail(List<Song> songList) {
        if(songList != null && songList.size() > 0) {
             mSQLiteDb.delete(TABLE_PLAYLIST_DETAIL, "song_id in (" + createInClause(songList.size()) + ")",
                     createSongIdSelectionArgs(songList));
        }
    }
    
    private synchronized void deleteLyrics(List<Song> songList) {
        if(songList != null && songList.size() > 0) {
             mSQLiteDb.delete(TABLE_LYRICS, "song_id in (" + createInClause(songList.size()) + ")",
                     createSongIdSelectionArgs(songList));
        }
    }
	
	private synchronized void deleteAlbumArt(List<Song> songList) {
        if(songList != null && songList.size() > 0) {
             mSQLiteDb.delete(TABLE_ALBUM_ART, "song_id in (" + createInClause(songList.size()) + ")",
                     createSongIdSelectionArgs(songList));
        }
    }
    
    /**
     * Builds one placeholder per id. For example, length 3 gives "?,?,?", exactly 2*3-1 = 5
     * characters, which is the builder's initial capacity. A length of 0 or less returns ""
     * without creating the builder; the capacity would be negative, and StringBuilder throws on
     * that.
     */
    private synchronized String createInClause(int length) {
        String inClause = "";
        
        if(length >= 1) {
            StringBuilder in = new StringBuilder(length*2 -1);
            in.append("?");
            
            for(int i = 1; i < length; i++) {
                in.append(",?");
            }
            inClause = in.toString();
        }
        
        return inClause;
    }
    
    /**
     * Turns each song id into a string in list order, one for each placeholder. args.length equals
     * songList.size(), the same count createInClause receives.
     */
    private synchronized String[] createSongIdSelectionArgs(List<Song> songList) {
        String[] args= new String[songList.size()];
        int i = 0;
        for(Song s: songList) {
            args[i] = s.getId() + "";
            i++;
        }
        
        return args;
    }
    
    /**
     * Rebuilds the saved queue by joining the stored ids back to tb_song. Ids whose song has since
     * been deleted drop out, duplicate ids give duplicate songs, and the result is sorted by
     * title. effect_id sits at index 10 in this projection.
     */
    public synchronized List<Song> getSavedPlayingSong() {
        List<Song> songList=null;
        Cursor cursor = null;
        String selectQuery = "select tb_song.song_id, song_address,"
                +"song_title,song_album,song_artist, song_genre, song_bitrate, is_favorite,"
                +" played_time,song_duration, effect_id from " + TABLE_SONGS
                +" inner join " + TABLE_SONGS_SAVED + " on " + TABLE_SONGS + ".song_id"
                + "=" + TABLE_SONGS_SAVED + ".song_id"
                +" order by song_title asc" ;
        
        try{
            cursor = mSQLiteDb.rawQuery(selectQuery, null);
            
            if(cursor != null && cursor.moveToFirst()) {
                songList = new ArrayList<Song>();
                do{
                    boolean isFavorite= (cursor.getInt(7)==1);
                    Song song= new Song(mContext, cursor.getInt(0), cursor.getString(1),
                                    cursor.getString(2),cursor.getString(3),
                                    cursor.getString(4), cursor.getString(5),
                                    cursor.getInt(6), isFavorite, cursor.getInt(8),
                                    cursor.getInt(9), cursor.getInt(10));
                    
                    
                    songList.add(song);
                }while (cursor.moveToNext());
            }
            else{
                songList = new ArrayList<Song>();
            }
        }
        catch(Exception e){
            songList = new ArrayList<Song>();
        } finally {
            if(cursor != null) cursor.close();
        }
        
        return songList;
    }
    
    /**
     * The where clause "1" matches every row, so the whole saved queue is cleared.
     */
    public synchronized void deleteSavedPlayingSong() {
        mSQLiteDb.delete(TABLE_SONGS_SAVED, "1", null);
    }
    
    /**
     * Inserts a skin unless one with the same name and author exists. It returns the new row id
     * narrowed to int, or -1 when the skin exists or the insert fails. isSelected is stored as 1
     * or 0 without clearing other selections; setSelectedSkin does that.
     */
    public synchronized int addSkinInfo(String name, String auth, String add, boolean isSelected) {
        int result = -1;
        if(!isSkinExist(name, auth)) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("author", auth);
            values.put("address", add);
            values.put("is_selected", isSelected ? 1 : 0);
            
            result =  (int) mSQLiteDb.insert(TABLE_SKIN, null, values);
        }
        
        return result;
    }
    
    /**
     * Name and author must both match exactly. A null in either cannot be bound, and the swallowed
     * exception makes the answer false.
     */
    private synchronized boolean isSkinExist(String name, String auth) {
        boolean result = false;
        Cursor cursor = null;
        String sql = "select * from " + TABLE_SKIN + " where name = ? and author=?";
        try {
            cursor = mSQLiteDb.rawQuery(sql, new String[] {name, auth});
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
    
    /**
     * Marks one skin selected, then clears every other. The result is exactly one selected skin
     * when id exists, and none when it does not.
     */
    public synchronized void setSelectedSkin(int id) {
        ContentValues values = new ContentValues();
        values.put("is_selected", 1);
        mSQLiteDb.update(TABLE_SKIN, values, "id=?", new String[] {String.valueOf(id)});
        
        ContentValues values1 = new ContentValues();
        values1.put("is_selected", 0);
        mSQLiteDb.update(TABLE_SKIN, values1, "id!=?", new String[] {String.valueOf(id)});
    }
    
    /**
     * The select * positions follow the onCreate column order: 0 id, 1 name, 2 author, 3 address,
     * 4 is_selected.
     */
    public synchronized List<SkinItem> getAllSkin() {
        List<SkinItem> list=null;
        Cursor cursor = null;
        String selectQuery = "select * from " + TABLE_SKIN;
        
        try{
            cursor = mSQLiteDb.rawQuery(selectQuery, null);

            if(cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<SkinItem>();
                
                do{
                    SkinItem item = new SkinItem();
                    item.id = cursor.getInt(0);
                    item.name=cursor.getString(1);
                    item.author=cursor.getString(2);
                    item.address=cursor.getString(3);
                    item.isSelected=cursor.getInt(4);
                    
                    list.add(item);
                }
                while (cursor.moveToNext());
            }
            else{
                list = new ArrayList<SkinItem>();
            }
        }
        catch(Exception e){
            list = new ArrayList<SkinItem>();
        } finally{
            if(cursor != null) cursor.close();
        }
    
        return list;
    }
    
    /**
     * Returns the first skin with is_selected = 1, or null when none is selected or the query
     * fails.
     */
    public synchronized SkinItem getSelectedSkin() {
        SkinItem item = null;
        Cursor cursor = null;
        String selectQuery = "select * from "+TABLE_SKIN+"  where is_selected = 1";
        
        try{
            cursor = mSQLiteDb.rawQuery(selectQuery, null);

            if(cursor != null && cursor.moveToFirst()) {
                item = new SkinItem();
                item.id = cursor.getInt(0);
                item.name = cursor.getString(1);
                item.author = cursor.getString(2);
                item.address = cursor.getString(3);
                item.isSelected = cursor.getInt(4);
            }
        } catch(Exception e) {
            item = null;
        } finally {
            if(cursor != null) cursor.close();
        }
        
        return item;
    }
    
    /**
     * Empties tb_skin and also removes its sqlite_sequence row, so the next addSkinInfo gets id 1
     * again. A plain delete alone would keep counting from the old highest id.
     */
    public synchronized void dropSkinTable() {
        mSQLiteDb.delete(TABLE_SKIN, "1", null);
        mSQLiteDb.delete("sqlite_sequence", "name=?", new String[] {TABLE_SKIN});
    }
	
	/**
	 * Same rules as addSkinInfo, but the row id comes back as a long without narrowing.
	 */
	public synchronized long addThemeInfo(String name, String auth, String add, boolean isSelected) {
		long result = -1;
        if(!isThemeExist(name, auth)) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("author", auth);
            values.put("address", add);
            values.put("is_selected", isSelected ? 1 : 0);
            
            result =  mSQLiteDb.insert(TABLE_THEME, null, values);
        }
        
        return result;
	}

    /**
     * Theme duplicate check on exact name and author. Errors, including a null argument that
     * cannot be bound, read as "not present".
     */
    private synchronized boolean isThemeExist(String name, String auth) {
        boolean result = false;
        Cursor cursor = null;
        String sql = "select * from " + TABLE_THEME + " where name = ? and author=?";
        try {
            cursor = mSQLiteDb.rawQuery(sql, new String[] {name, auth});
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
	
	/**
	 * Marks one theme selected and every other theme unselected, in that order.
	 */
	public synchronized void setSelectedTheme(int id) {
		ContentValues values = new ContentValues();
		values.put("is_selected", 1);
		mSQLiteDb.update(TABLE_THEME, values, "id=?", new String[] {String.valueOf(id)});
		
		ContentValues values1 = new ContentValues();
		values1.put("is_selected", 0);
		mSQLiteDb.update(TABLE_THEME, values1, "id!=?", new String[] {String.valueOf(id)});
	}
	
	/**
	 * Uses the same positional mapping as getAllSkin; tb_theme has the identical column layout.
	 */
	public synchronized List<ThemeItem> getAllTheme() {
		List<ThemeItem> list=null;
	 	Cursor cursor = null;
	 	String selectQuery = "select * from " + TABLE_THEME;
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, null);

	 		if(cursor != null && cursor.moveToFirst()) {
	 			list = new ArrayList<ThemeItem>();
	 			
	 			do{
	 				ThemeItem item = new ThemeItem();
	 				item.id = cursor.getInt(0);
	 				item.name=cursor.getString(1);
	 				item.author=cursor.getString(2);
	 				item.address=cursor.getString(3);
	 				item.isSelected=cursor.getInt(4);
	 				
	 				list.add(item);
	 			}
	 			while (cursor.moveToNext());
	 		}
	 		else{
	 			list = new ArrayList<ThemeItem>();
	 		}
	 	}
	 	catch(Exception e){
	 		list = new ArrayList<ThemeItem>();
	 	} finally{
	 	    if(cursor != null) cursor.close();
	 	}
	
	 	return list;
	}
	
	/**
	 * Returns the first theme with is_selected = 1, or null when none is selected or the query
	 * fails.
	 */
	public synchronized ThemeItem getSelectedTheme() {
		ThemeItem item = null;
		Cursor cursor = null;
	 	String selectQuery = "select * from "+TABLE_THEME+"  where is_selected = 1";
	 	
	 	try{
	 		cursor = mSQLiteDb.rawQuery(selectQuery, null);

	 		if(cursor != null && cursor.moveToFirst()) {
	 			item = new ThemeItem();
	 			item.id = cursor.getInt(0);
	 			item.name = cursor.getString(1);
	 			item.author = cursor.getString(2);
	 			item.address = cursor.getString(3);
	 			item.isSelected = cursor.getInt(4);
	 		}
	 	} catch(Exception e) {
	 	    e.printStackTrace();
	 		item = null;
	 	} finally {
	 	    if(cursor != null) cursor.close();
	 	}
	 	
	 	return item;
	}
	
	/**
	 * Clears the themes and resets their AUTOINCREMENT counter, so ids restart at 1.
	 */
	public synchronized void dropThemeTable() {
		mSQLiteDb.delete(TABLE_THEME, "1", null);
		mSQLiteDb.delete("sqlite_sequence", "name=?", new String[] {TABLE_THEME});
	}
	
    /**
     * Never returns null: a missing id or a read failure gives a fresh default AudioEffect.
     * Columns are read by position, from 0 id through 12 am; can_delete_when_apply_all at 13 is
     * not read. id is written into the SQL as a number.
     */
    public synchronized AudioEffect getAudioEffect(int id) {
        AudioEffect item = null;
        Cursor cursor = null;
        String selectQuery = "select * from "+TABLE_AUDIO_EFFECT+"  where id = "+id;
        
        try{
            cursor = mSQLiteDb.rawQuery(selectQuery, null);

            if(cursor != null && cursor.moveToFirst()) {
                item = new AudioEffect();
                item.setId(cursor.getInt(0));
                item.setName(cursor.getString(1));
                item.setEq60(cursor.getInt(2));
                item.setEq230(cursor.getInt(3));
                item.setEq910(cursor.getInt(4));
                item.setEq3k6(cursor.getInt(5));
                item.setEq14k(cursor.getInt(6));
                item.setBassboostStrength(cursor.getInt(7));
                item.setVolume(cursor.getInt(8));
                item.setBalance(cursor.getInt(9));
                // Any non-zero is_eq or is_bass value means enabled. The writers store booleans,
                // which Android binds as 1 or 0.
                item.setEqEnable(cursor.getInt(10) == 0 ? false : true);
                item.setBassboostEnable(cursor.getInt(11) == 0 ? false : true);
                // am decoding: 0 is ALL_SONG, 1 is CURRENT_GROUP, and any other value is
                // CURRENT_SONG. The writers store getApplyMode().ordinal(), so the round trip
                // holds only while those two constants keep ordinals 0 and 1.
                item.setApplyMode(cursor.getInt(12) == 0 ? ApplyMode.ALL_SONG : cursor.getInt(12) == 1 ? ApplyMode.CURRENT_GROUP : ApplyMode.CURRENT_SONG);
            }
        } catch(Exception e) {
            item = null;
        } finally {
            if(cursor != null) cursor.close();
        }
        
        if(item == null) {
            item = new AudioEffect();
        }
        
        return item;
    }
    
    /**
     * Lists only rows with can_delete_when_apply_all = 0, the flag importBuiltInPreset uses, in
     * table order since there is no ORDER BY. Effects stored with flag 1 are left out.
     */
    public synchronized List<AudioEffect>getPresets() {
        List<AudioEffect> list=null;
        Cursor cursor = null;
        String selectQuery = "select * from "+TABLE_AUDIO_EFFECT+" where can_delete_when_apply_all= 0";
        
        try{
            cursor = mSQLiteDb.rawQuery(selectQuery, null);
            
            if(cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<AudioEffect>();
                
                do{
                    AudioEffect ae = new AudioEffect();
                    ae.setId(cursor.getInt(0));
                    ae.setName(cursor.getString(1));
                    ae.setEq60(cursor.getInt(2));
                    ae.setEq230(cursor.getInt(3));
                    ae.setEq910(cursor.getInt(4));
                    ae.setEq3k6(cursor.getInt(5));
                    ae.setEq14k(cursor.getInt(6));
                    ae.setBassboostStrength(cursor.getInt(7));
                    ae.setVolume(cursor.getInt(8));
                    ae.setBalance(cursor.getInt(9));
                    ae.setEqEnable(cursor.getInt(10) == 0 ? false : true);
                    ae.setBassboostEnable(cursor.getInt(11) == 0 ? false : true);
                    
                    ae.setApplyMode(cursor.getInt(12) == 0 ? ApplyMode.ALL_SONG : cursor.getInt(12) == 1 ? ApplyMode.CURRENT_GROUP : ApplyMode.CURRENT_SONG);
                    list.add(ae);
                }
                while (cursor.moveToNext());
            } else {
                list = new ArrayList<AudioEffect>();
            }
        } catch(Exception e){
            list = new ArrayList<AudioEffect>();
        } finally{
            if(cursor != null) cursor.close();
        }
        
        return list;
    }
	
	/**
	 * Inserts the effect and returns its new id, read back from sqlite_sequence, or -1 when no
	 * sequence row exists. am stores the enum ordinal. A failing rawQuery here propagates to the
	 * caller.
	 */
	public synchronized int AddAudioEffect(AudioEffect audioEffect, int canDeleteWhenApplyAll) {
	    ContentValues values = new ContentValues();
        values.put("name", audioEffect.getName());
        values.put("eq_60", audioEffect.getEq60());
        values.put("eq_230", audioEffect.getEq230());
        values.put("eq_910", audioEffect.getEq910());
        values.put("eq_3K6", audioEffect.getEq3k6());
        values.put("eq_14K", audioEffect.getEq14k());
        values.put("bass_strength", audioEffect.getBassboostStrength());
        values.put("volume", audioEffect.getVolume());
        values.put("balance", audioEffect.getBalance());
        values.put("is_eq", audioEffect.isEqEnable());
        values.put("is_bass", audioEffect.isBassboostEnable());
        values.put("can_delete_when_apply_all", canDeleteWhenApplyAll);
        values.put("am", audioEffect.getApplyMode().ordinal());
        mSQLiteDb.insert(TABLE_AUDIO_EFFECT, null, values);
        
        // After an insert into an AUTOINCREMENT table, seq equals that row's id. If the insert
        // failed, seq still holds the previous highest id.
        String query = "select seq from sqlite_sequence where name='"+TABLE_AUDIO_EFFECT+"'" ;
        Cursor cursor = mSQLiteDb.rawQuery(query, null);
        
        int EId = -1;
        if(cursor != null && cursor.moveToFirst()){
           EId = cursor.getInt(0);
        }
        if(cursor != null) {
            cursor.close();
        }
        
        return EId;
	}
	
	/**
	 * Overwrites every column of the row whose id is audioEffect.getId(), including the deletion
	 * flag. An id with no row changes nothing.
	 */
	public synchronized void updateAudioEffect(AudioEffect audioEffect, int canDeleteWhenApplyAll) {
	    ContentValues values = new ContentValues();
        values.put("name", audioEffect.getName());
        values.put("eq_60", audioEffect.getEq60());
        values.put("eq_230", audioEffect.getEq230());
        values.put("eq_910", audioEffect.getEq910());
        values.put("eq_3K6", audioEffect.getEq3k6());
        values.put("eq_14K", audioEffect.getEq14k());
        values.put("bass_strength", audioEffect.getBassboostStrength());
        values.put("volume", audioEffect.getVolume());
        values.put("balance", audioEffect.getBalance());
        values.put("is_eq", audioEffect.isEqEnable());
        values.put("is_bass", audioEffect.isBassboostEnable());
        values.put("am", audioEffect.getApplyMode().ordinal());
        values.put("can_delete_when_apply_all", canDeleteWhenApplyAll);
        mSQLiteDb.update(TABLE_AUDIO_EFFECT, values, "id=?", 
                        new String[] {String.valueOf(audioEffect.getId())});
	}
	
	/**
	 * Points one song at an effect row. getAudioEffect returns a default object when that id has
	 * no row.
	 */
	public synchronized void setAudioEffectForSong(int songId, int effectId) {
		ContentValues values = new ContentValues();
		values.put("effect_id", effectId);
		mSQLiteDb.update(TABLE_SONGS, values, "song_id=?",
        	new String[] {String.valueOf(songId)});
	}
	
	/**
	 * Applies the same effect id to each listed song, one update per id. An empty list changes
	 * nothing.
	 */
	public synchronized void setAudioEffectForGroup(List<Integer> songIdList, int effectId) {
		for (Integer songId : songIdList) {
			ContentValues values = new ContentValues();
			values.put("effect_id", effectId);
			mSQLiteDb.update(TABLE_SONGS, values, "song_id=?",
							new String[] {String.valueOf(songId)});
		}
	}
	
	/**
	 * Removes the effects stored with flag 1 and keeps the presets stored with flag 0. A failure
	 * is printed and ignored.
	 */
	public synchronized void deleteAllCustomEffect() {
	    try {
	        mSQLiteDb.delete(TABLE_AUDIO_EFFECT, "can_delete_when_apply_all=?",
                    new String[] {"1"});
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
    
    /**
     * Resets tb_ae to the eleven built-in presets. It clears the table, or drops and recreates it
     * with the onCreate schema when the delete throws, for example because the table is missing.
     * Each preset is then added with flag 0, so getPresets lists it and deleteAllCustomEffect
     * keeps it. Songs whose effect_id pointed at removed rows then get getAudioEffect's default
     * object.
     */
    public synchronized void importBuiltInPreset() {
        try {
            // A plain delete keeps the sqlite_sequence counter, so on this path the new presets
            // get ids above the previous highest. The drop path resets the counter to 1.
            mSQLiteDb.delete(TABLE_AUDIO_EFFECT, "1", null);
        } catch (Exception e) {
            mSQLiteDb.execSQL("DROP TABLE IF EXISTS "+TABLE_AUDIO_EFFECT);
            String sql = "CREATE TABLE "+TABLE_AUDIO_EFFECT+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name NVARCHAR(50), eq_60 INTEGER, eq_230 INTEGER,eq_910 INTEGER,eq_3K6 INTEGER,eq_14K INTEGER,"
                + "bass_strength INTEGER,volume INTEGER, balance INTEGER, "
                + "is_eq INTEGER, is_bass INTEGER, am INTEGER,can_delete_when_apply_all INTEGER)";
            mSQLiteDb.execSQL(sql);
        }
        
        // Every preset uses balance 50, volume 1000, bass boost and EQ enabled, and CURRENT_SONG
        // mode. Only the name, bass strength and five band values differ, and they are stored
        // unchanged in the matching eq_* columns.
        AudioEffect item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(1000);
        item.setEq60(700);
        item.setEq230(2460);
        item.setEq910(1690);
        item.setEq3k6(1040);
        item.setEq14k(380);
        item.setEqEnable(true);
        item.setName("Full Bass");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        // Presets are inserted in this order, so their ids rise in this order too.
        AddAudioEffect(item, 0);
        
        item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(500);
        item.setEq60(2210);
        item.setEq230(1850);
        item.setEq910(1020);
        item.setEq3k6(980);
        item.setEq14k(2700);
        item.setEqEnable(true);
        item.setName("Bass and Trebel");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        AddAudioEffect(item, 0);
        
        item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(500);
        item.setEq60(530);
        item.setEq230(530);
        item.setEq910(1680);
        item.setEq3k6(2650);
        item.setEq14k(3000);
        item.setEqEnable(true);
        item.setName("Full Trebel");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        AddAudioEffect(item, 0);
        
        item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(0);
        item.setEq60(1500);
        item.setEq230(1500);
        item.setEq910(1500);
        item.setEq3k6(1400);
        item.setEq14k(780);
        item.setEqEnable(true);
        item.setName("Classical");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        AddAudioEffect(item, 0);
        
        item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(500);
        item.setEq60(2460);
        item.setEq230(2000);
        item.setEq910(1500);
        item.setEq3k6(925);
        item.setEq14k(1500);
        item.setEqEnable(true);
        item.setName("Dance");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        AddAudioEffect(item, 0);
        
        item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(0);
        item.setEq60(1980);
        item.setEq230(2400);
        item.setEq910(1220);
        item.setEq3k6(1690);
        item.setEq14k(2780);
        item.setEqEnable(true);
        item.setName("Headphones");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        AddAudioEffect(item, 0);
        
        item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(0);
        item.setEq60(1010);
        item.setEq230(1790);
        item.setEq910(2050);
        item.setEq3k6(2050);
        item.setEq14k(1740);
        item.setEqEnable(true);
        item.setName("Live");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        AddAudioEffect(item, 0);
        
        item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(100);
        item.setEq60(1330);
        item.setEq230(2060);
        item.setEq910(2080);
        item.setEq3k6(1450);
        item.setEq14k(1330);
        item.setEqEnable(true);
        item.setName("Pop");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        AddAudioEffect(item, 0);
        
        item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(0);
        item.setEq60(2300);
        item.setEq230(1470);
        item.setEq910(1200);
        item.setEq3k6(1950);
        item.setEq14k(2610);
        item.setEqEnable(true);
        item.setName("Rock");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        AddAudioEffect(item, 0);
        
        item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(50);
        item.setEq60(1980);
        item.setEq230(1570);
        item.setEq910(1490);
        item.setEq3k6(1950);
        item.setEq14k(2610);
        item.setEqEnable(true);
        item.setName("Soft");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        AddAudioEffect(item, 0);
        
        item = new AudioEffect();
        item.setBalance(50);
        item.setBassboostEnable(true);
        item.setBassboostStrength(100);
        item.setEq60(2300);
        item.setEq230(1735);
        item.setEq910(1020);
        item.setEq3k6(1600);
        item.setEq14k(2460);
        item.setEqEnable(true);
        item.setName("TechNo");
        item.setVolume(1000);
        item.setApplyMode(ApplyMode.CURRENT_SONG);
        AddAudioEffect(item, 0);
    }

    /*************** DB support for album art searching ******************/
    
    public synchronized void addAlbumArt(String songId, String address) {
        // Upsert for a song's art path. An existing row gets the new address and next_index raised
        // by one through updateAlbumArt. Otherwise a row is inserted with next_index 1, because a
        // missing row reads as 0 plus one, and is_show 1. songId arrives as text; the INTEGER
        // affinity of song_id stores and compares it as a number.
        if(isAlbumArtExist(songId)) {
            updateAlbumArt(songId, address);
        } else {
            ContentValues values = new ContentValues();
            values.put("song_id", songId);
            values.put("address", address);
            int index = -1;
            int nextIndex = getNextAlbumIndexForSearching(songId);
            index = nextIndex+1;
            values.put("next_index", index);
            values.put("is_show", 1);
            mSQLiteDb.insert(TABLE_ALBUM_ART, null, values);
        }
    }
    
    /**
     * Replaces the address and raises next_index by one, for example from 2 to 3. With no row, the
     * update matches nothing.
     */
    public synchronized void updateAlbumArt(String songId, String newAddress) {
        ContentValues values = new ContentValues();
        values.put("address", newAddress);
        int index = -1;
        int nextIndex = getNextAlbumIndexForSearching(songId);
        index = nextIndex+1;
        values.put("next_index", index);
        mSQLiteDb.update(TABLE_ALBUM_ART, values, "song_id=?",
                        new String[] {songId});
    }
    
    /**
     * Raises next_index by one without changing the address, reading the current value first. With
     * no row for the song, nothing is written.
     */
    public synchronized void updateAlbumArtIndex(String songId) {
        ContentValues values = new ContentValues();
        int index = -1;
        int nextIndex = getNextAlbumIndexForSearching(songId);
        index = nextIndex+1;
        values.put("next_index", index);
        mSQLiteDb.update(TABLE_ALBUM_ART, values, "song_id=?",
                new String[] {songId});
    }
    
    /**
     * True when at least one art row exists for the song. A query error reads as false.
     */
    public synchronized boolean isAlbumArtExist(String songId) {
        boolean result = false;
        Cursor cursor = null;
        String sql = "select song_id from " + TABLE_ALBUM_ART + " where song_id=?";
        
        try {
            cursor = mSQLiteDb.rawQuery(sql, new String[] {songId});
            if(cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }
    
    /**
     * Returns 0 when the song has no row or the read fails. That is why a first insert in
     * addAlbumArt stores 1.
     */
    public synchronized int getNextAlbumIndexForSearching(String songId) {
        int result = 0;
        String sql = "select next_index from " + TABLE_ALBUM_ART +" where song_id=?";
        Cursor cursor = null;
        
        try {
            cursor = mSQLiteDb.rawQuery(sql, new String[] {songId});
            if(cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            result = 0;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }
    
    /**
     * Returns the stored art path, or null when the song has no row or the query fails. songId is
     * written into the SQL as a number.
     */
    public synchronized String getAlbumArtPath(int songId) {
        String result = null;
        String sql = "select address from "+TABLE_ALBUM_ART+" where song_id="+songId;
        Cursor cursor = null;
        
        try {
            cursor = mSQLiteDb.rawQuery(sql, null);
            if(cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }
    
    /**
     * Returns the number of rows removed, 0 when there were none. The cached file on disk is left
     * in place.
     */
    public synchronized int deleteAlbumArt(int songId) {
        int result = -1;
        
        result = mSQLiteDb.delete(TABLE_ALBUM_ART, "song_id=?",
                new String[] {String.valueOf(songId)});
        
        return result;
    }
    
    /**
     * Updates only an existing row and never creates one, so a song without art keeps reporting
     * the default 1 from isAlbumArtShown.
     */
    public synchronized void setShowAlbumArt(int songId, int val) {
        if(isAlbumArtExist(songId+"")) {
            ContentValues values = new ContentValues();
            values.put("is_show", val);
            mSQLiteDb.update(TABLE_ALBUM_ART, values, "song_id=?",
                    new String[] {String.valueOf(songId)});
        }
    }
    
    /**
     * Defaults to 1, meaning shown, when the song has no row or the read fails.
     */
    public synchronized int isAlbumArtShown(int songId) {
        int val = 1;
        String sql = "select is_show from "+TABLE_ALBUM_ART+" where song_id="+songId;
        Cursor cursor = null;
        
        try {
            cursor = mSQLiteDb.rawQuery(sql, null);
            if(cursor != null && cursor.moveToFirst()) {
                val = cursor.getInt(0);
            }
        } catch (Exception e) {
            val = 1;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        return val;
    }
}
