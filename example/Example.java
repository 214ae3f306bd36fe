/*
 * Drives the engine's activity under Robolectric and prints what happens. It starts
 * AnalyticsServer, builds EBrowserActivity and gives the device a location fix. It then replays
 * each call line: the plugin class is looked up in plugin.xml, built once by reflection, and its
 * String[] method is invoked. Output comes from three places: window view changes from the
 * hierarchy listener, new page messages from EBrowserView.getReceived, and, once the server is
 * stopped, the requests it received.
 */
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

import server.AnalyticsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the engine's part and no more. Launches EBrowserActivity (which starts the analytics agent) against
 * the analytics stand-in server, then runs each line of the calls file (-Dcalls, example/calls.txt by default),
 * uexName.method(arg, ...), through res/xml/plugin.xml as the engine would, and prints what the page receives and
 * each view added to or removed from the window; at the end, what the stand-in server received.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Started before the activity is built, because the launch already reports to it; the
        // finally block stops it even when a call line throws.
        AnalyticsServer.start(18080);
        try {
            // setup() runs create, start and resume and makes the activity visible, all before the
            // window and page are read below.
            ActivityController<EBrowserActivity> controller = Robolectric.buildActivity(EBrowserActivity.class).setup();
            final EBrowserActivity activity = controller.get();
            // The device: a location fix for the location plug-ins.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(116.404);
            fix.setLatitude(39.915);
            // Robolectric's shadow LocationManager hands this fix to registered listeners and
            // keeps it as the last known location.
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // Only direct children of the current window are reported; views added inside those
            // children print nothing.
            activity.getCurrentWindow().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewAdded(View parent, View child) {
                    System.out.println("window + " + describe(child));
                }

                public void onChildViewRemoved(View parent, View child) {
                    System.out.println("window - " + describe(child));
                }
            });
            // Maps the name used in call lines to the plugin class; every name in the calls file
            // must appear here, or Class.forName gets a null name.
            Map<String, String> plugins = readPlugins(activity);
            // One instance per plugin name, created on first use and reused, so state a plugin
            // keeps carries over from one call line to the next.
            Map<String, EUExBase> created = new HashMap<String, EUExBase>();
            EBrowserView page = activity.getBrowserView();
            // Starts past whatever the page received during launch, so only replies to the call
            // lines are printed.
            int seen = page.getReceived().size();
            String calls = System.getProperty("calls", "example/calls.txt");
            for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // For uexA.open('a b', 2): dot is 4 and open is 9, so name is uexA, method is
                // open, and parseArgs gets 'a b', 2 up to the last ')'. The first '.' splits name
                // from method, so a plugin name cannot contain a dot.
                int dot = line.indexOf('.');
                int open = line.indexOf('(');
                String name = line.substring(0, dot);
                String method = line.substring(dot + 1, open);
                String[] args = parseArgs(line.substring(open + 1, line.lastIndexOf(')')));
                EUExBase plugin = created.get(name);
                if (plugin == null) {
                    // Each plugin class needs a public constructor taking (Context, EBrowserView);
                    // it gets the activity and the page.
                    plugin = (EUExBase) Class.forName(plugins.get(name))
                            .getConstructor(Context.class, EBrowserView.class).newInstance(activity, page);
                    created.put(name, plugin);
                }
                // Only a public method taking a single String[] is found; any other signature
                // makes getMethod throw NoSuchMethodException.
                Method m = plugin.getClass().getMethod(method, String[].class);
                // The cast stops invoke from spreading the array as its own varargs, so the method
                // receives args as one String[].
                m.invoke(plugin, (Object) args);
                // Runs main-looper work due within the next 16 seconds, so replies a plugin posts
                // or delays reach the page before it is read.
                ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
                List<String> received = page.getReceived();
                // seen carries over between lines, so each reply is printed once, right after the
                // call line that preceded it.
                for (; seen < received.size(); seen++) {
                    System.out.println("page <- " + received.get(seen));
                }
            }
            controller.pause(); // the user leaves the page: its visit is reported
            // A real three-second wait, then one second of main-looper time, lets work off and on
            // the main thread finish before the server is stopped.
            Thread.sleep(3000);
            ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        } finally {
            AnalyticsServer.stop();
        }
        // Printed only after the server has been stopped.
        for (String request : AnalyticsServer.received()) {
            System.out.println("server <- " + request);
        }
    }

    private static String describe(View view) {
        // Each added or removed child must have layout params. Width and height print as raw
        // values, so -1 means MATCH_PARENT and -2 means WRAP_CONTENT.
        return view.getClass().getSimpleName() + " " + view.getLayoutParams().width + "x" + view.getLayoutParams().height;
    }

    /** plugin.xml: name -> className, as the engine reads it. */
    private static Map<String, String> readPlugins(Context context) throws Exception {
        Map<String, String> plugins = new HashMap<String, String>();
        // The resource is found by name: plugin, of type xml, in the app's own package.
        XmlResourceParser parser = context.getResources().getXml(
                context.getResources().getIdentifier("plugin", "xml", context.getPackageName()));
        // Walks every parse event. Each plugin start tag adds its name and className; if a name
        // repeats, the last one wins.
        for (int type = parser.getEventType(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlResourceParser.START_TAG && "plugin".equals(parser.getName())) {
                plugins.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "className"));
            }
        }
        return plugins;
    }

    /** Arguments as a page passes them: quoted strings ('...' or "...") or bare words, separated by commas. */
    private static String[] parseArgs(String text) {
        // For 'a b', 2: the quote runs to the next ' and gives a b with its space kept; the comma
        // and space are skipped; then 2 runs to the end. Result {a b, 2}. A quote must be closed,
        // and a quoted value cannot contain its own quote character.
        List<String> args = new ArrayList<String>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == '\'' || c == '"') {
                int end = text.indexOf(c, i + 1);
                args.add(text.substring(i + 1, end));
                i = end + 1;
            } else {
                // A bare word ends at the first comma and is trimmed; with no comma left it runs
                // to the end of the text.
                int end = text.indexOf(',', i);
                end = end < 0 ? text.length() : end;
                args.add(text.substring(i, end).trim());
                i = end;
            }
        }
        // Empty text gives an empty array, so a call written with () passes String[0].
        return args.toArray(new String[0]);
    }
}
