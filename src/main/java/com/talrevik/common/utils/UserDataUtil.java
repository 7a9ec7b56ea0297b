/*
 * Keeps the list of known users and the current user id in memory, and stores both in the SDK
 * preferences file as JSON. initData must run first: it keeps the context that every save uses and
 * loads the saved list and id. When no current id is saved, it rebuilds a user from the older
 * per-field keys, makes that user current and deletes those keys. setCurUser, updateUser and
 * addUser change the list and write it back through saveData, while setCurUid changes only memory.
 */
package com.talrevik.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrevik.constant.SDKConstant;
import com.talrevik.user.bean.AccountThirdBean;
import com.talrevik.user.bean.User;

import java.util.ArrayList;

public class UserDataUtil {
    private static volatile UserDataUtil _instance;
    /**
     * Empty string means no current user; saveData and initData test it with isEmpty.
     */
    private String curUid;
    /**
     * Order matters: addUser can put a user at a given position, and getCurUserIndex reports
     * positions. initData replaces the whole list when saved JSON exists.
     */
    private ArrayList<User> userList;
    /**
     * Set only by initData; saveData and cleanOldData open the preferences through it.
     */
    private Context context;

    private UserDataUtil() {
    }

    public static UserDataUtil getInstance() {
        if (_instance == null) {
            synchronized (UserDataUtil.class) {
                if (_instance == null) {
                    _instance = new UserDataUtil();
                    _instance.curUid = "";
                    _instance.userList = Lists.newArrayList();
                }
            }
        }

        return _instance;
    }

    /**
     * null when curUid is empty or no listed user has that id.
     */
    public User getCurUser() {

        return getUserByUid(curUid);
    }

    /**
     * Sets the id first so the save below stores it. An already listed user is replaced at its
     * position; a new user is appended, because addUser ignores index 0 when the id is absent.
     */
    public void setCurUser(User curUser) {
        setCurUid(curUser.getUserId());
        if (getUserByUid(curUser.getUserId())!=null){
            updateUser(curUser);
        }else {
            addUser(curUser,0);
        }
    }

