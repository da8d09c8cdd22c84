package runtime

/**
 * Class-backed declaration container; Kotlin reflection is not available for it.
 */
public class ClassBasedDeclarationContainer(override val jClass: Class<*>) : DeclarationContainer {

    /**
     * Equality and hash depend only on jClass, so containers for one class compare equal.
     */
    public override fun equals(other: Any?): Boolean =
        other is ClassBasedDeclarationContainer && jClass == other.jClass

    public override fun hashCode(): Int =
        jClass.hashCode()

    public override fun toString(): String =
        jClass.toString() + " (Kotlin reflection is not available)"
}
