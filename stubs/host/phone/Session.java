// Part of the phone stand-in (stubs/host, see README): starts the phone on Robolectric with the
// music folder given as phone.music, then reads one command a line from standard input.
package phone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

	@Test
	public void run() throws Exception {
		Phone phone = new Phone(new File(System.getProperty("phone.music")));
		System.out.println("The app is on the screen. Commands: show, shot FILE, tap ID, row N, hold N, type TEXT,"
				+ " button yes|no, drag N M, fling N, slide MS, back, open, wait S, notify N, unplug, volume V, quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			System.out.print("> " + line + "\n" + phone.run(line));
			System.out.flush();
		}
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Session.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
