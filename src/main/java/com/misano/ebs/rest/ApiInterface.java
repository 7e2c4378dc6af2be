/*
 * Declares Retrofit endpoints that all POST a form-encoded body to one URL, so the server tells
 * operations apart only by the fields in the supplied map. Each call's response body is converted
 * into the model type named in its Call, such as LoginUser for userLogin.
 */
package com.misano.ebs.rest;

import com.misano.ebs.rest.models.FCM;
import com.misano.ebs.rest.models.LoginUser;
import com.misano.ebs.rest.models.PostalCodeModel;
import com.misano.ebs.rest.models.RegisterDevice;
import com.misano.ebs.rest.models.RegisterUser;
import com.misano.ebs.rest.models.ResetPassword;
import com.misano.ebs.rest.models.Token;
import com.misano.ebs.rest.models.TopLevelCMS;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * Every endpoint uses this as its path; being an absolute URL, it replaces whatever base URL
     * the Retrofit instance was built with.
     */
    String BASE_URL = "https://www.service.example/appsvcs2/";

    /**
     * Each map entry becomes one form field, so the caller must put every field the operation
     * needs, including any selector, into inputdata.
     */
    @FormUrlEncoded
    @POST(BASE_URL)
    Call<TopLevelCMS> getMainContent(@FieldMap() Map<String, String> inputdata);

    @FormUrlEncoded
    @POST(BASE_URL)
    Call<PostalCodeModel> getPostalCodes(@FieldMap() Map<String, String> inputdata);

    @FormUrlEncoded
    @POST(BASE_URL)
    Call<Token> getToken(@FieldMap() Map<String, String> inputdata);

    @FormUrlEncoded
    @POST(BASE_URL)
    Call<RegisterUser> registerUser(@FieldMap() Map<String, String> inputdata);

    @FormUrlEncoded
    @POST(BASE_URL)
    Call<RegisterDevice> registerDevice(@FieldMap() Map<String, String> inputdata);

    @FormUrlEncoded
    @POST(BASE_URL)
    Call<FCM> sendRegistrationToServer(@FieldMap() Map<String, String> inputdata);

    @FormUrlEncoded
    @POST(BASE_URL)
    Call<ResetPassword> resetPassword(@FieldMap() Map<String, String> inputdata);

    @FormUrlEncoded
    @POST(BASE_URL)
    Call<LoginUser> userLogin(@FieldMap() Map<String, String> inputdata);
}
