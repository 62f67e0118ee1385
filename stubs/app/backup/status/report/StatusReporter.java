package app.backup.status.report;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the backup app's status library (outside code, not to be had here): reportStatus
 * broadcasts the status map's entries as extras of ACTION_STATUS, recordStatus logs them.
 */
public final class StatusReporter {

    public static final String ACTION_STATUS = "app.backup.status.report.STATUS";

    private StatusReporter() {
    }

    public static void reportStatus(Context context, Map<String, String> status) {
        Intent intent = new Intent(ACTION_STATUS);
        for (Map.Entry<String, String> entry : status.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        context.sendBroadcast(intent);
    }

    public static void recordStatus(Map<String, String> status) {
        for (Map.Entry<String, String> entry : status.entrySet()) {
            Log.i("StatusReporter", entry.getKey() + "=" + entry.getValue());
        }
    }
}
