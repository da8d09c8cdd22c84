/*
 * Subclass of PathCommandBase that adds nothing and passes 0 to super.
 */
package app.accessibility;

public final class PathCommandM extends PathCommandBase {
    public PathCommandM() {
        super(0);
    }
}
