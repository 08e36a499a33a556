/*
 * Runs the contract lookup as a chain of RxJava steps, one instance per step, with kind choosing
 * the step. Kind 0 checks a customer response and maps its items to contract lists. Kind 1 keeps
 * the active contracts and maps them to details. Kind 2 picks one detail and requests its total
 * usage on the io scheduler, observed on the Android main thread. Kind 3 receives that usage,
 * stores a changed service number and calls the success callback. Each step builds the next
 * instance and hands on svcNo, context and both callbacks. Kinds 0 and 1 call the failure callback
 * with a WidgetException when they find nothing.
 */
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
import app.ui.callback.CntrScrbrFetcher;
import logging.Logger;
import data.DataRepository;

import kotlin.collections.EmptyList;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import io.reactivex.rxjava3.internal.functions.Functions;

import kr.co.draverix.brand.api.data.Cntr;
import kr.co.draverix.brand.api.data.ContractDetailResponse;
import kr.co.draverix.brand.api.data.ContractListResponse;
import kr.co.draverix.brand.api.data.ResponseCustomer;
import kr.co.draverix.brand.api.data.TotalDataResponse;

import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.schedulers.Schedulers;

public final class ContractSubscriber implements Function, Consumer {
    /**
     * Chooses the branch of apply: 0 and 1 as listed, and any other value runs the
     * detail-selection branch; kind 3 instances are used only through accept.
     */
    public final int kind;
    /**
     * The service number stored before the lookup; kind 2 prefers the detail carrying it, and kind
     * 3 saves a different one.
     */
    public final String svcNo;
    /**
     * Passed down the chain so that kind 3 can save the service number through DataRepository.
     */
    public final Context context;
    // the failure callback in kinds 0 and 1, the success callback in kinds 2 and 3
    public final Function1 callback;
    // the success callback in kinds 0 and 1, the failure callback in kind 2, the chosen detail in kind 3
    public final Object payload;

