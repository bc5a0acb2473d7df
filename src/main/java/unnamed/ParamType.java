package unnamed;

/** The value type an analytics event parameter must have. */
public enum ParamType {
    INT,
    BOOL,
    STRING
}
