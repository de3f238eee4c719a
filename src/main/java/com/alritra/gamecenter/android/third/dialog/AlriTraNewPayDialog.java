/*
 * Shows a payment-method picker for one product and passes the chosen pay type back to the caller.
 * The constructor copies the product's pay types. getContentView inflates a landscape or portrait
 * layout and splits the types into an initial list (visible types up to a per-orientation limit)
 * and a folded list. It also fixes the grid's column count and the dialog width, then wires the
 * item, pay and "see more" clicks. refreshViewHeight sizes the grid and toggles dividers from the
 * folded/expanded state, and show() later applies the width to the window. While views are built,
 * the screen density is temporarily replaced by one scaled from a design width.
 */
package com.alritra.gamecenter.android.third.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.view.NewPayUIItemLandscapeView;
import com.alritra.gamecenter.android.third.view.NewPayUIItemPortraitView;
import com.alritra.gamecenter.android.third.view.NewPayUIItemView;
import com.alritra.gamesdk.api.AiHelpApi;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.dialog.view.AlriTraDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.model.HelpShowParam;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The selection (selectedPayType) is shared by the item clicks, the "see more" click and the
 * adapter's highlight, so every change to it is followed by updatePayButtonState and a grid
 * refresh.
 */
public class AlriTraNewPayDialog extends AlriTraDialog {
    private static final String TAG = "AlriTraNewPayDialog";
    private View root = null;
    private PayType selectedPayType;
    private ImageView ivAiHelper;
    private TextView tvProdName, tvProdPrice;
    private TextView btnPayButton;
    private GridView gridViewTypes;
    private View vSeeMore;
    /**
     * Set to true only by the "see more" click and never reset; item views receive it to draw
     * their dividers.
     */
    private boolean showMore = false;
    /**
     * Rebuilt by preparePayTypes: visible types up to getCountWhenNotShowMore(), in source order.
     */
    private final List<PayType> initialPayTypes = new ArrayList<>();
    /**
     * Everything not in initialPayTypes: visible types beyond the limit plus every invisible type,
     * so hidden types appear after "see more".
     */
    private final List<PayType> foldedPayTypes = new ArrayList<>();
    private final List<PayType> allPayTypes;
    private final PayType defaultPayType;
    private final SDKDialog.More onPayTypeClickListener;
    private final PayEventData.PayData payData;
    /**
     * Dialog width in px chosen in getContentView and applied in show(); it stays 0 until
     * getContentView has run.
     */
    private int widowWidth;
    // 分割线
    private View vSpaceBetweenProdAndPayList, vSpaceBetweenPayListAndSeeMore, vSpaceBetweenSeeMoreAndPayButton;
    private int itemWidth, itemHeight;
    private int gridViewHeightInSingleRow;
    private int gridViewHeightInDoubleRow;
    private int gridViewHeightInSeeMore;
    private boolean isLandscape = false;
    private final PayTypeAdapter adapter;
    /**
     * Original display metrics saved by setCustomDensity and written back by resetDensity; each
     * set call must be paired with a reset, or a second set would save the already-overridden
     * values.
     */
    private float density, scaledDensity;
    private int densityDpi;

    // 竖屏支付界面弹窗宽度 单位dp
    private static final int DIALOG_WIDTH_SINGLE_PORTRAIT = 424;
    // 横屏支付界面弹窗宽度 单位dp
    private static final int DIALOG_WIDTH_SINGLE = 424;
    private static final int DIALOG_WIDTH_MORE = 521;

