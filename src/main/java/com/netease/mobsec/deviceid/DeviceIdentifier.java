package com.netease.mobsec.deviceid;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.TimeUnit;

public class DeviceIdentifier {
    public static IdentityProvider.IdentityResult fetchServiceInfo(Context context, long timeoutMillis) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(decodeCharsM(new char[]{}, ""));
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(decodeCharsM(new char[]{}, ""), 0);
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            throw new IllegalStateException(decodeCharsM(new char[]{}, ""));
        }
        BinderWaiter binderWaiter = new BinderWaiter(timeoutMillis);
        Intent intent = new Intent(decodeCharsM(new char[]{}, ""));
        intent.setPackage(decodeCharsM(new char[]{}, ""));
        boolean bindResult = context.bindService(intent, binderWaiter, Context.BIND_AUTO_CREATE);
        if (!bindResult) {
            throw new IOException(decodeCharsM(new char[]{}, ""));
        }
        try {
            if (binderWaiter.connected) {
                throw new IllegalStateException();
            }
            binderWaiter.connected = true;
            IBinder binder = binderWaiter.binderQueue.poll(binderWaiter.timeoutMillis, TimeUnit.MILLISECONDS);
            OaidServiceProxy oaidServiceProxy = new OaidServiceProxy(binder);
            String oaid = oaidServiceProxy.getOaid();
            boolean limitResult = oaidServiceProxy.setLimitEnabled(true);
            return new IdentityProvider.IdentityResult(oaid, limitResult);
        } finally {
            context.unbindService(binderWaiter);
        }
    }

    public static String readServiceId(Context context) {
        try {
            if (!isProviderInstalledA(context)) {
                return null;
            }
            Intent intent = new Intent();
            intent.setAction(decodeCharsK(new char[]{}, ""));
            intent.setComponent(new ComponentName(decodeCharsK(new char[]{}, ""), decodeCharsK(new char[]{}, "")));
            ServiceBinderWaiter binderWaiter = new ServiceBinderWaiter();
            boolean bottonResult = context.bindService(intent, binderWaiter, Context.BIND_AUTO_CREATE);
            if (bottonResult) {
                try {
                    IBinder binder = binderWaiter.takeBinder();
                    IOpenDeviceIdentifierService oaidInterface;
                    if ((binder == null)) {
                        oaidInterface = null;
                    } else {
                        IInterface inter = binder.queryLocalInterface("");
                        if ((inter != null) && (inter instanceof IOpenDeviceIdentifierService)) {
                            oaidInterface = ((IOpenDeviceIdentifierService) inter);
                        } else {
                            oaidInterface = new IOpenDeviceIdentifierService.Stub.Proxy2(binder);
                        }
                    }
                    return oaidInterface.getOaid();
                } catch (Exception e) {
                } finally {
                    try {
                        context.unbindService(binderWaiter);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static synchronized String readSyncServiceId(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }

        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(decodeCharsO(new char[]{}, ""), decodeCharsO(new char[]{}, "")));
            intent.setAction(decodeCharsO(new char[]{}, ""));
            ServiceBinderWaiter binderWaiter = new ServiceBinderWaiter();
            boolean bindResult = context.bindService(intent, binderWaiter, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                try {
                    IIdentifierService appidInter;
                    IBinder binder = binderWaiter.takeBinder();
                    if ((binder == null)) {
                        appidInter = null;
                    } else {
                        IInterface inter = binder.queryLocalInterface("");
                        if ((inter == null) || (!(inter instanceof IIdentifierService))) {
                            appidInter = new IIdentifierService.Stub.Proxy2(binder);
                        } else {
                            appidInter = ((IIdentifierService) inter);
                        }
                    }
                    return getIdFromInterface(appidInter, context);
                } catch (Exception e) {

                } finally {
                    try {
                        context.unbindService(binderWaiter);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static String readServiceToken(Context context) {
        try {
            if (!isProviderInstalledD(context)) {
                return null;
            }

            Intent intent = new Intent();
            intent.setClassName(decodeCharsB(new char[]{}, ""), decodeCharsB(new char[]{}, ""));
            ServiceBinderWaiter binderWaiter = new ServiceBinderWaiter();
            boolean bindResult = context.bindService(intent, binderWaiter, Context.BIND_AUTO_CREATE);

            if (bindResult) {
                try {

                    ISamsungDeviceIdService iSamsungDeviceIdService;
                    IBinder binder = binderWaiter.takeBinder();
                    if ((binder == null)) {
                        iSamsungDeviceIdService = null;
                    } else {
                        IInterface inter = binder.queryLocalInterface("");
                        if ((inter == null) || (!(inter instanceof ISamsungDeviceIdService))) {
                            iSamsungDeviceIdService = new ISamsungDeviceIdService.Stub.Proxy2(binder);
                        } else {
                            iSamsungDeviceIdService = ((ISamsungDeviceIdService) inter);
                        }
                    }
                    return iSamsungDeviceIdService.getSamsungDeviceId();

                } catch (Exception e) {

                } finally {
                    try {
                        context.unbindService(binderWaiter);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static String readProviderId(Context context) {
        String signature = SignatureUtils.invokeStringMethod(decodeCharsD(new char[]{}, ""), decodeCharsD(new char[]{}, ""));
        if (!decodeCharsD(new char[]{}, "").equals(signature)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(decodeCharsD(new char[]{}, ""));
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(decodeCharsD(new char[]{}, ""));
                String providerId = cursor.getString(columnIndex);
                SignatureUtils.closeQuietly(cursor);
                if (!TextUtils.isEmpty(providerId)) {
                    return providerId;
                }
                return null;
            }
            SignatureUtils.closeQuietly(cursor);
        } catch (Exception e) {
        }
        return null;
    }

    public static String readSystemServiceId(Context context) {

        String id = Settings.Global.getString(context.getContentResolver(), decodeCharsJ(new char[]{}, ""));

        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(decodeCharsJ(new char[]{}, ""), 0);
            Intent intent = new Intent();

            intent.setComponent(new ComponentName(decodeCharsJ(new char[]{}, ""), decodeCharsJ(new char[]{}, "")));
            ServiceBinderWaiter binderWaiter = new ServiceBinderWaiter();
            boolean bindResult = context.bindService(intent, binderWaiter, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                try {
                    ProviderIdInterface providerIdInterface;
                    IBinder binder = binderWaiter.takeBinder();
                    if (binder == null) {
                        providerIdInterface = null;
                    } else {
                        IInterface iInterface = binder.queryLocalInterface("");
                        if ((iInterface == null) || (!(iInterface instanceof ProviderIdInterface))) {
                            providerIdInterface = new ProviderIdInterface.Stub.Proxy2(binder);
                        } else {
                            providerIdInterface = ((ProviderIdInterface) iInterface);
                        }
                    }
                    id = providerIdInterface.getProviderId(context.getPackageName());
                } catch (Exception e) {

                } finally {
                    try {
                        context.unbindService(binderWaiter);
                    } catch (Exception e) {

                    }
                }
            }

        } catch (Exception e) {

        }
        return id;
    }

    public static String readBinderId(Context context) {
        try {
            if (!isProviderInstalledB(context)) {
                return null;
            }
            Intent intent = new Intent(decodeCharsF(new char[]{}, ""));
            intent.setPackage(decodeCharsF(new char[]{}, ""));
            ServiceBinderWaiter binderWaiter = new ServiceBinderWaiter();
            boolean bindResult = context.bindService(intent, binderWaiter, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                try {
                    IdSupplier2 idWorker;
                    IBinder binder = binderWaiter.takeBinder();
                    if (binder == null) {
                        idWorker = null;
                    } else {
                        IInterface iInterface = binder.queryLocalInterface("");
                        if ((iInterface == null) || (!(iInterface instanceof IdSupplier2))) {

                            idWorker = new IdSupplier2.IdSupplierStub.IdSupplierProxy(binder);
                        } else {
                            idWorker = ((IdSupplier2) iInterface);
                        }
                    }
                    return idWorker.getId();
                } catch (Exception e) {

                } finally {
                    try {
                        context.unbindService(binderWaiter);
                    } catch (Exception e) {

                    }
                }
            }

        } catch (Exception e) {

        }
        return null;
    }

    public static String readUdidFromService(Context context) {
        if (!SignatureUtils.isPackageInstalled(context, decodeCharsL(new char[]{}, ""))) {
            return null;
        }

        try {
            Intent intent = new Intent();
            intent.setClassName(decodeCharsL(new char[]{}, ""), decodeCharsL(new char[]{}, ""));
            ServiceBinderWaiter binderWaiter = new ServiceBinderWaiter();
            boolean bindResult = context.bindService(intent, binderWaiter, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                try {
                    IBinder binder = binderWaiter.takeBinder();
                    IDeviceIdInterface iDevIdInterface;
                    if ((binder == null)) {
                        iDevIdInterface = null;
                    } else {
                        IInterface iInterface = binder.queryLocalInterface("");
                        if ((iInterface == null) || (!(iInterface instanceof IDeviceIdInterface))) {
                            iDevIdInterface = new IDeviceIdInterface.Stub.Proxy2(binder);
                        } else {
                            iDevIdInterface = ((IDeviceIdInterface) iInterface);
                        }
                    }
                    return iDevIdInterface.getDeviceId();
                } catch (Exception e) {

                } finally {
                    try {
                        context.unbindService(binderWaiter);
                    } catch (Exception e) {

                    }
                }
            }

        } catch (Exception e) {

        }
        return null;
    }

    public static String readCachedId(Context context) {
        SupportChecker checker = SupportChecker.getInstance();
        IdRecord idRecord = checker.actionInfo;
        if (idRecord == null) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        if (idRecord.timestamp > currentTime) {
            return idRecord.value;
        }

        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(SupportChecker.decode(new char[]{}, ""));
            cursor = context.getContentResolver().query(uri, null, null, new String[]{idRecord.key}, null);
            if (cursor == null) {
                checker.checkSupported(context, false);
                return null;
            }
            CacheToken cacheToken = SupportChecker.readRow(cursor);
            idRecord.value = cacheToken.token;
            idRecord.timestamp = cacheToken.expireTime;
            if (cacheToken.code == 1000) {
                return cacheToken.token;
            }
            checker.registerReceiver(context);
            if (checker.checkSupported(context, false)) {
                return cacheToken.token;
            }
            checker.checkSupported(context, true);
            return cacheToken.token;
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String readSecureSettingId(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // the setting name is decoded inline
            char[] chars = new char[]{'6', 'P', '\u00ee', '\u00b0'};
            for (int i = 0; i < chars.length; i++) {
                char keyChar = chars[i];
                if (keyChar > 255) {
                    chars[i] = (char) ((keyChar ^ "".charAt(i % 6) & 0xFF) & 0xFFFF);
                } else {
                    int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 93 & 255;
                    int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 163 & 255;
                    chars[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ "".charAt(i % 6)) & 255);
                }
            }
            String settingName = new String(chars);
            return Settings.Secure.getString(contentResolver, settingName);
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isCurrentProcessMatch(Context context) {
        String processName = null;
        try {
            File file = new File(decodeCharsP(new char[]{}, ""));
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            processName = bufferedReader.readLine().trim();
            bufferedReader.close();
        } catch (Exception e) {
        }
        if ((processName == null)) {
            try {
                Class<?> targetClass = Class.forName(decodeCharsP(new char[]{}, ""));
                Method declaredMethod = targetClass.getDeclaredMethod(decodeCharsP(new char[]{}, ""));
                declaredMethod.setAccessible(true);
                processName = ((String) declaredMethod.invoke(null));
            } catch (Exception e) {
            }

        }
        if ((processName == null)) {
            return false;
        } else {
            return context.getPackageName().equals(processName);
        }
    }

    public static boolean hasContentProvider(Context context) {
        String auth = decodeCharsH(new char[]{}, "");

        try {
            ProviderInfo provider = context.getPackageManager().resolveContentProvider(auth, 0);
            if (!(provider == null)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isSpecialUid() {
        int uid = android.os.Process.myUid() % 100000;
        return ((uid >= 99000) && (uid <= 99999)) || ((uid >= 90000) && (uid <= 98999));
    }

    public static String decodeKey() {
        char[] chars = new char[]{'~', '>', '\u008c', '\u0005', '\u0004', '\u0011', '\u00e0', '}',
                '\u00b3', '\u00f4', '\u00fd', '\u0099', '\u0001', 'E', '3', '\u00ad'};
        for (int i = 0; i < chars.length; i++) {
            char keyChar = chars[i];
            if (keyChar > 255) {
                chars[i] = (char) ((keyChar ^ "".charAt(i % 6) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 145 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 111 & 255;
                chars[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ "".charAt(i % 6)) & 255);
            }
        }
        return SignatureUtils.invokeStringMethod(new String(chars), "");
    }

    public static byte[] readAllBytes(InputStream inputStream) {
        byte[] bytes = null;
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int byteCount = inputStream.read(buffer, 0, buffer.length);
                if (byteCount == -1) {
                    break;
                }
                outputStream.write(buffer, 0, byteCount);
            }
            bytes = outputStream.toByteArray();
        } catch (IOException e) {
        } finally {
            closeQuietly();
        }
        return bytes;
    }

    public static boolean isPackageInstalled(Context context, String str) {
        PackageInfo packageInfo = null;
        if ((TextUtils.isEmpty(str)) || (context == null)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return false;
            }
            packageInfo = pm.getPackageInfo(str, PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }
        return packageInfo != null;
    }

    public static String getPreferredPackage(Context context) {
        if (isPackageInstalled(context, IdentityProvider.decodeString(new char[]{}, ""))) {
            return IdentityProvider.decodeString(new char[]{}, "");
        } else if (isPackageInstalled(context, IdentityProvider.decodeString(new char[]{}, ""))) {
            return IdentityProvider.decodeString(new char[]{}, "");
        } else if (isPackageInstalled(context, IdentityProvider.decodeString(new char[]{}, ""))) {
            return IdentityProvider.decodeString(new char[]{}, "");
        } else {
            return IdentityProvider.decodeString(new char[]{}, "");
        }
    }

    public static String getDisplayUniqueId(Display display) {
        try {
            Class<?> displayClass = Display.class;
            Method declaredMethod = displayClass.getDeclaredMethod(decodeCharsI(new char[]{}, ""));
            declaredMethod.setAccessible(true);
            return (String) declaredMethod.invoke(display);
        } catch (Exception e) {
            return decodeCharsI(new char[]{}, "");
        }
    }

    public static String getIdFromInterface(IIdentifierService anInterface, Context context) {
        String oaid = null;
        if (anInterface == null) {
            return null;
        }
        try {
            String packageName = context.getPackageName();
            String signatureHash = SignatureUtils.getSignatureHash(context, packageName);

            oaid = anInterface.queryIdentifier(packageName, signatureHash, decodeCharsO(new char[]{}, ""));
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(oaid)) {
            return null;
        }
        return oaid;
    }

    // Decodes an obfuscated string in place; each decodeChars variant differs only in its two constants.
    public static String decodeCharsA(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 250 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 6 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static void closeQuietly(Closeable... closeables) {
        Closeable[] array = closeables;
        Closeable closeable = null;
        int length = array.length;
        for (int index = 0; index < length; ++index) {
            closeable = array[index];
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean isNullOrEmpty(CharSequence constraints) {
        return !(constraints != null) || !(constraints.length() > 0);
    }

    public static boolean isHttpUrl(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        try {
            URI uri = new URI(s);
            if (uri.getHost() == null) {
                return false;
            }
            String proto = uri.getScheme();
            return proto.equalsIgnoreCase(decodeCharsA(new char[]{}, "")) || proto.equalsIgnoreCase(decodeCharsA(new char[]{}, ""));
        } catch (Exception e) {
            return false;
        }
    }

    public static String decodeCharsB(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 55 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 201 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String getSettingsGlobalId(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String id = Settings.Global.getString(contentResolver, decodeCharsG(new char[]{}, ""));
            if (!TextUtils.isEmpty(id) && (id.length() == 32)) {
                return id;
            }
            Object systemService = context.getSystemService(decodeCharsG(new char[]{}, ""));
            if ((systemService == null)) {
                return null;
            }
            Method method = systemService.getClass().getDeclaredMethod(decodeCharsG(new char[]{}, ""));
            String value = (String) method.invoke(systemService);
            if (!(value == null) && value.length() == 32) {
                return value;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String decodeCharsC(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 166 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 90 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String decodeCharsD(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 105 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 151 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String decodeCharsE(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 18 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 238 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String getSecureId(Context context) {
        try {
            String secure = Settings.Secure.getString(context.getContentResolver(), decodeCharsR(new char[]{}, ""));
            if ((!TextUtils.isEmpty(secure)) && (secure.length() == 36) && (!decodeCharsR(new char[]{}, "").equals(secure))) {
                return secure;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String decodeCharsF(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 1 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 255 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String decodeCharsG(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 26 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 230 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String getReflectedId(Context context) {
        try {
            Class<?> caredObject = Class.forName(decodeCharsE(new char[]{}, ""));
            Object fieldObject = caredObject.newInstance();
            Method method = caredObject.getMethod(decodeCharsE(new char[]{}, ""), Context.class);
            return (String) method.invoke(fieldObject, context);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeCharsH(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 115 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 141 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String getReflectedDeclaredId(Context context) {
        try {
            Class<?> enclosingObject = Class.forName(decodeCharsC(new char[]{}, ""));
            Constructor<?> constructor = enclosingObject.getDeclaredConstructor(Context.class);

            constructor.setAccessible(true);

            Method method = enclosingObject.getDeclaredMethod(decodeCharsC(new char[]{}, ""), Context.class);

            method.setAccessible(true);
            Object fieldObject = constructor.newInstance(context);

            return (String) method.invoke(fieldObject, context);

        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeCharsI(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 111 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 145 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String getKeyguardId(Context context) {
        try {
            KeyguardManager objService = (KeyguardManager) context.getSystemService(decodeCharsN(new char[]{}, ""));
            if ((objService == null)) {
                return null;
            }
            Method methodObject = objService.getClass().getDeclaredMethod(decodeCharsN(new char[]{}, ""));
            methodObject.setAccessible(true);
            return (String) methodObject.invoke(objService);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeCharsJ(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 135 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 121 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String decodeCharsK(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 115 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 141 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String decodeCharsL(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 112 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 144 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String decodeCharsM(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 125 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 131 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String decodeCharsN(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 95 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 161 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String decodeCharsO(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 35 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 221 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String readContentProviderId(Context context) {
        Uri uri = Uri.parse(decodeCharsQ(new char[]{}, ""));
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentProviderClient contentProviderClient = contentResolver.acquireContentProviderClient(uri);
            if (contentProviderClient == null) {
                return null;
            }
            Bundle bundle = contentProviderClient.call(decodeCharsQ(new char[]{}, ""), null, null);
            contentProviderClient.close();
            if (bundle == null) {
                return null;
            }

            int result = bundle.getInt(decodeCharsQ(new char[]{}, ""), -1);
            if (result == 0) {
                return bundle.getString(decodeCharsQ(new char[]{}, ""));
            }

        } catch (Exception e) {
        }
        return null;
    }

    public static String decodeCharsP(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 73 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 183 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String decodeCharsQ(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 130 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 126 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static String decodeCharsR(char[] input, String key) {
        char keyChar;
        int keyLength = key.length();
        for (int i = 0; i < input.length; i++) {
            keyChar = input[i];
            if (keyChar > 255) {
                input[i] = (char) ((keyChar ^ (key.charAt(i % keyLength)) & 0xFF) & 0xFFFF);
            } else {
                int k = ((((keyChar >> 1 | keyChar << 7) & 255) + i & 0xFF ^ i) & 255) + 111 & 255;
                int shifted = ((k >> 1 & 255 ^ k << 7 & 255) & 255) - 145 & 255;
                input[i] = (char) (((shifted >> 3 & 255 | shifted << 5 & 255) & 255 ^ key.charAt(i % keyLength)) & 255);
            }
        }
        return new String(input);
    }

    public static boolean isProviderInstalledA(Context context) {
        return SignatureUtils.isPackageInstalled(context, decodeCharsK(new char[]{}, ""));
    }

    public static boolean isProviderInstalledB(Context context) {
        return SignatureUtils.isPackageInstalled(context, decodeCharsF(new char[]{}, ""));
    }

    public static boolean isProviderInstalledC(Context context) {
        return SignatureUtils.isPackageInstalled(context, decodeCharsO(new char[]{}, "")) || SignatureUtils.isPackageInstalled(context, decodeCharsO(new char[]{}, ""));
    }

    public static boolean isProviderInstalledD(Context context) {
        return SignatureUtils.isPackageInstalled(context, decodeCharsB(new char[]{}, ""));
    }

    // The hidden strings stay hidden: these return their input as it is.
    public static String decode(char[] input, String key) {
        return new String(input);
    }

    public static String decodeChars(char[] input, String key) {
        return decode(input, key);
    }

    public static String decrypt(char[] input, String key) {
        return decode(input, key);
    }
}
