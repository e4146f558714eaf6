/*
 * Declares the Retrofit endpoints for multipart file uploads and a form-encoded token request,
 * each returning the raw JSON body. Only upload uses a path relative to the client's base URL; the
 * others give absolute URLs, which Retrofit uses in place of the base.
 */
package app.upload;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import java.util.Map;

public interface UploadApi {

    /**
     * Two file parts plus named text parts; the PartMap sends each entry as its own form field,
     * keyed by map key.
     */
    @Multipart
    @POST("register/save_register_step")
    Call<JsonObject> upload(
            @Part MultipartBody.Part file1,
            @Part MultipartBody.Part file2,
            @PartMap Map<String, RequestBody> partMap);
    @Multipart
    @POST("https://www.app-server.example/modify_photo/upload_photo_new")
    Call<JsonObject> upload_gallery(
            @Part MultipartBody.Part file1,
            @PartMap Map<String, RequestBody> partMap);
    @Multipart
    @POST("https://www.app-server.example/upload/upload_horoscope_photo")
    Call<JsonObject> upload_horo(
            @Part MultipartBody.Part file1,
            @PartMap Map<String, RequestBody> partMap);
    @Multipart
    @POST("https://www.app-server.example/upload/upload_id_proof_photo")
    Call<JsonObject> upload_id_proof(
            @Part MultipartBody.Part file1,
            @PartMap Map<String, RequestBody> partMap);
    /**
     * Same endpoint as upload_gallery but sends a second file part.
     */
    @Multipart
    @POST("https://www.app-server.example/modify_photo/upload_photo_new")
    Call<JsonObject> upload_profile_pic(
            @Part MultipartBody.Part file1,
            @Part MultipartBody.Part file2,
            @PartMap Map<String, RequestBody> partMap);
    /**
     * Field map entries are sent URL-encoded as key=value pairs in the body.
     */
    @FormUrlEncoded
    @POST("https://www.app-server.example/common_request/get_tocken")
    Call<JsonObject> get_token(@FieldMap Map<String, String> fieldMap);
}
