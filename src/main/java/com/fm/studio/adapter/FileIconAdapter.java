/*
 * Base for file-list adapters that picks an icon for a file and puts it in an ImageView.
 * Directories get one fixed icon. Other files are classified only by the ending of the lowercased
 * file name, tested branch by branch in order, so the first list containing the ending wins. APK
 * files show the icon read from the archive, common photos are loaded into the view by Glide as a
 * preview, and every other branch sets a bundled mipmap, with a generic file icon as the fallback.
 * Subclasses call bindFileIcon from their bind code.
 */
package com.fm.studio.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fm.studio.App;
import com.fm.studio.R;

import java.io.File;

/**
 * Abstract, and declares View.OnClickListener without implementing onClick, which leaves it to
 * subclasses; the type parameter is the subclass's holder type.
 */
public abstract class FileIconAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> implements View.OnClickListener {

    /**
     * file must be non-null; the file's contents are read only for APKs and previewed images.
     */
    protected void bindFileIcon(File file, ImageView fileIcon) {
        // Checked before the name, so a folder named like photos.jpg still gets the folder icon.
        if (file.isDirectory()) {
            fileIcon.setImageResource(R.mipmap.icon_resource_files);
        }
        else {
            // Lowercasing makes the check case-insensitive: Photo.JPG becomes photo.jpg and takes
            // the image preview branch.
            String name = file.getName().toLowerCase();

            if (name.endsWith(".apk")) {
                // App.instance supplies the package manager, so this needs App's onCreate to have
                // run.
                PackageManager pm = App.instance.getPackageManager();
                // Parses the archive on the calling thread, which during binding is the UI thread;
                // null means it couldn't be parsed and leads to the generic APK icon.
                PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                        PackageManager.GET_ACTIVITIES);

                if (packageInfo != null) {
                    // point the archive's info at the file so its icon can be loaded
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    appInfo.publicSourceDir = file.getAbsolutePath();
                    appInfo.sourceDir = file.getAbsolutePath();
                    // If the archive declares no icon, loadIcon returns the system default icon
                    // rather than null.
                    Drawable icon = appInfo.loadIcon(pm);
                    fileIcon.setImageDrawable(icon);
                }
                else {
                    fileIcon.setImageResource(R.mipmap.icon_filemanager_apk);
                }
            }
            else if (name.endsWith(".p7b")
                    || name.endsWith(".p7c")
                    || name.endsWith(".spc")
                    || name.endsWith(".p12")
                    || name.endsWith(".pfx")
                    || name.endsWith(".der")
                    || name.endsWith(".cer")
                    || name.endsWith(".crt")
                    || name.endsWith(".pem")) {
                // Certificate and key store endings, such as server.crt or keys.p12, share one
                // icon.
                fileIcon.setImageResource(R.mipmap.icon_filemanager_certification);
            }
            else if (name.endsWith(".java")
                    || name.endsWith(".h")
                    || name.endsWith(".c")
                    || name.endsWith(".dll")
                    || name.endsWith(".lib")
                    || name.endsWith(".dsp")
                    || name.endsWith(".dsw")
                    || name.endsWith(".cpp")
                    || name.endsWith(".cs")
                    || name.endsWith(".asp")
                    || name.endsWith(".aspx")
                    || name.endsWith(".php")
                    || name.endsWith(".jsp")
                    || name.endsWith(".html")
                    || name.endsWith(".htm")) {
                // Source and web files, plus .dll and .lib binaries, share the code icon.
                fileIcon.setImageResource(R.mipmap.icon_filemanager_code);
            }
            else if (name.endsWith(".txt")
                    || name.endsWith(".epub")
                    || name.endsWith(".mobi")
                    || name.endsWith(".azw3")
                    || name.endsWith(".wps")) {
                // Plain text, e-book and .wps documents use the same doc icon as .doc and .docx
                // below.
                fileIcon.setImageResource(R.mipmap.icon_filemanager_doc);
            }
            else if (name.endsWith(".xls")
                    || name.endsWith(".xlsx")) {
                fileIcon.setImageResource(R.mipmap.icon_filemanager_excel);
            }
            else if (name.endsWith(".font")) {
                // .font is the only ending mapped to the font icon.
                fileIcon.setImageResource(R.mipmap.icon_filemanager_font);
            }
            else if (name.endsWith(".webm")
                    || name.endsWith(".mkv")
                    || name.endsWith(".flv")
                    || name.endsWith(".vob")
                    || name.endsWith(".ogv")
                    || name.endsWith(".avi")
                    || name.endsWith(".mov")
                    || name.endsWith(".wmv")
                    || name.endsWith(".yuv")
                    || name.endsWith(".rm")
                    || name.endsWith(".rmvb")
                    || name.endsWith(".asf")
                    || name.endsWith(".amv")
                    || name.endsWith(".mp4")
                    || name.endsWith(".mpg")
                    || name.endsWith(".mp2")
                    || name.endsWith(".mpeg")
                    || name.endsWith(".mpe")
                    || name.endsWith(".mpv")
                    || name.endsWith(".svi")
                    || name.endsWith(".3gp")
                    || name.endsWith(".roq")
                    || name.endsWith(".f4a")
                    || name.endsWith(".nsv")) {
                // .rm is listed both here and in the audio list; this branch is tested first, so
                // .rm files get the movie icon.
                fileIcon.setImageResource(R.mipmap.icon_filemanager_movie);
            }
            else if (name.endsWith(".aa")
                    || name.endsWith(".aac")
                    || name.endsWith(".aax")
                    || name.endsWith(".act")
                    || name.endsWith(".aiff")
                    || name.endsWith(".amr")
                    || name.endsWith(".ape")
                    || name.endsWith(".au")
                    || name.endsWith(".awb")
                    || name.endsWith(".dct")
                    || name.endsWith(".dss")
                    || name.endsWith(".dvf")
                    || name.endsWith(".flac")
                    || name.endsWith(".gsm")
                    || name.endsWith(".iklax")
                    || name.endsWith(".ivs")
                    || name.endsWith(".m4a")
                    || name.endsWith(".m4b")
                    || name.endsWith(".m4p")
                    || name.endsWith(".mmf")
                    || name.endsWith(".mp3")
                    || name.endsWith(".mpc")
                    || name.endsWith(".msv")
                    || name.endsWith(".ogg")
                    || name.endsWith(".oga")
                    || name.endsWith(".mogg")
                    || name.endsWith(".opus")
                    || name.endsWith(".ra")
                    || name.endsWith(".rm")
                    || name.endsWith(".raw")
                    || name.endsWith(".sln")
                    || name.endsWith(".tta")
                    || name.endsWith(".vox")
                    || name.endsWith(".wav")
                    || name.endsWith(".wma")
                    || name.endsWith(".wv")) {
                // Likewise, .aiff and .amr match here before the later image list, so they get the
                // music icon.
                fileIcon.setImageResource(R.mipmap.icon_filemanager_music);
            }
            else if (name.endsWith(".jpeg")
                    || name.endsWith(".bmp")
                    || name.endsWith(".png")
                    || name.endsWith(".jpg")) {
                // show the image itself as its icon
                Glide.with(App.instance)
                        .load(file.getAbsolutePath())
                        .into(fileIcon);
            }
            else if (name.endsWith(".exif")
                    || name.endsWith(".tiff")
                    || name.endsWith(".gif")
                    || name.endsWith(".ppm")
                    || name.endsWith(".aiff")
                    || name.endsWith(".amr")
                    || name.endsWith(".pgm")
                    || name.endsWith(".pbm")
                    || name.endsWith(".pnm")
                    || name.endsWith(".webp")
                    || name.endsWith(".bpg")
                    || name.endsWith(".svg")) {
                // Image formats that are not previewed, such as .gif or .webp, get a static image
                // icon; only .jpeg, .jpg, .png and .bmp are loaded by Glide above.
                fileIcon.setImageResource(R.mipmap.icon_filemanager_image);
            }
            else if (name.endsWith(".pdf")) {
                fileIcon.setImageResource(R.mipmap.icon_filemanager_pdf);
            }
            else if (name.endsWith(".ppt")
                    || name.endsWith(".pptx")) {
                fileIcon.setImageResource(R.mipmap.icon_filemanager_powerpoint);
            }
            else if (name.endsWith(".doc")
                    || name.endsWith(".docx")) {
                // Word documents reuse the doc icon.
                fileIcon.setImageResource(R.mipmap.icon_filemanager_doc);
            }
            else if (name.endsWith(".rar")
                    || name.endsWith(".zip")
                    || name.endsWith(".arj")
                    || name.endsWith(".gz")
                    || name.endsWith(".z")
                    || name.endsWith(".7z")
                    || name.endsWith(".tar")
                    || name.endsWith(".gz")) {
                // Archive endings; a compound name like backup.tar.gz matches through .gz.
                fileIcon.setImageResource(R.mipmap.icon_resource_zip);
            }
            else {
                // Anything unmatched, including names without an extension, gets the generic file
                // icon.
                fileIcon.setImageResource(R.mipmap.icon_filemanager_file);
            }
        }
    }
}
