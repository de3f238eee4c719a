/*
 * Keeps login records in an isolated key-value store. All records are stored as one JSON list
 * under all_login_record, and the most recent user's id under last_login_user_id. The list is
 * parsed once into an in-memory map keyed by userId, and record lookups and changes go through
 * that map after prepareRecordTableIfNeeded. Each save or delete rewrites the whole list. On first
 * load, if the stored version is not "1", the table is trimmed to its newest record and the
 * version is stamped.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamesdk.data.IsolationLocalKVReader;
import com.alritra.gamesdk.data.Reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class YDLoginUserRecordService {

    private static final String CURRENT_VERSION = "1";
    private static final String VERSION = "version";
    private static final String LAST_LOGIN_USER_ID = "last_login_user_id";
    private static final String ALL_LOGIN_RECORD = "all_login_record";
    private Gson gson;
    private final Reader reader;
    /**
     * Null until the first prepareRecordTableIfNeeded call. Because it is keyed by userId, saving
     * a record for an existing user replaces the earlier one.
     */
    private HashMap<String, LoginRecordEntity> mRecordTable;
    public static volatile YDLoginUserRecordService sService;

    private YDLoginUserRecordService() {
        reader = new IsolationLocalKVReader("YDLogin_LoginUserRecord");
    }

    public static YDLoginUserRecordService getInstance() {
        if (sService == null) {
            synchronized (YDLoginUserRecordService.class) {
                if (sService == null) {
                    sService = new YDLoginUserRecordService();
                }
            }
        }
        return sService;
    }

    /**
     * Reads the stored id first; an empty or missing id returns null without loading the table.
     */
    public LoginRecordEntity getLastLoginRecord() {
        String userId = reader.read(LAST_LOGIN_USER_ID);
        if (!TextUtils.isEmpty(userId)) {
            return getLoginRecordByUserId(userId);
        }
        return null;
    }

    public void saveLastLoginRecord(LoginRecordEntity loginRecord) {
        reader.write(LAST_LOGIN_USER_ID, loginRecord.userId).commit();
    }

    public void clearLastLoginRecord() {
        reader.clear(LAST_LOGIN_USER_ID).commit();
    }

    public LoginRecordEntity getLoginRecordByUserId(String userId) {
        prepareRecordTableIfNeeded();
        return mRecordTable.get(userId);
    }

    public List<LoginRecordEntity> getSortedAllLoginRecord() {
        prepareRecordTableIfNeeded();
        List<LoginRecordEntity> sortedList = new ArrayList<>(mRecordTable.values());
        // Newest first: records with times 5 and 9 come out as 9, 5. Collections.sort is stable,
        // so equal times keep the map's iteration order.
        Collections.sort(sortedList, new Comparator<LoginRecordEntity>() {
            @Override
            public int compare(LoginRecordEntity entity1, LoginRecordEntity entity2) {
                if (entity1.lastLoginTime > entity2.lastLoginTime) {
                    return -1;
                } else if (entity1.lastLoginTime == entity2.lastLoginTime) {
                    return 0;
                }
                return 1;
            }
        });
        return sortedList;
    }

    public void saveLoginRecordEntity(LoginRecordEntity entity) {
        prepareRecordTableIfNeeded();
        mRecordTable.put(entity.userId, entity);
        reader.write(ALL_LOGIN_RECORD, getGson().toJson(new ArrayList<>(mRecordTable.values()))).commit();
    }

    public void deleteLoginRecord(LoginRecordEntity entity) {
        prepareRecordTableIfNeeded();
        mRecordTable.remove(entity.userId);
        reader.write(ALL_LOGIN_RECORD, getGson().toJson(new ArrayList<>(mRecordTable.values()))).commit();
        // The last-login pointer is cleared only when it names the deleted user; deleting another
        // account leaves it in place.
        LoginRecordEntity lastEntity = getLastLoginRecord();
        if (lastEntity != null && entity.userId.equals(lastEntity.userId)) {
            //需要删除的是上次登录用户，则清空此字段
            clearLastLoginRecord();
        }
    }

    private String getLocalDataVersion() {
        return reader.read(VERSION);
    }

    private void setLocalDataVersion() {
        reader.write(VERSION, CURRENT_VERSION);
        reader.commit();
    }

    private void prepareRecordTableIfNeeded() {
        if (mRecordTable != null) {
            return;
        }
        mRecordTable = new HashMap<>();
        // When nothing is stored and Gson yields null, the table simply stays empty.
        List<LoginRecordEntity> list = getGson().fromJson((reader.read(ALL_LOGIN_RECORD)), new TypeToken<List<LoginRecordEntity>>() {
        }.getType());
        if (list != null) {
            for (LoginRecordEntity entity : list) {
                mRecordTable.put(entity.userId, entity);
            }
        }
        // Runs only on the first load: the table is built before the version check, so the
        // trimming below works on the full stored list.
        if (!CURRENT_VERSION.equals(getLocalDataVersion())) {
            doUpdate(mRecordTable);
            setLocalDataVersion();
        }
    }

    // 旧版本数据只保留最近一次登录的记录
    private void doUpdate(HashMap<String, LoginRecordEntity> table) {
        // Keeps only the record with the largest lastLoginTime: for times 3, 7 and 5, only the 7
        // survives. On a tie, the strict > keeps the one met first in map order. An empty table
        // writes nothing.
        if (table.size() > 0) {
            List<LoginRecordEntity> list = new ArrayList<>(table.values());
            LoginRecordEntity needToLeaveRecord = list.get(0);
            for (int i = 1; i < list.size(); i++) {
                LoginRecordEntity record = list.get(i);
                if (record.lastLoginTime > needToLeaveRecord.lastLoginTime) {
                    needToLeaveRecord = record;
                }
            }
            table.clear();
            table.put(needToLeaveRecord.userId, needToLeaveRecord);
            reader.write(ALL_LOGIN_RECORD, getGson().toJson(new ArrayList<>(table.values()))).commit();
        }
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public void clearAllLoginRecords() {
        // The map is emptied rather than set to null, so later reads see no records without
        // reparsing storage. The version key stays, so the trimming does not run again.
        if (mRecordTable != null) {
            mRecordTable.clear();
        }
        reader.clear(ALL_LOGIN_RECORD).clear(LAST_LOGIN_USER_ID).commit();
    }
}
