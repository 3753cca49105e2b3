package com.norneria.smagara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the phone's back camera (a device that can't be had here): Robolectric's
 * ShadowCamera with a back camera registered, the preview surface that the device makes ready for
 * the scanner's TextureView, and NV21 preview frames of a QR image that zxing's encoder makes from
 * a chosen text, held inside the scanner's viewfinder as a user holds it. zxing-android-embedded's
 * own BarcodeView decodes the frames and calls frgQRcamera's callback.
 */
public final class QrCamera {
    private QrCamera() {}

    /** The phone's back camera (AppHost.prepare installs it). */
    static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Holds a QR code of `text` before the scanner of the shown QR dialog until it closes. */
    public static void show(Dialog qrDialog, String text) throws Exception {
        BarcodeView scanner = ((DecoratedBarcodeView) qrDialog.findViewById(R.id.decoratedBarcodeView)).getBarcodeView();
        TextureView preview = preview(scanner);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
        Method manager = CameraInstance.class.getDeclaredMethod("getCameraManager");
        manager.setAccessible(true);
        for (long end = System.currentTimeMillis() + 10000; qrDialog.isShowing() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            CameraInstance instance = scanner.getCameraInstance();
            Camera camera = instance == null ? null
                    : ((com.journeyapps.barcodescanner.camera.CameraManager) manager.invoke(instance)).getCamera();
            if (camera != null && shadowOf(camera).isPreviewing() && scanner.getPreviewFramingRect() != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height, scanner.getPreviewFramingRect()));
            }
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static TextureView preview(ViewGroup scanner) {
        for (int i = 0; ; i++)
            if (scanner.getChildAt(i) instanceof TextureView) return (TextureView) scanner.getChildAt(i);
    }

    /** An NV21 frame: the QR code black on white, filling the viewfinder (the preview framing rect). */
    private static byte[] frame(String text, int width, int height, Rect viewfinder) throws Exception {
        int side = Math.min(viewfinder.width(), viewfinder.height());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 0xFF);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        int x0 = viewfinder.centerX() - qr.getWidth() / 2, y0 = viewfinder.centerY() - qr.getHeight() / 2;
        for (int y = 0; y < qr.getHeight(); y++)
            for (int x = 0; x < qr.getWidth(); x++)
                if (qr.get(x, y)) nv21[(y0 + y) * width + x0 + x] = 0;
        return nv21;
    }
}
