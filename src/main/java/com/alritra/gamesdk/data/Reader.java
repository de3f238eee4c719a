package com.alritra.gamesdk.data;

/**
 * A key-value store: writes and clears take effect on commit.
 */
public interface Reader {
    String read(String key);

    Reader write(String key, String value);

    Reader clear(String key);

    void commit();
}
