/*
 * Shows live GPS speed and trip statistics, runs a trip timer, beeps above a chosen speed limit
 * and saves finished trips to a local database. The activity listens to the location manager
 * itself for live speed, fix accuracy and satellite counts. Trip totals live in a static Data
 * object, and an update callback turns them into max, average and distance labels; GpsServices is
 * started and stopped along with the trip. Trip state goes to shared preferences as JSON in
 * onPause and is read back in onResume when no trip is running. Location permission must be
 * granted before startApp registers for updates, so onCreate, onResume and the permission result
 * all lead into startApp.
 */
package com.ellarel.speedometer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.ellarel.speedometer.database.DatabaseHelper;
import com.ellarel.speedometer.database.model.Note;
import com.thebluealliance.spectrum.SpectrumDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Receives location fixes and GPS status events directly, so it must be registered with the
 * location manager through startApp and unregistered in onPause.
 */
public class MainActivity extends AppCompatActivity implements LocationListener, GpsStatus.Listener {

    /**
     * Set when the app-details settings screen is opened from a permission-denied dialog. onResume
     * uses it to show that dialog again if the permission is still missing, then clears it.
     */
    public static boolean settingMeBheja=false;
    /**
     * True while the HUD layout replaces the full layout; set by onHudClick and cleared by the
     * default button.
     */
    boolean ishud=false;
    ImageView img1,img2,img3,img4;
    RelativeLayout rl1,rl2,rl3,rl4;
    RelativeLayout layoutall;
    RelativeLayout layouthud;
    /**
     * Unit suffix of the last accuracy reading: "ft" in miles mode, "m" otherwise.
     */
    String  units;
    private SharedPreferences sharedPreferences;
    RelativeLayout sabkabaap;
    LinearLayout ll1,ll2,ll3,ll4,ll5,speedlimitbtn;
    TextView disttxt,avgtxt,timetxt,maxtxt,txtspeedonoff,speedlimittext;
    NumberPicker numberPicker;
    Intent intent;

    /**
     * Current trip totals. The field is static, so getData hands the same object to other
     * components; resetData, onResume and onCreate replace it wholesale.
     */
    private static Data data;
    private Chronometer time;

    private ProgressBarCircularIndeterminate progressBarCircularIndeterminate;
    private FloatingActionButton fab;
    private FloatingActionButton stop;
    private FloatingActionButton hud;
    private LocationManager mLocationManager;
    /**
     * True while waiting for a fix that carries an accuracy; that fix reveals the play and HUD
     * buttons. It is re-armed on a permission grant, on resume, by fixes without accuracy and when
     * no satellites are in use.
     */
    private boolean firstfix;

    private TextView status;

    /**
     * Callback that Data invokes to refresh the max, average and distance labels; built in
     * onCreate and attached to each new or restored Data.
     */
    private Data.OnGpsServiceUpdate onGpsServiceUpdate;
    private AdView mAdView;


    /**
     * Full-screen ad shown before the history screen opens; its close handler opens the pending
     * intent.
     */
    InterstitialAd mInterstitialAd;


    /**
     * Runs only for configuration changes this activity handles itself, so the views stay in place
     * and only the banner is rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        renewAd();

    }



    /**
     * Swaps the banner for a new AdView in the same parent and reloads it. A smart banner takes
     * its size from the screen width when it loads, so a new view and request follow the new
     * width.
     */
    private void renewAd()
    {
        AdView oldad=(AdView) findViewById(R.id.adView);
        // Layout params come from the old view, so the replacement sits in the same place in the
        // RelativeLayout.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) oldad.getLayoutParams();
        RelativeLayout rl=(RelativeLayout) oldad.getParent();
        rl.removeView(oldad);
        oldad.destroy();
        AdView newad=new AdView(this);
        newad.setAdSize(AdSize.SMART_BANNER);
        newad.setAdUnitId(getString(R.string.banner));
        // Keeps R.id.adView, so the next renewAd can find the replacement by id.
        newad.setId(R.id.adView);
        newad.setLayoutParams(params);
        rl.addView(newad);
        AdRequest adRequest = new AdRequest.Builder().build();
        newad.loadAd(adRequest);
    }




   /**
    * Adapter over notesList; createNote changes the list and notifies it.
    */
   private NotesAdapter mAdapter;
    private DatabaseHelper db;

    /**
     * Saved trips, loaded from the database in onCreate; createNote puts each new one at index 0,
     * so newest come first.
     */
    private List<Note> notesList = new ArrayList<>();
    /**
     * Beep player for the speed-limit alarm; released in onDestroy.
     */
    MediaPlayer mp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before changeColors runs at the end. The update callback is built
        // here, before onResume attaches it to the Data it keeps.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Seeds currentScreenOrientation before the rotate menu item compares against it.
        showCurrentOrientation();

        db=new DatabaseHelper(this);

        // Loads every saved trip so the adapter starts with the full list.
        notesList.addAll(db.getAllNotes());
        // MediaPlayer.create returns a prepared player, so the alarm can call start directly when
        // the limit is passed.
        mp=MediaPlayer.create(this.getApplicationContext(), R.raw.beelfinal);
        mAdapter = new NotesAdapter(this, notesList);




