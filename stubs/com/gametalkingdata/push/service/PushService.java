// Stand-in for the TalkingData push service (com.gametalkingdata.push.service.PushService, not
// served): it keeps each "service-cmd" command it is started with, so a caller can see them.
package com.gametalkingdata.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tendcloud.tenddata.game.PushConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushService extends Service {
    public static final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String cmd = intent == null ? null : intent.getStringExtra(PushConstants.SERVICE_CMD_EXTRA);
        if (cmd != null) {
            commands.add(cmd);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
