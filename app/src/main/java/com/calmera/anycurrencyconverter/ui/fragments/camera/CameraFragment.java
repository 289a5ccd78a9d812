/*
 * Shows the back camera's preview and passes every preview frame to a text recognizer. The
 * recognizer's processor redraws the overlay with one graphic per text block that contains a
 * number. onResume builds the recognizer and opens the camera, and the surface callbacks report
 * whether the preview surface exists. startPreview needs both the camera and the surface. onPause
 * releases the camera and the recognizer, so each resume creates them anew.
 */
package com.calmera.anycurrencyconverter.ui.fragments.camera;

import android.app.Fragment;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.calmera.anycurrencyconverter.R;
import com.calmera.anycurrencyconverter.ui.fragments.camera.graphic.GraphicOverlay;
import com.calmera.anycurrencyconverter.ui.fragments.camera.graphic.OcrGraphic;
import com.calmera.anycurrencyconverter.utils.TouchFocusUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Camera preview that recognizes numbers in view. A tap inside the target rectangle sends the
 * first number found there to {@link CameraInteractionListener}; a tap elsewhere focuses the
 * camera at that point. The close button sends "".
 */
public class CameraFragment extends Fragment {

    /**
     * A number such as "12", "12.5" or "12,5".
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+([.,]\\d+)?");

    /**
     * Set by the host. While it is null, taps on the target and the close button send nothing.
     */
    public CameraInteractionListener mCallback;

    /**
     * Opened in onResume and set back to null in releaseCamera. It is also null when Camera.open
     * throws, and then startPreview and focusAt return at once.
     */
    private Camera camera;
    private TextRecognizer recognizer;
    private SurfaceView surfaceView;
    private GraphicOverlay<OcrGraphic> overlay;
    /**
     * Kept by the surface callbacks so that startPreview, when onResume calls it, can tell whether
     * the surface already exists.
     */
    private boolean hasSurface = false;
    /**
     * Taken from the camera parameters in startPreview. Each frame is built with these sizes, so
     * they must match the preview buffer: an NV21 frame has width*height*3/2 bytes.
     */
    private int previewWidth;
    private int previewHeight;

    public interface CameraInteractionListener {
        /**
         * Receives a recognized number as the overlay shows it, comma included (for example
         * "12,50"), or "" when nothing is read.
         */
        void updateKeyboardTextView(String newValue);
    }

    public CameraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_camera, container, false);

        surfaceView = (SurfaceView) view.findViewById(R.id.camera_preview);
        overlay = (GraphicOverlay<OcrGraphic>) view.findViewById(R.id.graphic_overlay);

        // The overlay calls it on every draw, so it is set before the first one
        overlay.setValuesHasListener(new GraphicOverlay.OnValuesHasListener() {
            @Override
            public void isHasValues(boolean state) {
                // Nothing to update: the values are read when the target is tapped
            }
        });

        // Touches are read on the overlay rather than on the surface, so the target test uses the
        // overlay's own coordinates.
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (overlay.isTapOnTargetRect(event)) {
                        String[] values = overlay.getGraphicValues();
                        // With no graphics on the overlay this sends "", the same value the close
                        // button sends.
                        String value = values.length > 0 ? values[0] : "";
                        if (mCallback != null) {
                            mCallback.updateKeyboardTextView(value);
                        }
                    } else {
                        focusAt(event);
                    }
                }
                // Returning true also consumes ACTION_DOWN, which Android requires before it
                // delivers the later ACTION_UP to this listener.
                return true;
            }
        });

        Button closeButton = (Button) view.findViewById(R.id.camera_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty value keeps the keyboard value and hides the camera
                if (mCallback != null) {
                    mCallback.updateKeyboardTextView("");
                }
            }
        });

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                hasSurface = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the preview stops here. The camera stays open until onPause, and
                // startPreview restarts it when a new surface is created.
                hasSurface = false;
                if (camera != null) {
                    camera.stopPreview();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Built on every resume, because releaseCamera releases the recognizer and sets it to
        // null.
        recognizer = new TextRecognizer.Builder(getActivity()).build();
        recognizer.setProcessor(new Detector.Processor<TextBlock>() {
            @Override
            public void release() {
                // Nothing to free here
            }

            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                // Clearing first makes the overlay show only the current detections, so values
                // from an earlier frame are never read on a tap.
                overlay.clear();
                SparseArray<TextBlock> items = detections.getDetectedItems();
                for (int i = 0; i < items.size(); i++) {
                    TextBlock block = items.valueAt(i);
                    if (block != null && block.getValue() != null) {
                        Matcher matcher = NUMBER_PATTERN.matcher(block.getValue());
                        // Only the first match in each block is kept. In "Total 12,50 EUR" that is
                        // "12,50", and a block with no digit adds no graphic.
                        if (matcher.find()) {
                            overlay.add(new OcrGraphic(overlay, block, matcher.group()));
                        }
                    }
                }
            }
        });

        try {
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
        }

        // After a pause the surface can still exist, so surfaceCreated does not come again
        startPreview();
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    /**
     * Needs both the camera and the surface; runs from whichever of them comes last.
     */
    private void startPreview() {
        if (camera == null || !hasSurface) {
            return;
        }

        try {
            // When the display cannot be set, nothing else is configured and the preview does not
            // start.
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
        // The overlay is given the preview size and a back-facing camera to map frame coordinates
        // onto the screen.
        overlay.setCameraInfo(previewWidth, previewHeight, Camera.CameraInfo.CAMERA_FACING_BACK);

        // Every frame goes to the recognizer; its processor updates the overlay
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Frames that arrive after releaseCamera has cleared the recognizer are dropped.
                if (recognizer != null) {
                    Frame frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), previewWidth, previewHeight, ImageFormat.NV21)
                            .build();
                    recognizer.receiveFrame(frame);
                }
            }
        });
        camera.startPreview();
    }

    private void focusAt(MotionEvent event) {
        if (camera == null) {
            return;
        }
        try {
            // When the helper returns null, the parameters stay as they are and autoFocus still
            // runs. Any exception is printed, so a failed focus does not end the touch handling.
            Camera.Parameters parameters = TouchFocusUtil.getCustomFocusParameters(camera,
                    new Size(previewWidth, previewHeight), event);
            if (parameters != null) {
                camera.setParameters(parameters);
            }
            camera.autoFocus(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before release, so no frame is passed on once the
            // camera is gone. The recognizer is released after that.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        if (recognizer != null) {
            recognizer.release();
            recognizer = null;
        }
    }
}
