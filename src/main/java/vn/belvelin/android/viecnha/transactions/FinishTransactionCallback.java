/*
 * Declares the single hook for returning to the transaction history.
 */
package vn.belvelin.android.viecnha.transactions;

public interface FinishTransactionCallback {
    void backToHistory();
}
