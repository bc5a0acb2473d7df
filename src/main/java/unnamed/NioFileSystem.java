/*
 * FileSystemBase implementation over java.nio.file that turns each FileHandle's locator string
 * into a Path. move performs an atomic replace, and metadata reads attributes without following
 * links, returning null when the file's attributes cannot be read. Checked exceptions escape
 * unwrapped through sneakyThrow, since neither override declares them.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

public final class NioFileSystem extends FileSystemBase {
    @Override 
    public void move(FileHandle source, FileHandle target) {
        try {
            // Fails fast with NullPointerException on a null target.
            target.getClass();
            try {
                Path fromPath = Paths.get(source.locator.asString(), new String[0]);
                fromPath.getClass();
                Path toPath = Paths.get(target.locator.asString(), new String[0]);
                toPath.getClass();
                // ATOMIC_MOVE with REPLACE_EXISTING overwrites an existing target in one step;
                // when an atomic move is impossible, Files.move throws instead of copying.
                Files.move(fromPath, toPath, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } catch (NoSuchFileException e) {
                // A missing source is reported as FileNotFoundException, keeping the message.
                throw new FileNotFoundException(e.getMessage());
            } catch (UnsupportedOperationException e2) {
                // An UnsupportedOperationException from the move options is handed to
                // MultiRoleDelegate.throwIo with a fixed message.
                MultiRoleDelegate.throwIo("atomic move not supported");
            }
        } catch (Throwable t) {
            // Every throwable, checked or not, is rethrown as is.
            throw sneakyThrow(t);
        }
    }

    @Override
    public String toString() {
        return "NioSystemFileSystem";
    }

    @Override
    public FileMetadata metadata(FileHandle fileHandle) {
        try {
            fileHandle.getClass();
            Path path = Paths.get(fileHandle.locator.asString(), new String[0]);
            path.getClass();
            BasicFileAttributes attributes = null;
            
            try {
                // NOFOLLOW_LINKS makes a symbolic link describe the link itself, not its target.
                LinkOption[] linkOptionArr = {LinkOption.NOFOLLOW_LINKS};
                attributes = Files.readAttributes(path, (Class<BasicFileAttributes>) BasicFileAttributes.class, linkOptionArr);
            } catch (FileSystemException e) {
                // Missing or inaccessible files have no metadata
            }

            // FileSystemException covers NoSuchFileException and access errors; those yield null
            // rather than an exception.
            if (attributes == null) return null;

            // For a link, the target path is read and converted to a FileHandle through
            // SiteRepository.fromString.
            Path symlinkPath = attributes.isSymbolicLink() ? Files.readSymbolicLink(path) : null;
            boolean isRegularFile = attributes.isRegularFile();
            boolean isDirectory = attributes.isDirectory();

            FileHandle symlinkFileHandle = null;
            if (symlinkPath != null) {
                String str = FileHandle.TAG;
                symlinkFileHandle = SiteRepository.fromString(symlinkPath.toString());
            }

            Long size = Long.valueOf(attributes.size());
            FileTime creationFileTime = attributes.creationTime();
            // Times of exactly zero milliseconds are treated as unknown and become null.
            Long creationTime = creationFileTime != null ? toMillisOrNull(creationFileTime) : null;
            
            FileTime lastModifiedFileTime = attributes.lastModifiedTime();
            Long lastModifiedTime = lastModifiedFileTime != null ? toMillisOrNull(lastModifiedFileTime) : null;
            
            FileTime lastAccessFileTime = attributes.lastAccessTime();
            Long lastAccessTime = lastAccessFileTime != null ? toMillisOrNull(lastAccessFileTime) : null;

            return new FileMetadata(isRegularFile, isDirectory, symlinkFileHandle, size, creationTime, lastModifiedTime, lastAccessTime);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static Long toMillisOrNull(FileTime fileTime) {
        // Epoch zero maps to null, e.g. a FileTime of 0 ms gives null while 1000 ms gives 1000.
        long millis = fileTime.toMillis();
        return millis == 0 ? null : millis;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
