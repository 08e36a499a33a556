/*
 * Checks that ProtoIndex stores each protobuf extension it is given in the field for that
 * parameter, compared by identity with assertSame. The BuiltInsProtoBuf extensions are passed in a
 * fixed order, so two swapped constructor parameters would show up here. The fields for
 * packageFqName and the null typeAlias argument are not checked.
 */
package app.proto;

import static kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsProtoBuf.*;
import static org.junit.Assert.*;

import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;

import org.junit.Test;

public class ProtoIndexTest {
    @Test
    public void holdsEachExtensionUnderItsParameterName() {
        ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
        ProtoIndex index = new ProtoIndex(registry, packageFqName, classAnnotation, constructorAnnotation,
                functionAnnotation, propertyAnnotation, propertySetterAnnotation, propertyGetterAnnotation,
                null /* no built-in typeAlias extension */, compileTimeValue, typeAnnotation, parameterAnnotation, enumEntryAnnotation);
        assertSame(registry, index.extensionRegistry);
        assertSame(classAnnotation, index.classIndex);
        assertSame(constructorAnnotation, index.constructorIndex);
        assertSame(functionAnnotation, index.functionIndex);
        assertSame(propertyAnnotation, index.propertyIndex);
        // The setter-annotation extension lands in fieldIndex, so field names do not always follow
        // extension names.
        assertSame(propertySetterAnnotation, index.fieldIndex);
        assertSame(propertyGetterAnnotation, index.propertyGetterIndex);
        assertSame(compileTimeValue, index.propertyValueIndex);
        assertSame(typeAnnotation, index.typeIndex);
        assertSame(parameterAnnotation, index.valueParameterIndex);
        assertSame(enumEntryAnnotation, index.enumEntryIndex);
    }
}
