/*
 * Full-screen dialog that shows one text value, either read-only or editable, and returns edits to
 * a caller. show() sets the mode, title, prompt and content and adds a length filter for address
 * names, then opens the dialog. The done button and the done menu item both check that the text is
 * not blank, then pass it to OnEditDoneListener with the type given to show(). The dialog closes
 * only when the listener returns true. A toggle button swaps between the soft keyboard and an
 * EmotionView, whose picks are inserted at the cursor.
 */
package com.lorsanex.xana.module.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.xana.R;
import com.lorsanex.xana.common.EmotionView;
import com.lorsanex.xana.utils.ToastUtil;

public class EditInfoDialog extends Dialog implements View.OnClickListener, EmotionView.OnItemClickListener ,Toolbar.OnMenuItemClickListener {

    /**
     * Type codes are stored in mEditType and passed back unchanged as the "what" argument of
     * onEditDone.
     */
    public static final int TYPE_NICKNAME = 1;//昵称
    public static final int TYPE_ADDRESS_NAME = 9;//地址名称
    public static final int TYPE_ADDRESS_PHONE = 10;//地址联系方式
    public static final int TYPE_ADDRESS_CONTENT = 11;//地址内容
    public static final int TYPE_ADDRESS_CODE = 12;//地址邮政号码
    /**
     * Limits are character counts; in this class only ADDRESS_NAME_MAX is applied, through an
     * InputFilter.LengthFilter in show().
     */
    public static final int NICK_MAX_NUM = 15;
    public static final int NICK_MIN_NUM = 2;
    public static final int ADDRESS_NAME_MAX = 20;
    public static final int ADDRESS_PHONE_MAX = 11;
    public static final int ADDRESS_POSTAL_MAX = 6;
    public static final int ADDRESS_CONTENT_MAX = 50;
    public static final int SIGN_MAX_NUM = 140;

    private Context mContext;
    private RelativeLayout mLayoutContent;
    private EditText mEtContent;
    private ImageView mImgContentCancel;
    private OnEditDoneListener mOnEditDoneListener;
    private int mEditType;
    private LinearLayout mInputView;
    private EmotionView mEvEmotion;
    private ImageButton mBtKeyboard;
    private TextView m_txtTitle;
    private ImageButton m_btnBack;
    private ImageButton m_btnControl;
    private TextView mTvEditPrompt;
    private InputMethodManager imm;
    /**
     * Starts true; show() replaces it on every call.
     */
    private boolean mOnlyRead=true;

    public EditInfoDialog(Context context) {
        // Both constructors build the views at once, so findViewById results are ready before
        // show() is called.
        super(context, R.style.dialog_no_title);
        mContext = context;
        initView();
    }

