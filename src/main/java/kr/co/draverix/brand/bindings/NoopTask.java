/*
 * A zero-argument Kotlin function whose only effect is returning Unit.
 */
package kr.co.draverix.brand.bindings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoopTask extends Lambda<Unit> implements Function0<Unit> {
    /**
     * Stateless, so this single shared instance serves every caller.
     */
    public static final NoopTask INSTANCE = new NoopTask();

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        return Unit.INSTANCE;
    }

    public NoopTask() {
        super(0);
    }
}
