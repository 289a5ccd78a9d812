// Stand-in for Google Play services' DataEventBuffer: the data events handed to a listener.
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;

    public DataEventBuffer(List<DataEvent> events) {
        this.events = events;
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int index) {
        return events.get(index);
    }

    /** Nothing to free: the stand-in holds no native buffer. */
    public void release() {
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
