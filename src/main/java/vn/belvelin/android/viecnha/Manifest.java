/*
 * Exposes one permission name string as a compile-time constant for code to reference.
 */
package vn.belvelin.android.viecnha;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "vn.belvelin.android.viecnha.permission.C2D_MESSAGE";
    }
}