    // 横屏不显示更多支付时允许显示的最大支付项目
    private final int PAY_TYPE_COUNT_WHEN_NOT_SHOW_MORE = 4;
    private final int PAY_TYPE_COUNT_WHEN_NOT_SHOW_MORE_PORTRAIT = 3;
    // 竖屏支付项目和Item高度 单位dp
    private static final int PAY_TYPE_HEIGHT_PORTRAIT = 58;
    // 横屏支付项目和Item高度 单位dp
    private static final int PAY_TYPE_HEIGHT = 78;
    /**
     * Only landscape item views use this fixed width; portrait items stretch to the grid width.
     */
    private static final int PAY_TYPE_WIDTH = 227;
    // 竖屏支付界面UI设计基准尺寸 单位px
    private static final float UI_DESIGN_WIDTH_PORTRAIT = 499f;
    // 横屏支付界面UI设计基准尺寸 单位px
    private static final float UI_DESIGN_WIDTH = 1080f;

    public AlriTraNewPayDialog(Context context, PayEventData.PayData payData, PayType defaultPayType,
                             SDKDialog.More onPayTypeClickListener) {
        // The dialog style is looked up through the SDK wrapper's activity rather than the passed
        // context.
        super(context, ResourceUtil.getStyleId(SDKWrapper.getInstance().getAct(), "sdk_dialog_style"));
        this.payData = payData;
        // A separate copy, so the dialog's ordering and counts do not follow later changes to
        // productInfo.types.
        this.allPayTypes = new ArrayList<>(payData.productInfo.types);
        this.defaultPayType = defaultPayType;
        this.onPayTypeClickListener = onPayTypeClickListener;
        adapter = new PayTypeAdapter();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Configuration cfg = getContext().getResources().getConfiguration();
        // Orientation is read once here and decides the layout, the limits, the sizes and the
        // density formula for the dialog's lifetime.
        this.isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The metrics are overridden only for the duration of super.onCreate and restored right
        // after, so views created during that call see the design-scaled density while the rest of
        // the app keeps the original.
        setCustomDensity(getContext());
        super.onCreate(savedInstanceState);
        resetDensity(getContext());
    }

