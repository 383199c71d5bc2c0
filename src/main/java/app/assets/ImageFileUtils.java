/*
 * Handles the app's file work for images and packaged assets. mapCachedFile decrypts an asset into
 * the cache once per name and then memory-maps the cached copy. decryptFile gets its key text from
 * decryptString, which uses a key built by makeAesKey. Bitmaps are decoded with power-of-two
 * downsampling and EXIF rotation, and saved to public Pictures (falling back to the cache), to the
 * cache, or to the app files directory. Other helpers trim transparent borders, unzip a stream,
 * copy streams and delete directory trees, and five thin wrappers at the end delegate to them.
 */
package app.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.dravidex.collagemaker.ApiHelper;
import com.dravidex.collagemaker.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class ImageFileUtils {

    /**
     * Builds a 32-byte AES key from the string's UTF-8 bytes. Shorter input is padded with zero
     * bytes and longer input is cut at 32, so a 10-byte string fills bytes 0–9 and leaves bytes
     * 10–31 zero.
     */
    private static SecretKeySpec makeAesKey(String license) {
        byte[] keyBytes = new byte[32];
        Arrays.fill(keyBytes, (byte) 0);
        byte[] licenseBytes = license.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(licenseBytes, 0, keyBytes, 0, licenseBytes.length < keyBytes.length ? licenseBytes.length : keyBytes.length);
        return new SecretKeySpec(keyBytes, "AES");
    }

    // Decrypts an AES-encrypted asset (or plain file) into the given output path.
    public static void decryptFile(String input, String output, Context context, boolean assetSource) {
        // The key text is produced by decryptString from a value supplied through ApiHelper and is
        // used at once to build the file key below.
        String keyString = decryptString(ApiHelper.baseUrlFromJNI());
        File cacheFile = new File(output);
        File cacheDir = cacheFile.getParentFile();
        // Only the immediate parent is created (mkdir, not mkdirs). If it cannot be made, opening
        // the output stream fails, the error is logged and decryptedStream stays null.
        if (!(cacheDir == null || cacheDir.exists())) {
            cacheDir.mkdir();
        }
        FileOutputStream decryptedStream = null;
        try {
            decryptedStream = new FileOutputStream(cacheFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset. The byte count must be 16, 24 or 32 for AES,
        // or init throws InvalidKeyException, which is only logged.
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "AES");
        Cipher cipher = null;
        try {
            // Plain "AES" uses the provider's default mode and padding, and mode 2 is
            // Cipher.DECRYPT_MODE. The stored bytes must have been encrypted with that same
            // transformation and key.
            cipher = Cipher.getInstance("AES");
            cipher.init(2, key);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e2) {
            e2.printStackTrace();
        }
        CipherInputStream encryptedCipherStream = null;
        // assetSource picks the source: a path inside the APK assets, or an ordinary file path.
        if (assetSource) {
            try {
                encryptedCipherStream = new CipherInputStream(context.getAssets().open(input), cipher);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } else {
            try {
                encryptedCipherStream = new CipherInputStream(new FileInputStream(input), cipher);
            } catch (FileNotFoundException e3) {
                e3.printStackTrace();
            }
        }
        // A null stream means the source could not be opened. The else branch closes and deletes
        // the output, so mapCachedFile does not find a file and treat it as decrypted.
        if (encryptedCipherStream != null) {
            byte[] buf = new byte[8];
            int cnt = 0;
            boolean failed = false;
            while (true) {
                try {
                    // CipherInputStream decrypts as it reads, through an eight-byte buffer. A
                    // decryption or padding error surfaces here as an IOException, which ends the
                    // loop and marks the run failed.
                    cnt = encryptedCipherStream.read(buf);
                    if (cnt == -1) {
                        break;
                    }
                } catch (IOException e4) {
                    e4.printStackTrace();
                    failed = true;
                    break;
                }
                // Without an open output, the decrypted bytes are still read but dropped.
                if (decryptedStream != null) {
                    try {
                        // Write errors are logged only and do not set failed, so the loop
                        // continues and the output file is kept.
                        decryptedStream.write(buf, 0, cnt);
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }
            // The output is flushed and closed before the input. One IOException in this block
            // skips the closes that follow it.
            try {
                if (decryptedStream != null) {
                    decryptedStream.flush();
                }
                if (decryptedStream != null) {
                    decryptedStream.close();
                }
                encryptedCipherStream.close();
            } catch (IOException e5) {
                e5.printStackTrace();
            }
            // Deleting on a read failure means the next mapCachedFile call finds no cache file and
            // decrypts again.
            if (failed) {
                cacheFile.delete();
            }
        } else {
            if (decryptedStream != null) {
                try {
                    decryptedStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
            cacheFile.delete();
        }
    }

    /**
     * Reverses Base64 (DEFAULT flags), then applies AES/CBC/PKCS7 decryption with the makeAesKey
     * key and a fixed 16-byte IV, and reads the plaintext as UTF-8. Any failure, including bad
     * Base64, wrong padding or a null input, is logged and returns an empty string instead of an
     * exception.
     */
    public static String decryptString(String encString) {
        String decrypted;
        try {
            SecretKeySpec secretKeySpec = makeAesKey("org.example.photoapp");
            byte[] cipherText = encString.getBytes(StandardCharsets.UTF_8);
            byte[] ivBytes = new byte[16];
            Arrays.fill(ivBytes, (byte) 0);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(2, secretKeySpec, ivParameterSpec);
            decrypted = new String(cipher.doFinal(Base64.decode(encString.getBytes(StandardCharsets.UTF_8), 0)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            decrypted = "";
        }
        return decrypted;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed, so
     * the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = input.read(buffer);
            int n = read;
            if (read != -1) {
                output.write(buffer, 0, n);
            } else {
                return;
            }
        }
    }

    /**
     * Doubles the factor while the halved image, divided by it, still meets both requested sides,
     * so sampling never takes a side below its request. Example: 4000x3000 with 1000x1000
     * requested gives halves of 2000x1500. Factor 1 passes, but factor 2 gives 1000x750, which
     * fails, so 2 is returned and the decode is 2000x1500. An image no larger than the request
     * keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. The second
        // pass decodes at the chosen sample size and returns null for an unreadable path.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Deletes children depth-first and stops at the first failure, returning false and leaving the
     * rest in place. true means the whole tree, including the directory itself, was removed. A
     * plain file is simply deleted.
     */
    public static boolean deleteRecursively(File directoryToBeDeleted) {
        if (directoryToBeDeleted.isDirectory()) {
            for (String file : directoryToBeDeleted.list()) {
                if (!deleteRecursively(new File(directoryToBeDeleted, file))) {
                    return false;
                }
            }
        }
        return directoryToBeDeleted.delete();
    }

    public static Uri bitmapToContentUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // Inserts into the shared MediaStore with a random UUID-based title and the description
        // "drawing". A null from insertImage on failure becomes a null Uri.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, UUID.randomUUID().toString() + ".png", "drawing");
        return url == null ? null : Uri.parse(url);
    }

    /**
     * Decrypts the asset of the same name into the cache only when no cached copy exists, so an
     * existing file is reused as it is, and then maps it read-only. The mapping stays usable after
     * the stream is closed. Returns null when decryption left no file or mapping fails.
     */
    public static MappedByteBuffer mapCachedFile(Context context, String fontName) {
        MappedByteBuffer buffer;
        String cachePath = context.getCacheDir() + "/" + fontName;
        File fontFile = new File(cachePath);
        if (!fontFile.exists()) {
            decryptFile(fontName, cachePath, context, true);
        }
        if (fontFile.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(cachePath);
                FileChannel channel = inputStream.getChannel();
                buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                buffer = null;
            }
        } else {
            buffer = null;
        }
        return buffer;
    }

    public static class ScanLogger implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }

    /**
     * Resolves a folder under the shared Pictures directory and tries to create it. A creation
     * failure is only logged and the File is still returned, so the later write is where it fails.
     */
    public static File getPicturesDirectory(String subDirectory) {
        File newDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subDirectory);
        if (!newDir.exists()) {
            if (!newDir.mkdirs()) {
                Log.i("INFO", "Directory not created");
            }
        }
        return newDir;
    }

    /**
     * The name comes from the current time to the second, so two saves within one second produce
     * the same name in the same folder. If writing to public Pictures throws, the image goes to
     * the app cache instead. A null return from saveBitmapToPictures triggers the same fallback.
     */
    public static File saveBitmap(Context context, Bitmap bm, AppConfig.ImageFormat imageFormat) {
        File outFile;
        // Every format other than PNG gets a .jpg name, matching the JPEG branch of the save
        // helpers.
        String extension = imageFormat == AppConfig.ImageFormat.PNG ? ".png" : ".jpg";
        // Locale.ENGLISH keeps the stamp in ASCII digits whatever the device locale, giving names
        // shaped like yyyyMMdd_HHmmss.png.
        String tStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + extension;
        try {
            // The folder name comes from the saving_folder string resource. The cache fallbacks
            // reuse tStamp, so the file name is the same in either place.
            outFile = saveBitmapToPictures(context.getString(R.string.saving_folder), tStamp, bm, imageFormat);
            if (outFile == null) {
                return saveBitmapToCache(context, tStamp, bm, imageFormat);
            }
            // Scans the saved file path.
            MediaScannerConnection.scanFile(context, new String[]{outFile.getAbsolutePath()}, null, new ScanLogger());
        } catch (Exception e) {
            e.printStackTrace();
            outFile = saveBitmapToCache(context, tStamp, bm, imageFormat);
        }
        return outFile;
    }

    public static File saveBitmapToCache(Context context, String fileName, Bitmap bm, AppConfig.ImageFormat imageFormat) {
        try {
            File file = new File(context.getCacheDir(), fileName);
            // An existing file of that name is removed first. The whole image is compressed in
            // memory and then written in one call. PNG is lossless, so its quality value has no
            // effect, while JPEG uses 90. Returns null on an IOException.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            if (imageFormat == AppConfig.ImageFormat.PNG) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            } else {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            }
            try {
                fos.write(outStream.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PNG streams straight to the file, while JPEG is compressed in memory first. An IOException
     * gives null, which saveBitmap turns into a cache save. Other runtime exceptions reach
     * saveBitmap's catch instead.
     */
    public static File saveBitmapToPictures(String saveDirectory, String fileName, Bitmap bm, AppConfig.ImageFormat imageFormat) {
        File newDir = getPicturesDirectory(saveDirectory);
        // Retries the creation getPicturesDirectory may have failed at. If it fails again, opening
        // the stream throws FileNotFoundException and the method returns null.
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
        File file = new File(newDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                if (imageFormat == AppConfig.ImageFormat.PNG) {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                    fos.write(outStream.toByteArray());
                }
                fos.flush();
            } finally {
                fos.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File saveBitmapToAppDir(String saveDirectory, Bitmap bitmap) {
        try {
            // saveDirectory is a path under AppConfig.filesDirPath that names the file itself,
            // such as stickers/a.png. Its parent folders are created and any old file is replaced.
            // The bitmap is always stored as PNG whatever the extension.
            File outputFile = new File(AppConfig.filesDirPath + File.separator + saveDirectory);
            File parentDirFile = new File(outputFile.getParent());
            if (!parentDirFile.exists()) {
                parentDirFile.mkdirs();
            }
            if (outputFile.exists()) {
                outputFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(outputFile);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            try {
                fos.write(outStream.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Bounds of the non-zero pixels; right/bottom fall back to the bitmap size when nothing is found.
    public static RectF getNonTransparentBounds(Bitmap sticker) {
        try {
            int right2 = sticker.getWidth();
            int bottom2 = sticker.getHeight();
            // Reads all pixels once into a row-major array, so pixel (x, y) sits at index width*y
            // + x.
            int[] pixels = new int[sticker.getWidth() * sticker.getHeight()];
            sticker.getPixels(pixels, 0, sticker.getWidth(), 0, 0, sticker.getWidth(), sticker.getHeight());
            // Scans columns left to right for the first one holding any non-zero ARGB value, so a
            // pixel with zero alpha but non-zero colour still counts. If no column qualifies,
            // left2 is reset to 0.
            int left2 = 0;
            while (true) {
                if (left2 >= sticker.getWidth()) {
                    left2 = 0;
                    break;
                }
                boolean found = false;
                int y = 0;
                while (true) {
                    if (y >= sticker.getHeight()) {
                        break;
                    } else if (pixels[sticker.getWidth() * y + left2] != 0) {
                        found = true;
                        break;
                    } else {
                        y++;
                    }
                }
                if (found) {
                    break;
                }
                left2++;
            }
            // Scans rows from the top and looks only at columns from left2 onward, since nothing
            // lies to its left. With no hit, top2 is reset to 0.
            int top2 = 0;
            while (true) {
                if (top2 >= sticker.getHeight()) {
                    top2 = 0;
                    break;
                }
                boolean found2 = false;
                int x = left2;
                while (true) {
                    if (x >= sticker.getWidth()) {
                        break;
                    } else if (pixels[sticker.getWidth() * top2 + x] != 0) {
                        found2 = true;
                        break;
                    } else {
                        x++;
                    }
                }
                if (found2) {
                    break;
                }
                top2++;
            }
            // Right and bottom are scanned inward and limited to the area past left2 and top2.
            // Both are stored one past the last content pixel, so the rect excludes its far edges.
            // Example: in a 10x10 bitmap whose only non-zero pixel is (3,4), the scans give left
            // 3, top 4, right 4 and bottom 5.
            int column = sticker.getWidth() - 1;
            while (column >= left2) {
                boolean found3 = false;
                int y2 = sticker.getHeight() - 1;
                while (true) {
                    if (y2 < top2) {
                        break;
                    } else if (pixels[sticker.getWidth() * y2 + column] != 0) {
                        found3 = true;
                        break;
                    } else {
                        y2--;
                    }
                }
                if (found3) {
                    right2 = column + 1;
                    break;
                }
                column--;
            }
            int row = sticker.getHeight() - 1;
            while (row >= top2) {
                boolean found4 = false;
                int x2 = sticker.getWidth() - 1;
                while (true) {
                    if (x2 < left2) {
                        break;
                    } else if (pixels[sticker.getWidth() * row + x2] != 0) {
                        found4 = true;
                        break;
                    } else {
                        x2--;
                    }
                }
                if (found4) {
                    bottom2 = row + 1;
                    break;
                }
                row--;
            }
            return new RectF(left2, top2, right2, bottom2);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading pixels falls back to the whole bitmap.
            return new RectF(0.0f, 0.0f, sticker.getWidth(), sticker.getHeight());
        }
    }

    /**
     * output names the target file itself, not a folder. Each file entry is written to that one
     * path and replaces the previous entry, so the file ends with the last entry's bytes, while a
     * directory entry creates output as a folder. Returns true once the entries run out, or false
     * on any IOException.
     */
    public static boolean unzip(String output, InputStream input) {
        try {
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(input));
            byte[] data = new byte[1024];
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                ZipEntry ze = nextEntry;
                if (nextEntry == null) {
                    // Closing the ZipInputStream also closes the wrapped input. The IOException
                    // path does not close it.
                    zipInputStream.close();
                    return true;
                } else if (ze.isDirectory()) {
                    new File(output).mkdirs();
                } else {
                    FileOutputStream fout = new FileOutputStream(output);
                    while (true) {
                        int read = zipInputStream.read(data);
                        int count = read;
                        if (read == -1) {
                            break;
                        }
                        fout.write(data, 0, count);
                    }
                    fout.close();
                    zipInputStream.closeEntry();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes the file at full resolution, then opens it a second time through the ContentResolver
     * only to read the EXIF orientation tag, using 1 when the tag is missing.
     */
    public static Bitmap loadOrientedBitmap(Context context, String imagePath) {
        try {
            FileInputStream inputStream = new FileInputStream(imagePath);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            InputStream exifStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(imagePath)));
            ExifInterface exif = new ExifInterface(exifStream);
            exifStream.close();
            Bitmap orientedBitmap = ImageUtils.applyExifOrientation(bitmap, exif.getAttributeInt("Orientation", 1));
            // When applyExifOrientation returns a new bitmap, the source is recycled to free its
            // memory. When it returns the same object, that object is the result and is left
            // alone. Any exception, such as a missing file, yields null.
            if (orientedBitmap != bitmap) {
                bitmap.recycle();
            }
            return orientedBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap loadOrientedSampledBitmap(Context context, String imagePath, int maxSize) {
        try {
            // Unlike loadOrientedBitmap, this decodes through decodeSampledBitmap with maxSize for
            // both sides, so sampling stops before either side would fall below maxSize. The
            // orientation is applied after sampling.
            Bitmap bitmap = decodeSampledBitmap(imagePath, maxSize, maxSize);
            InputStream exifStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(imagePath)));
            ExifInterface exif = new ExifInterface(exifStream);
            exifStream.close();
            Bitmap orientedBitmap = ImageUtils.applyExifOrientation(bitmap, exif.getAttributeInt("Orientation", 1));
            if (orientedBitmap != bitmap) {
                bitmap.recycle();
            }
            return orientedBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    // The photo editor's names for the helpers above (common.FileUtils).
    public static File saveToCache(Context context, String fileName, Bitmap bitmap, AppConfig.ImageFormat format) {
        return saveBitmapToCache(context, fileName, bitmap, format);
    }

    public static File saveToStorage(String relativePath, Bitmap bitmap) {
        return saveBitmapToAppDir(relativePath, bitmap);
    }

    public static Uri createImageUri(Context context, Bitmap bitmap) {
        return bitmapToContentUri(context, bitmap);
    }

    public static File saveToGallery(Context context, Bitmap bitmap, AppConfig.ImageFormat format) {
        return saveBitmap(context, bitmap, format);
    }

    public static void deleteDirectory(File directory) {
        // The boolean from deleteRecursively is dropped, so a partial deletion is not reported to
        // the caller.
        deleteRecursively(directory);
    }
}
