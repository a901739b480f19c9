/*
 * Single-method callback interface whose implementers supply updateApp, with no arguments.
 */
package vn.belvelin.android.viecnha.ui;

public interface UpdateDialogFragmentCallback {
	
	public void updateApp();

}
