/*
 * Shows a modal dialog with no title and a tip chosen by an integer tag, plus exit and re-detect
 * buttons. Back presses and outside touches cannot close it. The tag is written into the fragment
 * arguments, and onCreateView reads it back from there rather than from the field. Callers
 * register listeners before the buttons are tapped. Each button calls its listener and then
 * dismisses the dialog, or does nothing if no listener is set.
 */
package hc.mhis.paic.com.essclibrary.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import hc.mhis.paic.com.essclibrary.R;

@SuppressLint("ValidFragment")
public class TimeOutDialog extends DialogFragment implements DialogInterface.OnKeyListener {


    private TextView tvExit;
    private onExitClickListener onExitClickListener;
    private View mDialog;
    private onReDetectClickListener onReDetectListener;
    private TextView tvReStart;
    /**
     * Only 1 and 0 select a tip text; this is overwritten from the arguments in onCreateView.
     */
    private int tag;

    public TimeOutDialog() {
    }

    @SuppressLint("ValidFragment")
    public TimeOutDialog(int tag) {
        this.tag = tag;
        // Arguments are kept with the fragment's saved state, unlike fields, so a re-created
        // instance still finds its tag there.
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(this);
        mDialog = inflater.inflate(R.layout.essc_dialog_time_out, container);
        tvExit = mDialog.findViewById(R.id.tv_exit);
        tvReStart = mDialog.findViewById(R.id.tv_re_start);
        TextView tv_tip = mDialog.findViewById(R.id.tv_tip);
        // Requires arguments to have been set, as the int constructor does; with no arguments this
        // call has nothing to read.
        tag = getArguments().getInt("tag");
        // With any value other than 1 or 0, the tip keeps whatever text the layout gives it.
        if (tag == 1){
            tv_tip.setText("非法攻击");
        }else if (tag == 0){
            tv_tip.setText("操作超时");
        }

        initEvent();

        return mDialog;
    }

    private void initEvent() {
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnExitClickListener(onExitClickListener);
                // With no listener registered, the tap does nothing and the dialog stays open.
                if (onExitClickListener != null) {
                    onExitClickListener.onExitClick();
                    dismiss();
                }
            }
        });
        tvReStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnReDetectClickListener(onReDetectListener);
                if (onReDetectListener != null){
                    onReDetectListener.onReDetectClick();
                    dismiss();
                }
            }
        });
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming the back key keeps the dialog open; all other keys pass on to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Only the field holds the listener, so it must be set again on any instance the framework
     * re-creates.
     */
    public void setOnExitClickListener(onExitClickListener listener){
        onExitClickListener = listener;
    }


    public void setOnReDetectClickListener(onReDetectClickListener listener){
        onReDetectListener = listener;
    }

    public interface onExitClickListener{
        void onExitClick();
    }

    public interface onReDetectClickListener{
        void onReDetectClick();
    }

}
