package com.ixberia.iom.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (run.sh): runs the app on the Robolectric phone against the replacement
 * servers, then follows the steps given on the command line, printing the screen and writing a
 * screenshot after each. Not part of the test suite (surefire runs it only when asked by name).
 * Steps: tap:TEXT-OR-ID, type:FIELD=TEXT, back, wait:SECONDS, waitfor:TEXT, push:MESSAGE,
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneMain {

    @Test
    public void run() throws Exception {
        Phone phone = new Phone().withServers().printingTo(System.out, new File("target/phone"));
        String picture = System.getProperty("phone.picture", "");
        if (!picture.isEmpty()) {
            phone.withPicture(new File(picture));
        }
        try {
            phone.launch();
            phone.show("start");
            for (String step : System.getProperty("phone.steps", "").split("\u001f")) {
                if (step.isEmpty()) {
                    continue;
                }
                int colon = step.indexOf(':');
                String verb = colon < 0 ? step : step.substring(0, colon);
                String arg = colon < 0 ? "" : step.substring(colon + 1);
                switch (verb) {
                    case "tap":
                        phone.tap(arg);
                        break;
                    case "type":
                        phone.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.waitSeconds(Double.parseDouble(arg));
                        break;
                    case "waitfor":
                        phone.waitFor(arg, 60);
                        break;
                    case "push":
                        phone.push(arg);
                        break;
                    case "notification":
                        phone.tapNotification();
                        break;
                    default:
                        throw new IllegalArgumentException("unknown step " + step);
                }
                phone.show(step);
            }
        } finally {
            phone.close();
        }
    }
}
