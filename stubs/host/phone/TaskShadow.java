// Part of the phone stand-in (stubs/host, see README): notes when an activity sends its task to the
// background, which Robolectric's own Activity shadow does not tell, so the phone can stop it.
package phone;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class TaskShadow extends ShadowActivity {
	static boolean movedToBack;

	@Implementation
	@Override
	protected boolean moveTaskToBack(boolean nonRoot) {
		movedToBack = true;
		return true;
	}
}
