/*
 * Runs an interactive session. main hands the nested Session test to JUnit so the Robolectric
 * runner builds the sandbox; the test then reads commands from stdin, calls the matching AppDriver
 * action and prints the screen after each one. The process exits with 0 only when the session
 * ended without a test failure.
 */
package com.minonix.iportal;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a person (README, "Start the app"): the stub portal and chat server, then the app under
 * Robolectric from the manifest's Application and launcher activity. After each step it shows the screen in front:
 * its name, the last toast, the permission prompt a screen has raised (as a phone shows it), the view tree, and a PNG
 * in target/screens/. Commands, one a line on stdin: {@code click <id-name|text>[#n]}, {@code hold <id-name|text>[#n]}
 * (a long press), {@code swipe <id-name|text>[#n]} (a finger moving left across it), {@code scroll <id-name|text>[#n]}
 * (a finger moving up across its list or scroll view), {@code type <id-name> <text>}, {@code enter <id-name>} (the
 * keyboard's action key on the field, e.g. search), {@code allow} / {@code deny} (the answer to the permission
 * prompt; while it is open, {@code back} denies it and the commands that touch the screen are refused), {@code back},
 * {@code shot <file.png>}, {@code tree}, {@code quit}.
 */
public class AppLauncher {

    public static void main(String[] args) {
        // Going through JUnitCore lets AppTestRunner and the Config and GraphicsMode annotations
        // set up the Android environment, which calling the test directly would not.
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode draws real pixels, so the screenshots show the layout; the qualifiers
     * fix a 360x640 dp screen at xhdpi, which is 720x1280 px.
     */
    @RunWith(AppTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        private AppDriver app;
        private int step;

        @Test
        public void run() throws Exception {
            System.out.println("portal server " + System.getProperty("iportal.server"));
            app = new AppDriver().launch();
            show();
            System.out.print("> ");
            System.out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                // Splitting into at most three words keeps the rest of a type command, spaces
                // included, as its text. A blank line yields a single empty word, which the empty
                // case skips.
                String[] w = line.trim().split("\\s+", 3);
                // Any runtime failure, such as a missing view, an open prompt or a missing
                // argument, is printed and the session goes on.
                try {
                    switch (w[0]) {
                        case "click": app.click(w[1]); show(); break;
                        case "hold": app.hold(w[1]); show(); break;
                        case "swipe": app.swipe(w[1]); show(); break;
                        case "scroll": app.scroll(w[1]); show(); break;
                        case "enter": app.enter(w[1]); show(); break;
                        case "allow": app.answer(true); show(); break;
                        case "deny": app.answer(false); show(); break;
                        case "type": app.type(w[1], w.length > 2 ? w[2] : ""); show(); break;
                        case "back": app.back(); show(); break;
                        case "shot": app.shot(new File(w[1])); System.out.println("wrote " + w[1]); break;
                        case "tree": System.out.print(app.tree()); break;
                        // Returning ends the test normally, so main exits with 0.
                        case "quit": return;
                        case "": break;
                        default: System.out.println("commands: click <id|text>[#n], hold <id|text>[#n], swipe <id|text>[#n], scroll <id|text>[#n], type <id> <text>, enter <id>, allow, deny, back, shot <file>, tree, quit");
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                System.out.print("> ");
                System.out.flush();
            }
        }

        /**
         * Each step writes a numbered PNG, e.g. step 3 with a dialog open gives
         * target/screens/03-<activity>+dialog.png, so the files sort in the order they were taken.
         */
        private void show() throws Exception {
            if (app.activity() == null) {
                System.out.println("== the app has closed");
                return;
            }
            String name = app.activity().getClass().getSimpleName() + (app.dialog() != null ? "+dialog" : "");
            File png = new File(String.format("target/screens/%02d-%s.png", ++step, name));
            app.shot(png);
            // newToast consumes the toast, so each one is printed only once.
            String toast = app.newToast();
            System.out.println("== " + name + (toast != null ? "   toast: " + toast : "") + "   (" + png + ")");
            if (app.permissionPrompt() != null) {
                System.out.println("permission prompt: " + String.join(", ", app.permissionPrompt()) + " (allow / deny)");
            }
            System.out.print(app.tree());
        }
    }
}
