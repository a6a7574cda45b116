/*
 * Boots MainActivity as a launcher start would, on the device that Host simulates. It prints the
 * toolbar title, every tab with the selected one marked, and the texts of each row in the current
 * pager page. Then it draws the whole window into a PNG under target. It asserts nothing, so it
 * fails only if startup or drawing throws.
 */
package com.fm.studio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fm.studio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would and prints what the main screen shows; not part of the
 * default test run. Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The class's native graphics mode is what lets decor.draw render real pixels into the bitmap.
     */
    @Test
    public void start() throws Exception {
        Host.device();
        Host.grantStorage();
        // visible() attaches the window so the decor view gets measured; a width or height of zero
        // would make Bitmap.createBitmap throw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Host.settle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        System.out.println("toolbar: " + toolbar.getTitle());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            System.out.println("tab: " + tab.getText() + (tab.isSelected() ? " (selected)" : ""));
        }
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager child whose index equals the current item is taken as the page on screen.
        View page = pager.getChildAt(pager.getCurrentItem());
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("row: " + String.join(" | ", Host.texts(rows.getChildAt(i))));
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
