/*
 * Wraps a FileInputStream in w38 and keeps the File it reads from, which zza returns for the e38
 * contract.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;

public final class FileBackedStream extends w38 implements e38 {
    public final File file;

    public FileBackedStream(FileInputStream fileInputStream, File file) {
        super(fileInputStream);
        this.file = file;
    }

    @Override
    public final File zza() {
        return this.file;
    }
}
