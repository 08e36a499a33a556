package app.filter

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.load.kotlin.MethodSignatureMappingKt
import kotlin.reflect.jvm.internal.impl.load.java.SpecialGenericSignatures

class KeyInMapPredicate(
    private val descriptor: FunctionDescriptor
) : (CallableMemberDescriptor) -> Boolean {
    /**
     * The argument is ignored. The result depends only on descriptor and the current contents of
     * SpecialGenericSignatures.SIGNATURE_TO_JVM_REPRESENTATION_NAME.
     */
    override fun invoke(p1: CallableMemberDescriptor): Boolean = with(SpecialGenericSignatures.Companion) { getSIGNATURE_TO_JVM_REPRESENTATION_NAME() }.containsKey(MethodSignatureMappingKt.computeJvmSignature(descriptor))
}
