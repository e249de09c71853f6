/*
 * Builds and sends the app's order HTTP calls: checking, pre-submitting, submitting, paying for,
 * listing, cancelling and deleting orders, plus member and relet variants. Apart from the static
 * last-location path, every endpoint path is fixed once in the constructor, mostly by appending a
 * suffix to the shared /order prefix, while the presubmit and submit paths sit under /mo/app/order
 * instead. Each public method packs its arguments into a ParamBuild, prefixes the path with
 * Consts.host, passes both to the inherited startRequest and returns the resulting ToyRequest.
 * Results reach the caller only through the supplied BaseApi.Listener. The class's own fields are
 * final path strings, so nothing here changes between calls.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.LogCat;

/**
 * Relies on two startRequest overloads from BaseApi: the three-argument form leaves the HTTP
 * method to BaseApi, and the four-argument form names GET or POST explicitly.
 */
public class OrderApi extends BaseApi {

    /**
     * Full path for the last-location upload; unlike the other paths it is a static constant
     * rather than being built in the constructor.
     */
    private static final String LAST_LOCATION = "/order/make/order/poi";
    /**
     * Shared prefix for most order paths; the four presubmit and submit paths assigned at the end
     * of the constructor do not use it.
     */
    private static final String base = "/order";
    final String detail;
    final String list;
    final String pay;
    final String payCheck;
    final String check;
    final String submitAgain;
    final String cancel;
    final String rt;
    final String confirmDeposit;
    final String delete;
    final String memberBuyCheck;
    final String memberSubmit;
    final String memberDetail;
    final String canChangeList;

    /**
     * Assigns every final path field, including memberToysCheck, preSubmit, reletPresubmit, submit
     * and reletSubmit, which are declared further down the class; Java requires each blank final
     * field to be assigned in the constructor, so any new path field needs a line here. Example:
     * cancel becomes "/order/cancel", and the request URL is Consts.host followed by that string.
     */
    public OrderApi() {
        detail = base + "/detail";
        list = base + "/list/v2";
        pay = base + "/pay";
        payCheck = base + "/pay/check";
        check = base + "/buy/check";
        submitAgain = base + "/submit/again";
        cancel = base + "/cancel";
        rt = base + "/rt";
        confirmDeposit = base + "/confirm/deposit";
        delete = base + "/delete";
        memberBuyCheck = base + "/member/toys/buy/check";
        memberSubmit = base + "/member/toys/submit";
        // memberDetail points at the times-card detail path, not at a /member path.
        memberDetail = base + "/timescard/detail";
        canChangeList = base+"/can/change/list";
        memberToysCheck = base + "/member/toys/check";
        // These four are absolute paths outside the /order prefix.
        preSubmit = "/mo/app/order/presubmit";
        reletPresubmit = "/mo/app/order/relet/presubmit";
        submit = "/mo/app/order/submit";
        reletSubmit = "/mo/app/order/relet/submit";
    }

    // Fire-and-forget: the response is ignored.
    public ToyRequest uploadLastLocation(String address, String orderId) {
        // The address goes out under the key addressJson, together with the order id.
        ParamBuild params = ParamBuild.create().add("addressJson", address).add("orderId", orderId);

        // Uses the three-argument startRequest, so the method is BaseApi's default; both callbacks
        // are empty, so failures are dropped as well as responses.
        return startRequest(Consts.host + LAST_LOCATION, params, new BaseApi.Listener<ToyResponse>() {
            @Override
            public void onResponse(Request<ToyResponse> request, ToyResponse data) {
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
            }
        });
    }

    public ToyRequest canChangeList(BaseApi.Listener<ToyResponse> listener){
        ParamBuild param = ParamBuild.create();

        // GET with an empty ParamBuild, so no filter or paging keys are sent.
        ToyRequest request = startRequest(Request.Method.GET, Consts.host + canChangeList, param, listener);

        return request;
    }

    public ToyRequest memberDetail(String orderId, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("orderId", orderId);

        // GET for one member order's detail, keyed by orderId, against the times-card detail path.
        ToyRequest request = startRequest(Request.Method.GET, Consts.host + memberDetail, param, listener);

        return request;
    }

    public ToyRequest memberSubmit(String seqId, String toys, long addressId, long deliverTime, BaseApi.Listener<ToyResponse> listener) {
        // toys is sent as a ready-made string, so its format is set by the caller; addressId and
        // deliverTime go out as numbers.
        ParamBuild param = ParamBuild.create().add("seqId", seqId).add("toys", toys)
                .add("addressId", addressId)
                .add("deliverTime", deliverTime);

        ToyRequest request = startRequest(Consts.host + memberSubmit, param, listener);

        return request;
    }

