/*
 * Receives the WeChat SDK's callback intents, passes them to the IWXAPI handler and, for a pay
 * response, opens one of three result screens before it finishes itself. onCreate and onNewIntent
 * both hand the intent to handleIntent, which calls back onReq or onResp on this activity. The
 * static flag ResourceUtils.fromExchangeOrder picks the points-exchange screen, and each pay
 * response clears it.
 */
package cc.talvalio.mrmzapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.galroria.app.activity.bonuspoint.BonusPointExchangeResultActivity;
import com.galroria.app.activity.order.OrderWxPayFailureActivity;
import com.galroria.app.activity.order.OrderWxPaySuccessActivity;
import com.galroria.app.util.ResourceUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's pay result: errCode 0 opens the success screen (the exchange result for a points
 * order), anything else the failure screen. Both read the order id OrderPayActivity stored.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // When the SDK cannot handle the intent, no callback will come, so the activity closes at
        // once instead of staying open and empty.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback when the running activity
        // is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type skip this block and only reach finish().
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent;
            if (baseResp.errCode != 0) {
                intent = new Intent(this, OrderWxPayFailureActivity.class);
            } else if (ResourceUtils.fromExchangeOrder) {
                intent = new Intent(this, BonusPointExchangeResultActivity.class);
                // The default shared preferences give "" when no orderId was stored.
                intent.putExtra("orderId", PreferenceManager.getDefaultSharedPreferences(this).getString("orderId", ""));
                intent.putExtra("from", "exchangeProduct");
                intent.putExtra("paymentType", 1);
            } else {
                intent = new Intent(this, OrderWxPaySuccessActivity.class);
            }
            // The flag is cleared on failure as well, so a later ordinary payment never lands on
            // the exchange screen.
            ResourceUtils.fromExchangeOrder = false;
            startActivity(intent);
        }
        finish();
    }
}
