package runtime

/**
 * Declaration container backed by a Java class.
 */
public interface DeclarationContainer {
    /**
     * Java class whose declarations this container represents.
     */
    val jClass: Class<*>
}
