// Stand-in for the MobiMirage engine's MobiMirageBaseGameActivity: the game's base activity. It loads the project settings
// (assets/config.properties), owns the game handler and enters the game with a platform SDK; this stand-in has no renderer,
// so there is no GL view.
package com.MobiMirages.sdk.baseactivity;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.MobiMirage.sdk.MobiMirageAssets;
import com.MobiMirage.sdk.platform.impl.MobiMirageSDK;
import com.MobiMirage.sdk.utils.MobiMirageLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MobiMirageBaseGameActivity extends Activity {
    /** Message from the platform SDK: its init is done. */
    public static final int MSG_SDK_INIT = 1;

    protected Properties mProperties = new Properties();
    protected Handler baseGameActivtiyHandler;
    private MobiMirageSDK mSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getAssets().open("config.properties");
            try {
                mProperties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            MobiMirageLog.e(MobiMirageLog.Tag.GAMEACTIVITY, "config.properties: " + e);
        }
        baseGameActivtiyHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SDK_INIT) {
                    MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "platform sdk init done");
                } else if (msg.what == MobiMirageAssets.MSG_COPY_DONE) {
                    MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "assets copy done");
                }
            }
        };
    }

    /** Enters the game with the given platform SDK and starts its init. Only the first SDK entered is kept. */
    public void enterGame(Activity activity, MobiMirageSDK sdk) {
        if (mSdk != null) {
            MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "enterGame: already entered");
            return;
        }
        mSdk = sdk;
        MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "enterGame: " + sdk.getClass().getName());
        sdk.init();
    }

    /** The game's GL view; null, as this stand-in renders nothing. */
    public GLSurfaceView getGLView() {
        return null;
    }

    /** Once the game is entered, Back asks the platform SDK to exit the game. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSdk != null) {
            mSdk.exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
