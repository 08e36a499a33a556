/*
 * A success Consumer that ignores its argument for every kind, so errors alone reach the
 * subscriber's error consumer.
 */
package app.contractflow;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Success consumer for steps whose result was already handed on: ignoreUnit drops the Unit that
 * ContractSubscriber returns.
 */
public final class ResultConsumers implements Consumer {
    public final int kind;
    public static final ResultConsumers ignoreUnit = new ResultConsumers(0);

    public ResultConsumers(int i) {
        this.kind = i;
    }

    @Override
    public void accept(Object o1) {
    }
}
