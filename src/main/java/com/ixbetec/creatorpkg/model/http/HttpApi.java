/*
 * Declares the server endpoints as a Retrofit interface, which ApiFactory turns into a working
 * implementation on the shared Retrofit client. Paths have no leading slash, so each resolves
 * under baseUrl; for example, page/index becomes baseUrl followed by page/index. Calls typed
 * HttpResponse<T> carry a bean and suit RequestHelper.enqueue, while raw HttpResponse calls carry
 * no typed data and suit enqueueNoData. @FormUrlEncoded methods send their @Field values as a form
 * body, and GET methods put their @Query values in the URL.
 */
package com.ixbetec.creatorpkg.model.http;

import com.ixbetec.creatorpkg.model.bean.AddressBean;
import com.ixbetec.creatorpkg.model.bean.AppInitBean;
import com.ixbetec.creatorpkg.model.bean.CartBean;
import com.ixbetec.creatorpkg.model.bean.CsServiceBean;
import com.ixbetec.creatorpkg.model.bean.HomeBean;
import com.ixbetec.creatorpkg.model.bean.LoginBean;
import com.ixbetec.creatorpkg.model.bean.OrderCommitBean;
import com.ixbetec.creatorpkg.model.bean.OrderCreateBean;
import com.ixbetec.creatorpkg.model.bean.PayBean;
import com.ixbetec.creatorpkg.model.bean.RegisterBean;
import com.ixbetec.creatorpkg.model.bean.ShAddressBean;
import com.ixbetec.creatorpkg.model.bean.ShareInfoBean;
import com.ixbetec.creatorpkg.model.bean.UserAccountBean;
import com.ixbetec.creatorpkg.model.bean.UserBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 接口的Api
 */

public interface HttpApi {
    @GET("page/my")
    Call<HttpResponse<UserBean>> getMyPage();

    /**
     * Paging is by page size and offset; for example, getHomePage(20, 40) requests
     * page/index?pageSize=20&offset=40.
     */
    @GET("page/index")
    Call<HttpResponse<HomeBean>> getHomePage(@Query("pageSize") int pageSize, @Query("offset") int offset);

    @FormUrlEncoded
    @POST("order/updateShoppingCart")
    Call<HttpResponse> updateCart(@Field("type") int type, @Field("num") int num, @Field("id") long id);

    /**
     * loginByCode and loginByPhone post to the same user/login path and differ only in the fields
     * they send. type is passed through as given.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<HttpResponse<LoginBean>> loginByCode(@Field("type") int type, @Field("code") String code);

    @FormUrlEncoded
    @POST("user/login")
    Call<HttpResponse<LoginBean>> loginByPhone(@Field("type") int type, @Field("phoneNo") String phone, @Field("msgCode") String code);

    /**
     * All six values go out as form fields, with the two ids sent as decimal text.
     */
    @FormUrlEncoded
    @POST("user/register")
    Call<HttpResponse<RegisterBean>> register(@Field("type") int type, @Field("phoneNo") String phone, @Field("msgCode") String code, @Field("inviteCode") String inviteCode, @Field("areaCodeId") long areaCodeId, @Field("userId") long userId);

    @GET("user/getAreaCodeList")
    Call<HttpResponse<AddressBean>> getAreaCodeList(@Query("parentId") long parentId);

    /**
     * initOrder and initOrderFromCart share order/init. This one names a single item and SKU with
     * a quantity, the other a set of cart ids.
     */
    @FormUrlEncoded
    @POST("order/init")
    Call<HttpResponse<OrderCommitBean>> initOrder(@Field("itemId") long itemId, @Field("itemSkuId") long itemSkuId, @Field("num") int num);

    /**
     * createOrder and createOrderFromCart both post to order/create. This one takes the goods from
     * itemId, itemSkuId and num, the other from shoppingCartIds.
     */
    @FormUrlEncoded
    @POST("order/create")
    Call<HttpResponse<OrderCreateBean>> createOrder(@Field("itemId") long itemId, @Field("itemSkuId") long itemSkuId, @Field("num") int num, @Field("userAddressId") long userAddressId, @Field("type") int type, @Field("remark") String remark);

    @FormUrlEncoded
    @POST("user/updateAddress")
    Call<HttpResponse> updateAddress(@Field("id") long id, @Field("name") String name, @Field("phoneNo") String phone, @Field("detail") String detail, @Field("areaCodeId") long areaCodeId);

    @GET("smsCode/send")
    Call<HttpResponse> sendSmsCode(@Query("phone") String phone, @Query("type") int type);

    /**
     * Same path as sendSmsCode, with an extra userId query parameter.
     */
    @GET("smsCode/send")
    Call<HttpResponse> sendSmsCodeForUser(@Query("phone") String phone, @Query("type") int type,@Query("userId") long userId);

    @FormUrlEncoded
    @POST("user/addMyUserAccount")
    Call<HttpResponse> addUserAccount(@Field("name") String name, @Field("identification") String noId, @Field("account") String account);

    @FormUrlEncoded
    @POST("user/addAddress")
    Call<HttpResponse> addAddress(@Field("name") String name, @Field("phoneNo") String phoneNo, @Field("detail") String detail, @Field("areaCodeId") long areaCodeId);

    /**
     * Retrofit sends each array element as its own field; for example, ids {3, 7} becomes
     * ids=3&ids=7.
     */
    @FormUrlEncoded
    @POST("order/delShoppingCart")
    Call<HttpResponse> deleteCartItems(@Field("ids") long[] idArray);

    /**
     * shoppingCartIds is expanded the same way, one field per cart id.
     */
    @FormUrlEncoded
    @POST("order/create")
    Call<HttpResponse<OrderCreateBean>> createOrderFromCart(@Field("shoppingCartIds") long[] idArray, @Field("userAddressId") long addressId, @Field("type") int type, @Field("remark") String remark);

    @GET("user/getMyFund")
    Call<HttpResponse<UserAccountBean>> getFundAccount();

    /**
     * Pages by pageSize and offset, the same way as getHomePage.
     */
    @GET("page/shoppingCart")
    Call<HttpResponse<CartBean>> getCart(@Query("pageSize") int pageSize, @Query("offset") int offset);

    @FormUrlEncoded
    @POST("user/delAddress")
    Call<HttpResponse> deleteAddress(@Field("id") long id);

    /**
     * Sends the cart ids as repeated shoppingCartIds fields, one per element.
     */
    @FormUrlEncoded
    @POST("order/init")
    Call<HttpResponse<OrderCommitBean>> initOrderFromCart(@Field("shoppingCartIds") long[] idArr);

    @GET("user/myAccount")
    Call<HttpResponse<UserAccountBean>> getMyAccount();

    /**
     * Pages by pageSize and offset, like getCart.
     */
    @GET("user/getAddressList")
    Call<HttpResponse<ShAddressBean>> getAddressList(@Query("pageSize") int pageSize, @Query("offset") int offset);

    /**
     * amount goes out as the decimal text of a long.
     */
    @FormUrlEncoded
    @POST("user/fundWithdraw")
    Call<HttpResponse> withdrawFund(@Field("amount") long amount);

    @GET("page/customerService")
    Call<HttpResponse<CsServiceBean>> getCustomerService();

    @FormUrlEncoded
    @POST("order/pay")
    Call<HttpResponse<PayBean>> payOrder(@Field("id") long id);

    @GET("user/getMyInvite")
    Call<HttpResponse<ShareInfoBean>> getMyInvite();

    @GET("config/init")
    Call<HttpResponse<AppInitBean>> getAppConfig();

}
