// Stands in for the native method of com.ralrorel.engine.PropertyController, which the engine library
// (RalrorelTrueImageEngine) implements: the FakeEngine that made the controller answers its refresh.
package standin.engine;

import com.ralrorel.engine.PropertyController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(PropertyController.class)
public class ShadowPropertyController {

    @RealObject PropertyController real;

    /** Set by the core that made the controller. */
    FakeEngine core;

    @Implementation
    protected void NativeRefresh() { core.refresh(real); }
}
