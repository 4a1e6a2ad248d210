/*
 * Declares the app's Retrofit endpoints as paths relative to the base URL configured on the
 * Retrofit builder. Each method returns a Call that the caller runs. @Query arguments become URL
 * parameters, and @Body objects are serialized by the builder's converter. Several POST endpoints
 * send only query parameters with no body, and several updates use GET with query parameters.
 */
package com.drareria.atonsorfinal;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * The LoginDataModel is serialized as the request body; the reply maps to LoggedInUserDetail.
     */
    @POST("login.php")
    Call<LoggedInUserDetail> getLogin(@Body LoginDataModel loginData);

    @POST("signup.php")
    Call<LoggedInUserDetail> postSignup(@Body SignupDataModel signupData);

    @POST("verifyaccount.php")
    Call<Verification_activity.responsemessage> postVerifyAccount(@Query("verificationcode") String verificationCode);

    @GET("getclientlist.php")
    Call<List<Item>> getItems();

    @GET("getproducts.php")
    Call<List<productDTO>> getProducts();

    @GET("startuplogin.php")
    Call<LoggedInUserDetail> getStartupLogin(@Query("business_id_url") String businessIdURL);

    @GET("getclient.php")
    Call<ClientResponse> getData(@Query("client_id") String clientId, @Query("business_id_url") String businessIdURL);

    /**
     * Also bodiless; the client is identified solely by the client_id parameter.
     */
    @POST("deleteclient.php")
    Call<ProfilePageFragment.UpdateResponse> deleteClient(@Query("client_id") String clientId);

    @GET("checkinternet.php")
    Call<String> getCheckInternet();

    @GET("checkaccesscode.php")
    Call<ProfilePageFragment.UpdateResponse> checkAccessCode(@Query("access_code") String accessCode);

    @GET("checkbusinessemailexistence.php")
    Call<ProfilePageFragment.UpdateResponse> getcheckemailaddress(@Query("email_address") String emailAddress);

    @POST("deletecoworker.php")
    Call<ProfilePageFragment.UpdateResponse> deleteNewCoworker(@Body CoworkerPost coworkerPost);

    @POST("updatecoworker.php")
    Call<ProfilePageFragment.UpdateResponse> updateNewCoworker(@Body CoworkerPost coworkerPost);

    @GET("logout.php")
    Call<ProfilePageFragment.UpdateResponse> logout();

    @POST("changetemppassword.php")
    Call<ProfilePageFragment.UpdateResponse> changeTempPassword(@Body changeTempPasswordDTO t);

    @POST("forgotpassword.php")
    Call<ProfilePageFragment.UpdateResponse> forgotpassword(@Query("email") String email);

    @GET("getuserdetails.php")
    Call<UserProfileDetails> getUserDetails();

    @GET("getbusinessdetails.php")
    Call<BusinessDetailsDTO> getbusinessdetails();

    @GET("getcoworkerdetails.php")
    Call<coworkersDetailsDTO> getCoworkerDetails();

    /**
     * This update uses GET, so the new business name is sent in the URL.
     */
    @GET("updatebusinessname.php")
    Call<ProfilePageFragment.UpdateResponse> updateBusinessName(@Query("business_name") String businessName);

    /**
     * All four address parts go as separate query parameters.
     */
    @GET("updatebusinessaddress.php")
    Call<ProfilePageFragment.UpdateResponse> updateBusinessAddress(@Query("street_address") String streetaddress, @Query("city") String city, @Query("province") String province, @Query("country") String country);

    @POST("updateUserFirstLastName.php")
    Call<ProfilePageFragment.UpdateResponse> updateUserName(@Body UserFirstNameLastNamePOST userFirstNameLastNamePOST);

    @POST("updateUserEmail.php")
    Call<ProfilePageFragment.UpdateResponse> updateUserEmail(@Body UserEmailPOST userEmailPOST);

    @POST("UpdateUserPassword.php")
    Call<ProfilePageFragment.UpdateResponse> updateUserPassword(@Body UserPasswordPOST userPasswordPOST);

    @POST("addnewcoworker.php")
    Call<ProfilePageFragment.UpdateResponse> addNewCoworker(@Body CoworkerPost coworkerPost);

    @POST("deletestyle.php")
    Call<ProfilePageFragment.UpdateResponse> deleteStyle(@Query("style_id") String styleId);

    /**
     * Returns a list of strings for one style, filtered by both style_id and business_id.
     */
    @GET("getimages.php")
    Call<List<String>> getImages(@Query("style_id") String styleid, @Query("business_id") String businessid);

    @GET("sendverificationcode.php")
    Call<ProfilePageFragment.UpdateResponse> sendVerificationCode();


    /**
     * Takes no parameters; the reply maps to a list of Notificationitem.
     */
    @GET("getnotifications.php")
    Call<List<Notificationitem>> getNotifications();


}
