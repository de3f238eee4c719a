package com.alritra.gamesdk.data;

/**
 * A store of its own ("alritra_kv_isolation_&lt;name&gt;"); one made from an older shared store
 * reads a key it lacks from there.
 */
public class IsolationLocalKVReader extends LocalKVReader {
    private Reader source;

    public IsolationLocalKVReader(String storeName) {
        super("isolation_" + storeName);
    }

    public static Reader fromLocalKVReader(LocalKVReader source, String storeName, String key) {
        IsolationLocalKVReader reader = new IsolationLocalKVReader(storeName + "_" + key);
        reader.source = source;
        return reader;
    }

    @Override
    public synchronized String read(String key) {
        String value = super.read(key);
        return value == null && source != null ? source.read(key) : value;
    }
}
