/*
 * Subclass of PathCommandBase that adds nothing and passes 0 to super.
 */
package app.accessibility;

public final class PathCommandI extends PathCommandBase {
    public PathCommandI() {
        super(0);
    }
}
