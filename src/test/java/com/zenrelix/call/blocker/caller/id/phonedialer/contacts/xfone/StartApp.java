package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app from its launcher as the system would, the Application named in the
 * manifest first, then SplashScreenActivity, following each started activity to the screen it leads to; prints that
 * screen with its visible texts and writes target/start-screen.png. Run by `mvn -Pstart test`, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    static final String LAUNCHER = "com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.SplashScreenActivity";

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone", LAUNCHER);
        Activity shown = null;
        for (int hop = 0; hop < 10 && intent != null; hop++) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null) break;
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError("The app cannot start: the class " + name + " is not in the build yet", e);
            }
            System.out.println("START: " + name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            ShadowLooper.idleMainLooper();
            shown = controller.get();
            intent = shadowOf(shown).getNextStartedActivity();
            if (intent != null && !shown.isFinishing()) {
                System.out.println("(" + name + " stays open and also started " + intent.getComponent() + ")");
            }
        }
        System.out.println("SCREEN: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) System.out.println("  TEXT: " + text);
        File png = new File("target/start-screen.png");
        writePng(root, png);
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    static void writePng(View root, File file) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
