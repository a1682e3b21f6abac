package com.lorsanex.xana;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start, as the README's start command runs it (mvn test -Dtest=StartApp; not part of
 * the test suite): the stand-in server, then the manifest's launcher activity, the texts on its
 * screen printed and a screenshot written to target/screen.png. -Dlanguage=1 starts it in
 * Chinese, -Dlanguage=0 in English; without it, as on a first start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestUtil.server();
        // Must be an integer when given; other text makes parseInt throw.
        String language = System.getProperty("language");
        if (language != null) {
            com.lorsanex.xana.utils.SharedPreferencesUtil.saveInt("language", Integer.parseInt(language));
            // a Chinese start is a phone set to Chinese
            if ("1".equals(language)) {
                // "+zh" adds the locale to the current qualifiers and leaves the 360dp by 640dp
                // screen as it is.
                RuntimeEnvironment.setQualifiers("+zh");
            }
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppApplication.getInstance().getPackageName());
        // The activity is found the way a launcher finds it, by querying the manifest.
        List<ResolveInfo> found = AppApplication.getInstance().getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is taken. An empty result throws here.
        String name = found.get(0).activityInfo.name;
        launcher.setClassName(AppApplication.getInstance(), name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Leaves four seconds for the screen's loads to arrive before the texts and picture are
        // taken.
        TestUtil.settle(4000);

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + name + "; on the screen:");
        printTexts(root);
        // The NATIVE graphics mode makes draw produce real pixels. The bitmap matches the laid-out
        // size of the window's root view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File out = new File("target/screen.png");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so none of it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
