/*
 * Checks the launch path. The launcher activity finishes itself and starts the home activity,
 * whose home fragment lists the menu rows and whose action bar carries the progress item. Native
 * graphics mode lets the test then draw the whole window into a bitmap and write it to
 * target/home.png as a PNG.
 */
package com.welrolio.android;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.fragment.KamasutraHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/** The app starts through its launcher activity into the home screen and its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void launcherOpensHomeWithMenuRows() throws Exception {
        Activity loading = startLauncher();
        assertTrue(loading.isFinishing()); // back from home leaves the app
        // Follows the launcher's started intent by hand, instead of calling launch, so the
        // finishing launcher can be checked first.
        KamasutraHomeActivity home = (KamasutraHomeActivity) start(shadowOf(loading).getNextStartedActivity());
        assertTrue(shown(home) instanceof KamasutraHomeFragment);
        ListView list = list(home);
        layout(list);
        List<String> rows = texts(list);
        assertTrue(rows.toString(), rows.contains(home.getString(R.string.viewgrid1)));
        assertTrue(rows.toString(), rows.contains(home.getString(R.string.general)));
        // 0% is expected because reset leaves nothing marked tried.
        assertTrue(rows.toString(), rows.contains("0%"));
        Toolbar bar = home.findViewById(androidx.appcompat.R.id.action_bar);
        assertNotNull(bar.getMenu().findItem(R.id.progress));

        View decor = home.getWindow().getDecorView();
        // The decor view has its size from the layout done during setup, and createBitmap needs a
        // nonzero width and height.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
