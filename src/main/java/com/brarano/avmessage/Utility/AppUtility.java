package com.brarano.avmessage.Utility;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Helpers for the downloaded avatar files, the device location and the keyboard.
 */
public class AppUtility {

    private static AppUtility appUtility;

    private AppUtility() {
    }

    public static AppUtility getInstance() {
        if (appUtility == null) {
            appUtility = new AppUtility();
        }
        return appUtility;
    }

    /**
     * True when the item id is on disk and current: folder/id/id.sap exists and folder/id/id.log
     * holds updateDate, the server date of the version downloaded.
     */
    public boolean isCheckSapAndLogFileExists(File folder, String id, String updateDate) {
        File itemFolder = new File(folder, id);
        File sapFile = new File(itemFolder, id + ".sap");
        File logFile = new File(itemFolder, id + ".log");
        if (!sapFile.exists() || !logFile.exists()) {
            return false;
        }
        String loggedDate = readFirstLine(logFile);
        return loggedDate != null && loggedDate.trim().equals(updateDate == null ? "" : updateDate.trim());
    }

    /**
     * Records in an item's .log file the server date of the version just downloaded.
     */
    public void writeTimeToLogFile(File logFile, String date) {
        File parent = logFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            FileWriter writer = new FileWriter(logFile, false);
            try {
                writer.write(date == null ? "" : date);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            ApplicationUtilities.monitor("writeTimeToLogFile " + logFile + " " + e.getMessage());
        }
    }

    private static String readFirstLine(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line = reader.readLine();
                return line == null ? "" : line;
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Brings a JSON value that the server sent as text back to JSON: removes the escaping
     * backslashes and the quotes around it, and the brackets of an array, so "[{..}]" gives
     * "{..}" and "[]" gives "".
     */
    public String reFormatString(String text) {
        if (text == null) {
            return "";
        }
        String result = text.trim().replace("\\\"", "\"").replace("\\/", "/");
        if (result.length() >= 2 && result.startsWith("\"") && result.endsWith("\"")) {
            result = result.substring(1, result.length() - 1).trim();
        }
        if (result.startsWith("[") && result.endsWith("]")) {
            result = result.substring(1, result.length() - 1).trim();
        }
        return result;
    }

    /**
     * The most recent location any provider knows, or null without location permission or fix.
     */
    public Location getLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public ProgressDialog createProgressDialog(Context context) {
        return ApplicationUtilities.createProgressDialog(context);
    }

    public void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
