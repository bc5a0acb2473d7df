/*
 * Builds the mutable configuration for one of two use cases, chosen by mode: 2 for stream sharing
 * and, when configuring, any other value for image capture. The private constructor fills the
 * config with the capture kind, the target class and a target name unless one exists. It refuses a
 * target class already set to the other use case. getConfig hands out that same config, and
 * getSettings wraps it via ImmutableConfig.from into image capture settings for mode 1 or stream
 * sharing settings otherwise.
 */
package unnamed;

import java.util.UUID;

public final class CameraUseCaseBuilder implements ConfigHolder, SettingsBuilder {
   public int mode;
   public final MutableConfig config;

   public CameraUseCaseBuilder(int mode) {
      // Only mode 1 sets up the fresh config as an image capture builder.
      this(MutableConfig.create(), mode, mode == 1);
   }

   public CameraUseCaseBuilder(MutableConfig config, int mode) {
      // Unlike the one-argument constructor, this one always configures, whatever the mode, so an
      // existing config is checked and filled in.
      this(config, mode, true);
   }

   private CameraUseCaseBuilder(MutableConfig config, int mode, boolean configure) {
      this.mode = mode;
      this.config = config;
      if (!configure) {
         return;
      }
      switch (mode) {
         case 2: {
            ConfigKey targetClassKey = TargetKeys.TARGET_CLASS;
            // An unset target class passes; one naming any other class stops construction.
            Class targetClass = (Class) config.retrieve(targetClassKey, null);
            if (targetClass != null && !targetClass.equals(StreamSharingUseCase.class)) {
               Failures.fail("Invalid target class configuration for ", this, ": ", targetClass);
               throw null;
            }
            CaptureKind kind = CaptureKind.STREAM_SHARING;
            config.insert(UseCaseSettings.CAPTURE_TYPE, kind);
            config.insert(targetClassKey, StreamSharingUseCase.class);
            ConfigKey targetNameKey = TargetKeys.TARGET_NAME;
            // A name already in the config is kept; otherwise the canonical class name, a dash and
            // a random UUID make each generated name distinct.
            if (config.retrieve(targetNameKey, null) == null) {
               config.insert(targetNameKey, StreamSharingUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
            }
            return;
         }
         default: {
            ConfigKey targetClassKey = TargetKeys.TARGET_CLASS;
            Class targetClass = (Class) config.retrieve(targetClassKey, null);
            if (targetClass != null && !targetClass.equals(ImageCaptureUseCase.class)) {
               Failures.fail("Invalid target class configuration for ", this, ": ", targetClass);
               throw null;
            }
            CaptureKind kind = CaptureKind.IMAGE_CAPTURE;
            config.insert(UseCaseSettings.CAPTURE_TYPE, kind);
            config.insert(targetClassKey, ImageCaptureUseCase.class);
            ConfigKey targetNameKey = TargetKeys.TARGET_NAME;
            if (config.retrieve(targetNameKey, null) == null) {
               config.insert(targetNameKey, ImageCaptureUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
            }
            return;
         }
      }
   }

   @Override
   public final MutableConfig getConfig() {
      int mode = this.mode;
      MutableConfig config = this.config;
      // Mode 0 ends in a NullPointerException instead of returning the config.
      switch (mode) {
         case 0:
            throw null;
         default:
            return config;
      }
   }

   @Override
   public UseCaseSettings getSettings() {
      int mode = this.mode;
      MutableConfig config = this.config;
      switch (mode) {
         case 1:
            return new ImageCaptureSettings(ImmutableConfig.from(config));
         default:
            return new StreamSharingSettings(ImmutableConfig.from(config));
      }
   }
}
