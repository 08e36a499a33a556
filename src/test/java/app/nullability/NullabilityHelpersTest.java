/*
 * Tests three helpers built on Kotlin reflection's internal Java-loading types. LazyResolver must
 * fail until its resolver field is set, and then resolve a Java class to its descriptor. The empty
 * TypeParameterResolver resolves nothing and rejects null. NullabilityQualifierWithApplicability
 * must behave as a value in equality, hash code and text form.
 */
package app.nullability;

import static kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType.*;
import static kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifier.*;
import static org.junit.Assert.*;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.UninitializedPropertyAccessException;
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.RuntimeModuleData;
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaClass;
import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType;
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaResolverCache;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider;
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils;
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JavaDescriptorResolver;

import org.junit.Test;

public class NullabilityHelpersTest {
    @Test
    public void lazyResolverThrowsUntilSetThenResolves() {
        LazyResolver lazy = new LazyResolver();
        ReflectJavaClass javaClass = new ReflectJavaClass(AbstractList.class);
        // Until resolver is assigned, resolve throws UninitializedPropertyAccessException, which
        // Kotlin raises when an unset lateinit property is read.
        assertThrows(UninitializedPropertyAccessException.class, () -> lazy.resolve(javaClass));
        // A runtime module for the test's class loader supplies the package fragment provider that
        // JavaDescriptorResolver needs.
        RuntimeModuleData module = RuntimeModuleData.Companion.create(getClass().getClassLoader());
        lazy.resolver = new JavaDescriptorResolver(
                (LazyJavaPackageFragmentProvider) module.getDeserialization().getPackageFragmentProvider(),
                JavaResolverCache.EMPTY);
        assertEquals("java.util.AbstractList", DescriptorUtils.getFqNameSafe(lazy.resolve(javaClass)).asString());
    }

    @Test
    public void emptyTypeParameterResolverResolvesNothingAndRejectsNull() {
        TypeParameterResolver empty = TypeParameterResolver.EmptyTypeParameterResolver.instance;
        // List's first type parameter is a real one, yet the empty resolver still returns null for
        // it.
        assertNull(empty.resolveTypeParameter(new ReflectJavaClass(List.class).getTypeParameters().get(0)));
        assertThrows(NullPointerException.class, () -> empty.resolveTypeParameter(null));
    }

    @Test
    public void qualifierWithApplicabilityIsAValue() {
        List<AnnotationQualifierApplicabilityType> types = Arrays.asList(FIELD, TYPE_USE);
        NullabilityQualifierWithApplicability value = new NullabilityQualifierWithApplicability(NOT_NULL, types);
        // The copy is a different List type with the same elements; List equality goes by
        // elements, so the two values must still be equal.
        NullabilityQualifierWithApplicability same = new NullabilityQualifierWithApplicability(NOT_NULL, new ArrayList<>(types));
        assertEquals(value, same);
        // The hash is the qualifier's hash times 31 plus the list's hash; a null qualifier
        // contributes 0, which leaves only the list's hash, as the check below shows.
        assertEquals(NOT_NULL.hashCode() * 31 + types.hashCode(), same.hashCode());
        assertNotEquals(value, new NullabilityQualifierWithApplicability(NULLABLE, types));
        assertNotEquals(value, new NullabilityQualifierWithApplicability(NOT_NULL, types.subList(0, 1)));
        assertEquals(types.hashCode(), new NullabilityQualifierWithApplicability(null, types).hashCode());
        assertEquals("NullabilityQualifierWithApplicability(nullabilityQualifier=NOT_NULL, "
                + "qualifierApplicabilityTypes=[FIELD, TYPE_USE])", value.toString());
    }
}
