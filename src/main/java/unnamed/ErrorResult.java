/*
 * Immutable result carrying an error message; equality, hashing and the Error(message=...) text
 * all depend only on that message.
 */
package unnamed;

public final class ErrorResult extends OperationResult {
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // A null message makes equals and hashCode throw NullPointerException, since message
            // is dereferenced directly.
            return (obj instanceof ErrorResult) && this.message.equals(((ErrorResult) obj).message);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return MessageBuilder.concat("Error(message=", this.message, ")");
    }

    public ErrorResult(String str) {
        this.message = str;
    }

    public final String message;
}