        mAdView=(AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
               .build();


        mAdView.loadAd(adRequest);


        // The first interstitial is requested here; the close listener keeps one loading after
        // that.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Closing the interstitial is what opens the history screen. The intent field holds the
        // target set by the menu handler, and a new ad is then loaded.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void  onAdClosed(){
                startActivity(intent);
                MainActivity.this.overridePendingTransition(0,0);
                requestNewInterstitial();

            }

        });
        requestNewInterstitial();


        
        data = new Data(onGpsServiceUpdate);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Play and HUD stay hidden until a fix with accuracy arrives; stop stays hidden until a
        // trip starts.
        fab.setVisibility(View.INVISIBLE);

        hud = (FloatingActionButton) findViewById(R.id.hud);
        hud.setVisibility(View.INVISIBLE);

        stop = (FloatingActionButton) findViewById(R.id.stop);
        stop.setVisibility(View.INVISIBLE);
        txtspeedonoff=(TextView)findViewById(R.id.textspeedlimitonoff);
        speedlimittext=(TextView)findViewById(R.id.speedlimittext);
        speedlimitbtn=(LinearLayout) findViewById(R.id.layoutbtnspeedlimit);

        // Tapping the limit control turns an active limit off at once. When the limit is off, the
        // picker dialog sets a value and turns it on.
        speedlimitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isspeedlimitenabled)
                {
                    isspeedlimitenabled=false;
                    txtspeedonoff.setText(R.string.offtxt);
                    Toast toast=Toast.makeText(getApplicationContext(),R.string.speedlimittoastdisabled,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();

                }
                else

                    showLimitDialog();
            }
        });

        layoutall=(RelativeLayout)findViewById(R.id.layoutall);
         layouthud=(RelativeLayout)findViewById(R.id.layouthud);

        ll1=(LinearLayout)findViewById(R.id.ll1);
        rl1=(RelativeLayout)findViewById(R.id.rl1);
        ll2=(LinearLayout)findViewById(R.id.ll2);
        ll3=(LinearLayout)findViewById(R.id.ll3);
        ll4=(LinearLayout)findViewById(R.id.ll4);
        ll5=(LinearLayout)findViewById(R.id.ll5);
        rl2=(RelativeLayout)findViewById(R.id.rl2);
        rl3=(RelativeLayout)findViewById(R.id.rl3);
        rl4=(RelativeLayout)findViewById(R.id.rl4);
        sabkabaap=(RelativeLayout)findViewById(R.id.sabkabaap);
        img1=(ImageView) findViewById(R.id.imgclock);
        img2=(ImageView) findViewById(R.id.imgdist);
        img3=(ImageView) findViewById(R.id.imgmax);
        img4=(ImageView) findViewById(R.id.imgavg);
        btndef=(Button) findViewById(R.id.btndefault);

speedcur=(TextView) findViewById(R.id.speedcur);
        // One custom font from assets is shared by every speed, time and limit text.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.ttf");
        speedcur.setTypeface(typeface);
        txtspeedonoff.setTypeface(typeface);
        speedlimittext.setTypeface(typeface);



        // Returns from the HUD layout to the full layout, the reverse of onHudClick.
        btndef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ishud=false;
                layoutall.setVisibility(View.VISIBLE);
                layouthud.setVisibility(View.INVISIBLE);
            }
        });

        // Rebuilds the three summary labels from Data in the chosen units. Distance arrives in
        // metres. In miles mode it is always shown in miles; otherwise up to 1000 m stays in
        // metres and above that it becomes kilometres. So 800 m gives "800.000 m", 1500 m gives
        // "1.500 km", and in miles mode 1500 m gives "0.932 mi".
        onGpsServiceUpdate =new Data.OnGpsServiceUpdate() {
            @Override
            public void update() {
                double maxSpeed = data.getMaxSpeed();
                double distance = data.getDistance();
                String distanceUnit;
                String speedUnit = "km/h";
                double averageSpeed;

                // auto_average is on by default and picks getAverageSpeedMotion; turning it off
                // uses getAverageSpeed.
                if (sharedPreferences.getBoolean("auto_average", true)) {
                    averageSpeed = data.getAverageSpeedMotion();
                } else {
                    averageSpeed = data.getAverageSpeed();
                }
                boolean mph = sharedPreferences.getBoolean("miles_per_hour", false);
                if (mph) {
                    // 0.62137119 miles per kilometre. Speeds from Data are treated as km/h,
                    // matching the km/h label used otherwise.
                    maxSpeed *= 0.62137119;
                    distance = (distance / 1000) * 0.62137119;
                    averageSpeed *= 0.62137119;
                    speedUnit = "mi/h";
                    distanceUnit = "mi";
                } else if (distance <= 1000) {
                    distanceUnit = "m";
                } else {
                    distance = distance / 1000;
                    distanceUnit = "km";
                }
                SpannableString s = new SpannableString(String.format("%.0f %s", maxSpeed, speedUnit));
                // The span covers the space and the unit, the last 5 characters of "88 km/h", and
                // shrinks them to half size.
                s.setSpan(new RelativeSizeSpan(0.5f), s.length() - speedUnit.length() - 1, s.length(), 0);
                MainActivity.this.maxSpeed.setText(s);

                SpannableString as = new SpannableString(String.format("%.0f %s", averageSpeed, speedUnit));
                as.setSpan(new RelativeSizeSpan(0.5f), as.length() - speedUnit.length() - 1, as.length(), 0);
                MainActivity.this.averageSpeed.setText(as);
                SpannableString ds = new SpannableString(String.format("%.3f %s", distance, distanceUnit));
                ds.setSpan(new RelativeSizeSpan(0.5f), ds.length() - distanceUnit.length() - 1, ds.length(), 0);
                MainActivity.this.distance.setText(ds);
            }
        };

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Status line holds the waiting-for-fix message; it is cleared on the first fix and on
        // pause.
        status = (TextView) findViewById(R.id.status);
        maxSpeed = (TextView) findViewById(R.id.maxSpeed);
        maxSpeed.setTypeface(typeface);
        averageSpeed = (TextView) findViewById(R.id.averageSpeed);
        averageSpeed.setTypeface(typeface);
        distance = (TextView) findViewById(R.id.distance);
        distance.setTypeface(typeface);
        time = (Chronometer) findViewById(R.id.time);
        time.setTypeface(typeface);
        currentSpeed = (TextView) findViewById(R.id.currentSpeed);
        currentSpeed.setTypeface(typeface);



        avgtxt=(TextView)findViewById(R.id.titleAverageSpeed);
        disttxt=(TextView)findViewById(R.id.titleDistance);
        maxtxt=(TextView)findViewById(R.id.titleMaxSpeed);
        timetxt=(TextView)findViewById(R.id.titleTime);



        progressBarCircularIndeterminate=(ProgressBarCircularIndeterminate)findViewById(R.id.progressBarCircularIndeterminate);




        // The tick listener writes hh:mm:ss on every tick, and this initial text matches that
        // format.
        time.setText("00:00:00");
        // Replaces the chronometer text on each tick. While running, the time elapsed since the
        // base is pushed into Data, so Data keeps the trip time across pauses and saves. While
        // paused, the stored time is shown.
        time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            // Flips on each tick while paused, so the text alternates between the time and blank.
            boolean isPair = true;

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time;
                if (data.isRunning()) {
                    time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    data.setTime(time);
                } else {
                    time = data.getTime();
                }
                // Splits milliseconds into fields. For example, 3,725,000 ms gives h = 1, m =
                // 125,000 / 60,000 = 2 and s = 5,000 / 1,000 = 5, shown as 01:02:05.
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                // Pads each field to two digits; hours of 100 or more keep all their digits.
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                if(data.isRunning()) {
                    chronometer.setText(hh + ":" + mm + ":" + ss);
                } else {
                    // blink the time while the trip is paused
                    if (isPair) {
                        isPair = false;

                        chronometer.setText(hh + ":" + mm + ":" + ss);
                    } else {
                        isPair = true;
                        chronometer.setText("");}
                }


            }
        });

