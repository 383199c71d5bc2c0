/*
 * Static helpers for image screens: storage permission checks, AES decryption of Base64 text,
 * OpenGL texture upload, gallery queries, asset thumbnails, dp conversion, toasts and snackbars,
 * JSON fetching, EXIF orientation and typeface propagation. The only shared state is the static
 * toast, which showToast reuses so that a new message replaces the one on screen. fetchJsonObject
 * calls decryptAes when asked to. The methods at the end are alternate names that delegate to the
 * helpers above.
 */
package app.assets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ImageUtils {
    /**
     * The last toast made by showToast, kept so the next message can update or cancel it.
     */
    static Toast toast;


    public static boolean checkStoragePermission(Activity activity) {

        // Above Android 10, returns true without checking or requesting the permission.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return true;

        String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean hasPermission = (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        // The request is asynchronous: this call still returns false, and the user's answer
        // reaches the activity later through its permission result callback.
        if (!hasPermission) {
            // 3 is the request code for the storage permission
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    3
            );
        }
        return hasPermission;
    }

    /**
     * Base64-decodes the data and decrypts it with AES/ECB/PKCS5Padding, using the key string's
     * bytes in the platform default charset. The key must yield 16, 24 or 32 bytes, or init
     * throws. That failure, and any other (bad Base64, wrong key, bad padding), is printed and
     * gives an empty string.
     */
    public static String decryptAes(String s_data, String s_key) {
        try {
            SecretKeySpec key = new SecretKeySpec(s_key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decodedValue = Base64.decode(s_data.getBytes(), Base64.DEFAULT);

            byte[] decryptedValue = cipher.doFinal(decodedValue);
            if (decryptedValue != null) {
                String decryptedValueString = new String(decryptedValue);
                return decryptedValueString;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return "";
    }

    /**
     * Needs a current GL context on the calling thread. Creates one texture name, uploads the
     * bitmap as level 0, applies the filter and wrap settings, and returns the name with the
     * texture still bound.
     */
    public static int loadTexture(Bitmap bitmap, int min, int rep) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, /* level 0 */0, bitmap, 0/* border */);
        setTextureParams(GLES20.GL_TEXTURE_2D, min, rep);
        return textures[0];
    }

    public static void setTextureParams(int type, int min, int rep) {
        // The one min value sets both the minification and magnification filters, and rep sets
        // wrapping on both axes.
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MIN_FILTER, min);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MAG_FILTER, min);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_S, rep);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_T, rep);
    }

    // Get images from gallery
    public static ArrayList getGalleryImages(Context context, int maximumImages) {
        // Returns file paths, newest first by DATE_ADDED. A maximumImages of zero or less means no
        // limit. Rows whose file no longer exists are skipped and not counted, so with a limit of
        // 2 and a missing first file, the second and third paths are returned.
        ArrayList<String> images = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= 29) {
            uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc ");
        int column_index_data = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // The limit is tested before moveToNext, so no extra row is read once the list is full.
        while ((maximumImages <= 0 || images.size() < maximumImages) && cursor.moveToNext()) {
            String images_Path = cursor.getString(column_index_data);
            File file = new File(images_Path);
            if (file.exists()) {
                images.add(images_Path);
            }
        }
        cursor.close();
        return images;
    }

    public static Bitmap getThumbnailOrDefault(Context context, Bitmap theThumbnail) {

        // With no thumbnail given, decodes the bundled asset instead; if opening the asset fails,
        // the result stays null.
        if (theThumbnail == null) {
            try (InputStream in = context.getAssets().open("temp_thumbnail.png")) {
                theThumbnail = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return theThumbnail;
    }

    public static int dpToPx(Context context, int dp) {
        // Truncates toward zero: 10 dp at density 2.625 is 26.25, returned as 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Usable means non-null and not yet recycled.
     */
    public static boolean isUsable(Bitmap bitmap) {
        if (bitmap != null) {
            return !bitmap.isRecycled();
        }
        return false;
    }

    /**
     * Only an activity that is not finishing gets the toast, posted to its UI thread; any other
     * context is ignored.
     */
    public static void showToastOnUiThread(Context _this, String _text, int duration) {

        if (_this.getApplicationContext() == null) return;

        if (_this instanceof android.app.Activity) {
            Activity activ = (Activity) _this;
            if (activ.isFinishing()) return;
            activ.runOnUiThread(new Runnable() {
                public void run() {
                    showToast(_text, _this, duration);
                }
            });
        }
    }

    /**
     * If the previous toast's view is still showing, its text is replaced and it is shown again.
     * Otherwise the old toast is cancelled and a new one is made from the application context,
     * which is also the path taken when the toast has no view. Failures are printed, not thrown.
     */
    public static void showToast(String text, Context context, int duration) {
        try {

            if (toast != null) {
                if (toast.getView() != null && toast.getView().isShown()) {
                    toast.setText(text);
                    toast.show();
                    return;
                } else {
                    toast.cancel();
                }
            }
            toast = Toast.makeText(
                    context.getApplicationContext(),
                    text,
                    duration);

            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a URL and parses the body as JSON, decrypting it first if asked. The first request
     * may be answered only from the HTTP cache. If that request throws or is unsuccessful, a
     * second request with the same headers goes to the network.
     */
    public static JSONObject fetchJsonObject(String p_url, boolean shouldDecrypt, String shouldDecrypt_key) {
        String result = "";
        JSONObject jobj = null;
        try {
            OkHttpClient client = new OkHttpClient();
            Headers headers = new Headers.Builder()
                    .add("language", AppConfig.fontCachePath)
                    .add("pk", "")
                    .build();

            Request request = new Request.Builder()
                    .url(p_url)
                    .headers(headers)
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();

            Response response = null;
            boolean need_r = true;
            try {
                response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                need_r = !response.isSuccessful();
                // The unsuccessful cached response is closed before the retry so that its
                // resources are released.
                if (need_r) response.close();
            } catch (IOException it) {
                it.printStackTrace();
            }
            if (need_r) {
                response = FirebasePerfOkHttpClient.execute(client.newCall(
                        new Request.Builder()
                                .url(p_url)
                                .headers(headers)
                                .build()
                ));
            }
            result = response.body().string();

            if (shouldDecrypt) {
                result = decryptAes(result, shouldDecrypt_key);
            }
        } catch (Exception e) {
            // Any exception in this block leaves result empty, and the parse below turns that into
            // the default object.
            Log.e("log_tag", "Error in http connection " + e.toString());
        }
        try {

            jobj = new JSONObject(result);
        } catch (JSONException e) {

            try {
                // Text that is not a JSON object, including an empty result, is replaced by a
                // default holding one category named All, so the caller gets either the parsed
                // response or this default.
                jobj = new JSONObject("{ \"categories\": [ { \"name\": \"All\", \"translation\":\"All\" }]}");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e("log_tag", "Error parsing data " + e.toString());
        }
        return jobj;
    }

    /**
     * Maps the EXIF orientation tag to a matrix: 6 and 8 rotate by 90 and -90, 3 by 180, 2 mirrors
     * horizontally, and 4, 5 and 7 rotate then mirror. Tag 1 and unknown values return the same
     * bitmap untouched.
     */
    public static Bitmap applyExifOrientation(Bitmap bitmap, int orientation) {

        Matrix matrix = new Matrix();

        switch (orientation) {

            case 8:
                matrix.setRotate(-90);
                break;

            case 3:
                matrix.setRotate(180);
                break;

            case 6:
                matrix.setRotate(90);
                break;

            case 2:
                matrix.setScale(-1, 1);
                break;

            case 4:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;

            case 5:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;

            case 7:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;

            case 1:
            default:
                return bitmap;
        }

        try {
            // On success the input bitmap is recycled, so callers must keep only the returned one;
            // a 4000x3000 photo with tag 6 comes back as 3000x4000. On out-of-memory the input is
            // kept and null is returned.
            Bitmap theImage = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            return theImage;

        } catch (OutOfMemoryError nomemory) {
            nomemory.printStackTrace();
            return null;
        }
    }

    public static void setTypefaceRecursive(ViewGroup vg, Typeface typeface) {
        // Walks the view tree depth first: every TextView subclass gets the typeface, and nested
        // groups are descended into.
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            } else if (v instanceof ViewGroup) {
                setTypefaceRecursive((ViewGroup) v, typeface);
            }
        }
    }

    public static void showSnackbar(View v, String message) {

        try {

            // Centres the snackbar's text. If finding or casting its text view fails, the
            // exception is printed and the snackbar is not shown.
            Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_SHORT);
            ((TextView) snackbar.getView().findViewById(com.dravidex.collagemaker.R.id.snackbar_text))
                    .setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // The photo editor's names for the helpers above (common.AppUtils).
    public static void showToast(Context context, String text, int duration) {
        // Unlike showToast(String, Context, int), this goes through showToastOnUiThread, so it
        // shows nothing for a non-activity or finishing context.
        showToastOnUiThread(context, text, duration);
    }

    public static boolean isValid(Bitmap bitmap) {
        return isUsable(bitmap);
    }

    public static String decrypt(String data, String key) {
        return decryptAes(data, key);
    }

    public static JSONObject fetchJson(String url, boolean decrypt, String key) {
        return fetchJsonObject(url, decrypt, key);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int exifOrientation) {
        // Same rule as applyExifOrientation: the input bitmap is recycled whenever a new one is
        // returned.
        return applyExifOrientation(bitmap, exifOrientation);
    }

    public static Bitmap createThumbnailSource(Context context, Bitmap thumbnail) {
        return getThumbnailOrDefault(context, thumbnail);
    }
}