    /**
     * Serves as the mapper in a map step, so the returned value becomes the mapped item: Unit for
     * kinds 0 and 1, and the usage observer for the default branch.
     */
    @Override
    public Object apply(Object o1) {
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
                    // Only result code "00" with non-empty data goes on; any other code, or null
                    // or empty data, falls through to the failure callback below.
                    if (Intrinsics.areEqual(customer.getResultCode(), "00")) {
                        Collection data = customer.getData();
                        if (data != null && !data.isEmpty()) {
                            List items = customer.getData();
                            Objects.requireNonNull(items, "source is null");
                            // The next step is kind 1, carrying the same callbacks in the same
                            // slots.
                            ContractSubscriber mapper = new ContractSubscriber(failed, svcNo, context, success, 1);
                            ResultConsumers onSuccess = ResultConsumers.ignoreUnit;
                            // Every ErrorConsumer kind behaves the same, so an error anywhere in
                            // this chain goes to WidgetProvider's handleError with failed.
                            ErrorConsumer onError = new ErrorConsumer(failed, 1);
                            // collects the items into a list, maps the list and hands the result to onSuccess
                            Observable.fromIterable(items).flatMap(ContractLambdas.toContracts).toList().map(mapper).subscribe(onSuccess, onError);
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
                    // Flattens the Cntr entries of all responses and keeps only status A or S;
                    // e.g. lists with statuses [A, T] and [S] give two entries.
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
                                if (Intrinsics.areEqual(cntr.getLastSvcCntrtStatCd(), "A") || Intrinsics.areEqual(cntr.getLastSvcCntrtStatCd(), "S")) {
                                    filtered.add(next);
                                }
                            }
                            collection = filtered;
                        }
                        // A response with no contract list adds nothing instead of failing.
                        if (collection == null) {
                            collection = EmptyList.INSTANCE;
                        }
                        activeContracts.addAll(collection);
                    }
                    if (!activeContracts.isEmpty()) {
                        // This constructor sets kind 2 and stores the callbacks as
                        // callback=success and payload=failed.
                        ContractSubscriber mapper = new ContractSubscriber(svcNo, context, success, failed);
                        ContractLambdas onSuccess = ContractLambdas.ignoreDisposable;
                        ErrorConsumer onError = new ErrorConsumer(failed, 2);
                        // collects the items into a list, maps the list and hands the result to onSuccess
                        Observable.fromIterable(activeContracts).flatMap(CntrScrbrFetcher.toContractDetail).toList().map(mapper).subscribe(onSuccess, onError);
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
                    // Keeps the details whose service number equals the stored svcNo.
                    ArrayList matching = new ArrayList<>();
                    Iterator iterator = details.iterator();
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        if (Intrinsics.areEqual(((ContractDetailResponse) next).getSvcNo(), svcNo)) {
                            matching.add(next);
                        }
                    }
                    // Falls back to the first detail when none matches: with details for 111 and
                    // 222, svcNo 222 picks the second and svcNo 999 picks the first. An empty list
                    // makes get(0) throw, and the map operator turns that into an error for the
                    // ErrorConsumer.
                    ContractDetailResponse contractDetailResponse = (matching.isEmpty() ? (ContractDetailResponse) details.get(0) : (ContractDetailResponse) matching.get(0));
                    // The usage request uses the customer, subscriber and service numbers of the
                    // chosen detail.
                    Observable usage = ApiClient.INSTANCE.createService(ApiService.class)
                            .getTotalUsage(contractDetailResponse.getCustNo(), contractDetailResponse.getScrbrNo(), contractDetailResponse.getSvcNo())
                            .subscribeOn(Schedulers.io());
                    Scheduler scheduler = AndroidSchedulers.mainThread();
                    Objects.requireNonNull(scheduler, "scheduler == null");
                    // The kind 3 instance receives the usage through accept and holds the chosen
                    // detail as payload.
                    ContractSubscriber onNext = new ContractSubscriber(contractDetailResponse, svcNo, context, success);
                    ErrorConsumer onError = new ErrorConsumer(failed, 3);
                    Action onComplete = Functions.EMPTY_ACTION;
                    Consumer onSubscribe = Functions.emptyConsumer();
                    // Completion and subscription events are ignored; only the usage value and
                    // errors are handled.
                    LambdaObserver observer = new LambdaObserver<>(onNext, onError, onComplete, onSubscribe);
                    Objects.requireNonNull(observer, "observer is null");
                    // delivers the usage on the scheduler
                    usage.observeOn(scheduler).subscribe(observer);
                    // Returning the observer makes it the mapped value of the details list.
                    return observer;
                }
        }
    }

    /**
     * Called for the kind 3 instance on the main thread each time getTotalUsage emits.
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
        // Saves the detail's service number only when it is non-empty and differs from svcNo, so
        // the fallback pick updates the stored value; e.g. stored 999 and detail 111 saves 111.
        if (!(detailSvcNo == null || detailSvcNo.length() == 0) && !Intrinsics.areEqual(contractDetailResponse.getSvcNo(), svcNo)) {
            String newSvcNo = contractDetailResponse.getSvcNo();
            Intrinsics.checkNotNull(newSvcNo);
            DataRepository.saveSvcNo(context, newSvcNo);
        }
        // success is called for every emitted usage, whether or not the number was saved.
        success.invoke(response);
    }

    /**
     * Builds kind 2; callback holds success and payload holds failed, the reverse of kinds 0 and
     * 1.
     */
    public ContractSubscriber(String svcNo, Context context, Function1 success, Function1 failed) {
        kind = 2;
        this.svcNo = svcNo;
        this.context = context;
        callback = success;
        payload = failed;
    }

    /**
     * Builds kind 3, the usage observer; callback holds success, and payload holds the chosen
     * detail.
     */
    public ContractSubscriber(ContractDetailResponse detail, String svcNo, Context context, Function1 success) {
        kind = 3;
        payload = detail;
        this.svcNo = svcNo;
        this.context = context;
        callback = success;
    }

    /**
     * Builds kind 0 or 1 as given; callback holds failed, and payload holds success.
     */
    public ContractSubscriber(Function1 failed, String svcNo, Context context, Function1 success, int kind) {
        this.kind = kind;
        callback = failed;
        this.svcNo = svcNo;
        this.context = context;
        payload = success;
    }
}
