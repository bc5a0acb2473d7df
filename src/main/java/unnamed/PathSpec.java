package unnamed;

public final class PathSpec {

    public final CompiledPattern compiledPattern;

    /**
     * Constructs a new {@link PathSpec}.
     *
     * @param path    the path expression to compile
     * @param options the options passed to the path compiler
     */
    public PathSpec(String path, PathOption[] options) {
        Preconditions3.checkNotNull(path, "path can not be null");

        // The path is compiled once here, and every use of this spec shares the result.
        this.compiledPattern = PathCompiler.compile(path, options);
    }
}
