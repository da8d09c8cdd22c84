/*
 * Subclass of PathCommandBase that adds nothing and passes 0 to super.
 */
package app.accessibility;

public final class PathCommandO extends PathCommandBase {
    public PathCommandO() {
        super(0);
    }
}
