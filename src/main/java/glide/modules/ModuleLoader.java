/*
 * Creates a module from a class name by reflection, calling its no-argument constructor and
 * returning it as a ConfigurableModule.
 */
package glide.modules;

import java.lang.reflect.InvocationTargetException;

@Deprecated
public final class ModuleLoader {
    public static void throwInstantiationError(Class<?> cls, ReflectiveOperationException reflectiveOperationException) {
        throw new RuntimeException("Unable to instantiate GlideModule implementation for " + cls, reflectiveOperationException);
    }

    /**
     * An unknown class name throws IllegalArgumentException. A failing constructor lookup or call
     * throws RuntimeException wrapping the cause. A constructed object of another type also throws
     * RuntimeException.
     */
    public static ConfigurableModule parseModule(String className) {
        Object module;
        Class<?> moduleClass;
        try {
            moduleClass = Class.forName(className);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new IllegalArgumentException("Unable to find GlideModule implementation", classNotFoundException);
        }
        try {
            module = moduleClass.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        }
        catch (InstantiationException instantiationException) {
            ModuleLoader.throwInstantiationError(moduleClass, instantiationException);
            // throwInstantiationError always throws. The unreachable throw null only lets the
            // compiler see that module is assigned on every path that continues.
            throw null;
        }
        catch (IllegalAccessException illegalAccessException) {
            ModuleLoader.throwInstantiationError(moduleClass, illegalAccessException);
            throw null;
        }
        catch (NoSuchMethodException noSuchMethodException) {
            ModuleLoader.throwInstantiationError(moduleClass, noSuchMethodException);
            throw null;
        }
        catch (InvocationTargetException invocationTargetException) {
            ModuleLoader.throwInstantiationError(moduleClass, invocationTargetException);
            throw null;
        }
        // The type is checked only after construction, so the constructor of a wrong class still
        // runs.
        if (!(module instanceof ConfigurableModule)) {
            throw new RuntimeException("Expected instanceof GlideModule, but found: " + module);
        }
        ConfigurableModule configurableModule = (ConfigurableModule)module;
        return configurableModule;
    }
}
