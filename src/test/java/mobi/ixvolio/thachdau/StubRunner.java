package mobi.ixvolio.thachdau;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Runs the app under Robolectric with the game's stand-in servers (stubs/) started once per JVM. The stand-ins are
 * loaded outside Robolectric's sandbox, so every sandbox reaches the same servers and the same game state. So is
 * Apache HttpClient 4.5, whose classes the older org.apache.http copy inside android-all would otherwise hide, and
 * Gson, so that a test can read and change the stand-ins' state. Each test starts as a new process of the app would
 * (TestSupport.freshProcess), though Robolectric keeps one sandbox, and so the app's static state, for many tests.
 */
public class StubRunner extends RobolectricTestRunner {

    public StubRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            stubserver.StubServers.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver.").doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("com.google.gson.").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        sandbox.bootstrappedClass(TestSupport.class).getMethod("freshProcess").invoke(null);
    }
}
