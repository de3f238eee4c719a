/*
 * Stand-in for Realm's model base class (see Realm.java); its records are always loaded.
 */
package io.realm;

public abstract class RealmObject {

    public boolean load() {
        return true;
    }
}
