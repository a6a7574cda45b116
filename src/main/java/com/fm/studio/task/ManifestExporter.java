/*
 * Copies an installed package's binary AndroidManifest.xml into a readable XML file in the
 * external cache directory, off the main thread. doInBackground takes the first InstallApp, opens
 * that package's assets through a package context and streams every pull-parser token into an
 * XmlSerializer. Along the way, copyAttributes and resolveString turn "@<number>" attribute values
 * into resource strings. The resulting path, or null on any failure, reaches the callback through
 * onPostExecute and deliverResult on the main thread.
 */
package com.fm.studio.task;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.Xml;

import com.fm.studio.App;
import com.fm.studio.model.InstallApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ManifestExporter extends AsyncTask<InstallApp, Void, String> {

    /**
     * Receives the exported file's absolute path, or null when no file could be written.
     */
    public interface ManifestCallback {
        void onManifestReady(String path);
    }

    /**
     * May be null, in which case the result is silently dropped by deliverResult.
     */
    private ManifestCallback listener;

    public ManifestExporter(ManifestCallback listener) {
        this.listener = listener;
    }

    // Resolves "@<id>" attribute values against the package's resources
    private String resolveString(String str, Resources res) {
        String result = str;
        if (result != null && result.startsWith("@") && res != null) {
            try {
                // For a value such as "@123", the decimal id 123 is parsed and looked up as a
                // string. A non-numeric suffix (NumberFormatException) or any lookup failure (a
                // RuntimeException such as a missing or non-string resource) leaves the raw
                // attribute text unchanged.
                result = res.getString(Integer.parseInt(result.substring(1)));
            } catch (NumberFormatException e) {
            } catch (RuntimeException e) {
            }
        }
        return result;
    }

    private void copyAttributes(XmlPullParser reader, XmlSerializer writer, Resources res) throws IOException {
        int attrCount = reader.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            // Attributes are written without a namespace, under the name the parser reports, in
            // the parser's order.
            writer.attribute(null, reader.getAttributeName(i), resolveString(reader.getAttributeValue(i), res));
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(InstallApp... params) {
        String path = null;
        // Null or empty input yields a null path, so the callback still fires but receives null.
        if (params == null || params.length <= 0) {
            return path;
        }
        XmlResourceParser reader = null;
        FileOutputStream out = null;
        try {
            InstallApp app = params[0];
            // Example: cache dir "/x/cache" and package "com.example" give
            // "/x/cache/com.example_manifest.xml". Any exception here or later, such as a missing
            // cache dir, is caught below and turns the result into null.
            path = App.instance.getExternalCacheDir().getAbsolutePath() + File.separator + app.getPackageName() + "_manifest.xml";
            File manifest = new File(path);
            // Deleting first and then recreating means a previous export for the same package is
            // always overwritten rather than appended to.
            manifest.delete();
            manifest.createNewFile();
            if (manifest.exists()) {
                // Building a context for the target package exposes its assets. An uninstalled
                // package throws, which ends in a null result.
                AssetManager assetManager = App.instance.createPackageContext(app.getPackageName(), 0).getAssets();
                Resources res = new Resources(assetManager, App.instance.getResources().getDisplayMetrics(), null);
                reader = assetManager.openXmlResourceParser("AndroidManifest.xml");
                XmlSerializer writer = Xml.newSerializer();
                out = new FileOutputStream(manifest);
                writer.setOutput(out, "UTF-8");
                // The loop starts from the current event (the document start) and advances with
                // nextToken rather than next. As a result, comments, CDATA sections and processing
                // instructions are reported as separate tokens and can be copied.
                int token = reader.getEventType();
                while (token != XmlPullParser.END_DOCUMENT) {
                    switch (token) {
                        case XmlPullParser.START_TAG: {
                            writer.startTag(null, reader.getName());
                            copyAttributes(reader, writer, res);
                        }
                        break;
                        case XmlPullParser.END_TAG: {
                            writer.endTag(null, reader.getName());
                        }
                        break;
                        case XmlPullParser.TEXT: {
                            writer.text(reader.getText());
                        }
                        break;
                        case XmlPullParser.CDSECT: {
                            writer.cdsect(reader.getText());
                        }
                        break;
                        case XmlPullParser.PROCESSING_INSTRUCTION: {
                            writer.processingInstruction(reader.getText());
                        }
                        break;
                        case XmlPullParser.COMMENT: {
                            writer.comment(reader.getText());
                        }
                        break;
                        case XmlPullParser.END_DOCUMENT: {
                            writer.endDocument();
                        }
                        break;
                        default:
                            break;
                    }
                    token = reader.nextToken();
                }
                // Pushes any serializer output still buffered into the stream before the finally
                // block closes it.
                writer.flush();
            } else {
                path = null;
            }
        } catch (Exception e) {
            path = null;
        } finally {
            // Both the parser and the stream are released whether the copy succeeded or threw.
            if (reader != null) {
                reader.close();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return path;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the callback can touch UI directly.
        deliverResult(result);
    }

    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onManifestReady(result);
        }
    }

}
