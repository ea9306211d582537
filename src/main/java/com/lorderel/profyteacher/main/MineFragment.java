/*
 * Shows the teacher's account name and VIP badge and links to account, settings, contact and about
 * screens. Each resume reads the stored PersonInfo, shows the name or falls back to the account
 * with the point indicator visible, then asks the server for VIP status. The reply picks the badge
 * icon and writes the VIP type back to storage when it differs. EventBus is registered in initView
 * and unregistered in onDestroy, and ChangeNameAction refreshes the name from storage and hides
 * the point.
 */
package com.lorderel.profyteacher.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.VIPActivity;
import com.lorderel.profyteacher.base.BaseFragment;
import com.lorderel.profyteacher.entity.PersonInfo;
import com.lorderel.profyteacher.entity.VipAccountEntity;
import com.lorderel.profyteacher.entity.eventbus.ChangeNameAction;
import com.lorderel.profyteacher.mine.AboutUsActivity;
import com.lorderel.profyteacher.mine.FindUsActivity;
import com.lorderel.profyteacher.mine.MyInformationActivity;
import com.lorderel.profyteacher.mine.SettingActivity;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.GetVipInfoRequest;
import com.lorderel.profyteacher.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseFragment implements View.OnClickListener {


    private TextView mNameTv;
    private ImageView mVipIv;
    private ImageView mPointIv;

    @Override
    public int setContentViewId() {
        return R.layout.fragment_mine_new;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void initView(View view) {
        // Registered here rather than in initVariables. This pairs with onDestroy, and the
        // subscriber uses mNameTv and mPointIv, which are found just below.
        EventBus.getDefault().register(this);
        mNameTv = view.findViewById(R.id.mine_account_name_tv);
        mVipIv = view.findViewById(R.id.mine_account_vip_iv);
        mPointIv = view.findViewById(R.id.mine_account_point_iv);
        mVipIv.setOnClickListener(this);
        view.findViewById(R.id.mine_account_cv).setOnClickListener(this);
        view.findViewById(R.id.mine_setting_cv).setOnClickListener(this);
        view.findViewById(R.id.mine_find_us_cv).setOnClickListener(this);
        view.findViewById(R.id.mine_about_us_cv).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PersonInfo info = SPUtils.getPersonInfo();
        // An empty or null name falls back to the account and shows the point indicator next to
        // it.
        if (TextUtils.isEmpty(info.getName())) {
            mNameTv.setText(info.getAccount());
            mPointIv.setVisibility(View.VISIBLE);
        } else {
            mNameTv.setText(info.getName());
        }
        // Runs on every resume, so the loading dialog appears each time the tab comes back.
        getVipInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_about_us_cv:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.mine_account_cv:
                startActivity(new Intent(getActivity(), MyInformationActivity.class));
                break;
            case R.id.mine_account_vip_iv:
                startActivity(new Intent(getActivity(), VIPActivity.class));
                break;
            case R.id.mine_find_us_cv:
                startActivity(new Intent(getActivity(), FindUsActivity.class));
                break;
            case R.id.mine_setting_cv:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    private void getVipInfo() {
        showLoadingDialog();
        GetVipInfoRequest request = new GetVipInfoRequest();
        request.sendPost(new HttpRequestListener<VipAccountEntity>() {

            @Override
            public void onHttpSuccessResponse(VipAccountEntity entity) {
                // Type is 1 for a VIP account and 0 otherwise, and it is stored in the saved
                // PersonInfo's type.
                int type = 0;
                if (entity.getDetail().isVip()) {
                    mVipIv.setImageResource(R.drawable.mine_vip_icon_h);
                    type = 1;
                } else {
                    mVipIv.setImageResource(R.drawable.mine_vip_icon_n);
                    type = 0;
                }
                PersonInfo personInfo = SPUtils.getPersonInfo();
                // Saves only when the stored type differs, so an unchanged status writes nothing.
                // The record is saved through SPUtils as its toString() form.
                if (personInfo.getType() != type) {
                    personInfo.setType(type);
                    SPUtils.savePersonInfo(personInfo.toString());
                }
                // The dialog closes after the badge and storage are updated. On error it only
                // closes, and the badge keeps whatever it showed before.
                hideLoadingDialog();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                hideLoadingDialog();
            }

        }, VipAccountEntity.class);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onAction(ChangeNameAction action) {
        // The new name is read back from storage, not from the event, so the name must be saved
        // before the event is posted.
        mNameTv.setText(SPUtils.getPersonInfo().getName());
        mPointIv.setVisibility(View.GONE);
    }

}
