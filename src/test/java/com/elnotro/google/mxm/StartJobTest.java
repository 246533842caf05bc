/*
 * Drives the app's start-up through Host and checks each way it can go. The player is asked for
 * storage permission and can refuse. The OBB data is unpacked into the mxm folder on external
 * storage. The publisher's agreement screen can be refused or accepted, and channel init ends in
 * INIT_SUCCESS. Other cases cover failures from a missing or damaged OBB, removed storage or no
 * network, an update prompt and a notice screen. Results the game received are read from
 * host.game(), toasts from host.toasts and started intents from host.started.
 */
package com.elnotro.google.mxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;

import com.mireto.quickey.AnyChannel;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.other.GBGooglePlay;
import com.nortalio.sdk.usersystem.AgreeActivity;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The host starts the app, the player answers the permission dialog, channel init runs to the game. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private Host host;
    /**
     * The mxm folder on external storage, where the tests read .mxm.xml and main.dat.
     */
    private File project;

    @Before
    public void projectDir() {
        // This is resolved before each test so that it follows the storage directory of that
        // test's environment.
        project = new File(Environment.getExternalStorageDirectory(), "mxm");
    }

    @After
    public void endTask() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void appStartsFromManifestWritesVersionFileAndAsksForPermissions() throws Exception {
        // As Launch passes them, the first argument says whether an OBB is delivered and the
        // second whether permissions were granted before; here there is an OBB but no grant, so
        // the permission question shows.
        host = Host.prepare(true, false);
        host.launch();
        Dialog d = host.dialog("Allow storage permission.");
        assertEquals("heimanewand", AnyChannel.getInstance().getChannel());
        String xml = new String(Files.readAllBytes(new File(project, ".mxm.xml").toPath()), "UTF-8");
        // The file's text is the assertion message, so a failure prints what was written.
        assertTrue(xml, xml.contains("<version>1.0</version>"));
        assertTrue(Host.texts(d.getWindow().getDecorView()).get(0).startsWith("Allow storage permission."));
        // Deny: the same question comes back at once
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle(200);
        // After a refusal, exactly one dialog is open and it is a new instance, not the one that
        // was just dismissed.
        assertEquals(1, Host.dialogs().size());
        assertTrue(Host.dialogs().get(0) != d);
    }

    @Test
    public void permissionsObbAgreementThenTheGameGetsInitSuccess() throws Exception {
        host = Host.prepare(true, false);
        Activity main = host.launch().main;
        ((AlertDialog) host.dialog("Allow storage permission.")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(100);
        // Accepting the question leads to a single request covering three permissions, which
        // answerPermissions then grants.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        Host.answerPermissions(main, true);
        host.settleUntil(() -> host.top() instanceof AgreeActivity, 15000);

        ProgressDialog progress = null;
        // The loop keeps the last ProgressDialog among all shown dialogs; progress 100 and a
        // closed dialog show the unpacking ran to its end.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
        }
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The unpacked main.dat must have the same text as stubs/obb/main.dat.
        assertEquals(new String(Files.readAllBytes(new File("stubs/obb/main.dat").toPath()), "UTF-8"),
                new String(Files.readAllBytes(new File(project, "main.dat").toPath()), "UTF-8"));

        AgreeActivity agree = (AgreeActivity) host.top();
        List<String> texts = Host.texts(agree.getWindow().getDecorView());
        assertTrue(texts.contains(GBHttpHelper.getInstance().agreeBook1));
        assertTrue(texts.contains(GBHttpHelper.getInstance().agreeBook2));
        // Refusing leaves the agreement screen open with a toast, and init does not complete.
        agree.findViewById(com.nortalio.sdk.R.id.btn_no_agree).performClick();
        host.settle(300);
        assertEquals("玩家須同意後才可進行遊戲", host.lastToast());
        assertTrue(host.top() == agree && !agree.isFinishing());
        assertFalse(Host.initDone());

        agree.findViewById(com.nortalio.sdk.R.id.btn_agree).performClick();
        host.settleUntil(Host::initDone, 15000);
        // Agreeing stores user_agree in the GBDemo preferences before the app returns to main.
        assertTrue(agree.getSharedPreferences("GBDemo", 0).getBoolean("user_agree", false));
        assertTrue(host.top() == main);
        assertTrue(Host.gameEntered());
        assertTrue(host.game().toString(), host.game().contains("INIT_SUCCESS:null"));
    }

    @Test
    public void agreedBeforeInitGoesStraightToTheGame() throws Exception {
        host = Host.startGame();
        assertTrue(Host.initDone());
        assertTrue(Host.gameEntered());
        // An empty started list means no activity intent was recorded, so the agreement screen was
        // skipped.
        assertTrue(host.started.isEmpty());
        assertTrue(host.game().toString(), host.game().contains("INIT_SUCCESS:null"));
    }

    @Test
    public void matchingVersionFileAndMainFileSkipTheUnpacking() throws Exception {
        // There is no OBB but permissions are granted, and a one-byte main.dat is placed before
        // launch.
        host = Host.prepare(false, true);
        project.mkdirs();
        Files.write(new File(project, "main.dat").toPath(), new byte[]{1});
        host.launch().settleUntil(() -> host.top() instanceof AgreeActivity, 15000);
        assertTrue(host.top() instanceof AgreeActivity);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog);
        }
        // A length of 1 proves that main.dat was left as placed and not overwritten by an
        // unpacking.
        assertEquals(1, new File(project, "main.dat").length());
    }

    @Test
    public void withoutObbInitFailsAndTheGameIsNotEntered() throws Exception {
        host = Host.prepare(false, true);
        host.launch().settle(1000);
        // Exactly one toast is expected, and toString gives the list form.
        assertEquals("[没有找到obb文件]", host.toasts.toString());
        assertTrue(host.game().toString(), host.game().contains("INIT_FAILED:null"));
        assertFalse(Host.gameEntered());
        assertTrue(host.started.isEmpty());
    }

    @Test
    public void aDamagedObbNoStorageOrNoNetworkFailsInit() throws Exception {
        // a download cut short: the file is no zip
        host = Host.prepare(false, true);
        // The placed OBB is overwritten with three bytes, so it can no longer be read as a zip.
        Files.write(Host.placeObb(RuntimeEnvironment.getApplication()).toPath(), new byte[]{1, 2, 3});
        host.launch().settle(1000);
        assertEquals("[INIT_FAILED:null]", host.game().toString());
        // a damaged entry: the unpacking fails
        host = Host.prepare(false, true);
        File obb = Host.placeObb(RuntimeEnvironment.getApplication());
        byte[] bytes = Files.readAllBytes(obb.toPath());
        // XOR with 0x55 changes the six bytes at offsets 40 to 45, so the archive still opens but
        // an entry's data is damaged.
        for (int i = 40; i < 46; i++) {
            bytes[i] ^= 0x55;
        }
        Files.write(obb.toPath(), bytes);
        // Unpacking takes time, so the test waits up to 10 s for the game to receive any result.
        host.launch().settleUntil(() -> !host.game().isEmpty(), 10000);
        assertEquals("[INIT_FAILED:null]", host.game().toString());
        // no external storage
        host = Host.prepare(true, true);
        // Storage is set to removed before launch, so the app meets it from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.launch().settle(1000);
        assertTrue(host.toasts.toString(), host.toasts.contains("not found sd"));
        assertEquals("[INIT_FAILED:null]", host.game().toString());
        // no network: the publisher's SDK offers a retry, which fails too
        host = Host.prepare(true, true);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The network error dialog's ok2 button retries, and with no active network the retry also
        // fails.
        host.launch().dialog("網路異常，請檢查網路狀態").findViewById(com.nortalio.sdk.R.id.gb_dialog_ok2).performClick();
        host.settle(500);
        assertEquals("[INIT_FAILED:null]", host.game().toString());
        assertFalse(Host.gameEntered());
    }

    @Test
    public void newerServerVersionPromptsAndOpensTheStorePage() throws Exception {
        host = Host.prepare(true, true);
        // A versionCode of 0 makes the installed app older than any newer server version, which
        // brings up the update prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        Host.placeObb(RuntimeEnvironment.getApplication());
        host.launch();
        // the update prompt itself: the OBB progress dialog may show before it
        Dialog prompt = host.dialog("是否更新最新版本");
        prompt.findViewById(com.nortalio.sdk.R.id.gb_dialog_ok2).performClick();
        host.settleUntil(() -> host.top() instanceof GBGooglePlay, 5000);
        assertTrue(host.top() instanceof GBGooglePlay);
        String url = GBHttpHelper.getInstance().androidAppUrl;
        // The store page URL must end in /store, and the WebView must have loaded exactly that
        // URL.
        assertTrue(url, url.endsWith("/store"));
        WebView web = host.top().findViewById(com.nortalio.sdk.R.id.gb_play_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void newsFirstOpensTheNotice() throws Exception {
        host = Host.prepare(true, true);
        // the SDK's own switch for the server's isShowNewsFirst answer (a new process has it unset)
        GBSdkAPI.getInstance().testIsShowNewsFirst = "1";
        host.launch().settleUntil(() -> host.top() instanceof AgreeActivity, 15000);
        // The first recorded intent must open the login activity in its notice mode through the
        // login_key extra.
        Intent notice = host.started.get(0);
        assertEquals(NortalioLoginActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("notice", notice.getStringExtra("login_key"));
    }
}
