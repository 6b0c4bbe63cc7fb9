package com.seldedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.seldedex.gcm.BBDGcmListenerService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the app as a user would: MainActivity launched under Robolectric, modules taken from the
 * running React context as the JavaScript takes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ActivityController<MainActivity> activity;
    private HttpServer server;

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume. The tests read modules from
        // the React context right after this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        return activity.get();
    }

    protected static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    protected static ReactContext reactContext() {
        // Tests call this only after an activity is set up, because before that there may be no
        // current context.
        return app().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    protected static <T extends NativeModule> T module(Class<T> type) {
        return reactContext().getNativeModule(type);
    }

    /** The data of each event of that name that the JavaScript side received, in order. */
    protected static List<Object> events(String name) {
        List<Object> data = new ArrayList<>();
        for (Object[] event : reactContext().getEmittedEvents()) {
            // Each entry holds the event name first and its data second.
            if (event[0].equals(name)) {
                data.add(event[1]);
            }
        }
        return data;
    }

    /** A map as the JavaScript passes it, from keys and values in turn. */
    protected static WritableMap map(Object... keysAndValues) {
        WritableMap map = Arguments.createMap();
        // Arguments must come in key and value pairs. With an odd count, reading the missing last
        // value throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof WritableMap) {
                map.putMap(key, (WritableMap) value);
            } else if (value instanceof WritableMap[]) {
                WritableArray array = Arguments.createArray();
                for (WritableMap item : (WritableMap[]) value) {
                    array.pushMap(item);
                }
                map.putArray(key, array);
            } else {
                // Null and any type not matched above, such as a Double or Long, are stored as a
                // JavaScript null.
                map.putNull(key);
            }
        }
        return map;
    }

    /** Runs the main looper until the condition holds, as the app's threads finish their work. */
    protected static void await(java.util.function.BooleanSupplier condition) {
        // Gives up after ten seconds. Each pass moves the looper clock on 10 ms and gives
        // background threads 10 ms of real time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A JavaScript callback or promise, keeping what it is called with. */
    public static class Answer implements Callback, Promise {
        /**
         * Copy-on-write, so modules can answer from background threads while the test thread reads
         * the list.
         */
        public final List<Object[]> calls = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        @Override
        public void resolve(Object value) {
            calls.add(new Object[]{value});
        }

        @Override
        public void reject(String code) {
            // A rejection with only a code is kept as an Exception with that code as its message.
            calls.add(new Object[]{new Exception(code)});
        }

        @Override
        public void reject(Throwable throwable) {
            calls.add(new Object[]{throwable});
        }

        /** The arguments of the first call, once it comes. */
        public Object[] await() {
            // Only the first call is returned. Any later calls stay in calls.
            AppTestCase.await(() -> !calls.isEmpty());
            return calls.get(0);
        }
    }

    /** Delivers a push with that data to the app's listener service, as Play services does. */
    protected static void push(String... keysAndValues) {
        Intent intent = new Intent(app(), BBDGcmListenerService.class);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each push builds a new service instance and starts it with flags 0 and start id 1.
        Robolectric.buildService(BBDGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** Calls a module's method with a JavaScript callback or promise, and returns what it answers. */
    protected static Object[] call(java.util.function.Consumer<Answer> method) {
        Answer answer = new Answer();
        method.accept(answer);
        // Blocks until the first answer. A method that never answers fails with "timed out" after
        // ten seconds.
        return answer.await();
    }

    /** Serves the body with the status on 127.0.0.1 and returns its URL. */
    protected String serve(final int status, final byte[] body) throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends no body, whereas 0 would switch to chunked encoding. So an
            // empty body must use -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Every path gets the same answer; "/file" only gives the URL a path.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
    }

    @After
    public void stopServer() {
        // Only tests that called serve() have a server to stop. stop(0) closes it without waiting
        // for open exchanges.
        if (server != null) {
            server.stop(0);
        }
    }
}
