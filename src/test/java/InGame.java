import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import org.junit.internal.runners.statements.FailOnTimeout;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a test class inside the game: the MIDlet is started in MicroEmulator's Headless runner,
 * with src/test/resources/CLASS.jad where there is one and GameMidlet.jad otherwise, and each test
 * runs on the copy of the class that the MIDlet's own class loader defines, so that it reaches the
 * running game's statics. One MIDlet per JVM: surefire forks one per test class. A test that
 * waits for a game that stopped fails after a minute.
 */
public class InGame extends BlockJUnit4ClassRunner
{
  private static ClassLoader loader;

  public InGame(Class<?> type) throws InitializationError
  {
    super(type);
  }

  @Override
  protected Statement withPotentialTimeout(FrameworkMethod method, Object test, Statement next)
  {
    return FailOnTimeout.builder().withTimeout(60, TimeUnit.SECONDS).build(next);
  }

  @Override
  protected Statement methodInvoker(final FrameworkMethod method, Object test)
  {
    return new Statement()
    {
      @Override
      public void evaluate() throws Throwable
      {
        String name = getTestClass().getName();
        // The MIDlet starts on the first test only, and later tests in this JVM reuse its class
        // loader.
        if (loader == null)
        {
          File jad = new File("src/test/resources/" + name + ".jad");
          Headless.main(new String[] {"GameMidlet", "--propertiesjad",
              jad.exists() ? jad.getPath() : "GameMidlet.jad"});
          loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
        // Resolved in the MIDlet's loader, this is a different class from the one JUnit built, so
        // JUnit's instance is never used.
        Class<?> own = Class.forName(name, true, loader);
        try
        {
          // This needs a public no-arg constructor and public no-arg test methods.
          own.getMethod(method.getName()).invoke(own.newInstance());
        }
        catch (InvocationTargetException ex)
        {
          // Unwrapping lets an assertion failure report as itself.
          throw ex.getCause();
        }
      }
    };
  }
}