    public ToyRequest memberBuyCheck(String toys, BaseApi.Listener<ToyResponse> listener) {
        // Only the toys string is sent, to the /order/member/toys/buy/check path.
        ParamBuild param = ParamBuild.create().add("toys", toys);

        ToyRequest request = startRequest(Consts.host + memberBuyCheck, param, listener);

        return request;
    }

    /**
     * Declared here but assigned in the constructor.
     */
    final String memberToysCheck;

    public ToyRequest memberToysCheck(String toys, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("toys", toys);

        // Same single toys parameter as memberBuyCheck, sent to /order/member/toys/check instead.
        ToyRequest request = startRequest(Consts.host + memberToysCheck, param, listener);

        return request;
    }

    /**
     * delete, confirmDeposit and cancel share one shape: a single orderId key, BaseApi's default
     * method and a path under /order.
     */
    public ToyRequest delete(String orderId, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("orderId", orderId);

        ToyRequest request = startRequest(Consts.host + delete, param, listener);

        return request;
    }

    public ToyRequest confirmDeposit(String orderId, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("orderId", orderId);

        ToyRequest request = startRequest(Consts.host + confirmDeposit, param, listener);

        return request;

    }

    public ToyRequest rt(String orderId, long returnTime, BaseApi.Listener<ToyResponse> listener) {

        // Sends the order id and returnTime as given to the /order/rt path.
        ParamBuild param = ParamBuild.create().add("orderId", orderId)
                .add("returnTime", returnTime);

        ToyRequest request = startRequest(Consts.host + rt, param, listener);

        return request;
    }

    public ToyRequest cancel(String orderId, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("orderId", orderId);

        ToyRequest request = startRequest(Consts.host + cancel, param, listener);

        return request;
    }

    /**
     * Declared here but assigned at the end of the constructor, as absolute paths.
     */
    final String preSubmit;
    final String reletPresubmit;
    final String submit;
    final String reletSubmit;

    /**
     * Seven submit overloads send to the same submit path and differ only in which keys they
     * carry; Java picks one by argument count and types, e.g. a long second argument selects a
     * suite-based form and a String selects a newToys form. An eighth submit overload, taking
     * couponId first, goes to the relet submit path.
     */
    public ToyRequest submit(String seqId,
                             long suiteId,
                             int orderType,
                             int rentPeriod,
                             int rentPeriodType,
                             String address,
                             long addressId,
                             long deliverTime,
                             long couponId,
                             BaseApi.Listener<ToyResponse> listener) {
        // The address is sent under the key address, as in the next two overloads; the later
        // irToys and newToys-only overloads send it as addressJson.
        ParamBuild param = ParamBuild.create().add("seqId", seqId)
                .add("suiteId", suiteId)
                .add("orderType", orderType)
                .add("rentPeriod", rentPeriod)
                .add("rentPeriodType", rentPeriodType)
                .add("address", address)
                .add("deliverTime", deliverTime)
                .add("couponId", couponId)
                .add("addressId", addressId);

        ToyRequest request = startRequest(Consts.host + submit, param, listener);

        return request;

    }

    public ToyRequest submit(String seqId,
                             long suiteId,
                             int orderType,
                             int rentPeriod,
                             int rentPeriodType,
                             String address,
                             long addressId,
                             long deliverTime,
                             BaseApi.Listener<ToyResponse> listener) {
        // Same keys as the previous overload without couponId, so no coupon key is sent at all.
        ParamBuild param = ParamBuild.create().add("seqId", seqId)
                .add("suiteId", suiteId)
                .add("orderType", orderType)
                .add("rentPeriod", rentPeriod)
                .add("rentPeriodType", rentPeriodType)
                .add("address", address)
                .add("deliverTime", deliverTime)
                .add("addressId", addressId);

        ToyRequest request = startRequest(Consts.host + submit, param, listener);

        return request;

    }

    public ToyRequest submit(String seqId,
                             String newToys,
                             int orderType,
                             int rentPeriod,
                             int rentPeriodType,
                             String address,
                             long addressId,
                             long deliverTime,
                             long couponId,
                             BaseApi.Listener<ToyResponse> listener) {
        // Replaces suiteId with newToys; otherwise the same keys as the first overload, including
        // address.
        ParamBuild param = ParamBuild.create().add("seqId", seqId)
                .add("newToys", newToys)
                .add("orderType", orderType)
                .add("rentPeriod", rentPeriod)
                .add("rentPeriodType", rentPeriodType)
                .add("address", address)
                .add("deliverTime", deliverTime)
                .add("couponId", couponId)
                .add("addressId", addressId);

        ToyRequest request = startRequest(Consts.host + submit, param, listener);

        return request;

    }

