/*
 * Builds a full-width comment-entry dialog pinned to the bottom of the screen and reports its text
 * through InputListener. The constructor stores the initial text and screen width, and builder()
 * must run before show(), setCancelable or setCanceledOnTouchOutside, since they use the Dialog it
 * creates. Typing toggles the send icon, and a tap passes the trimmed text to sendComment without
 * closing the dialog. On dismissal mDialog is cleared, and after a short delay the keyboard is
 * hidden and non-empty text goes to editChange.
 */
package com.ixradex.market.other.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixradex.market.R;
import com.velviro.idea.utils.DensityUtils;
import com.velviro.idea.utils.SoftKeyboardManager;
import com.velviro.idea.utils.ToastUtils;

public class CommentInputDialog {

    private Dialog mDialog;
    private Context mContext;
    private EditText mEdtContent;
    private ImageView mImgSend;
    private String mComment;
    private int mScreenWidth;
    /**
     * Read when send is tapped and again when the delayed dismiss task runs; dismiss() sets it to
     * null.
     */
    public InputListener mListener;


    public CommentInputDialog(Context context, String comment) {
        this.mContext = context;
        this.mComment = comment;
        mScreenWidth = DensityUtils.getScreenW(context);
    }

    public CommentInputDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment_input, null);
        // Minimum width of the screen and a height of 55 dp keep the inflated row from shrinking
        // to its content.
        view.setMinimumWidth(mScreenWidth);
        view.setMinimumHeight(DensityUtils.dp2px(mContext, 55));
        initView(view);


        mDialog = new Dialog(mContext, R.style.CommentInputDialog);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
            }
        });
        final Handler handler = new Handler();
        // Setting this listener replaces the one set just above, so only this one runs. Because
        // mDialog becomes null, show() does nothing afterwards until builder() creates a new
        // dialog.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                mDialog = null;
                // The 200 ms wait lets the dialog close before the keyboard is hidden. mListener
                // is read only when the task runs, so after dismiss() has cleared it, editChange
                // is skipped, and text is delivered only when the dialog closes by back press or
                // an outside touch.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SoftKeyboardManager.hideSoftKeyboard(mEdtContent);
                        if(mListener != null){
                            if(!TextUtils.isEmpty(getComment())){
                                mListener.editChange(getComment());
                            }
                        }
                    }
                }, 200);
            }
        });

        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogAnimation);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Screen width with zero offsets, under bottom gravity, makes the window span edge to edge
        // flush with the bottom.
        lp.width = mScreenWidth;
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    private void initView(View view) {
        mImgSend = (ImageView) view.findViewById(R.id.dialog_comment_send);
        mEdtContent = (EditText) view.findViewById(R.id.dialog_comment_content);
        mEdtContent.setText(mComment);
        mEdtContent.setFocusable(true);
        mEdtContent.setFocusableInTouchMode(true);
        mEdtContent.requestFocus();

        mEdtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This tests the raw text, so "  " enables send, but the click handler checks
                // trimmed text and shows the empty-comment toast instead.
                if (s.length() > 0) {
                    mImgSend.setEnabled(true);
                } else {
                    mImgSend.setEnabled(false);
                }
            }
        });

        mImgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(getComment())) {
                    ToastUtils.showToast(R.string.tips_comment_null);
                } else {
                    if (mListener != null) {
                        mListener.sendComment(getComment());
                    }
                }
            }
        });
    }


    /**
     * Calls into mDialog directly, so calling this before builder() or after a dismissal throws a
     * NullPointerException.
     */
    public CommentInputDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }


    public CommentInputDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        // A null mDialog means it was never built or was already dismissed, and the isShowing
        // check stops a second show().
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Clearing the listener here means the delayed dismiss task will not report the text
            // through editChange.
            mListener = null;
            mDialog = null;
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Trims the field, so " hi " gives "hi" and whitespace-only input counts as empty.
     */
    private String getComment() {
        return mEdtContent.getText().toString().trim();
    }

    public void setInputListener(InputListener inputListener){
        this.mListener = inputListener;
    }

    public interface InputListener {
        void sendComment(String comment);
        void editChange(String comment);
    }

}
