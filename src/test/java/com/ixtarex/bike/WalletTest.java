/*
 * Walks the wallet flows through the app's real screens against the test server, each test under
 * its own phone number so the server-side accounts do not mix. Steps the UI cannot finish alone,
 * such as funding, the identity certificate and signing a deposit, go straight to the server
 * through call and confirm. MainActivity is then paused and resumed so that its account/info
 * refresh shows the new state. The stubbed payment SDKs never complete a payment, so every in-app
 * attempt ends in a cancel or failure toast, and success comes only from orders confirmed on the
 * server.
 */
package com.ixtarex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.PackageActivity;
import com.ixtarex.bike.module.RefundDepositActivity;
import com.ixtarex.bike.module.WalletActivity;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The wallet from the side menu, recharge, deposit, deposit refund, bank refund, package purchase. */
public class WalletTest extends AppTestBase {

    @Test
    public void rechargeUnpaidByEachProviderThenConfirmedShowsNewBalance() {
        String telno = "13900001801";
        login(telno);
        fund(telno);
        ActivityController<MainActivity> mc = main();
        // The server keeps the balance as 5000 and the wallet shows it divided by 100, as 50.0;
        // later 6000 shows as 60.0.
        await("account/info", () -> "5000".equals(Constants.userModel.getBalance()));
        WalletActivity wallet = wallet(mc.get());
        assertEquals("50.0", text(wallet, R.id.wallet_balance));
        // With a deposit paid, this label reads 押金退款 and the deposit tip is visible. The unpaid
        // case in the next test shows 押金充值 and hides the tip.
        assertEquals("押金退款", text(wallet, R.id.wallet_rechargeType));
        assertEquals("押金299.0元", text(wallet, R.id.wallet_tip));
        assertEquals("已交押金", text(wallet, R.id.wallet_depositTip));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.wallet_depositTip).getVisibility());

        wallet.recharge(null);
        ActivityController<WXPayEntryActivity> pc = nextController(wallet, WXPayEntryActivity.class);
        WXPayEntryActivity pay = pc.get();
        assertEquals(Constants.INTENT_TYPE_RECHARGE, pay.getIntent().getStringExtra("type"));
        assertEquals(View.GONE, pay.findViewById(R.id.recharge_rechargeType).getVisibility());
        ((EditText) pay.findViewById(R.id.recharge_deposit)).setText("10");

        // The Alipay stub always answers 6001, which the screen turns into the cancel toast.
        payWith(pay, R.id.recharge_rbAli, "用户取消了支付");
        ((RadioButton) pay.findViewById(R.id.recharge_rbWechat)).setChecked(true);
        pay.recharge(null);
        // The WeChat path answers by starting an activity. Feeding that intent back through
        // newIntent is what delivers the result to the payment screen.
        await("WeChat's answer", () -> shadowOf(pay).peekNextStartedActivity() != null);
        pc.newIntent(shadowOf(pay).getNextStartedActivity());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        payWith(pay, R.id.recharge_rbUnion, "支付失败");
        assertFalse(pay.isFinishing());
        // None of the three attempts changed the server balance, which is still 5000.
        assertEquals("5000", call(telno, "account/info", "{}").get("balance").getAsString());

        // The order id is the last word of the last message logged under UPPayAssistEx. Confirming
        // that order on the server credits the 10 entered, or 1000 in balance units, so 5000
        // becomes 6000.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("UPPayAssistEx");
        String msg = log.get(log.size() - 1).msg;
        JsonObject order = new JsonObject();
        order.addProperty("orderId", msg.substring(msg.lastIndexOf(' ') + 1));
        confirm(order);
        pay.onBackPressed();
        // Pausing and resuming MainActivity makes it fetch account/info again, and the wallet is
        // then reopened to read the fresh value.
        mc.pause().resume();
        await("balance from account/info", () -> "6000".equals(Constants.userModel.getBalance()));
        assertEquals("60.0", text(wallet(mc.get()), R.id.wallet_balance));
    }

    @Test
    public void depositUnpaidThenPaidThenRefunded() {
        String telno = "13900001802";
        login(telno);
        call(telno, "account/certificate", "{\"cusName\":\"张三\",\"certType\":\"00\",\"certId\":\"11010519491231002X\"}");
        ActivityController<MainActivity> mc = main();
        WalletActivity wallet = wallet(mc.get());
        assertEquals("押金充值", text(wallet, R.id.wallet_rechargeType));
        assertEquals("交纳押金后即可骑行", text(wallet, R.id.wallet_tip));
        assertEquals(View.GONE, wallet.findViewById(R.id.wallet_depositTip).getVisibility());

        wallet.recharge(null);
        // With no deposit paid, recharge first asks in a dialog. Its positive button queries the
        // deposit and then opens the payment screen with the deposit amount, 299.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你还未充押金", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("queryDeposit", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        WXPayEntryActivity pay = nextController(wallet, WXPayEntryActivity.class).get();
        assertEquals(Constants.INTENT_TYPE_RECHARGE_DEPOSIT, pay.getIntent().getStringExtra("type"));
        assertEquals("299", text(pay, R.id.recharge_deposit));
        payWith(pay, R.id.recharge_rbAli, "用户取消了支付");
        // The cancelled Alipay payment left signStatus at 0 on the server.
        assertEquals("0", call(telno, "account/info", "{}").get("signStatus").getAsString());

        // The deposit is signed and confirmed on the server with payMode 3, since no stub can
        // complete a payment in the app.
        confirm(call(telno, "account/sign", "{\"deposit\":29900,\"payMode\":\"3\"}"));
        mc.pause().resume();
        await("signed", () -> "1".equals(Constants.userModel.getSignStatus()));
        WalletActivity signed = wallet(mc.get());
        assertEquals("押金退款", text(signed, R.id.wallet_rechargeType));
        refund(signed);
        // The refund answers asynchronously, so the test waits for the label to flip back to 押金充值
        // before it checks the toast, the tip and the server deposit.
        await("refunded", () -> "押金充值".equals(text(signed, R.id.wallet_rechargeType)));
        assertEquals("押金退款成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, signed.findViewById(R.id.wallet_depositTip).getVisibility());
        assertEquals("0", call(telno, "account/info", "{}").get("deposit").getAsString());
    }

    @Test
    public void unionPayDepositIsRefundedToALuhnCheckedBankCard() {
        String telno = "13900001803";
        login(telno);
        call(telno, "account/certificate", "{\"cusName\":\"张三\",\"certType\":\"00\",\"certId\":\"11010519491231002X\"}");
        // payMode 4 is the UnionPay deposit, whose refund the server sends only to a bank card.
        confirm(call(telno, "account/sign", "{\"deposit\":29900,\"payMode\":\"4\"}"));
        MainActivity main = main().get();
        await("signed", () -> "1".equals(Constants.userModel.getSignStatus()));
        WalletActivity wallet = wallet(main);
        refund(wallet);
        // The await label names answer code 130, on which the wallet shows the toast and opens the
        // bank card screen.
        await("code 130", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        assertEquals("银联押金需退回银行卡，请填写银行卡号", ShadowToast.getTextOfLatestToast());
        RefundDepositActivity bank = next(wallet, RefundDepositActivity.class);
        EditText card = (EditText) bank.findViewById(R.id.refund_deposit_et);
        assertEquals("银行卡号", card.getHint().toString());
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, card.getInputType());
        // An empty card number is refused before any digit check.
        bank.confirm(null);
        assertEquals("请输入您的银行卡号", ShadowToast.getTextOfLatestToast());
        // Under Luhn the first 18 digits, with every second one from the right doubled, sum to 72.
        // Only check digit 8 brings the total to a multiple of 10, so the number ending in 3 is
        // refused and the one ending in 8 is accepted.
        card.setText("6222021234567890123");
        bank.confirm(null);
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        card.setText("6222021234567890128");
        bank.confirm(null);
        await("termination_payment", () -> shadowOf(bank).peekNextStartedActivity() != null);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // After submission the bank screen returns to MainActivity, and the server deposit reads
        // 0.
        assertEquals(MainActivity.class.getName(), shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", call(telno, "account/info", "{}").get("deposit").getAsString());
    }

    /** The package screen opens the payment screen for a package; it has no price, so nothing is posted. */
    @Test
    public void packagePurchaseHasNoAmountToPay() {
        login("13900001804");
        MainActivity main = main().get();
        main.bikePackage(null);
        PackageActivity pkg = next(main, PackageActivity.class);
        pkg.forPackage(null);
        WXPayEntryActivity pay = next(pkg, WXPayEntryActivity.class);
        assertEquals("套餐金额（元）", text(pay, R.id.recharge_rechargeTitle));
        // The amount field is not focusable, so the user cannot type a price and the empty field
        // ends in 请输入金额.
        assertFalse(pay.findViewById(R.id.recharge_deposit).isFocusable());
        pay.recharge(null);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
    }

    private static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // myLocation and cityCode are set by the first location fix. Waiting for both keeps later
        // steps from running before the map knows the city.
        await("fix", () -> MainActivity.myLocation != null && Constants.cityCode != null);
        // Drops whatever MainActivity launched during setup, so later lookups of started
        // activities see only what the test triggers.
        shadowOf(mc.get()).clearNextStartedActivities();
        return mc;
    }

    /** Side menu, list entry 0 (钱包). */
    private static WalletActivity wallet(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.menu_listView);
        list.performItemClick(null, 0, 0);
        return next(main, WalletActivity.class);
    }

    private static void refund(WalletActivity wallet) {
        wallet.deposit(null);
        // The refund confirmation is a PopupWindow, found as the application's latest popup.
        // Clicking refund_confirm sends the request.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.refund_confirm).performClick();
    }

    private static void payWith(WXPayEntryActivity pay, int provider, String toast) {
        // Resetting keeps an identical toast from the previous attempt from satisfying the await
        // at once, as with 支付失败 after WeChat and again after UnionPay.
        ShadowToast.reset();
        ((RadioButton) pay.findViewById(provider)).setChecked(true);
        pay.recharge(null);
        await(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the controller, so the caller can deliver new intents or pause and resume. Building
     * from the started intent keeps its extras, such as type.
     */
    private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(expected, i).setup();
    }

    private static String text(Activity a, int id) {
        // EditText fields work here too, since EditText is a TextView; an id of any other view
        // type throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
