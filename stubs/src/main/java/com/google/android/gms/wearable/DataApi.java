// Stand-in for Google Play services' DataApi: stores data items by path and gives them back to the
// other side. Each item is a file in a folder shared by the phone's and the watch's runs (separate
// JVMs): the system property "wearable.data.dir", by default "wearable-data" in java.io.tmpdir.
// The file name is the item's path, URL-encoded.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DataApi {

    private static final int STATUS_FAILURE = 8;

    DataApi() {
    }

    public interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    /**
     * Writes the request's bytes to the file for its path. The status fails when the client is not
     * connected or the file cannot be written.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected()) {
            return result(new Status(STATUS_FAILURE), null);
        }
        try {
            File dir = dataDir();
            dir.mkdirs();
            // Written aside, then moved in place, so that a reader never sees half an item.
            File tmp = File.createTempFile("put", ".tmp", dir);
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(request.getData());
            } finally {
                out.close();
            }
            Files.move(tmp.toPath(), fileFor(request.getUri().getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            return result(new Status(STATUS_FAILURE), null);
        }
        return result(Status.SUCCESS, DataItem.of(request.getUri(), request.getData()));
    }

    /**
     * Reads the item stored for uri.getPath(). The data item is null when there is none.
     */
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        File file;
        try {
            file = fileFor(uri.getPath());
        } catch (IOException e) {
            return result(new Status(STATUS_FAILURE), null);
        }
        if (!file.exists()) {
            return result(Status.SUCCESS, null);
        }
        try {
            return result(Status.SUCCESS, DataItem.of(uri, Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return result(new Status(STATUS_FAILURE), null);
        }
    }

    /** The only place the folder setting is read. */
    private static File dataDir() {
        String dir = System.getProperty("wearable.data.dir");
        if (dir == null) {
            return new File(System.getProperty("java.io.tmpdir"), "wearable-data");
        }
        return new File(dir);
    }

    private static File fileFor(String path) throws UnsupportedEncodingException {
        return new File(dataDir(), URLEncoder.encode(path, "UTF-8"));
    }

    private static PendingResult<DataItemResult> result(final Status status, final DataItem item) {
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }
        });
    }
}
