/*
 * Walks the account row of the float panel for a registered player and for a tourist, with Host
 * opening pages, filling forms and waiting for answers. For a registered player it checks the
 * personal info fields, a password change the server refuses and one it accepts (the new password
 * is then stored under "pwd"), and the fail page shown when the login token is unknown. For a
 * tourist it checks the binding page and its rules link, the local checks that refuse bad input,
 * and a bind that stores the credentials and turns the row into personal info.
 */
package com.nortalio.sdk.usersystem;

import static com.elnotro.google.mxm.Host.loads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elnotro.google.mxm.Host;
import com.nortalio.sdk.R;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.util.ShareFileUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account pages the player opens from the float panel: personal info, password change, tourist binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesJobTest {
    /** The password change form: old password, new password, new password again. */
    private static final int[] PWD_FORM = {R.id.nortalio_old_pwd, R.id.nortalio_new_pwd, R.id.nortalio_new_pwd_confirm};
    private Host host;

    @Test
    public void personalInfoAndPasswordChangeJob() throws Exception {
        // A new address per run, so registering never meets an existing account.
        String mail = "i" + System.nanoTime() + "@mail.example";
        host = Host.initApp().register(mail, "abc123");
        Activity info = host.fromPanel(R.id.lay_float_account_manager);
        assertEquals(mail, host.text(R.id.nortalio_personal_account));
        assertEquals(GBHttpHelper.getInstance().userId, host.text(R.id.nortalio_personal_uid));
        assertEquals(mail, host.text(R.id.nortalio_personal_email));

        // the server refuses a wrong old password; the form closes with its message
        host.tap(R.id.nortalio_update_password);
        host.fill(PWD_FORM, R.id.nortalio_update_submit, "wrong1", "xyz789", "xyz789");
        // The form closes back to the info page whichever way the server answers, so the info page
        // on top marks the answer.
        host.settleUntil(() -> host.top() == info, 5000);
        assertEquals("舊密碼錯誤", host.lastToast());
        assertTrue(host.top() == info);
        host.tap(R.id.nortalio_update_password);
        host.fill(PWD_FORM, R.id.nortalio_update_submit, "abc123", "xyz789", "xyz789");
        host.settleUntil(() -> host.top() == info, 5000);
        assertEquals("密碼修改成功", host.lastToast());
        // The locally stored password follows the change.
        assertEquals("xyz789", ShareFileUtil.getSingleString(info, "pwd"));
        host.closePage(info);

        // a token the server does not know (it expired there): the fail page
        GBHttpHelper.getInstance().loginAccessToken = "unknown-token";
        Activity fail = host.fromPanel(R.id.lay_float_account_manager);
        assertEquals("personal_info_fail", fail.getIntent().getStringExtra("login_key"));
        host.closePage(fail);
    }

    @Test
    public void touristBindJob() throws Exception {
        host = Host.initApp().loginAsTourist();
        host.fromPanel(R.id.lay_float_account_manager);
        host.tap(R.id.btn_gb_tourist_bind);
        assertEquals(Arrays.asList("綁定帳號", "確認綁定"), Arrays.asList(host.text(R.id.nortalio_title), host.text(R.id.nortalio_register)));
        // the member rules row opens the rules page
        host.tap(R.id.nortalio_ll1);
        loads(host.top(), GBHttpHelper.getInstance().memRuleUrl);
        host.closePage(host.top());

        host.fromPanel(R.id.lay_float_account_manager);
        host.tap(R.id.btn_gb_tourist_bind);
        String mail = "b" + System.nanoTime() + "@mail.example";
        // Each row is mail, password and confirmation; each breaks a different rule: empty fields,
        // no @ in the mail, a password with an underscore and only five characters, and a
        // confirmation that differs.
        String[][] refused = {{"", "", ""}, {"no-mail", "abc123", "abc123"}, {mail, "ab_12", "ab_12"}, {mail, "abc123", "abc124"}};
        // Only the toasts shown after this point are compared below.
        int toasts = host.toasts.size();
        for (String[] f : refused) {
            host.fill(Host.MAIL_FORM, R.id.nortalio_register, f);
        }
        // One toast per refused row, in row order; none of them reaches the server.
        assertEquals(Arrays.asList("請輸入帳號與密碼", "信箱格式不正確", "密碼格式不正確", "兩次輸入的密碼不一致"),
                host.toasts.subList(toasts, host.toasts.size()));
        host.fill(Host.MAIL_FORM, R.id.nortalio_register, mail, "abc123", "abc123");
        // A successful bind closes the page and returns to the game.
        host.settleUntil(() -> host.top() == host.main, 5000);
        assertEquals("帳號綁定成功", host.lastToast());
        assertTrue(host.top() == host.main);
        assertEquals(Arrays.asList(mail, "abc123"), Arrays.asList(ShareFileUtil.getSingleString(host.main, "user_name"),
                ShareFileUtil.getSingleString(host.main, "pwd")));
        // bound: the panel's account row now shows the personal info
        assertEquals("personal_info", host.fromPanel(R.id.lay_float_account_manager).getIntent().getStringExtra("login_key"));
    }
}
