// Stands in for the native methods of com.ralrorel.engine.DiscoveryManager, which the engine library
// (RalrorelTrueImageEngine) implements: the handle names the FakeEngine that tells its observers
// where the computer signed in to was found.
package standin.engine;

import com.ralrorel.engine.DiscoveryManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(DiscoveryManager.class)
public class ShadowDiscoveryManager {

    @RealObject DiscoveryManager real;

    private FakeEngine core() { return (FakeEngine) FakeEngine.peer(real.GetHandle()); }

    @Implementation
    protected void subscribe(DiscoveryManager.DiscoveryObserver observer) { core().subscribe(observer); }

    @Implementation
    protected void unsubscribe(DiscoveryManager.DiscoveryObserver observer) { core().unsubscribe(observer); }
}
