/*
 * Value holder that pairs a nullability qualifier with the applicability types it covers. It gives
 * equality, hashing and a readable toString over both fields.
 */
package app.nullability;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType;

import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifier;

import kotlin.jvm.internal.Intrinsics;

public final class NullabilityQualifierWithApplicability {

    public final NullabilityQualifier nullabilityQualifier;

    public final Collection<AnnotationQualifierApplicabilityType> qualifierApplicabilityTypes;

    /**
     * The qualifier may be null, but the collection must not be; the collection is kept as the
     * same reference, so later changes to it show through equals and hashCode.
     */
    public NullabilityQualifierWithApplicability(NullabilityQualifier nullabilityQualifier,
            Collection<? extends AnnotationQualifierApplicabilityType> qualifierApplicabilityTypes) {
        Intrinsics.checkNotNullParameter(qualifierApplicabilityTypes, "qualifierApplicabilityTypes");
        this.nullabilityQualifier = nullabilityQualifier;
        this.qualifierApplicabilityTypes = (Collection<AnnotationQualifierApplicabilityType>) qualifierApplicabilityTypes;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual;
        if (this != obj) {
            // Two instances are equal when both fields are equal, compared with the null-safe
            // areEqual.
            isEqual = ((obj instanceof NullabilityQualifierWithApplicability) && Intrinsics.areEqual(this.nullabilityQualifier, ((NullabilityQualifierWithApplicability) obj).nullabilityQualifier) && Intrinsics.areEqual(this.qualifierApplicabilityTypes, ((NullabilityQualifierWithApplicability) obj).qualifierApplicabilityTypes));
        } else {
            isEqual = true;
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        NullabilityQualifier qualifier = this.nullabilityQualifier;
        // The hash is 31 times the qualifier hash plus the collection hash, with a null qualifier
        // counting as 0; e.g. a null qualifier with an empty list gives 0 + 1 = 1.
        int hashCode = (qualifier != null ? qualifier.hashCode() : 0) * 31;
        Collection<AnnotationQualifierApplicabilityType> collection = this.qualifierApplicabilityTypes;
        return hashCode + (collection != null ? collection.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("NullabilityQualifierWithApplicability(nullabilityQualifier=");
        builder.append(this.nullabilityQualifier);
        builder.append(", qualifierApplicabilityTypes=");
        builder.append(this.qualifierApplicabilityTypes);
        builder.append(")");
        return builder.toString();
    }
}
