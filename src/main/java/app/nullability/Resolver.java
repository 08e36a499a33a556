/*
 * Contract for turning a Java class model into its class descriptor.
 */
package app.nullability;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass;

public interface Resolver {

    ClassDescriptor resolve(JavaClass javaClass);
}
