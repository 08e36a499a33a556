package app.contract;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.api.ApiClient;
import app.api.ApiService;
import app.contractflow.ContractLambdas;
import app.contractflow.ResultConsumers;
import app.detail.DetailLambdas;
import app.logging.Logger;
import app.repository.DataRepository;

import collections.EmptyList;

import core.Unit;

import disposables.EmptyDisposable;

import errors.ErrorChecks;

import functions.Function1;

import helpers.Checks;
import helpers.EmptyCallbacks;

import kr.co.draverix.brand.api.data.Cntr;
import kr.co.draverix.brand.api.data.ContractDetailResponse;
import kr.co.draverix.brand.api.data.ContractListResponse;
import kr.co.draverix.brand.api.data.ResponseCustomer;
import kr.co.draverix.brand.api.data.TotalDataResponse;

import observable.ObservableFromIterable;
import observable.ObservableObserveOn;
import observable.ToListObserver;

import observers.ConsumerSingleObserver;
import observers.LambdaObserver;

import plugins.ErrorHooks;

import runtime.Intrinsics;

import rx.BufferConfig;
import rx.Observable;
import rx.ObservableSource;
import rx.Scheduler;

import rxandroid.UiSchedulers;

import rxfunctions.Action;
import rxfunctions.Consumer;
import rxfunctions.Function;

import schedulerimpl.TrampolineScheduler;

import schedulers.BackgroundSchedulers;

import single.MappingSingleObserver;

/**
 * One class covers four steps of the contract lookup, chosen by kind. apply with kind 0 checks the
 * customer response. Kind 1 filters the contract lists. Any other kind (built as 2) picks a
 * contract detail and requests its total usage. accept belongs to kind 3 and delivers that usage.
 * Each step builds the instance for the next one.
 */
public final class ContractSubscriber implements Function, Consumer {
    public final int kind;
    public final String svcNo;
    public final Context context;
    // the failure callback in kinds 0 and 1, the success callback in kinds 2 and 3
    public final Function1 callback;
    // the success callback in kinds 0 and 1, the failure callback in kind 2, the chosen detail in kind 3
    public final Object payload;

