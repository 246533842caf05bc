package com.nortalio.sdk.usersystem;

import static com.nortalio.sdk.GameSession.loads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.nortalio.sdk.GameSession;
import com.nortalio.sdk.R;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.util.ShareFileUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the account pages the player opens from the float panel: personal info, password change, tourist binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesJobTest {
    private GameSession s;

    private String text(int id) throws Exception {
        return ((TextView) s.view(id)).getText().toString();
    }

    private void fill(int id1, String v1, int id2, String v2, int id3, String v3, int submit) throws Exception {
        s.type(id1, v1);
        s.type(id2, v2);
        s.type(id3, v3);
        s.tap(submit);
    }

    @Test
    public void personalInfoAndPasswordChangeJob() throws Exception {
        String mail = "i" + System.nanoTime() + "@mail.example";
        s = GameSession.start().register(mail, "abc123");
        Activity info = s.fromPanel(R.id.lay_float_account_manager);
        assertEquals(mail, text(R.id.nortalio_personal_account));
        assertEquals(GBHttpHelper.getInstance().userId, text(R.id.nortalio_personal_uid));
        assertEquals(mail, text(R.id.nortalio_personal_email));

        // the server refuses a wrong old password; the form closes with its message
        s.tap(R.id.nortalio_update_password);
        fill(R.id.nortalio_old_pwd, "wrong1", R.id.nortalio_new_pwd, "xyz789", R.id.nortalio_new_pwd_confirm, "xyz789",
                R.id.nortalio_update_submit);
        s.host.settleUntil(() -> s.host.top() == info, 5000);
        assertEquals("舊密碼錯誤", s.lastToast());
        assertTrue(s.host.top() == info);
        s.tap(R.id.nortalio_update_password);
        fill(R.id.nortalio_old_pwd, "abc123", R.id.nortalio_new_pwd, "xyz789", R.id.nortalio_new_pwd_confirm, "xyz789",
                R.id.nortalio_update_submit);
        s.host.settleUntil(() -> s.host.top() == info, 5000);
        assertEquals("密碼修改成功", s.lastToast());
        assertEquals("xyz789", ShareFileUtil.getSingerSting(info, "pwd"));
        s.close(info);

        // a token the server does not know (it expired there): the fail page
        GBHttpHelper.getInstance().loginAccessToken = "unknown-token";
        Activity fail = s.fromPanel(R.id.lay_float_account_manager);
        assertEquals("personal_info_fail", fail.getIntent().getStringExtra("login_key"));
        s.close(fail);
    }

    @Test
    public void touristBindJob() throws Exception {
        s = GameSession.start().loginAsTourist();
        s.fromPanel(R.id.lay_float_account_manager);
        s.tap(R.id.btn_gb_tourist_bind);
        assertEquals(Arrays.asList("綁定帳號", "確認綁定"), Arrays.asList(text(R.id.nortalio_title), text(R.id.nortalio_register)));
        // the member rules row opens the rules page
        s.tap(R.id.nortalio_ll1);
        loads(s.host.top(), GBHttpHelper.getInstance().memRuleUrl);
        s.close(s.host.top());

        s.fromPanel(R.id.lay_float_account_manager);
        s.tap(R.id.btn_gb_tourist_bind);
        String mail = "b" + System.nanoTime() + "@mail.example";
        String[][] refused = {{"", "", ""}, {"no-mail", "abc123", "abc123"}, {mail, "ab_12", "ab_12"}, {mail, "abc123", "abc124"}};
        int toasts = s.host.toasts.size();
        for (String[] f : refused) {
            fill(R.id.nortalio_mail, f[0], R.id.nortalio_pwd, f[1], R.id.nortalio_pwd_confirm, f[2], R.id.nortalio_register);
        }
        assertEquals(Arrays.asList("請輸入帳號與密碼", "信箱格式不正確", "密碼格式不正確", "兩次輸入的密碼不一致"),
                s.host.toasts.subList(toasts, s.host.toasts.size()));
        fill(R.id.nortalio_mail, mail, R.id.nortalio_pwd, "abc123", R.id.nortalio_pwd_confirm, "abc123", R.id.nortalio_register);
        s.host.settleUntil(() -> s.host.top() == s.main, 5000);
        assertEquals("帳號綁定成功", s.lastToast());
        assertTrue(s.host.top() == s.main);
        assertEquals(Arrays.asList(mail, "abc123"), Arrays.asList(ShareFileUtil.getSingerSting(s.main, "user_name"),
                ShareFileUtil.getSingerSting(s.main, "pwd")));
        // bound: the panel's account row now shows the personal info
        assertEquals("personal_info", s.fromPanel(R.id.lay_float_account_manager).getIntent().getStringExtra("login_key"));
    }
}
