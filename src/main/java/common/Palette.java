/*
 * One shared table of eight packed colour values, built once at class load.
 */
package common;

public final class Palette {
    public static final int[] colors;

    static {
        colors = new int[]{16777215, 16710367, 16643519, 16574879, 16512895, 16446815, 16439871, 15325215};
    }
}
