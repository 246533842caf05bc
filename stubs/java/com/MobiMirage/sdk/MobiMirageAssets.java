// Stand-in for the MobiMirage engine's MobiMirageAssets: copies the project folder bundled in the APK assets
// (MobiMirageGlobal.ms_str_ProjectPath) to the project folder on external storage.
package com.MobiMirage.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;

import com.MobiMirage.sdk.utils.MobiMirageLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MobiMirageAssets {
    /** Sent to the handler when copying ends: arg1 = files copied, arg2 = files that failed. */
    public static final int MSG_COPY_DONE = 2;

    private final AssetManager mAssets;
    private int mCopied;
    private int mFailed;

    public MobiMirageAssets(Context context) {
        mAssets = context.getAssets();
    }

    /**
     * Copies on a worker thread; files already on external storage are kept. Storage may not be
     * writable yet (permissions not granted): such files count as failed.
     */
    public void Copy(final Handler handler) {
        final String project = MobiMirageGlobal.ms_str_ProjectPath;
        if (project == null) {
            MobiMirageLog.e(MobiMirageLog.Tag.GAMEACTIVITY, "Copy: no project path");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyDir(project, new File(Environment.getExternalStorageDirectory(), project));
                MobiMirageLog.d(MobiMirageLog.Tag.GAMEACTIVITY, "assets copied: " + mCopied + ", failed: " + mFailed);
                handler.sendMessage(handler.obtainMessage(MSG_COPY_DONE, mCopied, mFailed));
            }
        }).start();
    }

    private void copyDir(String assetDir, File target) {
        String[] names;
        try {
            names = mAssets.list(assetDir);
        } catch (IOException e) {
            return;
        }
        for (String name : names) {
            String path = assetDir + "/" + name;
            File out = new File(target, name);
            if (isDir(path)) {
                copyDir(path, out);
            } else if (!out.exists()) {
                try {
                    copyFile(mAssets.open(path), out);
                    mCopied++;
                } catch (IOException e) {
                    MobiMirageLog.e(MobiMirageLog.Tag.GAMEACTIVITY, "copy failed: " + path + " " + e);
                    mFailed++;
                }
            }
        }
    }

    private boolean isDir(String path) {
        try {
            String[] children = mAssets.list(path);
            return children != null && children.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyFile(InputStream in, File out) throws IOException {
        File parent = out.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } finally {
            in.close();
            if (os != null) {
                os.close();
            }
        }
    }
}
