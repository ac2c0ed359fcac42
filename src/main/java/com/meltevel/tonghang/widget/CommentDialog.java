package com.meltevel.tonghang.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevel.tonghang.R;

/**
 * An input box at the bottom of the screen for a comment on an item, or a reply to one of its
 * comments; the text goes to the PublishListener, which sends it.
 */
public class CommentDialog {

    public interface PublishListener {
        /**
         * @param id      the commented item
         * @param replyId the comment replied to, 0 for none
         */
        void publish(int id, int replyId, String content);
    }

    /**
     * @param replyName the author of the comment replied to, shown in the hint; empty for none
     */
    public static void showDialog(Context context, final int id, final int replyId, String replyName,
                                  final PublishListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comment);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_comment_input);
        if (!TextUtils.isEmpty(replyName)) {
            input.setHint("回复" + replyName + ":");
        }
        final View.OnClickListener send = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(input.getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                listener.publish(id, replyId, content);
            }
        };
        dialog.findViewById(R.id.dialog_comment_send).setOnClickListener(send);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send.onClick(v);
                    return true;
                }
                return false;
            }
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }
}
