/*
 * Runs the game's launch screen. On create it finds the asset project folder and writes a version
 * XML to external storage. It then copies assets and keeps prompting for storage and phone-state
 * permissions until all three are granted. A SurfaceView plays CG.mp4, taken from external storage
 * or from assets. The game starts through go() when the video ends, fails or is tapped, or when
 * AnyChannel platform init succeeds. go() hands control to enterGame with a NULL SDK bridge and
 * routes Quickey4cpp tasks to the GL thread or the UI thread, while lifecycle, result and key
 * events are forwarded to the AnyChannel singleton.
 */
package com.elnotro.google.mxm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.MobiMirage.sdk.MobiMirageAssets;
import com.MobiMirage.sdk.MobiMirageGlobal;
import com.MobiMirage.sdk.utils.MobiMirageLog;
import com.MobiMirages.sdk.baseactivity.MobiMirageBaseGameActivity;
import com.mireto.quickey.AnyChannel;
import com.mireto.quickey.Quickey4cpp;
import com.mireto.quickey.callback.AnyChannelInitListener;
import com.mireto.quickey.callback.KExitCallback;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements SurfaceHolder.Callback so the video player follows the surface's life, and the
 * permissions-result callback so every answer re-runs checkPermissions.
 */
public class MainActivity extends MobiMirageBaseGameActivity implements SurfaceHolder.Callback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Intro video player, shared by the surface callbacks, the tap listener and onDestroy. It is
     * null before the first surface appears and after a release on completion or tap.
     */
    private MediaPlayer mPlayer;
    private SurfaceView video;

    private SurfaceHolder mHolder;

    /**
     * Playback offset in milliseconds, saved when the surface is destroyed mid-play. onPrepared
     * seeks to it when it is non-zero, so 0 means start from the beginning.
     */
    private int position = 0;
    /**
     * Set once surfaceCreated has loaded a data source. It gates listener setup and prepare, and
     * is cleared when playback is paused on surface destroy.
     */
    private boolean mPlayerSettedData = false;


    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult does not look at it
     * and rechecks every permission instead.
     */
    private final static int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All three are requested together whenever any one of them is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and features are set before super.onCreate and setContentView, because
        // requestFeature throws once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Order matters: checkWorkSpace sets MobiMirageGlobal.ms_str_ProjectPath, which
        // makeVersionFile and the later video lookup use to build their paths.
        checkWorkSpace();
        makeVersionFile();
        Log.e("mobi2sns", "onCreate");
        setContentView(R.layout.activity_main);

        // The asset copy is given the base activity's handler. The game itself is entered later
        // through go(), not here.
        MobiMirageAssets assets = new MobiMirageAssets(this);
        assets.Copy(baseGameActivtiyHandler);
        checkPermissions();

        video = (SurfaceView) this.findViewById(R.id.surface);
        // When the channel's exit page confirms exit, the activity finishes; enterBBS does
        // nothing.
        AnyChannel.getInstance().setKExitListener(new KExitCallback() {
            @Override
            public void enterBBS() {
            }

            @Override
            public void exit() {
                finish();
            }
        });
        mHolder = video.getHolder();
        mHolder.addCallback(this);
        // Push-buffer type lets MediaPlayer render into this surface; newer Android versions set
        // it on their own and ignore the call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Tapping the video skips it: a playing player is stopped and released, then go() enters
        // the game.
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "video onclick");
                // Only a playing player is released here; a paused or unprepared one stays in
                // mPlayer until onDestroy.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }
                go();
                MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "enterGame");
            }
        });

    }

    /**
     * Enters the game with a NULL bridge bound to this activity and its handler, then installs the
     * enqueue hook that Quickey4cpp uses to run tasks.
     */
    private void go() {
        enterGame(MainActivity.this, new NULL(MainActivity.this, baseGameActivtiyHandler));
        // Each task is queued on the GL view's thread when getGLView() returns a view, and is
        // otherwise posted to the UI thread.
        Quickey4cpp.threadEnqueue = new Quickey4cpp.GLThreadEnqueue() {
            @Override
            public void enqueue(Runnable run) {
                if (getGLView() != null) {
                    getGLView().queueEvent(run);
                } else {
                    runOnUiThread(run);
                }
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("mobi2sns", "onConfigurationChanged");
    }

    /**
     * Sets up intro playback each time the surface appears: it picks a source, attaches the
     * listeners and prepares. Any failure to load or prepare falls through to go().
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "surfaceCreated");
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        // reset returns a reused player, such as one paused when the surface was destroyed, to the
        // idle state so setDataSource is allowed again.
        mPlayer.reset();
        // Sources are tried in this order: <external>/<project>/CG.mp4, then the asset
        // <project>/CG.mp4, then the asset CG.mp4 at the asset root. For example, with project
        // path game the first check is <external>/game/CG.mp4.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + MobiMirageGlobal.ms_str_ProjectPath + File.separator + "CG.mp4");
        if (file.exists()) {
            try {
                mPlayer.setDataSource(file.getAbsolutePath());
                mPlayerSettedData = true;
            } catch (Exception e) {
                e.printStackTrace();
                // A local file that fails to load goes straight to the game without trying the
                // asset copies.
                go();
            }
        } else {
            try {
                AssetFileDescriptor afd = getAssets().openFd(MobiMirageGlobal.ms_str_ProjectPath + File.separator + "CG.mp4");
                FileDescriptor fd = afd.getFileDescriptor();
                // An asset is read through the package file's descriptor plus offset and length,
                // because it is a slice of that larger file; openFd throws for compressed assets,
                // which lands in the catch.
                mPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
                // The descriptor may be closed once setDataSource returns, because the player
                // holds its own reference.
                afd.close();
                mPlayerSettedData = true;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // Falls back to CG.mp4 at the asset root when the project folder has none.
                    AssetFileDescriptor afd = getAssets().openFd("CG.mp4");
                    FileDescriptor fd = afd.getFileDescriptor();
                    mPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
                    afd.close();
                    mPlayerSettedData = true;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    go();
                }
            }
        }
        // Skipped when all sources failed, in which case go() has already run.
        if (mPlayerSettedData) {
            MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "mPlayerSettedData");
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            int videowidth = mPlayer.getVideoWidth();
            int videoHeight = mPlayer.getVideoHeight();
            MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "video width:height= " + videowidth + " : " + videoHeight);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "onPrepared");
                    // Resumes where surfaceDestroyed paused. For example, a pause at 4500 ms
                    // stores 4500, and playback restarts there.
                    if (position != 0) {
                        mp.seekTo(position);
                    }
                    mp.start();
                }
            });
            // At the natural end the player is released and set to null before go(), so a later
            // surfaceCreated builds a fresh one.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "media onCompletion");
                    mPlayer.release();
                    mPlayer = null;
                    MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "mPlayer.release");
                    go();
                }
            });
            try {
                mPlayer.setDisplay(holder);
                // prepare is synchronous; the prepared listener above then starts playback, and
                // any exception skips the video and enters the game.
                mPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                go();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "surfaceChanged");
    }

    /**
     * Only a playing video is paused and its position saved. The player object is kept so that
     * surfaceCreated can reset and reload it when the surface returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "surfaceDestroyed");
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "mPlayer.pause");
                position = mPlayer.getCurrentPosition();
                mPlayer.pause();
                mPlayerSettedData = false;
            }
        }

    }

    /**
     * Writes <external>/<project>/.<project>.xml holding one version element with the app's
     * versionName. For example, project game with versionName 1.0 gives .game.xml containing
     * <version>1.0</version>.
     */
    private void makeVersionFile() {
        File versionFile = new File(Environment.getExternalStorageDirectory() + "/" + MobiMirageGlobal.ms_str_ProjectPath + "/." + MobiMirageGlobal.ms_str_ProjectPath + ".xml");
        versionFile.deleteOnExit();
        File projectDir = new File(Environment.getExternalStorageDirectory() + "/" + MobiMirageGlobal.ms_str_ProjectPath);
        // mkdir creates only the last directory level and its result is not checked. A failure
        // shows up as an exception from FileWriter, which is only logged.
        if (!projectDir.exists()) {
            projectDir.mkdir();
        }
        // The XML is built in memory first, so the file is opened only after serialization has
        // succeeded.
        StringWriter xmlWriter = new StringWriter();
        FileWriter fileWriter = null;
        try {
            XmlPullParserFactory pullParserFactory;
            XmlSerializer xmlSerializer;

            pullParserFactory = XmlPullParserFactory.newInstance();
            xmlSerializer = pullParserFactory.newSerializer();
            xmlSerializer.setOutput(xmlWriter);
            // Passing true writes standalone='yes' into the XML declaration.
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag(null, "version");
            xmlSerializer.text(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            xmlSerializer.endTag(null, "version");
            xmlSerializer.endDocument();
            fileWriter = new FileWriter(versionFile);
            fileWriter.write(xmlWriter.toString());
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both writers are closed whatever happened; fileWriter is still null if serialization
            // or version lookup threw first.
            try {
                xmlWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds the asset folder that holds the main file. A non-empty mainFileName property overrides
     * ms_str_MainFileName, and each top-level asset entry is then probed for <entry>/<mainFile>.
     * The first entry that opens becomes ms_str_ProjectPath, and the projectPath property is the
     * fallback.
     */
    public void checkWorkSpace() {
        String checkFile = mProperties.getProperty("mainFileName");
        if (!checkFile.equalsIgnoreCase("")) {
            MobiMirageGlobal.ms_str_MainFileName = checkFile;
        } else {
            checkFile = MobiMirageGlobal.ms_str_MainFileName;
        }
        AssetManager assetManager = getAssets();
        try {
            // list("") gives the top-level asset names; plain files are probed too and simply fail
            // to open.
            String[] assets = assetManager.list("");
            if (assets != null) {
                for (int i = 0; i < assets.length; i++) {
                    boolean found = true;
                    String folder = assets[i];
                    try {
                        // Opening and closing at once is only an existence test; any exception
                        // marks the entry as not matching.
                        assetManager.open(folder + "/" + checkFile).close();
                    } catch (Exception e) {
                        found = false;
                    }
                    if (found) {
                        MobiMirageGlobal.ms_str_ProjectPath = folder;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The property fallback applies only while the static path is still null, so a value set
        // earlier in the process is kept.
        if (MobiMirageGlobal.ms_str_ProjectPath == null) {
            MobiMirageGlobal.ms_str_ProjectPath = mProperties.getProperty("projectPath");
        }
        MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "projectPath: " + MobiMirageGlobal.ms_str_ProjectPath);
    }

    /**
     * Each lifecycle callback is forwarded to the AnyChannel singleton with this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AnyChannel.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnyChannel.getInstance().onResume(this);
    }

    @Override
    protected void onRestart() {
        AnyChannel.getInstance().onRestart(this);
        super.onRestart();
    }

    @Override
    protected void onStart() {
        AnyChannel.getInstance().onStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnyChannel.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e("mobi2sns", "onDestroy");
        // Releases any player the tap and completion paths left behind, before the channel and
        // base activity tear down.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        AnyChannel.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("mobi2sns", "onActivityResult");
        AnyChannel.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "onKeyDown");
        // Back is consumed only when the channel offers an exit page. Confirming exit there
        // reaches whichever KExitCallback is set at that time.
        if (keyCode == KeyEvent.KEYCODE_BACK && AnyChannel.getInstance().hasExitPage()) {
            // 退出页面.
            AnyChannel.getInstance().exitPage();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("mobi2sns", "onSaveInstanceState");
        AnyChannel.getInstance().onSaveInstanceState(this, outState);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every answer, granted or denied, re-runs the check, so the loop continues until all
        // three are granted and platform init starts.
        checkPermissions();
        AnyChannel.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    //check again and again until the user presses allow
    public void checkPermissions() {
        // Any missing permission shows the explaining dialog; only when all three are already
        // granted does verifyStoragePermissions go on to initPlatform.
        int readPermission = ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        int writePermission = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        int phoneStatePermission = ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");

        if (readPermission != PackageManager.PERMISSION_GRANTED)
            showNormalDialog(this);
        else if (writePermission != PackageManager.PERMISSION_GRANTED)
            showNormalDialog(this);
        else if (phoneStatePermission != PackageManager.PERMISSION_GRANTED)
            showNormalDialog(this);
        else
            verifyStoragePermissions(this);
    }


    /**
     * Requests all three permissions if any is missing, and otherwise initializes the channel
     * platform, whose success enters the game. The activity argument is used only for the request,
     * while the checks use this.
     */
    public void verifyStoragePermissions(Activity activity) {
        try {
            // Check if we have read, write and phone state permission
            int readPermission = ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            int writePermission = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            int phoneStatePermission = ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");

            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }else if (writePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }else if(phoneStatePermission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }else {
                AnyChannel.getInstance().initPlatform(this, new AnyChannelInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("renzhe","go");
                        go();
                        MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "enterGame");
                    }

                    @Override
                    public void onFailed(String msg) {
                        // On failure the error is only logged and go() is not called, so the game
                        // is not entered on this path.
                        new Exception("initPlatform onFailed").printStackTrace();
                        Log.e("mobi2sns", "initPlatform onFailed");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //asks the user to allow the permissions; denying shows the dialog again
    private void showNormalDialog(final Activity activity){
        // setCancelable(false) blocks back presses and outside taps. The only way out is Allow,
        // which issues the system permission request.
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(MainActivity.this);
        normalDialog.setMessage("Allow storage permission.\n" +
                "needs permission to run the basic features.");
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("Allow",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyStoragePermissions(activity);
                    }
                });
        normalDialog.setNegativeButton("Deny",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNormalDialog(activity);
                    }
                });
        // 显示
        normalDialog.show();
    }

}
