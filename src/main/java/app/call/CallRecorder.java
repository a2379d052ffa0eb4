/*
 * Manages one call recording's target file and metadata. createOutputFile picks the folder from
 * AppPreferences and the extension from the audio-format preference, builds a timestamped name
 * from the phone number, creates the file, and records outputFile and startTime. After recording,
 * isValidRecording decides whether to keep the file. getOutputPath and getStartTime report on the
 * file from the last successful createOutputFile, and setCallInfo stores caller details.
 */
package app.call;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;

import app.calls.CallNotifications;
import app.calls.CrashReporter;
import app.recording2.AppPreferences;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class CallRecorder {

    public final Context context;
    public String phoneNumber;
    public String callerName;
    /**
     * -1 means not set yet; setCallInfo replaces it.
     */
    public int callType = -1;
    public int simSlot = -1;
    /**
     * Set by createOutputFile; getOutputPath needs it non-null.
     */
    public File outputFile;
    public long startTime;

    public CallRecorder(Context context) {
        this.context = context;
    }

    /**
     * Rejects and deletes a missing-data recording in two cases: the file is empty, or its path
     * equals the one stored in preferences as having recorded no data. The stored path is cleared
     * whenever it is read, even when it names another file. On success it sets the app-wide
     * recordingSaved flag. Any exception gives false.
     */
    public boolean isValidRecording() {
        try {
            if (outputFile == null) {
                return false;
            }
            // Delete 0 bytes recordings
            if (outputFile.length() == 0) {
                Logger.debug("Temproraty File is 0 bytes, deleting...");
                outputFile.delete();
                return false;
            }
            String fileNoDataRecorded = AppPreferences.getInstance().getFileNoDataRecorded();
            if (fileNoDataRecorded != null) {
                AppPreferences.getInstance().setFileNoDataRecorded(null);
                if (fileNoDataRecorded.equals(outputFile.getAbsolutePath())) {
                    Logger.debug("fileNoDataRecorded: " + fileNoDataRecorded
                            + "; deleting...");
                    outputFile.delete();
                    return false;
                }
            }

            CallMasterApp.recordingSaved = true;
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Returns null without a file when the folder preference is null, the folder cannot be created
     * or written, or the file cannot be created. Each failure is reported to CrashReporter, and
     * some also show a toast or notification.
     */
    public File createOutputFile(String phone) {
        String outputPath = AppPreferences.getInstance(context).getDefaultLocation();
        if (outputPath == null) {
            CrashReporter.recordException(new NullPointerException("Root folder is null"));
            return null;
        }

        // Audio format 0 gives ".mp3", 1 gives ".wav", and any other value gives no extension.
        int audioFormat = PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_AUDIO_FORMAT", 0);
        File outputDir = new File(outputPath);
        if (!outputDir.exists()) {
            try {
                // mkdirs reports failure by returning false rather than throwing; the canWrite
                // check below then catches an uncreated folder.
                boolean creted = outputDir.mkdirs();
                Logger.info("%s ", creted);
            } catch (Exception ex) {
                Logger.debug("RecordService::makeOutputFile unable to create directory " + outputDir + ": " + ex);
                Toast.makeText(context, "CallMaster was unable to create the directory " + outputDir + " to store recordings: " + ex, Toast.LENGTH_LONG).show();
                CrashReporter.recordException(ex);
                return null;
            }
        }
        if (!outputDir.canWrite()) {
            Logger.warn("RecordService::makeOutputFile does not have write permission for directory: " + outputDir);
            CrashReporter.recordException(new RuntimeException("Permission exception"));
            CallNotifications.showRecordingNotification(context, 5, "Error, CallMaster does not have write permission. Please open the app and allow Storage permission.");
            return null;
        }

        // make a new file name from the date
        Calendar tm = Calendar.getInstance();

        if (phone != null) {
            phone = phone.trim();
        } else {
            // A null number is filed under "Private".
            phone = "Private";
        }

        // Strips '*' and turns '+' into 'p', so "+44*12" becomes "p4412".
        phone = phone.replace("*", "");
        phone = phone.replace("+", "p");

        String ext = "";
        if (audioFormat == 0) {
            ext = ".mp3";
        } else if (audioFormat == 1) {
            ext = ".wav";
        }
        // Date fields are unpadded, and the month is shifted by 1 because Calendar months start at
        // 0.
        String fileName = outputPath + "/CALLMASTER_" + tm.get(Calendar.DAY_OF_MONTH) + "-" + (tm.get(Calendar.MONTH) + 1) + "-" + tm.get(Calendar.YEAR)
                + "_" + tm.get(Calendar.HOUR_OF_DAY) + "-" + tm.get(Calendar.MINUTE) + "-" + tm.get(Calendar.SECOND)
                + "_" + phone + ext;
        Logger.debug("New Record File: %s", fileName);
        // create the file
        try {
            outputFile = new File(fileName);
            outputFile.createNewFile();
            // startTime comes from the same Calendar instance used for the name, so it matches the
            // timestamp in the file name.
            startTime = tm.getTimeInMillis();

        } catch (IOException e) {
            CrashReporter.log("RecordService::makeOutputFile unable to create temp file in: " + outputDir);
            CrashReporter.recordException(e);
            Logger.format(e, "RecordService::makeOutputFile unable to create temp file in: %s", outputDir);
            Toast.makeText(context, "CallMaster was unable to create temp file in " + outputDir + ": " + e, Toast.LENGTH_LONG).show();
            return null;
        }
        return outputFile;
    }

    public void setCallInfo(String phoneNumber, String callerName, int callType, int simSlot) {
        this.phoneNumber = phoneNumber;
        this.callerName = callerName;
        this.callType = callType;
        this.simSlot = simSlot;
    }

    /**
     * Only valid after createOutputFile has returned a file; otherwise outputFile is null and this
     * throws.
     */
    public String getOutputPath() {
        return outputFile.getAbsolutePath();
    }

    public long getStartTime() {
        return startTime;
    }
}
