/*
 * Opens the camera with a live preview, decodes each preview frame as a QR code, and hands the
 * first text read to the view model. The view model then reports success or error, and either
 * outcome finishes the screen. Camera use follows the lifecycle: it opens in onResume or once the
 * permission is granted, and closes in onPause or as soon as a code is found. The scanned flag is
 * shared by the frame callback and openCamera, and it makes the first result final so no second
 * code is sent. The preview surface is attached by whichever is ready last, the camera or the
 * surface.
 */
package com.mivenix.farosh.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.QRScanViewModel;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Scans the QR code another client shows with the camera and logs that client in with this
 * user's session: the code's text goes to the view model, which binds it on the server.
 */
@RequiresActivityViewModel(QRScanViewModel.ViewModel.class)
public final class QRScanActivity extends BaseActivity<QRScanViewModel.ViewModel> implements SurfaceHolder.Callback {
    /**
     * Request code used to pick this request's answer out of onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    private SurfaceHolder surfaceHolder;
    /**
     * Null whenever the camera is closed. openCamera and closeCamera both use it as the open flag.
     */
    private @Nullable Camera camera;
    /**
     * Captured when the camera opens and used as the width and height of every frame passed to
     * decode.
     */
    private @Nullable Camera.Size previewSize;
    /** Set once a code was read, so later frames are not decoded again. */
    private boolean scanned;
    private RedPlum plum;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(R.string.qr_scan_title);
        surfaceHolder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        surfaceHolder.addCallback(this);

        // Both result streams are tied to the lifecycle and delivered on the UI thread, because
        // they show a toast and finish the activity.
        viewModel.outputs.loginSuccess().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    getPlum().trackHomeScanLogin("success");
                    ViewUtils.showToast(this, getString(R.string.qr_login_success));
                    finish();
                });
        viewModel.outputs.genericError().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(e -> {
                    getPlum().trackHomeScanLogin("fail");
                    ViewUtils.showToast(this, e);
                    finish();
                });

        // Without the permission, openCamera in the first onResume returns early. The grant result
        // below opens the camera instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and reopened by onResume.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        // An empty result array, which a cancelled request produces, counts as a denial and ends
        // the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ViewUtils.showToast(this, getString(R.string.no_camera_permission));
            finish();
        }
    }

    private void openCamera() {
        // Returns early if the camera is already open, if a code was already read (so coming back
        // to the screen does not restart scanning), or if the permission is missing.
        if (camera != null || scanned
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open can throw when the camera is busy, and returns null on a device with no
            // back-facing camera. Both cases end in the null check below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Timber.e(e, "camera not available");
        }
        if (camera == null) {
            ViewUtils.showToast(this, getString(R.string.no_camera_permission));
            finish();
            return;
        }
        previewSize = camera.getParameters().getPreviewSize();
        // Rotates only the displayed preview. Frame data keeps the sensor's orientation and is
        // read using the stored previewSize.
        camera.setDisplayOrientation(90);
        // Attaches the surface now if it is already valid; otherwise surfaceCreated attaches it
        // later.
        showPreview();
        camera.setPreviewCallback((data, cam) -> onFrame(data));
        camera.startPreview();
    }

    private void showPreview() {
        if (camera == null || surfaceHolder.getSurface() == null || !surfaceHolder.getSurface().isValid()) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Timber.e(e, "camera preview");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The frame callback is removed first, so no frame reaches onFrame while the camera is
            // being stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * A preview frame (NV21: its first width x height bytes are the luminance). The first code
     * read ends the scan and is sent to the view model.
     */
    private void onFrame(final @Nullable byte[] data) {
        if (scanned || data == null || previewSize == null) {
            return;
        }
        final String text = decode(data, previewSize.width, previewSize.height);
        if (text != null) {
            scanned = true;
            // Closing at once stops further frames, and scanned keeps openCamera from reopening
            // the camera if the activity resumes.
            closeCamera();
            viewModel.inputs.scanResult(text);
        }
    }

    /**
     * The text of the QR code in a frame's luminance plane, or null when the frame holds none.
     */
    static @Nullable String decode(final @NonNull byte[] luminance, final int width, final int height) {
        // The luminance plane needs width times height bytes. A 640x480 preview needs at least
        // 307200 bytes, and shorter data yields null rather than an out-of-range read.
        if (width <= 0 || height <= 0 || luminance.length < width * height) {
            return null;
        }
        final PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // These hints limit the reader to QR codes and read the payload as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public void surfaceCreated(@NonNull final SurfaceHolder holder) {
        // Handles the case where the camera opened before the surface was ready.
        showPreview();
    }

    @Override
    public void surfaceChanged(@NonNull final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull final SurfaceHolder holder) {
    }

    @Override
    protected @Nullable Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    /**
     * Created from the environment on first use and reused afterwards.
     */
    public RedPlum getPlum() {
        if (plum == null) {
            plum = environment().redPlum();
        }
        return plum;
    }
}
