/*
 * Bindable Android service with no behaviour; onBind returns null, so clients that bind get no
 * interface.
 */
package com.almevia.voicemessaging.gcm.baidu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
