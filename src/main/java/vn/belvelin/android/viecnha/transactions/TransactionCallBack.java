/*
 * A transaction step saves its inputs and reports success.
 */
package vn.belvelin.android.viecnha.transactions;

public interface TransactionCallBack {
    public boolean saveData();

}
