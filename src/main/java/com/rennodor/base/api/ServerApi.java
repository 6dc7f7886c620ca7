/*
 * Declares Retrofit POST endpoints, resolved against whatever base URL the creating factory
 * supplies. The two blog calls send browser-style headers with a fixed Host and Referer, and they
 * repeat the keyword and page as query parameters. The other three send a fixed app User-Agent and
 * have their bodies converted into response classes. FcmResult is the registration call
 * IntroActivity makes at startup.
 */
package com.rennodor.base.api;

import com.rennodor.base.response.Response_GCM;
import com.rennodor.base.response.Response_TVList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ServerApi {
    /**
     * Returns the raw body without conversion, so the caller parses it. keyword and currentPage
     * must be passed twice, once as form fields and once as query parameters, because both end up
     * on the request.
     */
    @FormUrlEncoded
    @Headers({
            "User-agent:Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Mobile Safari/537.36",
            "Accept:application/json, text/plain, */*",
            "Accept-Encoding:gzip, deflate, sdch",
            "Accept-Language:ko-KR,ko;q=0.8,en-US;q=0.6,en;q=0.4",
            "Connection:keep-alive",
            "Content-Type:application/x-www-form-urlencoded; charset=utf-8",
            "Host:m.blog.naver.com",
            "Referer:http://m.blog.naver.com"
    })
    @POST("blog_list.php")
    Call<ResponseBody> BlogServer(@Field("query") String keyword, @Field("searchType") String searchType, @Field("orderType") String OrderType, @Field("currentPage") int currentPage,
                          @Query("query") String keyword2, @Query("currentPage") int currentPage2);

    /**
     * Same shape as BlogServer, but the path already fixes orderType=sim and searchType=POST in
     * its query string. Those values therefore travel both in the URL and as form fields.
     */
    @FormUrlEncoded
    @Headers({
            "User-agent:Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Mobile Safari/537.36",
            "Accept:application/json, text/plain, */*",
            "Accept-Encoding:gzip, deflate, sdch",
            "Accept-Language:ko-KR,ko;q=0.8,en-US;q=0.6,en;q=0.4",
            "Connection:keep-alive",
            "Content-Type:application/x-www-form-urlencoded; charset=utf-8",
            "Host:m.blog.naver.com",
            "Referer:http://m.blog.naver.com"
    })
    @POST("SectionSearch.nhn?orderType=sim&searchType=POST")
    Call<ResponseBody> BlogList(@Field("query") String keyword, @Field("searchType") String searchType, @Field("orderType") String OrderType, @Field("currentPage") int currentPage,
                               @Query("query") String keyword2, @Query("currentPage") int currentPage2);

    /**
     * Posts a keyword and page number as form fields; TVResult and PostResult share the
     * Response_TVList body type and differ only in path.
     */
    @Headers({"User-Agent: pg:app:com.food.hottv6;os:android;version:10.0;"})
    @FormUrlEncoded
    @POST("tv_list.php")
    Call<Response_TVList> TVResult(@Field("keyword") String keyword, @Field("page") int currentPage);

    @Headers({"User-Agent: pg:app:com.food.hottv6;os:android;version:10.0;"})
    @FormUrlEncoded
    @POST("post_list.php")
    Call<Response_TVList> PostResult(@Field("keyword") String keyword, @Field("page") int currentPage);

    /**
     * Posts the package name, device id (Didx), FCM token (Regidx), category, subcategory and
     * version. IntroActivity reads status, update and settings fields from the Response_GCM.
     */
    @Headers({"User-Agent: pg:app:com.food.hottv6;os:android;version:10.0;"})
    @FormUrlEncoded
    @POST("gcm.php")
    Call<Response_GCM> FcmResult(@Field("Package") String name, @Field("Didx") String Didx, @Field("Regidx") String Regidx, @Field("Cat") String Cat,
                                   @Field("SubCat") String SubCat, @Field("version") String version);
}
