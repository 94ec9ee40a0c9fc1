/*
 * Stand-in for the activity manager's "up" (Activity.navigateUpTo), which Robolectric leaves
 * undone: the activities above the parent in the task close and the parent starts anew, which the
 * host does for an intent that clears the top.
 */
package standin;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class NavigateUp extends ShadowActivity {
    @RealObject Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        activity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
        return true;
    }
}
