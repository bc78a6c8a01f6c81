package app;

/**
 * A project in a file list: name is the project name and path its folder path.
 */
public class FileItem {
    public String name, path;

    public FileItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Lists show the project name.
     */
    @Override
    public String toString() {
        return name;
    }
}
