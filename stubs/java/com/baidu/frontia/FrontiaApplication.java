// Stand-in for Baidu Frontia (com.baidu.frontia.FrontiaApplication), which can't be had here.
// Frontia set up Baidu's push service, a server that commands devices; there is none, so init does nothing.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

    public static void initFrontiaApplication(Context context) {
        // nothing to set up without Baidu's push server
    }
}
