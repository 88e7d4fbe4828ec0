/*
 * Runs the signed-in home screen of a video client. Drawer selections swap fragments into one
 * container, and a single DemoPlayer renders onto a SurfaceView that fills a 30%-height window in
 * portrait and the whole screen in landscape. Channel and movie JSON fetched by background tasks
 * flows through setChannelList and setMoviesList into shared fields such as channelList,
 * playbackUrl and curSelItem, which public getters expose. Device configuration fetched at start
 * sets the polling intervals and report server, then starts the alive heartbeat and the
 * command-manager poll, whose responses can trigger list refreshes or logout. Reminders and
 * favourites live in lists mirrored into JSONArrays.
 */
package com.lantatia.ott.amazetv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lantatia.ott.adapter.SearchListAdapter;
import com.lantatia.ott.broadcast.ConnectivityChangeReceiver;
import com.lantatia.ott.model.SearchDrawerItem;
import com.lantatia.ott.player.DashRendererBuilder;
import com.lantatia.ott.player.DemoPlayer;
import com.lantatia.ott.player.ExtractorRendererBuilder;
import com.lantatia.ott.player.HlsRendererBuilder;
import com.lantatia.ott.player.SmoothStreamingRendererBuilder;
import com.lantatia.ott.player.SmoothStreamingTestMediaDrmCallback;
import com.lantatia.ott.player.WidevineTestMediaDrmCallback;
import com.lantatia.ott.util.AMSSendTask;
import com.lantatia.ott.util.AppUtils;
import com.lantatia.ott.util.NetworkUtil;
import com.lantatia.ott.util.Utils;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own drawer listener, surface callback and player listener. Drawer taps
 * arrive in onDrawerItemSelected, surface lifecycle events in surfaceCreated and surfaceDestroyed,
 * and player state and errors in onStateChanged and onError.
 */
public class HomeActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener,SurfaceHolder.Callback, DemoPlayer.Listener {
    private FragmentDrawer drawerFragment;
    /**
     * Starts as not connected until updateNetworkStatus reports otherwise. The heartbeat, the
     * command poll and the portrait branch of onConfigurationChanged all skip their work while it
     * holds TYPE_NOT_CONNECTED.
     */
    private int networkStatus = NetworkUtil.TYPE_NOT_CONNECTED;
    private FrameLayout fragmentFrameLayout;
    private DrawerLayout slidingDrawerLayout;
    private RelativeLayout noNetworkLayout;
    /**
     * Search results take entry 0 as the icon for channel matches and entry 1 for movie matches.
     */
    private TypedArray navMenuHoverIcons;
    private Toolbar mToolbar;
    private static final int CALENDAR_PERMISSION_REQUEST = 1124;
    ConnectivityChangeReceiver networkReceiver;
    private LinearLayout fullScreenChLayout;
    public RelativeLayout videoParent;

    private SurfaceView surfaceView;
    public RelativeLayout fullscreenPlay;
    private MediaController mediaController;
    public ImageButton playControl;
    public ImageButton channelChange;
    public ImageButton volume;
    public ImageButton brightness;
    public String sessionId;
    public String userName;
    public String password;
    private int contentType;
    private String contentId;
    private String provider;
    private Uri contentUri;
    /**
     * The only player instance. It is null whenever nothing is prepared, and releasePlayer is the
     * one place that sets it back to null.
     */
    private DemoPlayer player;
    /**
     * Start position handed to a newly built player. releasePlayer resets it to 0, so resuming a
     * movie relies on videoDuration instead.
     */
    private long playerPosition;
    /**
     * Set when a player is built or after a player error, so that the next preparePlayer call runs
     * prepare exactly once.
     */
    private boolean playerNeedsPrepare;
    private AspectRatioFrameLayout videoFrame;
    private ProgressBar buffering;

    public JSONArray deviceConfig = null;
    public JSONArray channelList = null;
    /**
     * True from preparePlayer until hideVideoView clears it. releasePlayer leaves it set, and that
     * is how onResume and a network reconnect know to rebuild playback.
     */
    public boolean videoPlaying=false;
    /**
     * Channel chosen on the first channel load when it is non-zero. It is filled from
     * DEFAULT_SERVICE_ASSET_ID in the device configuration.
     */
    public int defaultServiceAssetId=0;
    /**
     * Heartbeat period in seconds. GetDeviceConfig raises any value under 60 to 60 before the
     * heartbeat starts, so the initial 0 is never used as a delay once configuration arrives.
     */
    public int amsAliveTime=0;
    /**
     * Service asset id of the channel whose poster and play button are shown. Taps and search
     * picks compare against it to avoid reselecting the same channel.
     */
    public int curServiceAssetId=0;
    /**
     * Drawer position currently shown. Setting it to -1 forces displayView to rebuild even when
     * the same position is requested again.
     */
    public int curPosition = -1;
    /**
     * Report server in "host:port" form. It stays empty until device configuration supplies
     * TRAP_SERVER_URL, and sendAMS sends nothing unless the value splits into exactly two parts.
     */
    public String trapServerUrl="";
    public boolean waterMarkEnabled=false;
    public ImageView posterImageView;
    public ImageView playIconImageView;
    public boolean imageSet=false;
    public ImageView waterMarkView;
    /**
     * Lets updateNetworkStatus ignore the first connected report, so the first report after launch
     * restores nothing.
     */
    public boolean appInit=false;
    /**
     * Marks a pause made through the play control or forced by a portrait switch. controlPlayback
     * resumes only in this state.
     */
    public boolean videoPaused=false;
    public CommonUtils commonUtils;
    /**
     * Whether the full-screen channel strip is open. Every control that hides the strip clears
     * this flag as well.
     */
    public boolean galleryLaunched=false;
    public boolean scrollViewLaunched=false;
    private ScrollView buttonScrollView;
    public CountDownTimer seekBarTimer;
    public boolean seekbarTimerRunning=false;
    public boolean vodSynopsisLaunched=false;
    public boolean chGridLaunched=false;
    public boolean vodInnerLaunched=false;
    private HorizontalScrollView hsView;
    /**
     * Set when playback starts from the play icon. A switch to portrait uses it to stop playback
     * and return to the poster.
     */
    public boolean isLiveTVPlaying=false;
    /**
     * Set when play forces landscape. onBackPressed takes its full-screen exit branch while it is
     * true.
     */
    public boolean isLandscape=false;
    /**
     * Set by GetVodMovies when the movie list changed while a movie plays full screen. The next
     * back press then reloads the movies screen instead of reopening the synopsis.
     */
    public boolean vodUpdate=false;
    public boolean firstTime=false;
    /**
     * Set in onPause and cleared in onResume. onConfigurationChanged skips portrait handling while
     * it is set, and onResume restarts the command poll only after a real pause.
     */
    public boolean pause=false;

    private SearchListAdapter searchAdapter;
    public SearchView searchView;
    public MenuItem searchItem;
    private ListView searchList;
    private ArrayList<SearchDrawerItem> searchItems;

    public String channelImgUrl;
    public boolean playerStatus=false;
    public String lastPlayedUrl = null;
    /**
     * Channel id that setChannelList reselects when channel data is reloaded after the first load.
     */
    public int lastPlayedChannel = 0;
    public int lastSelectedPosition = 0;
    public String lastPosterImage = null;
    /**
     * Stream URL for the current selection. An empty string makes the play icon show a "not
     * available" alert instead of playing.
     */
    public String playbackUrl="";
    /**
     * Either "CHANNEL" or "MOVIE". It is sent as the command of playback reports and decides
     * whether a movie position is saved and restored.
     */
    public String curSelItem = "";
    private int selItemId=0;
    public String prevSelItem = "";
    public boolean ltvSearch=false;
    public boolean vodSearch=false;
    public boolean catchupSearch=false;
    public String catchupId;

    /**
     *Device screen dimensions
     */

    public int screenType;
    /**
     * Screen width in pixels, captured once at creation. insertPhoto sizes the channel tiles from
     * it.
     */
    public int global_width;
    public int deviceSize;

    /**
     * Saved movie position in milliseconds. It is taken on pause or disconnect and used to seek
     * after playback is rebuilt.
     */
    public long videoDuration = 0;
    /**
     * Remembers whether the video area was visible when the network dropped, so a reconnect shows
     * it again only in that case.
     */
    public boolean isVideoVisible = false;
    private static double videoRescaleRatio = 0.35;

    public String catchupChannels = null;
    public HashMap<Integer, String> catchupEvents = new HashMap<>();
    public ArrayList<Integer> catchupSerId = new ArrayList<>();
    public boolean isCatchupInit = false;
    public JSONObject searchMovie;
    public String searchVodImg;

    /**
     * True while the search action view is expanded. The play icon and a disconnect both collapse
     * it first.
     */
    public boolean isSearchLaunched = false;

    /**
     *Live TV updates
     */
    public String liveTVChannels = null;
    /**
     * Keeps one command response from starting the channel fetch twice. getJSONData resets it, and
     * IS_VOD_UPDATE, at the start of each response.
     */
    public boolean IS_CHANNEL_UPDATE = false;

    /**
     *VOD updates
     */
    public String vodMovies = null;
    public JSONArray moviesList;
    public boolean IS_VOD_UPDATE = false;

    /*EPG updates*/
    public JSONObject EPGChannels = null;
    public int epgIndex = 0;
    public boolean isEpgInit = false;

    /**
     *User profile
     */
    public JSONObject profileData = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the credentials, sizes the screen, binds every view and listener, registers for
        // connectivity changes, shows Home and starts the device configuration fetch. Reminders
        // and favourites are loaded three seconds later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Intent in = getIntent();
        // The launching Intent must carry extras holding sessionId, email and password, because
        // getExtras() is used without a null check.
        sessionId = in.getExtras().getString("sessionId");
        userName = in.getExtras().getString("email");
        password = in.getExtras().getString("password");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Portrait is the default. Only playback and reconnect paths switch to sensor landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        commonUtils = new CommonUtils(HomeActivity.this);
        new Utils(HomeActivity.this);
        navMenuHoverIcons = getResources().obtainTypedArray(R.array.nav_drawer_hover_icons);

        float density = getResources().getDisplayMetrics().density;

        // Store the screen type and the device density
        if (density >= 3) {
            // Density buckets work as follows. A density of 3.0 or more gives type 2 (480), 2.0 to
            // under 3 gives type 1 (320), and 1.5 to under 2 or 1.0 to under 1.5 give type 0 with
            // 240 or 160. For example, 2.625 lands in type 1 with 320. Below 1.0 no branch runs,
            // so both values stay 0.
            screenType = 2;
            deviceSize = 480;
        } else if (density >= 2 && density < 3) {
            screenType = 1;
            deviceSize = 320;
        } else if (density >= 1.5 && density < 2) {
            screenType = 0;
            deviceSize = 240;
        } else if (density >= 1 && density < 1.5) {
            screenType = 0;
            deviceSize = 160;
        }

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        global_width = outMetrics.widthPixels;

        videoParent=(RelativeLayout)findViewById(R.id.videoParent);
        videoFrame=(AspectRatioFrameLayout)findViewById(R.id.video_frame);
        fragmentFrameLayout = (FrameLayout) findViewById(R.id.container_body);
        slidingDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        noNetworkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
        fullScreenChLayout = (LinearLayout)findViewById(R.id.fullScreenChList);
        fullscreenPlay=(RelativeLayout)findViewById(R.id.fullscreen_play_pause);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // Registering the callback lets surfaceCreated attach a player that was prepared before
        // the surface existed.
        surfaceView.getHolder().addCallback(this);
        // This controller adds fast-forward and rewind key handling. Anchoring it to videoParent
        // places it over the video area.
        mediaController = new KeyCompatibleMediaController(this);
        mediaController.setAnchorView(videoParent);
        buffering=(ProgressBar)findViewById(R.id.loading);
        buttonScrollView=(ScrollView) findViewById(R.id.horizontalView);
        hsView = (HorizontalScrollView)findViewById(R.id.chImgScrollView);
        playControl = (ImageButton)findViewById(R.id.videoControl);
        channelChange = (ImageButton) findViewById(R.id.change_channel);
        volume = (ImageButton)findViewById(R.id.volume);
        brightness = (ImageButton)findViewById(R.id.brightness);
        posterImageView = (ImageView)findViewById(R.id.full_imageView);
        playIconImageView = (ImageView)findViewById(R.id.play_imageView);
        waterMarkView = (ImageView)findViewById(R.id.watermark);

        searchList = (ListView) findViewById(R.id.search_list_view);
        searchItems = new ArrayList<SearchDrawerItem>();

        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Wires the drawer into the toolbar. Selections then reach onDrawerItemSelected through
        // the listener set next.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        drawerFragment.setDrawerListener(this);

