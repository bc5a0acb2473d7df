package unnamed;

import java.util.concurrent.Executor;

/**
 * A config that provides an {@link Executor} that can be used by the CameraX library.
 */
public interface IoExecutorConfig extends ConfigSource {
  OptionKey IO_EXECUTOR_OPTION = new OptionKey("camerax.core.io.ioExecutor",
      Executor.class, null);
}
