package app.nullability;

import descriptors.TypeParameterDescriptor;

import javastructure.JavaTypeParameter;

import runtime.Intrinsics;

public interface TypeParameterResolver {

    /**
     * Resolves nothing: it always returns null, yet still rejects a null argument. It has no
     * state, so one shared instance serves every caller.
     */
    public final class EmptyTypeParameterResolver implements TypeParameterResolver {
        public static final EmptyTypeParameterResolver instance = new EmptyTypeParameterResolver();

        @Override
        public TypeParameterDescriptor resolveTypeParameter(JavaTypeParameter javaTypeParameter) {
            Intrinsics.checkNotNullParameter(javaTypeParameter, "javaTypeParameter");
            return null;
        }
    }

    TypeParameterDescriptor resolveTypeParameter(JavaTypeParameter javaTypeParameter);
}
