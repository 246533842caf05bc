/*
 * UI-thread task that KeyCheckThread posts when packagecheck is not 1; it shows the same long
 * toast twice in a row.
 */
package com.mireto.quickey;

import android.widget.Toast;

class PackageMismatchToast implements Runnable {
    final KeyCheckThread keyCheckThread;

    PackageMismatchToast(KeyCheckThread keyCheckthread) {
        this.keyCheckThread = keyCheckthread;
    }

    public void run() {
        Toast.makeText(keyCheckThread.activity, "请使用后台配置的应用包名", 1)
                .show();
        Toast.makeText(keyCheckThread.activity, "请使用后台配置的应用包名", 1)
                .show();
    }
}
