package com.calmera.currency;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the watch app under Robolectric, its host here, at its launcher activity. The data layer
 * stand-in gives it what the phone app last synced (the folder of -Dwearable.data.dir). Prints
 * what the screen shows and saves a screenshot under target/. Run by the README's start command,
 * not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-hdpi")
public class WatchStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // Lays the list out again now that its rows have arrived.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        System.out.println("--- The watch shows:");
        if (activity.placeholderView.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) ((android.view.ViewGroup) activity.placeholderView).getChildAt(0)).getText());
        }
        for (int i = 0; i < activity.listView.getChildCount(); i++) {
            View row = activity.listView.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.code)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.value)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.percent)).getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/watch-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- Screenshot: target/watch-start.png");
    }
}
