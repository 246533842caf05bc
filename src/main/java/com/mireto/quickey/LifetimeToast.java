/*
 * UI-thread task that shows the remaining trial days as two long toasts in a row, so the notice
 * stays up about twice as long. KeyCheckThread posts it with the lifetime value.
 */
package com.mireto.quickey;

import android.widget.Toast;

class LifetimeToast implements Runnable {
    final int lifetime;
    final KeyCheckThread keyCheckThread;

    LifetimeToast(KeyCheckThread keyCheckthread, int lifetime) {
        this.keyCheckThread = keyCheckthread;
        this.lifetime = lifetime;
    }

    public void run() {
        Toast.makeText(keyCheckThread.activity, "非会员,还有 " + this.lifetime
                + " 天可试用,注册会员会提供更加优质的服务", 1).show();
        Toast.makeText(keyCheckThread.activity, "非会员,还有 " + this.lifetime
                + " 天可试用,注册会员会提供更加优质的服务", 1).show();
    }
}
