/*
 * Subclass of PathCommandBase that adds nothing and passes 0 to super.
 */
package app.accessibility;

public final class PathCommandK extends PathCommandBase {
    public PathCommandK() {
        super(0);
    }
}
