package app.nullability;

import androidx.appcompat.widget.y_2;

import descriptors.ClassDescriptor;

import javastructure.JavaClass;

import runtime.Intrinsics;

public final class LazyResolver implements Resolver {
    /**
     * Must be assigned before the first resolve call; until then resolve throws.
     */
    public y_2 resolver;

    @Override
    public ClassDescriptor resolve(JavaClass javaClass) {
        y_2 resolver = this.resolver;
        if (resolver != null) {
            return resolver.s(javaClass);
        }
        Intrinsics.throwUninitializedPropertyAccessException("resolver");
        // Runs only if the call above returns, and then throws a NullPointerException.
        throw null;
    }
}
