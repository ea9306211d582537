/*
 * Robolectric tests for the VIP screen of the free and VIP accounts. They cover plan prices and
 * the pay title, and the pay button, which records an order on the test server even though WeChat
 * is absent. They also cover the links to the comparison dialog, the contact screen and the
 * agreement. WeChat pay results are delivered through the SDK's own activity channel into the
 * app's entry activity, and the SDK's refresh broadcast must make the app send a register
 * broadcast. Screens and helpers are shared with MineTest, whose closeAll runs after every test so
 * one test's screens cannot leak into the next.
 */
package com.lorderel.profyteacher.mine;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.VIPActivity;
import com.lorderel.profyteacher.login.TextActivity;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.latestDialog;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.login;
import static com.lorderel.profyteacher.AppTestSupport.loginAsVip;
import static com.lorderel.profyteacher.AppTestSupport.server;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static com.lorderel.profyteacher.mine.MineTest.nextStarted;
import static com.lorderel.profyteacher.mine.MineTest.open;
import static com.lorderel.profyteacher.mine.MineTest.openMine;
import static com.lorderel.profyteacher.mine.MineTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIP plans and pay, WeChat's pay result and the SDK's register broadcast. */
@RunWith(RobolectricTestRunner.class)
public class VipPayTest {

    @After
    public void closeScreens() {
        MineTest.closeAll();
    }

    private static View root(Activity activity) {
        // The decor view is the window's root, so the text and click helpers can find any view on
        // the screen through it.
        return activity.getWindow().getDecorView();
    }

    /** Waits until the plans are bound and the status answer has arrived (free account: banner). */
    private static RecyclerView plansOf(VIPActivity vip) {
        RecyclerView plans = vip.findViewById(R.id.vip_price_rcv);
        // Three bound rows mean the plans are shown, and a visible banner means the status answer
        // has arrived. Since the banner shows only for free accounts, callers must be logged in
        // without VIP.
        waitFor(() -> plans.getChildCount() == 3
                && vip.findViewById(R.id.vip_activity_view).getVisibility() == View.VISIBLE);
        return plans;
    }

    @Test
    public void plansSelectionPayAndLinks() {
        MainActivity main = openMine("teacher01", "123456");
        click(root(main), R.id.mine_account_vip_iv);
        VIPActivity vip = open(main, VIPActivity.class);
        RecyclerView plans = plansOf(vip);
        // Before any plan is tapped, the free account sees a price and a saving already filled in,
        // the opening title and an empty status text.
        assertEquals("268", text(root(vip), R.id.vip_pay_price_tv));
        assertEquals("￥272", text(root(vip), R.id.vip_less_amount_tv));
        assertEquals("立即开通", text(root(vip), R.id.vip_pay_title_tv));
        assertEquals("", text(root(vip), R.id.title_right_vip_icon_tv));

        plans.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The price text is rewritten only after the row's click is handled, so the test waits for
        // "30" before checking the saving of ￥15.
        waitFor(() -> "30".equals(text(root(vip), R.id.vip_pay_price_tv)));
        assertEquals("￥15", text(root(vip), R.id.vip_less_amount_tv));

        click(root(vip), R.id.vip_pay_fl);
        // Robolectric has no WeChat installed, so paying ends in the "not installed" toast. The
        // order must still be on the test server as unpaid.
        waitFor(() -> "未安装微信app".equals(latestToast()));
        assertEquals("T_MONTH 3000 UNPAID", server().lastOrder("1001"));

        click(root(vip), R.id.vip_compare_tv);
        Dialog compare = latestDialog();
        assertTrue(compare.isShowing());
        // The comparison dialog must not contain the loading icon, which tells it apart from the
        // loading dialog that latestDialog could otherwise return.
        assertNull(compare.findViewById(R.id.loading_icon_iv));
        click(root(vip), R.id.vip_pay_more_tv);
        assertEquals(FindUsActivity.class.getName(), nextStarted(vip));
        click(root(vip), R.id.vip_bottom_agreement_tv);
        Intent agreement = shadowOf(vip).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement opens TextActivity with KEY_TEXT_TYPE 4. Because the default passed to
        // getIntExtra is 0, a missing extra fails the check.
        assertEquals(4, agreement.getIntExtra("KEY_TEXT_TYPE", 0));
    }

    @Test
    public void vipAccountSeesRemainingTimeAndRenewal() {
        loginAsVip("teacher02", "654321");
        // The screen is started directly with no intent. For a VIP the status text reads as
        // remaining days, the title offers renewal and the free-account banner is gone.
        VIPActivity vip = start(VIPActivity.class, null);
        TextView status = vip.findViewById(R.id.title_right_vip_icon_tv);
        waitFor(() -> status.getText().toString().startsWith("剩余"));
        assertTrue(status.getText().toString().endsWith("天"));
        assertEquals("立即续费", text(root(vip), R.id.vip_pay_title_tv));
        assertEquals(View.GONE, vip.findViewById(R.id.vip_activity_view).getVisibility());
    }

    /** Plays WeChat: sends a pay result to the app's entry activity through the SDK's channel. */
    private static WXPayEntryActivity wechatAnswers(int errCode) {
        // wechatAnswers builds a PayResp with the given error code and serializes it into a
        // bundle. It sends that bundle through MMessageActV2 to the app's WXPayEntryActivity, just
        // as WeChat itself would.
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = "order-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send returns false when it cannot dispatch the message, so asserting true stops the test
        // early if the SDK rejected these arguments.
        assertTrue(MMessageActV2.send(app, args));
        // Robolectric only records started activities, so the recorded intent is taken and the
        // entry activity is built from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return start(WXPayEntryActivity.class, intent);
    }

    @Test
    public void weChatPayResultReachesVipScreen() {
        login("teacher01", "123456");
        VIPActivity vip = start(VIPActivity.class, null);
        plansOf(vip);

        // A loading dialog is shown first so the test can check that a pay result dismisses it.
        vip.showLoadingDialog();
        Dialog loading = latestDialog();
        WXPayEntryActivity entry = wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("用户取消了订单", latestToast());
        // A cancelled payment gives its own toast, and the entry activity finishes itself once it
        // has handled the answer.
        assertTrue(entry.isFinishing());
        assertFalse(loading.isShowing());

        // A general error code gives a different toast, so each WeChat error code is mapped to its
        // own message.
        wechatAnswers(BaseResp.ErrCode.ERR_COMM);
        assertEquals("支付错误", latestToast());

        TextView title = vip.findViewById(R.id.vip_pay_title_tv);
        // Clearing the title means the later wait can pass only once the screen has written the
        // title again.
        title.setText("");
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功", latestToast());
        // the status is asked again; billing still answers unpaid
        waitFor(() -> "立即开通".equals(title.getText().toString()));
    }

    @Test
    public void weChatRefreshBroadcastRegistersTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The broadcast's receiver runs on the main looper, so the looper is idled before the sent
        // broadcasts are inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean registered = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // With |=, any one matching broadcast among all those sent is enough, whatever its
            // position. The content must be a registerapp link with a non-empty app id of word
            // characters.
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())
                    && sent.getStringExtra("_mmessage_content").matches("weixin://registerapp\\?appid=\\w+");
        }
        assertTrue(registered);
    }
}
