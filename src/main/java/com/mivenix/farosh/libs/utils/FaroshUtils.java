/*
 * Static helpers with no shared state beyond the request codes. They cover file sizes and
 * deletion, conversion between PCM bytes and samples, and audio parameters and duration read
 * through platform media classes or a hand-parsed WAV header. They also build camera and crop
 * intents whose output goes to FileProvider Uris under the cache's images directory, run Luban
 * compression, and RSA-encrypt a time-stamped string. Callers match REQUEST_TAKE_PHOTO and
 * REQUEST_CROP in onActivityResult and read the Uri or File they were given.
 */
package com.mivenix.farosh.libs.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mivenix.farosh.models.VoiceParams;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * App helpers: sizes, PCM conversion, audio headers, camera / crop / compress, and the signature
 * of the speech gateways.
 */
public final class FaroshUtils {
    /** Request code of the crop started by cropImage. */
    public static final int REQUEST_CROP = 2603;
    /** Request code of the camera started by takePhoto. */
    public static final int REQUEST_TAKE_PHOTO = 2604;

    private FaroshUtils() {
    }

    // ---- sizes ----

    /**
     * The total size in bytes of a file, or of every file under a directory.
     */
    public static long getFolderSize(final @Nullable File file) {
        // A null or missing file counts as 0 instead of failing.
        if (file == null || !file.exists()) return 0L;
        if (file.isFile()) return file.length();
        long size = 0L;
        final File[] children = file.listFiles();
        // listFiles returns null on an I/O error or a denied read, and that case counts as an
        // empty directory.
        if (children != null) {
            // The recursion goes as deep as the directory tree does.
            for (File child : children) size += getFolderSize(child);
        }
        return size;
    }

    /**
     * A size in bytes as B, KB, MB, GB or TB with the given number of decimals, e.g. 1536 with 2
     * gives "1.50KB".
     */
    public static @NonNull String getFormatSize(final long size, final int scale) {
        final String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Stops at TB, so larger sizes stay in TB with a value above 1024.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Below 1024 the raw byte count is printed with no decimals; for example, 512 gives
        // "512B".
        if (unit == 0) return size + units[0];
        // new BigDecimal(double) takes the exact binary value, setScale rounds it HALF_UP, and
        // toPlainString avoids exponent notation.
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }

    /**
     * Bytes as MB with two decimals, e.g. 1572864 gives "1.50MB".
     */
    public static @NonNull String getFormatSizeFromByteToMB(final long bytes) {
        return getFormatSizeFromByteToMB(bytes, 2);
    }

    /**
     * Bytes as MB with the given number of decimals.
     */
    public static @NonNull String getFormatSizeFromByteToMB(final long bytes, final int scale) {
        // Always in MB, even below 1 MB; for example, 524288 with scale 2 gives "0.50MB".
        return new BigDecimal(bytes / 1024d / 1024d).setScale(scale, RoundingMode.HALF_UP).toPlainString() + "MB";
    }

