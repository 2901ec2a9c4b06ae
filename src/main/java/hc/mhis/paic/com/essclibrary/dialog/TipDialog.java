/*
 * A DialogFragment that shows its own layout with no title and ignores taps outside it. The close
 * view runs the optional listener and then dismisses, so the listener runs while the dialog is
 * still showing.
 */
package hc.mhis.paic.com.essclibrary.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import hc.mhis.paic.com.essclibrary.R;

/**
 * 第一次人脸检测前的引导弹框
 */
public class TipDialog extends DialogFragment {

    private OnCloseClickListener onCloseClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to come before the dialog's content is added, which is why it
        // is called here before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.essc_dialog_tip, container);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after the dialog is shown
                // still takes effect; with none set, the tap only dismisses.
                if (onCloseClickListener != null) {
                    onCloseClickListener.onCloseClick();
                }
                dismiss();
            }
        });
        return view;
    }

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    public interface OnCloseClickListener {
        void onCloseClick();
    }
}