    public EditInfoDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        initView();
    }

    private void initView() {
        // The input manager is fetched once and null-checked before each keyboard call.
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.edit_userinfo_view);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lpSign = dialogWindow.getAttributes();
        lpSign.gravity = Gravity.CENTER;
        // Matching the parent in both directions makes the dialog window fill the screen.
        lpSign.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lpSign.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lpSign);
        setCanceledOnTouchOutside(true);


        mTvEditPrompt = (TextView) findViewById(R.id.tv_edit_prompt);
        mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mImgContentCancel = (ImageView) findViewById(R.id.img_content_cancel);
        mInputView = (LinearLayout) findViewById(R.id.input_view);
        mBtKeyboard = (ImageButton) findViewById(R.id.bt_face_keyboard);
        mEvEmotion = (EmotionView) findViewById(R.id.emotion);
        mBtKeyboard.setOnClickListener(this);

        m_txtTitle=(TextView)findViewById(R.id.txt_title);
        m_btnBack=(ImageButton)findViewById(R.id.btn_back);
        m_btnControl=(ImageButton)findViewById(R.id.btn_control);
        m_btnBack.setOnClickListener(this);
        m_btnControl.setOnClickListener(this);
    }

    public void show(final int type, boolean onlyRead, CharSequence content, String editTitle, String editPrompt,
                     OnEditDoneListener onEditDoneListener) {
        mOnEditDoneListener = onEditDoneListener;
        mEditType = type;
        mOnlyRead=onlyRead;
        // The input row and emoji panel are hidden on every call, because the same dialog can be
        // shown again.
        mInputView.setVisibility(View.GONE);
        mEvEmotion.setVisibility(View.GONE);
        // In editable mode the listeners are installed on every call, each replacing the one set
        // before.
        if (!mOnlyRead) {
            mEtContent.setEnabled(true);
            mImgContentCancel.setOnClickListener(this);
            mEtContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInputDialog(type, v.getId());
                }
            });
            mLayoutContent.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        showInputDialog(type, v.getId());
                    }
                    // Returning false lets the touch carry on to the views inside the layout.
                    return false;
                }
            });
            mEvEmotion.setOnItemClickListener(this);
        } else {
            mLayoutContent.setOnTouchListener(null);
            // Read-only mode disables editing and hides the clear button and prompt, though the
            // prompt text is still set below.
            mEtContent.setEnabled(false);
            mInputView.setVisibility(View.GONE);
            mImgContentCancel.setVisibility(View.GONE);
            mTvEditPrompt.setVisibility(View.GONE);
        }
        m_txtTitle.setText(editTitle);
        if (editPrompt != null) {
            mTvEditPrompt.setText(editPrompt);
        } else {
            mTvEditPrompt.setText("");
        }
        mEtContent.setText(content);

        // Only the address-name type gets a length filter, of 20 characters.
        if (mEditType == TYPE_ADDRESS_NAME) {
            mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ADDRESS_NAME_MAX)});
        } else if (mEditType == EditInfoDialog.TYPE_NICKNAME) {
        }

        show();

    }

    private void showInputDialog(int type, int viewId) {
        mInputView.setVisibility(View.GONE);
        if (imm != null) {
            imm.showSoftInput(mEtContent, InputMethodManager.SHOW_FORCED);
        }
    }

    private void dismissEditDialog() {
        if (imm != null) {
            // The keyboard is hidden before dismiss(), while the EditText still has its window
            // token.
            imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
        }
        if (mInputView != null) {
            mInputView.setVisibility(View.GONE);
        }
        dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case DialogInterface.BUTTON_POSITIVE:
                dismissEditDialog();
                break;
            case R.id.bt_face_keyboard:
                // The button icon shows the mode that the next tap switches to: the face icon
                // while the keyboard is up, the keyboard icon while emojis are shown.
                if (mEvEmotion.isShown()) {
                    mEvEmotion.setVisibility(View.GONE);
                    mBtKeyboard.setImageResource(R.drawable.btn_insert_face);
                    if (imm != null) {
                        imm.showSoftInput(mEtContent, InputMethodManager.SHOW_FORCED);
                    }
                } else {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
                    }
                    mBtKeyboard.setImageResource(R.drawable.btn_insert_keyboard);
                    mEvEmotion.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_content_cancel:
                mEtContent.setText("");
                break;
            case R.id.btn_back:
                dismiss();
                break;
            case R.id.btn_control:
                // Text that is empty or only whitespace, such as "   ", gets the toast; " ab "
                // passes and is sent untrimmed.
                if (mEtContent != null && !TextUtils.isEmpty(mEtContent.getText()) && !TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                    if (mOnEditDoneListener != null) {
                        // A false return keeps the dialog open so the user can correct the text;
                        // with no listener, nothing happens.
                        if (mOnEditDoneListener.onEditDone(mEditType, mEtContent.getText().toString()))
                            dismissEditDialog();
                    }
                } else {
                    showToast("字数或格式不符合限制");
                }
                break;

            default:
                break;

        }
    }

    @Override
    public void onItemClick(int position, String faceContent, int faceId) {
        // The new text is built on a copy, so the EditText is updated with one setText call.
        StringBuilder totalContent = new StringBuilder(mEtContent.getText());
        // Inserts the emoji at the cursor and moves the cursor past it. For example, cursor 3 plus
        // a 4-character code gives a new cursor at 7; a length filter that cuts the text keeps the
        // cursor at its end.
        int currentIndex = mEtContent.getSelectionStart();
        totalContent.insert(currentIndex, faceContent);

        String sptr = totalContent.toString();

        mEtContent.getTextSize();
        mEtContent.setText(sptr);
        mEtContent.setSelection(Math.min(currentIndex + faceContent.length(), mEtContent.length()));
    }

    public void showToast(String msg) {
        // Every message uses the long toast duration.
        ToastUtil.showToast(msg,Toast.LENGTH_LONG);
    }

    public void showToast(int msgResID) {
        showToast(mContext.getString(msgResID));
    }

    public interface OnEditDoneListener {
        /**
         * Return true to let the dialog close, or false to keep it open.
         */
        public boolean onEditDone(int what, String content);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // Same check and listener flow as the btn_control branch in onClick.
                if (mEtContent != null && !TextUtils.isEmpty(mEtContent.getText()) && !TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                    if (mOnEditDoneListener != null) {
                        if (mOnEditDoneListener.onEditDone(mEditType, mEtContent.getText().toString()))
                            dismissEditDialog();
                    }
                } else {
                    showToast("字数或格式不符合限制");
                }
                // The done item counts as handled even when the text is rejected; other items
                // return false.
                return true;
        }
        return false;
    }
}