        // Connectivity broadcasts go to this receiver, which onDestroy unregisters.
        networkReceiver = new ConnectivityChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


        // Closes any open search first. It then refuses an unpurchased channel with a subscription
        // prompt; otherwise it switches to full-screen landscape, starts the player on playbackUrl
        // and reports PLAYSTART.
        playIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSearchLaunched)
                {
                    isSearchLaunched = false;
                    searchList.setVisibility(View.GONE);
                    searchItem.collapseActionView();
                }

                // purchaseStatus is true only for a channel in channelList that requires purchase
                // and is not purchased. Ids not found there fall through to playback.
                if(!purchaseStatus(curServiceAssetId))
                {
                    if (!playbackUrl.equals("")){
                        playIconImageView.setVisibility(View.GONE);
                        hideImageLogo();
                        isLiveTVPlaying = true;
                        // Only channels update lastPlayedChannel, which is the channel the next
                        // reload reselects.
                        if(curSelItem.equals("CHANNEL"))
                            lastPlayedChannel = curServiceAssetId;
                        showVideoView();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        // isLandscape makes the next back press take the full-screen exit path.
                        isLandscape = true;
                        setFullScreen();
                        preparePlayer(true,playbackUrl);
                        sendPlaybackAms(curSelItem,selItemId,"PLAYSTART");
                    }else {
                        commonUtils.showAlert("Channel Playback","Streaming not available currently");
                    }

                }
                else
                    showSubscriptionAlert();
            }
        });


        // Taps on the video area show or hide the overlay controls. toggleControlsVisibility does
        // nothing unless video is playing.
        videoParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleControlsVisibility();
            }
        });

        // Closes the channel strip, then shows the system volume panel without changing the level.
        volume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(galleryLaunched)
                {
                    fullScreenChLayout.setVisibility(View.GONE);
                    galleryLaunched = false;
                }
                showVolumeControl();

            }
        });

        playControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                controlPlayback();
            }
        });

        // Toggles the full-screen channel strip and keeps galleryLaunched in step with it.
        channelChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!galleryLaunched)
                {
                    fullScreenChLayout.setVisibility(View.VISIBLE);
                    galleryLaunched = true;
                }else{
                    fullScreenChLayout.setVisibility(View.GONE);
                    galleryLaunched = false;
                }
            }
        });

        // Shows the brightness bar in place of the button strip and starts its auto-hide timer.
        brightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brightnessBar.setVisibility(View.VISIBLE);
                buttonScrollView.setVisibility(View.GONE);
                fullscreenPlay.setVisibility(View.GONE);

                if(galleryLaunched)
                {
                    fullScreenChLayout.setVisibility(View.GONE);
                    galleryLaunched = false;
                }

                startSeekBarTimer(Config.SEEK_BAR_TIME_OUT);

            }

        });

        // Result taps dispatch on the module code the adapter stores for each row. The "NA"
        // placeholder row shown for no results matches no case and is ignored.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String moduleName = searchAdapter.getType(i);
                int id = searchAdapter.getSerId(i);

                switch (moduleName){

                    case "LTV":
                        ltvSearch(id);
                        searchItem.collapseActionView();
                        break;

                    case "VOD":
                        vodSearch(id);
                        searchItem.collapseActionView();

                        break;

                    case "CATCHUP":
                        String catchupSid = searchAdapter.getcatchupSId(i);
                        catchupSearch(catchupSid);
                        searchItem.collapseActionView();
                        break;
                }

            }
        });


        // Must be assigned before any store or get helper runs, since all of them read this field.
        preferences = getSharedPreferences("com.lantatia.mobile_native.amazetv",
                Context.MODE_PRIVATE);


        // The video area starts at 30% of the screen height.
        resizeQuarterWindow();

        // Home is shown first. curPosition starts at -1, so displayView always builds it.
        displayView(0);

        /**
         * Fetch the device configuration
         */
        new GetDeviceConfig().execute();



        // After three seconds, reminders and movie favourites are fetched. onTick is empty, so
        // only onFinish does anything.
        new CountDownTimer(3000,1500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                fetchReminderList();
                getVodFavourites();

            }
        }.start();

        // Binds the brightness bar to the system brightness setting.
        initSeekBar();
    }

    /**
     * Finds the channel by serviceassetid in channelList. It returns true when the channel's
     * property says isPurchaseRequired and isPurchase is false; for example,
     * {isPurchaseRequired:true, isPurchase:false} gives true. A missing channel, a JSON error or a
     * null channelList yields false, because every exception is caught.
     */
    @SuppressWarnings("ResourceType")
    private boolean purchaseStatus(int selItem){

        boolean purchaseStatus = false;
        JSONObject channelObject = null;

        try {
            for (int i=0; i<channelList.length(); i++){
                JSONObject checkObj = channelList.getJSONObject(i);
                if(checkObj.getInt("serviceassetid")==selItem){
                    channelObject = checkObj;
                    break;
                }
            }

            if(channelObject != null){
                if (channelObject.getJSONObject("property").getBoolean("isPurchaseRequired")){
                    if(channelObject.getJSONObject("property").getBoolean("isPurchaseRequired")){
                        purchaseStatus = !channelObject.getJSONObject("property").getBoolean("isPurchase");
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return purchaseStatus;
    }

    private SeekBar brightnessBar;
    /**
     * Links the brightness bar to SCREEN_BRIGHTNESS. The bar starts at the current system value
     * and writes a new value only when the user lets go.
     */
    private void initSeekBar() {

        brightnessBar = (SeekBar) findViewById(R.id.brighntess_seekBar);
        // 255 matches the 0 to 255 range of the system brightness setting.
        brightnessBar.setMax(255);
        float curBrightnessValue = 0;
        try {
            // If the setting is missing, the bar starts at 0.
            curBrightnessValue = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        brightnessBar.setProgress((int) curBrightnessValue);

        brightnessBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    // Holds the latest progress, so onStopTrackingTouch writes only the final
                    // position.
                    int progress = 0;
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                        progress = progressValue;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                        // Cancelling the hide timer while dragging keeps the bar from disappearing
                        // under the finger.
                        if(seekbarTimerRunning)
                            seekBarTimer.cancel();

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // From Android 6.0, writing system settings needs the user's grant.
                        // Without it, the settings screen for this package opens and the dragged
                        // value is not applied.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(getApplicationContext())) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }else {
                                android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,progress);
                            }
                        }else {
                            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,progress);
                        }

                        // Each release of the bar starts a new hide timer.
                        startSeekBarTimer(Config.SEEK_BAR_TIME_OUT);
                    }
                });
    }

    /**
     * Hides the brightness bar after millisInFuture milliseconds, ticking each second. Each call
     * builds a new timer and stores it in seekBarTimer, so cancelling reaches only the latest one.
     */
    public void startSeekBarTimer(long millisInFuture){

        seekBarTimer = new CountDownTimer(millisInFuture,1000) {
            @Override
            public void onTick(long timeInMillisSeconds) {
                // Tells the drag handler there is a running timer to cancel.
                seekbarTimerRunning = true;
            }

            @Override
            public void onFinish() {
                // Hides the bar only when it is still visible, and clears the running flag only in
                // that case.
                if(brightnessBar.getVisibility() == View.VISIBLE){
                    brightnessBar.setVisibility(View.GONE);
                    seekbarTimerRunning = false;
                }

            }
        }.start();
    }

    /**
     * Pauses a playing player, or resumes one paused through videoPaused, and swaps the button
     * image to match. In any other state nothing happens. The player must be non-null here.
     */
    private void controlPlayback(){

            if(player.getPlayerControl().isPlaying()){
                player.getPlayerControl().pause();
                videoPaused = true;
                playControl.setBackgroundResource(R.drawable.play);
            } else if (videoPaused){
                player.getPlayerControl().start();
                playControl.setBackgroundResource(R.drawable.pause);
                videoPaused = false;
            }

    }
    /**
     * Sequence number in report messages. Only the heartbeat advances it, so playback and logout
     * reports carry the current value unchanged.
     */
    private int seqNo=10000;
    /**
     * Builds a playback report wrapped under "ams" and passes it to sendAMS. The item type becomes
     * the command, the item id the subject, and the action is a value such as PLAYSTART or
     * PLAYSTOP.
     */
    public void sendPlaybackAms(String subjectType,int selItem, String action){

        JSONObject ams = new JSONObject();
        try {

            ams.putOpt("seqNo", seqNo);
            ams.putOpt("command", subjectType);
            // The id travels as a string; for example, 1042 is sent as "1042".
            ams.putOpt("subject", String.valueOf(selItem));
            ams.putOpt("action", action);
            ams.putOpt("sessionId", sessionId);
            ams.putOpt("initiatiatingApp",2);
            ams.putOpt("dateTime",new Date().getTime());
            ams.putOpt("stb", userName);
            ams.putOpt("playPauseCount","0");
            ams.putOpt("offset","0");
            ams.putOpt("info","");

            JSONObject amsObject = new JSONObject();
            amsObject.putOpt("ams",ams);
            sendAMS(trapServerUrl,amsObject.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Acts only while video plays. In landscape with trick mode on, taps toggle the media
     * controller and hide the channel button; with it off, the channel button is shown. In both
     * orientations the button strip and play/pause overlay then flip together, and closing them
     * also closes the channel strip.
     */
    private void toggleControlsVisibility() {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && videoPlaying){
            if(trickModeEnabled){
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    showControls();
                }
                channelChange.setVisibility(View.GONE);
            }else {
                channelChange.setVisibility(View.VISIBLE);
            }

            // The button strip's visibility is the toggle state.
            if(buttonScrollView.getVisibility() == View.VISIBLE){
                buttonScrollView.setVisibility(View.GONE);
                fullscreenPlay.setVisibility(View.GONE);

                if(galleryLaunched)
                {
                    fullScreenChLayout.setVisibility(View.GONE);
                    galleryLaunched = false;
                }

            }
            else {
                fullscreenPlay.setVisibility(View.VISIBLE);
                buttonScrollView.setVisibility(View.VISIBLE);

                // On reopening, the play/pause icon is refreshed from the live player, which must
                // exist here.
                if (player.getPlayerControl().isPlaying()) {
                    playControl.setBackgroundResource(R.drawable.pause);
                } else if (videoPaused) {
                    playControl.setBackgroundResource(R.drawable.play);
                }

            }

        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && videoPlaying){
            // Portrait never offers channel switching or the channel image strip.
            channelChange.setVisibility(View.GONE);
            hsView.setVisibility(View.GONE);

            if(buttonScrollView.getVisibility() == View.VISIBLE) {
                fullscreenPlay.setVisibility(View.GONE);
                buttonScrollView.setVisibility(View.GONE);

                if(galleryLaunched)
                {
                    fullScreenChLayout.setVisibility(View.GONE);
                    galleryLaunched = false;
                }

            } else {
                buttonScrollView.setVisibility(View.VISIBLE);
                fullscreenPlay.setVisibility(View.VISIBLE);

                if (player.getPlayerControl().isPlaying()) {
                    playControl.setBackgroundResource(R.drawable.pause);
                } else if (videoPaused) {
                    playControl.setBackgroundResource(R.drawable.play);
                }
            }
        }
    }

    private void showControls() {
        // show(0) keeps the controller up until it is hidden explicitly.
        mediaController.show(0);
    }

    /**
     * ADJUST_SAME with FLAG_SHOW_UI only displays the system volume panel for the music stream and
     * leaves the level unchanged.
     */
    public void showVolumeControl(){
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }
    /**
     *Resize the layout to the partial window
     */
    private void resizeQuarterWindow(){

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int displayWidth = outMetrics.widthPixels;
        // Uses 30% of the height with the full width; for example, a 1920 px tall screen gives 576
        // px.
        int displayHeight = (int)(outMetrics.heightPixels * 0.3);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth, displayHeight);

        videoParent.setLayoutParams(layoutParams);
    }

    /**
     * Makes the video area the whole display and hides the status bar. resizeQuarterWindow with
     * showStatusBar is the reverse.
     */
    public void setFullScreen(){
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int displayWidth = outMetrics.widthPixels;
        int displayHeight = outMetrics.heightPixels;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth, displayHeight);
        videoParent.setLayoutParams(layoutParams);
        hideStatusBar();
    }

    /**
     * Wires search. Expanding the action sets isSearchLaunched, collapsing it hides the results
     * list, and each text change rebuilds the results.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.action_search:
                        isSearchLaunched = true;
                        break;
                }
                // Return true to allow the action view to expand
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {

                switch(menuItem.getItemId()) {
                    case R.id.action_search:
                        isSearchLaunched = false;
                        searchList.setVisibility(View.GONE);
                        break;

                }
                // Return true to allow the action view to collapse
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                return true;
            }

            @Override
            public boolean onQueryTextChange(String queryText) {
                // Empty text hides the list instead of listing everything.
                if(!TextUtils.isEmpty(queryText))
                    populateSearchResults(queryText);
                else{
                    searchList.setVisibility(View.GONE);
                }

                // Returning false leaves SearchView's default handling in place.
                return false;
            }
        });

        // Close clears the flag and hides the results. Returning false lets SearchView run its own
        // close behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.e("search","close");
                isSearchLaunched = false;
                searchList.setVisibility(View.GONE);

                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Landscape stretches the video area over the display, hides the action bar and shows the
     * channel controls. Portrait is handled only while connected and not paused: live playback
     * drops back to the poster, the controls hide unless video still plays, the area shrinks to
     * 30% and the channel strip closes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int displayWidth = outMetrics.widthPixels;


        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            Log.e("Action Bar","on config landscape");
            // set to full screen
            int displayHeight = outMetrics.heightPixels;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth, displayHeight);
            videoParent.setLayoutParams(layoutParams);
            hideActionBar();
            channelChange.setVisibility(View.VISIBLE);
            hsView.setVisibility(View.VISIBLE);

        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && networkStatus != NetworkUtil.TYPE_NOT_CONNECTED && !pause){
            Log.e("Action Bar","on config portrait");
            // set to partial screen

            if(isLiveTVPlaying) {
                // Stops playback and restores the poster saved in channelImgUrl. videoPaused is
                // set so the control shows the play icon.
                releasePlayer();
                hideVideoView();
                videoPlaying = false;
                showImageLogo(channelImgUrl);
                isLiveTVPlaying = false;
                videoPaused = true;

                playControl.setBackgroundResource(R.drawable.play);
            }

            if(!videoPlaying) {
                fullscreenPlay.setVisibility(View.GONE);
                buttonScrollView.setVisibility(View.GONE);
            }

            // The video area returns to 30% height, and the action bar and drawer unlock through
            // showActionBar.
            resizeQuarterWindow();
            channelChange.setVisibility(View.GONE);
            showActionBar();
            hsView.setVisibility(View.GONE);
            scrollViewLaunched = false;
            fullScreenChLayout.setVisibility(View.GONE);
            galleryLaunched = false;


        }
    }

    /**
     * Back closes the drawer first. In portrait it unwinds the current fragment's inner state
     * (synopsis, inner movie page, channel grid, catch-up page) before going Home; on Home it
     * either resets the title or asks to exit. In landscape it stops playback, restores the status
     * bar and portrait, and on the movies screen either reloads the list after vodUpdate or
     * reopens the synopsis.
     */
    @Override
    public void onBackPressed() {
        if (slidingDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            slidingDrawerLayout.closeDrawers();
        }else if(!isLandscape){
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
            if(fragment instanceof VodFragment){
                 if(vodSynopsisLaunched)
                {
                    vodSynopsisLaunched = false;
                    // fromInner selects which of the fragment's two synopsis closers runs.
                    if(((VodFragment)fragment).fromInner)
                        ((VodFragment)fragment).hideSynopsis();
                    else
                        ((VodFragment)fragment).hideSynop();

                }else if(vodInnerLaunched){
                     vodInnerLaunched = false;
                     ((VodFragment)fragment).goBack();
                 }else{
                     displayView(0);
                 }
            }else if(fragment instanceof HomeFragment && chGridLaunched){
                chGridLaunched = false;
                ((HomeFragment)fragment).hideChGrid();

            }else if(fragment instanceof CatchupFragment && isCatchupInit){

                ((CatchupFragment) fragment).goBack();

            }else if(!(fragment instanceof HomeFragment)) {
                displayView(0);

            }else {
                // On HomeFragment with curPosition above 0 (for example 1, Live TV), only the
                // title and position reset, because both positions use the same fragment type.
                if(curPosition >0) {
                    curPosition=0;
                    try {
                        getSupportActionBar().setTitle(R.string.title_home);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                else {


                    // Exiting needs confirmation; "no" just dismisses the dialog.
                    new AlertDialog.Builder(HomeActivity.this)
                            .setTitle("Exit App")
                            .setMessage("Are you sure you want to close the application?")
                            .setPositiveButton(R.string.exit_app_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }

                            })
                            .setNegativeButton(R.string.exit_app_no, null).show();
                }
            }
        }else{
            isLandscape = false;
            releasePlayer();
            if(mediaController.isShowing())
                mediaController.hide();
            hideVideoView();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
            if(fragment instanceof VodFragment){
                // Setting curPosition to -1 makes displayView(2) rebuild the movies screen.
                if(vodUpdate) {
                    vodUpdate = false;
                    curPosition = -1;
                    displayView(2);
                }else {
                    ((VodFragment) fragment).showVodSynopsis();
                }
            }

            showStatusBar();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

    }

    /**
     * Stores userName as the previous user. It then removes the pending command poll and heartbeat
     * posts and unregisters the receiver that onCreate registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        setPrevUserName(userName);
        cmdHandler.removeCallbacks(runnable);
        stopAmsTimer();
        unregisterReceiver(networkReceiver);

    }

    /**
     * Saves a movie's position before releasing the player. videoPlaying stays true, so onResume
     * rebuilds playback; the command poll stops while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoPlaying){
            if (curSelItem.equals("MOVIE") && player != null)
                videoDuration = player.getCurrentPosition();
            releasePlayer();
        }
        pause=true;
        stopCmdManager();

    }

    /**
     * Rebuilds playback in landscape when video was playing and seeks movies to the saved
     * position.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoPlaying){
            playControl.setBackgroundResource(R.drawable.pause);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            preparePlayer(true,playbackUrl);
            if (curSelItem.equals("MOVIE"))
                player.seekTo(videoDuration);
        }
        // The poll restarts here only after onPause has run; its first start comes from
        // GetDeviceConfig.
        if(pause){
            startCmdManager();
            pause=false;

        }


    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    public String getSessionId(){
        return sessionId;
    }

    /**
     * Trick mode marks seekable movie playback. Channel selections turn it off and vodSearch turns
     * it on.
     */
    public void setTrickModeState(boolean state){
        trickModeEnabled = state;
    }

    public boolean trickModeEnabled=false;
    /**
     * Maps drawer positions to screens. Positions 0 (Home) and 1 (Live TV) both show HomeFragment
     * with the video area, and 2 to 6 show movies, catch-up, reminders, EPG and profile without
     * it. Position 7 opens change-password and 8 asks to log out. Nothing happens when position
     * equals curPosition.
     */
    private void displayView(int position) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);

        if(curPosition != position) {
            curPosition=position;
            final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_body);

            // Every screen change returns the device to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            if (position == 0) {
                videoParent.setVisibility(View.VISIBLE);
                fragment = new HomeFragment();
                title = getString(R.string.title_home);
            } else if (position == 1) {
                videoParent.setVisibility(View.VISIBLE);
                fragment = new HomeFragment();
                title = getString(R.string.title_live_tv);
            } else if (position == 2) {
                videoParent.setVisibility(View.GONE);
                // Reapplying channelList runs setChannelList's reload path once ltvInit is set.
                // That path reselects lastPlayedChannel, stops video and shows the poster; it
                // returns at once while the list is null.
                setChannelList(channelList);
                fragment = new VodFragment();
                title = getString(R.string.title_movies);
            } else if (position == 3) {
                videoParent.setVisibility(View.GONE);
                setChannelList(channelList);
                fragment = new CatchupFragment();
                title = getString(R.string.title_catchup);
            } else if (position == 4) {
                videoParent.setVisibility(View.GONE);
                setChannelList(channelList);
                fragment = new RemindersFragment();
                title = getString(R.string.title_reminders);
            } else if (position == 5) {

                videoParent.setVisibility(View.GONE);
                setChannelList(channelList);
                fragment = new EPGFragment();
                title = getString(R.string.title_epg);

            } else if (position == 6) {
                videoParent.setVisibility(View.GONE);
                setChannelList(channelList);
                fragment = new ProfileFragment();
                title = getString(R.string.my_profile_screen_header);

            } else if (position == 7) {
                // Reset so the same drawer entry can be picked again after coming back from the
                // other activity.
                curPosition = -1;
                // Screens that show no video area keep it hidden behind the dialog or activity. A
                // movies screen with its synopsis open is left as is.
                if (currentFragment instanceof RemindersFragment ||
                        currentFragment instanceof EPGFragment ||
                        currentFragment instanceof ProfileFragment ||
                        (currentFragment instanceof VodFragment && !vodSynopsisLaunched)) {
                    videoParent.setVisibility(View.GONE);
                }

                Intent intent = new Intent(this, ChangePasswordActivity.class);
                intent.putExtra("sessionId", sessionId);
                intent.putExtra("email", userName);
                intent.putExtra("password", password);

                // The outcome arrives in onActivityResult under CHANGEPASSWORD_REQUEST.
                startActivityForResult(intent, Config.CHANGEPASSWORD_REQUEST);

            } else if (position == 8) {
                if (currentFragment instanceof RemindersFragment ||
                        currentFragment instanceof EPGFragment ||
                        currentFragment instanceof ProfileFragment ||
                        (currentFragment instanceof VodFragment && !vodSynopsisLaunched)) {
                    videoParent.setVisibility(View.GONE);
                }

                confirmLogout();
                curPosition=-1;

            }

            // Positions 7 and 8 leave fragment null, so the container and title stay unchanged.
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                getSupportActionBar().setTitle(title);
            }
        }
    }

    /**
     * On confirm, stops the heartbeat, reports LOGOUT, turns off remember-password, opens sign-in
     * and finishes this activity. "No" only dismisses.
     */
    private void confirmLogout(){
        new AlertDialog.Builder(this)
                .setTitle("Logout")
                .setMessage("Do you really want to logout and login as another user?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopAmsTimer();
                        sendLogoutAms();
                        resetRememberPassword();
                        Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                        startActivity(i);
                        finish();
                    }

                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Logout report with SYSTEM as both command and subject, plus the device type and the OS
     * release, for example "Android v9".
     */
    private void sendLogoutAms() {
        JSONObject ams=new JSONObject();
        try{
            ams.putOpt("seqNo",seqNo);
            ams.putOpt("command","SYSTEM");
            ams.putOpt("subject","SYSTEM");
            ams.putOpt("action","LOGOUT");
            ams.putOpt("sessionId",sessionId);
            ams.putOpt("initiatiatingApp",1);
            ams.putOpt("dateTime",new Date().getTime());
            ams.putOpt("stb", userName);
            ams.putOpt("subDeviceType","Mobile");
            ams.putOpt("subDeviceOS","Android v"+ Build.VERSION.RELEASE);

            JSONObject amsObject=new JSONObject();
            amsObject.putOpt("ams",ams);
            sendAMS(trapServerUrl, amsObject.toString());

        }catch (JSONException exception){
            exception.printStackTrace();
        }
    }

    // Player

    private DemoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(this, "Amaze TV");
        // Builds the renderer pipeline for the contentType set by preparePlayer. Smooth Streaming
        // and DASH get their DRM callbacks, HLS gets its own builder, and TYPE_OTHER gets the
        // extractor builder.
        switch (contentType) {
            case Util.TYPE_SS:
                return new SmoothStreamingRendererBuilder(this, userAgent, contentUri.toString(),new SmoothStreamingTestMediaDrmCallback()
                        );
            case Util.TYPE_DASH:
                return new DashRendererBuilder(this, userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback(contentId, provider));
            case Util.TYPE_HLS:
                return new HlsRendererBuilder(this, userAgent, contentUri.toString());
            case Util.TYPE_OTHER:
                return new ExtractorRendererBuilder(this, userAgent, contentUri);
            default:
                // Any other type throws IllegalStateException.
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Picks the string that ExoPlayer's Util.inferContentType classifies: "." plus the given
     * extension, or else the URI's last path segment. preparePlayer passes extensions that include
     * their dot, so ".m3u8" becomes "..m3u8", which still ends in ".m3u8" and maps to HLS.
     */
    private static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        return Util.inferContentType(lastPathSegment);
    }

    /**
     * Keeps the screen on, then, for a non-null URL: infers the stream type, builds a player if
     * none exists, prepares it once, attaches the surface and sets play-when-ready. A null URL
     * only shows an alert.
     */
    public void preparePlayer(boolean playWhenReady,String url) {

        turnKeepScreenOn();

        if(url == null){
            commonUtils.showAlert("Channel Playback","Streaming not available currently");
        }else {
            contentUri = Uri.parse(url);
            if (url.endsWith(".mp4")) {
                contentType = inferContentType(contentUri, ".mp4");
            } else if (url.endsWith(".m3u8")) {
                contentType = inferContentType(contentUri, ".m3u8");
            } else {
                contentType = inferContentType(contentUri, null);
            }
            // An existing player is reused as is, so a new URL takes effect only after
            // releasePlayer has nulled the player. Channel switching therefore releases the player
            // first.
            if (player == null) {
                player = new DemoPlayer(getRendererBuilder());
                player.addListener(this);
                // playerPosition is 0 after any release, so a fresh player starts from the
                // beginning.
                player.seekTo(playerPosition);
                playerNeedsPrepare = true;
                mediaController.setMediaPlayer(player.getPlayerControl());
                mediaController.setEnabled(true);

            }
            if (playerNeedsPrepare) {
                player.prepare();
                playerNeedsPrepare = false;

            }
            // Attaching here covers a surface that already exists; surfaceCreated covers one that
            // appears later.
            player.setSurface(surfaceView.getHolder().getSurface());
            player.setPlayWhenReady(playWhenReady);
            videoPlaying = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the player before the surface goes away.
            player.blockingClearSurface();
        }
    }

    /**
     * Logs a readable state string. READY also clears the black background that releasePlayer put
     * on the surface, so video frames become visible.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch(playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                surfaceView.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                text += "unknown";
                break;
        }
        AppUtils.writeDebugLog("Player State",text);
    }

    /**
     * Chooses a message only for DRM support failures and decoder query failures and shows it as a
     * toast. Whatever the error, the player is flagged for re-preparation.
     */
    @Override
    public void onError(Exception e) {
        String errorString = null;
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // Below API 18, DRM is reported as unsupported outright. Otherwise the exception's
            // reason chooses between "unsupported scheme" and "unknown".
            errorString = getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
        } else if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            // Only a decoder init failure that has no decoder name and whose cause is a decoder
            // query error gets a message.
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    errorString = getString(R.string.error_querying_decoders);
                }
            }
        }
        if (errorString != null) {
            Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
        }
        // The next preparePlayer call on the kept player runs prepare again.
        playerNeedsPrepare = true;
    }

    /**
     * Reapplies the video area size for the current orientation whenever the stream's size
     * changes.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setFullScreen();
        else
            resizeQuarterWindow();

    }

    /**
     * Return the current screen type
     */

    public int getScreenType(){
        return screenType;
    }
    public JSONArray getChannelList(){
        return channelList;
    }

    public int getCurServiceAssetId(){
        return curServiceAssetId;
    }
    public void setCurServiceAssetId(int data){
        curServiceAssetId=data;
    }

    public void setPlaybackUrl(String url){
        playbackUrl = url;
    }

    public void setMoviesList(JSONArray moviesList){
        this.moviesList = moviesList;
    }
    public JSONArray getMoviesList(){
        return this.moviesList;
    }

    /**
     * On disconnect, closes search, locks rotation, hides the video and content, saves a movie's
     * position, releases the player and shows the no-network layout. On reconnect, the first
     * report only sets appInit; later reports restore the layout, and if video was playing they
     * rebuild it in landscape with movies paused at the saved position.
     */
    public void updateNetworkStatus(int data){
        networkStatus=data;

        if(networkStatus == NetworkUtil.TYPE_NOT_CONNECTED) {
            if(isSearchLaunched) {
                isSearchLaunched = false;
                searchList.setVisibility(View.GONE);
                searchItem.collapseActionView();
            }
            // NOSENSOR stops sensor rotation while the no-network layout is up.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            if(videoParent.getVisibility() == View.VISIBLE)
                isVideoVisible = true;

            videoParent.setVisibility(View.GONE);

            if(videoPlaying){
                if (curSelItem.equals("MOVIE")){
                    if(player != null) {
                        videoDuration = player.getCurrentPosition();
                    }
                }
                releasePlayer();

            }
            // An open media controller is hidden so it does not float over the no-network layout.
            if(trickModeEnabled) {
                if (mediaController.isShowing()) {
                    mediaController.hide();
                }
            }
            fragmentFrameLayout.setVisibility(View.GONE);
            hideActionBar();
            noNetworkLayout.setVisibility(View.VISIBLE);

        }else{
            if(!appInit)
                appInit=true;
            else{

                noNetworkLayout.setVisibility(View.GONE);

                if(isVideoVisible)
                videoParent.setVisibility(View.VISIBLE);
                fragmentFrameLayout.setVisibility(View.VISIBLE);

                if(videoPlaying){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                    preparePlayer(true, playbackUrl);
                    // Movies come back paused at videoDuration with the play icon shown.
                    if (curSelItem.equals("MOVIE")) {
                        player.seekTo(videoDuration);
                        player.getPlayerControl().pause();
                        playControl.setBackgroundResource(R.drawable.play);
                    }

                    hideActionBar();
                    if (trickModeEnabled) {
                        if (!mediaController.isShowing()) {
                            mediaController.show(0);
                        }
                    }
                }else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    showActionBar();
                }
            }
        }

    }
    /**
     * Hiding the action bar also locks the drawer closed; showActionBar reverses both.
     */
    public void hideActionBar(){
        getSupportActionBar().hide();
        slidingDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showActionBar(){

        getSupportActionBar().show();
        slidingDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void setCurSelItem(String subjectType){
        curSelItem=subjectType;

    }

    public void setCurSelItemId(int id){
        selItemId=id;
    }

    public void setVodinnerStatus(boolean status){
        vodInnerLaunched=status;
    }
    /**
     * When false, the next setChannelList treats its input as a first load: default channel, check
     * for a removed channel, channel strip rebuild. When true, it runs the reload that reselects
     * lastPlayedChannel.
     */
    public boolean ltvInit=false;

    /**
     * Set the channel list and reset the current channel selection
     * @param channelArray
     */
    public void setChannelList(JSONArray channelArray){

        // The id selected before this call, used to check whether a playing channel survives in
        // the new list.
        int id = curServiceAssetId;

        // A null array leaves everything unchanged.
        if (channelArray == null) {
            return;
        }
        if (!ltvInit){
            channelList=channelArray;
            try{
                JSONObject resetChannelObj = null;
                ltvInit=true;
                // The first load picks the configured default channel when one is set, else the
                // first entry; a default missing from the list also falls back to the first entry.
                // An empty array throws at getJSONObject(0), which is caught below after
                // channelList and ltvInit are already set.
                if (defaultServiceAssetId != 0){
                    for (int i=0; i<channelArray.length(); i++){
                        JSONObject channelObj = channelArray
                                .getJSONObject(i);
                        if(channelObj.getInt("serviceassetid")==defaultServiceAssetId){
                            curServiceAssetId=defaultServiceAssetId;
                            resetChannelObj = channelObj;
                            break;
                        }
                    }
                }else {

                    resetChannelObj = channelArray.getJSONObject(0);
                    curServiceAssetId = resetChannelObj.getInt("serviceassetid");
                }

                if (resetChannelObj == null){
                    resetChannelObj = channelArray.getJSONObject(0);
                    curServiceAssetId = resetChannelObj.getInt("serviceassetid");
                }


                selItemId=resetChannelObj.getInt("serviceassetid");
                curSelItem="CHANNEL";

                JSONArray imageArray = resetChannelObj
                        .getJSONArray("image");
                String imgUrl = "";

                // The first image named "Poster" wins; the URL stays empty if there is none.
                for (int j = 0; j < imageArray.length(); j++) {
                    JSONObject imageObj = imageArray.getJSONObject(j);
                    if(imageObj.getString("name").equals("Poster")) {
                        imgUrl = imageObj.getString("url");
                        break;
                    }

                }

                JSONArray providersArray = resetChannelObj
                        .getJSONArray("streamProfile");

                String streamUrl = "";
                // The loop has no break, so the last "Global" or "Local" profile wins; for
                // example, [Global, Local] yields Local's first urltype value. Other names are
                // skipped, and if none matches the URL stays "".
                for (int j = 0; j < providersArray.length(); j++) {
                    JSONObject provObj = providersArray.getJSONObject(j);

                    if(provObj.getString("name").equals("Global")){
                        JSONArray urlType = provObj.getJSONArray("urltype");
                        JSONObject urlTypeObj = urlType.getJSONObject(0);
                        streamUrl = urlTypeObj.getString("value");
                    }else if(provObj.getString("name").equals("Local")){
                        JSONArray urlType = provObj.getJSONArray("urltype");
                        JSONObject urlTypeObj = urlType.getJSONObject(0);
                        streamUrl = urlTypeObj.getString("value");
                    }
                }

                playbackUrl = streamUrl;

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                // Only the home screen is touched. An idle portrait screen shows the new poster;
                // otherwise playback stops if the previous channel is gone.
                if(fragment instanceof HomeFragment){
                    if(!isLiveTVPlaying && !isLandscape) {

                        hideVideoView();
                        setTrickModeState(false);

                        if (!imgUrl.equals(""))
                            showImageLogo(imgUrl);
                        else
                            showImageLogo("DEFAULT");

                    }else {

                        // Stop playback if the channel that was playing is no longer in the list
                        boolean contains = false;
                        for (int i = 0;i<channelList.length(); i++){
                            JSONObject checkObj = channelList.getJSONObject(i);
                            if(checkObj.getInt("serviceassetid")==id) {
                                contains = true;
                                break;
                            }
                        }

                        if(!contains){
                            isLandscape = false;
                            releasePlayer();
                            hideVideoView();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            commonUtils.showAlert("Channel Update","Current watching service has been unsubscribed, hence playback has been stopped.");
                        }
                    }
                }

            }catch (JSONException e){
                e.printStackTrace();
            }

            // The channel strip is rebuilt only on the first-load path.
            populateFullScreenChannels(channelArray);


        }else {
            // The reload path reselects the last played channel, or the first one, and then always
            // stops video, shows its poster and returns to portrait.
            channelList=channelArray;

            try{
                JSONObject resetChannelObj = null;

                for (int i=0; i<channelArray.length(); i++){
                    JSONObject channelObj = channelArray.getJSONObject(i);
                    int servId = channelObj.getInt("serviceassetid");
                    if(servId == lastPlayedChannel){
                        resetChannelObj = channelArray
                                .getJSONObject(i);
                        curServiceAssetId = channelObj.getInt("serviceassetid");
                        break;
                    }

                }

                if (resetChannelObj == null){
                    resetChannelObj = channelArray.getJSONObject(0);
                    curServiceAssetId = resetChannelObj.getInt("serviceassetid");
                }


                selItemId=resetChannelObj.getInt("serviceassetid");
                curSelItem="CHANNEL";

                JSONArray imageArray = resetChannelObj
                        .getJSONArray("image");
                String imgUrl = "";

                for (int j = 0; j < imageArray.length(); j++) {
                    JSONObject imageObj = imageArray.getJSONObject(j);
                    if(imageObj.getString("name").equals("Poster")) {
                        imgUrl = imageObj.getString("url");
                        break;
                    }

                }

                JSONArray providersArray = resetChannelObj
                        .getJSONArray("streamProfile");

                String streamUrl = "";
                for (int j = 0; j < providersArray.length(); j++) {
                    JSONObject provObj = providersArray.getJSONObject(j);

                    if(provObj.getString("name").equals("Global")){
                        JSONArray urlType = provObj.getJSONArray("urltype");
                        JSONObject urlTypeObj = urlType.getJSONObject(0);
                        streamUrl = urlTypeObj.getString("value");
                    }else if(provObj.getString("name").equals("Local")){
                        JSONArray urlType = provObj.getJSONArray("urltype");
                        JSONObject urlTypeObj = urlType.getJSONObject(0);
                        streamUrl = urlTypeObj.getString("value");
                    }
                }

                playbackUrl = streamUrl;
                setTrickModeState(false);
                hideVideoView();
                if (!imgUrl.equals(""))
                    showImageLogo(imgUrl);
                else
                    showImageLogo("DEFAULT");

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);


            }catch (JSONException e){
                e.printStackTrace();
            }


        }

    }

    /**
     * Clears the full-screen channel strip and adds one tile per channel in list order.
     */
    private void populateFullScreenChannels(JSONArray channelArray){

        fullScreenChLayout.removeAllViews();
        try{
            for (int i=0;i<channelArray.length();i++){
                JSONObject channelObj = channelArray.getJSONObject(i);
                // The id is read as a string and parsed, so a numeric or string serviceassetid
                // both work.
                int serviceId = Integer.parseInt(channelObj.optString("serviceassetid"));
                JSONArray imageArray = channelObj.getJSONArray("image");

                fullScreenChLayout.addView(insertPhoto(serviceId,imageArray));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Builds one channel tile sized by screen type and width. It loads the channel's Icon image
     * through Picasso, or the default drawable when there is none, and wires a tap that switches
     * playback to that channel.
     */
    View insertPhoto(int serviceId,JSONArray imageArray){

        LinearLayout layout = new LinearLayout(this);
        // Three tiles fit across the screen; for example, 1080 px gives 360 px each.
        int layWidth = getWidth()/3;

        // Tile heights: type 2 uses 340 at width 1080 and 460 otherwise, type 1 uses 220 at 720
        // and 340 otherwise, and type 0 uses 125. For example, type 1 on a 1080 px wide screen
        // gives a 360×340 tile.
        if(getScreenType() == 2) {
            if(getWidth() == 1080)
                layout.setLayoutParams(new LinearLayout.LayoutParams(layWidth, 340));
            else
                layout.setLayoutParams(new LinearLayout.LayoutParams(layWidth, 460));
        }else if(getScreenType() == 1){
            if (getWidth() == 720)
                layout.setLayoutParams(new LinearLayout.LayoutParams(layWidth, 220));
            else
                layout.setLayoutParams(new LinearLayout.LayoutParams(layWidth, 340));
        }
        else
            layout.setLayoutParams(new LinearLayout.LayoutParams(layWidth, 125));

        layout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(this);

        // Image boxes follow the same cases: 350×320 or 470×450 for type 2, 230×210 or 340×320 for
        // type 1, and 150×115 otherwise.
        if(getScreenType() == 2) {
            if(getWidth() == 1080)
                imageView.setLayoutParams(new LinearLayout.LayoutParams(350, 320));
            else
                imageView.setLayoutParams(new LinearLayout.LayoutParams(470, 450));
        }else if(getScreenType() == 1){
            if(getWidth()==720)
                imageView.setLayoutParams(new LinearLayout.LayoutParams(230, 210));
            else
                imageView.setLayoutParams(new LinearLayout.LayoutParams(340, 320));
        }
        else
            imageView.setLayoutParams(new LinearLayout.LayoutParams(150, 115));

        // FIT_XY stretches the logo to the fixed box.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);

        String iconUrl = "";
        String posterUrl = "";

        try{

            for (int i=0; i<imageArray.length(); i++){
                JSONObject imageObj = imageArray.getJSONObject(i);

                if(imageObj.getString("name").equals("Icon"))
                    iconUrl = imageObj.getString("url");
                else if(imageObj.getString("name").equals("Poster"))
                    posterUrl = imageObj.getString("url");
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        if(getScreenType() >= 1){

            if(!iconUrl.equals("")){

                Picasso.with(HomeActivity.this).
                        load(iconUrl).into(imageView);
            }else{

                Picasso.with(HomeActivity.this).
                        load(R.drawable.default_tv_icon).into(imageView);
            }

        }else {

            if(!iconUrl.equals("")){

                Picasso.with(HomeActivity.this).
                        load(iconUrl).into(imageView);
            }else{

                Picasso.with(HomeActivity.this).
                        load(R.drawable.default_tv_icon).into(imageView);
            }
        }

        // The view id carries the serviceassetid so the tap handler can look the channel up.
        imageView.setId(serviceId);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int servId = view.getId();

                // Tapping the channel already selected only shows a toast.
                if(servId != getCurServiceAssetId()){
                    try{
                        JSONObject resetChannelObj = null;
                        JSONArray channelArray = getChannelList();

                        for (int i=0; i<channelArray.length(); i++){
                            JSONObject channelObj = channelArray
                                    .getJSONObject(i);
                            if(channelObj.getInt("serviceassetid")==servId){
                                resetChannelObj = channelObj;

                                break;
                            }

                        }

                        JSONArray images = resetChannelObj
                                .getJSONArray("image");
                        String iconUrl = "DEFAULT";

                        for (int j = 0; j < images.length(); j++) {
                            JSONObject imgType = images.getJSONObject(j);
                            if(imgType.getString("name").equals("Poster")) {
                                iconUrl = imgType.getString("url");
                                break;
                            }

                        }

                        JSONArray providers = resetChannelObj
                                .getJSONArray("streamProfile");

                        String streamUrl = null;
                        for (int j = 0; j < providers.length(); j++) {
                            JSONObject prov = providers.getJSONObject(j);
                            if(prov.getString("name").equals("Global")){
                                JSONArray urlType = prov.getJSONArray("urltype");
                                JSONObject urlTypeObj = urlType.getJSONObject(0);
                                streamUrl = urlTypeObj.getString("value");
                            }else if(prov.getString("name").equals("Local")){
                                JSONArray urlType = prov.getJSONArray("urltype");
                                JSONObject urlTypeObj = urlType.getJSONObject(0);
                                streamUrl = urlTypeObj.getString("value");
                            }

                            // Called inside the loop, so playbackUrl ends as the last matching
                            // profile's URL, or null when no profile matches. An empty profile
                            // list leaves it unchanged.
                            setPlaybackUrl(streamUrl);
                        }
                        channelImgUrl = iconUrl;
                        setCurSelItem("CHANNEL");
                        playControl.setBackgroundResource(R.drawable.pause);

                        setCurSelItemId(resetChannelObj.getInt("serviceassetid"));
                        setCurServiceAssetId(resetChannelObj.getInt("serviceassetid"));
                        lastPlayedChannel = servId;
                        setTrickModeState(false);
                        // Releasing first makes preparePlayer build a new player for the new URL.
                        releasePlayer();
                        preparePlayer(true, playbackUrl);

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }else
                    Toast.makeText(getApplicationContext(),"Selected channel playback is in progress",Toast.LENGTH_SHORT).show();

            }
        });

        // Returning false lets the click still fire.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        layout.addView(imageView);
        return layout;
    }

    /**
     * Shows the poster and play icon. "DEFAULT" and "DEFAULT_MOVIE" select bundled drawables, and
     * any other value loads as a URL. The value is kept in channelImgUrl so a portrait switch can
     * restore the poster.
     */
    public void showImageLogo(String iconUrl){
        posterImageView.setVisibility(View.VISIBLE);
        playIconImageView.setVisibility(View.VISIBLE);

        channelImgUrl = iconUrl;

        if(iconUrl.equals("DEFAULT"))
            Picasso.with(HomeActivity.this).
                    load(R.drawable.default_tv_icon).into(posterImageView);
        else if(iconUrl.equals("DEFAULT_MOVIE"))
            Picasso.with(HomeActivity.this).
                    load(R.drawable.default_movie_icon).into(posterImageView);
        else
        Picasso.with(HomeActivity.this).
                load(iconUrl).into(posterImageView);

        imageSet = true;
    }

    public void hideImageLogo(){
        posterImageView.setVisibility(View.GONE);
        playIconImageView.setVisibility(View.GONE);

        imageSet = false;
    }

    /**
     * Below API 15 nothing changes.
     */
    public void showVideoView(){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            videoFrame.setVisibility(View.VISIBLE);

            if(waterMarkEnabled)
                waterMarkView.setVisibility(View.VISIBLE);

            videoParent.setBackgroundColor(Color.BLACK);

        }
    }

    /**
     * Hides the video and loading spinner, reports PLAYSTOP only if something was playing,
     * releases the player and hides the watermark when it is enabled. With nothing playing, it
     * only hides views.
     */
    public void hideVideoView(){
        videoFrame.setVisibility(View.GONE);
        buffering.setVisibility(View.GONE);

        //Stop playback if playing

        if(videoPlaying){
            sendPlaybackAms(curSelItem,selItemId,"PLAYSTOP");
            videoPlaying = false;
        }

        releasePlayer();

        if(waterMarkEnabled)
            waterMarkView.setVisibility(View.GONE);

        videoParent.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Clears keep-screen-on. When a player exists, it blackens the surface, zeroes playerPosition,
     * releases the player and nulls it. videoPlaying is left as it was.
     */
    private void releasePlayer() {
        turnKeepScreenOff();
        if (player != null) {
            // The black background hides the last frame until onStateChanged sees READY.
            surfaceView.setBackgroundColor(Color.BLACK);
            playerPosition = 0;
            player.release();
            player = null;
        }
    }

    /**
     * Created with the activity, so its posts run on the main thread.
     */
    private Handler amsHandler=new Handler();

    /**
     * One post starts the self-repeating heartbeat; stopAmsTimer removes the pending post, which
     * ends the chain.
     */
    private void startAmsTimer(){
        amsHandler.post(amsThread);
    }

    private void stopAmsTimer(){
        amsHandler.removeCallbacks(amsThread);
    }

    public int getWidth(){
        return global_width;
    }

    /**
     * Builds an ALIVE report with the next sequence number and sends it when connected, otherwise
     * only logs. It then reposts itself amsAliveTime seconds later in every case; for example, 60
     * gives a 60000 ms delay.
     */
    Runnable amsThread=new Runnable() {
        @Override
        public void run() {

            JSONObject ams=new JSONObject();
            try{
                // Post-increment: the current number is sent, then advanced.
                ams.putOpt("seqNo",seqNo++);
                ams.putOpt("command","SYSTEM");
                ams.putOpt("subject","");
                ams.putOpt("action","ALIVE");
                ams.putOpt("sessionId",sessionId);
                ams.putOpt("initiatiatingApp",1);
                ams.putOpt("dateTime",new Date().getTime());
                ams.putOpt("stb", userName);
                ams.putOpt("subDeviceType","Mobile");
                ams.putOpt("subDeviceOS","Android v"+ Build.VERSION.RELEASE);

                JSONObject amsObject=new JSONObject();
                amsObject.putOpt("ams",ams);

                if (networkStatus != NetworkUtil.TYPE_NOT_CONNECTED)
                    sendAMS(trapServerUrl,amsObject.toString());
                else
                    Log.e("Alive AMS","No internet connection");


            }catch (JSONException exception){
                exception.printStackTrace();
            }

            amsHandler.postDelayed(amsThread,amsAliveTime*1000);
        }
    };

    /**
     * Splits the server string on ":" and sends only when it yields exactly two parts, host and
     * port. For example, "host:9000" sends, while a value with no colon or with two colons sends
     * nothing. A null server returns at once.
     */
    public void sendAMS(String trapServerUrl,String amsObject){

        if (trapServerUrl==null)
            return;
        try {
        String data[] = trapServerUrl.split(":");
            if (data.length == 2) {
                new AMSSendTask().execute(data[0], data[1],amsObject);
            }
        }catch (Exception e){
        e.printStackTrace();
        }
    }

    /**
     * Cached lists live in SharedPreferences under fixed keys. Each getter returns "N_A" when
     * nothing has been stored.
     */
    public void storeCatchupChannels(String channelList){

        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString("CATCHUP_CHANNELS",channelList);
        editor.apply();

    }

    public String getStoredCatchupChannels(){
        return preferences.getString("CATCHUP_CHANNELS","N_A");
    }

    /**
     * The key here is the raw id, which shares the same preferences with the fixed keys.
     */
    public void storeEventsForChannel(String serviceId,String eventList){

        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString(serviceId,eventList);
        editor.apply();

    }

    public String getEventsForChannel(String chId){
        return preferences.getString(chId,"N_A");
    }

    public void storeVideosForEvent(String catchupSid,String videoList){

        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString(catchupSid,videoList);
        editor.apply();

    }

    public String getVideosForEvent(String catchupSid){
        return preferences.getString(catchupSid,"N_A");
    }

    public void storeLtvCategories(String catData){

        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString("LTV_CATEGORY",catData);
        editor.apply();

    }

    public String retrieveLtvCategories(){
        return preferences.getString("LTV_CATEGORY","N_A");
    }

    public void setChannelsForCategory(String catId,String catData){

        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString(catId,catData);
        editor.apply();

    }

    public String getChannelsForCategory(String catSid){
        return preferences.getString(catSid,"N_A");
    }

    public void storeLtvChannelList(String catData){

        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString("LTV_CHANNELLIST",catData);
        editor.apply();

    }

    public String getLtvChannelList(){
        return preferences.getString("LTV_CHANNELLIST","N_A");
    }

    public void storeVodMovies(String movies){

        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString("VOD_MOVIES",movies);
        editor.apply();

    }

    public String getVodMovies(){
        return preferences.getString("VOD_MOVIES","N_A");
    }

    public void setVodSynopsisStatus(boolean status){
        vodSynopsisLaunched = status;
    }

    public void setChGridLaunched(boolean isChGridLaunched){
        chGridLaunched = isChGridLaunched;
   }

    public void setProfileData(JSONObject profileData){
        this.profileData = profileData;
    }

    public JSONObject getProfileData(){
        return profileData;
    }

    /**
     * Rebuilds the results on each text change. It matches case-insensitive substrings of channel
     * names (code "LTV") and then movie names (code "VOD"), tagging each with its drawer icon.
     * With no matches it adds one "No results found..." row with code "NA" and id -1; for example,
     * "news" matches "Evening News".
     */
    public void populateSearchResults(String queryString){

        // Clearing first keeps results from earlier keystrokes from piling up.
        if(searchItems.size() > 0)
            searchItems.clear();


        try {
            int sid,moduleId;
            String moduleName,moduleCode;

            if(channelList != null) {
                JSONArray channels = channelList;
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject chObj = channels.getJSONObject(i);

                    if (chObj.getString("name").toLowerCase().contains(queryString.toLowerCase())) {
                        sid = chObj.getInt("serviceassetid");
                        moduleName = chObj.getString("name");
                        moduleCode = "LTV";
                        moduleId = navMenuHoverIcons.getResourceId(0, -1);

                        SearchDrawerItem searchItem = new SearchDrawerItem(moduleName, moduleId, moduleCode, sid);
                        searchItems.add(searchItem);

                    }
                }
            }

            if (moviesList!= null){
                JSONArray movies = moviesList;
                for(int i=0;i<movies.length();i++){
                    JSONObject movieObj = movies.getJSONObject(i);

                    if (movieObj.getString("name").toLowerCase().contains(queryString.toLowerCase())) {
                        sid = movieObj.getInt("id");
                        moduleName = movieObj.getString("name");
                        moduleCode = "VOD";
                        moduleId = navMenuHoverIcons.getResourceId(1, -1);

                        SearchDrawerItem searchItem = new SearchDrawerItem(moduleName, moduleId, moduleCode, sid);
                        searchItems.add(searchItem);
                    }
                }
           }

        }catch (Exception e){
            e.printStackTrace();
        }

        if(searchItems.size() == 0){
            searchItems.add(new SearchDrawerItem("No results found...",R.drawable.ic_action_search,"NA",-1));
        }

        // A fresh adapter is built for each query.
        searchAdapter = new SearchListAdapter(this.getApplicationContext(), searchItems);
        searchList.setAdapter(searchAdapter);

        searchAdapter.notifyDataSetChanged();
        // Lifts the list above its siblings so it overlays the video area.
        searchList.bringToFront();
        searchList.setVisibility(View.VISIBLE);
    }

    /**
     * Selects a channel found by search. It extracts the poster and stream URL, stops any video,
     * marks the channel current, shows its poster and switches to Home if another screen is open.
     * It does not start playback; the play icon does. Picking the current channel only shows a
     * toast.
     */
    private void ltvSearch(int id){

        if(id != getCurServiceAssetId()) {
            try {
                JSONArray channels = channelList;
                JSONObject highlightedChannel = null;

                for (int i=0; i<channels.length(); i++){
                    JSONObject chObj = channels.getJSONObject(i);
                    int chId = chObj.getInt("serviceassetid");
                    if(chId == id){
                        highlightedChannel = chObj;
                        break;
                    }

                }

                JSONArray imagesArray = highlightedChannel.getJSONArray("image");

                String chLogoUrl = "";

                for (int i=0; i<imagesArray.length(); i++){
                    JSONObject chImgObj = imagesArray.getJSONObject(i);
                    if(chImgObj.getString("name").equals("Poster")) {
                        chLogoUrl = chImgObj.getString("url");
                        break;
                    }
                }

                JSONArray urlsArray = highlightedChannel.getJSONArray("streamProfile");

                String url = null;
                for (int i=0; i<urlsArray.length(); i++){
                    JSONObject urlObj = urlsArray.getJSONObject(i);
                    if(urlObj.getString("name").equals("Global")){
                        JSONArray urlType = urlObj.getJSONArray("urltype");
                        JSONObject urlTypeObj = urlType.getJSONObject(0);
                        url = urlTypeObj.getString("value");
                    }else if(urlObj.getString("name").equals("Local")){
                        JSONArray urlType = urlObj.getJSONArray("urltype");
                        JSONObject urlTypeObj = urlType.getJSONObject(0);
                        url = urlTypeObj.getString("value");
                    }

                    // Updated inside the loop: the last matching profile wins, and entries before
                    // a match set null.
                    setPlaybackUrl(url);

                }

                hideVideoView();
                setCurSelItem("CHANNEL");
                setCurSelItemId(highlightedChannel.getInt("serviceassetid"));
                setCurServiceAssetId(highlightedChannel.getInt("serviceassetid"));
                setTrickModeState(false);

                if (!chLogoUrl.equals(""))
                    showImageLogo(chLogoUrl);
                else
                    showImageLogo("DEFAULT");

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (!(fragment instanceof HomeFragment)) {
                    displayView(0);
                }

            }catch (JSONException e){
                e.printStackTrace();
            }

        }else{
            Toast.makeText(getApplicationContext(),"Selected channel ready for playback",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Selects a searched movie unless it is already the selected movie. It picks an image by
     * screen type and a full or preview stream by purchase state, stops any video and shows the
     * poster. The movies screen then either shows the movie directly or receives it through
     * searchMovie once displayView(2) opens it.
     */
    public void vodSearch(int id){
        if(!curSelItem.equals("MOVIE") || id != selItemId){
            try {
                JSONArray movies = moviesList;
                JSONObject highlightedMovie = null;

                for (int j=0;j<movies.length();j++){
                    JSONObject movObj = movies.getJSONObject(j);
                    int servId = movObj.getInt("id");
                    if(servId == id){
                        highlightedMovie = movObj;
                        break;
                    }
                }

                JSONArray movieImagesArray = highlightedMovie.getJSONArray("image");

                String imgUrl = "";
                String iconUrl = "";
                String posterUrl = "";


                for (int i=0; i<movieImagesArray.length(); i++){
                    JSONObject movImgObj = movieImagesArray.getJSONObject(i);
                    if(movImgObj.getString("name").equals("Screenshot"))
                        imgUrl = movImgObj.getString("url");
                    else if(movImgObj.getString("name").equals("Icon"))
                        iconUrl = movImgObj.getString("url");
                    else if(movImgObj.getString("name").equals("Poster"))
                        posterUrl = movImgObj.getString("url");
                }

                // Types 1 and 2 use the Screenshot image; type 0 uses the Icon.
                if(getScreenType() != 2 && getScreenType() != 1)
                    imgUrl = iconUrl;

                JSONArray urlArray=null;

                // The full stream is used when purchase is not required or the movie is already
                // purchased; otherwise the preview stream is used.
                if (!highlightedMovie.getJSONObject("property").getBoolean("isPurchaseRequired")){
                    urlArray = highlightedMovie.getJSONArray("playbackStreamProfile");
                }else{
                    if(highlightedMovie.getJSONObject("property").getBoolean("isPurchaseRequired")){
                        if(highlightedMovie.getJSONObject("property").getBoolean("isPurchase")){
                            urlArray = highlightedMovie.getJSONArray("playbackStreamProfile");
                        }else urlArray = highlightedMovie.getJSONArray("previewStreamProfile");
                    }
                }

                String url = null;
                for(int i=0;i<urlArray.length();i++){
                    JSONObject urlObj = urlArray.getJSONObject(i);

                    if(urlObj.getString("name").equals("Global")){

                        JSONArray urlType = urlObj.getJSONArray("urltype");
                        JSONObject urlTypeObj = urlType.getJSONObject(0);
                        url = urlTypeObj.getString("value");
                    }else if(urlObj.getString("name").equals("Local")){
                        JSONArray urlType = urlObj.getJSONArray("urltype");
                        JSONObject urlTypeObj = urlType.getJSONObject(0);
                        url = urlTypeObj.getString("value");
                    }

                    // Same in-loop update as for channels: the last matching profile wins.
                    setPlaybackUrl(url);
                }

                hideVideoView();

                setCurSelItem("MOVIE");
                // With trick mode on, taps in landscape toggle the media controller.
                setTrickModeState(true);
                setCurSelItemId(highlightedMovie.getInt("id"));

                if (!imgUrl.equals(""))
                    showImageLogo(imgUrl);
                else
                    showImageLogo("DEFAULT_MOVIE");

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                // An open movies screen is updated directly. Otherwise the movie is parked in
                // searchMovie and searchVodImg with vodSearch set, exposed through getSearchMovie,
                // getSearchImgUrl and getVodSearch, and then the movies screen opens.
                if (fragment instanceof VodFragment){
                    ((VodFragment) fragment).mviePlaybackUrl = getPlaybackUrl();
                    ((VodFragment) fragment).populateMovieDescription(highlightedMovie,imgUrl);
                }else {

                    vodSearch = true;
                    searchMovie = highlightedMovie;
                    searchVodImg = imgUrl;

                    displayView(2);

                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }else{
            Toast.makeText(getApplicationContext(), "Selected movie ready for playback", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An open catch-up screen fetches the program's videos directly. Otherwise the id is parked
     * with catchupSearch set, exposed through getCatchupId and getCatchupSearch, and the catch-up
     * screen opens.
     */
    private void catchupSearch(String id ){

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof CatchupFragment) {

            ((CatchupFragment)fragment).fetchVideosForProgram(id);
        }else{
            catchupSearch = true;
            catchupId = id;
            displayView(3);
        }

    }

    public boolean getLtvSearch(){
        return ltvSearch;
    }

    public boolean getVodSearch(){
        return vodSearch;
    }

    public boolean getCatchupSearch(){
        return catchupSearch;
    }

    public String getCatchupId(){
        return catchupId;
    }

    public JSONObject getSearchMovie(){
        return searchMovie;
    }

    public String getSearchImgUrl(){
        return searchVodImg;
    }

    public void setLtvSearch(boolean value){
        ltvSearch = value;
    }

    public void setVodSearch(boolean value){
        vodSearch = value;
    }

    public void setCatchupSearch(boolean value){
        catchupSearch = value;
    }

    /**
     * Assigned in onCreate; every store and get helper reads it.
     */
    public SharedPreferences preferences;

    public String getUserName(){
        return userName;
    }

    /**
     * Returns "N_A" until setPrevUserName has stored a value, which onDestroy does.
     */
    public String getPrevUserName(){
        return preferences.getString("PREV_USER","N_A");
    }

    public void setPrevUserName(String userNameData){

        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putString("PREV_USER",userNameData);
        editor.apply();

    }

    /**
     * Clears remember-password, so sign-in does not reuse the saved credentials.
     */
    public void resetRememberPassword(){
        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putBoolean("REMEMBER_ENABLED",false);
        editor.apply();
    }

    /**
     * A successful password change logs out the same way confirmLogout does, but flags the sign-in
     * intent with changepassword.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == Config.CHANGEPASSWORD_REQUEST){
            if (resultCode == Activity.RESULT_OK){
                stopAmsTimer();
                sendLogoutAms();
                Intent i = new Intent(this, SignInActivity.class);

                SharedPreferences.Editor editor = preferences
                        .edit();
                editor.putBoolean("REMEMBER_ENABLED",false);
                editor.apply();
                i.putExtra("changepassword",true);
                startActivity(i);
                finish();

            }

        }

        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Polls the command manager. The body is read in the background; on the main thread statusCode
     * maps to 200, 203, 803 or 0. For 200, DATA_UPDATE commands run: CHANNEL_UPDATE refetches
     * channels and subscriber info, MOVIE_UPDATE refetches movies, and other types are ignored.
     * For 803, the session ends with session_expired.
     */
    public void getJSONData(String jsonUrl){

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // On any read failure the body stays "", and parsing it in onPostExecute throws,
                // which is caught there.
                String jsonResp = "";
                HttpURLConnection urlConnection=null;

                try {

                    URL url = new URL(jsonUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                    urlConnection.disconnect();
                    jsonResp = sb.toString();
                    Log.e("CMD Resp",sb.toString());

                }catch (Exception e){
                    e.printStackTrace();
                }
                return jsonResp;
            }

            @Override
            protected void onPostExecute(String s) {

                try{
                    JSONObject cmdRespObj = new JSONObject(s);
                    int statusCode = 0;
                    JSONArray commandArray;
                    JSONObject command;
                    // Flags reset for each response, so each update type runs at most once even if
                    // it repeats within one response.
                    IS_VOD_UPDATE = false;
                    IS_CHANNEL_UPDATE = false;
                    String type = null;

                    // For example, "203" gives 203, which takes no branch, and an unknown code
                    // gives 0.
                    statusCode = cmdRespObj.getJSONObject("responseStatus").getString("statusCode").equals("200")?200:cmdRespObj.getJSONObject("responseStatus").getString("statusCode").equals("203")?203:cmdRespObj.getJSONObject("responseStatus").getString("statusCode").equals("803")?803:0;

                    if(statusCode == 200){
                        commandArray = cmdRespObj.getJSONArray("command");

                        for (int i=0; i<commandArray.length(); i++){
                            command = commandArray.getJSONObject(i);
                            if(command.getString("command").equals("DATA_UPDATE")){

                                type = command.getJSONObject("argument").getString("updateType");

                                switch (type){

                                    case "CHANNEL_UPDATE":

                                        if(!IS_CHANNEL_UPDATE) {
                                            IS_CHANNEL_UPDATE = true;
                                            new GetLtvChannelList().execute();
                                            new GetSubscriberInfo().execute();

                                        }
                                        break;
                                    case "MOVIE_UPDATE":
                                        if(!IS_VOD_UPDATE) {
                                            IS_VOD_UPDATE = true;
                                            new GetVodMovies().execute();
                                        }
                                        break;
                                    case "EPG_UPDATE":
                                        break;
                                    case "LIVE_BROADCAST_UPDATE":
                                        break;
                                    case "BREAKING_NEWS_UPDATE":
                                        break;
                                    case "AD_UPDATE":
                                        break;
                                }

                            }
                        }
                    } else if (statusCode == 803){

                        // Session expired, return to sign in
                        stopAmsTimer();
                        // Stops the heartbeat, reports logout and clears remember-password before
                        // going to sign-in.
                        sendLogoutAms();
                        resetRememberPassword();

                        Intent i = new Intent(getApplicationContext(),SignInActivity.class);
                        i.putExtra("session_expired",true);
                        startActivity(i);
                        finish();

                    }


                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }.execute();
    }

    Handler cmdHandler=new Handler();

    /**
     * Poll loop: fetches commands while connected and reposts itself after cmdMgrIntervalSeconds.
     * The interval is read on every run, so a value from device configuration applies from the
     * next delay.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (networkStatus != NetworkUtil.TYPE_NOT_CONNECTED)
                getJSONData("http://203.0.113.10:8080/appserver/rest/"+sessionId+"/cmdManager");

            cmdHandler.postDelayed(this, cmdMgrIntervalSeconds*1000);
        }
    };

    public void startCmdManager(){

        cmdHandler.post(runnable);
    }

    public void stopCmdManager(){

        cmdHandler.removeCallbacks(runnable);
    }

    /**
     * Defaults to 60 seconds until COMMAND_RET_TIME_INTERVAL arrives.
     */
    public int cmdMgrIntervalSeconds = 60;

    public String getCurSelItem(){
        return curSelItem;
    }

    public int getSelItemID(){
        return selItemId;
    }

    public String getPlaybackUrl(){
        return playbackUrl;
    }

    /**
     * "Yes" opens the payment screen; "no" dismisses the dialog.
     */
    public void showSubscriptionAlert(){
        new AlertDialog.Builder(HomeActivity.this)
                .setTitle("Package Subscription")
                .setMessage("Subscription required to watch this channel. Do you want to subscribe now?")
                .setPositiveButton(R.string.exit_app_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(HomeActivity.this, PaymentGatewayActivity.class));
                    }
                })
                .setNegativeButton(R.string.exit_app_no, null).show();
    }

    /**
     * Refreshes channels behind a wait dialog. On 200 it resets ltvInit so setChannelList takes
     * its first-load path, and it caches the response. Any other outcome stores "NO_CH". In every
     * case the dialog closes and an open home screen is rebuilt as Live TV.
     */
    private class GetLtvChannelList extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            commonUtils.showLtvUpdateDialog("Please wait while we are updating your channel list...");

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String jsonResp="";
            HttpURLConnection urlConnection=null;

            JSONObject response = null;

            try {

                URL url = new URL("http://203.0.113.10:8080/appserver/rest/"+sessionId+"/ltv/channellist/");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    // Lines are rejoined with newlines before parsing.
                    sb.append(line).append('\n');
                }
                rd.close();
                urlConnection.disconnect();
                jsonResp = sb.toString();

                response = new JSONObject(jsonResp);


            }catch (IOException | JSONException e){
                e.printStackTrace();
            }finally {
                urlConnection.disconnect();
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            if (jsonObject != null){
                try{

                    if(jsonObject.getJSONObject("responseStatus").getString("statusCode").equals("200")){

                        // With ltvInit cleared, setChannelList checks whether a playing channel
                        // still exists and rebuilds the channel strip.
                        ltvInit = false;
                        setChannelList(jsonObject.getJSONArray("Channel"));
                        storeLtvChannelList(jsonObject.toString());
                        liveTVChannels = jsonObject.toString();

                    }else{

                        liveTVChannels = null;
                        storeLtvChannelList("NO_CH");

                    }
                    commonUtils.hideLtvUpdateDialog();
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                    if (fragment instanceof HomeFragment) {
                        // Setting curPosition to -1 makes displayView(1) rebuild even when Live TV
                        // is already showing.
                        curPosition=-1;
                        displayView(1);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }


            }else {
                liveTVChannels = null;
                storeLtvChannelList("NO_CH");
                commonUtils.hideLtvUpdateDialog();
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (fragment instanceof HomeFragment) {
                    curPosition=-1;
                    displayView(1);
                }

            }
        }
    }

    /**
     * Refreshes movies behind a wait dialog. On 200 it stores the list. On the movies screen it
     * either reloads the screen or, while a movie plays full screen, stops playback if that movie
     * is gone and otherwise defers the reload through vodUpdate. Any other outcome stores
     * "NO_MOVIES", stops playback and reloads the movies screen.
     */
    private class GetVodMovies extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            commonUtils.showVodUpdateDialog("Please wait while we are updating your movies list...");

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String jsonResp="";
            HttpURLConnection urlConnection=null;

            JSONObject response = null;

            try {

                URL url = new URL("http://203.0.113.10:8080/appserver/rest/"+sessionId+"/vod/movies");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                rd.close();
                urlConnection.disconnect();
                jsonResp = sb.toString();

                response = new JSONObject(jsonResp);


            }catch (Exception e){
                e.printStackTrace();
            }finally {
                urlConnection.disconnect();
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            if (jsonObject != null){
                try{

                    if(jsonObject.getJSONObject("responseStatus").getString("statusCode").equals("200")){

                        setMoviesList(jsonObject.getJSONArray("movie"));
                        vodMovies = jsonObject.toString();
                        storeVodMovies(jsonObject.toString());

                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                        if (fragment instanceof VodFragment) {

                            if(isLandscape && isLiveTVPlaying) {
                                boolean contains = false;
                                for (int i=0; i<moviesList.length(); i++){
                                    JSONObject movObj = moviesList.getJSONObject(i);

                                    // Compares each id with the id of the fragment's curSelMvie.
                                    if(movObj.getInt("id") == ((VodFragment)fragment).curSelMvie.getInt("id")){
                                        contains = true;
                                        break;
                                    }
                                }

                                if(!contains){
                                    isLandscape = false;
                                    releasePlayer();
                                    hideVideoView();
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    commonUtils.showAlert("Movie Update","Current playing movie has been unsubscribed, hence movie playback has been stopped.");
                                    curPosition = -1;
                                    displayView(2);
                                }else {
                                    // Playback continues; the reload waits for the next back press
                                    // out of full screen.
                                    vodUpdate = true;
                                }
                            }else {
                                curPosition = -1;
                                displayView(2);
                            }
                        }
                    }else{
                        vodMovies = null;
                        storeVodMovies("NO_MOVIES");

                        isLandscape = false;
                        releasePlayer();
                        hideVideoView();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        curPosition = -1;
                        displayView(2);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }


            }else{

                vodMovies = null;
                storeVodMovies("NO_MOVIES");

                isLandscape = false;
                releasePlayer();
                hideVideoView();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                curPosition = -1;
                displayView(2);

            }

            // The dialog closes on every path.
            commonUtils.hideVodUpdateDialog();
        }
    }

    /**
     * Media controller that seeks on the media fast forward and rewind keys
     */
    private static final class KeyCompatibleMediaController extends MediaController {

        /**
         * Set through setMediaPlayer, which preparePlayer calls whenever it builds a player.
         */
        private MediaController.MediaPlayerControl playerControl;

        public KeyCompatibleMediaController(Context context) {
            super(context);
        }

        @Override
        public void setMediaPlayer(MediaController.MediaPlayerControl playerControl) {
            super.setMediaPlayer(playerControl);
            this.playerControl = playerControl;
        }

        /**
         * On key down, fast-forward jumps 15 s ahead and rewind jumps 5 s back, then the
         * controller is shown; for example, at 60000 ms they seek to 75000 or 55000. Both consume
         * the down and up events, and every other key goes to the default handling.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            if (playerControl.canSeekForward() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playerControl.seekTo(playerControl.getCurrentPosition() + 15000);
                    show();
                }
                return true;
            } else if (playerControl.canSeekBackward() && keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playerControl.seekTo(playerControl.getCurrentPosition() - 5000);
                    show();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Fetches the configuration and applies the names it knows. It then raises the heartbeat
     * interval to at least 60 seconds and starts the heartbeat and the command poll. A failed
     * fetch starts neither.
     */
    private class GetDeviceConfig extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String jsonResp="";
            HttpURLConnection urlConnection=null;
            JSONObject response = null;

            try {

                URL url = new URL("http://203.0.113.10:8080/appserver/rest/"+getSessionId()+"/deviceConfig");
                Log.e("Device Config","Fetching device configuration");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                rd.close();
                urlConnection.disconnect();
                jsonResp = sb.toString();

                response = new JSONObject(jsonResp);


            }catch (IOException | JSONException e){
                e.printStackTrace();
            }finally {
                urlConnection.disconnect();
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            if (jsonObject != null){
                try{
                    deviceConfig = jsonObject.getJSONArray("deviceConfig");
                    for (int i=0;i<deviceConfig.length();i++){

                        // Each entry has its own try, so a bad value skips only that entry.
                        try{
                            JSONObject configObject = deviceConfig.getJSONObject(i);
                            if (configObject.getString("configName").equals("DEFAULT_SERVICE_ASSET_ID")){
                                defaultServiceAssetId=Integer.parseInt(configObject.getString("configValue"));
                            }else if(configObject.getString("configName").equals("WATERMARK_ENABLED")){
                                // Only the exact string "true" enables the watermark.
                                waterMarkEnabled=configObject.getString("configValue").equals("true")?true:false;
                            }else  if(configObject.getString("configName").equals("ALIVE_TIME_IN_SECONDS")){
                                amsAliveTime=Integer.parseInt(configObject.getString("configValue"));
                            }else  if(configObject.getString("configName").equals("COMMAND_RET_TIME_INTERVAL")){
                                cmdMgrIntervalSeconds=Integer.parseInt(configObject.getString("configValue"));
                            }else  if(configObject.getString("configName").equals("TRAP_SERVER_URL")){
                                trapServerUrl=configObject.getString("configValue");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    // For example, 30 becomes 60, while 120 is kept.
                    if (amsAliveTime < 60){
                        amsAliveTime = 60;
                    }
                    startAmsTimer();
                    startCmdManager();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces profileData with the subscriber response, or with null on failure.
     */
    private class GetSubscriberInfo extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String jsonResp="";
            HttpURLConnection urlConnection=null;

            JSONObject response = null;

            try {

                URL url = new URL("http://203.0.113.10:8080/appserver/rest/"+sessionId+"/subscriberinfo");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                rd.close();
                urlConnection.disconnect();
                jsonResp = sb.toString();

                response = new JSONObject(jsonResp);


            }catch (IOException | JSONException e){
                e.printStackTrace();
            }finally {
                urlConnection.disconnect();
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            profileData = response;
        }
    }


    public String getSentData(){
        return Utils.getSendData();
    }

    public String getReceivedData(){
        return Utils.getReceivedData();
    }

    public void unLockDrawer(){

        slidingDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void lockDrawer(){

        slidingDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window extend past
     * the screen decorations. showStatusBar clears both.
     */
    public void hideStatusBar(){
        try{
            WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(attr);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public void showStatusBar(){

        try{
            WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(attr);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * remindersArray is the copy that lookups search. remindersList holds the objects and is what
     * refreshReminderList and deletereminder rebuild the array from.
     */
    public JSONArray remindersArray = new JSONArray();
    public ArrayList<JSONObject> remindersList = new ArrayList<>();
    public boolean isRemindersInit = false;

    /**
     * True when a reminder with this channelprogramid is in remindersArray. A read error counts as
     * not found.
     */
    public boolean getEnableStatus(long channelProgramId){

        try{
            for (int i=0; i<remindersArray.length(); i++){
                if(channelProgramId == remindersArray.getJSONObject(i).getLong("channelprogramid")){
                    return true;
                }
            }
        }catch (Exception e){
            Log.e("Reminders Error",e.getMessage());
        }

        return false;
    }

    /**
     * Removes the first reminder with this channelprogramid from the list and rebuilds the array.
     * With no match, or on an error, both stay unchanged.
     */
    public void deletereminder(long channelProgramId){

        int index = -1;
        try{
            for (int i=0; i<remindersList.size(); i++){
                if(remindersList.get(i).getLong("channelprogramid") == channelProgramId){
                    index = i;
                    break;
                }
            }
        }catch (Exception e){
            Log.e("Error",e.getMessage());
            index = -1;
        }

        Log.e("Reminder index",index+" ");
        if(index != -1){
            remindersList.remove(index);
            Log.e("Reminder index",index+" "+remindersList.size());
            remindersArray = new JSONArray();
            for (int i=0; i<remindersList.size(); i++){
                remindersArray.put(remindersList.get(i));
            }
        }
    }

    /**
     * Replaces remindersArray with a fresh copy of remindersList.
     */
    public void refreshReminderList(){

        remindersArray = new JSONArray();

        for (int i=0; i<remindersList.size(); i++){
            remindersArray.put(remindersList.get(i));
        }

    }

    /**
     * Deduplicates against remindersArray, so an object added to the list counts only after
     * refreshReminderList has copied it.
     */
    public void addReminderObject(long channelProgramId, JSONObject reminderObject){

        if(!getEnableStatus(channelProgramId))
            remindersList.add(reminderObject);

    }

    /**
     * Index of the first saved reminder with exactly the same startTime, or -1 if there is none. A
     * read error also returns -1 at once.
     */
    public int checkReminderConflict(JSONObject reminderObject){

        for (int i=0; i<remindersArray.length(); i++){
            try{
                if(remindersArray.getJSONObject(i).getLong("startTime") == reminderObject.getLong("startTime")){
                    return i;
                }
            }catch (Exception e){
                Log.e("Reminder Error",e.getMessage());
                return -1;
            }
        }

        return -1;
    }

    /**
     * Index of the first saved reminder the new one overlaps, or -1. With a saved reminder at 100
     * to 200: 150 to 250, 50 to 150, 120 to 180 and 100 to 200 all overlap, while 200 to 300 only
     * touches the end and does not. A read error returns -1.
     */
    public int checkReminderOverlap(JSONObject reminderObject){

        for (int i=0; i<remindersArray.length(); i++){
            try{
                long savedStart = remindersArray.getJSONObject(i).getLong("startTime");
                long savedEnd = remindersArray.getJSONObject(i).getLong("endTime");
                long newStart = reminderObject.getLong("startTime");
                long newEnd = reminderObject.getLong("endTime");

                // True when the new range lies strictly inside the saved one, or when the saved
                // one starts strictly inside the new one.
                boolean inside = (newStart > savedStart && newEnd < savedEnd) | (savedStart > newStart && savedStart < newEnd);
                // True when the new range starts before the saved end and ends at or after it.
                boolean overlapsEnd = newStart < savedEnd && newEnd >= savedEnd;

                if(inside | overlapsEnd){
                    return i;
                }
            }catch (Exception e){
                Log.e("Reminder Overlap Error",e.getMessage());
                return -1;
            }
        }

        return -1;
    }

    /**
     * Loads the reminders in the background and merges them into remindersList. A 200 response
     * sets isRemindersInit and adds each new channelprogramid; any other status replaces
     * remindersArray with an empty array and leaves the list as it was.
     */
    public void fetchReminderList(){

        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... voids) {

                String reminderUrl = "http://203.0.113.10:8080/appserver/rest/"+getSessionId()+"/ltv/reminders";
                Log.e("home Reminders","Fetching reminders");
                try{
                    HttpURLConnection con = (HttpURLConnection) new URL(reminderUrl).openConnection();
                    con.setRequestMethod("GET");
                    BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                    rd.close();
                    con.disconnect();
                    return sb.toString();

                }catch (Exception e){
                    Log.e("Reminders Error",e.getMessage());
                    // Returns null on any read failure.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {

                try{
                    JSONObject response = new JSONObject(s);

                    if(response.getJSONObject("responseStatus").getString("statusCode").equals("200")){
                        isRemindersInit = true;
                        JSONArray rRemindersArray = response.getJSONArray("Reminder");

                        for (int i=0; i<rRemindersArray.length(); i++){
                            JSONObject reminderObject = rRemindersArray.getJSONObject(i);
                            addReminderObject(reminderObject.getLong("channelprogramid"),reminderObject);
                            // Refreshing on every pass lets addReminderObject catch duplicates
                            // within the same response.
                            refreshReminderList();
                        }
                    }else {
                        remindersArray = new JSONArray();
                    }
                }catch (Exception e){
                    Log.e("Reminder",e.getMessage());
                }

                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Replaced wholesale by the server's list; refreshVODFavList rebuilds it from VODFavList.
     */
    JSONArray VODFavArray = new JSONArray();

    /**
     * Loads the favourites in the background. On 200 it stores the server array and adds each
     * movie not already in VODFavList; any failure, including a null body, is ignored.
     */
    public void getVodFavourites(){

        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... voids) {

                try{
                    String URL = "http://203.0.113.10:8080/appserver/rest/"+getSessionId()+"/vod/favourites";
                    HttpURLConnection con = (HttpURLConnection) new URL(URL).openConnection();
                    con.setRequestMethod("GET");
                    String favourites = IOUtils.toString(new BufferedInputStream(con.getInputStream()),"UTF-8");
                    con.disconnect();
                    return favourites;

                }catch (Exception e){
                    Log.e("Error","Error in vod favourites"+e.getMessage());
                    return null;
                }

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject response = new JSONObject(s);
                    // getInt accepts the status as a number or a numeric string such as "200".
                    if(response.getJSONObject("responseStatus").getInt("statusCode") == 200 ){
                        JSONArray rFavArray = response.getJSONArray("movie");
                        VODFavArray = response.getJSONArray("movie");

                        for (int i=0; i<rFavArray.length(); i++){

                            int id = rFavArray.getJSONObject(i).getInt("id");
                            addVODFavourite(id,rFavArray.getJSONObject(i));
                        }

                    }
                }catch (Exception ignored){

                }
            }
        }.execute();
    }

    /**
     * Each entry's id comes from "id", or from "serviceassetid" when "id" is absent or null. A bad
     * entry is logged and skipped.
     */
    public boolean isFavourite(int movie){

        for (int i=0; i<VODFavList.size(); i++){
            try {

                JSONObject movieObject = VODFavList.get(i);
                int id = movieObject.getInt(movieObject.isNull("id")?"serviceassetid":"id");

                if(id == movie) {

                    return true;

                }
            }catch (Exception e){
                Log.e("Error","Vod favourites "+e.getMessage());
            }

        }

        return false;
    }

    /**
     * Same lookup as isFavourite over the liked list.
     */
    public boolean isLike(int movie){

        for (int i=0; i<VodLikedlist.size(); i++){
            try {

                JSONObject movieObject = VodLikedlist.get(i);
                int id = movieObject.getInt(movieObject.isNull("id")?"serviceassetid":"id");
                if(id == movie) {
                    return true;
                }
            }catch (Exception e){
                Log.e("Error","Vod Likes"+e.getMessage());
            }

        }

        return false;
    }

    /**
     * Same lookup as isFavourite over the disliked list.
     */
    public boolean isdisLike(int movie){

        for (int i=0; i<Voddislikedlist.size(); i++){
            try {

                JSONObject movieObject = Voddislikedlist.get(i);
                int id = movieObject.getInt(movieObject.isNull("id")?"serviceassetid":"id");
                if(id == movie) {
                    return true;
                }
            }catch (Exception e){
                Log.e("Error","Vod Likes"+e.getMessage());
            }

        }

        return false;
    }

    /**
     * Returns the index of the movie in VODFavList. Only category 1 searches; any other category
     * returns -1.
     */
    public int isFavouriteExists(int categoryPos,int movieId){

        switch (categoryPos){

            case 1:{
                for (int i=0; i<VODFavList.size(); i++){
                    try {

                        JSONObject movieObject = VODFavList.get(i);
                        int id = movieObject.getInt(movieObject.isNull("id")?"serviceassetid":"id");

                        if(id == movieId) {

                            return i;

                        }
                    }catch (Exception e){
                        Log.e("Error","Vod favourites"+e.getMessage());
                    }

                }

                break;
            }
        }
        return -1;
    }

    /**
     * Same as isFavouriteExists over the liked list.
     */
    public int isLikeExists(int categoryPos,int movieId){

        switch (categoryPos){

            case 1:{
                for (int i=0; i<VodLikedlist.size(); i++){
                    try {

                        JSONObject movieObject = VodLikedlist.get(i);
                        int id = movieObject.getInt(movieObject.isNull("id")?"serviceassetid":"id");

                        if(id == movieId) {

                            return i;

                        }
                    }catch (Exception e){
                        Log.e("Error","Vod favourites"+e.getMessage());
                    }

                }

                break;
            }
        }
        return -1;
    }

    /**
     * Same as isFavouriteExists over the disliked list.
     */
    public int isdisLikeExists(int categoryPos,int movieId){

        switch (categoryPos){

            case 1:{
                for (int i=0; i<Voddislikedlist.size(); i++){
                    try {

                        JSONObject movieObject = Voddislikedlist.get(i);
                        int id = movieObject.getInt(movieObject.isNull("id")?"serviceassetid":"id");

                        if(id == movieId) {

                            return i;

                        }
                    }catch (Exception e){
                        Log.e("Error","Vod favourites"+e.getMessage());
                    }

                }

                break;
            }
        }
        return -1;
    }

    /**
     * Adds the movie only if no entry with its id exists yet.
     */
    public void addVODFavourite(int movie,JSONObject movieObject){

        if(isFavouriteExists(1,movie) == -1)
            VODFavList.add(movieObject);

    }

    public void addVodLike(int movie,JSONObject movieObject){

        if(isLikeExists(1,movie) == -1)
            VodLikedlist.add(movieObject);

    }

    public void addVoddisLike(int movie,JSONObject movieObject){

        if(isdisLikeExists(1,movie) == -1)
            Voddislikedlist.add(movieObject);

    }

    /**
     * Removes by index. The second lookup finds the same index, because the list has not changed
     * in between.
     */
    public void deleteVodFavourite(int movie){

        if(isFavouriteExists(1,movie) != -1)
            VODFavList.remove(isFavouriteExists(1,movie));

    }

    public void deleteVodLike(int movie){

        if(isLikeExists(1,movie) != -1)
            VodLikedlist.remove(isLikeExists(1,movie));

    }

    public void deleteVoddisLike(int movie){

        if(isdisLikeExists(1,movie) != -1)
            Voddislikedlist.remove(isdisLikeExists(1,movie));

    }

    /**
     * Rebuilds the JSONArray copy from the favourites list; the like and dislike methods below do
     * the same for their lists.
     */
    public void refreshVODFavList(){

        VODFavArray = new JSONArray();

        for (JSONObject object : VODFavList){
            VODFavArray.put(object);
        }

    }
    public void refreshLikedlist(){

        VodlikedArray = new JSONArray();

        for (JSONObject object : VodLikedlist){
            VodlikedArray.put(object);
        }

    }

    public void refreshdislikedlist(){

        Voddislikesarray = new JSONArray();

        for (JSONObject object : Voddislikedlist){
            Voddislikesarray.put(object);
        }

    }

    /**
     * Each list holds the movie objects, and its JSONArray is rebuilt from it by the matching
     * refresh method.
     */
    ArrayList<JSONObject> VODFavList = new ArrayList<>();
    ArrayList<JSONObject> VodLikedlist = new ArrayList<>();
    JSONArray VodlikedArray = new JSONArray();
    ArrayList<JSONObject> Voddislikedlist = new ArrayList<>();
    JSONArray Voddislikesarray = new JSONArray();

    public boolean isLikeStateChanged = false;
    /**
     * Parses the cached vodMovies string, sets likeState, likeCount and dislikeCount on every
     * movie with this id, then re-serialises the cache and replaces moviesList. With no cached
     * string, parsing fails and is caught, leaving both unchanged.
     */
    public void updateMovieList(int id,String likeState,int LikeCount,int dislikeCount){

        try {

            JSONObject mainObject = new JSONObject(vodMovies);

            JSONArray arr = mainObject.getJSONArray("movie");

            for (int i = 0; i < arr.length(); i++) {

                JSONObject obj = arr.getJSONObject(i);

                if (obj.getInt("id") == id) {
                    obj.put("likeState", likeState);
                    obj.put("likeCount", LikeCount);
                    obj.put("dislikeCount", dislikeCount);
                }
            }
            vodMovies = mainObject.toString();
            setMoviesList(arr);
        }catch(Exception e){
            e.printStackTrace();
        }

    }


        /**
         * Keeps the display awake while the window is visible; preparePlayer calls this, and
         * releasePlayer calls turnKeepScreenOff.
         */
        public void turnKeepScreenOn(){
            try {
                this.getWindow().addFlags(WindowManager
                        .LayoutParams.FLAG_KEEP_SCREEN_ON);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        public void turnKeepScreenOff(){
            try {
                this.getWindow().clearFlags(WindowManager
                        .LayoutParams.FLAG_KEEP_SCREEN_ON);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    /**
     * True when WRITE_CALENDAR has been granted to the app.
     */
    private boolean checkPermissionForCalendar(){
        return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void fetchmovies() {

    }

    public void getLtvFavourites(){

    }
}