    @Override
    public void show() {
        // super.show() runs first so the window and decor view exist; zeroing decor padding makes
        // the visible width exactly widowWidth, and any failure is logged and the default size
        // kept.
        super.show();
        try {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            SDKLog.d(TAG, "windowWidth:" + widowWidth);
            setSize(widowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View getContentView() {
        //根据横竖屏选择不同的布局
        int layoutId = isLandscape ? getLayoutId("sdk_dialog_new_pay") : getLayoutId("sdk_dialog_new_pay_portrait");
        root = getLayoutInflater().inflate(layoutId, null);
        ivAiHelper = root.findViewById(ResourceUtil.getId(getContext(), "iv_ty_sdk_pay_new_helper"));
        tvProdName = root.findViewById(ResourceUtil.getId(getContext(), "tv_ty_sdk_pay_new_name"));
        tvProdPrice = root.findViewById(ResourceUtil.getId(getContext(), "tv_ty_sdk_pay_new_price"));
        btnPayButton = root.findViewById(ResourceUtil.getId(getContext(), "btn_ty_sdk_pay_new_submit_pay"));
        gridViewTypes = root.findViewById(ResourceUtil.getId(getContext(), "gv_ty_sdk_pay_new_item_container"));
        vSeeMore = root.findViewById(ResourceUtil.getId(getContext(), "vg_ty_sdk_pay_new_see_more"));
        vSpaceBetweenProdAndPayList = root.findViewById(ResourceUtil.getId(getContext(), "v_ty_sdk_pay_new_item_between_prod_list"));
        vSpaceBetweenPayListAndSeeMore = root.findViewById(ResourceUtil.getId(getContext(), "v_ty_sdk_pay_new_item_between_list_see_more"));
        vSpaceBetweenSeeMoreAndPayButton = root.findViewById(ResourceUtil.getId(getContext(), "v_ty_sdk_pay_new_item_between_see_more_pay"));
        setAiHelper();
        preparePayTypes();

        tvProdName.setText(payData.productInfo.prodName);
        tvProdPrice.setText(payData.productInfo.prodPrice);
        itemWidth = ResourceUtil.dpToPx(getContext(), PAY_TYPE_WIDTH);
        itemHeight = ResourceUtil.dpToPx(getContext(), isLandscape ? PAY_TYPE_HEIGHT : PAY_TYPE_HEIGHT_PORTRAIT);
        // The column decision uses the total type count, not the initial count: a single type in
        // landscape gets a centered one-column grid and the narrow 424dp width, and two or more
        // get two columns, 10dp apart, at 521dp.
        int count = allPayTypes.size();
        ViewGroup.LayoutParams lp = gridViewTypes.getLayoutParams();
        if (isLandscape) {
            if (count == 1) {
                gridViewTypes.setNumColumns(1);
                gridViewTypes.setGravity(Gravity.CENTER);
                widowWidth = ResourceUtil.dpToPx(getContext(), DIALOG_WIDTH_SINGLE);
            } else {
                gridViewTypes.setNumColumns(2);
                gridViewTypes.setHorizontalSpacing(ResourceUtil.dpToPx(getContext(), 10f));
                widowWidth = ResourceUtil.dpToPx(getContext(), DIALOG_WIDTH_MORE);
            }
        } else {
            gridViewTypes.setNumColumns(1);
            widowWidth = ResourceUtil.dpToPx(getContext(), DIALOG_WIDTH_SINGLE_PORTRAIT);
        }
        if (isLandscape) {
            gridViewHeightInSingleRow = ResourceUtil.dpToPx(getContext(), PAY_TYPE_HEIGHT);
            // Two landscape rows are twice one row, e.g. 78dp becomes 156dp; portrait never sets
            // this value, and only landscape branches read it.
            gridViewHeightInDoubleRow = gridViewHeightInSingleRow << 1;
            // Fixed heights for the expanded list (215dp landscape, 234dp portrait) cap the grid
            // so longer lists scroll inside it.
            gridViewHeightInSeeMore = ResourceUtil.dpToPx(getContext(), 215);
        } else {
            gridViewHeightInSingleRow = ResourceUtil.dpToPx(getContext(), PAY_TYPE_HEIGHT_PORTRAIT);
            gridViewHeightInSeeMore = ResourceUtil.dpToPx(getContext(), 234);
        }
        gridViewTypes.setLayoutParams(lp);
        gridViewTypes.setAdapter(adapter);
        // 支付方式选择响应
        gridViewTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //当点击某一支付方式时将其设为选中的支付方式
                // The tapped item becomes the selection; notifyDataSetChanged redraws every item
                // so the highlight moves.
                selectedPayType = (PayType) adapter.getItem(position);
                updatePayButtonState();
                adapter.notifyDataSetChanged();
            }
        });
        //利用适配器填充view
        adapter.setData(new ArrayList<>(initialPayTypes));
        updatePayButtonState();
        //支付按钮点击
        setDebounceOnClickListener(btnPayButton, new Runnable() {
            @Override
            public void run() {
                // Does nothing without a selection; otherwise writes the selection into the shared
                // payData before handing it to the listener.
                if (null != selectedPayType) {
                    payData.payType = selectedPayType;
                    if (onPayTypeClickListener != null)
                        onPayTypeClickListener.onButtonClick(AlriTraNewPayDialog.this, payData);
                }
            }
        });
        vSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding shows initial types first, then folded ones; if nothing was selected
                // (no visible types), the default type is picked when present, else the first
                // entry.
                showMore = true;
                List<PayType> newTypes = new ArrayList<>(initialPayTypes);
                newTypes.addAll(foldedPayTypes);
                if (null == selectedPayType && !newTypes.isEmpty()) {
                    selectedPayType = (null != defaultPayType) && newTypes.contains(defaultPayType) ? defaultPayType : newTypes.get(0);
                }
                adapter.setData(newTypes);
                updatePayButtonState();
                refreshViewHeight(newTypes.size(), true);
                // Scrolls to the last entry so the newly revealed folded types come into view.
                gridViewTypes.smoothScrollToPosition(newTypes.size() - 1);
            }
        });
        refreshViewHeight(initialPayTypes.size(), showMore);
        return root;
    }

    //准备填充支付方式view
    private void preparePayTypes() {
        // 每次执行方法清空列表
        initialPayTypes.clear();
        foldedPayTypes.clear();
        int showCount = 0;
        for (PayType payType : allPayTypes) {
            // Example in landscape with six types where the second is invisible: types 1, 3, 4 and
            // 5 go to initial, and types 2 and 6 are folded.
            if (payType.isVisible() && showCount < getCountWhenNotShowMore()) {
                initialPayTypes.add(payType);
                showCount++;
            } else {
                foldedPayTypes.add(payType);
            }
        }
        // The default type is preselected only when it is among the initial ones; a folded default
        // is not preselected here.
        if (null != defaultPayType && initialPayTypes.contains(defaultPayType)) {
            selectedPayType = defaultPayType;
        } else if (!initialPayTypes.isEmpty()) {
            selectedPayType = initialPayTypes.get(0);
        } else {
            selectedPayType = null;
        }
    }
    //更新支付按钮状态
    private void updatePayButtonState() {
        btnPayButton.setEnabled(selectedPayType != null);
    }
    //设置防抖点击监听
    private void setDebounceOnClickListener(View view, final Runnable runnable) {
        // A one-element array lets the anonymous listener update the timestamp.
        final long[] lastClickTime = {0};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTimeMillis = System.currentTimeMillis();
                // Starting at 0, the first tap always runs. The timestamp is refreshed on every
                // tap, even ignored ones, so taps at 0, 800, 1500 and 2600 ms run the action only
                // at 0 and 2600.
                if (currentTimeMillis - lastClickTime[0] > 1000) {
                    runnable.run();
                }
                lastClickTime[0] = currentTimeMillis;
            }

        });
    }

    private void setAiHelper() {
        // Global settings are read first; non-empty values from the request's extra map override
        // them.
        String entranceId = SDKWrapper.getInstance().getStringData("aihelp_pay_entrance_id");
        String disablePayEntrance = SDKWrapper.getInstance().getStringData("aihelp_disable_pay_entrance");
        String welcomeMsg = "";

        if (null != payData.payReq && null != payData.payReq.extra) {
            HashMap<String, String> extra = payData.payReq.extra;
            String newEntranceId = extra.get("aihelp_pay_entrance_id");
            if (!TextUtils.isEmpty(newEntranceId)) {
                entranceId = newEntranceId;
            }
            String newDisablePayEntrance = extra.get("aihelp_disable_pay_entrance");
            if (!TextUtils.isEmpty(newDisablePayEntrance)) {
                disablePayEntrance = newDisablePayEntrance;
            }
            // The welcome message comes only from the request extra; without a payReq or extra it
            // stays an empty string.
            welcomeMsg = extra.get("aihelp_pay_entrance_welcome_msg");
        }
        // 关闭aihelp图标的显示
        ivAiHelper.setVisibility(View.GONE);

        // 已设置图标点击回调时直接使用该回调
        if (null != AiHelpApi.getInstance().getOnClickAihelpIconInSDK()) {
            ivAiHelper.setVisibility(View.VISIBLE);
            ivAiHelper.setOnClickListener(AiHelpApi.getInstance().getOnClickAihelpIconInSDK());
        } else if (!"true".equalsIgnoreCase(disablePayEntrance) && !TextUtils.isEmpty(entranceId) && AiHelpApi.getInstance
                ().isSupportAiHelper()) {
            ivAiHelper.setVisibility(View.VISIBLE);
            // Captured into final locals for the anonymous listener.
            final String finalEntranceId = entranceId;
            final String finalWelcomeMsg = welcomeMsg;
            ivAiHelper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AiHelpApi.getInstance().show(HelpShowParam.newBuilder().withEntranceId(finalEntranceId)
                            .withWelcomeMsg(finalWelcomeMsg).build());
                }
            });
        }

    }

    private void refreshViewHeight(int showCount, boolean showAllTypes) {
        // True when nothing is folded, i.e. every type fits in the initial list.
        boolean isOnlyPayTypeCountsOverLimit = foldedPayTypes.isEmpty();
        // 分割线1：当支付方式总数超过限制时，点击查看更多后不显示
        vSpaceBetweenProdAndPayList.setVisibility(isOnlyPayTypeCountsOverLimit || !showAllTypes ? View.VISIBLE : View.GONE);
        int listHeight = 0;
        if (isLandscape) {
            // Landscape heights: no items give 0, 1 or 2 items one row, a collapsed list or an
            // expanded list of at most 4 items two rows, and more than 4 expanded items the 215dp
            // scroll area.
            if (showCount != 0) {
                if (showCount < 3) {// 仅一行
                    listHeight = gridViewHeightInSingleRow;
                } else if (showAllTypes) {
                    if (showCount <= getCountWhenNotShowMore()) {
                        listHeight = gridViewHeightInDoubleRow;
                    } else {
                        listHeight = gridViewHeightInSeeMore;
                    }
                } else {
                    listHeight = gridViewHeightInDoubleRow;
                }
            }
        } else {
            // Portrait heights are rows times 58dp up to the limit. With 5 types, the collapsed
            // list is 3 rows (174dp), and after "see more" it becomes the fixed 234dp area.
            if (showCount == 0) {
                listHeight = 0;
            } else if (showCount < getCountWhenNotShowMore()) {
                listHeight = gridViewHeightInSingleRow * showCount;
            } else {
                if (showAllTypes) {
                    if (showCount <= getCountWhenNotShowMore()) {
                        listHeight = gridViewHeightInSingleRow * showCount;
                    } else {
                        listHeight = gridViewHeightInSeeMore;
                    }
                } else {
                    listHeight = gridViewHeightInSingleRow * getCountWhenNotShowMore();
                }
            }
        }
        ViewGroup.LayoutParams ll = gridViewTypes.getLayoutParams();
        ll.height = listHeight;
        gridViewTypes.setLayoutParams(ll);

        // 查看更多的按钮只有支付方式总数超过限制值且没有选择显示所有支付方式才显示，否则不显示
        vSeeMore.setVisibility(!isOnlyPayTypeCountsOverLimit && !showAllTypes ? View.VISIBLE : View.GONE);
        // 分割线2横屏仅在没有折叠支付方式时显示，竖屏则在显示更多的情况下不显示
        if (isLandscape) {
            // Landscape: divider 2 shows only when nothing is folded, and divider 3 only after
            // expanding a list that had folded types.
            vSpaceBetweenPayListAndSeeMore.setVisibility(isOnlyPayTypeCountsOverLimit ? View.VISIBLE : View.GONE);
            // 分割线3横屏仅在显示更多的情况下显示
            vSpaceBetweenSeeMoreAndPayButton.setVisibility((isOnlyPayTypeCountsOverLimit || !showAllTypes) ? View.GONE : View.VISIBLE);
        } else {
            vSpaceBetweenPayListAndSeeMore.setVisibility(showAllTypes ? View.GONE : View.VISIBLE);
            // 竖屏下PayButton 上方有两条分割，如果只有一条线，需要隐藏第二条
            vSpaceBetweenSeeMoreAndPayButton.setVisibility(View.VISIBLE);
            // This second divider may be absent from the layout, hence the null check; it shows
            // when nothing is folded or the list is expanded.
            View view = root.findViewById(ResourceUtil.getId(getContext(), "v_ty_sdk_pay_new_item_between_see_more_pay_2"));
            SDKLog.d("view == null :" + (view == null));
            if (null != view) {
                view.setVisibility((isOnlyPayTypeCountsOverLimit || showAllTypes) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void bindView() {
        // Closing the dialog only forwards onClose to the listener; no pay type is reported.
        bindCloseBtn(AlriTraNewPayDialog.this, "iv_ty_sdk_pay_new_close", new SDKDialog.Base() {
            @Override
            public void onClose() {
                if (onPayTypeClickListener != null) {
                    onPayTypeClickListener.onClose();
                }
            }
        });
    }

    /**
     * Renders whichever list setData last received, marking the entry equal to selectedPayType as
     * selected.
     */
    class PayTypeAdapter extends BaseAdapter {
        private List<PayType> datas = new ArrayList<PayType>();

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the list can be replaced wholesale.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewPayUIItemView view;
            if (convertView == null) {
                // New item views are built under the design-scaled density, restored right after,
                // so they match the dialog's scale; recycled views skip this and are only rebound.
                setCustomDensity(getContext());
                GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
                if (isLandscape) {
                    view = new NewPayUIItemLandscapeView(parent.getContext());
                    gridLayoutParams.width = itemWidth;
                    gridLayoutParams.height = itemHeight;
                } else {
                    view = new NewPayUIItemPortraitView(parent.getContext());
                    // -1 is MATCH_PARENT, so portrait items fill the single column.
                    gridLayoutParams.width = -1;
                    gridLayoutParams.height = itemHeight;
                }
                view.setLayoutParams(gridLayoutParams);
                SDKLog.d("SDKLOG", "getView, view paytype:" + datas.get(position).paytype);
                resetDensity(getContext());
            } else {
                view = (NewPayUIItemView) convertView;
            }
            view.setPayData(datas.get(position));
            view.setSelectedCurrentPayType(datas.get(position).equals(selectedPayType));
            // Dividers are computed from the total type count, not the number of rows shown.
            view.setDivideUI(showMore, position, allPayTypes.size());
            return view;
        }

        /**
         * Keeps the given list by reference, so callers pass fresh lists.
         */
        public void setData(List<PayType> payDatas) {
            this.datas = payDatas;
            notifyDataSetChanged();
        }
    }

    private void setCustomDensity(Context context) {
        final DisplayMetrics appDisplayMetrics = context.getResources().getDisplayMetrics();
        // 记录修改之前的值
        density = appDisplayMetrics.density;
        scaledDensity = appDisplayMetrics.scaledDensity;
        densityDpi = appDisplayMetrics.densityDpi;
        SDKLog.d(TAG, "setCustomDensity, width:" + appDisplayMetrics.widthPixels);
        // Landscape uses the long screen side over 1080, and portrait the short side over 499. For
        // a 2400x1080 screen, landscape gives 2400/1080 ≈ 2.22 and densityDpi (int)(160 × 2.22) =
        // 355, while portrait gives 1080/499 ≈ 2.16 and densityDpi 346.
        float targetDensity = isLandscape ? Math.max(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels) / UI_DESIGN_WIDTH : Math.min(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels) / UI_DESIGN_WIDTH_PORTRAIT;
        // Keeps the user's font-scale ratio: scaledDensity/density of 1.0 leaves the scaled
        // density equal to targetDensity.
        float targetScaledDensity = targetDensity * (scaledDensity / density);
        int targetDensityDpi = (int) (160 * targetDensity);
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;
        SDKLog.d(TAG, "density:" + density + ",scaledDensity:" + scaledDensity + ",densityDpi:" + densityDpi);
        SDKLog.d(TAG, "targetDensity:" + targetDensity + ",targetScaledDensity:" + targetScaledDensity + ",targetDensityDpi:" + targetDensityDpi);
    }

    private void resetDensity(Context context) {
        // 重置屏幕默认值
        final DisplayMetrics appDisplayMetrics = context.getResources().getDisplayMetrics();
        appDisplayMetrics.density = density;
        appDisplayMetrics.scaledDensity = scaledDensity;
        appDisplayMetrics.densityDpi = densityDpi;
    }

    /**
     * Used both to split the types and to pick grid heights, so the split and the height rules
     * stay consistent per orientation.
     */
    private int getCountWhenNotShowMore() {
        return isLandscape ? PAY_TYPE_COUNT_WHEN_NOT_SHOW_MORE : PAY_TYPE_COUNT_WHEN_NOT_SHOW_MORE_PORTRAIT;
    }
}
