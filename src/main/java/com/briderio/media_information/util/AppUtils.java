package com.briderio.media_information.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.briderio.media_information.MediaInformationApplication;
import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.MediaSummary;

/**
 * Helpers that every screen shares: preferences, toasts, readable sizes and durations, device and
 * storage checks, the media scanner, the ad request extras and the app chooser.
 */
public class AppUtils
{
    private static SharedPreferences preferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(MediaInformationApplication.getInstance());
    }

    /**
     * Reads a preference of the default's type: Integer, Boolean, or else String.
     */
    public static Object getPreference(String key, Object defaultValue)
    {
        if (defaultValue instanceof Integer)
            return preferences().getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Boolean)
            return preferences().getBoolean(key, (Boolean) defaultValue);
        return preferences().getString(key, String.valueOf(defaultValue));
    }

    /**
     * Stores a preference of the value's type: Integer, Boolean, or else its String form.
     */
    public static void putPreference(String key, Object value)
    {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else
            editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    /**
     * Shows the message on the main thread; it replaces the toast shown last.
     */
    public static void showToast(final String message, final int duration)
    {
        MediaInformationApplication.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                MediaInformationApplication application = MediaInformationApplication.getInstance();
                if (application.toast != null)
                    application.toast.cancel();
                application.toast = Toast.makeText(application, message, duration);
                application.toast.show();
            }
        });
    }

    /**
     * 1000-based with one decimal, as MediaSummary.setSize writes them: 1536000 gives "1.5 MB".
     */
    public static String formatFileSize(long bytes)
    {
        MediaSummary summary = new MediaSummary();
        summary.setSize(bytes);
        return summary.sizeText;
    }

    /**
     * The same with b for bits: 1536000 gives "1.5 Mb".
     */
    public static String formatFileSizeBits(long bits)
    {
        String text = formatFileSize(bits);
        return text.substring(0, text.length() - 1) + "b";
    }

    /**
     * Seconds as HH:MM:SS, as MediaSummary.setDuration writes them.
     */
    public static String formatDuration(float seconds)
    {
        MediaSummary summary = new MediaSummary();
        summary.setDuration((long) (seconds * 1000));
        return summary.durationText;
    }

    public static boolean isTablet(Context context)
    {
        return context.getString(R.string.device_type).equals("TABLET");
    }

    public static boolean hasPermissions(Context context, String... permissions)
    {
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Asks the media scanner to scan these paths, so the media store drops a file that is gone and
     * indexes a new one.
     */
    public static void scanFiles(Context context, String[] paths)
    {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    public static void hideSoftKeyboard(Context context, View view)
    {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The network extras of an ad request: non-personalised ("npa" = "1") unless the stored
     * consent answer is personalised or consent is not required.
     */
    public static Bundle buildAdRequestBundle()
    {
        Bundle extras = new Bundle();
        int consent = (int) getPreference("gdpr_consent", 0);
        if (consent != AppConstants.ConsentState.STATE_PERSONALIZED && consent != AppConstants.ConsentState.STATE_NOT_REQUIRED)
            extras.putString("npa", "1");
        return extras;
    }

    /**
     * Offers the data, of that type ("video/*|audio/*" means either), to the apps that take the
     * action, behind a chooser titled title; for a result under requestCode unless it is -1. When
     * no app takes it, errorMessage shows in an alert, and onError runs once that is confirmed.
     */
    public static void launchIntentChooser(Context context, String action, Uri data, String mimeType, String title,
                                           int requestCode, Runnable onError, String errorMessage, Intent extras)
    {
        String[] types = mimeType.split("\\|");
        Intent intent = new Intent(action);
        intent.setDataAndType(data, types.length > 1 ? "*/*" : types[0]);
        if (types.length > 1)
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        if (extras != null)
            intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty())
        {
            DialogHelper.showAlertWithAction(context, "", errorMessage, context.getString(R.string.all_ok), onError);
            return;
        }

        Intent chooser = Intent.createChooser(intent, title);
        if (requestCode != -1)
            ((Activity) context).startActivityForResult(chooser, requestCode);
        else
            context.startActivity(chooser);
    }
}
