/*
 * Prints and pictures the app's start, outside the test suite. main runs the class with JUnitCore
 * and exits 0 or 1. The one test starts from the launcher intent. For each screen it builds the
 * activity, calls AppProcess.settle, prints the view tree and any dialog still showing, and saves
 * a PNG. It then takes the activity's next started intent as the next screen. It stops when
 * nothing was started, when a class is missing, or after the fifth screen.
 */
package com.zalmevik.dictionary.Laotian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import standin.DictionaryServer;

/**
 * The start of the app: launches the manifest's launcher activity under Robolectric, with the
 * manifest's Application, drives the main looper, follows each activity it starts and prints every
 * screen and dialog it reaches; a PNG of each screen goes to target/screens/.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  public static void main(String[] args) {
    Result result = new JUnitCore().run(StartApp.class);
    for (Failure f : result.getFailures()) {
      System.err.println(f.getTrace());
    }
    // System.exit sets the exit code. It also ends the JVM while non-daemon threads, such as a
    // RequestQueue worker from Executors.newSingleThreadExecutor, are still alive.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** The stand-in dictionary server runs before the app starts, as the real one would. */
  @BeforeClass
  public static void startServer() throws Exception {
    System.out.println("dictionary server: " + DictionaryServer.start());
  }

  @Test
  public void start() throws Exception {
    AppProcess.createProviders();
    Context app = RuntimeEnvironment.getApplication();
    AppProcess.useWifi();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    System.out.println("application: " + app.getClass().getName());
    // The cap of five screens ends the run if activities keep starting one another.
    for (int screen = 1; intent != null && screen <= 5; screen++) {
      String name = intent.getComponent().getClassName();
      System.out.println("== screen " + screen + ": " + name);
      Class<? extends Activity> cls;
      try {
        cls = Class.forName(name).asSubclass(Activity.class);
      } catch (ClassNotFoundException e) {
        // A launched class that cannot be found ends the run with a message instead of a failure.
        System.out.println("stopped: " + name + " is missing");
        return;
      }
      // setup takes the activity through create, start and resume, so its views exist before the
      // dump.
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
      Activity activity = controller.get();
      Dialog dialog = settle();
      dump(activity.getWindow().getDecorView(), "  ");
      save(activity.getWindow().getDecorView(), "screen" + screen);
      if (dialog != null) {
        System.out.println("== dialog on screen " + screen);
        dump(dialog.getWindow().getDecorView(), "  ");
      }
      // The intent is taken from the shadow before any destroy; getNextStartedActivity removes it,
      // so each started intent is followed once.
      intent = shadowOf(activity).getNextStartedActivity();
      if (activity.isFinishing()) {
        // Android destroys an activity that finished itself, and the windows it leaves open.
        controller.pause().stop().destroy();
      }
    }
  }

  /**
   * The latest dialog may be a dismissed one or one from an earlier screen. It is returned only
   * while it is showing and its window is attached.
   */
  private static Dialog settle() throws InterruptedException {
    AppProcess.settle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow() ? dialog : null;
  }

  private static void dump(View v, String indent) {
    // A view that is invisible or gone is skipped along with all its children.
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    // Views without an id have View.NO_ID, which is -1, so they print no id.
    String id = v.getId() > 0 ? " #" + idName(v) : "";
    System.out.println(indent + v.getClass().getSimpleName() + id + text);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        dump(g.getChildAt(i), indent + "  ");
      }
    }
  }

  private static String idName(View v) {
    try {
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      // getResourceEntryName throws Resources.NotFoundException for an id that is not a resource.
      // Such an id prints in hex instead, for example 7f0a0012.
      return Integer.toHexString(v.getId());
    }
  }

  private static void save(View root, String name) throws Exception {
    int w = root.getWidth() > 0 ? root.getWidth() : 480;
    int h = root.getHeight() > 0 ? root.getHeight() : 800;
    // A view tree that was never laid out has width 0. It is measured and laid out at 480 by 800,
    // so that draw has a size to fill.
    if (root.getWidth() == 0) {
      root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, w, h);
    }
    // ARGB_8888 takes 4 bytes a pixel: 480 by 800 gives 1,536,000 bytes.
    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bmp));
    File out = new File("target/screens/" + name + ".png");
    // The folder is relative to the working directory and is made if it is missing.
    out.getParentFile().mkdirs();
    try (FileOutputStream fos = new FileOutputStream(out)) {
      // PNG is lossless, so the quality of 100 has no effect.
      bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
    }
    System.out.println("  (picture: " + out.getPath() + ")");
  }
}
