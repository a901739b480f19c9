/*
 * Single-method callback interface whose implementers supply completeTransaction, with no
 * arguments.
 */
package vn.belvelin.android.viecnha.ui;

public interface TransactionSuccessCallback {
	
	public void completeTransaction();

}
