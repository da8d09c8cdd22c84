/*
 * Subclass of PathCommandBase that adds nothing and passes 0 to super.
 */
package app.accessibility;

public final class PathCommandN extends PathCommandBase {
    public PathCommandN() {
        super(0);
    }
}
