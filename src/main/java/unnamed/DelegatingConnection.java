/*
 * Wraps another SurfaceRequestInfo and passes open, close, bind, listener, config, pause and
 * release calls to it unchanged, while supplying its own handle and request state. The handle
 * given to the constructor answers both getHandle and getHandleAlias. getRequestState returns a
 * RequestStateImpl built once from the delegate's request state. The constructor calls validate on
 * the handle's config before it finishes, so anything validate throws stops the wrapper from being
 * created.
 */
package unnamed;

import java.util.ArrayList;

public final class DelegatingConnection implements SurfaceRequestInfo {
    public final SurfaceRequestInfo delegate;
    public final ConnectionHandle handle;
    public final RequestStateImpl requestState;

    public DelegatingConnection(SurfaceRequestInfo surfaceRequestInfo, ConnectionHandle connectionHandle) {
        this.delegate = surfaceRequestInfo;
        this.handle = connectionHandle;
        ConnectionConfig config = connectionHandle.config;
        RequestState requestState = surfaceRequestInfo.getRequestState();
        config.validate();
        // The delegate's state is wrapped once, here, and getRequestState keeps returning this
        // same wrapper object.
        this.requestState = new RequestStateImpl(requestState);
    }

    @Override
    public final RequestSource getSource() {
        return this.delegate.getSource();
    }

    @Override
    public final Handle getHandle() {
        return this.handle;
    }

    @Override
    public final void open(Progress progress) {
        this.delegate.open(progress);
    }

    @Override
    public final boolean isOpen() {
        return this.delegate.isOpen();
    }

    @Override
    public final void close(Progress progress) {
        this.delegate.close(progress);
    }

    @Override
    public final RequestState getRequestState() {
        return this.requestState;
    }

    @Override
    public final ConnectionConfig getConfig() {
        // Returns the delegate's config, not the handle's config validated in the constructor;
        // setConfig likewise changes only the delegate.
        return this.delegate.getConfig();
    }

    @Override
    public final void bind(Progress progress) {
        this.delegate.bind(progress);
    }

    @Override
    public final void unbind(Progress progress) {
        this.delegate.unbind(progress);
    }

    @Override
    public final void setConfig(ConnectionConfig connectionConfig) {
        this.delegate.setConfig(connectionConfig);
    }

    @Override
    public final void setActive(boolean active) {
        this.delegate.setActive(active);
    }

    @Override
    public final boolean isReady() {
        return this.delegate.isReady();
    }

    @Override
    public final void addListeners(ArrayList arrayList) {
        this.delegate.addListeners(arrayList);
    }

    @Override
    public final void removeListeners(ArrayList arrayList) {
        this.delegate.removeListeners(arrayList);
    }

    @Override
    public final boolean isClosed() {
        return this.delegate.isClosed();
    }

    @Override
    public final ReleaseResult release() {
        return this.delegate.release();
    }

    @Override
    public final void setPaused(boolean paused) {
        this.delegate.setPaused(paused);
    }

    @Override
    public final Handle getHandleAlias() {
        // The same handle object that getHandle returns.
        return this.handle;
    }
}