    @Override
    public Object apply(Object o1) {
        // Sent to the observer before onError when the list buffer cannot be made, since an
        // observer must get onSubscribe before any other signal.
        EmptyDisposable emptyDisposable = EmptyDisposable.INSTANCE;
        switch (kind) {
            case 0:
                {
                    Function1 failed = callback;
                    String svcNo = this.svcNo;
                    Context context = this.context;
                    Function1 success = (Function1) payload;
                    ResponseCustomer customer = (ResponseCustomer) o1;
                    Intrinsics.checkNotNullParameter(failed, "$failed");
                    Intrinsics.checkNotNullParameter(context, "$context");
                    Intrinsics.checkNotNullParameter(success, "$success");
                    Intrinsics.checkNotNullParameter(customer, "response");
                    // Only result code "00" with non-empty data goes on. Any other code, or null
                    // or empty data, reports WidgetException("Not Customer !!") through failed.
                    if (Intrinsics.areEqual(customer.getResultCode(), "00")) {
                        Collection data = customer.getData();
                        if (data != null && !data.isEmpty()) {
                            List items = customer.getData();
                            Objects.requireNonNull(items, "source is null");
                            ObservableSource source = new ObservableFromIterable<>(items).b(ContractLambdas.toContracts);
                            // Checks the initial capacity given to the collecting list below; the
                            // list grows past 16 as needed.
                            Checks.verifyPositive(16, "capacityHint");
                            // Kind 1 receives the collected contract list. Errors on the way go to
                            // ErrorConsumer kind 1, which calls handleError with failed.
                            ContractSubscriber mapper = new ContractSubscriber(failed, svcNo, context, success, 1);
                            ResultConsumers onSuccess = ResultConsumers.ignoreUnit;
                            ErrorConsumer onError = new ErrorConsumer(failed, 1);
                            ConsumerSingleObserver resultObserver = new ConsumerSingleObserver<>(onSuccess, onError);
                            // collects the items into a list, maps the list and hands the result to resultObserver
                            try {
                                MappingSingleObserver mapObserver = new MappingSingleObserver<>(resultObserver, mapper);
                                try {
                                    ArrayList collected;
                                    try {
                                        collected = new ArrayList<>(16);
                                    } catch (Throwable e) {
                                        ErrorChecks.throwIfFatal(e);
                                        mapObserver.downstream.onSubscribe(emptyDisposable);
                                        mapObserver.downstream.onError(e);
                                        return Unit.INSTANCE;
                                    }
                                    source.subscribe(new ToListObserver<>(mapObserver, collected));
                                } catch (NullPointerException e) {
                                    throw e;
                                } catch (Throwable e) {
                                    ErrorChecks.throwIfFatal(e);
                                    NullPointerException npe = new NullPointerException("subscribeActual failed");
                                    npe.initCause(e);
                                    throw npe;
                                }
                            } catch (NullPointerException e) {
                                throw e;
                            } catch (Throwable e) {
                                ErrorChecks.throwIfFatal(e);
                                NullPointerException npe = new NullPointerException("subscribeActual failed");
                                npe.initCause(e);
                                throw npe;
                            }
                            // Returns Unit without waiting for the list; results reach the
                            // callbacks only through the observers.
                            return Unit.INSTANCE;
                        }
                    }
                    failed.invoke(new WidgetProvider.WidgetException("Not Customer !!"));
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    Function1 failed = callback;
                    String svcNo = this.svcNo;
                    Context context = this.context;
                    Function1 success = (Function1) payload;
                    Iterable contracts = (List) o1;
                    Intrinsics.checkNotNullParameter(failed, "$failed");
                    Intrinsics.checkNotNullParameter(context, "$context");
                    Intrinsics.checkNotNullParameter(success, "$success");
                    Intrinsics.checkNotNullParameter(contracts, "contracts");
                    ArrayList activeContracts = new ArrayList<>();
                    for (ContractListResponse contractListResponse : (Iterable<ContractListResponse>) contracts) {
                        Iterable cntrList = contractListResponse.getCntrList();
                        Collection collection;
                        if (cntrList == null) {
                            collection = null;
                        } else {
                            ArrayList filtered = new ArrayList<>();
                            for (Object next : cntrList) {
                                Cntr cntr = (Cntr) next;
                                // Keeps only contracts whose lastSvcCntrtStatCd is "A" or "S". A
                                // response with a null cntrList adds nothing.
                                if (Intrinsics.areEqual(cntr.getLastSvcCntrtStatCd(), "A") || Intrinsics.areEqual(cntr.getLastSvcCntrtStatCd(), "S")) {
                                    filtered.add(next);
                                }
                            }
                            collection = filtered;
                        }
                        if (collection == null) {
                            collection = EmptyList.INSTANCE;
                        }
                        activeContracts.addAll(collection);
                    }
                    // If no contract in any response passes the filter, failed gets the same "Not
                    // Customer !!" error as in kind 0.
                    if (!activeContracts.isEmpty()) {
                        ObservableSource source = new ObservableFromIterable<>(activeContracts).b(DetailLambdas.toContractDetail);
                        Checks.verifyPositive(16, "capacityHint");
                        // This constructor takes success before failed, the reverse of the
                        // five-argument one. Both are Function1, so swapping them still compiles
                        // and silently swaps the callbacks.
                        ContractSubscriber mapper = new ContractSubscriber(svcNo, context, success, failed);
                        ContractLambdas onSuccess = ContractLambdas.ignoreDisposable;
                        ErrorConsumer onError = new ErrorConsumer(failed, 2);
                        ConsumerSingleObserver resultObserver = new ConsumerSingleObserver<>(onSuccess, onError);
                        // collects the items into a list, maps the list and hands the result to resultObserver
                        try {
                            MappingSingleObserver mapObserver = new MappingSingleObserver<>(resultObserver, mapper);
                            try {
                                ArrayList collected;
                                try {
                                    collected = new ArrayList<>(16);
                                } catch (Throwable e) {
                                    ErrorChecks.throwIfFatal(e);
                                    mapObserver.downstream.onSubscribe(emptyDisposable);
                                    mapObserver.downstream.onError(e);
                                    return Unit.INSTANCE;
                                }
                                source.subscribe(new ToListObserver<>(mapObserver, collected));
                            } catch (NullPointerException e) {
                                throw e;
                            } catch (Throwable e) {
                                ErrorChecks.throwIfFatal(e);
                                NullPointerException npe = new NullPointerException("subscribeActual failed");
                                npe.initCause(e);
                                throw npe;
                            }
                        } catch (NullPointerException e) {
                            throw e;
                        } catch (Throwable e) {
                            ErrorChecks.throwIfFatal(e);
                            NullPointerException npe = new NullPointerException("subscribeActual failed");
                            npe.initCause(e);
                            throw npe;
                        }
                        return Unit.INSTANCE;
                    }
                    failed.invoke(new WidgetProvider.WidgetException("Not Customer !!"));
                    return Unit.INSTANCE;
                }
            default:
                {
                    String svcNo = this.svcNo;
                    Context context = this.context;
                    Function1 success = callback;
                    Function1 failed = (Function1) payload;
                    List details = (List) o1;
                    Intrinsics.checkNotNullParameter(context, "$context");
                    Intrinsics.checkNotNullParameter(success, "$success");
                    Intrinsics.checkNotNullParameter(failed, "$failed");
                    Intrinsics.checkNotNullParameter(details, "details");
                    ArrayList matching = new ArrayList<>();
                    Iterator iterator = details.iterator();
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        if (Intrinsics.areEqual(((ContractDetailResponse) next).getSvcNo(), svcNo)) {
                            matching.add(next);
                        }
                    }
                    // Prefers the first detail whose svcNo equals the stored svcNo, else the first
                    // detail in the list. With details for svcNos X and Y, a stored Y picks Y's
                    // detail and a stored Z picks X's.
                    ContractDetailResponse contractDetailResponse = (matching.isEmpty() ? (ContractDetailResponse) details.get(0) : (ContractDetailResponse) matching.get(0));
                    // Usage is requested with the chosen detail's custNo, scrbrNo and svcNo.
                    Observable usage = ApiClient.INSTANCE.createService(ApiService.class)
                            .getTotalUsage(contractDetailResponse.getCustNo(), contractDetailResponse.getScrbrNo(), contractDetailResponse.getSvcNo())
                            .e(BackgroundSchedulers.background);
                    Scheduler scheduler = UiSchedulers.main;
                    Objects.requireNonNull(scheduler, "scheduler == null");
                    int bufferSize = BufferConfig.BUFFER_SIZE;
                    Checks.verifyPositive(bufferSize, "bufferSize");
                    // Kind 3 handles each usage result in accept; errors go to ErrorConsumer kind
                    // 3.
                    ContractSubscriber onNext = new ContractSubscriber(contractDetailResponse, svcNo, context, success);
                    ErrorConsumer onError = new ErrorConsumer(failed, 3);
                    Action onComplete = EmptyCallbacks.ACTION;
                    Consumer onSubscribe = EmptyCallbacks.CONSUMER;
                    LambdaObserver observer = new LambdaObserver<>(onNext, onError, onComplete, onSubscribe);
                    Objects.requireNonNull(observer, "observer is null");
                    // delivers the usage on the scheduler, directly when it is a trampoline
                    try {
                        if (scheduler instanceof TrampolineScheduler) {
                            usage.subscribe(observer);
                        } else {
                            Scheduler.Worker worker = scheduler.createWorker();
                            usage.subscribe(new ObservableObserveOn.ObserveOnObserver<>(observer, worker, false, bufferSize));
                        }
                        // Unlike kinds 0 and 1, this returns the observer, which is the value
                        // passed on to ContractLambdas.ignoreDisposable.
                        return observer;
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        ErrorChecks.throwIfFatal(e);
                        ErrorHooks.onError(e);
                        NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                        npe.initCause(e);
                        throw npe;
                    }
                }
        }
    }

    /**
     * Only valid for kind 3, whose payload holds the chosen ContractDetailResponse. Logs the
     * usage, stores the detail's svcNo when it is non-empty and differs from the current one, then
     * calls success. Because saving comes first, the new svcNo is already stored when success
     * runs.
     */
    @Override
    public void accept(Object o1) {
        ContractDetailResponse contractDetailResponse = (ContractDetailResponse) payload;
        String svcNo = this.svcNo;
        Context context = this.context;
        Function1 success = callback;
        TotalDataResponse response = (TotalDataResponse) o1;
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(success, "$success");
        Logger.log(Intrinsics.stringPlus("totalUsage : ", response));
        String detailSvcNo = contractDetailResponse.getSvcNo();
        // A null or empty detail svcNo, or one equal to the current svcNo, leaves the stored value
        // unchanged.
        if (!(detailSvcNo == null || detailSvcNo.length() == 0) && !Intrinsics.areEqual(contractDetailResponse.getSvcNo(), svcNo)) {
            DataRepository dataRepository = DataRepository.INSTANCE;
            String newSvcNo = contractDetailResponse.getSvcNo();
            Intrinsics.checkNotNull(newSvcNo);
            DataRepository.saveSvcNo(context, newSvcNo);
        }
        success.invoke(response);
    }

    /**
     * Builds kind 2: success goes to callback and failed to payload.
     */
    public ContractSubscriber(String svcNo, Context context, Function1 success, Function1 failed) {
        kind = 2;
        this.svcNo = svcNo;
        this.context = context;
        callback = success;
        payload = failed;
    }

    /**
     * Builds kind 3 and keeps the chosen detail for accept.
     */
    public ContractSubscriber(ContractDetailResponse detail, String svcNo, Context context, Function1 success) {
        kind = 3;
        payload = detail;
        this.svcNo = svcNo;
        this.context = context;
        callback = success;
    }

    /**
     * Used for kinds 0 and 1: failed goes to callback and success to payload.
     */
    public ContractSubscriber(Function1 failed, String svcNo, Context context, Function1 success, int kind) {
        this.kind = kind;
        callback = failed;
        this.svcNo = svcNo;
        this.context = context;
        payload = success;
    }
}