    public ToyRequest submitAgain(String orderId, BaseApi.Listener<ToyResponse> listener) {
        // Resubmits an existing order by its id alone; none of the submit keys are sent again.
        ParamBuild param = ParamBuild.create()
                .add("orderId", orderId);

        ToyRequest request = startRequest(Consts.host + submitAgain, param, listener);

        return request;
    }

    public ToyRequest submit(String seqId,
                             String newToys,
                             String irToys,
                             int orderType,
                             int rentPeriod,
                             int rentPeriodType,
                             String address,
                             long addressId,
                             long deliverTime,
                             long couponId,
                             String pOrderId,
                             BaseApi.Listener<ToyResponse> listener) {
        // Adds irToys and porderId, whose key has a lowercase o unlike the pOrderId key of the
        // relet methods, and sends the address as addressJson.
        ParamBuild param = ParamBuild.create().add("seqId", seqId)
                .add("newToys", newToys)
                .add("irToys", irToys)
                .add("orderType", orderType)
                .add("rentPeriod", rentPeriod)
                .add("rentPeriodType", rentPeriodType)
                .add("addressJson", address)
                .add("deliverTime", deliverTime)
                .add("couponId", couponId)
                .add("porderId", pOrderId)
                .add("addressId", addressId);
        ToyRequest request = startRequest(Consts.host + submit, param, listener);
        return request;
    }

    public ToyRequest submit(String seqId,
                             String newToys,
                             String irToys,
                             int orderType,
                             int rentPeriod,
                             int rentPeriodType,
                             String address,
                             long addressId,
                             long deliverTime,
                             String pOrderId,
                             BaseApi.Listener<ToyResponse> listener) {
        // Same keys as the previous overload minus couponId.
        ParamBuild param = ParamBuild.create().add("seqId", seqId)
                .add("newToys", newToys)
                .add("irToys", irToys)
                .add("orderType", orderType)
                .add("rentPeriod", rentPeriod)
                .add("rentPeriodType", rentPeriodType)
                .add("addressJson", address)
                .add("deliverTime", deliverTime)
                .add("porderId", pOrderId)
                .add("addressId", addressId);
        ToyRequest request = startRequest(Consts.host + submit, param, listener);
        return request;
    }

    public ToyRequest submit(String seqId,
                             String newToys,
                             int orderType,
                             int rentPeriod,
                             int rentPeriodType,
                             String address,
                             long addressId,
                             long deliverTime,
                             BaseApi.Listener<ToyResponse> listener) {
        // newToys-only form with the address under addressJson, whereas the overload that also
        // takes couponId sends it under address.
        ParamBuild param = ParamBuild.create().add("seqId", seqId)
                .add("newToys", newToys)
                .add("orderType", orderType)
                .add("rentPeriod", rentPeriod)
                .add("rentPeriodType", rentPeriodType)
                .add("addressJson", address)
                .add("deliverTime", deliverTime)
                .add("addressId", addressId);
        ToyRequest request = startRequest(Consts.host + submit, param, listener);
        return request;
    }

    public ToyRequest submit(String newToys, long addressId,
                             int rentPeriod,
                             int dm,
                             long couponId,
                             String seqId,
                             long depotId,
                             long suiteId,
                             long dmTime,
                             BaseApi.Listener<ToyResponse> listener) {
        // Unlike the other submit overloads, newToys comes first, dm, depotId and dmTime replace
        // orderType and rentPeriodType, no address string is sent, and POST is named explicitly.
        ParamBuild param = ParamBuild.create()
                .add("newToys", newToys)
                .add("addressId", addressId)
                .add("rentPeriod", rentPeriod)
                .add("dm", dm)
                .add("couponId", couponId)
                .add("seqId", seqId)
                .add("depotId", depotId)
                .add("suiteId", suiteId)
                .add("dmTime", dmTime);

        ToyRequest request = startRequest(Request.Method.POST, Consts.host + submit, param, listener);
        return request;
    }

