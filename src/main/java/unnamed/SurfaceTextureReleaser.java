/*
 * Cleanup callback run with a surface result. It detaches the transformation listener and executor
 * under the request's lock, releases the texture and surface, then lets the owning processor shut
 * down if it has no inputs left.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class SurfaceTextureReleaser implements ResultConsumer {
    public final SurfaceProcessor owner;
    public final CameraSurfaceRequest stateHolder;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;

    public SurfaceTextureReleaser(SurfaceProcessor owner, CameraSurfaceRequest stateHolder, SurfaceTexture surfaceTexture, Surface surface) {
        this.owner = owner;
        this.stateHolder = stateHolder;
        this.surfaceTexture = surfaceTexture;
        this.surface = surface;
    }

    @Override
    public final void accept(Object o) {
        SurfaceProcessor owner = this.owner;
        CameraSurfaceRequest stateHolder = this.stateHolder;
        SurfaceTexture surfaceTexture = this.surfaceTexture;
        Surface surface = this.surface;
        SurfaceResult result = (SurfaceResult) o;
        synchronized (stateHolder.lock) {
            stateHolder.transformationListener = null;
            stateHolder.transformationExecutor = null;
        }
        // The frame listener is cleared before release so that no further frame callbacks arrive
        // for this texture.
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
        surface.release();
        // Decrementing first means releaseIfIdle sees a count that no longer includes this
        // surface.
        owner.inputSurfaceCount--;
        owner.releaseIfIdle();
    }
}
