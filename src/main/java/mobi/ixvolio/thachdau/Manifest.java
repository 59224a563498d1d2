/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package mobi.ixvolio.thachdau;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mobi.ixvolio.thachdau.permission.C2D_MESSAGE";
    }
}
