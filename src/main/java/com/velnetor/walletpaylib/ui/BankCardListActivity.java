/*
 * Shows a list of banks fetched by HttpManager.getBankList, each row drawn with the bank's name
 * and logo. BaseActivity's onCreate calls initView, initListener and initData in that order, so
 * the adapter is attached before loadBankList runs and the title bar exists before its title is
 * set. The bankList field is shared: the network callback replaces it, and BankListAdapter reads
 * it on every getCount and getView. notifyDataSetChanged makes the list read it again. The refresh
 * text starts hidden, and tapping it runs the same load again.
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.http.HttpManager;
import com.velnetor.walletpaylib.model.BankModel;
import com.velnetor.walletpaylib.widget.TitleBar;

import java.util.List;

/**
 * Lists the banks that a card can be added from, fetched from the server. The retry text is
 * offered only when the server returns no banks.
 */
public class BankCardListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView refreshText;
    private TitleBar titleBar;
    /**
     * Null until the first successful non-empty response. The adapter treats null as zero rows,
     * and a later empty, error or failed response leaves the previous list in place.
     */
    private List<BankModel.BankVo> bankList;
    private BankListAdapter adapter;

    /**
     * Starts this screen with no extras, so BaseActivity keeps whatever userToken is already
     * stored.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BankCardListActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_bank_card_list;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.actionbar);
        refreshText = (TextView) findViewById(R.id.refresh);
        refreshText.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.recyclerview);
        adapter = new BankListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        titleBar.setTitle("银行卡列表");

        loadBankList();
    }

    @Override
    public void initListener() {
        // The back arrow goes to this activity's onClick, which finishes the screen.
        titleBar.getIvBack().setOnClickListener(this);
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBankList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * 加载银行卡列表
     */
    private void loadBankList() {
        // The loading dialog opens before the request, and both onSuccess and onFail close it
        // first, so it is closed on either callback.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading));
        HttpManager.getBankList(context, new OkHttpModelCallBack<BankModel>() {
            @Override
            public void onSuccess(BankModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // isSuc separates a business success from an error reply. On an error reply only
                // the server's respmsg is toasted, and neither the list nor the refresh text
                // changes.
                if (model.isSuc()) {
                    // 判断银行卡列表是否为空
                    if (model.bankList == null || model.bankList.size() <= 0) {
                        // 显示重试按钮
                        refreshText.setVisibility(View.VISIBLE);
                    } else {
                        // 隐藏重试按钮
                        refreshText.setVisibility(View.GONE);
                        // 绑定银行卡列表
                        bankList = model.bankList;
                        // The field is replaced before notifying, because the adapter reads
                        // bankList directly and keeps no list of its own.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String error) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // A network failure shows a generic message and leaves the list and the refresh
                // text as they were.
                ToastUtil.showToast(context, context.getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    class BankListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero rows while bankList is still null, so the list can be drawn before the
            // first response arrives.
            return bankList != null ? bankList.size() : 0;
        }

        @Override
        public BankModel.BankVo getItem(int position) {
            return bankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids are not stable across reloads.
            return position;
        }

        /**
         * Keeps a row's two child views in the row's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView iv_bank_icon;
            TextView tv_bank_name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankModel.BankVo bankVo = bankList.get(position);
            ViewHolder holder = null;
            // Only a fresh row is inflated and given a holder. A recycled convertView already
            // carries its holder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(BankCardListActivity.this).inflate(R.layout.jrmf_wp_adapter_banklist_item, parent, false);
                holder = new ViewHolder();
                holder.iv_bank_icon = (ImageView) convertView.findViewById(R.id.iv_bank_icon);
                holder.tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_bank_name.setText(bankVo.bankname);
            // Every bind reloads the logo, so a recycled row's previous image is replaced by this
            // bank's.
            ImageLoadUtil.getInstance().loadImage(holder.iv_bank_icon, bankVo.logo_url);

            return convertView;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

}
