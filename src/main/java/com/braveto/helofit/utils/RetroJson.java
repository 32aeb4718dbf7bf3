/*
 * Declares the server API as a Retrofit interface. Each method maps to a script path relative to
 * the builder's base URL, and calling it only builds a Call that the caller must execute or
 * enqueue. Several methods share one script and differ by the action field (friends, find-my-helo,
 * profile update) or by HTTP verb: the schedule script takes GET, POST, PUT and DELETE, and the
 * settings script takes GET and POST. The declared Call type decides what the reply is parsed
 * into.
 */
package com.braveto.helofit.utils;

import com.google.gson.JsonObject;
import com.braveto.helofit.model.GetProfile;
import com.braveto.helofit.model.InvitationObject;
import com.braveto.helofit.model.ListOfFriends;
import com.braveto.helofit.model.ListOfSchedule;
import com.braveto.helofit.model.ParsedUserSettings;
import com.braveto.helofit.model.RequestSchedule;
import com.braveto.helofit.model.ScheduleInvitationList;
import com.braveto.helofit.model.ScheduleInvities;
import com.braveto.helofit.model.UpdateInvitationStatus;
import com.braveto.helofit.model.UpdateSettings;
import com.braveto.helofit.model.VoiceData;
import com.braveto.helofit.model.VoiceNotification;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetroJson {

	//call for sync contacts
	@FormUrlEncoded
	@POST("helofit_contacts_sync.php")
	Call<JsonObject> syncContacts(
			@Field("action") String action,
			@Field("user_helo_id") String heloId,
			@Field("contact_list") String contacts);


	//call for find friend
	@FormUrlEncoded
	@POST("helofit_friends_api.php")
	Call<JsonObject> findFriend(
			@Field("action") String action,
			@Field("is_phone") String is_phone,
			@Field("country_prefix") String country_prefix,
			@Field("phone_number") String phone_number,
			@Field("email") String email);

	//call for add friend
	@FormUrlEncoded
	@POST("helofit_friends_api.php")
	Call<JsonObject> addFriend(
			@Field("action") String action,
			@Field("user_helo_id") String heloId,
			@Field("friend_helo_id") String friendHeloId);

	//call for get friends list
	@FormUrlEncoded
	@POST("helofit_friends_api.php")
	Call<ListOfFriends> getFriendsList(
			@Field("action") String action,
			@Field("user_helo_id") String userId,
			@Field("schedule_id") String schedule_id);

	//call for get schedule list
	@GET("helofitpro_schedule.php")
	Call<ListOfSchedule> getListOfSchedule(@Query("helo_user_id") String heloId,
										   @Query("schedule_type") String schedule_type,@Query("limit") String limit,@Query("offset") String offset);


	//call for find my helo
	@FormUrlEncoded
	@POST("api/myhelo_find_myhelo_api.php")
	Call<String> findMyHelo(
			@Field("action") String action,
			@Field("helo_user_id") String heloId);



	//call for find my helo add name
	@FormUrlEncoded
	@POST("api/myhelo_find_myhelo_api.php")
	Call<String> findMyHeloAddName(
			@Field("action") String action,
			@Field("helo_user_id") String heloId,
			@Field("helo_mac") String helo_mac,
			@Field("name") String name,
			@Field("latitude") String latitude,
			@Field("longitude") String longitude,
			@Field("device_type") String device_type);

	//call for create schedule session
	@POST("helofitpro_schedule.php")
	Call<JsonObject> createScheduleSession(@Body RequestSchedule requestSchedule);

	//call for update schedule session
	@HTTP(method = "PUT", path = "helofitpro_schedule.php", hasBody = true)
	Call<JsonObject> updateScheduleSession(@Body RequestSchedule requestSchedule);


	//call for delete scheduled session
	@HTTP(method = "DELETE", path = "helofitpro_schedule.php", hasBody = true)
	Call<JsonObject> deleteScheduledSession(@Body RequestSchedule requestSchedule);


	//call for create schedule invitation
	@POST("helofitpro_schedule_invitation.php")
	Call<JsonObject> createScheduleInvitation(@Body InvitationObject invities);


	//call to get user profile
	@FormUrlEncoded
	@POST("helofitpro_get_profile.php")
	Call<GetProfile> getUserInfo(
			@Field("action") String action,
			@Field("helo_user_id") String helo_user_id);


	//call for get schedule invities list of particular schedule session
	@GET("helofitpro_schedule_invitation.php")
	Call<ScheduleInvities> getListOfScheduleInvities(@Query("schedule_id") String scheduleId);

	//call for update schedule invitation status
	@HTTP(method = "PUT", path = "helofitpro_schedule_invitation.php", hasBody = true)
	Call<JsonObject> updateScheduleInviatationStatus(@Body UpdateInvitationStatus invities);

	//call for updating profile
	@Multipart
	@POST("helofitpro_profile_update_api.php")
	Call<JsonObject> profile_update_with_photo(
			@Part("helo_user_id") RequestBody heloId,
			@Part("action") RequestBody action,
			@Part("first_name") RequestBody first_name,
			@Part("last_name") RequestBody last_name,
			@Part("gender") RequestBody gender,
			@Part("dob") RequestBody dob,
			@Part("tcFlag") RequestBody tcFlag,
			@Part MultipartBody.Part picture);

	//call for updating profile
	@FormUrlEncoded
	@POST("helofitpro_profile_update_api.php")
	Call<JsonObject> profile_update_with_out_photo(
			@Field("action") String action,
			@Field("helo_user_id") String heloId,
			@Field("first_name") String first_name,
			@Field("last_name") String last_name,
			@Field("gender") String gender,
			@Field("dob") String dob,
			@Field("tcFlag") String tcFlag
	);

	/**
	 * Sends only action, user id and tcFlag to the profile-update script, leaving out the name,
	 * gender, birth date and photo that the other two profile calls send.
	 */
	@FormUrlEncoded
	@POST("helofitpro_profile_update_api.php")
	Call<JsonObject> profile_update_special(@Field("action") String action,
	                                        @Field("helo_user_id") String heloId,
	                                        @Field("tcFlag") String tcFlag);



	/**
	 * The time zone goes as an HTTP header, while user id, paging (limit, offset) and status
	 * filter go as URL query parameters. Retrofit leaves out a query parameter whose value is
	 * null.
	 */
	@GET("helofitpro_get_my_invitation.php")
	Call<ScheduleInvitationList> getInvitationsList(
													 @Header("time-zone")String timeZone,
												 @Query("helo_user_id") String helo_user_id,
													 @Query("limit") String limit,
													 @Query("offset") String offset,
													 @Query("invitation_status") String invitation_status);


	/**
	 * GET on the settings script returns the parsed settings for one user.
	 */
	@GET("helofitpro_user_settings.php")
	Call<ParsedUserSettings> getUserSettings(@Query("helo_user_id") String helo_user_id);


	/**
	 * Posts the UpdateSettings model as the request body to the same settings script.
	 */
	@POST("helofitpro_user_settings.php")
	Call<JsonObject> updateUserSettings(@Body UpdateSettings updateSettings);

	/**
	 * The same GET as getUserSettings with an extra notification query parameter, and the reply is
	 * read as VoiceNotification instead.
	 */
	@GET("helofitpro_user_settings.php")
	Call<VoiceNotification> getUserVoiceSettings(@Query("helo_user_id") String helo_user_id,
												 @Query("notification")String notification);

	/**
	 * Posts voice settings to the same script as general settings; only the body model differs.
	 */
	@POST("helofitpro_user_settings.php")
	Call<JsonObject> updateUserVoiceSettings(@Body VoiceData voiceData);
}
