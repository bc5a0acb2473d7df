/*
 * Abstract base that only passes a File up to FileResource.
 */
package unnamed;

import java.io.File;

public abstract class FileSource extends FileResource {
	public FileSource(File file) {
		super(file);
	}
}
