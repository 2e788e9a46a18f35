package com.galroria.app.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

/**
 * Loading dialog over the dialog_loading layout: a turning image and a message.
 */
public class LoadingDialog extends Dialog {

    private ImageView spinnerIv;
    private TextView messageTv;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        spinnerIv = (ImageView) findViewById(R.id.img);
        messageTv = (TextView) findViewById(R.id.tipTextView);
    }

    /**
     * Each call makes a new dialog for the given screen.
     */
    public static LoadingDialog getInstance(Context context) {
        return new LoadingDialog(context);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    /**
     * 0: message only; any other type: the turning image.
     */
    public void setSpinnerType(int spinnerType) {
        if (spinnerType == 0) {
            spinnerIv.clearAnimation();
            spinnerIv.setVisibility(View.GONE);
        } else {
            spinnerIv.setVisibility(View.VISIBLE);
            spinnerIv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.load_animation));
        }
    }
}
