package cz.solmetro.amber;

/**
 * Framework settings of the synchronization.
 */
public class CoreConfig {
	/** Connect timeout of a server request in milliseconds. */
	public static int connectionTimeout = 30000;
	/** Read timeout of a server request in milliseconds. */
	public static int socketTimeout = 120000;
	/** A blob file already on the storage is kept instead of being downloaded again. */
	public static boolean reuseExistingFilesOnStorage = true;
}
