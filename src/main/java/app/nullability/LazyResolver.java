/*
 * Resolves a Java class to its descriptor through a resolver that must be assigned to the public
 * field before the first call.
 */
package app.nullability;

import kotlin.reflect.jvm.internal.impl.resolve.jvm.JavaDescriptorResolver;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass;

import kotlin.jvm.internal.Intrinsics;

public final class LazyResolver implements Resolver {
    public JavaDescriptorResolver resolver;

    @Override
    public ClassDescriptor resolve(JavaClass javaClass) {
        JavaDescriptorResolver resolver = this.resolver;
        if (resolver != null) {
            return resolver.resolveClass(javaClass);
        }
        // An unset resolver throws Kotlin's uninitialized-property exception, so the throw after
        // it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("resolver");
        throw null;
    }
}
