/*
 * Stand-in for GeckoView's GeckoView (org.mozilla.geckoview), with no engine: a plain View that
 * holds the session it shows and draws only its background.
 */
package org.mozilla.geckoview;

import android.content.Context;
import android.view.View;

public class GeckoView extends View {
    private GeckoSession session;

    public GeckoView(Context context) {
        super(context);
    }

    public void setSession(GeckoSession session) {
        this.session = session;
    }

    public GeckoSession releaseSession() {
        GeckoSession released = session;
        session = null;
        return released;
    }

    public GeckoSession getSession() {
        return session;
    }
}
