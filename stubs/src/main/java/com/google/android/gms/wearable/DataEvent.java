// Stand-in for Google Play services' DataEvent: a data item that changed or was deleted, as handed
// to a listener.
package com.google.android.gms.wearable;

public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();

    /** An event of the given type for item, as the data layer or a test playing it gives one. */
    static DataEvent of(final int type, final DataItem item) {
        return new DataEvent() {
            @Override
            public int getType() {
                return type;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }
        };
    }
}
