/*
 * Registers a callback that records each FBID result as its code plus its text, and each error as
 * its text, then asks the SDK twice for the Facebook id from the main activity. Both answers must
 * carry the test user id, the first with code 0, while Facebook sign-in is logged once, so the
 * second answer comes from a cache. The main activity stays on top after each request.
 */
package com.nortalio.sdk.core;

import static com.elnotro.google.mxm.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotro.google.mxm.Host;
import com.facebook.login.LoginManager;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game asks GBSdkAPI for the player's Facebook id and hears an FBID result. */
@RunWith(RobolectricTestRunner.class)
public class FbIdJobTest {

    @Test
    public void facebookIdFromSignInThenFromTheCache() throws Exception {
        Host host = Host.initApp();
        List<String> ids = new ArrayList<>();
        GBSdkAPI.getInstance().registeredCallback(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                // Other result types are ignored, so the list size counts only FBID answers and
                // errors.
                if (result.getType() == GBConstants.GBCallbackType.FBID) {
                    ids.add(result.getCode() + " " + result);
                }
            }

            @Override
            public void onError(Exception e) {
                ids.add(e.toString());
            }
        });
        GBSdkAPI.getInstance().getFbID(host.main);
        host.settle(500);
        // Exactly one entry: an error or a duplicate answer would change the count.
        assertEquals(1, ids.size());
        assertTrue(ids.get(0), ids.get(0).startsWith("0 ") && ids.get(0).contains("facebookID='" + LoginManager.TEST_USER_ID + "'"));
        assertTrue(host.top() == host.main);

        // cached: answered without asking Facebook again
        GBSdkAPI.getInstance().getFbID(host.main);
        host.settle(500);
        assertEquals(2, ids.size());
        assertTrue(ids.get(1).contains("facebookID='" + LoginManager.TEST_USER_ID + "'"));
        // One sign-in across both calls shows the second call never reached Facebook.
        assertEquals(1, logged("LoginManager", "sign in"));
        assertTrue(host.top() == host.main);
    }
}
