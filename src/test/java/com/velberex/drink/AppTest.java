package com.velberex.drink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.server.DrinkServer;
import com.velberex.drink.struct.UserResponse;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of the tests: one server replacement for the run, the app pointed at it through the
 * drink.server setting, the device's id set, and waits for the app's answers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected static DrinkServer server;
    /** The address of a server that was started and stopped: nothing answers there. */
    private static String gone;
    protected Application app;

    @Before
    public void startServer() {
        if (server == null) {
            server = DrinkServer.start();
        }
        System.setProperty("drink.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c7d9b3f2e41");
    }

    /**
     * Takes the server away from the app (true) or gives it back (false). The client is replaced,
     * so the app's next request goes to the address in the drink.server setting.
     */
    protected void offline(boolean off) {
        if (gone == null) {
            DrinkServer stopped = DrinkServer.start();
            stopped.stop();
            gone = stopped.baseUrl();
        }
        System.setProperty("drink.server", off ? gone : server.baseUrl());
        RestAppClient.sharedDefault(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(30);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets pending answers arrive when there is nothing to wait for but time. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the app's client and stores the token as LoginUserActivity does. */
    protected UserResponse.UserData signIn(String name, String password) {
        final UserResponse[] answer = new UserResponse[1];
        RestAppClient.sharedDefault(app).executeUserLogin(name, password, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                answer[0] = userResponse;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> answer[0] != null);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_token", answer[0].data.token).commit();
        return answer[0].data;
    }

    /** Starts an activity as the app starts it and lets its first answers arrive. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The texts of the visible TextViews under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A finger put down at y 100 and pulled down to the given y. */
    protected static void drag(View view, float to) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 130, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Waits until the image view (looked up again each time, as lists rebind their rows) shows an
     * image of the colour in its middle; the app's clock runs for Picasso's delayed delivery.
     */
    protected static void waitForImage(Callable<ImageView> view, int colour) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Drawable d = view.call().getDrawable();
            Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == colour;
        });
    }

    /** The next activity the app started, as an intent. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