    /**
     * keepSubmit, newSubmit and the seven-argument submit below all POST to the relet submit path
     * with couponId, pOrderId, rentPeriod and dmTime; they differ only in sending keepToys,
     * newToys or both.
     */
    public ToyRequest keepSubmit(long couponId, long pOrderId, String keepToys, int rentPeriod, long dmTime, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create()
                .add("couponId", couponId)
                .add("pOrderId", pOrderId)
                .add("keepToys", keepToys)
                .add("rentPeriod", rentPeriod)
                .add("dmTime", dmTime);

        ToyRequest request = startRequest(Request.Method.POST, Consts.host + reletSubmit, param, listener);
        return request;
    }

    public ToyRequest newSubmit(long couponId, long pOrderId, String newToys, int rentPeriod, long dmTime, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create()
                .add("couponId", couponId)
                .add("pOrderId", pOrderId)
                .add("newToys", newToys)
                .add("rentPeriod", rentPeriod)
                .add("dmTime", dmTime);

        ToyRequest request = startRequest(Request.Method.POST, Consts.host + reletSubmit, param, listener);
        return request;
    }

    /**
     * Sends both toy lists in one call; overload resolution picks it from the leading long
     * couponId and pOrderId.
     */
    public ToyRequest submit(long couponId, long pOrderId, String keepToys, String newToys, int rentPeriod, long dmTime, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create()
                .add("couponId", couponId)
                .add("pOrderId", pOrderId)
                .add("keepToys", keepToys)
                .add("newToys", newToys)
                .add("rentPeriod", rentPeriod)
                .add("dmTime", dmTime);

        ToyRequest request = startRequest(Request.Method.POST, Consts.host + reletSubmit, param, listener);
        return request;
    }

    /**
     * Four check overloads share the /order/buy/check path and differ only in their keys; this one
     * checks a suite by its id.
     */
    public ToyRequest check(long suiteId, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("suiteId", suiteId);

        ToyRequest request = startRequest(Consts.host + check, param, listener);

        return request;
    }

    public ToyRequest check(String newToys, String reletToys, String porderId, BaseApi.Listener<ToyResponse> listener) {
        // reletToys is sent under the key irToys, the same key the submit overloads use for that
        // list, and the parent order id under porderId.
        ParamBuild param = ParamBuild.create().add("newToys", newToys).add("irToys", reletToys).add("porderId", porderId);

        ToyRequest request = startRequest(Consts.host + check, param, listener);

        return request;
    }

    public ToyRequest check(String newToys, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("newToys", newToys);

        ToyRequest request = startRequest(Consts.host + check, param, listener);

        return request;
    }

    public ToyRequest check(String orderId, int orderType, int isRelet, BaseApi.Listener<ToyResponse> listener) {
        // orderType and isRelet are sent as the given ints.
        ParamBuild param = ParamBuild.create().add("orderId", orderId)
                .add("orderType", orderType)
                .add("isRelet", isRelet);

        ToyRequest request = startRequest(Consts.host + check, param, listener);

        return request;
    }

    /**
     * The four long values are sent unchanged, so their units are whatever the caller passes;
     * channel is also passed straight through.
     */
    public ToyRequest pay(long payOrder,
                          long usableBalance,
                          long deposit,
                          long usableDeposit,
                          boolean userBalance,
                          String seqId,
                          String orderId,
                          int channel,
                          BaseApi.Listener<ToyResponse> listener) {

        // The boolean userBalance goes out under the key useBalance as 1 or 0, e.g. true sends
        // useBalance=1.
        ParamBuild param = ParamBuild.create().add("useBalance", userBalance ? 1 : 0)
                .add("orderId", orderId)
                .add("seqId", seqId)
                .add("channel", channel)
                .add("payOrder", payOrder)
                .add("usableBalance", usableBalance)
                .add("deposit", deposit)
                .add("usableDeposit", usableDeposit);

        ToyRequest request = startRequest(Consts.host + pay, param, listener);

        return request;
    }

    public ToyRequest list(String orderId, int len, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create()
                .add("orderId", orderId)
                .add("len", len);

        // GET to /order/list/v2 with orderId and len as given.
        ToyRequest request = startRequest(Request.Method.GET, Consts.host + list, param, listener);

        return request;
    }

    public ToyRequest detail(String orderId, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add("orderId", orderId);

        // GET for a single order's detail by orderId.
        ToyRequest request = startRequest(Request.Method.GET, Consts.host + detail, param, listener);

        return request;

    }

