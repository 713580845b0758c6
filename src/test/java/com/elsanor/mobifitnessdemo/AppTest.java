package com.elsanor.mobifitnessdemo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import clubserver.ClubServer;
import de.greenrobot.event.EventBus;

/**
 * A run of the app in its host against a fresh server replacement for each test class. The app's singletons
 * outlive a test in Robolectric's sandbox, so they are dropped after each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ClubServer server;
    protected AppDriver phone;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ClubServer.start(ClubServer.DEFAULT_PORT, ClubServer.DEFAULT_DATA);
        server.pointOutsideApis();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newPhone() {
        phone = new AppDriver();
    }

    @After
    public void endProcess() throws Exception {
        // Work the test left in the background ends first (each of Rx's threads, io, new threads and timers, waits in its
        // pool for a task), or it would write into the next test's database.
        long end = System.currentTimeMillis() + 45000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet().stream()
                .anyMatch(t -> t.getKey().getName().startsWith("Rx")
                        && Stream.of(t.getValue()).noneMatch(f -> f.getMethodName().equals("getTask")))) {
            Thread.sleep(20);
        }
        // Activities of a test stay registered on EventBus's default instance.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Path classes = Paths.get("target/classes");
        List<String> names;
        try (Stream<Path> files = Files.walk(classes.resolve("com/elsanor/mobifitnessdemo"))) {
            names = files.map(p -> classes.relativize(p).toString())
                    .filter(n -> n.endsWith(".class"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
        }
        for (String name : names) {
            for (Field field : Class.forName(name, false, getClass().getClassLoader()).getDeclaredFields()) {
                if (field.getName().equals("sInstance") && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
