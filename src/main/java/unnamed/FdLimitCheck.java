package unnamed;

/**
 * Answers whether the process still has file descriptors to spare.
 */
public interface FdLimitCheck {
    boolean isBelowLimit();
}
