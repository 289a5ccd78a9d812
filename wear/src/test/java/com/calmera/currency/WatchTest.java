package com.calmera.currency;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** W1: the watch list, fed by the data layer. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @Before
    public void emptyDataLayer() throws Exception {
        System.setProperty("wearable.data.dir", Files.createTempDirectory("wearable-data").toString());
    }

    @Test
    public void startWithNothingSyncedShowsThePlaceholder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.placeholderView.getVisibility());
        assertEquals(View.INVISIBLE, activity.listView.getVisibility());
    }
}
