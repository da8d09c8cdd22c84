/*
 * Enum with one constant, _P256, whose getName returns "P-256".
 */
package crypto.ec;

public enum EcCurveName {
    _P256;

    private final String name;

    EcCurveName() {
        this.name = "P-256";
    }

    public final String getName() {
        return this.name;
    }
}
