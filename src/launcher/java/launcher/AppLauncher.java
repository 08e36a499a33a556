/*
 * Drives the app inside Robolectric the way a device and its user would, and records each step
 * through line, which prints it and appends it to report. start brings up ApiStubServer, points
 * the API base URL at it and grants Splash's permissions. It then runs screens before widgets, so
 * the widgets see whatever token the screens left behind. screens follows Splash to the
 * MainActivity it starts and can hand the page a token; widgets places every provider in WIDGETS,
 * taps each one and draws it. All waiting goes through idle and idleUntil, which advance the main
 * looper's clock while io threads work in real time.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import app.contract.WidgetProvider;
import backend.ApiStubServer;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import kr.co.draverix.brand.DraverixApplication;
import kr.co.draverix.brand.R;
import kr.co.draverix.brand.bindings.WebAppInterface;
import kr.co.draverix.brand.view.MainActivity;
import kr.co.draverix.brand.view.SplashActivity;
import kr.co.draverix.brand.widget.CircleLargeWidget;
import kr.co.draverix.brand.widget.CircleMediumWidget;
import kr.co.draverix.brand.widget.CircleSmallWidget;
import kr.co.draverix.brand.widget.SmallWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, doing the host's part only: the API stand-in on 127.0.0.1,
 * the user's "allow", the home screen's launch of SplashActivity, MainActivity when Splash starts it,
 * the page's sign-in (optional), one placed instance of each widget and the user's taps on them. Writes
 * what each screen and widget shows to target/launch. Not a test: only the profile "launch" runs it
 * (see README for the -D settings).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppLauncher.WidgetHost.class)
public class AppLauncher {
    /**
     * Rows are read by position: [0] is cast to the provider class and [1] to the layout id for
     * createWidget, and [2] and [3] are width and height, multiplied by density before drawing.
     * Row order is tap order, and only row 0's login tap gets its MainActivity built and drawn.
     */
    private static final Object[][] WIDGETS = { // provider, layout, size in dp (its provider info's min size)
        {CircleLargeWidget.class, R.layout.widget_circle_large, 250, 180},
        {CircleMediumWidget.class, R.layout.widget_circle_medium, 250, 120},
        {CircleSmallWidget.class, R.layout.widget_circle_small, 110, 120},
        {SmallWidget.class, R.layout.widget_small, 110, 110}};

    private final StringBuilder report = new StringBuilder();
    /**
     * Set first thing in start; png resolves every file against it, so nothing can be drawn before
     * then.
     */
    private Path out;

    @Test
    public void start() throws Exception {
        out = Files.createDirectories(Paths.get(System.getProperty("launch.out", "target/launch")));
        String data = System.getProperty("launch.data", "");
        ApiStubServer server = ApiStubServer.start(Integer.getInteger("launch.port", 0), data.isEmpty() ? null : Paths.get(data));
        // ApiClient reads the URL once, at first use: set before anything touches it
        System.setProperty("draverix.api.baseUrl", server.baseUrl());
        line("API stand-in: " + server.baseUrl() + " (data: " + (data.isEmpty() ? "bundled api-data.json" : data) + ")");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granting before Splash is built makes its all-granted check pass, so it starts its
            // animation rather than a permission request. Below API 33 the array is empty and this
            // grants nothing.
            shadowOf(app).grantPermissions(SplashActivity.requiredPermissions);
            screens(app);
            widgets(app);
        } finally {
            // Because this is in finally, the server stops and the partial report is still written
            // when screens or widgets throw.
            server.stop();
            Files.write(out.resolve("report.txt"), report.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Launches SplashActivity as the home screen would and waits for it to move on. It then builds
     * MainActivity from the very intent Splash started, so the action and extras that navigateNext
     * copies reach it. It returns early, after drawing Splash, when Splash shows a dialog or
     * starts nothing within 20 real seconds.
     */
    private void screens(Application app) throws Exception {
        String action = System.getProperty("launch.action", Intent.ACTION_MAIN);
        Intent launch = new Intent(action).setComponent(new ComponentName(app, SplashActivity.class))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (Intent.ACTION_MAIN.equals(action)) launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // launch.extras is a comma-separated list of key=value, all stored as strings: "a=1, b =
        // x" gives a="1" and b="x". Only the first '=' splits, so a value may hold '=' but never a
        // comma. Pieces with no '=' or nothing before it are skipped, including the single empty
        // piece an unset property gives.
        for (String pair : System.getProperty("launch.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) launch.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        line("\n== SplashActivity, launched with " + describe(launch));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // This is a one-element array because the lambda cannot assign a local. The wait condition
        // stores the started intent as it polls, and it has to be kept because
        // getNextStartedActivity removes what it returns.
        Intent[] next = new Intent[1];
        // Stops as soon as Splash has started an activity or a dialog of its own is showing; the
        // dialog is only looked for while no activity has started.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null || dialogOf(splash) != null, 20_000);
        screen("splash", splash);
        if (next[0] == null) {
            line("SplashActivity did not start MainActivity.");
            return;
        }
        line("started " + describe(next[0]));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle(500);
        line("\n== MainActivity");
        screen("main", main);
        String token = System.getProperty("launch.token", "");
        if (!token.isEmpty()) {
            // the page's script calls the bridge, on the JavaBridge thread
            WebAppInterface bridge = (WebAppInterface) shadowOf(main.webView).getJavascriptInterface("DraverixAos");
            // The call runs on its own thread, and join waits only for setAccessToken itself.
            // Anything it hands to the main thread runs in the idle calls that follow.
            Thread page = new Thread(() -> bridge.setAccessToken(token, System.getProperty("launch.refresh", "")), "JavaBridge");
            page.start();
            page.join();
            idle(500);
            // Waits up to 20 real seconds for a widget fetch the sign-in may have started. When
            // none is running, progressShowing is already false and this returns at once.
            idleUntil(() -> !WidgetProvider.progressShowing, 20_000);
            line("page called DraverixAos.setAccessToken(\"" + token + "\", ...)");
        }
    }

    /** Places the widgets, taps update (signed in) or login (signed out) on each in turn, reports them. */
    @SuppressWarnings("unchecked")
    private void widgets(Application app) throws Exception {
        // The shadow in use is WidgetHost, registered in @Config, so the per-provider updates the
        // widgets send reach these placed ids.
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = new int[WIDGETS.length];
        for (int i = 0; i < WIDGETS.length; i++) {
            ids[i] = manager.createWidget((Class<? extends AppWidgetProvider>) WIDGETS[i][0], (Integer) WIDGETS[i][1]);
        }
        String token = DraverixApplication.getCachedAccessToken();
        boolean signedIn = token != null && !token.isEmpty();
        for (int i = 0; i < WIDGETS.length; i++) {
            View tap = manager.getViewFor(ids[i]).findViewById(signedIn ? R.id.widget_refresh : R.id.widget_login);
            // performClick runs only for a view that exists and is visible. It returns false when
            // the view has no click listener, so both cases report "not shown, no tap".
            line("\n== " + ((Class<?>) WIDGETS[i][0]).getSimpleName() + ": tap " + (signedIn ? "update (WIDGET_UPDATE)" : "login (WIDGET_LOGIN)")
                    + (tap != null && tap.getVisibility() == View.VISIBLE && tap.performClick() ? "" : ": not shown, no tap"));
            // Lets the tap's broadcast reach onReceive, then waits out any fetch it started.
            idle(500);
            idleUntil(() -> !WidgetProvider.progressShowing, 20_000);
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (opened == null) continue;
            line("started " + describe(opened));
            // Only the first widget's MainActivity is built and drawn. Any other target, such as
            // the package's launch intent from a WIDGET_APP tap, is only reported.
            if (i == 0 && opened.getComponent().getClassName().equals(MainActivity.class.getName())) {
                MainActivity login = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
                idle(500);
                line("\n== MainActivity (from the widget's login tap)");
                screen("main-login", login);
            }
        }
        // With the xhdpi qualifier the density is 2, so SmallWidget's 110 x 110 dp becomes a 220 x
        // 220 px bitmap.
        float density = app.getResources().getDisplayMetrics().density;
        for (int i = 0; i < WIDGETS.length; i++) {
            String name = ((Class<?>) WIDGETS[i][0]).getSimpleName();
            View view = manager.getViewFor(ids[i]);
            Bitmap bitmap = render(view, Math.round((Integer) WIDGETS[i][2] * density), Math.round((Integer) WIDGETS[i][3] * density), null);
            line("\n== widget " + name + " shows: " + texts(view, new ArrayList<>()));
            png(bitmap, "widget-" + name);
        }
    }

    /** Reports one screen (the URL its WebView was asked to load, its texts, a dialog over it) and draws it. */
    private void screen(String name, Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        WebView web = decor.findViewById(R.id.web_view);
        // Robolectric's WebView records the URL it was asked to load instead of loading it, so
        // this reports the request, not a rendered page.
        if (web != null) line("WebView asked to load: " + shadowOf(web).getLastLoadedUrl());
        List<String> texts = texts(decor, new ArrayList<>());
        if (!texts.isEmpty()) line("texts: " + texts);
        Dialog dialog = dialogOf(activity);
        if (dialog != null) line("dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        if (activity.isFinishing()) line("(finishing)");
        // Draws at the full display size, 720 x 1280 px for w360dp-h640dp at xhdpi, with the
        // dialog, if any, on top.
        png(render(decor, decor.getResources().getDisplayMetrics().widthPixels, decor.getResources().getDisplayMetrics().heightPixels,
                dialog == null ? null : dialog.getWindow().getDecorView()), name);
    }

    /** Measures and lays out view at w x h and draws it; dialog (if not null) over it, centred, the screen dimmed. */
    private static Bitmap render(View view, int w, int h, View dialog) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY); // the home screen, around a widget
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        view.draw(canvas);
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            int dw = w * 9 / 10;
            // AT_MOST lets the dialog take its own height, capped at the screen's.
            dialog.measure(MeasureSpec.makeMeasureSpec(dw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            dialog.layout(0, 0, dw, dialog.getMeasuredHeight());
            // The dialog is laid out at the origin and moved here. For w 720 and dw 648 it starts
            // 36 px in, and it is centred vertically on its measured height.
            canvas.translate((w - dw) / 2f, (h - dialog.getMeasuredHeight()) / 2f);
            dialog.draw(canvas);
        }
        return bitmap;
    }

    /** The texts of the visible TextViews (buttons too) and progress bars under view. */
    private static List<String> texts(View view, List<String> into) {
        // A hidden or gone view drops its whole subtree; each child is checked again on the way
        // down, in child order.
        if (view.getVisibility() != View.VISIBLE) return into;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            into.add(bar.isIndeterminate() ? "(spinner)" : "(" + bar.getProgress() + "/" + bar.getMax() + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** The dialog showing over activity, if any. */
    private static Dialog dialogOf(Activity activity) {
        Dialog found = null;
        // The shown list also holds dialogs shown earlier, so isShowing is checked; the last match
        // in list order wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && owner != activity) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && owner == activity) found = dialog;
        }
        return found;
    }

    private static String describe(Intent intent) {
        return intent + (intent.getExtras() == null ? "" : " " + intent.getExtras());
    }

    private void png(Bitmap bitmap, String name) throws IOException {
        Path file = out.resolve(name + ".png");
        try (OutputStream stream = Files.newOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        line("png: " + file);
    }

    private void line(String text) {
        System.out.println(text);
        report.append(text).append('\n');
    }

    /** Runs the main looper, its clock advancing, for ms of app time, while io threads work. */
    private static void idle(long ms) throws InterruptedException {
        // The end is measured in SystemClock uptime, which idleFor advances 50 ms a round, so 500
        // ms takes about ten rounds; the 20-second real limit still applies.
        long end = SystemClock.uptimeMillis() + ms;
        idleUntil(() -> SystemClock.uptimeMillis() >= end, 20_000);
    }

    /** Runs the main looper, its clock advancing, while io threads work, until done holds (or timeout real ms). */
    private static void idleUntil(BooleanSupplier done, long timeout) throws InterruptedException {
        // The condition is tested before each round, so one that already holds runs nothing. Each
        // round runs main-looper work due within the next 50 ms of app time, then sleeps 5 real ms
        // so io threads can post their results. Running out of time is silent, and callers go on
        // with whatever state there is.
        for (long end = System.currentTimeMillis() + timeout; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The home screen's widget host: Robolectric drops updates sent per provider, as the widgets send them; pass them on. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds gives every placed id for the provider, so one update reaches them
            // all; a provider with no placed widget updates nothing.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
