// Starts the example game under Robolectric, with the stand-in account server on loopback, presses its
// login button and prints which SDK screen opened. Run: mvn -q test -Dtest=ExampleGameRun
package game;

import com.game.sdk.SdkTestBase;
import com.game.sdk.ui.SDKLoginActivity;

import org.junit.Test;

public class ExampleGameRun extends SdkTestBase {

	@Test
	public void pressLogin() {
		startGame();
		SDKLoginActivity sdk = openLogin();
		// Checks both tags in turn; each one whose fragment exists and is visible prints a line,
		// so the output may name none, one or both.
		for (String tag : new String[] { "autologin", "login" }) {
			// The lookup runs twice for the same tag, once for the null check and once for
			// visibility.
			if (fragment(sdk, tag) != null && fragment(sdk, tag).isVisible()) {
				System.out.println("Example game: the SDK opened its " + tag + " screen (" + sdk.getClass().getSimpleName() + ")");
			}
		}
	}
}
