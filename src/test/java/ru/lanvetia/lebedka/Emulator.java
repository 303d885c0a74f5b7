package ru.lanvetia.lebedka;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the built target/lebedka.jad on MicroEmulator without a window, one MIDlet a JVM, and reaches
 * the game's objects by reflection: they belong to the MIDlet's class loader, not to the test's.
 */
final class Emulator {

    static Object midlet;
    static Object screen;
    static Object controller;

    private Emulator() {
    }

    /**
     * Only the first call boots the MIDlet, since test classes share one JVM and one MIDlet.
     */
    static synchronized void start() {
        if (midlet != null) {
            return;
        }
        Headless.main(new String[] {"--appclasspath", "target/lib/lebedka-stubs.jar", "target/lebedka.jad"});
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("ru.lanvetia.lebedka.MIDlet"));
        midlet = MIDletBridge.getCurrentMIDlet();
        screen = get(midlet, "gameScreen");
        controller = get(screen, "controller");
        // State -1 is the sound prompt, the first screen after start.
        waitFor("the sound prompt", () -> state() == -1);
    }

    static Class<?> cls(String name) {
        try {
            // The MIDlet's loader must be used, because the test's own loader would give a
            // different class of the same name.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        // A Class target means a static field. The search walks up the superclasses, because
        // getDeclaredField looks in one class only.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** A field of an object, or a static one when the target is a class or a class name. */
    static Object get(Object target, String name) {
        try {
            Object t = target instanceof String ? cls((String) target) : target;
            // A null receiver reads a static field.
            return field(t, name).get(t instanceof Class ? null : t);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Object t = target instanceof String ? cls((String) target) : target;
            field(t, name).set(t instanceof Class ? null : t, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        Object t = target instanceof String ? cls((String) target) : target;
        Class<?> c = t instanceof Class ? (Class<?>) t : t.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods are matched by name and argument count only. Boxed arguments are unboxed
                // by invoke, so an Integer passes for int and 40L for long.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(t instanceof Class ? null : t, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /**
     * Polls the condition; once it holds, and while the frame loop runs, waits for the next frame to
     * start, so that the frame that made it true has ended.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // One 15-second budget covers both the condition and the wait for the next frame.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + (midlet == null ? "" : " (state " + state()
                        + (engine() == null ? "" : ", menu " + menuId() + ", engine " + engineState()) + ")"));
            }
            pause();
        }
        // The loop runs frames only while the gate is signaled. While it is held, waiting for a
        // new frame would just use up the budget.
        if (midlet != null && (Boolean) get(call("unnamed.GameLoop", "getFrameGate"), "signaled")) {
            Object frame = get(get(midlet, "gameLoop"), "lastFrameTime");
            while (frame.equals(get(get(midlet, "gameLoop"), "lastFrameTime")) && System.currentTimeMillis() < end) {
                pause();
            }
        }
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static int state() {
        return ((Number) get("unnamed.GameController", "state")).intValue();
    }

    static Object menu() {
        return get(controller, "menu");
    }

    static int menuId() {
        return (Integer) get(menu(), "menuId");
    }

    static Object engine() {
        return get("unnamed.GameController", "game");
    }

    static int engineState() {
        return ((Number) get(engine(), "state")).intValue();
    }

    static String string(int index) {
        return ((String[]) get("unnamed.StringTable", "strings"))[index];
    }

    /** The texts of the menu's items, line by line. */
    static String items() {
        StringBuilder b = new StringBuilder();
        for (Object item : ((java.util.Vector<?>) get(menu(), "items")).toArray()) {
            if (item.getClass().getSimpleName().equals("TextBlock")) {
                b.append(String.join("\n", (String[]) get(item, "lines"))).append('\n');
            }
        }
        return b.toString();
    }

    /** A key press and its release, as the handset reports them. */
    static void key(int code) {
        call(screen, "keyPressed", code);
        call(screen, "keyReleased", code);
    }

    static void left() {
        // This is the command code the screen takes as the left action. right() sends the next
        // one, 65531.
        call(screen, "onCommand", 65530);
    }

    static void right() {
        call(screen, "onCommand", 65531);
    }

    /** Stops the frame loop, so that the test runs the frames itself with {@link #step}. */
    static void hold() {
        call(call("unnamed.GameLoop", "getFrameGate"), "reset");
        try {
            // This gives a frame already running time to end before the test steps frames itself.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void release() {
        call(call("unnamed.GameLoop", "getFrameGate"), "signal");
    }

    /** Changes the game's state between two frames, not during one. */
    static void betweenFrames(Runnable change) {
        hold();
        change.run();
        release();
    }

    static Object[] passersBy(Object engine) {
        return (Object[]) get(engine, "items");
    }

    static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            // Each call advances the game by one 40 ms frame, whatever the wall clock says.
            call(screen, "update", 40L);
        }
    }

    static int centre(Object sprite) {
        // posX is kept doubled, so it is halved before half the frame width is added: posX 100 and
        // width 20 give a centre of 60.
        return ((Integer) get(sprite, "posX") >> 1) + (Integer) get(sprite, "frameWidth") / 2;
    }

    /** Holds the passer-by under the falling hand and clears the others out of its way. */
    static void aim(Object engine, int target) {
        Object hand = ((Object[]) get(engine, "handImages"))[1];
        int centre = (Integer) get(engine, "handX") + (Integer) call(hand, "getWidth") / 2;
        Object[] items = passersBy(engine);
        for (int i = 0; i < items.length; i++) {
            int x = i == target ? centre - (Integer) get(items[i], "frameWidth") / 2
                    : Math.abs(centre(items[i]) - centre) < 16 ? ((Integer) get(items[i], "posX") >> 1) + 40 : Integer.MIN_VALUE;
            if (x != Integer.MIN_VALUE) {
                // Positions are written back doubled, on the same scale as posX.
                call(items[i], "setPosition", x << 1, get(items[i], "posY"));
            }
        }
    }
}
