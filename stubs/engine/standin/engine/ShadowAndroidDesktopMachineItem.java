// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidDesktopMachineItem,
// which the engine library (RalrorelTrueImageEngine) implements: one computer of the store
// (Desktop.Machine).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopMachineItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidDesktopMachineItem.class)
public class ShadowAndroidDesktopMachineItem {

    @RealObject AndroidDesktopMachineItem real;

    private Desktop.Machine machine() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String getId() { return machine().info().optString("id"); }

    @Implementation
    protected String getDisplayName() { return machine().info().optString("name"); }

    @Implementation
    protected String getOsType() { return machine().info().optString("os"); }
}
