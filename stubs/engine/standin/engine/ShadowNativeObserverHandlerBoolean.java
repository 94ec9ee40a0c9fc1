// Stands in for the native methods of com.ralrorel.engine.task.NativeObserverHandlerBoolean, which
// the engine library (RalrorelTrueImageEngine) implements: the handle names the FakeEngine's
// observer waiting for the app's answer.
package standin.engine;

import com.ralrorel.engine.task.NativeObserverBoolean;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeObserverHandlerBoolean.class)
public class ShadowNativeObserverHandlerBoolean {

    @RealObject NativeObserverHandlerBoolean real;

    private NativeObserverBoolean observer() { return (NativeObserverBoolean) FakeEngine.peer(real.GetHandle()); }

    @Implementation
    protected void nativeOnComplete(boolean result, long taskHandle) { observer().onComplete(result); }

    @Implementation
    protected void nativeOnException(String reason, long taskHandle) { observer().onException(reason); }

    @Implementation
    protected void nativeDispose() {}
}