    /**
     * Returns -1 when no entry matches the current id.
     */
    public int getCurUserIndex() {
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getUserId().equals(curUid)) {
                return i;
            }
        }
        return -1;
    }

    public User getUserByIndex(int index) {
        if (index >= 0 && index<userList.size()){
            return userList.get(index);
        }
        return null;
    }

    /**
     * Linear search in which the first match wins; returns null for an empty list or for a null or
     * empty uid.
     */
    public User getUserByUid(String uid){
        if (userList.size()<=0||TextUtils.isEmpty(uid)){
            return null;
        }
        for (User user :
                userList) {
            if (uid.equals(user.getUserId())){
                return user;
            }
        }
        return null;
    }

    /**
     * Puts user at the position of the entry with the same id, so the list order is kept. When the
     * id is absent it does nothing and saves nothing.
     */
    public void updateUser(User user) {
        int removeIndex = -1;
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getUserId().equals(user.getUserId())) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex != -1) {
            addUser(user,removeIndex);
        }
    }

    /**
     * Removes only the first entry with the user's id.
     */
    private void removeUser(User user) {
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getUserId().equals(user.getUserId())) {
                userList.remove(i);
                break;
            }
        }
    }

    /**
     * A listed id is removed, and the new user is inserted at addIndex counted after the removal.
     * Example: [A,B,C] with addUser(C',0) gives [C',A,B]. An unlisted user is appended and
     * addIndex is ignored. ArrayList.add throws IndexOutOfBoundsException if addIndex exceeds the
     * size after removal.
     */
    public void addUser(User user, int addIndex) {
        User tmpUser = getUserByUid(user.getUserId());
        if (tmpUser != null) {
            removeUser(tmpUser);
            userList.add(addIndex, user);
        } else {
            userList.add(user);
        }

        // Every add, including a replacement, is written to preferences.
        saveData();
    }

    /**
     * Returns the list object itself, so changes a caller makes to it are not saved until the next
     * saveData.
     */
    public ArrayList<User> getUserList() {
        return userList;
    }

    public String getCurUid() {
        return curUid;
    }

    /**
     * Memory only; the new id reaches storage with the next saveData.
     */
    public void setCurUid(String curUid) {
        this.curUid = curUid;
    }

    private String formatUserListToString() {
        Gson gson = new Gson();
        return gson.toJson(getUserList());
    }

    /**
     * The TypeToken supplies the generic type, so Gson builds User objects rather than maps.
     */
    private void initUserListFromString(String userListStr) {
        Gson gson = new Gson();
        userList = gson.fromJson(userListStr, new TypeToken<ArrayList<User>>() {
        }.getType());
    }

    /**
     * An empty id or an empty list is skipped rather than written, so the previously stored value
     * stays on disk. commit() writes synchronously. This needs the context set by initData; with a
     * null context the preferences lookup throws NullPointerException.
     */
    public void saveData() {
        SharedPreferences.Editor editor = PreferencesUtil.getRCPreferenceEdit(context);
        if (!curUid.isEmpty()) {
            editor.putString("sdkCurUser", curUid);
        }

        if (userList.size() > 0) {
            editor.putString("sdkUserList", formatUserListToString());
        }

        editor.putString("sdkVersion", "1.0.2");
        editor.commit();

    }

    /**
     * Loads the saved list first, then the current id. A stored sdkCurUser means the data is
     * already in the JSON format; otherwise a non-empty LastUid marks older per-field data to
     * migrate.
     */
    public void initData(Context context) {
        this.context = context;
        String userListStr;
        String curUid;
        userListStr = PreferencesUtil.getString(context, "sdkUserList","");
        if (!userListStr.isEmpty()) {
            initUserListFromString(userListStr);
        }
        curUid = PreferencesUtil.getString(context, "sdkCurUser","");
        if (!curUid.isEmpty()) {
            setCurUid(curUid);
        } else {//read when upgrade, cause old data had no uid
            curUid = PreferencesUtil.getString(context, "LastUid","");
            if (!curUid.isEmpty()) {
                User lastLoginUser = new User();
                lastLoginUser.setUserId(curUid);
                lastLoginUser.setEmail(PreferencesUtil.getString(context, "email",""));
                lastLoginUser.setToken(PreferencesUtil.getString(context, "Token",""));
                lastLoginUser.setLoginName(PreferencesUtil.getString(context, "LastLoginName",""));
                lastLoginUser.setFormalBind(PreferencesUtil.getInt(context, "FormalBind",0));
                lastLoginUser.setStatus(PreferencesUtil.getInt(context, "status",0));
                // Entries are read from the keys third_0, third_1 and so on; an empty entry leaves
                // a null slot in the array.
                int thirdNum = PreferencesUtil.getInt(context, "thirdNum",0);
                if (thirdNum > 0) {
                    AccountThirdBean[] thirdBeans = new AccountThirdBean[thirdNum];
                    for (int i = 0; i < thirdNum; i++) {
                        String thirdInfoStr = PreferencesUtil.getString(context, "third_" + i,"");
                        if (!thirdInfoStr.isEmpty()) {
                            // Fields, in order: uid, channel, third-party uid, token, Base64 name,
                            // email. Limit -1 keeps trailing empty fields, so an empty email still
                            // yields six items; fewer than six throws
                            // ArrayIndexOutOfBoundsException.
                            String[] thirdInfoArray = thirdInfoStr.split(",", -1);
                            AccountThirdBean thirdBean = new AccountThirdBean();
                            thirdBeans[i] = thirdBean;
                            thirdBean.setUid(thirdInfoArray[0]);
                            thirdBean.setChannel(thirdInfoArray[1]);
                            thirdBean.setThirdparty_uid(thirdInfoArray[2]);
                            thirdBean.setThirdparty_token(thirdInfoArray[3]);
                            String name = thirdInfoArray[4];
                            if (!name.isEmpty()) {
                                // Decoded with the platform default charset; an empty name stays
                                // empty.
                                name = new String(Base64.decode(name.getBytes(),
                                        Base64.NO_WRAP));
                            }
                            thirdBean.setThirdparty_name(name);
                            thirdBean.setThirdparty_email(thirdInfoArray[5]);
                        }
                    }
                    lastLoginUser.setThird(thirdBeans);
                }
                // setCurUser saves the rebuilt user under the JSON keys before cleanOldData
                // removes the old ones.
                setCurUser(lastLoginUser);
                cleanOldData();
            }
        }


    }

    /**
     * Deletes the old per-field keys in one synchronous commit, including the key named by
     * SDKConstant.kLoginTypefb, which initData does not read.
     */
    private void cleanOldData() {
        SharedPreferences.Editor editor = PreferencesUtil.getRCPreferenceEdit(context);
        editor.remove("LastLoginName");
        editor.remove("LastUid");
        editor.remove("Token");
        editor.remove(SDKConstant.kLoginTypefb);
        editor.remove("thirdNum");
        editor.remove("third_0");
        editor.remove("FormalBind");
        editor.remove("email");
        editor.remove("status");
        editor.commit();
    }

}
