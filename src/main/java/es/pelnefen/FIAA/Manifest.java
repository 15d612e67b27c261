/*
 * Holds the app's custom permission name as a string constant that code can refer to.
 */
package es.pelnefen.FIAA;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="es.pelnefen.FIAA.permission.C2D_MESSAGE";
    }
}
