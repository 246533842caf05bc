/*
 * UI-thread task that KeyCheckThread posts when a non-VIP trial has run out; it queues the same
 * long toast twice on that activity.
 */
package com.mireto.quickey;

import android.widget.Toast;

class TrialExpiredToast implements Runnable {
    final KeyCheckThread keyCheckThread;

    TrialExpiredToast(KeyCheckThread keyCheckthread) {
        this.keyCheckThread = keyCheckthread;
    }

    public void run() {
        Toast.makeText(keyCheckThread.activity, "试用到期,注册会员会提供更加优质的服务", 1)
                .show();
        Toast.makeText(keyCheckThread.activity, "试用到期,注册会员会提供更加优质的服务", 1)
                .show();
    }
}
