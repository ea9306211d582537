/*
 * Runs the VIP membership screen: a horizontal list of price plans, a bottom pay bar for the
 * selected plan, and the user's current VIP status. loadData fetches the plans and the account
 * status. Tapping a plan gives it biz 1, and rebinding then copies that plan into
 * mCurrentPriceInfo and the pay bar. pay() requests a WeChat order and sets isPaying once WeChat
 * is launched. The status is then reloaded either from the EventBus result in onAction or from
 * onRestart when the user returns, and the EventBus registration made in initView is undone in
 * onDestroy.
 */
package com.lorderel.profyteacher;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.VipAccountEntity;
import com.lorderel.profyteacher.entity.VipPriceInfo;
import com.lorderel.profyteacher.entity.VipPriceListEntity;
import com.lorderel.profyteacher.entity.WXPayEntity;
import com.lorderel.profyteacher.entity.eventbus.WXPayResponseAction;
import com.lorderel.profyteacher.login.TextActivity;
import com.lorderel.profyteacher.mine.FindUsActivity;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.GetVipInfoRequest;
import com.lorderel.profyteacher.network.request.GetVipListRequest;
import com.lorderel.profyteacher.network.request.PayRequest;
import com.lorderel.profyteacher.utils.ScreenUtils;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.view.dialog.CommonAlertDialog;
import com.lorderel.profyteacher.view.dialog.GravityDialog;
import com.lorderel.profyteacher.wxapi.WXManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VIPActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener {

    @Override
    public void initVariables() {
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_vip;
    }

    private View mPayView,mActivityView;
    private TextView mVipMore,mVipIcon,mCompareTv,mLessTv,mPriceTv,mPriceTitleTv,mAgreementTv;
    private RecyclerView mRcv;
    private BaseQuickAdapter<VipPriceInfo,BaseViewHolder> mAdapter;
    /**
     * The plan the pay button charges. It stays null until a row with biz 1 has been bound, and
     * pay() does nothing while it is null.
     */
    private VipPriceInfo mCurrentPriceInfo;
    private Dialog mDialog;
    /**
     * True from a WeChat launch until the next successful getVipInfo response. While set,
     * onRestart refreshes the status, and a non-VIP answer prompts about the payment instead of
     * resetting the labels.
     */
    private boolean isPaying = false;

    @Override
    public void initView() {
        super.initView();
        // Registered here so onAction receives WeChat pay results; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initTitleView();
        mPayView = findViewById(R.id.vip_pay_fl);
        mVipMore = findViewById(R.id.vip_pay_more_tv);
        mVipIcon = findViewById(R.id.title_right_vip_icon_tv);
        mCompareTv = findViewById(R.id.vip_compare_tv);
        mLessTv = findViewById(R.id.vip_less_amount_tv);
        mPriceTv= findViewById(R.id.vip_pay_price_tv);
        mPriceTitleTv = findViewById(R.id.vip_pay_title_tv);
        mAgreementTv = findViewById(R.id.vip_bottom_agreement_tv);
        mActivityView = findViewById(R.id.vip_activity_view);

        mRcv = findViewById(R.id.vip_price_rcv);
        mAdapter = new BaseQuickAdapter<VipPriceInfo, BaseViewHolder>(R.layout.item_vip) {

            @Override
            protected void convert(@NonNull BaseViewHolder holder, VipPriceInfo vipPriceInfo) {
                // The original price comes from getValidPeriodName, and the saving is the
                // difference truncated to int. For example, 398 and 298 give 100, which is shown
                // as the saving, with a struck-through "￥ 398".
                int lessPrice = (int)(vipPriceInfo.getValidPeriodName() - vipPriceInfo.getAmount());
                holder.setText(R.id.item_vip_less_amount_tv,"立省"+lessPrice);
                // A zero saving hides the saving label and leaves the struck-through price view
                // untouched.
                if(lessPrice == 0){
                    holder.setVisible(R.id.item_vip_less_amount_tv,false);
                }else{
                    holder.setVisible(R.id.item_vip_less_amount_tv,true);
                }
                holder.setText(R.id.item_vip_time_tv,vipPriceInfo.getValidPeriod()+"天");
                holder.setText(R.id.item_vip_now_price_tv,""+(int)vipPriceInfo.getAmount());
                if(lessPrice != 0){
                    TextView lastTv = holder.getView(R.id.item_vip_last_price_tv);
                    lastTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    lastTv.setText("￥ "+vipPriceInfo.getValidPeriodName());
                }
                // biz 1 marks the selected plan. Binding it highlights the row, pushes its saving
                // and price to the bottom pay bar, and makes it the plan pay() will use.
                if(vipPriceInfo.getBiz() == 1){
                    holder.setBackgroundResource(R.id.item_view_root_view, R.drawable.shape_vip_h);
                    mLessTv.setText("￥"+(int)(vipPriceInfo.getValidPeriodName() - vipPriceInfo.getAmount()));
                    mPriceTv.setText(""+(int)vipPriceInfo.getAmount());
                    mCurrentPriceInfo = vipPriceInfo;
                }else{
                    holder.setBackgroundResource(R.id.item_view_root_view,R.drawable.shape_vip_n);
                }
            }
        };
        mAdapter.setOnItemClickListener(this);
        // Plans scroll sideways in one row.
        mRcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        mRcv.setAdapter(mAdapter);

        mPayView.setOnClickListener(this);
        mVipMore.setOnClickListener(this);
        mCompareTv.setOnClickListener(this);
        mAgreementTv.setOnClickListener(this);
    }

    private void initTitleView(){
        // Pads the top with the page background colour and sets the back arrow to close the
        // screen.
        setTopPadding(mContext.getResources().getColor(R.color.color_f2f7fd),false);
        ImageView backIv = findViewById(R.id.title_back_iv);
        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(v -> finish());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only after a WeChat launch does returning to this screen re-check the VIP status, so the
        // labels follow the payment outcome.
        if(isPaying){
            getVipInfo();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Tapping the plan already selected changes nothing. Otherwise exactly one plan keeps biz
        // 1, and the full rebind lets convert update the pay bar and mCurrentPriceInfo.
        if(mAdapter.getData().get(position).getBiz() == 1){
            return;
        }
        for(VipPriceInfo vipPriceInfo : mAdapter.getData()){
            vipPriceInfo.setBiz(0);
        }
        mAdapter.getData().get(position).setBiz(1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        super.loadData();
        new GetVipListRequest().sendPost(new HttpRequestListener<VipPriceListEntity>() {
            @Override
            public void onHttpSuccessResponse(VipPriceListEntity response) {
                // A missing or empty list leaves the current plans in place and only shows a
                // toast.
                if(response.getList() == null || response.getList().isEmpty()){
                    ToastUtils.makeShortToast("请求失败:数据为空");
                }else{
                    mAdapter.setNewInstance(response.getList());
                }
            }

            @Override
            public void onHttpErrorResponse(int statuesCode, String message) {
                hideLoadingDialog();
            }
        }, VipPriceListEntity.class);
        // Status is requested alongside the plan list, not after it, so the two responses can
        // arrive in either order.
        getVipInfo();
    }

    private void showCompareDialog(){
        // The bottom sheet is built once, 600 dp high, and reused on later taps.
        if(mDialog == null){
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_vip_layout,null);
            mDialog = new GravityDialog.BaseBuilder<>()
                    .dialogView(dialogView)
                    .layoutWidth(WindowManager.LayoutParams.MATCH_PARENT)
                    .layoutHeight(ScreenUtils.dp2Px(this,600))
                    .gravity(Gravity.BOTTOM)
                    .animation(R.style.anim_popup_bottom)
                    .cancelable(true)
                    .cancelOnTouchOutside(true)
                    .build(this);
        }
        mDialog.show();
    }

    private void getVipInfo() {
        // The loading dialog shown here is closed on both the success and the error path.
        showLoadingDialog();
        new GetVipInfoRequest().sendPost(new HttpRequestListener<VipAccountEntity>() {
            @Override
            public void onHttpSuccessResponse(VipAccountEntity response) {
                VipAccountEntity.VipAccountDetail detail = response.getDetail();
                // A VIP shows the remaining time and the renew label. setBounds is needed because
                // setCompoundDrawables draws the drawable at its own bounds.
                if(detail.isVip()){
                    mVipIcon.setText("剩余"+detail.getLastPrettyTime());
                    mPriceTitleTv.setText("立即续费");
                    Drawable drawable = getResources().getDrawable(R.drawable.mine_vip_icon_h);
                    drawable.setBounds(0, 0,
                            drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mVipIcon.setCompoundDrawables(null, null, drawable, null);
                }else{
                    // Still not VIP right after a payment attempt: the user is asked instead of
                    // being switched to the join labels, and the continue button starts a new
                    // order for the same plan.
                    if(isPaying){
                        hideLoadingDialog();
                        new CommonAlertDialog.Builder(mContext)
                                .setMessage("是否已完成支付？")
                                .setPositiveButton("取消", new CommonAlertDialog.ClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                })
                                .setNegativeButton("继续支付", new CommonAlertDialog.ClickListener() {
                                    @Override
                                    public void onClick() {
                                        pay();
                                    }
                                })
                                .build().show();
                    }else{
                        mVipIcon.setText("");
                        mPriceTitleTv.setText("立即开通");
                        Drawable drawable = getResources().getDrawable(R.drawable.mine_vip_icon_n);
                        drawable.setBounds(0, 0,
                                drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mVipIcon.setCompoundDrawables(null, null, drawable, null);
                    }
                }
                hideLoadingDialog();
                // Clearing isPaying here means the payment prompt appears at most once per WeChat
                // launch.
                isPaying = false;
                // First-time payers get the promotion banner, whose close icon hides it again.
                if(detail.isFirstPay()){
                    mActivityView.findViewById(R.id.vip_activity_close_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActivityView.setVisibility(View.GONE);
                        }
                    });
                    mActivityView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHttpErrorResponse(int statuesCode, String message) {
                hideLoadingDialog();
            }
        }, VipAccountEntity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.vip_bottom_agreement_tv:
                TextActivity.start(mContext,4);
                break;
            case R.id.vip_compare_tv:
                showCompareDialog();
                break;
            case R.id.vip_pay_fl:
                pay();
                break;
            case R.id.vip_pay_more_tv:
                startActivity(new Intent(mContext,FindUsActivity.class));
                break;
        }
    }

    private void pay() {
        // With no selected plan (the list has not loaded, or no entry has biz 1), nothing is sent.
        if(mCurrentPriceInfo == null) {
            return;
        }
        WXManager.initWx(mContext);
        showLoadingDialog();
        // The order is identified by the plan code, with its total fee as a string. On success the
        // loading dialog stays up until onAction or getVipInfo hides it.
        new PayRequest(mCurrentPriceInfo.getCode(),mCurrentPriceInfo.getTotalFee()+"").sendPost(new HttpRequestListener<WXPayEntity>() {
            @Override
            public void onHttpSuccessResponse(WXPayEntity response) {
                if(WXManager.isWxAppInstalledAndSupported()){
                    WXManager.payWx(response);
                    isPaying = true;
                }else{
                    ToastUtils.makeShortToast("未安装微信app");
                    hideLoadingDialog();
                }
            }

            @Override
            public void onHttpErrorResponse(int statuesCode, String message) {
                hideLoadingDialog();
            }
        }, WXPayEntity.class);
    }

    @Subscribe
    public void onAction(WXPayResponseAction action){
        // A code of 0 is treated as a completed payment and reloads the status. Any other code
        // just closes the loading dialog left open by pay().
        if(action.code == 0){
            //支付成功，获取vipInfo
            getVipInfo();
        }else{
            hideLoadingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
