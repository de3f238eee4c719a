/*
 * Stand-in for Realm (io.realm), the object database BindMobilePresenter reads. The served Realm
 * needs its own Gradle plugin and native library and can't run here. This one has only the called
 * members and answers from the store the SDK keeps itself: LocalLoginData from LocalDataManager's
 * account file.
 */
package io.realm;

import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.model.LocalLoginData;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class Realm implements Closeable {

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> all = new ArrayList<>();
        if (clazz == LocalLoginData.class) {
            for (LocalLoginData data : LocalDataManager.getIns().getRecords()) {
                all.add(clazz.cast(data));
            }
        }
        return new RealmQuery<>(all);
    }

    @Override
    public void close() {
    }
}
