/*
 * Subclass of PathCommandBase that adds nothing and passes 0 to super.
 */
package app.accessibility;

public final class PathCommandJ extends PathCommandBase {
    public PathCommandJ() {
        super(0);
    }
}