//permissions required

        if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.M)
            {
                    // ispermdialogaccept records that the in-app explanation was accepted once.
                    // After that only the system check runs; before that the explanation dialog
                    // comes first.
                    if(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("ispermdialogaccept",false))
                    {
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 4 is the one onRequestPermissionsResult handles.
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
                        }
                        else
                        {
                            startApp();
                        }
                    }
            else
                        {
                            showpermDialog();
                        }

            }
        else
            {
                // Below Android 6, location permission is granted at install, so updates start at
                // once.
                startApp();
            }

            // Reapplies the saved accent colour, white by default, to all themed views.
            int color=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("color",Color.WHITE);
           changeColors(color);
    }
    /**
     * Loads the next interstitial. It is called after each close, so an ad is often ready when
     * history is opened next.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Paints every themed text, icon and button in one colour and saves it under "color". Both
     * startup and the colour picker go through here.
     */
    private void changeColors(int color)
    {
        status.setTextColor(color);
        currentSpeed.setTextColor(color);
        maxSpeed.setTextColor(color);
        averageSpeed.setTextColor(color);
        distance.setTextColor(color);
        speedcur.setTextColor(color);
        avgtxt.setTextColor(color);
        timetxt.setTextColor(color);
        maxtxt.setTextColor(color);
        disttxt.setTextColor(color);
        time.setTextColor(color);
        btndef.setBackgroundColor(color);
        txtspeedonoff.setTextColor(color);
        speedlimittext.setTextColor(color);
        fab.setColorNormal(color);
        // Pressed colour is the base blended 20% toward white, and the ripple is 20% toward black.
        // Pure black gives a pressed grey of 0.2 × 255 = 51 per channel.
        fab.setColorPressed(ColorUtils.blendARGB(color, Color.WHITE, 0.2f));
        fab.setColorRipple(ColorUtils.blendARGB(color, Color.BLACK, 0.2f));

        hud.setColorNormal(color);
        hud.setColorPressed(ColorUtils.blendARGB(color, Color.WHITE, 0.2f));
        hud.setColorRipple(ColorUtils.blendARGB(color, Color.BLACK, 0.2f));

        stop.setColorNormal(color);
        stop.setColorPressed(ColorUtils.blendARGB(color, Color.WHITE, 0.2f));
        stop.setColorRipple(ColorUtils.blendARGB(color, Color.BLACK, 0.2f));

        // Image tint lists need API 21, so older devices keep the icons' own colours.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
            img1.setImageTintList(ColorStateList.valueOf(color));
            img2.setImageTintList(ColorStateList.valueOf(color));
            img3.setImageTintList(ColorStateList.valueOf(color));
            img4.setImageTintList(ColorStateList.valueOf(color));
        }
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
            // Icons and text drawn on the colour turn black on bright colours and white on dark
            // ones, keeping contrast.
            if(isBrightColor(color))
            {
                btndef.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.black)));
                fab.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));
                hud.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));
                stop.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));
            }
            else {

                btndef.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                fab.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                hud.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                stop.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            }

        }
        // apply stores the value in memory at once and writes to disk in the background, so the
        // next getInt already sees it.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("color",color).apply();
    }
    /**
     * Weights red, green and blue by 0.299, 0.587 and 0.114, and calls a colour bright when the
     * resulting darkness is under 0.5. Pure red gives 1 - 0.299 = 0.701, so it is dark. Pure green
     * gives 1 - 0.587 = 0.413, and white gives 0, so both are bright.
     */
    public static boolean isBrightColor(int color) {
        // perceived darkness from weighted RGB luminance
        double darkness = 1 - (Color.red(color) * 0.299 + Color.green(color) * 0.587
                + Color.blue(color) * 0.114) / 255;
        return darkness < 0.5;
    }


    /**
     * Summary labels written by the update callback and reset to "----" by resetData.
     */
    private TextView distance;
    private TextView maxSpeed;
    private TextView averageSpeed;
    /**
     * Both currentSpeed and speedcur receive the same live speed text from onLocationChanged.
     */
    private TextView currentSpeed;
    Button btndef;
    private TextView speedcur;
    /**
     * Toggles play and pause. Starting sets the chronometer base to now minus the stored trip
     * time, so a trip paused at 90,000 ms resumes showing 00:01:30 and counts on; it also starts
     * GpsServices and records the start time. Pausing stops the service and clears the status
     * line.
     */
    public void onFabClick(View v) {
        istriprunning=true;
        if (!data.isRunning()) {
            // Tells the satellite handler that a trip was active if the signal drops.
            istripinprogressnow=true;
            stop.setVisibility(View.VISIBLE);
            fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_24dp));
            data.setRunning(true);
            time.setBase(SystemClock.elapsedRealtime() - data.getTime());
            time.start();
            data.setFirstTime(true);
            startService(new Intent(getBaseContext(), GpsServices.class));
            // Overwritten on each start or resume, so onStopClick reads the latest one.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("starttime", System.currentTimeMillis()).apply();


        } else {
            istripinprogressnow=false;
            fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
            data.setRunning(false);
            Toast toast=Toast.makeText(this.getApplicationContext(), R.string.pause_trip, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            status.setText("");
            stopService(new Intent(getBaseContext(), GpsServices.class));

        }
    }


    /**
     * Switches to the HUD layout; the toast is placed 500 px above centre.
     */
    public void onHudClick(View v)
    {
        ishud=true;
        layoutall.setVisibility(View.INVISIBLE);
        layouthud.setVisibility(View.VISIBLE);
        Toast toast=Toast.makeText(getApplicationContext(),R.string.toasthudview,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0,-500);
        toast.show();
    }

    /**
     * Resets the trip and stops GpsServices without saving, hiding the stop button.
     */
    public void onRefreshClick() {
        stop.setVisibility(View.INVISIBLE);
        resetData();
        Toast toast=Toast.makeText(this.getApplicationContext(), R.string.refreshtoast, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
        stopService(new Intent(getBaseContext(), GpsServices.class));

    }

    /**
     * Each resume re-checks the permission, which may have been revoked in settings, and registers
     * again for the location updates that onPause removed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showRater();
        if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Shows the settings dialog again only after a return from the settings screen it
                // opened, and only while the permission is still missing.
                if (settingMeBheja) {
                    new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.myDialog))
                            .setTitle(R.string.permissiondenied)
                            .setMessage(R.string.pleasegrantpermfromsettings)
                            .setCancelable(false)
                            .setPositiveButton(R.string.opensettings,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, 5);
                                            settingMeBheja = true;
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.exit,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    }
                            )
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }
            }
            else
                {
                    firstfix=true;
                    startApp();
                }
        }
        else
        {
            firstfix=true;
            startApp();
        }
        // Cleared on every resume, so the settings dialog follows only one return from settings.
        settingMeBheja=false;


            // A running trip keeps its in-memory Data; otherwise the copy saved in onPause is
            // restored.
            if (!data.isRunning()) {
                // convert JSON to android data
                Gson gson = new Gson();
                data = gson.fromJson(sharedPreferences.getString("data", ""), Data.class);
            }
            // When Gson yields null, for example when nothing was saved, a fresh Data is made so
            // data is never left null.
            if (data == null) {
                data = new Data(onGpsServiceUpdate);
            } else {
                // Gives the kept or restored Data this activity's update callback.
                data.setOnGpsServiceUpdate(onGpsServiceUpdate);
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location and GPS status listeners are removed here; startApp adds them back on resume.
        mLocationManager.removeUpdates(this);
        mLocationManager.removeGpsStatusListener(this);
        // create shared preference to read & write data
        SharedPreferences.Editor editor = sharedPreferences.edit();
// create GSON objcet & CONVERT android data TO JSON & save it
        Gson gson = new Gson();
        // Saves the trip totals as JSON under "data". commit writes synchronously, so the state is
        // on disk before the activity can be killed.
        editor.putString("data", gson.toJson(data));
        editor.commit();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the trip service along with the activity and frees the beep player.
        stopService(new Intent(getBaseContext(), GpsServices.class));
        if (mp != null) {
            mp.release();
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // History opens either after the interstitial closes, through its listener and the
            // intent field, or at once when no ad is loaded. overridePendingTransition(0,0)
            // removes the window animation.
            case R.id.action_favorite:
                intent=new Intent(MainActivity.this, HistoryActivity.class);
                if(mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
                else
                {
                    startActivity(intent);
                    overridePendingTransition(0,0);
                }
                return true;

            case R.id.action_rotate:

                // Flips between fixed portrait and landscape and reshapes the nested layouts to
                // match. Any other value of currentScreenOrientation does nothing.
                if (currentScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    toLand();

                } else if (currentScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    toPortrait();
                }
                // Reads the requested orientation back, so the next tap flips the other way.
                showCurrentOrientation();
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(this, Settings.class);
                startActivity(intent);
                return true;
            case R.id.color_picker:
                showColorDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* Gps Locationlistner*/

    @Override
    public void onLocationChanged(Location location) {
        // Each fix updates the accuracy text, reveals the controls on the first fix with accuracy,
        // shows the live speed and drives the speed-limit beep.
        if (location.hasAccuracy()) {
            double accuracy = location.getAccuracy();
            if (sharedPreferences.getBoolean("miles_per_hour", false)) {
                // Feet
                units = "ft";
                // 3.28084 feet per metre, so 10 m accuracy is formatted as "33 ft".
                accuracy *= 3.28084;
            } else {
                units = "m";
            }
            SpannableString s = new SpannableString(String.format("%.0f %s", accuracy, units));
            s.setSpan(new RelativeSizeSpan(0.75f), s.length() - units.length() - 1, s.length(), 0);
            // Runs once per arming of firstfix: clears the waiting text and shows the play and HUD
            // buttons.
            if (firstfix) {
                status.setText("");
                fab.setVisibility(View.VISIBLE);
                hud.setVisibility(View.VISIBLE);

                // The press-play hint is skipped while a trip is running, while the max-speed
                // label is empty, and after a signal loss during a trip, since returning
                // satellites resume that trip.
                if (!data.isRunning() && !TextUtils.isEmpty(maxSpeed.getText()) && !gpsdisabledduringtrip) {
                    Toast toast=Toast.makeText(getApplicationContext(), R.string.pressplaytostart, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
                firstfix = false;
            }
        } else {
            // A fix without accuracy re-arms the first-fix step.
            firstfix = true;
        }
        if (location.hasSpeed()) {
            progressBarCircularIndeterminate.setVisibility(View.GONE);
            // getSpeed is in metres per second, and × 3.6 gives km/h. So 10 m/s is 36 km/h, or
            // about 22 mi/h after × 0.62137119.
            double speed = location.getSpeed() * 3.6;
            String speedUnit;
            if (sharedPreferences.getBoolean("miles_per_hour", false)) {
                speed *= 0.62137119;
                speedUnit = "mi/h";
            } else {
                speedUnit = "km/h";
            }
           // Locale.ENGLISH keeps ASCII digits whatever the device locale. The span shrinks the
           // space and unit to a quarter size.
           SpannableString ss = new SpannableString(String.format(Locale.ENGLISH, "%.0f %s", speed, speedUnit));
            ss.setSpan(new RelativeSizeSpan(0.25f), ss.length() - speedUnit.length() - 1, ss.length(), 0);
            currentSpeed.setText(ss);
            speedcur.setText(ss);
            // Compares speed in the displayed unit with the stored limit (60 by default), so the
            // limit counts in mi/h when miles are selected. At or above the limit the beep sounds.
            if(speed>=PreferenceManager.getDefaultSharedPreferences(this).getInt("limitvalue",60)&&isspeedlimitenabled)
            {
                generatesoundbeep();

            }
            else
            {
                if(mp.isPlaying())
                {
                    // pause and rewind so the beep can be started again later
                    mp.pause();
                    mp.seekTo(0);
                }
            }

        }




    }
/**
 * Set when a trip starts or resumes, and cleared when the trip is saved or discarded.
 */
boolean istriprunning=false;
   boolean istripinprogressnow=false;

    /**
     * Starts the beep only if it is not already playing, so fixes that arrive while it sounds
     * don't restart it.
     */
    private void generatesoundbeep(){

            if(!mp.isPlaying())
            {
                mp.start();
            }

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Set when all satellites drop during an active trip. The next satellite report with any in
     * use restarts the trip and clears it.
     */
    boolean gpsdisabledduringtrip=false;

    @Override
            public void onGpsStatusChanged(int event) {
                // Only the stopped and satellite-status events act; first fix and started are
                // ignored.
                switch (event) {
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        // If GPS stops because the provider is switched off, the user is asked to
                        // turn it back on.
                        if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showEnableGpsDialog();
                        }
                        break;
                    case GpsStatus.GPS_EVENT_STARTED:
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                        int n = 0;
                        // Counts satellites used in the current fix; getGpsStatus(null) builds a
                        // new status object on each call.
                        for (GpsSatellite sat : mLocationManager.getGpsStatus(null).getSatellites()) {
                            if (sat.usedInFix())
                                n++;
                        }

                        // With no satellites in use, the trip is paused the same way as with the
                        // pause button. The controls are hidden until a new fix, and the waiting
                        // message is shown.
                        if (n == 0) {
                            fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                            data.setRunning(false);
                            status.setText("");
                            stopService(new Intent(getBaseContext(), GpsServices.class));
                            fab.setVisibility(View.INVISIBLE);
                            hud.setVisibility(View.INVISIBLE);
                            status.setText(R.string.waiting_for_fix);
                            firstfix = true;

                            // Only a trip that was actually running gets flagged for automatic
                            // resume.
                            if(istripinprogressnow)
                            {
                                Toast.makeText(this,R.string.gpssignallost, Toast.LENGTH_SHORT).show();
                                istripinprogressnow=false;
                                gpsdisabledduringtrip=true;

                            }

                        }

                        else
                        {
                            // signal is back: resume the trip that was interrupted
                            if(gpsdisabledduringtrip)
                            {
                                  gpsdisabledduringtrip=false;
                                istriprunning=true;


                                // Same start steps as onFabClick. data is normally not running
                                // here, because the zero-satellite branch paused it.
                                if (!data.isRunning()) {
                                    istripinprogressnow=true;
                                    stop.setVisibility(View.VISIBLE);
                                    fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_24dp));
                                    data.setRunning(true);
                                    time.setBase(SystemClock.elapsedRealtime() - data.getTime());
                                    time.start();
                                    data.setFirstTime(true);
                                    startService(new Intent(getBaseContext(), GpsServices.class));
                                    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("starttime", System.currentTimeMillis()).apply();

                                } else {
                                    istripinprogressnow=false;
                                    fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                                    data.setRunning(false);
                                    Toast toast=Toast.makeText(this.getApplicationContext(), R.string.pause_trip, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                    status.setText("");
                                    stopService(new Intent(getBaseContext(), GpsServices.class));

                                }

                            }


                        }




                        break;
                }
            }

            /**
             * Non-cancelable prompt whose button opens location settings only if GPS is still off
             * when pressed.
             */
            public void showEnableGpsDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
                builder.setMessage(getResources().getString(R.string.please_enable_gps))
                        .setTitle(R.string.gpsdisables)
                        .setCancelable(false)
                        .setPositiveButton(R.string.acceptdialog,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }



            /**
             * Stops the clock, shows "----" and replaces data with a new Data tied to the update
             * callback. The old totals are dropped, so callers that want them must read them
             * first.
             */
            public void resetData() {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                time.stop();
                maxSpeed.setText("----");
                averageSpeed.setText("----");
                distance.setText("----");
                time.setText("00:00:00");
                data = new Data(onGpsServiceUpdate);
            }



    /**
     * Off for each new activity instance. Only the limit dialog turns it on, and tapping the limit
     * control turns it off.
     */
    private boolean isspeedlimitenabled=false;

    /**
     * True for 2000 ms after a first back press.
     */
    boolean doubleBackToExitPressedOnce=false;
    /**
     * Start value for the picker, read from "limitvalue" each time the dialog opens.
     */
    int numvallimit=60;
    /**
     * Static access to the current trip totals. It returns whatever data holds now, which
     * resetData and onResume may replace.
     */
    public static Data getData() {
        return data;
    }

    /**
     * A second press within 2000 ms opens the home screen instead of finishing, so this activity
     * is not finished.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            return;

        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.exitbackmessage, Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    private void updatePreference(Preference preference) {
    }
    /**
     * Holds an ActivityInfo orientation value; UNSPECIFIED until showCurrentOrientation resolves
     * it.
     */
    private int currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Registers for GPS fixes every 500 ms with no minimum distance, prompts to enable GPS if it
     * is off, and adds the status listener. Callers check the location permission before calling.
     */
    private void startApp() {
        // A device without a GPS provider gets a log warning and no speed updates.
        if (mLocationManager.getAllProviders().indexOf(LocationManager.GPS_PROVIDER) >= 0) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
        } else {
            Log.w("MainActivity", "No GPS location provider found. GPS data display will not be available.");
        }

        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showEnableGpsDialog();
        }


        mLocationManager.addGpsStatusListener(this);
    }
    /**
     * Builds the rating prompt with threshold 5 and session 12 and asks it to show on each resume.
     * Feedback sent from its form triggers a thank-you toast.
     */
    public void showRater()
    {
        new RatingDialog.Builder(this)
                .threshold(5)
                .session(12)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        Toast.makeText(MainActivity.this,R.string.feedbacksubmitted,Toast.LENGTH_SHORT).show();
                    }
                }).build().show();

    }
    /**
     * Handles request code 4. A denied permission the system won't ask for again sends the user to
     * app settings. A denied location permission that can still be asked gets an explanation and a
     * new request. A grant re-arms firstfix and starts updates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 4: {

                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        // shouldShowRequestPermissionRationale is false once the user has chosen
                        // not to be asked again, leaving only the settings screen to grant it.
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.myDialog))
                                    .setTitle(R.string.permissiondenied)
                                    .setMessage(R.string.pleasegrantpermfromsettings)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.opensettings,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                    intent.setData(uri);
                                                    startActivityForResult(intent, 5);
                                                    // Lets onResume show this dialog again if the user
                                                    // returns without granting.
                                                    settingMeBheja = true;
                                                }
                                            }
                                    )
                                    .setNegativeButton(R.string.exit,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    finish();
                                                }
                                            }
                                    )
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {

                            // The user can still be asked, so an explanation is shown and okay
                            // requests again with code 4.
                            new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.myDialog))
                                    .setTitle(R.string.permissionrequired)
                                    .setMessage(R.string.pleasegrantperm)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.okay,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
                                                }
                                            }
                                    )
                                    .setNegativeButton(R.string.exit,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    finish();
                                                }
                                            }
                                    )
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        }

                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                       // Restarts location updates right after a grant; the first fix then reveals
                       // the controls again.
                       firstfix = true;
                         startApp();
                    }
                }


            }
        }
    }


    private void showCurrentOrientation() {

        // Takes the requested orientation first and falls back to the live configuration only when
        // none was requested.
        currentScreenOrientation = getRequestedOrientation();

        // If orientation is unknown then get it from resources.
        if (currentScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // Configuration numbers landscape 2, ActivityInfo numbers it 0: translate, as the
            // rotate item compares with ActivityInfo's values.
            currentScreenOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        StringBuffer logMessage = new StringBuffer();

        if (currentScreenOrientation ==
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            logMessage.append("Current screen orientation is landscape ( horizontal )");
        } else if (currentScreenOrientation ==
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            logMessage.append("Current screen orientation is portrait ( vertical )");
        } else if (currentScreenOrientation ==
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            logMessage.append("Current screen orientation is unknown.");
        }

    }

    /**
     * Stacks the blocks for portrait. In each LinearLayout the size along its orientation is set
     * to 0 and the other size to match parent, so layout weights share the space. The default
     * button moves to bottom centre; addRule with 0 removes its right alignment.
     */
    private void toPortrait() {

        ll1.setOrientation(LinearLayout.VERTICAL);


        rl1.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
        rl1.getLayoutParams().height=0;

        ll2.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
        ll2.getLayoutParams().height=0;

        ll5.setOrientation(LinearLayout.HORIZONTAL);
        ll5.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
        ll5.getLayoutParams().height=0;

        rl2.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
        rl2.getLayoutParams().width=0;

        rl3.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
        rl3.getLayoutParams().width=0;

        rl4.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
        rl4.getLayoutParams().width=0;

        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) btndef.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btndef.setLayoutParams(params);




    }

    /**
     * Landscape counterpart of toPortrait. It turns ll1 horizontal and ll5 vertical and swaps the
     * zero and match-parent sizes. The default button gains right alignment while its bottom and
     * centre rules stay.
     */
    private void toLand() {

        ll1.setOrientation(LinearLayout.HORIZONTAL);
        rl1.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
        rl1.getLayoutParams().width=0;

        ll2.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
        ll2.getLayoutParams().width=0;

        ll5.setOrientation(LinearLayout.VERTICAL);
        ll5.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
        ll5.getLayoutParams().width=0;

        rl2.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
        rl2.getLayoutParams().height=0;

        rl3.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
        rl3.getLayoutParams().height=0;

        rl4.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
        rl4.getLayoutParams().height=0;

        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) btndef.getLayoutParams();

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btndef.setLayoutParams(params);
    }




    /**
     * Offers the colours in R.array.demo_colors with the saved one preselected. Choosing one
     * closes the dialog and applies it through changeColors; cancel keeps the old colour.
     */
    private void showColorDialog() {
        int color=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("color",Color.WHITE);

        new SpectrumDialog.Builder(getApplicationContext())
                .setTitle(getString(R.string.select_color))
                .setNegativeButtonText(getString(R.string.cancel_color))
                .setColors(R.array.demo_colors)
                .setSelectedColor(color)
                .setDismissOnColorSelected(true)
                .setOutlineWidth(2)
                .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                    @Override public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                        if (positiveResult) {
                            changeColors(color);
                        }
                    }
                })
                .build().show(getSupportFragmentManager(), "dialog_demo_1");
    }

    /**
     * Snapshots the trip into display strings in the same units as the live labels and passes them
     * to the summary dialog. Nothing is reset until the user picks save or discard.
     */
    public void onStopClick(View v)
    {
        // Start time is the latest start or resume, or 0 (the epoch) if none was stored.
        long starttime=PreferenceManager.getDefaultSharedPreferences(this).getLong("starttime",0);
        long endtime=System.currentTimeMillis();
        double maxspeed = data.getMaxSpeed();
        double distance = data.getDistance();
        String distanceUnit;
        String speedUnit = "km/h";
        double averageSpeed;
        if (sharedPreferences.getBoolean("auto_average", true)) {
            averageSpeed = data.getAverageSpeedMotion();
        } else {
            averageSpeed = data.getAverageSpeed();
        }
        boolean mph = sharedPreferences.getBoolean("miles_per_hour", false);
        if (mph) {
            maxspeed *= 0.62137119;
            distance = (distance / 1000) * 0.62137119;
            averageSpeed *= 0.62137119;
            speedUnit = "mi/h";
            distanceUnit = "mi";
        } else if (distance <= 1000) {
            distanceUnit = "m";
        } else {
            distance = distance / 1000;
            distanceUnit = "km";
        }
        SpannableString s = new SpannableString(String.format("%.0f %s", maxspeed, speedUnit));
                s.setSpan(new RelativeSizeSpan(0.5f), s.length() - speedUnit.length() - 1, s.length(), 0);
        // String.valueOf drops the span and leaves plain text such as "88 km/h" for the database.
        String Maxspeeddb = String.valueOf(s);
                SpannableString as = new SpannableString(String.format("%.0f %s", averageSpeed, speedUnit));
                as.setSpan(new RelativeSizeSpan(0.5f), as.length() - speedUnit.length() - 1, as.length(), 0);
        String Avgspeeddb = String.valueOf(as);
                SpannableString ds = new SpannableString(String.format("%.3f %s", distance, distanceUnit));
                ds.setSpan(new RelativeSizeSpan(0.5f), ds.length() - distanceUnit.length() - 1, ds.length(), 0);
        String Distancedb = String.valueOf(ds);
                // Formats trip time as hh:mm:ss. For example, 3,725,000 ms gives 1 h, 62 % 60 = 2
                // min and 3725 % 60 = 5 s, so 01:02:05.
                long pas = data.getTime();
                String Timetravelleddb = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(pas),
                TimeUnit.MILLISECONDS.toMinutes(pas) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(pas) % TimeUnit.MINUTES.toSeconds(1));

        // The pattern uses the default locale for month names and AM/PM.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy hh:mm a");
        String Starttimedb = sdf.format(new Date(starttime));
        String Stoptimedb=sdf.format(new Date(endtime));
                showNoteDialog(Distancedb,Avgspeeddb,Maxspeeddb,Timetravelleddb,Starttimedb,Stoptimedb);

    }



    /**
     * Shows the trip summary dialog to save or discard the trip
     */
    private void showNoteDialog(final String Distancedb,final String Avgspeeddb,final String Maxspeeddb,final String Timetravelleddb,final String Starttimedb,final String Stoptimedb) {

        // Three outcomes: save inserts the trip and resets, discard resets without saving, and the
        // neutral button only closes the dialog so the trip can go on.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.note_dialog, null);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(MainActivity.this,R.style.MyDialogTheme);
        alertDialogBuilderUserInput.setView(view);
        // Title and buttons take the saved accent colour.
        int color=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("color",Color.WHITE);


        TextView distin = (TextView) view.findViewById(R.id.distancedialog);
        TextView avgin = (TextView) view.findViewById(R.id.averageSpeeddialog);
        TextView maxin = (TextView) view.findViewById(R.id.maxSpeeddialog);
        TextView timein = (TextView) view.findViewById(R.id.timedialog);
       TextView tvmaindialog=(TextView)view.findViewById(R.id.dialog_title);
        tvmaindialog.setTextColor(color);
        distin.setText(Distancedb);
        avgin.setText(Avgspeeddb);
        maxin.setText(Maxspeeddb);
       timein.setText(Timetravelleddb);


        alertDialogBuilderUserInput
                   .setCancelable(true)
                .setPositiveButton(R.string.maindialogsave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        stop.setVisibility(View.INVISIBLE);
                        resetData();
                        Toast toast=Toast.makeText(getApplicationContext(), R.string.maindialogtoast1, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        istriprunning=false;
                        istripinprogressnow=false;
                        stopService(new Intent(getBaseContext(), GpsServices.class));


                        // Called after resetData; the strings were captured before the reset, so
                        // they still describe the finished trip.
                        createNote(Distancedb,Avgspeeddb,Maxspeeddb,Timetravelleddb,Starttimedb,Stoptimedb);



                        dialog.cancel();

                    }
                }).setNeutralButton(R.string.savedlgcancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        })
                .setNegativeButton(R.string.maindialogdiscard,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                stop.setVisibility(View.INVISIBLE);
                                resetData();
                                Toast toast=Toast.makeText(getApplicationContext(), R.string.refreshtoast, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER,0,0);
                                istriprunning=false;
                                istripinprogressnow=false;
                                toast.show();
                                stopService(new Intent(getBaseContext(), GpsServices.class));
                                dialog.cancel();

                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
        // The dialog's buttons exist only after show, so their colours are set here.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);

    }

    /**
     * Inserts the trip, passing max speed before average as the helper takes them, then reads the
     * row back by its new id and puts it at the front of the list. A null read leaves the list
     * unchanged.
     */
    private void createNote(String Distancedb,String Avgspeeddb,String Maxspeeddb,String Timetravelleddb,String Starttimedb,String Stoptimedb) {
        // inserting note in db and getting
        // newly inserted note id
        long id = db.insertNote(Distancedb,Maxspeeddb,Avgspeeddb,Timetravelleddb,Starttimedb,Stoptimedb);

        // get the newly inserted note from db
        Note n = db.getNote(id);

        if (n != null) {
            // adding new note to array list at 0 position
            notesList.add(0, n);

            // refreshing the list
            mAdapter.notifyDataSetChanged();


        }
    }



    /**
     * Reverse-geocodes a point to the first address line of at most one result. No result, or any
     * exception, returns an empty string.
     */
    public static String getAddressFromLatLng(Context context, double lt, double ln)
    {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String result = "";
        try
        {
            List<Address> addressList = geocoder.getFromLocation(lt, ln, 1);
            if (addressList != null && addressList.size() > 0)
            {
                Address address = addressList.get(0);
                result = address.getAddressLine(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Picker range is 20 to 200 in the unit the speed is shown in, starting at the stored limit
     * (60 if none). Set saves the value, shows it on the limit control and enables the alarm.
     * Cancel changes nothing, so an off limit stays off.
     */
    private void showLimitDialog()
    {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.limit_dialog, null);

        numberPicker=(NumberPicker)view.findViewById(R.id.numberpicker);
        numberPicker.setMaxValue(200);
        numberPicker.setMinValue(20);
        numvallimit=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("limitvalue",60);
        int color=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("color",Color.WHITE);
        TextView tvlimitdiaog=(TextView)view.findViewById(R.id.dialog_title);
        tvlimitdiaog.setTextColor(color);

        numberPicker.setValue(numvallimit);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(MainActivity.this,R.style.MyDialogTheme);
        alertDialogBuilderUserInput.setView(view);
        alertDialogBuilderUserInput
                .setCancelable(true)
                .setPositiveButton(R.string.setbutton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // clearFocus makes the picker take in a value typed into its text field
                        // before getValue reads it.
                        numberPicker.clearFocus();
                        int valuepicker=numberPicker.getValue();

                        txtspeedonoff.setText(""+valuepicker);


                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("limitvalue",valuepicker).apply();
                        isspeedlimitenabled=true;
                        Toast toast=Toast.makeText(getApplicationContext(),getString(R.string.speedlimitenabledtoast) +valuepicker, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();


                        dialog.cancel();

                    }
                })

                .setNegativeButton(R.string.cancelbtn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                   dialog.cancel();

                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);

    }
    /**
     * In-app explanation shown before the system prompt. Allow requests the permission, or starts
     * at once if it is already granted; exit closes the activity.
     */
    private void showpermDialog()
    {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.permdialog, null);
        int color=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("color",Color.WHITE);
        TextView tvpermdiaog=(TextView)view.findViewById(R.id.dialog_title);
        tvpermdiaog.setTextColor(color);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(MainActivity.this,R.style.MyDialogTheme);
        alertDialogBuilderUserInput.setView(view);
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(R.string.allowbtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Same request code 4 as in onCreate, so the result handler deals with
                            // it.
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
                        } else {
                           startApp();
                        }
                        // Recorded whatever the permission outcome, so the next onCreate goes
                        // straight to the system check.
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("ispermdialogaccept",true).apply();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(R.string.exit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                                MainActivity.this.finish();

                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);

    }

}
