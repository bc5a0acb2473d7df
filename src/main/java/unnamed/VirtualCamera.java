/*
 * Camera wrapper that takes state from a delegate camera but routes use-case lifecycle events to a
 * separate listener. Control and info are wrapped views of the delegate's own, built once in the
 * constructor. Each lifecycle callback first calls FeatureFlags.check, then forwards the same use
 * case to the controller. Attaching, detaching and release throw UnsupportedOperationException,
 * and hasTransform always reports false.
 */
package unnamed;

import java.util.ArrayList;

public final class VirtualCamera implements CameraHandle {

   public final CameraHandle delegate;
   public final UseCaseStateListener controller;
   /**
    * Wraps the delegate's control, despite its name, and is what getControl returns.
    */
   public final VirtualControl cameraState;
   /**
    * Wraps the delegate's info, despite its name, and is what getInfo returns.
    */
   public final VirtualInfo cameraControl;


   public VirtualCamera(CameraHandle delegate, UseCaseStateListener controller, StreamConfig config) {
      this.delegate = delegate;
      this.controller = controller;
      this.cameraState = new VirtualControl(delegate.getControl());
      this.cameraControl = new VirtualInfo(delegate.getInfo());
   }

   /**
    * State is not wrapped; observers see the delegate camera's state directly.
    */
   @Override
   public final ObservableState getStateObservable() {
      return this.delegate.getStateObservable();
   }

   @Override
   public final void onUseCaseActive(UseCaseHandle useCase) {
      FeatureFlags.check();
      this.controller.onUseCaseActive(useCase);
   }

   @Override
   public final void onUseCaseInactive(UseCaseHandle useCase) {
      FeatureFlags.check();
      this.controller.onUseCaseInactive(useCase);
   }

   @Override
   public final CameraControlHandle getControl() {
      return (CameraControlHandle)this.cameraState;
   }

   @Override
   public final void onUseCaseUpdated(UseCaseHandle useCase) {
      FeatureFlags.check();
      this.controller.onUseCaseUpdated(useCase);
   }

   @Override
   public final void onUseCaseReset(UseCaseHandle useCase) {
      FeatureFlags.check();
      this.controller.onUseCaseReset(useCase);
   }

   @Override
   public final void attachUseCases(ArrayList useCases) {
      throw new UnsupportedOperationException("Operation not supported by VirtualCamera.");
   }

   @Override
   public final void detachUseCases(ArrayList useCases) {
      throw new UnsupportedOperationException("Operation not supported by VirtualCamera.");
   }

   @Override
   public final boolean hasTransform() {
      return false;
   }

   @Override
   public final PendingResult release() {
      throw new UnsupportedOperationException("Operation not supported by VirtualCamera.");
   }

   @Override
   public final CameraInfoHandle getInfo() {
      return (CameraInfoHandle)this.cameraControl;
   }
}
