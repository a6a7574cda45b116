/*
 * Lazily created singleton that asks the system media scanner to index one path. scan stores the
 * path and MIME type and connects, onMediaScannerConnected scans the stored values, and
 * onScanCompleted disconnects, drops the connection and tells the listener if one is set. The path
 * scanned is whichever one was stored last when the connection callback runs.
 */
package com.fm.studio;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;

    private String path;

    private String mimeType;

    private static MediaScanner instance;

    private MediaScanner() {
    }

    public static MediaScanner getInstance() {
        if (instance == null) {
            synchronized (MediaScanner.class) {
                if (instance == null) {
                    instance = new MediaScanner();
                }
            }
        }
        return instance;
    }

    private ScanListener listener;

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void scan(Context context, String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
        if (scanner == null) {
            scanner = new MediaScannerConnection(context, this);
        }
        if (scanner.isConnected()) {
            scanner.disconnect();
        }
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null mimeType lets the scanner infer the type from the file extension.
        scanner.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
        // Cleared so the next scan builds a new connection with that call's context.
        scanner = null;
        if (listener != null) {
            listener.onScanned(path, uri);
        }
    }

    public interface ScanListener {
        void onScanned(String path, Uri uri);
    }
}
