package app.nullability;

import descriptors.ClassDescriptor;

import javastructure.JavaClass;

public interface Resolver {

    /**
     * Maps a JavaClass to its ClassDescriptor.
     */
    ClassDescriptor resolve(JavaClass javaClass);
}
