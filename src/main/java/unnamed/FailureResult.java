package unnamed;

import java.io.Serializable;

/** A failed outcome held in place of a value (as kotlin.Result holds one). */
public final class FailureResult implements Serializable {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ")";
    }
}
