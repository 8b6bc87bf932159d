/*
 * Non-cancelable download dialog with two states. The downloading state shows the spinner image, a
 * title, a cancel label and a blank tip; the network-error state hides the image, shows the error
 * tip and relabels the button ok. ButterKnife fills the view fields in onCreate, and onStart
 * resets the dialog to the downloading state on every show. The single button calls cancel() in
 * both states.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ryzenrise.seffct.R;

public class DownloadDialog extends BaseDialog {
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_downloading)
    ImageView mIvLoading;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.tv_tip)
    TextView tipTv;


    /**
     * Kept only for string lookups when the state changes.
     */
    private Context context;

    public DownloadDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        ButterKnife.bind(this);
        bindListeners();
    }

    private void bindListeners() {
        // 取消下载
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        setCancelable(false);
    }

    private void onCancelClick(View view) {
        // Calls cancel() rather than dismiss(), so BaseDialog's cancel listener is told;
        // setCancelable(false) does not block an explicit cancel().
        cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the dialog is hidden in the error state and shown again, it starts over in the
        // downloading state.
        showDownloading();
    }

    public void showDownloading() {
        mIvLoading.setVisibility(View.VISIBLE);
        mTvTitle.setText(context.getString(R.string.downloading));
        mTvCancel.setText(context.getString(R.string.cancel));
        tipTv.setText("");
    }

    public void showNetworkError() {
        // The views are bound only in onCreate, so before the first show this call does nothing;
        // showDownloading has no such guard and needs onCreate to have run.
        if(mIvLoading == null){
            return;
        }
        mIvLoading.setVisibility(View.GONE);
        mTvTitle.setText("");
        tipTv.setText(context.getString(R.string.network_error));
        mTvCancel.setText(context.getString(R.string.ok));
    }


}
