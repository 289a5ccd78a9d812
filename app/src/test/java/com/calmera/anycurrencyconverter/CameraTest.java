/*
 * Runs the camera flow in Robolectric through the Phone rule. It selects a favorite, asks for the
 * camera permission and grants it, drives the preview surface and a preview frame by hand, and
 * then taps the overlay twice. The first tap checks focusing and the second checks reading. It
 * also checks that the recognized amount reaches the keyboard, the stored preference and the
 * converted list, and that closing the camera a second time keeps that amount.
 */
package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.anycurrencyconverter.ui.fragments.camera.CameraFragment;
import com.calmera.anycurrencyconverter.ui.fragments.camera.graphic.GraphicOverlay;
import com.calmera.anycurrencyconverter.utils.PermissionHelper;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11: an amount read with the camera goes into the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void cameraKeyAsksForThePermissionThenReadsTheNumberInTheTargetIntoTheKeyboard() throws Exception {
        // Download, launch and two favorites are prepared first. Clicking the first row opens the
        // keyboard that holds the camera key.
        Phone.runDownloadService();
        MainActivity activity = Phone.launch();
        Phone.addFavorites(activity, "USD", "EUR");
        list(activity).getChildAt(0).performClick();
        Phone.waitFor(() -> activity.findViewById(R.id.keyboard).getVisibility() == View.VISIBLE);

        Phone.tap(activity.findViewById(R.id.buttonCamera), 50);
        // Without the permission, the camera key only requests it. The grant is then given to the
        // shadow application and passed to the activity by hand.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(PermissionHelper.PERMISSION_CAMERA_REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Phone.waitFor(() -> activity.findViewById(R.id.graphic_overlay) != null);

        // The device: the preview's surface comes, the camera sees two numbers, the screen draws.
        Camera camera = startCamera(activity);
        TextRecognizer.setTextInView(new TextBlock("12,50", new Rect(200, 200, 300, 250)),
                new TextBlock("7", new Rect(10, 10, 50, 50)));
        // The buffer has the NV21 size for 640x480, which is 460800 bytes. The text that the
        // recognizer reports comes from setTextInView above.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        Phone.screenshot(activity.getWindow().getDecorView(), new File("target/camera.png"));
        GraphicOverlay<?> overlay = activity.findViewById(R.id.graphic_overlay);
        // Both blocks contain digits, so the fragment adds a graphic for each. Only "12,50" is
        // expected back from getGraphicValues.
        assertArrayEquals(new String[]{"12,50"}, overlay.getGraphicValues());

        // The camera focuses on one area, given in -1000..1000 across the preview.
        Camera.Parameters parameters = camera.getParameters();
        // One focus area is allowed before the tap near the corner, which is expected to take the
        // focus branch and not read a value.
        shadowOf(parameters).setMaxNumFocusAreas(1);
        camera.setParameters(parameters);
        tap(overlay, 5, 5);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, camera.getParameters().getFocusMode());
        assertEquals(new Rect(-1000, -1000, -62, 250), camera.getParameters().getFocusAreas().get(0).rect);
        // A tap at the center hits the target, so the value is sent to the keyboard and the camera
        // screen is removed.
        tap(overlay, overlay.getWidth() / 2f, overlay.getHeight() / 2f);
        Phone.waitFor(() -> activity.findViewById(R.id.graphic_overlay) == null);
        // The read "12,50" shows with a point, and the stored value drops the trailing zero. The
        // second favorite row shows the converted amount.
        assertEquals("12.50", ((TextView) activity.findViewById(R.id.keyboardTextView)).getText().toString());
        assertEquals("12.5", activity.getSharedPreferences("MyPreferences", 0).getString("userValue", null));
        assertEquals("11.50 €", ((TextView) list(activity).getChildAt(1).findViewById(R.id.value)).getText().toString());

        // Permission granted now: the key shows the camera at once; closing keeps the amount.
        activity.findViewById(R.id.buttonCamera).performClick();
        Phone.waitFor(() -> activity.findViewById(R.id.camera_close) != null);
        activity.findViewById(R.id.camera_close).performClick();
        Phone.waitFor(() -> activity.findViewById(R.id.camera_close) == null);
        assertEquals("12.50", ((TextView) activity.findViewById(R.id.keyboardTextView)).getText().toString());
    }

    /** Creates the preview's surface as the device does and returns the camera the screen opened. */
    private static Camera startCamera(MainActivity activity) throws Exception {
        SurfaceView preview = activity.findViewById(R.id.camera_preview);
        var holder = shadowOf(preview).getFakeSurfaceHolder();
        // Each registered callback, the fragment's included, receives surfaceCreated as a real
        // surface would send it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is private to the fragment, so it is read by reflection from the fragment
        // shown in content_frame.
        Field field = CameraFragment.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(activity.getFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** A finger down and up at (x, y) of the view. */
    private static void tap(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Both events are sent, because the fragment acts on ACTION_UP only and needs ACTION_DOWN
        // to be consumed first.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
        }
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.list);
    }
}
