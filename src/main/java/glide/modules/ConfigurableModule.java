/*
 * Interface that ModuleLoader.parseModule requires of every class it instantiates by name.
 */
package glide.modules;

@Deprecated
public interface ConfigurableModule {
    void applyOptions();

    void registerComponents();
}
