/*
 * Application that loads two native libraries when the class loads, then sets channel parameters
 * in setParams after the base setup.
 */
package channel;

import com.mireto.quickey.AnyChannel;
import com.mireto.quickey.KApplication;

/**
 * 渠道application
 */
public class ChannelApplication extends KApplication {
    static {
        System.loadLibrary("quickey");
        System.loadLibrary("MobiMiragePlatform");
    }
    @Override
    public void setParams() {
        super.setParams();
        AnyChannel.getInstance().setNeadParams(this,true,false,null,null,null);
    }
}
