/*
 * Shows a promotion page loaded over the network: a header with the promotion's info, one row per
 * item, and optional share and submit buttons. onCreate finishes the activity when there is no
 * network or no promotion_name extra; otherwise it wires the views and calls loadPromotionData.
 * The loader callback checks that the response names the same promotion, parses it into
 * promotionInfo and calls bindPromotionInfo, which sets up the adapter and buttons, reports the
 * show and copies the items. PromotionAdapter reads promotionInfo, promotionItems and itemBoundMap
 * from the activity. Position 0 is the header, and positions 1 to n map to items 0 to n-1.
 */
package com.dravelor.recorder.screen.recorder.main.scene.promotion;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.module.share.callback.ShareCallback;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.model.PromotionInfo;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.model.PromotionItem;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.parser.PromotionParser;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.views.PromotionInfoView;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.views.PromotionItemView;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PromotionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent. A loaded response is accepted only if its promotion_name equals this
     * value.
     */
    private String promotionName;
    /**
     * Filled from a resource string in loadPromotionData, then passed to the loader, the reporter
     * calls and both row views.
     */
    private String promotionSource;
    private PromotionLoader promotionLoader;
    private RecyclerView recyclerView;
    private PromotionActivity.PromotionAdapter adapter;
    private View loadingView;
    private View submitLayout;
    private TextView submitButton;
    private ImageView shareButton;
    /**
     * Set only by a successful load. onClick reads its fields, so both buttons depend on a load
     * having succeeded.
     */
    private PromotionInfo promotionInfo;
    private List<PromotionItem> promotionItems = new ArrayList<>();
    /**
     * Marks whether an item has been bound at least once. bindPromotionInfo sets it to false, the
     * first onBindViewHolder sets it to true, and it is passed to PromotionItemView.bind so the
     * view can tell a first bind from a rebind. Lookups depend on PromotionItem's equals and
     * hashCode.
     */
    private Map<PromotionItem, Boolean> itemBoundMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("PromotionActivity", "PromotionActivity onCreate");
        // The network check comes first, so an offline user gets a toast and the name is never
        // read.
        if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            ToastUtils.showToast(R.string.durec_network_error);
            this.finish();
        } else if (this.checkPromotionName()) {
            this.finish();
        } else {
            this.setContentView(R.layout.durec_promotion_activity);
            this.loadingView = this.findViewById(R.id.durec_promotion_loading);
            this.recyclerView = (RecyclerView)this.findViewById(R.id.durec_promotion_recycleview);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
            this.recyclerView.setAnimation(null);
            this.shareButton = (ImageView)this.findViewById(R.id.durec_promotion_share_button);
            this.shareButton.setOnClickListener(this);
            this.submitLayout = this.findViewById(R.id.durec_promotion_submit_video_layout);
            this.submitButton = (TextView)this.findViewById(R.id.durec_promotion_submit_video_btn);
            this.submitButton.setOnClickListener(this);
            this.loadPromotionData();
        }
    }

    /**
     * Returns true when the activity should close, that is, when the extra is null or empty. It
     * also calls finish itself, so onCreate's finish is a second call on the same path.
     */
    private boolean checkPromotionName() {
        this.promotionName = this.getIntent().getStringExtra("promotion_name");
        if (TextUtils.isEmpty(this.promotionName)) {
            this.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The share text combines the title with its HTML markup removed by toSpanned, a second
        // resource string and shareUrl. The click is reported immediately; success is reported
        // later from the callback with the title of the chosen share target.
        if (v == this.shareButton) {
            String shareContent = this.getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
            ShareUtils.shareText(this, this.getString(R.string.durec_promotion_share_text, new Object[]{this.toSpanned(this.promotionInfo.title).toString(), shareContent, this.promotionInfo.shareUrl}), new ShareCallback() {
                @Override
                public void onShare(String title, String packageName, String activityName) {
                    PromotionReporter.reportShareSuccess(PromotionActivity.this.promotionName, PromotionActivity.this.promotionSource, title);
                }

                @Override
                public void onCancel() {
                }
            });
            PromotionReporter.reportShareClick(this.promotionName, this.promotionSource);
        } else if (v == this.submitButton) {
            (new PromotionSubmitter()).submit(this, this.promotionName, this.promotionInfo.submitTag, this.promotionInfo.submitUrl, this.promotionSource);
            PromotionReporter.reportSubmitClick(this.promotionName, this.promotionSource);
        }

    }

    /**
     * Falls back to the raw string if Html.fromHtml throws, so a malformed title still produces
     * share text.
     */
    private CharSequence toSpanned(String string) {
        try {
            return Html.fromHtml(string);
        } catch (Exception e) {
            return string;
        }
    }

    private void loadPromotionData() {
        this.promotionLoader = new PromotionLoader();
        this.loadingView.setVisibility(View.VISIBLE);
        // Read before load because the loader takes the source as its first argument.
        this.promotionSource = DuRecorderApplication.getAppContext().getResources().getString(appstacks.message.R.style.ThemeOverlay_AppCompat_Dialog);
        this.promotionLoader.load(this.promotionSource, this.promotionName, new PromotionLoader.LoadCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Logger.log("PromotionActivity", "Load data success");
                PromotionActivity.this.loadingView.setVisibility(View.GONE);
                boolean valid = false;
                // A mismatched name or a parse that returns null both finish the activity. For
                // example, requesting "a" and receiving "b" leaves valid false.
                String promotionName = json.optString("promotion_name");
                if (TextUtils.equals(promotionName, PromotionActivity.this.promotionName)) {
                    PromotionActivity.this.promotionInfo = PromotionParser.parse(json);
                    if (PromotionActivity.this.promotionInfo != null) {
                        valid = true;
                    }
                }

                if (!valid) {
                    PromotionActivity.this.finish();
                } else {
                    PromotionActivity.this.bindPromotionInfo();
                }

            }

            @Override
            public void onError() {
                Logger.log("PromotionActivity", "Load data onError");
                PromotionActivity.this.loadingView.setVisibility(View.GONE);
                ToastUtils.showToast(R.string.durec_network_status_poor);
                PromotionActivity.this.finish();
            }
        });
    }

    /**
     * Safe to call again: an existing adapter is refreshed with notifyDataSetChanged instead of
     * being replaced.
     */
    private void bindPromotionInfo() {
        Logger.log("PromotionActivity", "PromotionInfo:" + this.promotionInfo);
        if (this.promotionInfo == null) {
            this.finish();
        } else {
            if (this.adapter == null) {
                this.adapter = new PromotionActivity.PromotionAdapter();
                this.recyclerView.setAdapter(this.adapter);
            } else {
                this.adapter.notifyDataSetChanged();
            }

            if (!TextUtils.isEmpty(this.promotionInfo.shareUrl)) {
                this.shareButton.setVisibility(View.VISIBLE);
            }

            if (this.promotionInfo.submitEnabled) {
                this.submitLayout.setVisibility(View.VISIBLE);
                int submitHeight = this.getResources().getDimensionPixelSize(R.dimen.durec_promotion_page_submit_layout_height);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.recyclerView.getLayoutParams();
                // Reserves a bottom margin equal to the submit layout's height, so the list ends
                // where that layout begins.
                params.bottomMargin = submitHeight;
            }

            PromotionReporter.reportShow(this.promotionName, this.promotionSource);
            // A null item list leaves any earlier items and their bound flags as they were.
            if (this.promotionInfo.items != null) {
                this.promotionItems.clear();
                this.promotionItems.addAll(this.promotionInfo.items);

                // Every freshly loaded item starts as not yet bound.
                for (PromotionItem item : this.promotionItems) {
                    this.itemBoundMap.put(item, false);
                }
            }

        }
    }

    @Override
    public String getPageName() {
        return "promotion";
    }

    /**
     * Holder for rows at position 1 and beyond; it exposes its view as a PromotionItemView.
     */
    class PromotionItemHolder extends RecyclerView.ViewHolder {
        public PromotionItemHolder(View itemView) {
            super(itemView);
        }

        public PromotionItemView getItemView() {
            return (PromotionItemView)this.itemView;
        }
    }

    /**
     * Holder for the header at position 0.
     */
    class PromotionInfoHolder extends RecyclerView.ViewHolder {
        public PromotionInfoHolder(View itemView) {
            super(itemView);
        }

        public PromotionInfoView getInfoView() {
            return (PromotionInfoView)this.itemView;
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Serves one header row followed by the items. It reads its data from the activity's fields
     * instead of holding a copy.
     */
    class PromotionAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is the header and type 2 an item. Any other type gets a zero-size
            // placeholder, though getItemViewType returns only 1 or 2.
            if (viewType == 1) {
                PromotionInfoView infoView = new PromotionInfoView(parent.getContext());
                infoView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                return PromotionActivity.this.new PromotionInfoHolder(infoView);
            } else if (viewType == 2) {
                PromotionItemView itemView = new PromotionItemView(parent.getContext());
                itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                return PromotionActivity.this.new PromotionItemHolder(itemView);
            } else {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                return PromotionActivity.this.new EmptyHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is the header, so items start at index 0 from position 1
            int itemIdx = position - 1;
            // For example, position 3 gives itemIdx 2. The header branch never uses itemIdx, so
            // the value -1 at position 0 is harmless.
            if (holder instanceof PromotionActivity.PromotionInfoHolder) {
                PromotionInfoView infoView = ((PromotionActivity.PromotionInfoHolder)holder).getInfoView();
                infoView.bind(PromotionActivity.this.promotionInfo, PromotionActivity.this.promotionSource);
                // The header's submit element is shown only when there is at least one item.
                if (PromotionActivity.this.promotionItems.size() > 0) {
                    infoView.setShowSubmit(true);
                } else {
                    infoView.setShowSubmit(false);
                }
            } else if (holder instanceof PromotionActivity.PromotionItemHolder) {
                PromotionItemView itemView = ((PromotionActivity.PromotionItemHolder)holder).getItemView();
                PromotionItem item = (PromotionItem)PromotionActivity.this.promotionItems.get(itemIdx);
                Boolean isBound = (Boolean)PromotionActivity.this.itemBoundMap.get(item);
                // An item that is missing from the map is treated as not yet bound.
                if (isBound == null) {
                    isBound = Boolean.valueOf(false);
                }

                itemView.bind(PromotionActivity.this.promotionName, item, PromotionActivity.this.promotionSource, isBound.booleanValue());
                // Set after binding, so the first bind passes false and every later rebind of the
                // same item passes true.
                PromotionActivity.this.itemBoundMap.put(item, Boolean.valueOf(true));
            }

        }

        @Override
        public int getItemCount() {
            // The extra 1 is the header row. With no items the count is 1, so only the header
            // shows.
            return PromotionActivity.this.promotionItems.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 2;
        }
    }
}
