package unnamed;

/** A repository known by its name (Repositories.novelTag: "novel"). */
public final class Repository {
    public final String name;

    public Repository(String name) {
        this.name = name;
    }
}
