package unnamed;

/** The activity whose screen orientation a VideoOrientationController may turn. */
public final class OrientationHost {
    public final Object target;

    public OrientationHost(Object target) {
        this.target = target;
    }
}
