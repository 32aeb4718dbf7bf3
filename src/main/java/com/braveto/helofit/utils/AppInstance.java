/*
 * Lazily creates one AppInstance and, on that first call only, fills six public static model
 * holders with fresh empty objects. Callers read the models through the static fields rather than
 * through the instance. getAppInstance() must therefore run before those fields are read, or they
 * are still null.
 */
package com.braveto.helofit.utils;

import com.braveto.helofit.model.ListOfFriends;
import com.braveto.helofit.model.ListOfSchedule;
import com.braveto.helofit.model.ParsedUserSettings;
import com.braveto.helofit.model.ScheduleInvitationList;
import com.braveto.helofit.model.ScheduleInvities;
import com.braveto.helofit.model.VoiceNotification;

public class AppInstance {

    private static AppInstance appInstance= null;
    public static ListOfSchedule listOfSchedule= null;
    public static ScheduleInvities scheduleInvities= null;
    public static ListOfFriends listOfFriends= null;
    public static ScheduleInvitationList scheduleInvitationList=null;
    public static ParsedUserSettings parsedUserSettings=null;
    public static VoiceNotification voiceNotification=null;

    public static AppInstance getAppInstance() {

        // Later calls return the same instance and leave the static fields as they are, including
        // anything assigned to them since.
        if(appInstance == null){
            appInstance = new AppInstance();
            listOfSchedule = new ListOfSchedule();
            scheduleInvities=new ScheduleInvities();
            listOfFriends=new ListOfFriends();
            scheduleInvitationList=new ScheduleInvitationList();
            parsedUserSettings=new ParsedUserSettings();
            voiceNotification=new VoiceNotification();
        }
        return appInstance;
    }
}
