package com.valnetia.life.events;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.gotev.uploadservice.UploadService;

/**
 * Actions of the upload notifications. getCancelUploadAction gives the PendingIntent of the
 * "cancel upload" button; its broadcast comes back to this receiver, which stops that upload.
 */
public class NotificationActions extends BroadcastReceiver {

    private static final String ACTION_CANCEL_UPLOAD = "com.valnetia.life.events.CANCEL_UPLOAD";
    private static final String PARAM_UPLOAD_ID = "uploadId";

    public static PendingIntent getCancelUploadAction(Context context, int requestCode, String uploadId) {
        Intent intent = new Intent(context, NotificationActions.class);
        intent.setAction(ACTION_CANCEL_UPLOAD);
        intent.putExtra(PARAM_UPLOAD_ID, uploadId);
        // The id is also the intent's data, so each upload gets its own PendingIntent even though
        // the callers all use the same request code.
        intent.setData(Uri.fromParts("upload", uploadId, null));
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CANCEL_UPLOAD.equals(intent.getAction())) {
            UploadService.stopUpload(intent.getStringExtra(PARAM_UPLOAD_ID));
        }
    }
}
