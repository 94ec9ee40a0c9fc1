/*
 * The start: runs the app under Robolectric (its host here) from its launcher, with the engine and
 * device stand-ins, and lets a person drive it with typed commands on standard input; prints the
 * screen after each. Run it with stubs/start (README).
 */
package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Host host = Device.host();
        // The app may end its process (System.exit), and the start with it: what the app stored is kept.
        Thread exit = new Thread(() -> {
            host.savePreferences();
            System.out.println("-- the app ended its process");
        });
        Runtime.getRuntime().addShutdownHook(exit);
        System.out.println(host.start().screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        System.out.flush();
        for (String line; (line = in.readLine()) != null; ) {
            if (System.console() == null) System.out.println(line);
            if (line.trim().equals("quit")) break;
            try {
                System.out.println(host.command(line));
            } catch (RuntimeException e) {
                System.out.println("!! " + e);
            }
            System.out.print("> ");
            System.out.flush();
        }
        Runtime.getRuntime().removeShutdownHook(exit);
    }
}
