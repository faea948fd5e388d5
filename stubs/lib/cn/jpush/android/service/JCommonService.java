// Stand-in for the JPush client SDK's JCommonService, the service the app subclasses for the SDK. The push
// connection is not rebuilt, so it offers no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
