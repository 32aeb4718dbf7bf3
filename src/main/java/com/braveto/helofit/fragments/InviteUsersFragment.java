/*
 * Shows the signed-in user's friends and invitations in several sections, and lets the user look
 * up another user by email or phone and invite them. onCreateView binds the views and calls
 * getListOfFriends. That request's asynchronous response is stored in AppInstance.listOfFriends
 * and drawn by LoadAllData, and tapping a not-invited row calls createInvitation(int). The
 * add-friends button opens the nested AddFriendsDialogFragment, which writes the search input into
 * static fields and calls findFriend. The search response fills the dialog through
 * setDataAfterResult, which records friendHeloId for createInvitation() and addFriend(). The
 * static methods use the context, inflater and section layouts that onCreateView stores in static
 * fields, so they need a view to have been created first.
 */
package com.braveto.helofit.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.model.InvitationObject;
import com.braveto.helofit.model.ListOfFriends;
import com.braveto.helofit.utils.AppInstance;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.CountrySpinnerItem;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.Util;
import com.braveto.helofit.utils.logging.LoggingManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InviteUsersFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView and returned to the framework; every widget lookup in
     * onCreateView starts from it.
     */
    private View mOriginalContentView;
    private SearchView search;
    /**
     * Service interface built from the shared Retrofit instance; each request method rebuilds it
     * from RetrofitObject.getInstance() before use.
     */
    private static RetroJson retroJson;
    private static RetrofitObject retrofitObject;
    private static Retrofit retrofit;
    /**
     * heloId is read from secure preferences before each request that needs it. phone_number,
     * country_prefix, email and usingPhone are written by the dialog before findFriend runs.
     * friendHeloId is written from a search result and read by createInvitation() and addFriend().
     */
    private static String heloId, phone_number, email, country_prefix, friendHeloId,usingPhone;
    /**
     * Set to the host activity in onCreateView; the static methods use it for resources, toasts,
     * Picasso and progress dialogs.
     */
    private static Context mContext;
    /**
     * Holds the progress dialog of the latest request. Each request method replaces it and
     * dismisses it from its callbacks.
     */
    private static ProgressDialog pDialog;
    /**
     * The row most recently inflated by LoadAllData; it is reassigned for every row, so it only
     * holds a row until that row is added to its section.
     */
    private static View views;
    /**
     * Assigned in onCreateView and used by LoadAllData to inflate rows.
     */
    private static LayoutInflater inflaters;
    private AppCompatButton btnAddFreinds;
    /**
     * Window of the add-friends dialog, created in onCreateDialog; both createInvitation methods
     * dismiss it after the server accepts an invitation.
     */
    private static Dialog dialog;
    /**
     * Section containers that LoadAllData clears and refills. Pending entries go to
     * rlPendingInvitation, not-invited entries to rlNotInvited, accepted entries to rlMyFriends
     * and rejected entries to rlMyContacts. rlInvitation is cleared there and receives rows only
     * from initData.
     */
    private static LinearLayout rlMyFriends, rlInvitation, rlMyContacts, rlPendingInvitation, rlNotInvited;
    private CircleImageView ivUserImg;
    private AppCompatTextView txtUserName, tvInvitationToAccepted, tvMyFriends, tvPendingInvitation, tvMyContact, tvNotInvited;
    private AppCompatImageView ivEdit;
    private TextView txtHeader;
    /**
     * Factory returning a new fragment with no arguments on each call.
     */
    public static InviteUsersFragment getInstance()
    {
        return new InviteUsersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        mOriginalContentView = inflater.inflate(R.layout.layout_search_users, container, false);
        mContext = getActivity();
        ivUserImg = (CircleImageView) mOriginalContentView.findViewById(R.id.ivUserImg);
        ivEdit = (AppCompatImageView) mOriginalContentView.findViewById(R.id.ivEdit);
        tvInvitationToAccepted=(AppCompatTextView)mOriginalContentView.findViewById(R.id.tvInvitationToAccepted);
        txtUserName = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtUserName);
        tvMyFriends=(AppCompatTextView)mOriginalContentView.findViewById(R.id.tvMyFriends);
        tvPendingInvitation=(AppCompatTextView)mOriginalContentView.findViewById(R.id.tvPendingInvitation);
        tvMyContact=(AppCompatTextView)mOriginalContentView.findViewById(R.id.tvMyContact);
        tvNotInvited=(AppCompatTextView)mOriginalContentView.findViewById(R.id.tvNotInvited);
        txtHeader = (TextView) mOriginalContentView.findViewById(R.id.txtHeader);
        rlInvitation =(LinearLayout)mOriginalContentView.findViewById(R.id.rlInvitation);
        rlMyFriends=(LinearLayout)mOriginalContentView.findViewById(R.id.rlMyFriends);
        rlPendingInvitation=(LinearLayout)mOriginalContentView.findViewById(R.id.rlPendingInvitation);
        rlMyContacts=(LinearLayout)mOriginalContentView.findViewById(R.id.rlMyContacts);
        rlNotInvited=(LinearLayout)mOriginalContentView.findViewById(R.id.rlNotInvited);
        btnAddFreinds = (AppCompatButton) mOriginalContentView.findViewById(R.id.btnAddFreinds);
        // The fragment is the button's listener, and onClick picks the action by view id.
        btnAddFreinds.setOnClickListener(this);
        Util.applyTypeFaceBold(btnAddFreinds);
        Util.applyTypeFace(txtHeader,tvInvitationToAccepted,txtUserName,tvMyFriends,tvPendingInvitation,tvMyContact,tvNotInvited);
        LoggingManager.getInstance().log("UserProfileFragment onCreateView");
        // enqueue returns before the response arrives, and Retrofit delivers the callback later on
        // the main thread. So inflaters, assigned on the next line, is set before LoadAllData
        // runs.
        getListOfFriends();
        inflaters = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return mOriginalContentView;
    }

    /**
     * Requests the "list_friends" action with the user id and the schedule id. On success it
     * stores the result in AppInstance.listOfFriends and redraws the sections. Failures are only
     * logged, and unlike the other request methods it runs without a network check or progress
     * dialog.
     */
    public static void getListOfFriends() {
        try {
            retrofit = RetrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            // The same schedule id that the invitation methods send, converted to a string.
            String scheduleId=String.valueOf(Constants.SCHEDULE_ID_FOR_WALL);
            // Falls back to "0" when the preference is missing, so the request is still sent.
            heloId=SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo","0");
            Log.e("HeloId:----->",heloId);
            Call<ListOfFriends> mListOfFriends = retroJson.getFriendsList("list_friends",heloId,scheduleId);
            mListOfFriends.enqueue(new Callback<ListOfFriends>() {
                @Override
                public void onResponse(Call<ListOfFriends> call, Response<ListOfFriends> response) {
                    try {
                        // Only a 2xx response replaces the shared list; any other status leaves
                        // the last drawn sections as they are.
                        if (response.isSuccessful()){
                            // The body replaces the shared list read by LoadAllData and by
                            // createInvitation(int), so row indexes always refer to this latest
                            // list.
                            AppInstance.listOfFriends = new ListOfFriends();
                            AppInstance.listOfFriends = response.body();
                            LoadAllData();
                        }else{
                            try {
                                // An error body that is not valid JSON is logged here; a JSON
                                // error body produces no output.
                                new JSONObject(response.errorBody().string());
                            }catch (Exception e){
                                Log.e("Exception",e.toString());
                            }

                        }
                    }catch (Exception e){

                        e.printStackTrace();
                        Log.e("Exception",e.toString());
                    }

                }

                // Transport failures are only logged; the sections keep whatever they showed
                // before.
                @Override
                public void onFailure(Call<ListOfFriends> call, Throwable t) {
                    t.printStackTrace();
                    Log.e("Exception",t.toString());
                }
            });

        }catch (Throwable t){
            t.printStackTrace();
            Log.e("Exception",t.toString());
        }
    }

    /**
     * Redraws the sections from AppInstance.listOfFriends. Each status list is turned into rows of
     * invitation_item showing the name, the account text, an underline, a grey tick and the
     * picture. Rows are appended in list order, and a section whose list is empty stays empty.
     */
    public static void LoadAllData(){
        // Clearing every container first means a repeated call, for example after an invitation
        // succeeds, replaces rows instead of adding duplicates.
        rlInvitation.removeAllViews();
        rlMyFriends.removeAllViews();
        rlPendingInvitation.removeAllViews();
        rlMyContacts.removeAllViews();
        rlNotInvited.removeAllViews();
        // The size check sits outside the section's try, so a null list throws out of LoadAllData
        // and the later sections are not drawn.
        if (AppInstance.listOfFriends.getFriendsList().getPENDING().size()>0){
            try {
                // Each section has its own try. A failing row stops the remaining rows of that
                // section only, and the other sections are still drawn.
                for (int i=0;i<AppInstance.listOfFriends.getFriendsList().getPENDING().size();i++){
                    views=inflaters.inflate(R.layout.invitation_item, null);
                    RelativeLayout rlMainLayout=(RelativeLayout) views.findViewById(R.id.relMainLayout);
                    // The row's id is set to its list index. Only the not-invited section reads it
                    // back, to find the entry to invite.
                    rlMainLayout.setId(i);
                    // Tapping a pending row does nothing.
                    rlMainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    TextView txtUserName = (TextView) views.findViewById(R.id.txtUserName);
                    TextView txtUserDet = (TextView) views.findViewById(R.id.txtUserDet);
                    // A null or empty first name is shown as the R.string.name text instead.
                    if (AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getFirstName()!=null && !AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getFirstName().equalsIgnoreCase("")){
                        txtUserName.setText(AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getFirstName());
                    }else{
                        txtUserName.setText(mContext.getResources().getString(R.string.name));
                    }
                    // The account is only null-checked, so an empty account shows as blank text
                    // rather than "--".
                    if (AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getAccount()!=null ){
                        txtUserDet.setText(AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getAccount());
                    }else{
                        txtUserDet.setText("--");
                    }
                    // OR-ing the flag keeps the existing paint flags and adds the underline.
                    txtUserName.setPaintFlags(txtUserName.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
                    Util.applyTypeFace(txtUserName,txtUserDet);
                    AppCompatImageView ivEdit = (AppCompatImageView) views.findViewById(R.id.ivEdit);
                    // Every section draws the same grey tick icon, whatever the entry's status.
                    ivEdit.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_tick_grey));
                    CircleImageView ivUserImg = (CircleImageView) views.findViewById(R.id.ivUserImg);
                    try{
                        if (AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getPicture()!=null && !AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getPicture().equalsIgnoreCase("")){
                            // Invalidating the URL and loading with no memory cache, no memory
                            // store and no network cache makes each redraw fetch the picture
                            // again. The spinner drawable shows while loading, and
                            // icon_placeholder shows if the load fails.
                            Picasso.with(mContext).invalidate(AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getPicture());
                            Picasso.with(mContext).load(AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getPicture()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.icon_placeholder).placeholder(R.drawable.spinner).into(ivUserImg);
                        }else {
                            ivUserImg.setImageResource(R.drawable.icon_placeholder);
                        }

                    }catch (Exception e){
                        Log.e("Exception",e.toString());
                    }
                    rlPendingInvitation.addView(views);
                }
            }catch (Exception e){
                Log.e("Exception",e.toString(),e);
            }
        }//Pending Invitation
        // Not-invited entries, the only rows whose tap triggers an action.
        if (AppInstance.listOfFriends.getFriendsList().getNOTINVITED().size()>0){
            try {
                for (int i=0;i<AppInstance.listOfFriends.getFriendsList().getNOTINVITED().size();i++){
                    views = inflaters.inflate(R.layout.invitation_item, null);
                    RelativeLayout rlMainLayout=(RelativeLayout)views.findViewById(R.id.relMainLayout);
                    rlMainLayout.setId(i);
                    rlMainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id set above is the list index. For example, tapping the third
                            // row (id 2) invites NOTINVITED.get(2). This holds because the list is
                            // only replaced together with a redraw.
                            createInvitation(v.getId());
                        }
                    });
                    TextView txtUserName = (TextView) views.findViewById(R.id.txtUserName);
                    TextView txtUserDet = (TextView) views.findViewById(R.id.txtUserDet);
                    if (AppInstance.listOfFriends.getFriendsList().getNOTINVITED().get(i).getFirstName()!=null && !AppInstance.listOfFriends.getFriendsList().getNOTINVITED().get(i).getFirstName().equalsIgnoreCase("")){
                        txtUserName.setText(AppInstance.listOfFriends.getFriendsList().getNOTINVITED().get(i).getFirstName());
                    }else{
                        txtUserName.setText(mContext.getResources().getString(R.string.name));
                    }
                    if (AppInstance.listOfFriends.getFriendsList().getNOTINVITED().get(i).getAccount()!=null ){
                        txtUserDet.setText(AppInstance.listOfFriends.getFriendsList().getNOTINVITED().get(i).getAccount());
                    }else{
                        txtUserDet.setText("--");
                    }
                    txtUserName.setPaintFlags(txtUserName.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
                    Util.applyTypeFace(txtUserName,txtUserDet);
                    AppCompatImageView ivEdit = (AppCompatImageView) views.findViewById(R.id.ivEdit);
                    ivEdit.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_tick_grey));
                    CircleImageView ivUserImg = (CircleImageView) views.findViewById(R.id.ivUserImg);
                    try{
                        if (AppInstance.listOfFriends.getFriendsList().getNOTINVITED().get(i).getPicture()!=null && !AppInstance.listOfFriends.getFriendsList().getNOTINVITED().get(i).getPicture().equalsIgnoreCase("")){
                            Picasso.with(mContext).invalidate(AppInstance.listOfFriends.getFriendsList().getNOTINVITED().get(i).getPicture());
                            Picasso.with(mContext).load(AppInstance.listOfFriends.getFriendsList().getNOTINVITED().get(i).getPicture()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.icon_placeholder).placeholder(R.drawable.spinner).into(ivUserImg);
                        }else {
                            ivUserImg.setImageResource(R.drawable.icon_placeholder);
                        }

                    }catch (Exception e){
                        Log.e("Exception",e.toString());
                    }
                    rlNotInvited.addView(views);
                }
            }catch (Exception e){
                Log.e("Exception",e.toString(),e);
            }
        }//Not invited
        // Accepted entries are drawn into rlMyFriends.
        if (AppInstance.listOfFriends.getFriendsList().getACCEPTED().size()>0){
            try {
                for (int i=0;i<AppInstance.listOfFriends.getFriendsList().getACCEPTED().size();i++){
                    views = inflaters.inflate(R.layout.invitation_item, null);
                    RelativeLayout rlMainLayout=(RelativeLayout) views.findViewById(R.id.relMainLayout);
                    rlMainLayout.setId(i);
                    // Tapping an accepted row does nothing.
                    rlMainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    TextView txtUserName = (TextView) views.findViewById(R.id.txtUserName);
                    TextView txtUserDet = (TextView) views.findViewById(R.id.txtUserDet);
                    if (AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getFirstName()!=null && !AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getFirstName().equalsIgnoreCase("")){
                        txtUserName.setText(AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getFirstName());
                    }else{
                        txtUserName.setText(mContext.getResources().getString(R.string.name));
                    }
                    if (AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getAccount()!=null ){
                        txtUserDet.setText(AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getAccount());
                    }else{
                        txtUserDet.setText("--");
                    }
                    txtUserName.setPaintFlags(txtUserName.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
                    Util.applyTypeFace(txtUserName,txtUserDet);
                    AppCompatImageView ivEdit = (AppCompatImageView) views.findViewById(R.id.ivEdit);
                    ivEdit.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_tick_grey));
                    CircleImageView ivUserImg = (CircleImageView) views.findViewById(R.id.ivUserImg);
                    try{
                        if (AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getPicture()!=null && !AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getPicture().equalsIgnoreCase("")){
                            Picasso.with(mContext).invalidate(AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getPicture());
                            Picasso.with(mContext).load(AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getPicture()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.icon_placeholder).placeholder(R.drawable.spinner).into(ivUserImg);
                        }else {
                            ivUserImg.setImageResource(R.drawable.icon_placeholder);
                        }
                    }catch (Exception e){
                        Log.e("Exception",e.toString());
                    }
                    rlMyFriends.addView(views);
                }
            }catch (Exception e){
                Log.e("Exception",e.toString(),e);
            }
        }//Accepted
        // Rejected entries are drawn into rlMyContacts.
        if (AppInstance.listOfFriends.getFriendsList().getREJECTED().size()>0){
            try {
                for (int i=0;i<AppInstance.listOfFriends.getFriendsList().getREJECTED().size();i++){
                    views = inflaters.inflate(R.layout.invitation_item, null);
                    RelativeLayout rlMainLayout=(RelativeLayout)views.findViewById(R.id.relMainLayout);
                    rlMainLayout.setId(i);
                    // Tapping a rejected row does nothing.
                    rlMainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    TextView txtUserName = (TextView) views.findViewById(R.id.txtUserName);
                    TextView txtUserDet = (TextView) views.findViewById(R.id.txtUserDet);
                    if (AppInstance.listOfFriends.getFriendsList().getREJECTED().get(i).getFirstName()!=null && !AppInstance.listOfFriends.getFriendsList().getREJECTED().get(i).getFirstName().equalsIgnoreCase("")){
                        txtUserName.setText(AppInstance.listOfFriends.getFriendsList().getREJECTED().get(i).getFirstName());
                    }else{
                        txtUserName.setText(mContext.getResources().getString(R.string.name));
                    }
                    if (AppInstance.listOfFriends.getFriendsList().getREJECTED().get(i).getAccount()!=null ){
                        txtUserDet.setText(AppInstance.listOfFriends.getFriendsList().getREJECTED().get(i).getAccount());
                    }else{
                        txtUserDet.setText("--");
                    }
                    txtUserName.setPaintFlags(txtUserName.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
                    Util.applyTypeFace(txtUserName,txtUserDet);
                    AppCompatImageView ivEdit = (AppCompatImageView) views.findViewById(R.id.ivEdit);
                    ivEdit.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_tick_grey));
                    CircleImageView ivUserImg = (CircleImageView) views.findViewById(R.id.ivUserImg);
                    try{
                        if (AppInstance.listOfFriends.getFriendsList().getREJECTED().get(i).getPicture()!=null && !AppInstance.listOfFriends.getFriendsList().getREJECTED().get(i).getPicture().equalsIgnoreCase("")){
                            Picasso.with(mContext).invalidate(AppInstance.listOfFriends.getFriendsList().getREJECTED().get(i).getPicture());
                            Picasso.with(mContext).load(AppInstance.listOfFriends.getFriendsList().getREJECTED().get(i).getPicture()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.icon_placeholder).placeholder(R.drawable.spinner).into(ivUserImg);
                        }else {
                            ivUserImg.setImageResource(R.drawable.icon_placeholder);
                        }
                    }catch (Exception e){
                        Log.e("Exception",e.toString());
                    }
                    rlMyContacts.addView(views);
                }
            }catch (Exception e){
                Log.e("Exception",e.toString(),e);
            }
        }

    }

    /**
     * Builds fixed rows from day labels and icon arrays instead of server data. Each pass of the
     * loop adds one row to each of four sections, so it appends rows without clearing anything
     * first.
     */
    public void initData() {
        // The labels array has eight entries, and each icon array below has eight as well, so
        // index i is valid in all of them.
        String days[] = {getResources().getString(R.string.sun), getResources().getString(R.string.mon), getResources().getString(R.string.tue), getResources().getString(R.string.wed), getResources().getString(R.string.thu), getResources().getString(R.string.fri),getResources().getString(R.string.sat),getResources().getString(R.string.sun)};
        int img[]={R.drawable.icon_placeholder,R.drawable.icon_placeholder,R.drawable.icon_placeholder,R.drawable.icon_placeholder,R.drawable.icon_placeholder,R.drawable.icon_placeholder,R.drawable.icon_placeholder,R.drawable.icon_placeholder};
        int invitation_inactive[]={R.drawable.icon_add_friend,R.drawable.icon_add_friend,R.drawable.icon_add_friend,R.drawable.icon_add_friend,R.drawable.icon_add_friend,R.drawable.icon_add_friend,R.drawable.icon_add_friend,R.drawable.icon_add_friend};
        int invitation_active[]={R.drawable.icon_tick_green,R.drawable.icon_tick_green,R.drawable.icon_tick_green,R.drawable.icon_tick_green,R.drawable.icon_tick_green,R.drawable.icon_tick_green,R.drawable.icon_tick_green,R.drawable.icon_tick_green};
        int invitation_pending[]={R.drawable.icon_tick_grey,R.drawable.icon_tick_grey,R.drawable.icon_tick_grey,R.drawable.icon_tick_grey,R.drawable.icon_tick_grey,R.drawable.icon_tick_grey,R.drawable.icon_tick_grey,R.drawable.icon_tick_grey};
        // The fourth section's icon alternates per index between the cancel and add drawables, in
        // the order listed.
        int invitation_decline[]={R.drawable.icon_cancel,R.drawable.icon_add,R.drawable.icon_cancel,R.drawable.icon_add,R.drawable.icon_cancel,R.drawable.icon_add,R.drawable.icon_add,R.drawable.icon_cancel};

        // Each pass adds to rlInvitation a row with the add-friend icon, to rlMyFriends one with
        // the green tick, to rlPendingInvitation one with the grey tick, and to rlMyContacts one
        // with the index's icon from invitation_decline.
        for (int i =0;i<days.length;i++) {
            LayoutInflater inflaters = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View views = inflaters.inflate(R.layout.invitation_item, null);
            TextView txtUserName = (TextView) views.findViewById(R.id.txtUserName);
            txtUserName.setText(days[i]);
            // Only the first of the four rows gets the underline flag.
            txtUserName.setPaintFlags(txtUserName.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
            AppCompatImageView ivEdit = (AppCompatImageView) views.findViewById(R.id.ivEdit);
            ivEdit.setBackgroundResource(invitation_inactive[i]);
            CircleImageView ivUserImg = (CircleImageView) views.findViewById(R.id.ivUserImg);
            // Pictures and icons here are set as view backgrounds, not as image content.
            ivUserImg.setBackgroundResource(img[i]);

            View views1 = inflaters.inflate(R.layout.invitation_item, null);
            TextView txtUserName1 = (TextView) views1.findViewById(R.id.txtUserName);
            txtUserName1.setText(days[i]);
            AppCompatImageView ivEdit1 = (AppCompatImageView) views1.findViewById(R.id.ivEdit);
            ivEdit1.setBackgroundResource(invitation_active[i]);
            CircleImageView ivUserImg1 = (CircleImageView) views1.findViewById(R.id.ivUserImg);
            ivUserImg1.setBackgroundResource(img[i]);

            View views2 = inflaters.inflate(R.layout.invitation_item, null);
            TextView txtUserName2 = (TextView) views2.findViewById(R.id.txtUserName);
            txtUserName2.setText(days[i]);
            AppCompatImageView ivEdit2 = (AppCompatImageView) views2.findViewById(R.id.ivEdit);
            ivEdit2.setBackgroundResource(invitation_pending[i]);
            CircleImageView ivUserImg2 = (CircleImageView) views2.findViewById(R.id.ivUserImg);
            ivUserImg2.setBackgroundResource(img[i]);

            View views3 = inflaters.inflate(R.layout.invitation_item, null);
            TextView txtUserName3 = (TextView) views3.findViewById(R.id.txtUserName);
            txtUserName3.setText(days[i]);
            AppCompatImageView ivEdit3 = (AppCompatImageView) views3.findViewById(R.id.ivEdit);
            ivEdit3.setBackgroundResource(invitation_decline[i]);
            CircleImageView ivUserImg3 = (CircleImageView) views3.findViewById(R.id.ivUserImg);
            ivUserImg3.setBackgroundResource(img[i]);

            Util.applyTypeFaceBold(txtUserName,txtUserName1,txtUserName2,txtUserName3);
            rlInvitation.addView(views);
            rlMyFriends.addView(views1);
            rlPendingInvitation.addView(views2);
            rlMyContacts.addView(views3);
        }
    }

    /**
     * Removes this fragment through the manager that holds it, which is the parent's child manager
     * when nested and the activity's manager otherwise. commitAllowingStateLoss lets the removal
     * run after state has been saved, and any exception is ignored so super.onDestroyView always
     * runs.
     */
    @Override
    public void onDestroyView() {
        try {
            Fragment parentFragment = getParentFragment();
            FragmentManager fraManager = (parentFragment != null) ? parentFragment.getChildFragmentManager() : getActivity().getSupportFragmentManager();
            fraManager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    public void setValues() {
    }

    /**
     * Only the add-friends button is handled. It opens the search dialog on the activity's
     * fragment manager.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnAddFreinds) {
            AddFriendsDialogFragment frag = AddFriendsDialogFragment.newInstance();
            // Request code 1 links the dialog back to this fragment as its target.
            frag.setTargetFragment(this, 1);
            frag.show(getActivity().getSupportFragmentManager(), mContext.getResources().getString(R.string.dialog));
            // Leaves the button enabled so the dialog can be opened again.
            view.setEnabled(true);
        }
    }


    /*To find friends */
    public static void findFriend(final int type){
        // Searches for a user by phone when type is 1 and by email for any other value, using the
        // static fields the dialog has just set. When offline, only a network_error toast is shown
        // and no request or progress dialog is created.
        if (App.getInstance().isNetworkAvailable()){
            try {
                retrofit = RetrofitObject.getInstance();
                retroJson = retrofit.create(RetroJson.class);
                String scheduleId=String.valueOf(Constants.SCHEDULE_ID_FOR_WALL);
                heloId=SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo","0");
                // The progress dialog cannot be cancelled, so the user waits until a callback
                // dismisses it.
                pDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.search_for_friends), true);
                pDialog.setCancelable(false);
                // The phone search sends flag "1", the country prefix, the number and an empty
                // email. The email search sends flag "0", two empty phone fields and the email.
                // For example, the dialog's email branch calls findFriend(0).
                if (type==1){
                    Call<JsonObject> mFriendInfo = retroJson.findFriend("find_friends","1",country_prefix,phone_number,"");
                    mFriendInfo.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            try {
                                // The dialog is dismissed before the body is parsed, so a parse
                                // failure below leaves no spinner on screen.
                                if (response.isSuccessful()){
                                    pDialog.dismiss();
                                    if (response.body()!=null){
                                        JSONObject jsonObject=new JSONObject(response.body().toString());
                                        // A match needs the "success" string to equal "1",
                                        // ignoring case. If the key is missing, getString throws,
                                        // and the catch below only logs, with no toast.
                                        if (jsonObject.getString("success").equalsIgnoreCase("1")){
                                            // Mode "phone" makes setDataAfterResult show first and
                                            // last name together.
                                            AddFriendsDialogFragment.setDataAfterResult(jsonObject,"phone");
                                        }else {
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                                    pDialog.dismiss();
                                }
                            }catch (Exception e){
                                Log.e("Exception",e.toString(),e);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // Network failures dismiss the spinner and also report no user found.
                            pDialog.dismiss();
                            t.printStackTrace();
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    // Email search; the phone fields are sent empty.
                    Call<JsonObject> mFriendInfo = retroJson.findFriend("find_friends","0","","",email);
                    mFriendInfo.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            try {
                                if (response.isSuccessful()){
                                    pDialog.dismiss();

                                    if (response.body()!=null){
                                        JSONObject jsonObject=new JSONObject(response.body().toString());
                                        if (jsonObject.getString("success").equalsIgnoreCase("1")){
                                            // Mode "email" makes setDataAfterResult show only the
                                            // first name.
                                            AddFriendsDialogFragment.setDataAfterResult(jsonObject,"email");
                                        }else {
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    pDialog.dismiss();
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Log.e("Exception",e.toString(),e);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            pDialog.dismiss();
                            t.printStackTrace();
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }catch (Throwable t){
                t.printStackTrace();
            }
        }else{
            // Offline, no spinner is shown.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Invites the user found by the last search (friendHeloId) to the schedule, and is run by the
     * dialog's send-invite icon. On success it refreshes the lists and closes the add-friends
     * dialog; otherwise the server's uiMessage or the exception text is shown.
     */
    public static void  createInvitation(){
        if (App.getInstance().isNetworkAvailable()){
            // Shown before the id check; every path below dismisses it again.
            pDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.please_wait), true);
            pDialog.setCancelable(false);
            try {
                retrofit = RetrofitObject.getInstance();
                retroJson = retrofit.create(RetroJson.class);
                String scheduleId=String.valueOf(Constants.SCHEDULE_ID_FOR_WALL);

                // With no id from a search, the spinner is dismissed and no request or message
                // follows.
                if (friendHeloId!=null && scheduleId!=null && !scheduleId.equalsIgnoreCase("") && !friendHeloId.equalsIgnoreCase("")){
                    InvitationObject invitationObject=new InvitationObject();
                    // The request body carries the invitee id and the schedule id.
                    invitationObject.setInvitees(friendHeloId);
                    invitationObject.setSchedule_id(scheduleId);
                    Call<JsonObject> mCreateInviation = retroJson.createScheduleInvitation(invitationObject);
                    mCreateInviation.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            pDialog.dismiss();
                            try {
                                // Success shows the server's uiMessage, reloads the lists so the
                                // invitee moves section, and closes the add-friends dialog.
                                if (response.isSuccessful()){
                                    JSONObject j=new JSONObject(response.body().toString());
                                    Toast.makeText(mContext, j.getString("uiMessage"), Toast.LENGTH_SHORT).show();
                                    getListOfFriends();
                                    dialog.dismiss();
                                }else {
                                    // The error text is read from the error body's uiMessage. If
                                    // it is missing or unparsable, the catch below only prints the
                                    // stack trace.
                                    JSONObject j=new JSONObject(response.errorBody().string());
                                    Toast.makeText(mContext, j.getString("uiMessage"), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            pDialog.dismiss();
                            t.printStackTrace();
                            // On a transport failure the exception's text itself is shown to the
                            // user.
                            Toast.makeText(mContext, t.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    pDialog.dismiss();
                }
            }catch (Throwable t){
                pDialog.dismiss();
                t.printStackTrace();
            }

        }else{
            // Offline, only the pl_check_net toast is shown.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.pl_check_net), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Sends the "add_friend" action with the user's id and friendHeloId. The outcome is only
     * logged, from the response's "description" field, with no spinner or toast. When offline, or
     * when either id is null or empty, nothing is sent.
     */
    public static void  addFriend(){
        if (App.getInstance().isNetworkAvailable()){
            try {
                retrofit = RetrofitObject.getInstance();
                retroJson = retrofit.create(RetroJson.class);
                heloId=SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo","0");
                if (friendHeloId!=null && heloId!=null && !heloId.equalsIgnoreCase("") && !friendHeloId.equalsIgnoreCase("")){
                    // The request runs in parallel with the invitation that createInvitation()
                    // sent just before it, and neither waits for the other.
                    Call<JsonObject> mAddFriend = retroJson.addFriend("add_friend",heloId,friendHeloId);
                    mAddFriend.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            try {
                                if (response.isSuccessful()){
                                    JSONObject j=new JSONObject(response.body().toString());
                                    Log.e("Add Firned-S,tatus--",j.getString("description"));
                                }else {
                                    // Error responses are expected to carry the same "description"
                                    // field in their error body.
                                    JSONObject j=new JSONObject(response.errorBody().string());
                                    Log.e("Add Firned-S,tatus--",j.getString("description"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e("Add Firned-S,tatus--",e.toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            t.printStackTrace();
                            Log.e("Add Firned-S,tatus--",t.toString());
                        }
                    });
                }
            }catch (Throwable t){
                t.printStackTrace();
                Log.e("Add Firned-S,tatus--",t.toString());
            }

        }

    }

    /**
     * Invites the not-invited entry at index i, the id given to its row by LoadAllData.
     */
    public static void  createInvitation(int i){
        if (App.getInstance().isNetworkAvailable()){
            // This local variable hides the static field, so inviting from a row leaves the last
            // search's friendHeloId unchanged.
            String friendHeloId;
            try {
                // An out-of-range index or a missing list throws here. The id then becomes "" and
                // the unable_to_invite toast is shown.
                friendHeloId=AppInstance.listOfFriends.getFriendsList().getNOTINVITED().get(i).getFriendHeloId();
            }catch (Exception e){
                Log.e("Error",e.toString());
                friendHeloId="";
            }
            try {
                // The spinner is only shown once a usable id is known.
                if (friendHeloId!=null && !friendHeloId.equalsIgnoreCase("")){
                    pDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.please_wait), true);
                    pDialog.setCancelable(false);
                    retrofit = RetrofitObject.getInstance();
                    retroJson = retrofit.create(RetroJson.class);
                    String scheduleId=String.valueOf(Constants.SCHEDULE_ID_FOR_WALL);

                    if (friendHeloId!=null && scheduleId!=null && !scheduleId.equalsIgnoreCase("") && !friendHeloId.equalsIgnoreCase("")){
                        InvitationObject invitationObject=new InvitationObject();
                        invitationObject.setInvitees(friendHeloId);
                        invitationObject.setSchedule_id(scheduleId);
                        Call<JsonObject> mCreateInviation = retroJson.createScheduleInvitation(invitationObject);
                        mCreateInviation.enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                // Dismissed first so every outcome below runs without the spinner.
                                pDialog.dismiss();
                                try {
                                    // Same success handling as createInvitation(): show uiMessage,
                                    // reload the lists, close the add-friends dialog.
                                    if (response.isSuccessful()){
                                        JSONObject j=new JSONObject(response.body().toString());
                                        Toast.makeText(mContext, j.getString("uiMessage"), Toast.LENGTH_SHORT).show();
                                        getListOfFriends();
                                        dialog.dismiss();
                                    }else {
                                        JSONObject j=new JSONObject(response.errorBody().string());
                                        Toast.makeText(mContext, j.getString("uiMessage"), Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                pDialog.dismiss();
                                t.printStackTrace();
                                Toast.makeText(mContext, t.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        pDialog.dismiss();
                    }
                }else {
                    // The entry has no usable friend id, so nothing is sent.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.unable_to_invite), Toast.LENGTH_SHORT).show();
                }
            }catch (Throwable t){
                // A failure while building the request dismisses the spinner shown above.
                pDialog.dismiss();
                t.printStackTrace();
            }

        }else{
            Toast.makeText(mContext, mContext.getResources().getString(R.string.pl_check_net), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Search dialog with two modes, email and phone (country plus number). The find button
     * validates the input, copies it into the outer static fields and calls findFriend. The result
     * is written back through setDataAfterResult into this dialog's static views, whose
     * send-invite icon then invites and adds the found user.
     */
    @SuppressLint("ValidFragment")
    public static class AddFriendsDialogFragment extends DialogFragment {
        private ImageView imgClose;
        /**
         * These views are static so the outer class's static methods can fill them. Each
         * onCreateDialog reassigns them, so they always refer to the newest dialog.
         */
        private static LinearLayout searchedResults;
        private LinearLayout layoutMobile;
        private static AppCompatTextView tvNameUser, tv_user_searched_by;
        private static CircleImageView ivUserImg;
        /**
         * Log tag taken from the outer class's name.
         */
        private final String TAG = InviteUsersFragment.class.getSimpleName();
        private AppCompatSpinner countrySpinner;
        private List<CountrySpinnerItem> countrySpinnerItems;
        /**
         * Send-invite icon; its listener is attached by setDataAfterResult once a search has
         * returned.
         */
        private static AppCompatImageView img_send_invite;
        private AppCompatEditText edt_email, input_phonenumber;
        /**
         * Raw code and name of the selected country, updated on each selection.
         */
        private String prefix = "", countryName;
        private AppCompatTextView minput_prefix;
        private AppCompatButton find_friend;
        private RadioButton rbMyOwnNumber,rbOr;
        public static AddFriendsDialogFragment newInstance() {
            return new AddFriendsDialogFragment();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        /**
         * Reads the country list from the PrefissIntern.txt asset, one entry per line, with fields
         * separated by ";". Each line with exactly two fields becomes a CountrySpinnerItem built
         * from the trimmed fields in file order. The list's first entry later serves as the
         * spinner's hint.
         */
        private List<CountrySpinnerItem> getCountries(Context context) {
            List<CountrySpinnerItem> countries = new ArrayList<>();
            BufferedReader reader = null;
            try {
                InputStream is = context.getAssets().open("PrefissIntern.txt");//file name in the assets folder
                reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines with any other field count are skipped. For example, "a;b" is kept
                    // while "a;b;c" and blank lines are dropped.
                    String[] data = line.split(";");
                    if (data.length == 2) {
                        countries.add(new CountrySpinnerItem(data[0].trim(), data[1].trim()));
                    }
                }
            } catch (IOException e) {
                // A read error is printed and the entries read so far, possibly none, are
                // returned.
                e.printStackTrace();
            } finally {
                // The reader is closed in finally whether or not reading failed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return countries;
        }

        /**
         * A prefix that starts with "00" has that "00" replaced by "+", so "0044" becomes "+44".
         * Any other value is returned unchanged.
         */
        private String getNormalizedPrefix(String prefix) {
            if (prefix.startsWith("00")) {
                prefix = prefix.replaceFirst("00", "+");
            }
            return prefix;
        }

        /**
         * Fills the result card from a search response. value "email" selects the email layout and
         * anything else the phone layout. Both set friendHeloId, the name, the phone number and
         * the picture, then attach the send-invite action.
         */
        private static void setDataAfterResult(JSONObject data,String value){
            if (value.equalsIgnoreCase("email")){
                try {
                    searchedResults.setVisibility(View.VISIBLE);
                    // getString throws on a missing key, which skips the rest of the branch. If
                    // user_helo_id is empty, friendHeloId keeps its previous value.
                    if (data.getString("user_helo_id")!=null && !data.getString("user_helo_id").equalsIgnoreCase("")){
                        friendHeloId=data.getString("user_helo_id");
                    }
                    if (data.getString("first_name")!=null && !data.getString("first_name").equalsIgnoreCase("")){
                        // The email search shows the first name only.
                        tvNameUser.setText(data.getString("first_name"));
                    }
                    if (data.getString("phone_number")!=null && !data.getString("phone_number").equalsIgnoreCase("")){
                        // Both search modes show the phone number in the second line.
                        tv_user_searched_by.setText(data.getString("phone_number"));
                    }
                    if (data.getString("picture")!=null && !data.getString("picture").equalsIgnoreCase("")){
                        // The picture is loaded with the memory cache skipped, but without the
                        // extra store and network policies that LoadAllData uses.
                        Picasso.with(mContext).load(data.getString("picture")).memoryPolicy(MemoryPolicy.NO_CACHE ).into(ivUserImg);
                    }else{
                        ivUserImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_placeholder));
                    }


                }catch (JSONException je){
                    Log.e("Json Exception",je.toString(),je);
                }

            }else{
                try {
                    searchedResults.setVisibility(View.VISIBLE);

                    if (data.getString("user_helo_id")!=null && !data.getString("user_helo_id").equalsIgnoreCase("")){
                        friendHeloId=data.getString("user_helo_id");
                    }

                    if (data.getString("first_name")!=null && !data.getString("first_name").equalsIgnoreCase("")){
                        // The names are joined with no separator. For example, first_name "Jo" and
                        // last_name "Ng" show as "JoNg".
                        tvNameUser.setText(data.getString("first_name")+data.getString("last_name"));
                    }

                    if (data.getString("phone_number")!=null && !data.getString("phone_number").equalsIgnoreCase("")){
                        tv_user_searched_by.setText(data.getString("phone_number"));
                    }


                    if (data.getString("picture")!=null && !data.getString("picture").equalsIgnoreCase("")){
                        Picasso.with(mContext).load(data.getString("picture")).memoryPolicy(MemoryPolicy.NO_CACHE ).into(ivUserImg);
                    }else{
                        ivUserImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_placeholder));
                    }


                }catch (JSONException je){
                    Log.e("Json Exception",je.toString(),je);
                }

            }
            // The listener is attached even when parsing stopped early, and a new search replaces
            // it. A tap sends the invitation first and then the friend request, both for the
            // current friendHeloId.
            img_send_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createInvitation();
                    addFriend();
                }
            });


        }
        /**
         * Builds the dialog window by hand, with no title and a custom animation, and wires every
         * control. The window is also stored in the outer static field so the invitation callbacks
         * can close it.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = new Dialog(getActivity());
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
            // requestFeature must run before setContentView, otherwise the framework throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            Rect rectangle = new Rect();
            Window window = getActivity().getWindow();
            // The activity's visible frame, excluding system bars, sets the dialog's minimum size.
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_dialog_invite_firends, null);
            // For example, a 1080×1920 visible frame gives a minimum of 918 by 960 pixels, with
            // fractions truncated by the int cast.
            v.setMinimumWidth((int) (rectangle.width() * 0.85f));
            v.setMinimumHeight((int) (rectangle.height() * 0.5f));
            dialog.setContentView(v);
            // Touches outside do not close the dialog; it closes through the close icon or after a
            // successful invitation.
            dialog.setCanceledOnTouchOutside(false);
            imgClose = (ImageView) v.findViewById(R.id.img_close);
            find_friend = (AppCompatButton) v.findViewById(R.id.find_friend);

            rbMyOwnNumber=(RadioButton)v.findViewById(R.id.radioEmail);
            rbOr=(RadioButton)v.findViewById(R.id.radioNumber);

            ivUserImg = (CircleImageView) v.findViewById(R.id.ivUserImg);
            tvNameUser = (AppCompatTextView) v.findViewById(R.id.tvNameUser);
            tv_user_searched_by = (AppCompatTextView) v.findViewById(R.id.tv_user_searched_by);
            img_send_invite = (AppCompatImageView) v.findViewById(R.id.img_send_invite);
            searchedResults = (LinearLayout) v.findViewById(R.id.searchedResults);
            searchedResults.setVisibility(View.GONE);
            edt_email=(AppCompatEditText)v.findViewById(R.id.edt_email);
            // The dialog opens in email mode with the phone fields hidden, whatever an earlier
            // dialog chose. No result card is shown until a search returns.
            edt_email.setVisibility(View.VISIBLE);
            usingPhone="no";
            layoutMobile=(LinearLayout)v.findViewById(R.id.layoutMobile);
            layoutMobile.setVisibility(View.GONE);
            countrySpinner = (AppCompatSpinner) v.findViewById(R.id.select_country);
            input_phonenumber = (AppCompatEditText) v.findViewById(R.id.input_phonenumber);
            minput_prefix = (AppCompatTextView) v.findViewById(R.id.input_prefix);
            // Loaded on each dialog creation; an unreadable asset leaves the spinner with no
            // entries.
            this.countrySpinnerItems = getCountries(getActivity());
            FontCache.getInstance().applyDefaultFont(rbMyOwnNumber,rbOr, input_phonenumber,minput_prefix,edt_email,tvNameUser,tv_user_searched_by);
            // The same default font is applied to the button and to every spinner row drawn by the
            // adapter below.
            final Typeface dface = FontCache.getInstance().getdeaultfont();
            find_friend.setTypeface(dface);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog; the outer static fields keep the last
                    // search input and result.
                    AddFriendsDialogFragment.this.dismiss();
                }
            });

            // The first entry is shown as a hint instead of a selectable value
            ArrayAdapter<CountrySpinnerItem> adapter1 = new ArrayAdapter<CountrySpinnerItem>(getActivity(), R.layout.spinner_item, countrySpinnerItems){

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView tv = (TextView) v.findViewById(android.R.id.text1);
                    tv.setTypeface(dface);
                    // This affects only the closed spinner's view. The dropdown list is built by
                    // getDropDownView from spinner_item_dropdown, so position 0 still shows its
                    // text there.
                    if (position == 0) {
                        tv.setHint(tv.getText().toString());
                        tv.setText("");
                    }
                    return v;
                }
            };
            adapter1.setDropDownViewResource(R.layout.spinner_item_dropdown);
            countrySpinner.setAdapter(adapter1);
            // Selections update the prefix label and its tag, which the phone search reads.
            countrySpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
            LinearLayoutCompat spinner_layout=(LinearLayoutCompat)v.findViewById(R.id.spinner_layout);
            spinner_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere in the surrounding layout opens the country list.
                    countrySpinner.performClick();
                }
            });



            // rbMyOwnNumber is bound to radioEmail and switches the dialog to email search.
            rbMyOwnNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edt_email.setVisibility(View.VISIBLE);
                    layoutMobile.setVisibility(View.GONE);
                    usingPhone="no";
                }
            });

            // rbOr is bound to radioNumber and switches the dialog to phone search.
            rbOr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edt_email.setVisibility(View.GONE);
                    layoutMobile.setVisibility(View.VISIBLE);
                    usingPhone="yes";
                }
            });


            // Validates the current mode's input, copies it to the outer static fields, then
            // starts the search. An invalid input only shows a toast.
            find_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anything other than "yes" searches by email; each new dialog starts at "no".
                    if (usingPhone!=null && usingPhone.equalsIgnoreCase("yes")){
                        /*Search by phone number*/
                        boolean isVal = com.braveto.connector.Util.isvalidPhone(input_phonenumber.getText().toString());
                        // The country is checked before the number, so a missing country is
                        // reported even when the number is also invalid.
                        if (countrySpinner.getSelectedItemPosition() == 0) {
                            App.showToast(R.string.login_phone_select_country_error);
                            return;
                        }

                        if (isVal == false) {
                            App.showToast(R.string.login_phone_error);
                            return;
                        }

                        if (isVal) {
                            // The number is sent as typed.
                            phone_number = input_phonenumber.getText().toString();
                            // The prefix comes from the label's tag, which holds the raw code, not
                            // the displayed text. For example, with a code of "0044" the label
                            // shows "+44" but "0044" is sent.
                            country_prefix = (String) minput_prefix.getTag();
                            findFriend(1);

                        }
                    }else{
                        /*Search by email*/
                        boolean isVal = com.braveto.connector.Util.isvalidEmail(edt_email.getText().toString());
                        // An invalid email stops here, with a toast and no request.
                        if (!isVal) {
                            App.showToast(R.string.login_email_error);
                            return;
                        }
                        if (isVal) {
                            // The address is sent as typed, without trimming.
                            email=edt_email.getText().toString();
                            findFriend(0);
                        }
                    }
                }
            });
            return dialog;
        }

        /**
         * Keeps the prefix label in step with the country spinner. The label shows the normalized
         * code and its tag keeps the raw code for the phone search.
         */
        private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                com.braveto.helofit.utils.Log.log(TAG, "arg2 = " + position + "   position = ");
                parent.getItemAtPosition(position);
                // The code is read from the selected item, which is the entry at position.
                prefix = ((CountrySpinnerItem) countrySpinner.getSelectedItem()).getCode();
                countryName = ((CountrySpinnerItem) countrySpinner.getSelectedItem()).getName();
                // Position 0 is the hint entry, and a code of "-1" also counts as no country.
                // Either case clears both the text and the tag. For example, a code of "0044" at
                // position 3 shows "+44".
                if (position > 0 && !prefix.equals("-1")) {
                    com.braveto.helofit.utils.Log.log(TAG, "prefix = " + prefix);
                    minput_prefix.setText(getNormalizedPrefix(prefix));
                    // The tag keeps the unnormalized code, which is what the phone search sends.
                    minput_prefix.setTag(prefix);
                } else {
                    // An empty tag stops the phone search from sending an old prefix after the
                    // hint is selected again.
                    minput_prefix.setText("");
                    minput_prefix.setTag("");
                }
                com.braveto.helofit.utils.Log.log(TAG, "onItemSelected and the prefix is " + prefix);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing is changed here, so the label and tag keep the last selection.
                com.braveto.helofit.utils.Log.log(TAG, "onNothingSelected : position = onNothingSelected");

            }
        }
    }
}
