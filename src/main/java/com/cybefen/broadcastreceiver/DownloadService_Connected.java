/*
 * Routes the app's download start and cancel broadcasts, keyed by the "pkg" extra, to the download
 * service. A start forwards all of the intent's extras to Cybefen_DownloadService. A cancel looks
 * up that package's running thread in the service's static map and signals it, or shows a toast
 * when no thread is running.
 */
package com.cybefen.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cybefen.android.apps.R;
import com.cybefen.util.Cybefen_DownloadService;
import com.cybefen.web.Cybefen_DownloadThread;

public class DownloadService_Connected extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			String pkgName = intent.getStringExtra("pkg");
			if (action.equals("com.cybefen.download.start")) {
				// The service may not exist yet: it starts the download once created.
				context.startService(new Intent(context, Cybefen_DownloadService.class).putExtras(intent));
			} else if (action.equals("com.cybefen.download.cancel")) {
				Cybefen_DownloadThread m_downloadThread = Cybefen_DownloadService.downloadingThreadMap.get(pkgName);
				if (m_downloadThread == null) {
					Toast.makeText(context, R.string.download_cancel, Toast.LENGTH_LONG).show();
				} else {
					try {
						// The cancel message is sent before the flag is cleared, and any exception
						// from either call is swallowed, so a failed cancel gives no feedback.
						m_downloadThread.sendMessage(Cybefen_DownloadThread.DOWNLOADE_CANCELED);
						m_downloadThread.setFlag(false);
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
