package com.dalralia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalralia.JordanApplication;
import com.dalralia.R;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnOpenDialer;
import com.dalralia.model.Model;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared UI state (the singleton's fields) and helpers used all over the app.
 */
public class Utility {

    private static final String TAG = "Utility";
    private static final String CHAT_DATE_FORMAT = "dd MMM yyyy hh:mm:ss";

    private static Utility mInstance;
    private static ProgressDialog mProgressDialog;
    private static Context mProgressContext;
    private static Model mUserModel;
    private static String mUserModelJson;

    /**
     * The camera writes its shot to this MediaStore row (CaptureImageViaCamera).
     */
    public static Uri mCapturedImageURI;

    public boolean isInforeground;
    /**
     * The device position, written by JordanApplication on every location.
     */
    public double myCurrentLat, myCurrentLng;
    public LatLng currentLocation = new LatLng(0, 0);
    /**
     * The point picked for a search or a permanent location.
     */
    public double searched_latitude, searched_longitude;
    public boolean locationcatured;
    /**
     * The tracked user's position (LocationTracking reply).
     */
    public double othersCurrentLat, othersCurrentLng;
    /**
     * 1 - english, 2 - arabic
     */
    public int LanguageID = 1;

    public static Utility getInstance() {
        if (mInstance == null)
            mInstance = new Utility();
        return mInstance;
    }

    public static void debug(int level, String first, String second) {
        Log.d(TAG, first + " : " + second);
    }

    /**
     * Replaces the fragment in the container and puts the transaction on the back stack. The
     * arguments are set exactly as given, null included.
     */
    public static void ShowFragment(Fragment fragment, int containerId, Bundle bundle, FragmentActivity activity, String tag) {
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * The logged-in user's model stored by LoginFragment under "user model", or null. One instance
     * is kept while the stored JSON stays the same, so changes made to it last for the session.
     */
    public static Model GetUserModelData(Context context) {
        String json = new SharedPreferences(context, null).getStringValue("user model", "");
        if (TextUtils.isEmpty(json)) {
            mUserModel = null;
            mUserModelJson = null;
        } else if (mUserModel == null || !json.equals(mUserModelJson)) {
            mUserModel = new Gson().fromJson(json, Model.class);
            mUserModelJson = json;
        }
        return mUserModel;
    }

    public static void HideKeyboardMain(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * One progress dialog for the whole app: while it shows for this context, further calls do
     * nothing.
     */
    public static void showProgressDialog(Context context) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            if (mProgressContext == context)
                return;
            hideProgressDialog(mProgressContext);
        }
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(false);
        mProgressContext = context;
        mProgressDialog.show();
    }

    /**
     * Dismisses the progress dialog if one shows. The context may be null.
     */
    public static void hideProgressDialog(Context context) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
        }
        mProgressDialog = null;
        mProgressContext = null;
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * File path of an image Uri (file Uri or a MediaStore row), or null when it has none.
     */
    public static String getMediaPathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        String path = null;
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Decodes the image file down-sampled and scaled to fit in width x height.
     */
    public static Bitmap getBitmapResized(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = getSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return scaleToFit(BitmapFactory.decodeFile(path, options), width, height);
    }

    private static int getSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
            sampleSize *= 2;
        return sampleSize;
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        if (bitmap == null)
            return null;
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Opens the camera on the activity (request code 2) with its output going to a new MediaStore
     * row, whose Uri is kept in mCapturedImageURI.
     */
    public static void CaptureImageViaCamera(Activity activity) {
        String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        mCapturedImageURI = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        activity.startActivityForResult(intent, 2);
    }

    public static int getLanguageId(Context context) {
        return new SharedPreferences(context, null).getIntValue("LanguageID", 1);
    }

    public static void setLanguageId(Context context, int languageId) {
        new SharedPreferences(context, null).putIntValue("LanguageID", languageId);
    }

    public static void changeDefaultLanguage(Context context, int languageId, String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * OK-only message box, not yet shown.
     */
    public AlertDialog showDialog(Context context, String title, String message) {
        return showDialog(context, title, message, null);
    }

    /**
     * Message box whose OK runs the listener, not yet shown.
     */
    public AlertDialog showDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok_TAG), okListener)
                .create();
    }

    /**
     * Two-button dialog, not yet shown.
     */
    public AlertDialog showDialog(Context context, String title, String message, String positiveText, String negativeText,
                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    /**
     * Lets the user pick one of the two numbers and hands it to the listener. Shows itself.
     */
    public void showDialerDialog(Context context, String phone1, String phone2, final OnOpenDialer onOpenDialer) {
        final String[] numbers = new String[]{phone1, phone2};
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setItems(numbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOpenDialer.setOnOpenDialer(numbers[which]);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel_TAG), null)
                .show();
    }

    /**
     * The camera shot at mCapturedImageURI, resized to fit 300 x 300; the current bitmap when it
     * cannot be read.
     */
    public Bitmap setImageCaptured(Activity activity, Bitmap bitmap, String selectedImagePath) {
        String path = getMediaPathFromUri(activity, mCapturedImageURI);
        if (!TextUtils.isEmpty(path) && new File(path).exists())
            return getBitmapResized(path, 300, 300);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(mCapturedImageURI);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = getSampleSize(options, 300, 300);
            options.inJustDecodeBounds = false;
            in = activity.getContentResolver().openInputStream(mCapturedImageURI);
            Bitmap captured = scaleToFit(BitmapFactory.decodeStream(in, null, options), 300, 300);
            in.close();
            if (captured != null)
                return captured;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Base64 (no line breaks) of the bitmap as JPEG.
     */
    public String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * eng for English (language id 1), arb for Arabic (2).
     */
    public String getLanguageTypeText(Context context, String eng, String arb) {
        return getLanguageId(context) == 2 ? arb : eng;
    }

    public boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks to turn GPS on. Settings opens on the positive button, and 10 s later the location
     * client is connected, or updates are started if it already is.
     */
    public void showGPSAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(activity.getString(R.string.turnOnGps))
                .setPositiveButton(activity.getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                JordanApplication application = JordanApplication.getInstance();
                                if (application.mGoogleApiClient != null && !application.mGoogleApiClient.isConnected())
                                    application.mGoogleApiClient.connect();
                                else
                                    application.startLocationUpdates();
                            }
                        }, 10000);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel_TAG), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Applies the stored language to the locale and the context's resources; returns its code.
     */
    public String getCurrentLanguage(Context context) {
        int languageId = getLanguageId(context);
        String langCode = languageId == 2 ? "ar" : "en";
        changeDefaultLanguage(context, languageId, langCode);
        return langCode;
    }

    /**
     * Start of today in the chat's date format, written in English like the server's dates, since
     * Chat_Adapter parses both with one English formatter.
     */
    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new SimpleDateFormat(CHAT_DATE_FORMAT, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * Now, in the format of the server's CreatedOn (the chat's first-page cursor).
     */
    public String getDate() {
        return new SimpleDateFormat(CHAT_DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }
}
