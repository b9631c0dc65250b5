package com.jalrono.ontheway;

import android.os.Looper;

import com.jalrono.ontheway.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server with the tests' data on a free port, points the app at it, and holds
 * the app's background work until runTasks, as a network answers after the screen is up.
 */
public abstract class WithStandInServer {
    protected HttpServer server;
    private final List<Runnable> background = new ArrayList<Runnable>();

    /** The tests' own data; the start tool gives the sample data. */
    protected String dataFile() {
        return "src/test/resources/places.json";
    }

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, dataFile());
        StandInServer.pointAppAt(server);
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void runTasks() {
        idle();
        while (!background.isEmpty()) {
            background.remove(0).run();
            idle();
        }
    }
}
