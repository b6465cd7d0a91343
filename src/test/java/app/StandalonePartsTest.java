/*
 * Robolectric tests for small app parts that need no running screen: file-name helpers, the
 * package checker, the analytics proxy, the random source, the service factory and line heights on
 * ThemedTextView. Each test builds its part directly on the test application and checks results by
 * value. Where a part forwards calls, recording lambdas or a dynamic proxy capture them.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.google.android.gms.internal.measurement.w2_2;
import com.wellarix.jnotepad.R;
import com.wellarix.jnotepad.app.MainApplication;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.analytics.AnalyticsProxy;
import app.factory.ServiceFactory;
import app.file.StringUtils;
import app.packages.InstantAppCheck;
import app.packages.PackageChecker;
import app.random.DefaultRandom;
import app.widgets.ThemedTextView;

@RunWith(RobolectricTestRunner.class)
public class StandalonePartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileNameHelpersKeepTheirDocumentedExamples() {
        // hasExtension is expected to accept an extension in any case. It should reject a trailing
        // dot, a hyphenated suffix, a name with no dot, and a name whose only dot is its first
        // character.
        assertTrue(MainApplication.hasExtension("a.TXT"));
        assertFalse(MainApplication.hasExtension("a."));
        assertFalse(MainApplication.hasExtension("a.tar-gz"));
        assertFalse(MainApplication.hasExtension("file"));
        assertFalse(MainApplication.hasExtension(".bashrc"));
        // Support is judged by extension regardless of case: JSON counts, png does not.
        assertTrue(MainApplication.isSupportedFileName("Notes.JSON"));
        assertFalse(MainApplication.isSupportedFileName("photo.png"));
        // Only the text/ family counts as text, so application/json is expected to be rejected.
        assertTrue(MainApplication.isTextMimeType("text/html"));
        assertFalse(MainApplication.isTextMimeType("application/json"));
        assertEquals(R.drawable.thumbnail_file_txt_32dp, MainApplication.getFileThumbnail(new File("A.TXT")));
        assertEquals(R.drawable.thumbnail_directory_32dp, MainApplication.getFileThumbnail(app.getFilesDir()));
        // A null element joins as the word null, and an empty array gives an empty string.
        assertEquals("a, 1, null", StringUtils.join(new Object[]{"a", 1, null}, ", "));
        assertEquals("", StringUtils.join(new Object[0], ", "));
    }

    @Test
    public void packageCheckerAsksThePackageManager() throws Exception {
        PackageChecker checker = new PackageChecker(app);
        // The Robolectric test app holds no camera permission, so the check reports denied.
        assertEquals(PackageManager.PERMISSION_DENIED, checker.checkPermission("android.permission.CAMERA"));
        assertEquals(app.getPackageName(), checker.getApplicationInfo(app.getPackageName(), 0).packageName);
        assertEquals(app.getPackageName(), checker.getPackageInfo(app.getPackageName(), 0).packageName);
        // Only this process's own uid owns the package; the next uid up does not.
        assertTrue(checker.isPackageOwnedByUid(Process.myUid(), app.getPackageName()));
        assertFalse(checker.isPackageOwnedByUid(Process.myUid() + 1, app.getPackageName()));
        assertFalse(checker.isCallerInstantApp());
        assertFalse(InstantAppCheck.isInstantApp(app));
    }

    @Test
    public void analyticsCallsReachTheDelegate() {
        List<String> calls = new ArrayList<>();
        // The dynamic proxy records each call as the delegate method's name followed by its
        // arguments. It answers int-returning methods with 25, so the max-count call has a value
        // to pass back.
        w2_2 delegate = (w2_2) Proxy.newProxyInstance(w2_2.class.getClassLoader(), new Class<?>[]{w2_2.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.asList(args));
                    return method.getReturnType() == int.class ? 25 : null;
                });
        AnalyticsProxy analytics = new AnalyticsProxy(delegate);
        Bundle params = new Bundle();
        analytics.logEvent("app", "open", params);
        analytics.getConditionalUserProperties("app", "p");
        assertEquals(25, analytics.getMaxUserProperties("app"));
        analytics.getUserProperties("app", "p", true);
        analytics.setUserProperty("app", "p", params);
        AnalyticsProxy.AnalyticsEventListener listener = new AnalyticsProxy.AnalyticsEventListener() { };
        analytics.registerListener(listener);
        analytics.setConditionalUserProperty(params);
        // Each proxy call is expected to reach exactly one delegate method with the same
        // arguments, in call order. The bundle and the listener appear in the log by their
        // toString.
        assertEquals(Arrays.asList("D[app, open, " + params + "]", "x[app, p]", "m[app]", "y[app, p, true]",
                "G[app, p, " + params + "]", "b[" + listener + "]", "c[" + params + "]"), calls);
    }

    @Test
    public void defaultRandomDrawsFromTheThreadsRandom() {
        DefaultRandom random = new DefaultRandom();
        // getImpl must be the calling thread's ThreadLocalRandom instance itself.
        assertSame(ThreadLocalRandom.current(), random.getImpl());
        int value = random.nextInt(10, 20);
        // The lower bound is inclusive and the upper bound exclusive.
        assertTrue(value >= 10 && value < 20);
    }

    @Test
    public void serviceFactoryBuildsFromEachProvider() {
        List<String> asked = new ArrayList<>();
        // Each supplier logs its name and returns null, so the log shows which providers a build
        // consulted and in what order.
        ServiceFactory factory = ServiceFactory.create(() -> { asked.add("storage"); return null; },
                () -> { asked.add("config"); return null; }, () -> { asked.add("codec"); return null; },
                () -> { asked.add("files"); return null; }, () -> { asked.add("clock"); return null; });
        // Two builds are expected to give unequal objects and to call all five providers again, in
        // argument order, each time.
        assertNotEquals(factory.get(), factory.get());
        assertEquals(Arrays.asList("storage", "config", "codec", "files", "clock",
                "storage", "config", "codec", "files", "clock"), asked);
    }

    /**
     * Builds a view whose text appearance is the test style. With ownLineHeight the view also sets
     * its own lineHeight of 100px.
     */
    private ThemedTextView inflate(int theme, boolean ownLineHeight) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@style/TestStyleWithLineHeight");
        if (ownLineHeight) {
            attrs.addAttribute(R.attr.lineHeight, "100px");
        }
        AttributeSet set = attrs.build();
        return new ThemedTextView(new ContextThemeWrapper(app, theme), set);
    }

    @Test
    public void textAppearanceLineHeightAppliesUnlessTheViewHasItsOwn() {
        // When the view has no line height of its own, the theme's appearance line height of 200
        // applies. The view's own 100 wins over it. A theme that disables it yields something
        // other than 200.
        assertEquals(200, inflate(R.style.TestThemeWithLineHeight, false).getLineHeight());
        assertEquals(100, inflate(R.style.TestThemeWithLineHeight, true).getLineHeight());
        assertNotEquals(200, inflate(R.style.TestThemeWithLineHeightDisabled, false).getLineHeight());

        ThemedTextView view = inflate(R.style.TestThemeWithLineHeight, true);
        Context context = view.getContext();
        // Applying the appearance after inflation sets its 200 even over the view's own 100.
        view.setTextAppearance(context, R.style.TestStyleWithLineHeight);
        assertEquals(200, view.getLineHeight());
    }
}
