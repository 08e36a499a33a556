/*
 * Checks that KeyInMapPredicate answers by the descriptor it was built with, not by the one passed
 * to invoke. Built on CharSequence.get it returns true, and built on subSequence it returns false,
 * whichever descriptor is the argument. Descriptors come from Kotlin reflection's internal
 * KClassImpl, which supplies the first function with the given name.
 */
package app.filter;

import static org.junit.Assert.*;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.jvm.internal.KClassImpl;
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor;
import kotlin.reflect.jvm.internal.impl.name.Name;

import org.junit.Test;

public class KeyInMapPredicateTest {
    private static FunctionDescriptor charSequence(String name) {
        KClassImpl<?> kClass = (KClassImpl<?>) JvmClassMappingKt.getKotlinClass(CharSequence.class);
        return kClass.getFunctions(Name.identifier(name)).iterator().next();
    }

    @Test
    public void answersForItsOwnDescriptorWhateverTheArgument() {
        FunctionDescriptor get = charSequence("get"); // charAt on the JVM
        FunctionDescriptor subSequence = charSequence("subSequence"); // same name on the JVM
        assertTrue(new KeyInMapPredicate(get).invoke(subSequence));
        assertFalse(new KeyInMapPredicate(subSequence).invoke(get));
    }
}
