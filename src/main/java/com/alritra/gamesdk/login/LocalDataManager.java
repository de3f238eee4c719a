/*
 * Keeps the device's logged-in accounts as one JSON array in a single file. Every read parses the
 * whole file anew through getRecords. save and clearTokens read the list, change it and rewrite
 * all of it under the instance lock. save inserts at index 0, so index 0 is the latest account,
 * which getLastLoginInfo and getLastLoginType return. A missing or unreadable file reads as an
 * empty list, and a failed write is only logged.
 */
package com.alritra.gamesdk.login;

import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that logged in on this device, last one first, kept as JSON in the file that
 * SDKWrapper.getDBFolderPath names.
 */
public class LocalDataManager {
    private static final LocalDataManager INS = new LocalDataManager();

    public static LocalDataManager getIns() {
        return INS;
    }

    /**
     * The stored accounts, read from the file each time (it is small and its place is the app's).
     */
    public synchronized List<LocalLoginData> getRecords() {
        List<LocalLoginData> records = new ArrayList<>();
        File file = file();
        if (file.exists()) {
            try {
                // An empty file or a JSON null makes fromJson return null, hence the null check; a
                // parse error lands in the catch.
                List<LocalLoginData> read = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8), new TypeToken<List<LocalLoginData>>() {
                }.getType());
                if (read != null) records.addAll(read);
            } catch (Exception e) {
                // After a read error the list stays empty, so the next save rewrites the file with
                // just the new entry.
                SDKLog.e("local accounts unreadable", e);
            }
        }
        return records;
    }

    public ArrayList<LocalLoginDataWrapper> getLocalList() {
        ArrayList<LocalLoginDataWrapper> list = new ArrayList<>();
        for (LocalLoginData data : getRecords()) {
            LocalLoginDataWrapper wrapper = new LocalLoginDataWrapper();
            wrapper.read(data);
            list.add(wrapper);
        }
        return list;
    }

    public LocalLoginDataWrapper getLastLoginInfo() {
        ArrayList<LocalLoginDataWrapper> list = getLocalList();
        // Returns null when nothing is stored.
        return list.isEmpty() ? null : list.get(0);
    }

    public String getLastLoginType() {
        List<LocalLoginData> list = getRecords();
        return list.isEmpty() ? null : list.get(0).loginType;
    }

    /**
     * Puts the account first, keeping the phone and password already stored for it when the login
     * brings none.
     */
    public synchronized void save(LoginInfo info, String loginType) {
        List<LocalLoginData> list = getRecords();
        LocalLoginData data = new LocalLoginData();
        // Removing inside the for-each works only because the loop breaks right after; going on
        // would throw ConcurrentModificationException. TextUtils.equals also matches two null ids.
        for (LocalLoginData old : list) {
            if (TextUtils.equals(old.id, info.userId)) {
                data = old;
                list.remove(old);
                break;
            }
        }
        data.id = info.userId;
        if (!TextUtils.isEmpty(info.mobile)) data.phone = info.mobile;
        // Unlike phone, the token is overwritten even when it is null or empty.
        data.token = info.token;
        data.loginType = loginType;
        // Epoch milliseconds of this save; the position in the list, not this field, decides which
        // account counts as last.
        data.time = System.currentTimeMillis();
        // Example: stored [B, A], then A logs in: A is removed and put first, giving [A, B]; a new
        // C then gives [C, A, B].
        list.add(0, data);
        write(list);
    }

    /**
     * Forgets the stored tokens, so no account logs in by itself again.
     */
    public synchronized void clearTokens() {
        List<LocalLoginData> list = getRecords();
        for (LocalLoginData data : list) {
            // Only the tokens are cleared; ids, phones and login types stay, so getLocalList still
            // returns every account.
            data.token = null;
        }
        write(list);
    }

    private void write(List<LocalLoginData> list) {
        try {
            File file = file();
            // mkdirs creates the folder on first write; its result is ignored because it is false
            // when the folder already exists.
            file.getParentFile().mkdirs();
            // Files.write truncates and replaces the file, so the list passed in becomes the whole
            // stored state.
            Files.write(file.toPath(), new Gson().toJson(list).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            SDKLog.e("local accounts not written", e);
        }
    }

    private File file() {
        return new File(SDKWrapper.getInstance().getDBFolderPath(SDKWrapper.getInstance().getContext()));
    }
}
