/*
 * Groups the protobuf extension handles used to read annotations stored on Kotlin metadata
 * messages, together with the extension registry they are parsed with. Each handle is keyed on one
 * ProtoBuf message type, such as class, function or value parameter, and yields the annotation
 * list attached to it. The handles are what getExtension takes to read a list from a parsed
 * message. All fields are final and set once by the constructor.
 */
package app.proto;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;

import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;

public class ProtoIndex {
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Class, List<ProtoBuf.Annotation>> classIndex;
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Constructor, List<ProtoBuf.Annotation>> constructorIndex;
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.EnumEntry, List<ProtoBuf.Annotation>> enumEntryIndex;
    /**
     * propertyIndex, fieldIndex and propertyGetterIndex all extend ProtoBuf.Property, so they are
     * three separate handles for three separate lists on the same message.
     */
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>> fieldIndex;
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Function, List<ProtoBuf.Annotation>> functionIndex;
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>> propertyGetterIndex;
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>> propertyIndex;
    /**
     * Unlike the other handles, this one yields a single annotation argument value per property
     * rather than a list.
     */
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, ProtoBuf.Annotation.Argument.Value> propertyValueIndex;
    /**
     * A parser decodes an extension only when it is registered in the registry it is given, so
     * this registry needs to contain the handles above for their lists to be filled.
     */
    public final ExtensionRegistryLite extensionRegistry;
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.TypeAlias, List<ProtoBuf.Annotation>> typeAliasIndex;
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Type, List<ProtoBuf.Annotation>> typeIndex;
    public final GeneratedMessageLite.GeneratedExtension<ProtoBuf.ValueParameter, List<ProtoBuf.Annotation>> valueParameterIndex;

    /**
     * The parameters come in a different order from the fields. The three Property-list handles
     * share one type, so swapping the property, field and getter arguments still compiles, and the
     * swap surfaces only as wrong annotations.
     */
    public ProtoIndex(ExtensionRegistryLite extensionRegistry,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.Package, Integer> packageIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.Class, List<ProtoBuf.Annotation>> classIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.Constructor, List<ProtoBuf.Annotation>> constructorIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.Function, List<ProtoBuf.Annotation>> functionIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>> propertyIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>> fieldIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>> propertyGetterIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.TypeAlias, List<ProtoBuf.Annotation>> typeAliasIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, ProtoBuf.Annotation.Argument.Value> propertyValueIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.Type, List<ProtoBuf.Annotation>> typeIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.ValueParameter, List<ProtoBuf.Annotation>> valueParameterIndex,
            GeneratedMessageLite.GeneratedExtension<ProtoBuf.EnumEntry, List<ProtoBuf.Annotation>> enumEntryIndex) {
        this.extensionRegistry = extensionRegistry;
        this.classIndex = classIndex;
        this.constructorIndex = constructorIndex;
        this.functionIndex = functionIndex;
        this.propertyIndex = propertyIndex;
        this.fieldIndex = fieldIndex;
        this.propertyGetterIndex = propertyGetterIndex;
        this.typeAliasIndex = typeAliasIndex;
        this.propertyValueIndex = propertyValueIndex;
        this.typeIndex = typeIndex;
        this.valueParameterIndex = valueParameterIndex;
        this.enumEntryIndex = enumEntryIndex;
    }
}
