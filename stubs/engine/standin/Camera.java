/*
 * Stand-in for the phone's camera pointed at a QR code: it draws the code of the given text as a
 * camera frame, decodes the frame with the scanner view's own decoder, and hands the result to the
 * view as its decoder thread does, for each frame the camera takes while the code is held before it.
 * The app's scanner (zxing-android-embedded) takes it from there. No app logic lives here.
 */
package standin;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.SourceData;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Camera {

    private static final int FRAME = 480;

    /** Gives the device its back camera, which the scanner opens. */
    public static void install() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** How long the person holds the code before the camera, and how often the scanner takes a frame. */
    private static final int HOLD_MILLIS = 2000;
    private static final int FRAME_MILLIS = 100;

    /**
     * The camera sees a QR code holding the text. A QR code holds bytes: "\xNN" in the text stands
     * for the byte NN, "\\" for a backslash, and each other character for its ISO-8859-1 byte.
     * The code stays before the camera a while: the scanner decodes each frame it takes while its
     * camera is on, as its decoder thread does.
     */
    public static void scan(Activity activity, String text) {
        DecoratedBarcodeView scanner = find(activity.getWindow().getDecorView());
        if (scanner == null) {
            throw new IllegalStateException("no scanner is shown");
        }
        BarcodeView view = scanner.getBarcodeView();
        if (view.getCameraInstance() == null) {
            throw new IllegalStateException("the scanner's camera is off");
        }
        BitMatrix code = code(bytes(text));
        SourceData frame = null;
        Result result = null;
        // The person holds the code nearer or farther (more or fewer pixels a module) till it reads.
        for (int scale = FRAME / code.getWidth(); scale >= 1 && result == null; scale--) {
            frame = frame(code, scale);
            result = view.getDecoderFactory().createDecoder(new HashMap<>()).decode(frame.createSource());
        }
        if (result == null) {
            throw new IllegalStateException("the scanner finds no QR code in the frame");
        }
        final SourceData seen = frame;
        final Result read = result;
        Handler main = new Handler(Looper.getMainLooper());
        for (int time = 0; time < HOLD_MILLIS; time += FRAME_MILLIS) {
            main.postDelayed(() -> {
                if (view.getCameraInstance() != null) {
                    Handler handler = ReflectionHelpers.getField(view, "resultHandler");
                    Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(read, seen)).sendToTarget();
                }
            }, time);
        }
    }

    private static DecoratedBarcodeView find(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof DecoratedBarcodeView) return (DecoratedBarcodeView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                DecoratedBarcodeView found = find(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text with its escapes undone, one char per byte. */
    static String bytes(String text) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && text.startsWith("x", i + 1) && i + 3 < text.length()) {
                b.append((char) Integer.parseInt(text.substring(i + 2, i + 4), 16));
                i += 3;
            } else if (c == '\\' && text.startsWith("\\", i + 1)) {
                b.append('\\');
                i++;
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** The QR code of the bytes, one pixel a module, with its quiet zone. */
    static BitMatrix code(String bytes) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        try {
            return new QRCodeWriter().encode(bytes, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException("no QR code holds this text", e);
        }
    }

    /** A camera frame (NV21) showing the code black on white paper, scale pixels a module. */
    static SourceData frame(BitMatrix code, int scale) {
        int size = code.getWidth() * scale;
        int left = (FRAME - size) / 2;
        byte[] data = new byte[FRAME * FRAME * 3 / 2];
        Arrays.fill(data, 0, FRAME * FRAME, (byte) 255);
        Arrays.fill(data, FRAME * FRAME, data.length, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (code.get(x / scale, y / scale)) data[(left + y) * FRAME + left + x] = 0;
            }
        }
        SourceData frame = new SourceData(data, FRAME, FRAME, ImageFormat.NV21, 0);
        frame.setCropRect(new Rect(0, 0, FRAME, FRAME));
        return frame;
    }
}
