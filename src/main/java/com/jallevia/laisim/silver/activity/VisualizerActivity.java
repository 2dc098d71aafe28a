/*
 * Shows a full-screen audio visualizer for the player service's MediaPlayer, with a playback
 * control bar that a tap shows or hides and an in-layout chooser for which renderers draw.
 * onCreate binds PlayerService, and when the connection arrives, init links the VisualizerView to
 * the service's player and starts with the point-line renderer. The song title is set on connect
 * and again on each song-info broadcast. The chooser edits mListVisualizerSelected, a list of
 * chooser positions, and its OK button either stacks those renderers at once or, in random mode,
 * starts mUpdateVis on mHandler to swap them on a timer. A ContentObserver on system settings
 * keeps the static systemVolume current.
 */
package com.jallevia.laisim.silver.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.adapter.VisualizerChooserDialogAdapter;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.service.PlayerService;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.visualizer.VisualizerView;
import com.jallevia.laisim.silver.visualizer.renderer.CircleBarRenderer;
import com.jallevia.laisim.silver.visualizer.renderer.CircleRenderer;
import com.jallevia.laisim.silver.visualizer.renderer.PointLineRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VisualizerActivity extends BaseActivity implements GestureDetector.OnGestureListener {

    // ----------------------------------------------------------
    // Variables
    // ----------------------------------------------------------
	private Button mBtnPrev, mBtnPlay, mBtnNext;
	/**
	 * False while the control bar's show or hide animation runs, so taps during it are ignored.
	 * The animation-end listeners set it back to true.
	 */
	private boolean mCanProcessControl = true;
	private TextView mTvOk, mTvSongTitle, mTvShortcut;
	/**
	 * Holds chooser positions into builtInChooser, where 0 is "Random" and 1 to 3 are renderers.
	 * The same list object is handed to the chooser adapter and read by mUpdateVis.
	 */
	private List<Integer> mListVisualizerSelected;
	/**
	 * mIsRandom is set only by the chooser's "Random" entry and read when OK is released.
	 * mIsControlShowing changes only when an animation ends, not when it starts.
	 */
	private boolean mIsChooserShowing, mIsRandom, mIsControlShowing;

    // ----------------------------------------------------------
    // References
    // ----------------------------------------------------------
	private LinearLayout mLayoutChooser, mLayoutControl;

    // ----------------------------------------------------------
    // Customize class
    // ----------------------------------------------------------
	private VisualizerView mVisualizerView;
	private ToastMessage mToast;
	private PlayerService mPlayerService;
    private GestureDetectorCompat mGesture;

    // ----------------------------------------------------------
    // Service
	// ----------------------------------------------------------
    private boolean mIsBoundService;

    // -------------------------------------------------------
    // Overriders
    // -------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws because content
        // was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before setupListeners, since every findViewById there searches
        // this content.
        setContentView(R.layout.activity_visualizer);
        // Binding is asynchronous. onServiceConnected runs later on the main thread, after
        // onCreate returns, so mToast and mListVisualizerSelected exist by the time init uses
        // them.
        doBindService();
        AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Seeds the static systemVolume with the music stream level. The observer registered next
        // keeps it updated.
        systemVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSettingsContentObserver = new SettingsContentObserver(this, new Handler());
        // The true argument also delivers changes for URIs below Settings.System.CONTENT_URI. Any
        // such setting change triggers onChange, not only volume changes.
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI,
                true, mSettingsContentObserver);
        mToast = new ToastMessage(getApplicationContext());
        mGesture = new GestureDetectorCompat(getApplicationContext(), this);
        mListVisualizerSelected = new ArrayList<Integer>();
        setupListeners();
        registerReceiver(mBroadcastUpdateSongInfo, new IntentFilter("com.jallevia.laisim.songinfointent"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        if(mBroadcastUpdateSongInfo != null) unregisterReceiver(mBroadcastUpdateSongInfo);
        if(mIsBoundService) doUnBindService();
        // Drops any queued mUpdateVis, so the random cycle cannot touch the visualizer after the
        // activity is destroyed.
        mHandler.removeCallbacks(mUpdateVis);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mIsBoundService is false only after doUnBindService, so this rebinds only in that case
        // and not on every resume.
        if(!mIsBoundService) doBindService();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches reaching the activity go to the detector. Only a single tap has an effect
        // here, through onSingleTapUp.
        return mGesture.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost open layer first: the chooser, then the control bar, and only
        // then the activity.
        if(mIsChooserShowing) {
            dismissChooser();
        } else if(mIsControlShowing) {
            hideControl();
        } else {
            super.onBackPressed();
        }
    }
    
    // -------------------------------------------------------
    // Initiate
    // -------------------------------------------------------
    public void doBindService() {
        bindService(new Intent(this, PlayerService.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
        // The flag is set as soon as the bind is requested, before any connection is made.
        mIsBoundService = true;
    }

    public void doUnBindService() {
        unbindService(mPlayerServiceConnection);
        mIsBoundService = false;
    }

    private void init(MediaPlayer mp) {
        mVisualizerView = (VisualizerView) findViewById(R.id.visualizerView);
		// If linking fails, a toast is shown and finish() is requested.
		if(!mVisualizerView.link(mp)) {
            // Show a message and close the activity
			mToast.showLongMessage(getString(R.string.visualizer_toast_not_supported));
			finish();
		}
		// Starts with the point-line renderer alone and records position 1, so the chooser opens
		// with "Point Line" marked.
		addSmLineRenderer(false);
		mListVisualizerSelected.add(1);
	}
	
	private void setupListeners() {
		mLayoutChooser = (LinearLayout)findViewById(R.id.layout_visualizer_chooser);
		mLayoutControl = (LinearLayout)findViewById(R.id.layout_visualizer_control);
		// Passes 0.5f for the control bar. The touch listeners below use the same call, with 0.5f
		// on press and 1f on release, as press feedback.
		setAlpha(mLayoutControl, 0.5f);
		mBtnPrev = (Button)findViewById(R.id.btn_prev_visualizer);
		mBtnPlay = (Button)findViewById(R.id.btn_play_pause_visualizer);
		mBtnNext = (Button)findViewById(R.id.btn_next_visualizer);
        mTvSongTitle = (TextView)findViewById(R.id.tv_title_visualizer);
		mTvShortcut = (TextView)findViewById(R.id.tv_shortcut_visualizer);

		mBtnPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback buttons do nothing until the service is connected.
				if(mPlayerService != null)
					mPlayerService.playPrevious();
			}
		});
		
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(mPlayerService != null) {
				    mPlayerService.playNext();
                }
			}
		});
		
		mBtnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mPlayerService != null) {
					// The icon shows the next action: after pausing it becomes the play icon, and
					// after starting it becomes the pause icon.
					if(mPlayerService.isPlaying()) {
						mPlayerService.pause(true);
						mBtnPlay.setBackgroundResource(R.drawable.btn_notification_play);
					} else {
						mPlayerService.start();
						mBtnPlay.setBackgroundResource(R.drawable.btn_notification_pause);
					}
				}
			}
		});
		
		mTvShortcut.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// ACTION_MASK strips the pointer-index bits, so multi-touch variants still match
				// these cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				    // Returning true on ACTION_DOWN is what makes Android deliver the later UP or
				    // CANCEL to this listener.
				    case MotionEvent.ACTION_DOWN:
					    setAlpha(view, 0.5f);
					    return true;
				
				    case MotionEvent.ACTION_UP:
					    setAlpha(view, 1f);
					    // Prevents the chooser from being inflated a second time while it is
					    // already open.
					    if(!mIsChooserShowing) {
					        showChooser();
					    }
					    return true;
					
				    case MotionEvent.ACTION_CANCEL:
					    setAlpha(view, 1f);
					    return true;
				}
				
				return false;
			}
		});
	}

    // -------------------------------------------------------
    // Service Connection
    // -------------------------------------------------------
    private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared. mIsBoundService stays true, so onResume will not
            // rebind.
            mPlayerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayerService = ((PlayerService.LocalBinder)service).getService();
            mIsBoundService = true;

            // init runs on every connection, so each reconnect relinks the visualizer to the
            // service's current player.
            init(mPlayerService.getMediaPlayer());

            Song song = mPlayerService.getCurrentSong();
            if(song != null) {
                // Builds the title as "title-artist", for example "Song-Band". With no current
                // song, both the title and the play button are left as they were.
                mTvSongTitle.setText(song.getTitle() + "-" + song.getArtist());

                if(mPlayerService.isPlaying()) {
                    mBtnPlay.setBackgroundResource(R.drawable.btn_notification_pause);
                } else {
                    mBtnPlay.setBackgroundResource(R.drawable.btn_notification_play);
                }
            }
        }
    };

    // -------------------------------------------------------
    // Receiver
    // -------------------------------------------------------
    private BroadcastReceiver mBroadcastUpdateSongInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored until the service is connected. The song comes from the
            // service, not from the intent's extras.
            if(mPlayerService != null) {
                Song song = mPlayerService.getCurrentSong();
                if(song != null) {
                    mTvSongTitle.setText(song.getTitle() + "-" + song.getArtist());
                }
            }
        }
    };
	
	private void addCircleBarRenderer(boolean combine) {
		Paint paint = new Paint();
		paint.setStrokeWidth(8f);
		paint.setAntiAlias(true);
		// LIGHTEN keeps the lighter of the new and existing pixel for each channel, so the bars
		// brighten whatever is already drawn instead of covering it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		paint.setColor(Color.argb(255, 222, 92, 143));
		CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32, true);
		// true stacks this renderer through addRenderer, and false goes through addUniqueRenderer.
		// The other two add methods below follow the same rule.
		if(combine)
			mVisualizerView.addRenderer(circleBarRenderer);
		else
			mVisualizerView.addUniqueRenderer(circleBarRenderer);
	}
	
	private void addCircleRenderer(boolean combine) {
		Paint paint = new Paint();
		paint.setStrokeWidth(5f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(255, 222, 92, 143));
		CircleRenderer circleRenderer = new CircleRenderer(paint, true);
		if(combine)
			mVisualizerView.addRenderer(circleRenderer);
		else
			mVisualizerView.addUniqueRenderer(circleRenderer);
	}
	
	private void addSmLineRenderer(boolean combine) {
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(3f);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.argb(255, 0, 128, 255));
		PointLineRenderer lineSmRenderer = new PointLineRenderer(linePaint, true);
		if(combine)
			mVisualizerView.addRenderer(lineSmRenderer);
		else
			mVisualizerView.addUniqueRenderer(lineSmRenderer);
	}
	
	/**
	 * index follows the positions in builtInChooser: 1 Point Line, 2 Circle, 3 Circle Bar. Any
	 * other index adds nothing. combine == 1 uses addRenderer, and any other value uses
	 * addUniqueRenderer.
	 */
	private void addVisualizer(int index, int combine) {
		// Both branches map the same index to the same renderer and differ only in the combine
		// flag they pass.
		if(combine == 1) {
			switch(index) {
			    case 1:
				    addSmLineRenderer(true);
				    break;
			
			    case 2:
				    addCircleRenderer(true);
				    break;
				
			    case 3:
				    addCircleBarRenderer(true);
				    break;
			}
		} else {
			switch(index) {
			    case 1:
				    addSmLineRenderer(false);
				    break;
			
			    case 2:
				    addCircleRenderer(false);
				    break;
				
			    case 3:
				    addCircleBarRenderer(false);
				    break;
			}
		}
	}
	
	// Dialog Chooser
	private String[] builtInChooser = {"Random", "Point Line", "Circle", "Circle Bar"};
	
	private void showChooser() {
		// Removes the previous inflation first, so reopening the chooser does not stack a second
		// list inside the layout.
		mLayoutChooser.removeAllViews();
		mLayoutChooser.setVisibility(View.VISIBLE);
		getLayoutInflater().inflate(R.layout.dialog_visualizer_chooser, mLayoutChooser, true);
		final ListView listView = (ListView)findViewById(R.id.list_visualizer_dialog);
		// The adapter gets the live selection list, and setItemsSelected below refreshes it after
		// each tap.
		listView.setAdapter(new VisualizerChooserDialogAdapter(getApplicationContext(), builtInChooser, mListVisualizerSelected));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Tapping "Random" when all 4 positions are selected clears the whole selection.
				// With some entries selected it toggles 0, for example [1] becomes [1, 0] with
				// random on, and a second tap gives [1] with random off. With nothing selected it
				// selects all 4.
				if(pos == 0) {
					if(builtInChooser.length == mListVisualizerSelected.size()) {
						mListVisualizerSelected.clear();
						mIsRandom = false;
					} else {
						mIsRandom = true;
						if(mListVisualizerSelected.size() > 0) {
							if(!mListVisualizerSelected.contains(pos)) {
								mListVisualizerSelected.add(pos);
								mIsRandom = true;
							} else {
								mListVisualizerSelected.remove(Integer.valueOf(pos));
								mIsRandom = false;
							}
						} else {
							for(int i = 0; i < builtInChooser.length; i++) {
								if(!mListVisualizerSelected.contains(i)) {
									mListVisualizerSelected.add(i);
								}
							}
						}
					}
				} else {
					// Renderer entries toggle on each tap and leave mIsRandom unchanged.
					if(!mListVisualizerSelected.contains(pos)) {
						mListVisualizerSelected.add(pos);
					} else {
						mListVisualizerSelected.remove(Integer.valueOf(pos));
					}
				}
				
				((VisualizerChooserDialogAdapter)listView.getAdapter()).setItemsSelected(mListVisualizerSelected);
			}
		});
		
		mTvOk = (TextView)findViewById(R.id.tv_visualizer_dialog_ok);
		mTvOk.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				    case MotionEvent.ACTION_DOWN:
					    setAlpha(v, 0.5f);
					    return true;
				    case MotionEvent.ACTION_UP:
					    setAlpha(v, 1f);
					    dismissChooser();
					
					    // Renderers are cleared on OK even if the selection is empty, which leaves
					    // nothing drawn.
					    mVisualizerView.clearRenderers();
					    if(mIsRandom) {
						    // The pending run is removed before posting, so only one random cycle
						    // is scheduled at a time.
						    mHandler.removeCallbacks(mUpdateVis);
						    mHandler.post(mUpdateVis);
					    } else {
						    mHandler.removeCallbacks(mUpdateVis);
						    // Stacks every selected renderer. For example, [1, 3] draws point line
						    // and circle bar together, while 0 adds nothing.
						    for(Integer operation : mListVisualizerSelected) {
							    addVisualizer(operation, 1);
						    }
					    }
					    return true;
				}
				
				return false;
			}
		});
		
		Animation animation = AnimationUtils.loadAnimation(this.getBaseContext(),
				R.anim.message_box_slide_top_to_bottom_fade_in);
		
		animation.setStartOffset(0);
		mLayoutChooser.startAnimation(animation);
		mIsChooserShowing = true;
	}

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.e("Vidssss", "SHow single");
        // A tap while an animation is running is dropped rather than queued.
        if(mCanProcessControl) {
            if(mIsControlShowing) {
                hideControl();
            } else {
                showControl();
            }
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private void showControl() {
        mCanProcessControl = false;
        mLayoutControl.setVisibility(View.VISIBLE);
        // Visibility is set before the slide-in starts, so the bar is drawn while it animates. The
        // flags change only when the 350 ms animation ends.
        Animation animation = AnimationUtils.loadAnimation(this.getBaseContext(),
                R.anim.slide_bottom_to_top_fade_in);

        animation.setStartOffset(0);
        animation.setDuration(350);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsControlShowing = true;
                mCanProcessControl = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLayoutControl.startAnimation(animation);
    }

    private void hideControl() {
        mCanProcessControl = false;

        // The bar stays visible through the 500 ms slide-out and is made INVISIBLE only when it
        // ends, so it does not vanish before the animation plays.
        Animation animation = AnimationUtils.loadAnimation(this.getBaseContext(),
                R.anim.slide_top_to_bottom_fade_out);

        animation.setStartOffset(0);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayoutControl.setVisibility(View.INVISIBLE);
                mIsControlShowing = false;
                mCanProcessControl = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLayoutControl.startAnimation(animation);
    }
	
	private void dismissChooser() {
		Animation animation = AnimationUtils.loadAnimation(this.getBaseContext(),
				R.anim.message_box_slide_bottom_to_top_fade_out);
		animation.setStartOffset(0);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The chooser's views are cleaned up and hidden only after the fade-out finishes.
				// mIsChooserShowing stays true until then, so back presses and shortcut taps
				// during the fade still treat the chooser as open.
				unbindDrawables(mLayoutChooser);
				mLayoutChooser.setVisibility(View.GONE);
				mIsChooserShowing = false;
			}
		});
		
		mLayoutChooser.startAnimation(animation);
	}
	
	/**
	 * Created on the main thread, so mUpdateVis runs there and can change views directly.
	 */
	private Handler mHandler = new Handler();
	private Runnable mUpdateVis = new Runnable() {

		@Override
		public void run() {
			// The open chooser can empty the selection, and nextInt throws on an empty list, so
			// nothing is picked then and the next try comes after 2000 ms.
			if(mListVisualizerSelected.isEmpty()) {
				mHandler.postDelayed(mUpdateVis, 2000);
				return;
			}
			// Clears before picking, so the renderer that was drawn before does not stay behind.
			mVisualizerView.clearRenderers();
			// A fresh index in 0..size-1. Duplicates in the list raise the odds of that entry
			// being picked.
			int ranIndex = (new Random()).nextInt(mListVisualizerSelected.size());
			// Entry 0 is the "Random" option itself, not a renderer, so nothing is added for it
			// and only the next pick is queued, after 2000 ms.
			if(mListVisualizerSelected.get(ranIndex) == 0) {
				mHandler.removeCallbacks(mUpdateVis);
				mHandler.postDelayed(mUpdateVis, 2000);
				return;
			} else {
				// The chosen renderer is added with combine 0, which goes through
				// addUniqueRenderer.
				addVisualizer(mListVisualizerSelected.get(ranIndex), 0);
			}
			
			Log.e("ranind", ranIndex + "," + mListVisualizerSelected.get(ranIndex));
			
			// Randomly combine the other selected visualizers with the chosen one
			for(Integer i : mListVisualizerSelected) {
				// Compares by value, so every copy of the chosen entry is skipped. Entry 0 passes
				// this test, but addVisualizer adds nothing for it.
				if(!i.equals(mListVisualizerSelected.get(ranIndex))) {
					// nextInt(5) returns 0 to 4 and only 1 adds, so each other selected renderer
					// joins with a one-in-five chance.
					int combine = (new Random()).nextInt(5);
					if(combine == 1) 
						addVisualizer(i, 1);
				}
			}
			// The pick repeats every 15000 ms until the OK handler or onDestroy removes mUpdateVis
			// from mHandler.
			mHandler.postDelayed(mUpdateVis, 15000);
		}
	};

	// SYSTEM VOLUME
	public static int systemVolume = 0;
	/**
	 * Created in onCreate and unregistered in onDestroy through the application context's
	 * ContentResolver.
	 */
	SettingsContentObserver mSettingsContentObserver;
	
	/**
	 * Its onChange writes the outer class's static systemVolume. It does not pass through
	 * mPlayerService.
	 */
	public class SettingsContentObserver extends ContentObserver {
        /**
         * Read once in the constructor. onChange does not read or update it.
         */
        int previousVolume;
        Context context;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;

            AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Reads the music stream level again on each notification, since onChange carries no
            // volume value.
            systemVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

}
