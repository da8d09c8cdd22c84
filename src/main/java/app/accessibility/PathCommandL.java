/*
 * Subclass of PathCommandBase that adds nothing and passes 0 to super.
 */
package app.accessibility;

public final class PathCommandL extends PathCommandBase {
    public PathCommandL() {
        super(0);
    }
}
