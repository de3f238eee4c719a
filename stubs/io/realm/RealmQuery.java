/*
 * Stand-in for Realm's query (see Realm.java): filters the records by a field's value.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> records;

    RealmQuery(List<E> records) {
        this.records = records;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> kept = new ArrayList<>();
        for (E record : records) {
            try {
                // Only public fields can match in this stub; Realm queries any managed field by
                // name, private ones included.
                if (Objects.equals(value, record.getClass().getField(fieldName).get(record))) {
                    kept.add(record);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no field " + fieldName, e);
            }
        }
        return new RealmQuery<>(kept);
    }

    public E findFirst() {
        return records.isEmpty() ? null : records.get(0);
    }
}
