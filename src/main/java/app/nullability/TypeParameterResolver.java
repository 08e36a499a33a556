/*
 * Contract for looking up the descriptor of a Java type parameter, with a nested shared resolver
 * that resolves nothing.
 */
package app.nullability;

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaTypeParameter;

import kotlin.jvm.internal.Intrinsics;

public interface TypeParameterResolver {

    public final class EmptyTypeParameterResolver implements TypeParameterResolver {
        public static final EmptyTypeParameterResolver instance = new EmptyTypeParameterResolver();

        @Override
        public TypeParameterDescriptor resolveTypeParameter(JavaTypeParameter javaTypeParameter) {
            // Rejects a null parameter, then returns null for every input.
            Intrinsics.checkNotNullParameter(javaTypeParameter, "javaTypeParameter");
            return null;
        }
    }

    TypeParameterDescriptor resolveTypeParameter(JavaTypeParameter javaTypeParameter);
}
