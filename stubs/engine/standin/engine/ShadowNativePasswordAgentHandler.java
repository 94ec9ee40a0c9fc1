// Stands in for the native methods of com.ralrorel.engine.NativePasswordAgentHandler, which the
// engine library (RalrorelTrueImageEngine) implements: the handle names the FakeEngine's agent.
package standin.engine;

import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativePasswordAgentHandler.class)
public class ShadowNativePasswordAgentHandler {

    @RealObject NativePasswordAgentHandler real;

    @Implementation
    protected NativeTaskHandlerBoolean setPassword(String password, boolean save) {
        return ((FakeEngine.PasswordAgent) FakeEngine.peer(real.GetHandle())).setPassword(password, save);
    }

    @Implementation
    protected void nativeDispose() {}
}
