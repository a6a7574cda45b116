/*
 * Serves a chosen set of local files over HTTP on port 9999 through one NanoHTTPD server held by a
 * lazily created singleton. startServer stops any earlier server, renders an HTML list of the
 * files, records their absolute paths, then starts the new server. Requests whose URI contains
 * "files" get the named file if its absolute path is in that record, and every other request gets
 * the page. stopServer shuts the server down and drops it.
 */
package com.fm.studio.cache;

import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.fm.studio.App;
import com.fm.studio.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;

public class ShareManager {

    /**
     * The running server, or null before the first start and after stopServer; each startServer
     * call replaces it.
     */
    private ShareServer server;

    private static ShareManager instance;

    private ShareManager() {
    }

    /**
     * The unlocked check skips the monitor once the instance exists, and the second check inside
     * the lock keeps two racing first callers from each creating one.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * One list entry per path gives the file name, its size formatted for the device locale, and a
     * Download link; names and paths go through htmlEncode so characters such as < or & can't
     * break the markup.
     */
    private String buildPage(List<String> paths) {
        StringBuilder s = new StringBuilder();
        s.append("<!DOCTYPE html>");
        s.append("<html><head><meta charset=\"utf-8\">");
        s.append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">");
        s.append("<meta name=\"renderer\" content=\"webkit\"><title>");
        s.append(App.instance.getString(R.string.app_name));
        s.append("</title>");
        s.append("<meta name=\"description\" content=\"\">");
        s.append("<meta name=\"keywords\" content=\"\"><meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0\" name=\"viewport\">");
        s.append("<style>body{padding: 0;margin: 0;font-family:arial;font-size:16px;}");
        s.append(".app_col{padding: 0;margin: 0;list-style:none;}");
        s.append(".app_col>li{overflow:hidden;padding:10px 15px;position: relative;border-bottom:1px solid #ddd;color:#333;}");
        s.append(".app_col>li>p{margin:0;padding-bottom:5px;}");
        s.append(".app_col>li>.app_desc{font-size:0.8em;color:#666;padding-bottom:0;}");
        s.append(".app_download_btn{position: absolute;right:15px;top:50%;width:100px;height:30px;overflow: hidden;}");
        s.append(".app_download_btn:hover,.app_download_btn:active{opacity:0.7;}</style>");
        s.append("</head><body>");
        s.append("<ul class=\"app_col\">");
        for (String path : paths) {
            File file = new File(path);
            // The link is "/files/" plus the absolute path, so /sdcard/a.apk gives
            // /files//sdcard/a.apk, which is the form serve strips back to a path; a missing file
            // shows size 0 because length() returns 0 for it.
            s.append("<li><p>")
                    .append(TextUtils.htmlEncode(file.getName()))
                    .append("</p><p class=\"app_desc\">")
                    .append(Formatter.formatFileSize(App.instance, file.length()))
                    .append("</p><a href=\"")
                    .append("/files/")
                    .append(TextUtils.htmlEncode(file.getAbsolutePath()))
                    .append("\" class=\"app_download_btn\">Download</a></li>");
        }
        s.append("</ul>");
        s.append("</body></html>");
        return s.toString();
    }

    /**
     * A null or empty list returns at once and leaves any running server as it is. The page and
     * path set are filled before start, so the first request already sees them. 5000 is
     * NanoHTTPD's socket read timeout in milliseconds, and false makes its thread non-daemon.
     */
    public void startServer(List<String> transPaths) {
        if (transPaths == null || transPaths.size() == 0) return;
        try {
            stopServer();
            server = new ShareServer();
            server.setHtml(buildPage(transPaths));
            server.setPaths(transPaths);
            server.start(5000, false);
        } catch (IOException ioe) {
            Log.e("TransManager", "httpd error : " + ioe);
        }
    }

    /**
     * server is cleared after stop(), so a second call does nothing.
     */
    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private class ShareServer extends NanoHTTPD {

        private String html;

        /**
         * Absolute forms of the shared paths; serve sends a file only when its path is in this
         * set.
         */
        private final Set<String> sharedPaths = new HashSet<String>();

        public ShareServer() {
            super(9999);
        }

        /**
         * Any URI containing "files" anywhere counts as a download, and everything else, including
         * "/", gets the stored page. An unlisted or unopenable path becomes a logged
         * FileNotFoundException, and the response stays null.
         */
        @Override
        public Response serve(IHTTPSession session) {
            Response resp = null;
            String uri = session.getUri();
            if (uri.contains("files")) {
                try {
                    // This strips the leading "/files": "/files//sdcard/a.apk" gives "//sdcard/a.apk".
                    // File collapses the double slash, so the absolute path is "/sdcard/a.apk", the
                    // same form setPaths stored.
                    String path = uri.replaceFirst("^/files", "");
                    File file = new File(path);
                    if (!sharedPaths.contains(file.getAbsolutePath())) {
                        throw new FileNotFoundException(path);
                    }
                    FileInputStream fis = new FileInputStream(file);
                    resp = newFixedLengthResponse(Response.Status.OK, "file/*", fis, file.length());
                } catch (FileNotFoundException e) {
                    Log.e(null, "trans file not found : " + e);
                }
            } else {
                resp = newFixedLengthResponse(html);
            }
            return resp;
        }

        public void setHtml(String html) {
            this.html = html;
        }

        /**
         * Clearing first means the server holds only the latest list, and duplicate paths collapse
         * into one entry.
         */
        private void setPaths(List<String> paths) {
            sharedPaths.clear();
            for (String p : paths) {
                sharedPaths.add(new File(p).getAbsolutePath());
            }
        }
    }

}
