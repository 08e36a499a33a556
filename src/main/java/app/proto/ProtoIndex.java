package app.proto;

import java.util.List;

import metadata.ProtoAnnotation;
import metadata.ProtoClass;
import metadata.ProtoConstructor;
import metadata.ProtoEnumEntry;
import metadata.ProtoFunction;
import metadata.ProtoPackage;
import metadata.ProtoProperty;
import metadata.ProtoType;
import metadata.ProtoTypeAlias;
import metadata.ProtoValueParameter;

import protobuf.ExtensionRegistry;
import protobuf.GeneratedMessage;

/**
 * Holds the extension fields under which annotations are stored for each kind of proto element.
 * All fields are final and set once in the constructor. propertyValueIndex alone maps to a single
 * value rather than a list.
 */
public class ProtoIndex {
    public final GeneratedMessage.GeneratedExtension<ProtoClass, List<ProtoAnnotation>> classIndex;
    public final GeneratedMessage.GeneratedExtension<ProtoConstructor, List<ProtoAnnotation>> constructorIndex;
    public final GeneratedMessage.GeneratedExtension<ProtoEnumEntry, List<ProtoAnnotation>> enumEntryIndex;
    public final GeneratedMessage.GeneratedExtension<ProtoProperty, List<ProtoAnnotation>> fieldIndex;
    public final GeneratedMessage.GeneratedExtension<ProtoFunction, List<ProtoAnnotation>> functionIndex;
    public final GeneratedMessage.GeneratedExtension<ProtoProperty, List<ProtoAnnotation>> propertyGetterIndex;
    public final GeneratedMessage.GeneratedExtension<ProtoProperty, List<ProtoAnnotation>> propertyIndex;
    public final GeneratedMessage.GeneratedExtension<ProtoProperty, ProtoAnnotation.Argument.Value> propertyValueIndex;
    public final ExtensionRegistry storageManager;
    public final GeneratedMessage.GeneratedExtension<ProtoTypeAlias, List<ProtoAnnotation>> typeAliasIndex;
    public final GeneratedMessage.GeneratedExtension<ProtoType, List<ProtoAnnotation>> typeIndex;
    public final GeneratedMessage.GeneratedExtension<ProtoValueParameter, List<ProtoAnnotation>> valueParameterIndex;

    /**
     * Arguments are positional, and their order differs from the field order. propertyIndex,
     * fieldIndex and propertyGetterIndex share one type, and so do many other pairs. Swapped
     * arguments therefore compile without error but read annotations from the wrong extension.
     * Keep call sites in exactly this parameter order.
     */
    public ProtoIndex(ExtensionRegistry storageManager,
            GeneratedMessage.GeneratedExtension<ProtoPackage, Integer> packageIndex,
            GeneratedMessage.GeneratedExtension<ProtoClass, List<ProtoAnnotation>> classIndex,
            GeneratedMessage.GeneratedExtension<ProtoConstructor, List<ProtoAnnotation>> constructorIndex,
            GeneratedMessage.GeneratedExtension<ProtoFunction, List<ProtoAnnotation>> functionIndex,
            GeneratedMessage.GeneratedExtension<ProtoProperty, List<ProtoAnnotation>> propertyIndex,
            GeneratedMessage.GeneratedExtension<ProtoProperty, List<ProtoAnnotation>> fieldIndex,
            GeneratedMessage.GeneratedExtension<ProtoProperty, List<ProtoAnnotation>> propertyGetterIndex,
            GeneratedMessage.GeneratedExtension<ProtoTypeAlias, List<ProtoAnnotation>> typeAliasIndex,
            GeneratedMessage.GeneratedExtension<ProtoProperty, ProtoAnnotation.Argument.Value> propertyValueIndex,
            GeneratedMessage.GeneratedExtension<ProtoType, List<ProtoAnnotation>> typeIndex,
            GeneratedMessage.GeneratedExtension<ProtoValueParameter, List<ProtoAnnotation>> valueParameterIndex,
            GeneratedMessage.GeneratedExtension<ProtoEnumEntry, List<ProtoAnnotation>> enumEntryIndex) {
        this.storageManager = storageManager;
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
