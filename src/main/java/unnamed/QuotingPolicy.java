package unnamed;

/**
 * Decides whether a string value must be written quoted.
 */
public interface QuotingPolicy {
    boolean requiresQuoting(String value);
}
