/*
 * Two shared instances serve as the RxJava Function and Consumer of the contract lookup. apply and
 * accept ignore kind, so every instance acts the same in both roles. apply creates a service on
 * each call and asks it for the contract list of the customer's number. Anything other than a
 * Customer makes its cast throw.
 */
package app.contractflow;

import app.api.ApiClient;
import app.api.ApiService;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import kr.co.draverix.brand.api.data.Customer;

/**
 * Stateless steps of the contract lookup, chosen by kind. apply (toContracts) turns a customer into
 * the request for its contract list. accept (ignoreDisposable) takes what the detail step returns
 * and drops it.
 */
public final class ContractLambdas implements Function, Consumer {
    public final int kind;
    public static final ContractLambdas toContracts = new ContractLambdas(0);
    public static final ContractLambdas ignoreDisposable = new ContractLambdas(1);

    public ContractLambdas(int i) {
        this.kind = i;
    }

    @Override
    public Object apply(Object o1) {
        Customer customer = (Customer) o1;
        return ApiClient.INSTANCE.createService(ApiService.class).getContractList(customer.getCustNo());
    }

    @Override
    public void accept(Object o1) {
    }
}
