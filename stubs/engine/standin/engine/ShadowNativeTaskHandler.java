// Stands in for the native methods of com.ralrorel.engine.discovery.NativeTaskHandler, which the
// engine library (RalrorelTrueImageEngine) implements: the handle names the FakeEngine sign-in that
// waits for the discovery service's answer (FakeEngine.Discovery).
package standin.engine;

import com.ralrorel.engine.discovery.BackendDiscoveryResult;
import com.ralrorel.engine.discovery.NativeTaskHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeTaskHandler.class)
public class ShadowNativeTaskHandler {

    @RealObject NativeTaskHandler real;

    private FakeEngine.Discovery discovery() { return (FakeEngine.Discovery) FakeEngine.peer(real.GetHandle()); }

    @Implementation
    protected void onComplete(BackendDiscoveryResult result) { discovery().complete(result.getHost(), result.getPort()); }

    @Implementation
    protected void onException(String message) { discovery().fail(message); }
}
