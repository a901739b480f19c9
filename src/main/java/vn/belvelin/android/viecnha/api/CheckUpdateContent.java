package vn.belvelin.android.viecnha.api;

/**
 * Server version of one kind of reference data; the ids are the AppDataHelper ID_ values.
 */
public class CheckUpdateContent {
	int Id;
	String Name;
	int Version;

	public int getId() {
		return Id;
	}

	/**
	 * Compared with the version stored in the local database. A greater value here means the
	 * cached copy is out of date.
	 */
	public int getVersion() {
		return Version;
	}
}
