// Stands in for the native methods of com.ralrorel.engine.task.NativeTaskHandlerBoolean, which the
// engine library (RalrorelTrueImageEngine) implements: the handle names a FakeEngine task.
package standin.engine;

import com.ralrorel.engine.task.NativeObserverBoolean;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeTaskHandlerBoolean.class)
public class ShadowNativeTaskHandlerBoolean {

    @RealObject NativeTaskHandlerBoolean real;

    private FakeEngine.Task task() { return (FakeEngine.Task) FakeEngine.peer(real.GetHandle()); }

    @Implementation
    protected void start(NativeObserverBoolean observer) { task().start(observer); }

    @Implementation
    protected void cancel() { task().cancel(); }
}
