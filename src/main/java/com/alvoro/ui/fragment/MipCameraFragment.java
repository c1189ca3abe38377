/*
 * Opens the camera only when startCamera finds a surface, a resumed fragment and a visible page;
 * each callback that can change one of these calls startCamera or stopCamera. While open, the
 * camera delivers one preview frame per request. The frame goes to a HandlerThread for zxing
 * decoding, and the result comes back to the main handler, which either asks for the next frame or
 * acts on the text. Autofocus reruns through delayed messages.
 */
package com.alvoro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvoro.R;
import com.alvoro.ui.activity.mipcamera.TrackNumberMipActivity;
import com.alvoro.ui.activity.newgoods.NewgoodsDetailActivity;
import com.app.lib.utils.RelayoutTool;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * The barcode scanner. While the page is resumed, visible and its surface exists, the camera
 * previews; each preview frame is decoded on a decode thread. A code read for a tracking number
 * goes back to the host as "resultString"; any other code opens that goods item.
 */
public class MipCameraFragment extends Fragment implements SurfaceHolder.Callback,
        Camera.PreviewCallback, Camera.AutoFocusCallback, Handler.Callback {

    /**
     * Wait in milliseconds between one autofocus finishing and the next one starting.
     */
    private static final long AUTO_FOCUS_INTERVAL = 1500L;
    // Messages for the main thread and for the decode thread both come to handleMessage.
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * One reader is reused for every frame and used only on the decode thread; the single-frame
     * decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed and onDestroyView; startCamera will
     * not open the camera without it.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Preview size in the camera's own orientation; each frame carries it as arg1 and arg2.
     */
    private int previewWidth, previewHeight;
    /**
     * The decode thread and its handler exist only while the camera is open.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_capture, container, false);
        RelayoutTool.relayoutViewHierarchy(view);
        holder = ((SurfaceView) view.findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        // TRY_HARDER makes the search slower but more thorough; frames arrive one at a time, so
        // the cost only delays the next request.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    public void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Removing the callback stops later surface events from reaching a fragment whose view is
        // gone.
        holder.removeCallback(this);
        hasSurface = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // startCamera also checks isResumed, so a visible hint before onResume does nothing until
        // onResume calls startCamera again.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startCamera();
        } else {
            stopCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        startCamera();
    }

    /**
     * Size changes are ignored; frames keep the preview size read when the camera opened.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
        stopCamera();
    }

    private void startCamera() {
        // Returning when the camera is already open makes repeated calls from several callbacks
        // harmless.
        if (camera != null || !hasSurface || !isResumed() || !getUserVisibleHint()) {
            return;
        }
        try {
            camera = Camera.open();
            // This rotates only the on-screen preview; frame data stays in the camera's
            // orientation, which is why decode also tries a rotated copy.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // Read once after opening; every frame delivered afterwards has this size.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.startPreview();
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            Toast.makeText(getActivity(), "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this);
        // Queued on the main thread; handling restart_preview requests the first frame and starts
        // the focus cycle.
        handler.sendEmptyMessage(R.id.restart_preview);
    }

    private void stopCamera() {
        if (camera == null) {
            return;
        }
        // Clears any pending frame request before stopping and releasing the camera.
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        // The quit message goes through the decode queue, so a decode already queued finishes
        // first. join then waits up to 500 ms for the thread to end.
        decodeHandler.sendEmptyMessage(R.id.quit);
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        decodeHandler = null;
        // Drops pending focus, frame and result messages so none of them act after the camera is
        // closed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A local copy makes the null check and the send use the same handler.
        Handler h = decodeHandler;
        if (h != null) {
            // Because the preview callback is one-shot, at most one frame waits for decoding at a
            // time.
            h.obtainMessage(R.id.decode, previewWidth, previewHeight, data).sendToTarget();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera cam) {
        // Schedules the next focus whether or not this one succeeded; stopCamera removes the
        // pending message.
        handler.sendEmptyMessageDelayed(R.id.auto_focus, AUTO_FOCUS_INTERVAL);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // This case and quit arrive through decodeHandler, so they run on the decode thread.
        case R.id.decode: // decode thread
            Result result = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            handler.obtainMessage(result != null ? R.id.decode_succeeded : R.id.decode_failed, result).sendToTarget();
            break;
        case R.id.quit: // decode thread
            // Quitting the decode thread's looper lets the thread end, which stopCamera's join
            // waits for.
            Looper.myLooper().quit();
            break;
        case R.id.restart_preview:
            if (camera != null) {
                camera.setOneShotPreviewCallback(this);
                camera.autoFocus(this);
            }
            break;
        // After a failed decode, the next single frame is requested, so frames keep flowing one
        // per decode.
        case R.id.decode_failed:
            if (camera != null) {
                camera.setOneShotPreviewCallback(this);
            }
            break;
        case R.id.auto_focus:
            if (camera != null) {
                camera.autoFocus(this);
            }
            break;
        // Success requests no new frame, so scanning stops here. A result that arrives after the
        // camera has closed is ignored.
        case R.id.decode_succeeded:
            if (camera != null) {
                handleDecode(((Result) msg.obj).getText());
            }
            break;
        default:
            // Unknown messages are reported as not handled.
            return false;
        }
        return true;
    }

    private void handleDecode(String text) {
        Activity activity = getActivity();
        // create returns null when the sound cannot be loaded. The player releases itself when
        // playback completes.
        MediaPlayer beep = MediaPlayer.create(activity, R.raw.beep);
        if (beep != null) {
            beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            beep.start();
        }
        // This static flag chooses between returning the text to the host and opening the goods
        // detail.
        if (TrackNumberMipActivity.track_number_flag) {
            // The host receives RESULT_OK with the text under "resultString".
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("resultString", text));
            activity.finish();
        } else {
            Intent intent = new Intent(activity, NewgoodsDetailActivity.class);
            intent.putExtra("barCode", text);
            startActivity(intent);
        }
    }

    /** Reads the luminance plane of an NV21 frame; a code held upright in portrait lies rotated in it. */
    private Result decode(byte[] data, int width, int height) {
        // The luminance plane is the first width*height bytes of the frame, so shorter data cannot
        // be read.
        if (data == null || data.length < width * height) {
            return null;
        }
        // The frame is tried as delivered first; only if that fails is the rotated copy decoded.
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            // The rotated image is height pixels wide and width pixels tall.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Turns the image 90 degrees clockwise. For width 4 and height 3, pixel (x 1,
                    // y 0) goes to 1*3 + 3 - 1 - 0 = 5, which is row 1, column 2 of the 3-wide
                    // result.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return result;
    }

    private Result decode(PlanarYUVLuminanceSource source) {
        try {
            // Decodes with the hints set in onCreateView.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Resetting after every attempt, success or not, keeps one frame's state from carrying
            // into the next.
            reader.reset();
        }
    }
}