    /**
     * Case matters: this preSubmit and the presubmit overload taking a String first both POST to
     * /mo/app/order/presubmit, while keepPresubmit, newPresubmit and the presubmit taking couponId
     * first go to the relet presubmit path.
     */
    public ToyRequest preSubmit(
            int orderType,
            int dm,
            String seqId,
            String newToys,
            String irToys,
            long suiteId,
            long suitePrice,
            int rentPeriod,
            long couponId,
            String porderId,
            long addressId,
            long orderTime,
            BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create()
                .add("orderType", orderType)
                .add("seqId", seqId)
                .add("newToys", newToys)
                .add("irToys", irToys)
                .add("suiteId", suiteId)
                .add("suitePrice", suitePrice)
                .add("rentPeriod", rentPeriod)
                .add("couponId", couponId)
                .add("porderId", porderId)
                .add("addressId", addressId)
                .add("orderTime", orderTime)
                .add("dm", dm);

        if (couponId != -2) {
            param.add("couponId", couponId);
        }
        // Logs parameter values at error level through LogCat before sending, each line tagged
        // with its key name; the ParamBuild is already complete at this point.
        LogCat.L.e("orderType", "" + orderType);
        LogCat.L.e("seqId", "" + seqId);
        LogCat.L.e("newToys", "" + newToys);
        LogCat.L.e("irToys", "" + irToys);
        LogCat.L.e("suiteId", "" + suiteId);
        LogCat.L.e("suitePrice", "" + suitePrice);
        LogCat.L.e("rentPeriod", "" + rentPeriod);
        LogCat.L.e("couponId", "" + couponId);
        LogCat.L.e("porderId", "" + porderId);
        LogCat.L.e("addressId", "" + addressId);
        LogCat.L.e("orderTime", "" + orderTime);
        // Explicit POST to the shared presubmit path.
        ToyRequest request = startRequest(Request.Method.POST, Consts.host + preSubmit, param, listener);

        return request;
    }

    public ToyRequest presubmit(String newToys,
                                long addressId,
                                int rentPeriod,
                                int dm,
                                long couponId,
                                long suiteId,
                                long dmTime,
                                BaseApi.Listener<ToyResponse> listener) {

        // Same keys as the submit overload that starts with newToys, minus seqId and depotId.
        ParamBuild param = ParamBuild.create()
                .add("newToys", newToys)
                .add("addressId", addressId)
                .add("rentPeriod", rentPeriod)
                .add("dm", dm)
                .add("couponId", couponId)
                .add("suiteId", suiteId)
                .add("dmTime", dmTime);

        ToyRequest request = startRequest(Request.Method.POST, Consts.host + preSubmit, param, listener);

        return request;
    }

    /**
     * keepPresubmit, newPresubmit and the seven-argument presubmit mirror keepSubmit, newSubmit
     * and the matching submit: the same keys, POSTed to the relet presubmit path instead of the
     * relet submit path.
     */
    public ToyRequest keepPresubmit(long couponId, long pOrderId, String keepToys, int rentPeriod, long dmTime, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create()
                .add("couponId", couponId)
                .add("pOrderId", pOrderId)
                .add("keepToys", keepToys)
                .add("rentPeriod", rentPeriod)
                .add("dmTime", dmTime);

        ToyRequest request = startRequest(Request.Method.POST, Consts.host + reletPresubmit, param, listener);
        return request;
    }

    public ToyRequest newPresubmit(long couponId, long pOrderId, String newToys, int rentPeriod, long dmTime, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create()
                .add("couponId", couponId)
                .add("pOrderId", pOrderId)
                .add("rentPeriod", rentPeriod)
                .add("dmTime", dmTime)
                .add("newToys", newToys);

        ToyRequest request = startRequest(Request.Method.POST, Consts.host + reletPresubmit, param, listener);
        return request;
    }

    public ToyRequest presubmit(long couponId, long pOrderId, String keepToys, String newToys, int rentPeriod, long dmTime, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create()
                .add("couponId", couponId)
                .add("pOrderId", pOrderId)
                .add("rentPeriod", rentPeriod)
                .add("dmTime", dmTime)
                .add("keepToys", keepToys)
                .add("newToys", newToys);

        ToyRequest request = startRequest(Request.Method.POST, Consts.host + reletPresubmit, param, listener);
        return request;
    }

    public ToyRequest payCheck(String orderId, boolean useBalance, BaseApi.Listener<ToyResponse> listener) {
        // useBalance becomes 1 or 0, e.g. false sends useBalance=0; this call names POST
        // explicitly.
        ParamBuild param = ParamBuild.create().add("orderId", orderId)
                .add("useBalance", useBalance ? 1 : 0);

        ToyRequest request = startRequest(Request.Method.POST, Consts.host + payCheck, param, listener);
        return request;
    }

}
