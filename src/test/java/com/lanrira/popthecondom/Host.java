package com.lanrira.popthecondom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part under Robolectric, for the launcher and the tests: it starts the manifest's
 * launcher activity, makes the raw sounds known to the MediaPlayer shadow and gives the game view
 * a surface to draw on.
 */
public class Host {

    /** Robolectric's SurfaceView holder has no surface; a device's has one once it is shown. */
    @Implements(SurfaceView.class)
    public static class GameSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private Surface surface;
            private Bitmap frame;

            @Override
            public Surface getSurface() {
                if (surface == null)
                    surface = new Surface(new SurfaceTexture(0));
                return surface;
            }

            @Override
            public Canvas lockCanvas() {
                if (frame == null)
                    frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
                return new Canvas(frame);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, as the device's launcher does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        soundsOn();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Makes every raw sound playable, and forgets the players of an earlier run. */
    public static void soundsOn() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        players().clear();
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, MediaPlayer> players() {
        return (Map<Integer, MediaPlayer>) field(GameViewPG.class, "mHash");
    }

    /** Whether the raw sound is playing now. */
    public static boolean playing(int rawId) {
        MediaPlayer player = players().get(rawId);
        return player != null && player.isPlaying();
    }

    /** The app's preferences file of that name. */
    public static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** Runs what was posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field's value, read the way a debugger would; owner is a Class for a static field. */
    public static Object field(Object owner, String name) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
