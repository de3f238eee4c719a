/*
 * Pay dialogs that place a subclass's content inside a shared frame holding the product name and
 * price. getContentView inflates the frame and has the subclass build its view into the "content"
 * container; bindView later hands that same view back to the subclass. bindView depends on
 * getContentView having run first, since it passes on the view stored there.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A pay dialog: the product's name and price over the subclass's content (layout sdk_dialog_pay,
 * with the close button sdk_image_close).
 */
public abstract class AlriTraPayDialog extends AlriTraDialog {
    private View subView;

    public AlriTraPayDialog(Context context) {
        super(context);
    }

    public AlriTraPayDialog(Context context, int theme) {
        super(context, theme);
    }

    public AlriTraPayDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected abstract View onCreateSubView(LayoutInflater layoutInflater, RelativeLayout content);

    protected abstract void onSubViewCreated(View view);

    @Override
    protected View getContentView() {
        View frame = getLayoutInflater().inflate(getLayoutId("sdk_dialog_pay"), null);
        // The subclass receives the container to fill or use as a parent; whatever it returns is
        // kept for onSubViewCreated.
        subView = onCreateSubView(getLayoutInflater(), (RelativeLayout) frame.findViewById(getId("content")));
        return frame;
    }

    @Override
    protected void bindView() {
        onSubViewCreated(subView);
    }

    public void setGoodsName(String name) {
        ((TextView) findViewById("goods_name")).setText(name);
    }

    public void setGoodsPrice(String price) {
        ((TextView) findViewById("goods_price")).setText(price);
    }
}