    /**
     * A size in MB as MB below 1024 and as GB from there, with one decimal, e.g. 512 gives
     * "512.0MB" and 1536 gives "1.5GB".
     */
    public static @NonNull String getFormatSizeFromMB(final double mb) {
        // Exactly 1024 already counts as GB and gives "1.0GB".
        if (mb >= 1024) {
            return new BigDecimal(mb / 1024d).setScale(1, RoundingMode.HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(mb).setScale(1, RoundingMode.HALF_UP).toPlainString() + "MB";
    }

    /**
     * A duration in milliseconds as HH:mm:ss.
     */
    public static @NonNull String getTimeFromMillisecond(final long millisecond) {
        return TimeUtils.getDurationFromMillisecond(millisecond);
    }

    /**
     * Deletes everything under a directory (the directory itself stays), or a single file.
     */
    public static void deleteFile(final @Nullable File file) {
        if (file == null || !file.exists()) return;
        if (file.isDirectory()) {
            final File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Subdirectories are emptied first because File.delete removes only an empty
                    // directory. Failed deletions are ignored.
                    if (child.isDirectory()) {
                        deleteFile(child);
                    }
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    // ---- PCM ----

    /**
     * 16-bit little-endian PCM bytes to samples; an odd last byte is dropped.
     */
    public static @NonNull short[] bytesToShort(final @Nullable byte[] bytes) {
        if (bytes == null) return new short[0];
        // Integer division drops an odd last byte; for example, 3 bytes give 1 sample.
        final short[] shorts = new short[bytes.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            // The low byte is masked to 0..255, while the high byte keeps its sign, which becomes
            // the sample's sign. For example, {0x34, 0x12} gives 0x1234 and {0x00, 0xFF} gives
            // -256.
            shorts[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return shorts;
    }

    /**
     * Samples to 16-bit little-endian PCM bytes.
     */
    public static @NonNull byte[] shortToBytes(final @Nullable short[] shorts) {
        if (shorts == null) return new byte[0];
        final byte[] bytes = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            bytes[2 * i] = (byte) (shorts[i] & 0xff);
            // The inverse of bytesToShort: -256 gives 0x00 and then 0xFF.
            bytes[2 * i + 1] = (byte) ((shorts[i] >> 8) & 0xff);
        }
        return bytes;
    }

    // ---- audio files ----

    /**
     * The sample rate and channel count of an audio file, read by the platform's extractor or,
     * failing that, from a WAV header; 0 and 0 when neither works.
     */
    public static @NonNull VoiceParams getVoiceParams(final @NonNull String path) {
        return getVoiceParams(new File(path));
    }

    public static @NonNull VoiceParams getVoiceParams(final @NonNull File file) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(file.getPath());
            // The first audio track that carries both keys wins; later tracks are not looked at.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                final MediaFormat format = extractor.getTrackFormat(i);
                final String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")
                        && format.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                        && format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    return VoiceParams.create(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                }
            }
        } catch (Exception ignored) {
            // falls through to the header
        } finally {
            // release also runs on the early return from inside the loop.
            extractor.release();
        }
        // This is reached when the extractor failed or found no usable audio track.
        final WavHeader header = WavHeader.read(file);
        return header == null ? VoiceParams.create(0, 0) : VoiceParams.create(header.sampleRate, header.channels);
    }

    /**
     * The sample rate and channel count from the "fmt " chunk of a WAV file; 0 and 0 when the
     * file is not one.
     */
    public static @NonNull VoiceParams getWavVoiceParams(final @NonNull String path) {
        final WavHeader header = WavHeader.read(new File(path));
        return header == null ? VoiceParams.create(0, 0) : VoiceParams.create(header.sampleRate, header.channels);
    }

    /**
     * The play time of an audio file in milliseconds; 0 when it cannot be read.
     */
    public static long getAudioFileVoiceTime(final @Nullable String path) {
        // A null or missing path gives 0 before any parsing is attempted.
        if (path == null || !new File(path).exists()) return 0L;
        final WavHeader header = WavHeader.read(new File(path));
        if (header != null && header.byteRate > 0) {
            // For example, 16 kHz mono 16-bit audio has byteRate 32000, so 320000 data bytes give
            // 10000 ms. dataSize is a long, so multiplying by 1000 does not overflow int.
            return header.dataSize * 1000L / header.byteRate;
        }
        // Files that are not WAV, or WAV files with a zero byte rate, fall back to the retriever,
        // which reports the duration as a string of milliseconds.
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value makes parseLong throw, and the catch below turns that into 0.
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (Exception e) {
            return 0L;
        } finally {
            try {
                // release itself may throw, so it gets its own try and its failure is ignored.
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    /** The fields of a RIFF/WAVE header this class needs. */
    private static final class WavHeader {
        int channels;
        int sampleRate;
        int byteRate;
        long dataSize;

        /**
         * Returns null when the file is not RIFF/WAVE or on any I/O error, including a truncated
         * header, since the EOFException from readFully is an IOException.
         */
        static @Nullable WavHeader read(final File file) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                final byte[] id = new byte[4];
                raf.readFully(id);
                if (!"RIFF".equals(new String(id, StandardCharsets.US_ASCII))) return null;
                // Skips the RIFF size field; the chunk sizes are used instead.
                raf.skipBytes(4);
                raf.readFully(id);
                if (!"WAVE".equals(new String(id, StandardCharsets.US_ASCII))) return null;
                WavHeader header = null;
                // Walks the chunks in file order until fewer than 8 bytes remain for a chunk
                // header.
                while (raf.getFilePointer() + 8 <= raf.length()) {
                    raf.readFully(id);
                    // RIFF stores numbers little-endian while RandomAccessFile reads big-endian,
                    // hence reverseBytes; the mask reads the size as unsigned.
                    final long size = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
                    final String chunk = new String(id, StandardCharsets.US_ASCII);
                    if ("fmt ".equals(chunk)) {
                        header = new WavHeader();
                        // Skips the audio format code; channels, sample rate and byte rate follow
                        // it.
                        raf.skipBytes(2);
                        header.channels = Short.reverseBytes(raf.readShort());
                        header.sampleRate = Integer.reverseBytes(raf.readInt());
                        header.byteRate = Integer.reverseBytes(raf.readInt());
                        // Twelve bytes of the chunk have been read, so going back 12 and forward
                        // by size reaches the chunk's end. An odd size adds one pad byte, since
                        // chunks are word-aligned.
                        raf.seek(raf.getFilePointer() - 12 + size + (size & 1));
                    } else if ("data".equals(chunk)) {
                        if (header != null) {
                            // The size is clamped to the bytes actually present; for example, a
                            // declared size of 1000 with only 600 bytes left gives 600.
                            header.dataSize = Math.min(size, raf.length() - raf.getFilePointer());
                        }
                        // Returns null when the data chunk comes before any fmt chunk.
                        return header;
                    } else {
                        raf.seek(raf.getFilePointer() + size + (size & 1));
                    }
                }
                // Reached when there is no data chunk; dataSize then stays 0.
                return header;
            } catch (IOException e) {
                return null;
            }
        }
    }

    // ---- camera, crop, compress ----

    /**
     * Starts the camera for a photo (request 2604) and returns the content Uri it is written to.
     */
    public static @Nullable Uri takePhoto(final @NonNull Activity activity) {
        // The Uri points at a new file in cache/images named with photo_ and the current
        // milliseconds. The caller keeps the Uri to read the photo once REQUEST_TAKE_PHOTO
        // returns.
        final Uri uri = newImageUri(activity, "photo_");
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        grantOutput(intent, uri);
        try {
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // With no camera app, nothing is started and null tells the caller so.
            return null;
        }
        return uri;
    }

    public static @Nullable Uri takePhoto(final @NonNull Fragment fragment) {
        final Uri uri = newImageUri(fragment.requireContext(), "photo_");
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        grantOutput(intent, uri);
        try {
            // Started from the fragment, so the result is delivered to the fragment's
            // onActivityResult.
            fragment.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            return null;
        }
        return uri;
    }

    /**
     * Starts the system crop for an image (request 2603) and returns the file the crop is
     * written to. The flag is not used.
     */
    public static @NonNull File cropImage(final @NonNull Activity activity, final @Nullable Uri uri, final boolean unused) {
        // The File is returned even when no crop activity exists, in which case it is never
        // written.
        final File out = newImageFile(activity, "crop_");
        final Intent intent = cropIntent(activity, uri, out);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException ignored) {
            // no crop activity: no result comes back
        }
        return out;
    }

    public static @NonNull File cropImage(final @NonNull Fragment fragment, final @Nullable Uri uri) {
        // Same as the Activity version, except that the result goes to the fragment.
        final File out = newImageFile(fragment.requireContext(), "crop_");
        final Intent intent = cropIntent(fragment.requireContext(), uri, out);
        try {
            fragment.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException ignored) {
            // no crop activity: no result comes back
        }
        return out;
    }

    /**
     * Compresses the images (see Luban) into the cache; the listener hears of each one.
     */
    public static void compress(final @NonNull Context context, final @NonNull List<File> files, final @NonNull OnCompressListener listener) {
        // Files below Luban's ignoreBy threshold of 100 are not compressed; output goes to the
        // cache directory, and progress and results reach the listener.
        Luban.with(context)
                .load(files)
                .ignoreBy(100)
                .setTargetDir(context.getCacheDir().getPath())
                .setCompressListener(listener)
                .launch();
    }

    private static Intent cropIntent(final Context context, final @Nullable Uri uri, final File out) {
        // On a device with no activity for this action, startActivityForResult throws
        // ActivityNotFoundException, which cropImage catches.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // return-data false asks for the image to be written to the output Uri rather than
        // returned as a bitmap extra.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Lets the crop app read the input uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The output file is exposed as a content Uri of the app's FileProvider, so the other app
        // can write to it.
        grantOutput(intent, FileProvider.getUriForFile(context, authority(context), out));
        return intent;
    }

    private static void grantOutput(final Intent intent, final Uri output) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Grant flags apply to the intent's data and its ClipData, so putting the output in
        // ClipData extends the read and write grant to it; the EXTRA_OUTPUT extra alone is not
        // covered.
        intent.setClipData(ClipData.newRawUri("output", output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private static File newImageFile(final Context context, final String prefix) {
        final File dir = new File(context.getCacheDir(), "images");
        // The images directory is created on first use.
        if (!dir.exists()) dir.mkdirs();
        // The name is made from the prefix and the current milliseconds.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private static Uri newImageUri(final Context context, final String prefix) {
        // The file itself is not created here; the camera app writes it through the Uri.
        return FileProvider.getUriForFile(context, authority(context), newImageFile(context, prefix));
    }

    /**
     * The authority of the app's FileProvider.
     */
    static String authority(final Context context) {
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // is declared and its paths cover cache/images.
        return context.getPackageName() + ".fileprovider";
    }

    // ---- signature ----

    /**
     * The gateways' signature: "#" + data + "#" + the current time in seconds + "#", encrypted
     * with RSA/ECB/PKCS1 under the given X.509 public key (Base64), as Base64 without wrapping.
     */
    public static @NonNull String mivenixTransferEncrypt(final @NonNull String data, final @NonNull String publicKey) throws Exception {
        // The seconds are cast to int; for example, data "abc" gives "#abc#" followed by the
        // seconds and "#". Locale.ROOT keeps the digits ASCII whatever the device locale.
        final String plain = String.format(Locale.ROOT, "#%s#%d#", data, (int) (System.currentTimeMillis() / 1000));
        // Expects the Base64 of an X.509 SubjectPublicKeyInfo; a key in any other form makes
        // generatePublic throw.
        final PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS1 padding limits the plaintext to the key size in bytes minus 11, for example 245
        // bytes for a 2048-bit key; longer data makes doFinal throw. The padding is random, so the
        // same input encrypts differently each time.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
