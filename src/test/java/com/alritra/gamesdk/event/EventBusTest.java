/*
 * Checks that EventBus.publish hands data only to the handlers subscribed under that same name, in
 * the order they subscribed. Publishing a name that has no subscribers delivers nothing and does
 * not throw.
 */
package com.alritra.gamesdk.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void deliversByNameToEverySubscriberInOrder() {
        List<String> got = new ArrayList<>();
        EventBus.subscribe("TEST_A", (EventHandler<String>) data -> got.add("first " + data));
        EventBus.subscribe("TEST_A", (EventHandler<String>) data -> got.add("second " + data));
        EventBus.subscribe("TEST_B", (EventHandler<String>) data -> got.add("other " + data));
        EventBus.publish("TEST_A", "x");
        EventBus.publish("TEST_NOBODY", "y");
        assertEquals("[first x, second x]", got.toString());
    }
}
